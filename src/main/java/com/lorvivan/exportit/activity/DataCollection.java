/*
 * Turns the device's media files into a browsable content tree and a saved item list.
 * onStartCommand gets the shared SQLite connection through ServiceParams, reads settings from
 * parms and the rows saved earlier in the video, audio, image, ebook and subtitle tables, then
 * starts MediaScanTask. The scan queries MediaStore for each kind of media and matches files
 * against the loaded rows, so that a file keeps its stored selection and category. It publishes
 * the included items under containers in ItemTree and replaces the five tables with what it found.
 * Progress goes to the client Messenger passed in the start intent, and the service stops itself
 * when the scan ends or when no database can be used.
 */
package com.lorvivan.exportit.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.TextItem;
import org.jupnp.support.model.item.VideoItem;

/**
 * Started service that builds the media server's content. It loads the stored item tables and
 * settings, scans MediaStore for video, audio, image, book and subtitle files, and publishes
 * containers "1" to "4" under root "0" in ItemTree. It then rewrites the item tables and reports
 * progress to clientMessenger.
 */
public class DataCollection extends Service {

    /**
     * Static so that every instance and the scan task share one helper and one connection. Both
     * are taken from ServiceParams when it has them.
     */
    public static exportitDB databaseHelper;
    /**
     * Column position shared by the table reads in onStartCommand and by the audio, image and book
     * loops of the scan. Each use looks the index up again just before reading, so no value
     * carries over from one column to the next. A result of -1 marks a column the cursor lacks,
     * and that column is then skipped.
     */
    public static int columnIndex = -1;
    /**
     * Set from the MESSENGER extra on every start and cleared by ClientHandler. Every send in this
     * class checks it for null first, so with no client the loading and scanning still run and
     * only the reports are skipped.
     */
    public static Messenger clientMessenger;
    /**
     * Numeric form of the DefaultCategory setting, given to scanned video, audio, image and book
     * items that match no stored row. It is static, so the scan reads whatever the latest start
     * set.
     */
    public static int defaultCategoryId;
    public static SQLiteDatabase database;

    /**
     * Scratch references. currentItem is the row being built for a list or written to a table, and
     * otherItem is the stored row being compared during matching.
     */
    public Listelement currentItem;
    public Listelement otherItem;
    /**
     * Identifier of the row or MediaStore entry being handled. The scan adds a kind prefix, such
     * as "audio-item-" or "image-item-", and subtitles get "SUBTITLE" plus a running number.
     */
    public String itemId;
    /**
     * Duration as text. Scanned audio and video store milliseconds from MediaStore (for example
     * "3725042"), images and subtitles store "0", new books store "0", and a matched book keeps
     * the value from its stored row.
     */
    public String duration;
    public ServiceParams settings;
    /**
     * Holds only the most recent report, because each send replaces it with a new Message.obtain
     * result.
     */
    public Message replyMessage;
    public Context context;
    /**
     * Protocol of the current video resource, replaced by whichever extension or MIME branch
     * matches first.
     */
    public ProtocolInfo videoProtocol;
    /**
     * Protocol of the current audio resource. The image and book code also puts its protocol here
     * before building its Res.
     */
    public ProtocolInfo audioProtocol;
    /**
     * Messenger backed by ClientHandler. It is built in the constructor, so it exists before any
     * start request arrives.
     */
    public final Messenger localMessenger;

    /**
     * Sum of the video, audio, image and book counts. Subtitles are left out. It is sent as arg1
     * of the final report.
     */
    public int totalCount = 0;
    /**
     * Per-kind counts. onStartCommand first sets the four main counts from the sizes of the loaded
     * lists, and scanMedia then resets them to zero and counts the items it scans.
     */
    public int videoCount = 0;
    public int audioCount = 0;
    public int imageCount = 0;
    public int ebookCount = 0;
    public int subtitleCount = 0;
    /**
     * Number of scanned items per kind, sent as arg1 of each kind's progress report with the
     * matching count as arg2.
     */
    public int videoSentCount = 0;
    public int audioSentCount = 0;
    public int imageSentCount = 0;
    public int ebookSentCount = 0;
    public int subtitleSentCount = 0;

    /**
     * Set once an extension or MIME branch has chosen a protocol for the current file. An item is
     * built only when it is true.
     */
    public boolean ready = false;
    /**
     * Whether the current item is published and saved as selected: the stored flag for a matched
     * file, or true for a file with no stored row.
     */
    public Boolean included = Boolean.TRUE;
    /**
     * Selection flag of the row being loaded, or of the stored row that matched the current file.
     */
    public boolean selected = true;

    /**
     * Results of the current scan, one list per kind. They are sorted and then written back as the
     * new contents of the tables.
     */
    public ArrayList<Listelement> videoItems = new ArrayList<Listelement>();
    public ArrayList<Listelement> audioItems = new ArrayList<Listelement>();
    public ArrayList<Listelement> imageItems = new ArrayList<Listelement>();
    public ArrayList<Listelement> ebookItems = new ArrayList<Listelement>();
    public ArrayList<Listelement> subtitleItems = new ArrayList<Listelement>();

    /**
     * Rows loaded from the tables in onStartCommand. The scan only reads them, to recover a file's
     * stored title, URL, category and selection.
     */
    public ArrayList<Listelement> videoList = new ArrayList<Listelement>();
    public ArrayList<Listelement> audioList = new ArrayList<Listelement>();
    public ArrayList<Listelement> imageList = new ArrayList<Listelement>();
    public ArrayList<Listelement> ebookList = new ArrayList<Listelement>();
    public ArrayList<Listelement> subtitleList = new ArrayList<Listelement>();

    /**
     * Loop counter of the table-writing loops, kept as a field.
     */
    public int index = 0;
    /**
     * Segment counter of the path-encoding loops. The book and subtitle code also uses it briefly
     * to hold the position of the last slash.
     */
    public int segmentIndex = 0;
    /**
     * Path taken from a stored row while loading or matching.
     */
    public String filePath = "";
    /**
     * MediaStore DATA path of the video being scanned.
     */
    public String dataPath = "";
    /**
     * Last path segment of the current file. It becomes the published and saved title of scanned
     * video, audio and image items and of books that match no stored row.
     */
    public String fileName = "";
    public String url = "";
    public String title = "";

    // values of the stored item being compared with a MediaStore entry
    public String storedTitle = "";
    public String storedPath = "";
    public String storedUrl = "";
    public String storedDuration = "";
    public int storedCategory = 0;
    public boolean storedSelected = false;

    /**
     * Local address from ServiceParams.getLocalIPAddress. It is the host part of every resource
     * URL built during the scan.
     */
    public String host = "";
    /**
     * Default used until onStartCommand takes the port from ServiceParams.
     */
    public int port = 8192;
    /**
     * Raw DefaultCategory text from parms. It becomes defaultCategoryId only when it is made of
     * digits.
     */
    public String defaultCategory = "0";
    /**
     * Raw UpnpDefaultCategory text from parms, read in the same way as DefaultCategory.
     */
    public String upnpCategory = "0";
    /**
     * Category of the row being loaded or built: the stored value for a matched item,
     * defaultCategoryId for a new video, audio, image or book item, and 0 for subtitles.
     */
    public int category = 0;
    /**
     * Audio bitrate in bits per second, rounded to one of five fixed rates before it is set on the
     * audio resource.
     */
    public Long bitrate = 0L;

    /**
     * True only while the shared connection is open, its lock is not held by this thread, and no
     * transaction is running on it. It is worked out again at each of the three checks that come
     * before the database is used.
     */
    public boolean dbReady = false;
    /**
     * Each flag is set when its table had rows at start, and the scan searches a kind's loaded
     * list only when the flag is true. There is no subtitle flag, because subtitles are never
     * matched.
     */
    public boolean hasVideo = false;
    public boolean hasAudio = false;
    public boolean hasImage = false;
    public boolean hasEbook = false;

    /**
     * A Handler built without a Looper argument attaches to the Looper of the thread that
     * constructs it, which is the thread the system uses to create the service.
     */
    public DataCollection() {
        ClientHandler clientHandler = new ClientHandler();
        localMessenger = new Messenger(clientHandler);
        new ArrayList<Listelement>();
        new ConcurrentHashMap<>();
    }

    /**
     * Accessors for the shared static helper and connection. Setting a value here does not update
     * ServiceParams; the callers do that themselves.
     */
    public static exportitDB getDatabaseHelper() {
        return databaseHelper;
    }

    public static void setDatabaseHelper(exportitDB helper) {
        databaseHelper = helper;
    }

    /**
     * Accessors for the shared connection. A null value means no usable connection, and every
     * database step checks for it before use.
     */
    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void setDatabase(SQLiteDatabase db) {
        database = db;
    }

    /**
     * Counts a table's rows with SELECT COUNT(*). The table name is joined straight into the SQL,
     * and every caller here passes a fixed name. If the table is missing, the query throws.
     */
    public static long countRows(SQLiteDatabase db, String table) {
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM ".concat(table), null);
    }

    /**
     * The URL path of a file, built as the scan builds it: a segment made only of letters, digits
     * and dots is kept, any other is percent-encoded ("/x/My Clip.mp4" gives "/x/My%20Clip.mp4").
     */
    public static String encodePath(String path) {
        // Splitting on "/" puts an empty string before the leading slash, and the loop starts at 1
        // so that piece is dropped. split also drops trailing empty pieces. An empty segment
        // between two slashes matches the pattern and is kept, so "/a//b" comes back as "/a//b".
        String[] items = path.split("/");
        String encodedPath = "";
        for (int i = 1; i < items.length; i++) {
            encodedPath = encodedPath + "/" + (items[i].matches("[a-zA-Z0-9.]*") ? items[i] : Uri.encode(items[i]));
        }
        // When split gives at most one piece, the result is "/". "/" splits into nothing, and
        // "name" with no slash splits into one piece, so both map to "/".
        return items.length > 1 ? encodedPath : "/";
    }

    @Override
    public void onCreate() {

        getResources();

    }


    /**
     * Binding is refused with an exception. Clients use the service only by starting it and
     * receiving reports through the Messenger they pass in.
     */
    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Handles each start request: sends a first report, sets up the shared database, loads
     * settings and stored rows into this instance's fields, then hands off to MediaScanTask. If no
     * database can be used, it reports and stops instead.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        // The client's Messenger comes from the MESSENGER extra. getExtras is used without a null
        // check, so the starting intent has to carry extras.
        clientMessenger = (Messenger) extras.get("MESSENGER");

        intent.putExtra("LOCALMESSENGER", localMessenger);

        if (null != clientMessenger) {
            // First report, with code 5571, sent before any database work. A RemoteException or
            // RuntimeException from the send is swallowed, so a client that has gone away never
            // stops the service.
            replyMessage = Message.obtain(null, 5571, 0, 0, "OK");
            try {
                clientMessenger.send(replyMessage);
            } catch (RemoteException e) {
            } catch (RuntimeException e) {
            }
        }

        context = getApplicationContext();

        // host is read once here and used for every URL the scan builds during this start.
        settings = new ServiceParams();
        host = ServiceParams.getLocalIPAddress();


        // Reuses the helper and database held by ServiceParams if they exist. A new helper is saved
        // back to ServiceParams so that later starts and the scan share it.
        dbReady = false;
        DataCollection.setDatabaseHelper(ServiceParams.getDbHelper());
        DataCollection.setDatabase(ServiceParams.getDbW());
        
        
        // A new helper is created only when ServiceParams holds none. If its constructor throws
        // SQLiteException, the helper stays null and the open step below is skipped.
        if (DataCollection.getDatabaseHelper() == null) {
            try {
                DataCollection.setDatabaseHelper(new exportitDB(context.getApplicationContext()));
                ServiceParams.setDbHelper(DataCollection.getDatabaseHelper());
            } catch (SQLiteException e) {
                dbReady = false;
            }
        }
        if (DataCollection.getDatabaseHelper() != null) {
            // The database is opened only when ServiceParams had no connection. A connection that
            // already exists is used as it is.
            if (DataCollection.getDatabase() == null) {
                try {
                    DataCollection.setDatabase(DataCollection.getDatabaseHelper().getWritableDatabase());
                    // Write-ahead logging is enabled right after opening, before ServiceParams
                    // configures the connection.
                    DataCollection.getDatabase().enableWriteAheadLogging();
                    ServiceParams.setDbW(DataCollection.getDatabase());
                } catch (SQLiteException e) {
                    DataCollection.setDatabase(null);
                    dbReady = false;
                }
            }
            if (DataCollection.getDatabase() != null) {
                // The connection can be used only if it is open, this thread does not hold its
                // lock, and no transaction is running on it. Otherwise dbReady stays false and the
                // service takes the failure branch further down.
                if (DataCollection.getDatabase().isOpen() && !DataCollection.getDatabase().isDbLockedByCurrentThread() && !DataCollection.getDatabase().inTransaction()) {
                    dbReady = true;
                }
                else {
                    dbReady = false;
                }
            }
        }

        if (dbReady) {

            // a failing row count stops reading the stored tables
            try {
                // Settings are read only when parms has rows. The item tables below are counted
                // either way.
                long rows = countRows(DataCollection.getDatabase(), "parms");
                if (rows > 0) {
                    Cursor mCursor = null;
                    try {
                        // Each setting is a separate query with its own catch and close, so a
                        // missing row, a null value or a non-numeric port skips only that setting.
                        // The value is in the third column of a parms row.
                        mCursor = DataCollection.getDatabase().rawQuery("SELECT * FROM parms WHERE parmName = 'port'", null);
                        if (mCursor.moveToFirst()) {
                            String dbPort = mCursor.getString(2);
                            port = Integer.parseInt(dbPort);
                        }
                    } catch (Exception e) {
                    }
                    finally {
                        try {
                            // mCursor is still null when rawQuery threw. close then throws a
                            // NullPointerException, and the inner catch absorbs it.
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }
                    
                    mCursor = null;
                    try {
                        // external_port, MediaServerport and G1Selected to G4Selected are queried
                        // and parsed in the same isolated way as port, so a failure in one leaves
                        // the others unaffected.
                        mCursor = DataCollection.getDatabase().rawQuery("SELECT * FROM parms WHERE parmName = 'external_port'", null);
                        if (mCursor.moveToFirst()) {
                            String dbPort = mCursor.getString(2);
                            Integer.parseInt(dbPort);
                        }
                    } catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }
                    
                    mCursor = null;
                    try {
                        mCursor = DataCollection.getDatabase().rawQuery("SELECT * FROM parms WHERE parmName = 'MediaServerport'", null);
                        if (mCursor.moveToFirst()) {
                            String dbPort = mCursor.getString(2);
                            Integer.parseInt(dbPort);
                        }
                    } catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }
                    
                    mCursor = null;
                    try {
                        mCursor = DataCollection.getDatabase().rawQuery("SELECT * FROM parms WHERE parmName = 'G1Selected'", null);
                        if (mCursor.moveToFirst()) {
                            String dbPort = mCursor.getString(2);
                            Integer.parseInt(dbPort);
                        }
                    } catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }
                    
                    mCursor = null;
                    try {
                        mCursor = DataCollection.getDatabase().rawQuery("SELECT * FROM parms WHERE parmName = 'G2Selected'", null);
                        if (mCursor.moveToFirst()) {
                            String dbPort = mCursor.getString(2);
                            Integer.parseInt(dbPort);
                        }
                    } catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }
                    
                    mCursor = null;
                    try {
                        mCursor = DataCollection.getDatabase().rawQuery("SELECT * FROM parms WHERE parmName = 'G3Selected'", null);
                        if (mCursor.moveToFirst()) {
                            String dbPort = mCursor.getString(2);
                            Integer.parseInt(dbPort);
                        }
                    } catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }
                    
                    mCursor = null;
                    try {
                        mCursor = DataCollection.getDatabase().rawQuery("SELECT * FROM parms WHERE parmName = 'G4Selected'", null);
                        if (mCursor.moveToFirst()) {
                            String dbPort = mCursor.getString(2);
                            Integer.parseInt(dbPort);
                        }
                    } catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }

                    mCursor = null;
                    try {
                        // DefaultCategory is kept as text here and turned into a number only after
                        // all tables have been read.
                        mCursor = DataCollection.getDatabase().rawQuery("SELECT * FROM parms WHERE parmName = 'DefaultCategory'", null);
                        if (mCursor.moveToFirst()) {
                            defaultCategory = mCursor.getString(2);
                        }
                    } catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }
                    
                    mCursor = null;
                    try {
                        // UpnpDefaultCategory is read as text in the same way.
                        mCursor = DataCollection.getDatabase().rawQuery("SELECT * FROM parms WHERE parmName = 'UpnpDefaultCategory'", null);
                        if (mCursor.moveToFirst()) {
                            upnpCategory = mCursor.getString(2);
                        }
                    } catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }
                }     
            
                // Each item table is counted first and read only when it has rows. An empty table
                // leaves its list empty and its has flag false, so the scan treats every file of
                // that kind as new.
                rows = countRows(DataCollection.getDatabase(), "video");
                if (rows > 0) {
                    hasVideo = true;
                    // A new list replaces any list from an earlier start of this instance, so rows
                    // are not added twice.
                    videoList = new ArrayList<Listelement>();
                    Cursor mCursor = null;
                    try {
                        mCursor =
                                DataCollection.getDatabase().rawQuery("SELECT * FROM video", null);
                        if (mCursor.moveToFirst()) {
                            do {
                                // Columns are found by name, so their order in the table does not
                                // matter. A missing column leaves the field holding the previous
                                // row's value.
                                columnIndex = mCursor.getColumnIndex("video_id");
                                if (columnIndex >= 0) {
                                    itemId = mCursor.getString(columnIndex);
                                }
                                
                                columnIndex = mCursor.getColumnIndex("video_title");
                                if (columnIndex >= 0) {
                                    title = mCursor.getString(columnIndex);
                                }
                                
                                columnIndex = mCursor.getColumnIndex("video_path");
                                if (columnIndex >= 0) {
                                    filePath = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("video_url");
                                if (columnIndex >= 0) {
                                    url = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("video_duration");
                                if (columnIndex >= 0) {
                                    duration = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("video_category");
                                if (columnIndex >= 0) {
                                    category = mCursor.getInt(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("video_selected");
                                // Any positive integer in the selected column means selected. 0, a
                                // negative value or a missing column gives false.
                                if (columnIndex >= 0 && mCursor.getInt(columnIndex) > 0) {
                                    selected = true;
                                } else {
                                    selected = false;
                                }
                                // Listelement takes id, title, path, URL, duration, category and
                                // selected, in that order. The scan uses the same order for new
                                // rows.
                                currentItem =
                                        new Listelement(itemId, title, filePath, url, duration, category, selected);
                                videoList.add(currentItem);
                            } while (mCursor.moveToNext());
                        }
                    }
                    catch (Exception e) {
                    }
                    finally {
                        // The finally block also runs after a read error. That error ends reading
                        // this table, but the rows already added stay in the list.
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }         

                }

                // The audio table is read in the same way as video, using audio_ column names, and
                // sets hasAudio.
                rows = countRows(DataCollection.getDatabase(), "audio");
                if (rows > 0) {
                    hasAudio = true;
                    audioList = new ArrayList<Listelement>();
                    Cursor mCursor = null;
                    try {
                        mCursor =
                                DataCollection.getDatabase().rawQuery("SELECT * FROM audio", null);
                        if (mCursor.moveToFirst()) {
                            do {
                                columnIndex = mCursor.getColumnIndex("audio_id");
                                if (columnIndex >= 0) {
                                    itemId = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("audio_title");
                                if (columnIndex >= 0) {
                                    title = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("audio_path");
                                if (columnIndex >= 0) {
                                    filePath = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("audio_url");
                                if (columnIndex >= 0) {
                                    url = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("audio_duration");
                                if (columnIndex >= 0) {
                                    duration = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("audio_category");
                                if (columnIndex >= 0) {
                                    category = mCursor.getInt(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("audio_selected");
                                if (columnIndex >= 0 && mCursor.getInt(columnIndex) > 0) {
                                    selected = true;
                                } else {
                                    selected = false;
                                }
                                currentItem =
                                        new Listelement(itemId, title, filePath, url, duration, category, selected);
                                audioList.add(currentItem);
                            } while (mCursor.moveToNext());
                        }
                    }
                    catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }         
                }

                // The image table is read in the same way, using image_ column names, and sets
                // hasImage.
                rows = countRows(DataCollection.getDatabase(), "image");
                if (rows > 0) {
                    hasImage = true;
                    imageList = new ArrayList<Listelement>();
                    Cursor mCursor = null;
                    try {
                        mCursor =
                                DataCollection.getDatabase().rawQuery("SELECT * FROM image", null);
                        if (mCursor.moveToFirst()) {
                            do {
                                columnIndex = mCursor.getColumnIndex("image_id");
                                if (columnIndex >= 0) {
                                    itemId = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("image_title");
                                if (columnIndex >= 0) {
                                    title = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("image_path");
                                if (columnIndex >= 0) {
                                    filePath = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("image_url");
                                if (columnIndex >= 0) {
                                    url = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("image_duration");
                                if (columnIndex >= 0) {
                                    duration = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("image_category");
                                if (columnIndex >= 0) {
                                    category = mCursor.getInt(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("image_selected");
                                if (columnIndex >= 0 && mCursor.getInt(columnIndex) > 0) {
                                    selected = true;
                                } else {
                                    selected = false;
                                }
                                currentItem =
                                        new Listelement(itemId, title, filePath, url, duration, category, selected);
                                imageList.add(currentItem);
                            } while (mCursor.moveToNext());
                        }
                    }
                    catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }         
                }

                // The ebook table is read in the same way, using ebook_ column names, and sets
                // hasEbook.
                rows = countRows(DataCollection.getDatabase(), "ebook");
                if (rows > 0) {
                    hasEbook = true;
                    ebookList = new ArrayList<Listelement>();
                    Cursor mCursor = null;
                    try {
                        mCursor =
                                DataCollection.getDatabase().rawQuery("SELECT * FROM ebook", null);
                        if (mCursor.moveToFirst()) {
                            do {
                                columnIndex = mCursor.getColumnIndex("ebook_id");
                                if (columnIndex >= 0) {
                                    itemId = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("ebook_title");
                                if (columnIndex >= 0) {
                                    title = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("ebook_path");
                                if (columnIndex >= 0) {
                                    filePath = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("ebook_url");
                                if (columnIndex >= 0) {
                                    url = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("ebook_duration");
                                if (columnIndex >= 0) {
                                    duration = mCursor.getString(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("ebook_category");
                                if (columnIndex >= 0) {
                                    category = mCursor.getInt(columnIndex);
                                }
                                columnIndex = mCursor.getColumnIndex("ebook_selected");
                                if (columnIndex >= 0 && mCursor.getInt(columnIndex) > 0) {
                                    selected = true;
                                } else {
                                    selected = false;
                                }
                                currentItem =
                                        new Listelement(itemId, title, filePath, url, duration, category, selected);
                                ebookList.add(currentItem);
                            } while (mCursor.moveToNext());
                        }
                    }
                    catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }         
                }

                // Subtitle rows are loaded in the same way but set no has flag, and only this loop
                // adds to subtitleCount. The scan keeps counting from there, so new subtitle IDs
                // start after the number of stored rows: with 3 stored rows, the first new one is
                // "SUBTITLE3".
                rows = countRows(DataCollection.getDatabase(), "subtitle");
                if (rows > 0) {
                    subtitleList = new ArrayList<Listelement>();
                    Cursor mCursor = null;
                    try {
                        mCursor =
                                DataCollection.getDatabase().rawQuery("SELECT * FROM subtitle", null);
                        if (mCursor.moveToFirst()) {
                            do {
                            columnIndex = mCursor.getColumnIndex("subtitle_id");
                            if (columnIndex >= 0) {
                                itemId = mCursor.getString(columnIndex);
                            }
                            columnIndex = mCursor.getColumnIndex("subtitle_title");
                            if (columnIndex >= 0) {
                                title = mCursor.getString(columnIndex);
                            }
                            columnIndex = mCursor.getColumnIndex("subtitle_path");
                            if (columnIndex >= 0) {
                                filePath = mCursor.getString(columnIndex);
                            }
                            columnIndex = mCursor.getColumnIndex("subtitle_url");
                            if (columnIndex >= 0) {
                                url = mCursor.getString(columnIndex);
                            }
                            columnIndex = mCursor.getColumnIndex("subtitle_duration");
                            if (columnIndex >= 0) {
                                duration = mCursor.getString(columnIndex);
                            }
                            columnIndex = mCursor.getColumnIndex("subtitle_category");
                            if (columnIndex >= 0) {
                                category = mCursor.getInt(columnIndex);
                            }
                            columnIndex = mCursor.getColumnIndex("subtitle_selected");
                            if (columnIndex >= 0 && mCursor.getInt(columnIndex) > 0) {
                                selected = true;
                            } else {
                                selected = false;
                            }
                            currentItem =
                                    new Listelement(itemId, title, filePath, url, duration, category, selected);
                            subtitleList.add(currentItem);
                            subtitleCount++;
                            } while (mCursor.moveToNext());
                        }
                    }
                    catch (Exception e) {
                    }
                    finally {
                        try {
                            mCursor.close();
                        } catch (Exception ignore) {
                        }                    
                    }         
                }
            } catch (Exception e) {
            }

            // Until the scan replaces them, these counts describe the loaded lists.
            videoCount = videoList.size();
            audioCount = audioList.size();
            imageCount = imageList.size();
            ebookCount = ebookList.size();

            totalCount = videoCount + audioCount + imageCount + ebookCount;

            // Every scanned URL uses the port that ServiceParams reports, so the parms port read
            // above holds only until this line.
            port = ServiceParams.getPortNb();

            // Only an all-digit value is parsed: "3" gives 3, while "-1" or "a3" fall back to 0.
            if (TextUtils.isDigitsOnly(defaultCategory)) {
                defaultCategoryId = Integer.parseInt(defaultCategory);
            } else {
                defaultCategoryId = 0;
            }
            if (TextUtils.isDigitsOnly(upnpCategory)) {
                Integer.parseInt(upnpCategory);
            } 
            // Starts the scan with no arguments. The task stops the service in the finally block
            // of doInBackground.
            new MediaScanTask().execute(new String[0]);

        }
        else {
            // Without a usable database, nothing is loaded or scanned. Code 5561 is sent with arg1
            // 0, which is the same code the scan uses for its final report, and then the service
            // stops.
            if (null != clientMessenger) {
                replyMessage = Message.obtain(null, 5561, 0, 0, "OK");
                try {
                    clientMessenger.send(replyMessage);
                } catch (RemoteException e) {
                } catch (RuntimeException e) {
                }
            }
            stopSelf();
        }
        // Without a usable database the service stops above; otherwise the scan stops it when it
        // finishes.

        return Service.START_STICKY;
    }


    /**
     * Runs scanMedia through BackgroundTask and stops the service afterwards. As an inner class it
     * reads and writes the service's fields directly, including the lists that onStartCommand
     * loaded.
     */
    public final class MediaScanTask extends BackgroundTask<String> {

        /**
         * Builds the tree and the new lists in a fixed order: videos, then audios, then images,
         * then books and subtitles from one files query, with a progress report after each kind.
         * It then sorts the lists, checks the database again and rewrites the tables. It always
         * returns null.
         */
        public final Void scanMedia() {
            // The four counts go back to zero because from here on they count scanned items, not
            // loaded rows.
            videoCount = 0;
            audioCount = 0;
            imageCount = 0;
            ebookCount = 0;


            // New lists, so each scan writes only what it found. Stored rows whose files are not
            // found again are not carried over, and they disappear when the tables are rewritten.
            videoItems = new ArrayList<Listelement>();
            audioItems = new ArrayList<Listelement>();
            imageItems = new ArrayList<Listelement>();
            ebookItems = new ArrayList<Listelement>();
            subtitleItems = new ArrayList<Listelement>();

            context = getApplicationContext();


            
            // The helper is taken from ServiceParams again and the connection is checked in the
            // same way as in onStartCommand. The result does not stop the scan; the tree is built
            // either way, and dbReady is decided again before writing.
            dbReady = false;

            setDatabaseHelper(ServiceParams.getDbHelper());
            if (getDatabaseHelper() == null) {
                try {
                    setDatabaseHelper(new exportitDB(context.getApplicationContext()));
                    ServiceParams.setDbHelper(getDatabaseHelper());
                } catch (SQLiteException e) {
                    dbReady = false;
                }
            }
            if (getDatabaseHelper() != null) {
                if (getDatabase() == null) {
                    try {
                        DataCollection.setDatabase(DataCollection.getDatabaseHelper().getWritableDatabase());
                        DataCollection.getDatabase().enableWriteAheadLogging();
                        ServiceParams.setDbW(getDatabase());
                    } catch (SQLiteException e) {
                        DataCollection.setDatabase(null);
                        dbReady = false;
                    }
                }
                if (getDatabase() != null) {
                    if (getDatabase().isOpen() && !getDatabase().isDbLockedByCurrentThread() && !getDatabase().inTransaction()) {
                        dbReady = true;
                    }
                }
            }
            
            // The tree is cleared first, so a repeated scan rebuilds it instead of adding to old
            // containers. The root entry "0" receives the four containers in the order they are
            // built below.
            ItemTree.resetRootDirectory();
            ContentItem rootEntry = ItemTree.getRootEntry();

            // Video container "1" is read-only. Its child count starts at 0 and goes up by one for
            // each published video.
            Container videoContainer = new Container();
            videoContainer.setClazz(new DIDLObject.Class("object.container"));
            videoContainer.setId("1");
            videoContainer.setParentID("0");
            videoContainer.setTitle("Videos");
            videoContainer.setRestricted(true);
            videoContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
            videoContainer.setChildCount(0);

            // The root's child count is raised by hand next to each addContainer call, and the
            // item containers below do the same for each addItem.
            rootEntry.getContainer().addContainer(videoContainer);
            rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);
            // The container is registered in ItemTree under key "1", which is also its id.
            ItemTree.addItem("1", new ContentItem("1", videoContainer));


            
            // Columns requested for each video. SIZE and DURATION are read as longs and feed the
            // resource size and duration text.
            String[] videoFields = new String[]
            {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.ARTIST,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.RESOLUTION
            };

            Cursor videoCursor = null;
            try {
                // From Android 10 the external volume URI is built by name, and earlier versions
                // use EXTERNAL_CONTENT_URI. A query failure, including a missing storage
                // permission, is logged and leaves the cursor null.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    Uri videoUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    videoCursor = context.getContentResolver().query(videoUri, videoFields, null, null, null);
                } else {
                    videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoFields, null, null, null);
                }
            } catch (SecurityException e) {
                Log.v("eXport-DataCollection", "Query MediaStore SecurityException " + e.toString());
                videoCursor = null;
            } catch (Exception e) {
                Log.v("eXport-DataCollection", "Query MediaStore Exception " + e.toString());
                videoCursor = null;
            }

            // With a null or empty cursor no videos are added, but the video report below is still
            // sent with zero counts.
            if (videoCursor != null) {
                if (videoCursor.moveToFirst()) {
                    do {
                        // This local columnIndex hides the static field, but only inside the video
                        // loop.
                        int columnIndex;

                        columnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                        if (columnIndex >= 0) {
                            // The prefix keeps IDs from different MediaStore tables apart in
                            // ItemTree, for example "video-item-17".
                            itemId = "video-item-" + videoCursor.getInt(columnIndex);
                        }
                        columnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                        if (columnIndex >= 0) {

                            title = videoCursor.getString(columnIndex);
                            // A null title becomes empty. An empty title later fails the non-empty
                            // check unless a stored row supplies one.
                            if (title == null) {
                                title = "";
                            }
                        }

                        columnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        if (columnIndex >= 0) {

                            dataPath = videoCursor.getString(columnIndex);
                            if (dataPath == null) {
                                dataPath = "";
                            }
                        }
                        // The extension and file name come from the last dot and the last slash:
                        // "/x/clip.MP4" gives "MP4" and "clip.MP4". With no dot, the whole path
                        // counts as the extension, which fits no branch unless the MIME type does.
                        String videoExt = dataPath.substring(dataPath.lastIndexOf('.') + 1);
                        fileName = dataPath.substring(dataPath.lastIndexOf('/') + 1);

                        columnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                        String mimeType = "";
                        if (columnIndex >= 0) {
                            mimeType = videoCursor.getString(columnIndex);
                        }
                        // A null MIME type becomes empty, so the equals tests below never see
                        // null.
                        if (mimeType != null) {
                        } else {
                            mimeType = "";
                        }

                        columnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                        // Size and duration stay 0 when their column is missing.
                        long durationMs = 0;
                        long size = 0;
                        if (columnIndex >= 0) {

                            size = videoCursor.getLong(columnIndex);
                        }

                        columnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                        if (columnIndex >= 0) {

                            durationMs = videoCursor.getLong(columnIndex);
                        }
                        String resolution = "";
                        columnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
                        if (columnIndex >= 0) {
                            resolution = videoCursor.getString(columnIndex);
                            if (resolution != null) {
                            } else {
                                resolution = "";
                            }
                        }

                        // Records whether a stored row matched this file. This decides the
                        // selection, URL and category the item gets.
                        boolean updateFlag = false;
                        
                        if (hasVideo) {
                        for (int k = 0; k < videoList.size(); k++) {
                            otherItem = (Listelement) videoList.get(k);
                            otherItem.getId();
                            storedTitle = otherItem.getTitle();
                            storedPath = otherItem.getPath();
                            storedUrl = otherItem.getUrl();
                            storedDuration = otherItem.getDuration();
                            storedCategory = otherItem.getCategory();
                            storedSelected = otherItem.isSelected();
                            // The stored path only has to contain the MediaStore path, so a stored
                            // "/x/a.mp4" matches "/x/a.mp4". The first matching row in list order
                            // wins.
                            if (storedPath.contains(dataPath)) {
                                title = storedTitle;
                                filePath = storedPath;
                                url = storedUrl;
                                duration = storedDuration;
                                category = storedCategory;
                                selected = storedSelected;
                                // Setting k to the list size ends the loop right after the first
                                // match.
                                k = videoList.size();
                                updateFlag = true;
                            }
                        }
                        }
                        // Only files that still exist on disk are published or saved. A MediaStore
                        // entry whose file is gone is dropped, and so is its stored row at the
                        // rewrite.
                        File file = new File(dataPath);
                        if (file.exists()) {
                            ready = false;
                            // The path must be longer than one character and the title must not be
                            // empty. A file that fails either test is skipped without a log line.
                            if (dataPath.length() > 1) {
                                if (title.length() > 0) {
                                    // Branches are tried in order. The first one whose lower-cased
                                    // extension or MIME type matches sets the protocol, so
                                    // "clip.MKV" reaches the webm branch unless an earlier branch
                                    // matched its MIME type.
                                    if (videoExt.toLowerCase(Locale.ENGLISH).equals("mp4") ||
                                            videoExt.toLowerCase(Locale.ENGLISH).equals("m4v") ||
                                            videoExt.toLowerCase(Locale.ENGLISH).equals("m4p") ||
                                            mimeType.equals("video/mp4")) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/mp4",
                                                                 "DLNA.ORG_PN=AVC_MP4_MP_SD_AAC_LTP;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    } else if (videoExt.toLowerCase(Locale.ENGLISH).equals("3gp") ||
                                            videoExt.toLowerCase(Locale.ENGLISH).equals("3gpp") ||
                                            mimeType.equals("video/3gpp")) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/3gpp",
                                                                 "DLNA.ORG_PN=AVC_3GPP_BL_QCIF15_AAC;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    } else if (videoExt.toLowerCase(Locale.ENGLISH).equals("ogv") ||
                                            mimeType.equals("video/x-mpeg")) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/x-mpeg",
                                                                 "DLNA.ORG_PN=OGG;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    } else if (videoExt.toLowerCase(Locale.ENGLISH).equals("avi") ||
                                            mimeType.equals("video/x-msvideo") ||
                                            mimeType.equals("video/avi")) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/x-msvideo",
                                                                 "DLNA.ORG_PN=AVI;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    } else if (videoExt.toLowerCase(Locale.ENGLISH).equals("mpg") ||
                                            videoExt.toLowerCase(Locale.ENGLISH).equals("mpeg") ||
                                            mimeType.equals("video/mpeg")) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/mpeg",
                                                                 "DLNA.ORG_PN=MPEG_PS_PAL;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    }
                                    else if (videoExt.toLowerCase(Locale.ENGLISH).equals("webm") ||
                                            (videoExt.toLowerCase(Locale.ENGLISH).equals("mkv") ||
                                                    mimeType.equals("video/webm") ||
                                                    mimeType.equals("video/x-matroska"))) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/webm",
                                                                 "DLNA.ORG_PN=MKV;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    }
                                    else if (videoExt.toLowerCase(Locale.ENGLISH).equals("3g2") ||
                                            videoExt.toLowerCase(Locale.ENGLISH).equals("3gpp2") ||
                                            mimeType.equals("video/3gpp2")) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/3gpp2",
                                                                 "DLNA.ORG_PN=AVC_3GPP_BL_QCIF15_AAC;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    }
                                    else if (videoExt.toLowerCase(Locale.ENGLISH).equals("mov") ||
                                            videoExt.toLowerCase(Locale.ENGLISH).equals("moov") ||
                                            (videoExt.toLowerCase(Locale.ENGLISH).equals("qt") ||
                                                    mimeType.equals("video/quicktime"))) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/quicktime",
                                                                 "DLNA.ORG_PN=MKV;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    }
                                    else if (videoExt.toLowerCase(Locale.ENGLISH).equals("h264") ||
                                            mimeType.equals("video/h264")) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/h264",
                                                                 "DLNA.ORG_PN=MKV;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    }
                                    else if (videoExt.toLowerCase(Locale.ENGLISH).equals("wmv") ||
                                            (mimeType.equals("video/x-ms-wmv") ||
                                                    mimeType.equals("video/wmv"))) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/x-ms-wmv",
                                                                 "DLNA.ORG_PN=WMVMED_FULL;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    }
                                    else if (videoExt.toLowerCase(Locale.ENGLISH).equals("flv") ||
                                            (videoExt.toLowerCase(Locale.ENGLISH).equals("f4v") ||
                                                    mimeType.equals("video/x-flv"))) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/x-flv",
                                                                 "DLNA.ORG_PN=MKV;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    }
                                    else if (videoExt.toLowerCase(Locale.ENGLISH).equals("vob") ||
                                            mimeType.equals("video/vob")) {
                                        videoProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "video/vob",
                                                                 "DLNA.ORG_PN=MPEG_PS_NTSC;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                        ready = true;
                                    } else {
                                        // An unknown extension and MIME type leave ready false, so
                                        // the file is neither published nor saved.
                                        Log.v("eXport-DataCollection", "prepareMediaServer unknown Video file extension found " + videoExt);
                                        ready = false;
                                    }
                                    if (ready) {
                                        // The published and saved title is the file name, which
                                        // replaces both the MediaStore title and any stored title.
                                        title = fileName;

                                        String encodedPath;
                                        // Same encoding as encodePath: every segment with
                                        // characters outside letters, digits and dots is
                                        // percent-encoded, and the empty first piece is dropped
                                        // when the segments are joined.
                                        String[] items = dataPath.split("/");

                                        for (segmentIndex = 0; segmentIndex < items.length; segmentIndex++) {
                                            if(!items[segmentIndex].matches("[a-zA-Z0-9.]*")) {
                                                items[segmentIndex] = Uri.encode(items[segmentIndex]);
                                            }
                                        }
                                        if (items.length > 1) {
                                            encodedPath = "";
                                            for (segmentIndex = 1; segmentIndex < items.length; segmentIndex++) {
                                                encodedPath = encodedPath + "/" + items[segmentIndex];
                                            }
                                        } else {
                                            encodedPath = "" + "/";
                                        }


                                        Res videoRes =
                                                new Res(videoProtocol, (long) size, "http://" + host + ":" +
                                                        port + encodedPath);

                                        // Milliseconds become H:MM:SS.mmm padded text: 3725042 ms
                                        // gives hours 1, minutes 125042/60000 = 2, seconds
                                        // 5042/1000 = 5 and milliseconds 42, so the text is
                                        // "01:02:05.042".
                                        String durationText = String.format("%02d", durationMs / 3600000) + ":"
                                                + String.format("%02d", (durationMs % 3600000) / 60000) + ":"
                                                + String.format("%02d", (durationMs % 60000) / 1000) + "."
                                                + String.format("%03d", durationMs % 1000);
                                        
                                        // The row saves the raw milliseconds, so a matched item's
                                        // stored duration is replaced by the scanned one.
                                        duration = Long.toString(durationMs);
                                        videoRes.setDuration(durationText);
                                        videoRes.setResolution(resolution);

                                        // Parent id "1" ties the item to the video container. The
                                        // creator text is fixed.
                                        VideoItem videoItem =
                                                new VideoItem(itemId, "1", title, "unkown", videoRes);
                                        videoItem.setRestricted(true);

                                        // A matched item keeps its saved selection, and a new item
                                        // is always included. Only included items reach the
                                        // container and ItemTree. Every ready item still goes
                                        // into videoItems with its flag, so an item that was
                                        // turned off stays off after the next scan.
                                        included = updateFlag ? selected : true;
                                        // Unselected items are built but not added, so the tree
                                        // leaves them out while videoItems still keeps them.
                                        if (included) {
                                            videoContainer.addItem(videoItem);
                                            videoContainer.setChildCount(videoContainer.getChildCount() + 1);
                                            ContentItem entry = new ContentItem(itemId, videoItem, dataPath);
                                            ItemTree.addItem(itemId, entry);
                                        }

                                        // Only files with no stored row get a new URL and the
                                        // default category. A matched file keeps the URL and
                                        // category from its stored row.
                                        if (!updateFlag) {
                                            url = ("http://" + host + ":" + port + encodedPath);
                                            category = defaultCategoryId;
                                        }
                                        // The row stores the real file path, not the encoded one,
                                        // and saves the included flag as its selected value.
                                        currentItem =
                                                new Listelement(itemId, title, dataPath, url, duration, category, included);
                                        videoItems.add(currentItem);
                                        // Both counters go up once for each ready file, whether or
                                        // not it was published.
                                        videoCount++;
                                        videoSentCount++;
                                    }
                                }
                            }
                        }
                    } while (videoCursor.moveToNext());
                }
                try {
                    videoCursor.close();
                } catch (Exception ignore) {
                }

            }
            // Video report with code 5551, carrying videoSentCount and videoCount as arg1 and
            // arg2.
            if (null != clientMessenger) {
                replyMessage = Message.obtain(null, 5551, videoSentCount, videoCount, "OK");
                try {
                    clientMessenger.send(replyMessage);
                } catch (RemoteException e) {
                } catch (RuntimeException e) {
                }
            }

            // Audio container "2", set up and registered in the same way as the video container.
            Container audioContainer = new Container();
            audioContainer.setClazz(new DIDLObject.Class("object.container"));
            audioContainer.setId("2");
            audioContainer.setParentID("0");
            audioContainer.setTitle("Audios");
            audioContainer.setRestricted(true);
            audioContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
            audioContainer.setChildCount(0);

            rootEntry.getContainer().addContainer(audioContainer);
            rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);

            ItemTree.addItem("2", new ContentItem("2", audioContainer));

            // YEAR feeds the track date, and ALBUM feeds the album name.
            String[] audioFields = new String[]
            {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.MIME_TYPE,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.TRACK,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.YEAR
            };

            // The audio query uses the same version branches and failure handling as the video
            // query.
            Cursor audioCursor = null;
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    Uri audioUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    audioCursor = context.getContentResolver().query(audioUri, audioFields, null, null, null);
                } else {
                    audioCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioFields, null, null, null);
                }
            } catch (SecurityException e) {
                Log.v("eXport-DataCollection", "Query MediaStore.Audio SecurityException " + e.toString());
                audioCursor = null;
            } catch (Exception e) {
                Log.v("eXport-DataCollection", "Query MediaStore.Audio Exception " + e.toString());
                audioCursor = null;
            }

            if (audioCursor != null) {
                if (audioCursor.moveToFirst()) {
                    do {
                        // These values are locals set fresh for each row, so a column missing from
                        // one row does not bring in the previous row's value.
                        String title = "";
                        String artist = "";
                        String audioPath = "";
                        String audioExt = "";
                        String mime = "";
                        String albumName = "";
                        String date = "";
                        long size = 0;
                        long durationMs = 0;

                        columnIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                        if (columnIndex >= 0) {
                            // The id is read as text, for example "audio-item-17".
                            itemId = "audio-item-" + audioCursor.getString(columnIndex);
                        }
                        columnIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                        if (columnIndex >= 0) {
                            title = audioCursor.getString(columnIndex);
                        }
                        columnIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                        if (columnIndex >= 0) {
                            artist = audioCursor.getString(columnIndex);
                        }
                        columnIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        if (columnIndex >= 0) {
                            audioPath = audioCursor.getString(columnIndex);
                            if (audioPath == null) {
                                audioPath = "";
                            }
                            // Extension and file name are taken as for video: "/m/song.flac" gives
                            // "flac" and "song.flac". A null path is turned into empty text before
                            // this step.
                            audioExt = audioPath.substring(audioPath.lastIndexOf('.') + 1);
                            fileName = audioPath.substring(audioPath.lastIndexOf('/') + 1);
                        }

                        columnIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
                        if (columnIndex >= 0) {
                            mime = audioCursor.getString(columnIndex);
                            if (mime == null) {
                                mime = "";
                            }
                        }
                        columnIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                        if (columnIndex >= 0) {
                            size = audioCursor.getLong(columnIndex);
                        }
                        columnIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                        if (columnIndex >= 0) {
                            durationMs = audioCursor.getLong(columnIndex);
                        }
                        columnIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                        if (columnIndex >= 0) {
                            albumName = audioCursor.getString(columnIndex);
                            if (albumName == null) {
                                albumName = "";
                            }
                        }

                        columnIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
                        if (columnIndex >= 0) {
                            audioCursor.getString(columnIndex);
                        }
                        columnIndex = audioCursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
                        if (columnIndex >= 0) {
                            date = audioCursor.getString(columnIndex);
                            if (date == null) {
                                date = "";
                            } 
                        }
                        boolean updateFlag = false;
                        
                        // Stored audio rows are matched by path containment, first match wins, in
                        // the same way as video.
                        if (hasAudio) {
                        for (int k = 0; k < audioList.size(); k++) {
                            otherItem = (Listelement) audioList.get(k);
                            otherItem.getId();
                            storedTitle = otherItem.getTitle();
                            storedPath = otherItem.getPath();
                            storedUrl = otherItem.getUrl();
                            storedDuration = otherItem.getDuration();
                            storedCategory = otherItem.getCategory();
                            storedSelected = otherItem.isSelected();
                            if (storedPath.contains(audioPath)) {
                                title = storedTitle;
                                filePath = storedPath;
                                url = storedUrl;
                                duration = storedDuration;
                                category = storedCategory;
                                selected = storedSelected;
                                k = audioList.size();
                                updateFlag = true;
                            }
                        }
                        }

                        File file = new File(audioPath);
                        // Only existing files with a path longer than one character and a
                        // non-empty title go on to protocol selection.
                        if (file.exists()) {
                            ready = false;
                            if (audioPath.length() > 1) {
                                if (title.length() > 0) {
                                    // Branches are tried in order by lower-cased extension or MIME
                                    // type. mp3, m4a, ogg and oga, mka, wav, mid and midi, aif,
                                    // aiff and aifc, and flac each have a branch.
                                    if (audioExt.toLowerCase(Locale.ENGLISH).equals("mp3") ||
                                            mime.equals("audio/mpeg")) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/mpeg",
                                                                 "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                    } else if (audioExt.toLowerCase(Locale.ENGLISH).equals("m4a") ||
                                            mime.equals("audio/mp4a-latm")) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/mp4a-latm",
                                                                 "DLNA.ORG_PN=AAC_ISO;DLNA.ORG_CI=0;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                    } else if (audioExt.toLowerCase(Locale.ENGLISH).equals("oga") ||
                                            (audioExt.toLowerCase(Locale.ENGLISH).equals("ogg") ||
                                                    mime.equals("application/ogg") ||
                                                    mime.equals("audio/ogg"))) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/ogg",
                                                                 "DLNA.ORG_PN=OGG;DLNA.ORG_PS=1;DLNA.ORG_CI=0;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                    } else if (audioExt.toLowerCase(Locale.ENGLISH).equals("mka") ||
                                            mime.equals("audio/x-matroska")) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/x-matroska",
                                                                 "DLNA.ORG_PN=MATROSKA;DLNA.ORG_CI=0;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                    } else if (audioExt.toLowerCase(Locale.ENGLISH).equals("wav") ||
                                            mime.equals("audio/wav")) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/wav",
                                                                 "DLNA.ORG: MICROSOFT.COM_PN=WAV_PCM;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01500000000000000000000000000000");
                                    } else if (audioExt.toLowerCase(Locale.ENGLISH).equals("mid") ||
                                            (audioExt.toLowerCase(Locale.ENGLISH).equals("midi") ||
                                                    mime.equals("audio/midi"))) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/midi",
                                                                 "DLNA.ORG_PN=OGG;DLNA.ORG_PS=1;DLNA.ORG_CI=0;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                    } else if (audioExt.toLowerCase(Locale.ENGLISH).equals("aif") ||
                                            audioExt.toLowerCase(Locale.ENGLISH).equals("aiff") ||
                                            (audioExt.toLowerCase(Locale.ENGLISH).equals("aifc") ||
                                                    mime.equals("audio/x-aiff"))) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/x-aiff",
                                                                 "DLNA.ORG_PN=AIFF;DLNA.ORG_PS=1;DLNA.ORG_CI=0;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                    } else if (audioExt.toLowerCase(Locale.ENGLISH).equals("flac") ||
                                            mime.equals("audio/flac")) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "audio/flac",
                                                                 "DLNA.ORG_PN=FLAC;DLNA.ORG_PS=1;DLNA.ORG_CI=0;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000");
                                    } else {
                                        // An unmatched file leaves ready false, so it is neither
                                        // published nor saved.
                                        Log.v("eXport-DataCollection", "prepareMediaServer unknown Audio file ext found " + audioExt);
                                    }
                                    if (ready) {
                                        // The title becomes the file name, as for video.
                                        title = fileName;

                                        String encodedPath;
                                        String[] items = audioPath.split("/");

                                        for (segmentIndex = 0; segmentIndex < items.length; segmentIndex++) {
                                            if(!items[segmentIndex].matches("[a-zA-Z0-9.]*")) {
                                                items[segmentIndex] = Uri.encode(items[segmentIndex]);
                                            }
                                        }
                                        if (items.length > 1) {
                                            encodedPath = "";
                                            for (segmentIndex = 1; segmentIndex < items.length; segmentIndex++) {
                                                encodedPath = encodedPath + "/" + items[segmentIndex];
                                            }
                                        } else {
                                            encodedPath = "" + "/";
                                        }

                                        // Built from host, port and the encoded path, in the same
                                        // way as the resource URL below.
                                        url = ("http://" + host + ":" + port + encodedPath);

                                        // bitrate estimated from file size and duration, rounded to a common rate
                                        bitrate = 128000L;
                                        // Bitrate is worked out as 8000 * bytes / milliseconds, in
                                        // bits per second, and then rounded to a fixed rate. For
                                        // example, 4,000,000 bytes over 200,000 ms gives 160,000,
                                        // which falls below 176,000 and becomes 160000. Durations
                                        // of one second or less keep 128000.
                                        if (durationMs > 1000) {
                                            bitrate = (8000 * size) / durationMs;
                                            if (bitrate < 144000) {
                                                bitrate = 128000L;
                                            } else if (bitrate < 176000) {
                                                bitrate = 160000L;
                                            } else if (bitrate < 230000) {
                                                bitrate = 192000L;
                                            } else if (bitrate < 284000) {
                                                bitrate = 256000L;
                                            } else {
                                                bitrate = 320000L;
                                            }
                                        }
                                        String resUrl = ("http://" + host + ":" + port + encodedPath);

                                        Res audioRes = new Res(audioProtocol, (long) size, resUrl);
                                        // Duration text is built in the same H:MM:SS.mmm form as
                                        // for video.
                                        String durationText = String.format("%02d", durationMs / 3600000) + ":"
                                                + String.format("%02d", (durationMs % 3600000) / 60000) + ":"
                                                + String.format("%02d", (durationMs % 60000) / 1000) + "."
                                                + String.format("%03d", durationMs % 1000);
                                        duration = Long.toString(durationMs);
                                        audioRes.setDuration(durationText);
                                        audioRes.setBitrate(bitrate);

                                        // Sample rate and channel count are fixed at 44100 and 2
                                        // for every track; neither is read from the file.
                                        audioRes.setSampleFrequency((long) 44100);
                                        audioRes.setNrAudioChannels((long) 2);

                                        // A null artist, or one shorter than two characters,
                                        // becomes "unknown". That value is then passed as both
                                        // creator and artist.
                                        if (artist == null) {
                                            artist = "unknown";
                                        }
                                        if (artist.length() < 2) {
                                            artist = "unknown";
                                        }
                                        MusicTrack musicTrack =
                                                new MusicTrack(itemId, "2", title, artist, albumName, artist,
                                                               audioRes);
                                        // A year such as "2019" becomes the date "2019-01-01". A
                                        // shorter or empty year sets no date.
                                        if (date.length() >= 4) {
                                            date = date + "-01-01";
                                            musicTrack.setDate(date);
                                        }

                                        // Every track gets the same fixed genre.
                                        musicTrack.setGenres(new String[] { "Pop" });
                                        musicTrack.setRestricted(true);
                                        // The album is also passed to the constructor. setAlbum is
                                        // called again only for names longer than one character.
                                        if (albumName.length() > 1) {
                                            musicTrack.setAlbum(albumName);
                                        }

                                        // Selection follows the same rule as video: a matched
                                        // track keeps its stored flag, and a new track is
                                        // included.
                                        included = updateFlag ? selected : true;
                                        if (included) {
                                            audioContainer.addItem(musicTrack);
                                            audioContainer.setChildCount(audioContainer.getChildCount() + 1);
                                            ContentItem entry = new ContentItem(itemId, musicTrack, audioPath);
                                            ItemTree.addItem(itemId, entry);
                                        }

                                        if (!updateFlag) {
                                            url = ("http://" + host + ":" + port + encodedPath);
                                            category = defaultCategoryId;
                                        }
                                        // The row is saved with the file name as its title and the
                                        // real path as its path.
                                        currentItem =
                                                new Listelement(itemId, fileName, audioPath, url, duration, category, included);
                                        audioItems.add(currentItem);
                                        audioCount++;
                                        audioSentCount++;
                                    }
                                }
                            }
                        }
                    } while (audioCursor.moveToNext());
                }
                try {
                    audioCursor.close();
                } catch (Exception ignore) {
                }

            }
            // Audio report with code 5552, carrying audioSentCount and audioCount.
            if (null != clientMessenger) {
                replyMessage = Message.obtain(null, 5552, audioSentCount, audioCount, "OK");
                try {
                    clientMessenger.send(replyMessage);
                } catch (RemoteException e) {
                } catch (RuntimeException e) {
                }
            }

            // Image container "3", set up and registered in the same way as the others.
            Container imageContainer = new Container();
            imageContainer.setClazz(new DIDLObject.Class("object.container"));
            imageContainer.setId("3");
            imageContainer.setParentID("0");
            imageContainer.setTitle("Images");
            imageContainer.setRestricted(true);
            imageContainer.setWriteStatus(WriteStatus.NOT_WRITABLE);
            imageContainer.setChildCount(0);

            rootEntry.getContainer().addContainer(imageContainer);
            rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);
            ItemTree.addItem("3", new ContentItem("3", imageContainer));

            String[] imageFields = new String[]
            {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DESCRIPTION,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.WIDTH

            };

            // The image query uses the same version branches and failure handling.
            Cursor imageCursor = null;
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    Uri imageUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    imageCursor = context.getContentResolver().query(imageUri, imageFields, null, null, null);
                } else {
                    imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageFields, null, null, null);
                }
            } catch (SecurityException e) {
                Log.v("eXport-DataCollection", "Query MediaStore.Images SecurityException " + e.toString());
                imageCursor = null;
            } catch (Exception e) {
                Log.v("eXport-DataCollection", "Query MediaStore.Images Exception " + e.toString());
                imageCursor = null;
            }
            if (imageCursor != null) {

                if (imageCursor.moveToFirst()) {
                    do {
                        String imageFilePath;
                        String imageExt;
                        // These locals are set fresh for each image row, so a missing column
                        // leaves empty text or 0.
                        String imageDesc = "";
                        long imageFileSize = 0;
                        String imageType = "";
                        String imageHeight = "";
                        String imageWidth = "";

                        columnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
                        if (columnIndex >= 0) {
                            // The id has the form "image-item-" plus the MediaStore id.
                            itemId = "image-item-" + imageCursor.getString(columnIndex);
                        }

                        columnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                        if (columnIndex >= 0) {
                            title = imageCursor.getString(columnIndex);
                        }
                        // A null title becomes empty, in the same way as for video.
                        if (title == null) {
                            title = "";
                        }
                        columnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (columnIndex >= 0) {
                            // Extension and file name come from the last dot and the last slash.
                            // Without a DATA column, both the path and the extension are empty,
                            // and the existence test drops the row.
                            imageFilePath = imageCursor.getString(columnIndex);
                            imageExt = imageFilePath.substring(imageFilePath.lastIndexOf('.') + 1);
                            fileName = imageFilePath.substring(imageFilePath.lastIndexOf('/') + 1);
                        } else {
                            imageExt = "";
                            imageFilePath = "";
                        }

                        columnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                        if (columnIndex >= 0) {
                            imageType = imageCursor.getString(columnIndex);
                        }
                        // A null MIME type becomes empty before the equals tests.
                        if (imageType == null) {
                            imageType = "";
                        }
                        columnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                        if (columnIndex >= 0) {
                            imageFileSize = imageCursor.getLong(columnIndex);
                        }

                        columnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                        if (columnIndex >= 0) {
                            imageHeight = imageCursor.getString(columnIndex);
                        }

                        columnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                        if (columnIndex >= 0) {
                            imageWidth = imageCursor.getString(columnIndex);
                        }

                        columnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION);
                        if (columnIndex >= 0) {
                            imageDesc = imageCursor.getString(columnIndex);
                        }
                        
                        // selected starts as true for each image, and only a matching stored row
                        // changes it.
                        selected = true;
                        boolean updateFlag = false;
                        
                        if (hasImage) {
                        for (int k = 0; k < imageList.size(); k++) {
                            otherItem = (Listelement) imageList.get(k);
                            otherItem.getId();
                            storedTitle = otherItem.getTitle();
                            storedPath = otherItem.getPath();
                            storedUrl = otherItem.getUrl();
                            storedDuration = otherItem.getDuration();
                            storedCategory = otherItem.getCategory();
                            storedSelected = otherItem.isSelected();
                            // A stored row matches when its path contains the image path. The
                            // first match wins.
                            if (storedPath.contains(imageFilePath)) {
                                title = storedTitle;
                                filePath = storedPath;
                                url = storedUrl;
                                duration = storedDuration;
                                category = storedCategory;
                                selected = storedSelected;
                                k = imageList.size();
                                updateFlag = true;
                            }
                        }
                        }

                        File file = new File(imageFilePath);
                        // Only existing files with a path longer than one character and a
                        // non-empty title are considered.
                        if (file.exists()) {
                            ready = false;
                            if (imageFilePath.length() > 1) {
                                if (title.length() > 0) {
                                    // jpg and jpeg, gif, png and webp are accepted by lower-cased
                                    // extension or MIME type. The protocol is stored in the shared
                                    // audioProtocol field.
                                    if (imageExt.toLowerCase(Locale.ENGLISH).equals("jpg") ||
                                            imageExt.toLowerCase(Locale.ENGLISH).equals("jpeg") ||
                                            imageType.equals("image/jpeg")) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "image/jpeg",
                                                                 "DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_PS=1;DLNA.ORG_CI=0;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00f00000000000000000000000000000");
                                    } else if (imageExt.toLowerCase(Locale.ENGLISH).equals("gif") ||
                                            imageType.equals("image/gif")) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "image/gif",
                                                                 "DLNA.ORG_PN=GIF_LRG;DLNA.ORG_PS=1;DLNA.ORG_CI=0;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00f00000000000000000000000000000");
                                    } else if (imageExt.toLowerCase(Locale.ENGLISH).equals("png") ||
                                            imageType.equals("image/png")) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "image/png",
                                                                 "DLNA.ORG_PN=PNG_LRG;DLNA.ORG_PS=1;DLNA.ORG_CI=0;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00f00000000000000000000000000000");
                                    } else if (imageExt.toLowerCase(Locale.ENGLISH).equals("webp") ||
                                            imageType.equals("image/webp")) {
                                        ready = true;
                                        audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", "image/webp",
                                                                 "DLNA.ORG_PN=PNG_LRG;DLNA.ORG_PS=1;DLNA.ORG_CI=0;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00f00000000000000000000000000000");
                                    } else {
                                        // Unmatched images leave ready false and are dropped.
                                        Log.v("eXport-DataCollection", "prepareMediaServer unknown Image file ext found " + imageExt);
                                    }
                                    if (ready) {
                                        title = fileName;

                                        String encodedPath;
                                        String[] items = imageFilePath.split("/");

                                        for (segmentIndex = 0; segmentIndex < items.length; segmentIndex++) {
                                            if(!items[segmentIndex].matches("[a-zA-Z0-9.]*")) {
                                                items[segmentIndex] = Uri.encode(items[segmentIndex]);
                                            }
                                        }
                                        if (items.length > 1) {
                                            encodedPath = "";
                                            for (segmentIndex = 1; segmentIndex < items.length; segmentIndex++) {
                                                encodedPath = encodedPath + "/" + items[segmentIndex];
                                            }
                                        } else {
                                            encodedPath = "" + "/";
                                        }
                                        
                                        // The size goes to the constructor and is set again
                                        // through setSize.
                                        Res imageRes = new Res(audioProtocol, (long) imageFileSize, "http://" + host + ":" + port + encodedPath);
                                        imageRes.setSize((long) imageFileSize);
                                        // The resolution is width, "x", then height, as read, for
                                        // example "1920x1080".
                                        imageRes.setResolution(imageWidth + "x" + imageHeight);
                                        // Images have no duration, so their rows store "0".
                                        duration = "0";
                                        ImageItem imageItem =
                                                new ImageItem(itemId, "3", title, "unkown", imageRes);
                                        imageItem.setRestricted(true);
                                        imageItem.setDescription(imageDesc);
                                        // The storage medium is looked up by its text value.
                                        imageItem.setStorageMedium(StorageMedium.valueOrExceptionOf("MD-PICTURE"));

                                        // The same selection rule as for the other kinds decides
                                        // whether the image is published.
                                        included = updateFlag ? selected : true;
                                        if (included) {
                                            imageContainer.addItem(imageItem);
                                            imageContainer.setChildCount(imageContainer.getChildCount() + 1);
                                            ContentItem entry = new ContentItem(itemId, imageItem, imageFilePath);
                                            ItemTree.addItem(itemId, entry);
                                        }

                                        if (!updateFlag) {
                                            url = ("http://" + host + ":" + port + encodedPath);
                                            category = defaultCategoryId;
                                        }

                                        // The row is saved with the file name as title, the real
                                        // path, the URL, "0", the category and the included flag.
                                        currentItem = new Listelement(itemId, title, imageFilePath, url, duration, category, included);
                                        imageItems.add(currentItem);
                                        imageCount++;
                                        imageSentCount++;
                                    }
                                }
                            }
                        }
                    } while (imageCursor.moveToNext());
                }
                try {
                    imageCursor.close();
                } catch (Exception ignore) {
                }
            }
            // Image report with code 5553, carrying imageSentCount and imageCount.
            if (null != clientMessenger) {
                replyMessage = Message.obtain(null, 5553, imageSentCount, imageCount, "OK");
                try {
                    clientMessenger.send(replyMessage);
                } catch (RemoteException e) {
                } catch (RuntimeException e) {
                }
            }

            // Books container "4", set up and registered in the same way as the others.
            Container containerItems = new Container();
            containerItems.setClazz(new DIDLObject.Class("object.container"));
            containerItems.setId("4");
            containerItems.setParentID("0");
            containerItems.setTitle("Books");
            containerItems.setRestricted(true);
            containerItems.setWriteStatus(WriteStatus.NOT_WRITABLE);
            containerItems.setChildCount(0);

            rootEntry.getContainer().addContainer(containerItems);
            rootEntry.getContainer().setChildCount(rootEntry.getContainer().getChildCount() + 1);
            ItemTree.addItem("4", new ContentItem("4", containerItems));

            context = getApplicationContext();


            context.getContentResolver();
            MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

            // Books and subtitles come from a single query over all files on the external volume
            // with no selection. The loop filters them by extension afterwards.
            final String[] EBOOK_FIELDS = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
            };

            Cursor allBooks;
            // Both version branches send the same query. A failure is logged and leaves allBooks
            // null, so no books or subtitles are collected.
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    Set<String> volumesNames = MediaStore.getExternalVolumeNames(context);
                    if (volumesNames != null) {
                        for (String volumeName : volumesNames) {
                        }
                    }
                    allBooks = context.getContentResolver().query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), EBOOK_FIELDS, null, null, null);
                } else {
                    allBooks = context.getContentResolver().query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), EBOOK_FIELDS, null, null, null);
                }
            } catch (SecurityException e) {
                Log.v("eXport-DataCollection", "Query MediaStore.Files SecurityException " + e.toString());
                allBooks = null;
            } catch (Exception e) {
                Log.v("eXport-DataCollection", "Query MediaStore.Files Exception " + e.toString());
                allBooks = null;
            }

            // The whole files loop sits inside one try. An exception on any row ends book and
            // subtitle collection and is logged, and items added before it are kept.
            try {
                if (allBooks != null) {
                    allBooks.getCount();
                    if (allBooks.moveToFirst()) {
                        do {
                            columnIndex = allBooks.getColumnIndex(MediaStore.Files.FileColumns._ID);
                            itemId = "ebook-item-" + String.format("%05d", columnIndex);
                            String bookPath = "";
                            String ebookExt = "";
                            if (columnIndex >= 0) {
                                int id = allBooks.getInt(columnIndex);
                                // The id is zero-padded to five digits: id 42 gives
                                // "ebook-item-00042", while 123456 gives "ebook-item-123456".
                                itemId = "ebook-item-" + String.format("%05d", id);
                                int column = allBooks.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
                                String displayTitle = "";
                                if (column >= 0) {
                                    displayTitle = allBooks.getString(column);
                                }
                                if (displayTitle == null) {
                                    displayTitle = "";
                                }
                                
                                index = displayTitle.lastIndexOf('/');
                                if (index > 0) {
                                    displayTitle = displayTitle.substring(index + 1);
                                }
                                
                                int dotIndex = displayTitle.lastIndexOf('.');
                                if (dotIndex > 0) {
                                    displayTitle.substring(0, dotIndex);
                                }
                                column = allBooks.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                                if (column >= 0) {
                                    bookPath = allBooks.getString(column);
                                }
                                if (bookPath == null) {
                                    bookPath = "";
                                } else {
                                    // An extension is taken only when splitting on dots gives more
                                    // than one piece. "/b/guide.pdf" gives "pdf", while
                                    // "/b/README" and "/b/file." give none, and a file with no
                                    // extension is skipped.
                                    if (bookPath.split("\\.").length > 1) {
                                        ebookExt = bookPath.substring(bookPath.lastIndexOf('.') + 1);
                                    }
                                }
                            }

                            // Only pdf, epub, mobi and prc, in any letter case, are treated as
                            // books. Any other file falls through to the subtitle test.
                            if (ebookExt.toLowerCase().equals("pdf") ||
                                    ebookExt.toLowerCase().equals("epub") ||
                                    ebookExt.toLowerCase().equals("mobi") ||
                                    ebookExt.toLowerCase().equals("prc")) {
                                fileName = bookPath.substring(bookPath.lastIndexOf('/') + 1);
                                segmentIndex = bookPath.lastIndexOf('/');
                                String bookFile = bookPath.substring(segmentIndex + 1);
                                String itemType = bookFile.substring(bookFile.lastIndexOf('.') + 1);
                                // The MIME type comes from the extension: epub becomes
                                // application/epub+zip, prc and mobi become
                                // application/x-mobipocket-ebook, and pdf becomes application/pdf.
                                if (itemType.toLowerCase(Locale.ENGLISH).equals("epub")) {
                                    itemType = "application/epub+zip";
                                } else if (itemType.toLowerCase(Locale.ENGLISH).equals("prc") ||
                                        ebookExt.toLowerCase(Locale.ENGLISH).equals("mobi")) {
                                    itemType = "application/x-mobipocket-ebook";
                                } else if (itemType.toLowerCase(Locale.ENGLISH).equals("pdb")) {
                                    itemType = "application/x-palmreader";
                                } else if (itemType.toLowerCase(Locale.ENGLISH).equals("djvu")) {
                                    itemType = "image/x.djvu";
                                } else if (itemType.toLowerCase(Locale.ENGLISH).equals("pdf")) {
                                    itemType = "application/pdf";
                                } else {
                                    itemType = "text/xml";
                                }
                                // A book's title is its file name unless a stored row supplies
                                // one.
                                String bookTitle = fileName;
                                long fileSize = 0;
                                columnIndex = allBooks.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                                if (columnIndex >= 0) {
                                    fileSize = allBooks.getLong(columnIndex);
                                }
                                // The category starts at 0 for each book. Matching or the new-item
                                // branch replaces it.
                                category = 0;
                                
                                boolean updateFlag = false;

                                if (hasEbook) {
                                for (int k = 0; k < ebookList.size(); k++) {
                                    otherItem = (Listelement) ebookList.get(k);
                                    otherItem.getId();
                                    storedTitle = otherItem.getTitle();
                                    storedPath = otherItem.getPath();
                                    storedUrl = otherItem.getUrl();
                                    storedDuration = otherItem.getDuration();
                                    storedCategory = otherItem.getCategory();
                                    storedSelected = otherItem.isSelected();
                                    // Books are matched by file name, not full path: a stored row
                                    // whose path contains the name supplies title, path, URL,
                                    // duration, category and selection. The first match wins.
                                    if (storedPath.contains(fileName)) {
                                        bookTitle = storedTitle;
                                        // A match replaces bookPath with the stored path, so the
                                        // existence check and the saved row both use that path.
                                        bookPath = storedPath;
                                        url = storedUrl;
                                        duration = storedDuration;
                                        category = storedCategory;
                                        selected = storedSelected;
                                        k = ebookList.size();
                                        updateFlag = true;
                                    }
                                }
                                }


                                File file = new File(bookPath);
                                // A book whose file does not exist is neither published nor saved.
                                if (file.exists()) {
                                    
                                    String encodedPath;
                                    String[] items = bookPath.split("/");

                                    for (int i = 0; i < items.length; i++) {
                                        if(!items[i].matches("[a-zA-Z0-9.]*")) {
                                            items[i] = Uri.encode(items[i]);
                                        }
                                    }
                                    if (items.length > 1) {
                                        encodedPath = "";
                                        for (segmentIndex = 1; segmentIndex < items.length; segmentIndex++) {
                                            encodedPath = encodedPath + "/" + items[segmentIndex];
                                        }
                                    } else {
                                        encodedPath = "" + "/";
                                    }
                                    // Both the path length and the title must pass, as for the
                                    // other kinds.
                                    if (bookPath.length() > 1) {
                                        if (bookTitle.length() > 0) {
                                            // Selection follows the same rule: the stored flag
                                            // when matched, true when new.
                                            included = updateFlag ? selected : true;
                                            if (!updateFlag) {
                                                if (host.contains(":")) {
                                                    url = ("http://[" + host + "]:" + port + encodedPath);
                                                } else {
                                                    url = ("http://" + host + ":" + port + encodedPath);
                                                }
                                                duration = "0";
                                                category = defaultCategoryId;
                                            }
                                            else {
                                                if (host.contains(":")) {
                                                    url = ("http://[" + host + "]:" + port + encodedPath);
                                                } else {
                                                    url = ("http://" + host + ":" + port + encodedPath);
                                                }
                                            }
                                            // The book row is saved before the DIDL item is built.
                                            // A matched book keeps its stored duration, and a new
                                            // book has "0".
                                            currentItem = new Listelement(itemId, bookTitle, bookPath, url, duration, category, included);
                                            ebookItems.add(currentItem);
                                            ebookCount++;
                                            ebookSentCount++;

                                            // The book resource uses the mapped MIME type, and its
                                            // protocol is stored in the shared audioProtocol
                                            // field.
                                            audioProtocol =
                                                new ProtocolInfo(Protocol.HTTP_GET, "*", itemType,
                                                                 "DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_PS=1;DLNA.ORG_CI=0;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00f00000000000000000000000000000");

                                            Res audioRes = new Res(audioProtocol, (long) fileSize, "http://" + host + ":" + port + encodedPath);
                                            audioRes.setSize((long) fileSize);
                                            duration = "0";
                                             
                                            // Parent id "4" ties the book to the books container.
                                            // The creator text is fixed.
                                            TextItem ebItem =
                                                     new TextItem(itemId, "4", bookTitle, "unknown", audioRes);
                                            ebItem.setRestricted(true);
                                            ebItem.setStorageMedium(StorageMedium.valueOrExceptionOf("MD-PICTURE"));
                                            
                                            // as for the other kinds, only included books are published
                                            if (included) {
                                                containerItems.addItem(ebItem);
                                                containerItems.setChildCount(containerItems.getChildCount() + 1);

                                                ContentItem entry = new ContentItem(itemId, ebItem, bookPath);
                                                ItemTree.addItem(itemId, entry);
                                            }

                                            }
                                        }
                                    }
                                }
                                else {
                                    // Subtitle files are collected for the subtitle table only.
                                    // They never enter a container or ItemTree, and they are
                                    // stored with category 0 and selected false.
                                    if (ebookExt.toLowerCase().equals("srt") ||
                                            ebookExt.toLowerCase().equals("sub") ||
                                            ebookExt.toLowerCase().equals("vtt")) {
                                                // For srt, sub and vtt files, the title is the file
                                                // name and the duration is "0".
                                                fileName = bookPath.substring(bookPath.lastIndexOf('/') + 1);
                                                segmentIndex = bookPath.lastIndexOf('/');
                                                String subtitleTitle = bookPath.substring(segmentIndex + 1);
                                                duration = "0";

                                                File file = new File(bookPath);
                                                // Only existing subtitle files are saved. Their URL
                                                // is encoded and bracketed in the same way as for
                                                // books.
                                                if (file.exists()) {
                                                    
                                                    String encodedPath;
                                                    String[] items = bookPath.split("/");

                                                    for (int i = 0; i < items.length; i++) {
                                                        if(!items[i].matches("[a-zA-Z0-9.]*")) {
                                                            items[i] = Uri.encode(items[i]);
                                                        }
                                                    }
                                                    if (items.length > 1) {
                                                        encodedPath = "";
                                                        for (segmentIndex = 1; segmentIndex < items.length; segmentIndex++) {
                                                            encodedPath = encodedPath + "/" + items[segmentIndex];
                                                        }
                                                    } else {
                                                        encodedPath = "" + "/";
                                                    }                                    
                                                    if (host.contains(":")) {
                                                        url = ("http://[" + host + "]:" + port + encodedPath);
                                                    } else {
                                                        url = ("http://" + host + ":" + port + encodedPath);
                                                    }
                                                    
                                                    // Subtitle ids count on from subtitleCount, which
                                                    // includes any stored rows loaded at start.
                                                    itemId = "SUBTITLE"+subtitleCount;
                                                    currentItem = new Listelement(itemId, subtitleTitle, bookPath, url, duration, 0, false);
                                           
                                                    subtitleItems.add(currentItem);
                                                    subtitleCount++;
                                                    subtitleSentCount++;
                                            }    
                                    }    
                                }
                        } while (allBooks.moveToNext());

                    }

                // The files cursor is closed inside the try, after its loop has finished.
                try {
                    allBooks.close();
                } catch (Exception ignore) {
                }    
                }
            } catch (Exception e) {
                // Any error during book or subtitle collection ends up here and is only logged, so
                // the reports and the rewrite still go ahead.
                Log.v("eXport-DataCollection", "allPdfFiles searching exception " + e);
            }

            // Book report with code 5554, carrying ebookSentCount and ebookCount.
            if (null != clientMessenger) {
                replyMessage = Message.obtain(null, 5554, ebookSentCount, ebookCount, "OK");
                try {
                    clientMessenger.send(replyMessage);
                } catch (RemoteException e) {
                } catch (RuntimeException e) {
                }
            }

            // Subtitle report with code 5555, carrying subtitleSentCount and subtitleCount.
            if (null != clientMessenger) {
                replyMessage = Message.obtain(null, 5555, subtitleSentCount, subtitleCount, "OK");
                try {
                    clientMessenger.send(replyMessage);
                } catch (RemoteException e) {
                } catch (RuntimeException e) {
                }
            }

            // Worked out again from the scanned counts; subtitles are left out.
            totalCount = videoCount + audioCount + imageCount + ebookCount;

            // Each list is sorted with ItemComparator before writing, so rows are inserted in that
            // order and not in MediaStore order.
            Collections.sort(videoItems, new ItemComparator());
            Collections.sort(audioItems, new ItemComparator());
            Collections.sort(imageItems, new ItemComparator());
            Collections.sort(ebookItems, new ItemComparator());
            Collections.sort(subtitleItems, new ItemComparator());

            // The connection is taken from ServiceParams again and checked. A connection that is
            // closed, locked by this thread or inside a transaction is dropped from the static
            // field, the error is logged, and the tables are left as they were.
            dbReady = false;
            if (getDatabaseHelper() != null) {
                DataCollection.setDatabase(ServiceParams.getDbW());
                if (getDatabase() == null) {
                    try {
                        // A connection opened here is not saved back to ServiceParams.
                        DataCollection.setDatabase(getDatabaseHelper().getWritableDatabase());
                        DataCollection.getDatabase().enableWriteAheadLogging();
                    } catch (SQLiteException e) {
                        DataCollection.setDatabase(null);
                        dbReady = false;
                    }
                }
                if (getDatabase() != null) {
                    if (getDatabase().isOpen() && !getDatabase().isDbLockedByCurrentThread() && !getDatabase().inTransaction()) {
                        dbReady = true;
                    }
                    else {
                        DataCollection.setDatabase(null);
                        Log.v("eXport-DataCollection", "dbW invalid status ==> NULL !!!");
                    }
                }
                else {
                    Log.v("eXport-DataCollection", "dbW is NULL !!!");
                }
            }
            else {
                Log.v("eXport-DataCollection", "dbHelper is NULL !!!");
            }

            // The tables are rewritten in two nested steps inside one outer transaction. An error
            // inside the deletes is only logged, so that step still counts as successful. If the
            // insert step rolls back, the deletes roll back with it.
            if (dbReady) {
                // The outer transaction groups the delete step and the insert step, so the tables
                // change together or not at all.
                getDatabase().beginTransaction();
                try {
                try {
                    // This inner transaction nests inside the outer one and holds only the deletes
                    // of all five tables.
                    getDatabase().beginTransaction();
                    try {
                        getDatabase().delete("video", null, null);
                        getDatabase().delete("audio", null, null);
                        getDatabase().delete("image", null, null);
                        getDatabase().delete("ebook", null, null);
                        getDatabase().delete("subtitle", null, null);
                    } catch (IllegalStateException ex) {
                        Log.v("eXport-DataCollection", "delete Items tables  IllegalStateException " + ex);
                    } catch (Exception e) {
                        Log.v("eXport-DataCollection", "delete Items tables  exception " + e);
                    }

                    getDatabase().setTransactionSuccessful();
                }
                finally {
                    getDatabase().endTransaction();
                }

                // The inserts for every kind run in a second nested transaction. Any exception
                // from an add call skips the rest and is logged.
                try {
                    getDatabase().beginTransaction();
                    
                    for (index = 0; index < videoItems.size(); index++) {
                        currentItem = (Listelement) videoItems.get(index);
                        title = currentItem.getTitle();
                        // Rows whose title contains the character U+FEFF are not written. They are
                        // still in this scan's tree but are missing from the tables afterwards.
                        if (!title.contains("\ufeff")) {
                            exportitDB.addVideo(getDatabase(), currentItem);
                        }
                    }

                    // Table reports with codes 5556 to 5559 carry the kind's count in arg1. They
                    // are sent from inside the transaction, before anything is committed.
                    if (null != clientMessenger) {
                        replyMessage = Message.obtain(null, 5556, videoCount, 0, "OK");
                        try {
                            clientMessenger.send(replyMessage);
                        } catch (RemoteException e) {
                        } catch (RuntimeException e) {
                        }
                    }

                    for (index = 0; index < audioItems.size(); index++) {
                        currentItem = (Listelement) audioItems.get(index);
                        title = currentItem.getTitle();
                        if (!title.contains("\ufeff")) {
                            exportitDB.addAudio(getDatabase(), currentItem);
                        }
                    }

                    if (null != clientMessenger) {
                        replyMessage = Message.obtain(null, 5557, audioCount, 0, "OK");
                        try {
                            clientMessenger.send(replyMessage);
                        } catch (RemoteException e) {
                        } catch (RuntimeException e) {
                        }
                    }

                    for (index = 0; index < imageItems.size(); index++) {
                        currentItem = (Listelement) imageItems.get(index);
                        title = currentItem.getTitle();
                        if (!title.contains("\ufeff")) {
                            exportitDB.addImage(getDatabase(), currentItem);
                        }
                    }

                    if (null != clientMessenger) {
                        replyMessage = Message.obtain(null, 5558, imageCount, 0, "OK");
                        try {
                            clientMessenger.send(replyMessage);
                        } catch (RemoteException e) {
                        } catch (RuntimeException e) {
                        }
                    }

                    for (index = 0; index < ebookItems.size(); index++) {
                        currentItem = (Listelement) ebookItems.get(index);
                        title = currentItem.getTitle();
                        if (!title.contains("\ufeff")) {
                            exportitDB.addeBook(getDatabase(), currentItem);
                        }
                    }

                    if (null != clientMessenger) {
                        replyMessage = Message.obtain(null, 5559, ebookCount, 0, "OK");
                        try {
                            clientMessenger.send(replyMessage);
                        } catch (RemoteException e) {
                        } catch (RuntimeException e) {
                        }
                    }

                    for (index = 0; index < subtitleItems.size(); index++) {
                        currentItem = (Listelement) subtitleItems.get(index);
                        title = currentItem.getTitle();
                        if (!title.contains("\ufeff")) {
                            exportitDB.addSubtitle(getDatabase(), currentItem);
                        }
                    }
                    
                    // The insert step is marked successful only when every add call has returned.
                    getDatabase().setTransactionSuccessful();
                } catch (Exception ex) {
                    Log.v("eXport-DataCollection", "recreate Items tables exception " + ex);
                } finally {
                    getDatabase().endTransaction();
                }
                // The outer transaction is marked successful without a condition; what is finally
                // committed depends on the nested steps.
                getDatabase().setTransactionSuccessful();
                } finally {
                    getDatabase().endTransaction();
                }
            }

            // Final report with code 5561, carrying totalCount. It is sent whether or not the
            // tables were written.
            if (null != clientMessenger) {
                replyMessage = Message.obtain(null, 5561, totalCount, 0, "OK");
                try {
                    clientMessenger.send(replyMessage);
                } catch (RemoteException e) {
                } catch (RuntimeException e) {
                }
            }

            // doInBackground does not use the returned value.
            return null;
        }

        /**
         * The finally block stops the service even when scanMedia throws, and the exception then
         * passes out of doInBackground.
         */
        @Override
        public final void doInBackground(String... params) {
            try {
                scanMedia();
            } finally {
                // stopSelf is called on the outer service instance, so the service stops whenever
                // a scan ends.
                DataCollection.this.stopSelf();
            }
        }
    }

    /**
     * Handles messages sent to localMessenger.
     */
    public final class ClientHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message what 9999 detaches the client, so later progress reports are skipped. Other
            // messages are ignored.
            if (msg.what == 9999) {
                clientMessenger = null;
            }
        }
    }

    /**
     * Nothing is closed here. The shared helper and connection stay in the static fields and in
     * ServiceParams for the next start.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
