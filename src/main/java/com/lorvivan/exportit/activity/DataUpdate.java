/*
 * Rebuilds the media catalogue as a started service. It reads the video, audio, image, ebook and
 * subtitle rows from SQLite into lists, points the resource URLs of the items cached in ItemTree
 * at the current local address, and sorts the lists. It then empties the five tables and writes
 * the rows back inside one transaction, with URLs rebuilt from host, port and encoded path.
 * onStartCommand takes the caller's Messenger, acknowledges, refreshes host, port and database
 * handles from ServiceParams, and starts UpdateTask, which calls loadMedia before any writing and
 * finally reports totalCount. Instance fields serve as scratch state that the loops reach through
 * static accessors.
 */
package com.lorvivan.exportit.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.Item;

/**
 * Control runs onStartCommand, then UpdateTask.doInBackground, then runUpdate, which calls
 * loadMedia and then writes, and finally stopSelf. Most instance fields are overwritten row by
 * row, so they only hold meaningful values while one of those loops is running. The database
 * handles and serviceMessenger are static, so a second start overwrites them for every instance.
 */
public class DataUpdate extends Service {

    public Context appContext;
    /**
     * Sum of the video, audio, image and ebook counts. Subtitles are loaded and written but not
     * added here. runUpdate sends this value as arg1 of its final message.
     */
    public int totalCount = 0;
    public int videoCount = 0;
    public int audioCount = 0;
    public int imageCount = 0;
    public int ebookCount = 0;
    /**
     * Scratch value read from a *_duration column and passed into each Listelement. It is not
     * reset between rows.
     */
    public String mediaDuration;
    /**
     * loadMedia and runUpdate replace this list rather than clearing it. The write loop uses
     * whichever list is current after sorting, and each element's URL is overwritten there before
     * insert.
     */
    public ArrayList<Listelement> videos = new ArrayList<Listelement>();
    public ArrayList<Listelement> audios = new ArrayList<Listelement>();
    public ArrayList<Listelement> images = new ArrayList<Listelement>();
    public ArrayList<Listelement> ebooks = new ArrayList<Listelement>();
    public ArrayList<Listelement> subtitles = new ArrayList<Listelement>();
    /**
     * Scratch slot for the row being built in loadMedia, or the list element being written in
     * runUpdate.
     */
    public Listelement currentMedia;
    private ArrayList<String> albumsAudio = new ArrayList<String>();
    /**
     * In loadMedia this holds the row id. In runUpdate it holds the cached item's id, whose first
     * five characters choose the video, audio or other branch.
     */
    public String mediaId;
    public String mediaTitle = "";
    public String mediaPath = "";
    public String mediaUrl = "";
    /**
     * Filled from ServiceParams.getLocalIPAddress on each start. It is used both to rewrite cached
     * resource URLs and to build the URLs stored in the tables.
     */
    public String hostAddress = "";
    /**
     * Default only; onStartCommand replaces it with ServiceParams.getPortNb().
     */
    public int serverPort = 8192;
    /**
     * Scratch value from a *_category column, read with getInt and passed into Listelement.
     */
    public int mediaCategory = 0;
    /**
     * dbHelper and database are static and shared by all instances. They are mirrored into
     * ServiceParams when they are opened here.
     */
    public static exportitDB dbHelper;
    public static SQLiteDatabase database;
    /**
     * A new ServiceParams is created on every start; host, port and database handles come from its
     * static getters instead.
     */
    public ServiceParams appSettings;

    /**
     * Set true only when the handle is open, not locked by the current thread and not inside a
     * transaction. It gates both the reads in loadMedia and the rewrite in runUpdate.
     */
    public boolean databaseReady = false;
    /**
     * Set when any of the five table reads throws. The write phase is then skipped, so the tables
     * are never emptied after a partial read.
     */
    private boolean loadFailed = false;
    ConcurrentHashMap<String, Object> trendCache = new ConcurrentHashMap<String, Object>();
    /**
     * Refers to the map ItemTree.getHashmap returns; runUpdate iterates it while building
     * pendingEntries.
     */
    public ConcurrentHashMap<String, ContentItem> entriesByKey = new ConcurrentHashMap<String, ContentItem>();
    /**
     * A fresh map receives one entry per key of entriesByKey and is then installed into ItemTree
     * in place of the old map.
     */
    public ConcurrentHashMap<String, ContentItem> pendingEntries = new ConcurrentHashMap<String, ContentItem>();
    /**
     * currentEntry and currentKey hold the entry being examined. nextEntry starts as that same
     * entry and is replaced by a rebuilt ContentItem only when its URLs were rewritten.
     */
    public ContentItem currentEntry;
    public String currentKey;
    public ContentItem nextEntry;
    /**
     * Scratch holders for the Item taken from the current entry, one per branch of the media-type
     * test.
     */
    public Item videoItem = null;
    public Item audioItem = null;
    public Item imageItem = null;
    /**
     * First five characters of mediaId, compared with "video" and "audio".
     */
    public String mediaType = "";
    /**
     * Resource list of the current Item. Its Res objects are edited in place, and the list is then
     * set back on the Item.
     */
    public java.util.List<org.jupnp.support.model.Res> resources = new ArrayList<org.jupnp.support.model.Res>();
    /**
     * Holds the result of splitting one resource URL on ":". The ten-slot initial array is
     * replaced by the first split.
     */
    public String[] urlParts = new String[10];
    /**
     * Static, so one caller is shared by all instances. It is set from the "MESSENGER" intent
     * extra on each start and cleared by message 9999. While it is null, no acknowledgement or
     * final report is sent.
     */
    public static Messenger serviceMessenger;
    /**
     * Most recent message sent to the caller: first the start acknowledgement, later the final
     * report.
     */
    public Message pendingMessage;

    public DataUpdate() {
    }

    /**
     * Handles messages the caller sends back to localMessenger. Only what 9999 has an effect; all
     * other codes are ignored.
     */
    public final class IncomingHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {

            switch (msg.what) {
                // Clearing the static field makes runUpdate skip its final report, because that
                // send is guarded by a null check.
                case 9999:
                    // stop reporting back to the caller
                    serviceMessenger = null;
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Created while the service instance is constructed, so the Handler's no-argument constructor
     * binds it to the looper of the constructing thread. It travels to the caller as replyTo of
     * the acknowledgement.
     */
    public final Messenger localMessenger = new Messenger(new IncomingHandler());

    @Override
    public final IBinder onBind(Intent intent) {

        // Binding is refused. Callers start the service with an intent and talk to it through the
        // Messengers exchanged in onStartCommand.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void onCreate() {

        getResources();

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {


        Message msg;

        // Reads the caller's Messenger from the start intent. When the extra is absent, this is
        // null and no messages are sent back during this run.
        serviceMessenger = (Messenger) intent.getParcelableExtra("MESSENGER");
        intent.putExtra("LOCALMESSENGER", localMessenger);

        if (serviceMessenger != null) {
            // Acknowledgement with what 5572, arg1 and arg2 both 0, and obj "OK". Setting replyTo
            // to localMessenger lets the caller answer with 9999 later.
            msg = Message.obtain(null, 5572, 0, 0, "OK");
            msg.replyTo = localMessenger;
            pendingMessage = msg;
            // Send failures are swallowed, so a caller that has gone away does not stop the update
            // from running.
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {

            } catch (RuntimeException e) {

            }
        }
        this.appContext = this.getApplicationContext();

        this.appSettings = new ServiceParams();


        // Host, port and database handles are taken from ServiceParams on every start, so URLs built
        // later use the current values.
        this.hostAddress = ServiceParams.getLocalIPAddress();
        // Readiness is recomputed from scratch on each start, starting from false.
        this.databaseReady = false;
        // The static handles are overwritten with whatever ServiceParams currently holds. If
        // either is null, loadMedia creates and publishes a new one.
        this.dbHelper = ServiceParams.getDbHelper();
        this.database = ServiceParams.getDbW();
        this.serverPort = ServiceParams.getPortNb();

        // The update runs in the background task, which stops the service when it ends.
        new UpdateTask().execute();

        // START_STICKY asks the system to recreate the service after it is killed while still
        // started.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

    }

    /**
     * Runs the whole update and then stops the service. All lists, counts and handles it touches
     * belong to the enclosing DataUpdate.
     */
    public final class UpdateTask extends BackgroundTask<String> {

        /**
         * Reloads the lists through loadMedia and rewrites the URLs of every cached ItemTree entry
         * to the current host. It then sorts and counts the lists, re-checks the database handle,
         * and replaces all rows of the five tables in a single transaction. Finally it reports
         * totalCount to the caller. The result is always null; the work is done through side
         * effects on the service, ItemTree, ServiceParams and the database.
         */
        public final Void runUpdate() {

            // Alias for the enclosing service, passed to every static accessor below.
            DataUpdate update = DataUpdate.this;

            // initialize the specific list of cashed items we require
            videoCount = 0;
            audioCount = 0;
            imageCount = 0;
            ebookCount = 0;
            // Fresh empty lists mean that, if loadMedia finds the database not ready, the later
            // sort and write steps see nothing rather than a previous run's rows.
            setVideos(update, new ArrayList<Listelement>());
            setAudios(update, new ArrayList<Listelement>());
            setImages(update, new ArrayList<Listelement>());
            setEbooks(update, new ArrayList<Listelement>());

            // loadMedia builds exportitDB from appContext, so the context must be set before that
            // call.
            setAppContext(update, update.getApplicationContext());
            // loadMedia runs first; it fills the lists and publishes the database handle to
            // ServiceParams, which the write step below reuses.
            update.loadMedia();
            // build a copy of the cache


            setEntriesByKey(update, ItemTree.getHashmap());
            // The pending map starts empty and gains exactly one value for each key of the
            // snapshot taken from ItemTree.
            setPendingEntries(update, new ConcurrentHashMap<String, ContentItem>());

            // iterate and refresh as required

            for (Map.Entry<String, ContentItem> entry : getEntriesByKey(update).entrySet()) {
                touchKey(update, entry.getKey());

                // load this entry
                setCurrentEntry(update, entry.getValue());
                // For each snapshot key, the entry is first assumed unchanged (nextEntry equals
                // the current entry). It is replaced only if it passes the checks below.
                setCurrentKey(update, entry.getKey());


                setNextEntry(update, entry.getValue());
                // Invalid entries fall through and are stored unchanged under their key.
                if (getCurrentEntry(update).isValid()) {
                    setMediaId(update, getCurrentEntry(update).getId());
                    // Ids of five characters or fewer are left unchanged. For example, "video12"
                    // gives the type "video", while an id of exactly "video" is skipped.
                    if (getMediaId(update).length() > 5)

                    {
                        // the id starts with the media type
                        setMediaType(update, getMediaId(update).substring(0, 5));
                        // Video, audio and the fallback branch apply the same rewrite; they differ
                        // only in which Item field holds the item.
                        if (getMediaType(update).equals("video")) {
                            setVideoItem(update, getCurrentEntry(update).getItem());
                            setMediaTitle(update, getVideoItem(update).getTitle());
                            // Titles containing U+FEFF keep their item untouched, so the original
                            // entry is stored.
                            if (!getMediaTitle(update).contains("\ufeff")) {
                                // The Res objects belong to the cached Item, so setValue below
                                // changes them directly, even before setResources is called.
                                setResources2(update, getVideoItem(update).getResources());
                                for (Res m : getMediaResources(update)) {
                                    if (m != null) {
                                        // point the resource at the current host address
                                        String aUrl = m.getValue();
                                        setUrlParts(update, aUrl.split(":"));
                                        // A URL with fewer than two colons, for example "v/1.mp4"
                                        // (one piece), keeps its value unchanged.
                                        if (getUrlParts(update).length > 2) {
                                            aUrl = getUrlParts(update)[0] + "://" + hostAddress + ":" + getUrlParts(update)[2];

                                        }
                                        // The value is written back even when it was not rebuilt,
                                        // which leaves it the same.
                                        m.setValue(aUrl);
                                    }
                                }
                                // Hands the edited list back to the Item before it is wrapped in a
                                // new ContentItem.
                                getVideoItem(update).setResources(getMediaResources(update));
                                // The nested condition passes extra only when hasExtra is true and
                                // extra is non-null; in every other case null is passed.
                                setNextEntry(update, new ContentItem(getCurrentEntry(update).getId(), getVideoItem(update), getCurrentEntry(update).hasExtra ? getCurrentEntry(update).extra != null ? getCurrentEntry(update).extra : null : null));
                            }
                        } else if (getMediaType(update).equals("audio")) {
                            // Same rewrite as the video branch, holding the item in audioItem.
                            setAudioItem(update, getCurrentEntry(update).getItem());
                            setMediaTitle(update, getAudioItem(update).getTitle());
                            if (!getMediaTitle(update).contains("\ufeff")) {
                                setResources2(update, getAudioItem(update).getResources());
                                for (Res m : getMediaResources(update)) {
                                    if (m != null) {
                                        String aUrl = m.getValue();
                                        setUrlParts(update, aUrl.split(":"));
                                        if (getUrlParts(update).length > 2) {
                                            aUrl = getUrlParts(update)[0] + "://" + hostAddress + ":" + getUrlParts(update)[2];
                                        }
                                        m.setValue(aUrl);
                                    }
                                }
                                getAudioItem(update).setResources(getMediaResources(update));
                                setNextEntry(update, new ContentItem(getCurrentEntry(update).getId(), getAudioItem(update), getCurrentEntry(update).hasExtra ? getCurrentEntry(update).extra != null ? getCurrentEntry(update).extra : null : null));

                            }
                        } else {
                            setImageItem(update, getCurrentEntry(update).getItem());
                            setMediaTitle(update, getImageItem(update).getTitle());
                            if (!getMediaTitle(update).contains("\ufeff")) {
                                setResources2(update, getImageItem(update).getResources());
                                for (Res m : getMediaResources(update)) {
                                    if (m != null) {
                                        String aUrl = m.getValue();
                                        setUrlParts(update, aUrl.split(":"));
                                        if (getUrlParts(update).length > 2) {
                                            aUrl = getUrlParts(update)[0] + "://" + hostAddress + ":" + getUrlParts(update)[2];
                                        }
                                        m.setValue(aUrl);
                                    }
                                }
                                getImageItem(update).setResources(getMediaResources(update));
                                setNextEntry(update, new ContentItem(getCurrentEntry(update).getId(), getImageItem(update), getCurrentEntry(update).hasExtra ? getCurrentEntry(update).extra != null ? getCurrentEntry(update).extra : null : null));
                            }
                        }
                    }
                }
                // Every key from the snapshot is written, so the key set handed back to ItemTree
                // matches the one read.
                getPendingEntries(update).put(getCurrentKey(update), getNextEntry(update));
            }


            // copy the refreshed items back up to the shared cache

            ItemTree.setHashmap(getPendingEntries(update));
            // At this point ItemTree holds the rebuilt map. Each list is then sorted in place with
            // ItemComparator, and the setters store the same list back.
            Comparator<Listelement> byElement = new ItemComparator();
            ArrayList<Listelement> videoSort = getVideos(update);
            Collections.sort(videoSort, byElement);
            setVideos(update, videoSort);
            ArrayList<Listelement> audioSort = getAudios(update);
            Collections.sort(audioSort, byElement);
            setAudios(update, audioSort);
            ArrayList<Listelement> imageSort = getImages(update);
            Collections.sort(imageSort, byElement);
            setImages(update, imageSort);
            ArrayList<Listelement> ebookSort = getEbooks(update);
            Collections.sort(ebookSort, byElement);
            setEbooks(update, ebookSort);
            ArrayList<Listelement> subtitleSort = getSubtitles(update);
            Collections.sort(subtitleSort, byElement);
            setSubtitles(update, subtitleSort);

            // Counts are recomputed from the sorted lists, so they reflect what loadMedia actually
            // read, or 0 for lists it never filled.
            videoCount = getVideos(update).size();
            audioCount = getAudios(update).size();
            imageCount = getImages(update).size();
            ebookCount = getEbooks(update).size();
            int subtitleCount = getSubtitles(update).size();
            // Subtitles are excluded, so this sum equals the value loadMedia computed from the
            // same lists.
            totalCount = videoCount + audioCount + imageCount + ebookCount;

            // Readiness is recomputed for the write phase instead of trusting the value loadMedia
            // left behind.
            setDatabaseReady(update, false);

            // dbHelper is still null only if loadMedia could not build one, so construction is
            // retried here and the result is published to ServiceParams.
            if (getDbHelper() == null) {
                try {

                    setDbHelper(new exportitDB(getAppContext(update).getApplicationContext()));
                    initSettings(update);
                    ServiceParams.setDbHelper(getDbHelper());
                } catch (SQLiteException ex) {
                    setDatabaseReady(update, false);
                }
            }

            if (getDbHelper() != null) {
                initSettings(update);
                // Take the handle that loadMedia published to ServiceParams, so both steps use the
                // same database.
                setDatabase(ServiceParams.getDbW());

                // When ServiceParams holds no handle, a new writable one is opened here. Unlike in
                // loadMedia, it is not put into write-ahead logging mode or published.
                if (getDatabase() == null) {
                    try {
                        setDatabase(getDbHelper().getWritableDatabase());
                    } catch (SQLiteException ex) {
                        setDatabase(null);
                        setDatabaseReady(update, false);
                    }
                }
                if (getDatabase() != null) {
                    // A handle that is closed, held by this thread or already in a transaction is
                    // dropped. databaseReady then stays false and no rows are deleted or written.
                    if (getDatabase().isOpen() && !getDatabase().isDbLockedByCurrentThread() && !getDatabase().inTransaction()) {
                        setDatabaseReady(update, true);
                    } else {
                        setDatabase(null);
                    }
                }
            }

            // Rows are replaced only when the handle is usable and all five reads in loadMedia
            // succeeded; otherwise the tables keep their current content.
            if (isDatabaseReady(update) && !loadFailed) {
                try {

                    // Deletes and inserts share one transaction, so either all five tables are
                    // replaced together or none changes.
                    getDatabase().beginTransaction();
                    // A null where clause removes every row, leaving the lists as the only source
                    // for the new content.
                    getDatabase().delete("video", null, null);
                    getDatabase().delete("audio", null, null);
                    getDatabase().delete("image", null, null);
                    getDatabase().delete("ebook", null, null);
                    getDatabase().delete("subtitle", null, null);
                    for (int i = 0; i < getVideos(update).size(); i++) {
                        setCurrentMedia(update, getVideos(update).get(i));
                        setMediaTitle(update, getCurrentMedia(update).getTitle());
                        // Elements whose title contains U+FEFF are not re-inserted, so after the
                        // delete their rows are gone from the table.
                        if (!getMediaTitle(update).contains("\ufeff")) {
                            setMediaPath(update, getCurrentMedia(update).getPath());
                            setMediaUrl(update, "http://" + hostAddress + ":" + getServerPort(update) + DataCollection.encodePath(getMediaPath(update)));
                            // Storing the URL on the element keeps the in-memory list and the
                            // inserted row in agreement.
                            getCurrentMedia(update).setUrl(getMediaUrl(update));
                            Log.v("eXport-it-UpdateData", "DataUpdate addVideo title: " + getMediaTitle(update)+"   category: "+getCurrentMedia(update).getCategory()+" selected: "+getCurrentMedia(update).isSelected());
                            // Inserted through the same handle, so the row joins the open
                            // transaction.
                            exportitDB.addVideo(getDatabase(), getCurrentMedia(update));
                        }
                    }
                    // Same steps as for videos, writing into the audio table.
                    for (int i = 0; i < getAudios(update).size(); i++) {
                        setCurrentMedia(update, getAudios(update).get(i));
                        setMediaTitle(update, getCurrentMedia(update).getTitle());
                        if (!getMediaTitle(update).contains("\ufeff")) {
                            setMediaPath(update, getCurrentMedia(update).getPath());
                            setMediaUrl(update, "http://" + hostAddress + ":" + getServerPort(update) + DataCollection.encodePath(getMediaPath(update)));
                            getCurrentMedia(update).setUrl(getMediaUrl(update));
                            Log.v("eXport-it-UpdateData", "DataUpdate addAudio title: " + getMediaTitle(update)+"   category: "+getCurrentMedia(update).getCategory()+" selected: "+getCurrentMedia(update).isSelected());
                            exportitDB.addAudio(getDatabase(), getCurrentMedia(update));
                        }
                    }
                    // Same steps, writing into the image table.
                    for (int i = 0; i < getImages(update).size(); i++) {
                        setCurrentMedia(update, getImages(update).get(i));
                        setMediaTitle(update, getCurrentMedia(update).getTitle());
                        if (!getMediaTitle(update).contains("\ufeff")) {
                            setMediaPath(update, getCurrentMedia(update).getPath());
                            setMediaUrl(update, "http://" + hostAddress + ":" + getServerPort(update) + DataCollection.encodePath(getMediaPath(update)));
                            getCurrentMedia(update).setUrl(getMediaUrl(update));
                            Log.v("eXport-it-UpdateData", "DataUpdate addImage title: " + getMediaTitle(update)+"   category: "+getCurrentMedia(update).getCategory()+" selected: "+getCurrentMedia(update).isSelected());
                            exportitDB.addImage(getDatabase(), getCurrentMedia(update));
                        }
                    }
                    // Same steps for ebooks, without the verbose log line.
                    for (int i = 0; i < getEbooks(update).size(); i++) {
                        setCurrentMedia(update, getEbooks(update).get(i));
                        setMediaTitle(update, getCurrentMedia(update).getTitle());
                        if (!getMediaTitle(update).contains("\ufeff")) {
                            setMediaPath(update, getCurrentMedia(update).getPath());
                            setMediaUrl(update, "http://" + hostAddress + ":" + getServerPort(update) + DataCollection.encodePath(getMediaPath(update)));
                            getCurrentMedia(update).setUrl(getMediaUrl(update));
                            exportitDB.addeBook(getDatabase(), getCurrentMedia(update));
                        }
                    }
                    // Subtitles are rewritten the same way, even though they are not part of
                    // totalCount.
                    for (int i = 0; i < getSubtitles(update).size(); i++) {
                        setCurrentMedia(update, getSubtitles(update).get(i));
                        setMediaTitle(update, getCurrentMedia(update).getTitle());
                        if (!getMediaTitle(update).contains("\ufeff")) {
                            setMediaPath(update, getCurrentMedia(update).getPath());
                            setMediaUrl(update, "http://" + hostAddress + ":" + getServerPort(update) + DataCollection.encodePath(getMediaPath(update)));
                            getCurrentMedia(update).setUrl(getMediaUrl(update));
                            exportitDB.addSubtitle(getDatabase(), getCurrentMedia(update));
                        }
                    }
                    // Marked successful only after every table has been rewritten. An exception
                    // before this point leaves the transaction unmarked.
                    getDatabase().setTransactionSuccessful();

                } catch (Exception e) {
                    // Any exception is only logged. endTransaction then rolls back all deletes and
                    // inserts of this run, leaving the previous rows.
                    Log.v("eXport-it-UpdateData", "PrepareData Exception" + e);

                } finally {

                    // The transaction is ended on both paths, so the handle is not left inside a
                    // transaction for later users.
                    getDatabase().endTransaction();
                }
            }


            Message msg;

            // The report is skipped when no Messenger came with the start or when the caller
            // cleared it with 9999.
            if (getServiceMessenger() != null) {
                // Final report with what 5569, arg1 set to totalCount and obj "OK". It is sent
                // even when the database write was skipped or rolled back.
                msg = Message.obtain(null, 5569, totalCount, 0, "OK");
                setPendingMessage(update, msg);
                try {
                    getServiceMessenger().send(getPendingMessage(update));
                } catch (RemoteException e) {

                } catch (RuntimeException e) {

                }
            }
            // Void allows only null; every effect of the update has already been applied to shared
            // state.
            return null;
        }

        /**
         * The return value of runUpdate is discarded. The finally block stops the service even
         * when runUpdate throws, so it does not stay running after a failed update.
         */
        @Override
        public final void doInBackground(String... params) {
            try {
                runUpdate();
            } finally {
                DataUpdate.this.stopSelf();
            }
        }
    }

    /**
     * The static accessors below take the instance explicitly, and runUpdate reaches the service
     * fields through them. The ones without an instance parameter touch the static fields shared
     * by all instances.
     */
    public static void setDatabaseReady(DataUpdate dataUpdate, boolean databaseReady) {
        dataUpdate.databaseReady = databaseReady;
    }

    public static void setImages(DataUpdate dataUpdate, ArrayList<Listelement> images) {
        dataUpdate.images = images;
    }


    /**
     * Returns the static helper shared with loadMedia and published to ServiceParams.
     */
    public static exportitDB getDbHelper() {
        return dbHelper;
    }

    public static void setDbHelper(exportitDB dbHelper) {
        DataUpdate.dbHelper = dbHelper;
    }

    public static void initSettings(DataUpdate dataUpdate) {
        ServiceParams settings = dataUpdate.appSettings;
    }

    /**
     * Returns the static handle that both loadMedia and the write phase operate on.
     */
    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void setDatabase(SQLiteDatabase database) {
        DataUpdate.database = database;
    }


    public static Listelement getCurrentMedia(DataUpdate dataUpdate) {
        return dataUpdate.currentMedia;
    }


    public static void setCurrentMedia(DataUpdate dataUpdate, Listelement currentMedia) {
        dataUpdate.currentMedia = currentMedia;
    }

    public static String getMediaPath(DataUpdate dataUpdate) {
        return dataUpdate.mediaPath;
    }

    public static void setMediaPath(DataUpdate dataUpdate, String mediaPath) {
        dataUpdate.mediaPath = mediaPath;
    }

    public static String getMediaUrl(DataUpdate dataUpdate) {
        return dataUpdate.mediaUrl;
    }

    public static void setMediaUrl(DataUpdate dataUpdate, String mediaUrl) {
        dataUpdate.mediaUrl = mediaUrl;
    }

    public static int getServerPort(DataUpdate dataUpdate) {
        return dataUpdate.serverPort;
    }

    public static Messenger getServiceMessenger() {
        return serviceMessenger;
    }

    public static Message getPendingMessage(DataUpdate dataUpdate) {
        return dataUpdate.pendingMessage;
    }

    public static void setPendingMessage(DataUpdate dataUpdate, Message pendingMessage) {
        dataUpdate.pendingMessage = pendingMessage;
    }

    public static ArrayList<Listelement> getEbooks(DataUpdate dataUpdate) {
        return dataUpdate.ebooks;
    }

    public static void setEbooks(DataUpdate dataUpdate, ArrayList<Listelement> ebooks) {
        dataUpdate.ebooks = ebooks;
    }


    public static Context getAppContext(DataUpdate dataUpdate) {
        return dataUpdate.appContext;
    }

    public static void setAppContext(DataUpdate dataUpdate, Context appContext) {
        dataUpdate.appContext = appContext;
    }

    public static ConcurrentHashMap<String, ContentItem> getEntriesByKey(DataUpdate dataUpdate) {
        return dataUpdate.entriesByKey;
    }

    public static void setEntriesByKey(DataUpdate dataUpdate, ConcurrentHashMap<String, ContentItem> entriesByKey) {
        dataUpdate.entriesByKey = entriesByKey;
    }

    public static ConcurrentHashMap<String, ContentItem> getPendingEntries(DataUpdate dataUpdate) {
        return dataUpdate.pendingEntries;
    }

    public static void setPendingEntries(DataUpdate dataUpdate, ConcurrentHashMap<String, ContentItem> pendingEntries) {
        dataUpdate.pendingEntries = pendingEntries;
    }

    public static void touchKey(DataUpdate dataUpdate, String s) {
    }

    public static ArrayList<Listelement> getVideos(DataUpdate dataUpdate) {
        return dataUpdate.videos;
    }

    public static ContentItem getCurrentEntry(DataUpdate dataUpdate) {
        return dataUpdate.currentEntry;
    }

    public static void setVideos(DataUpdate dataUpdate, ArrayList<Listelement> videos) {
        dataUpdate.videos = videos;
    }

    public static void setCurrentEntry(DataUpdate dataUpdate, ContentItem currentEntry) {
        dataUpdate.currentEntry = currentEntry;
    }

    public static ArrayList<Listelement> getAudios(DataUpdate dataUpdate) {
        return dataUpdate.audios;
    }

    public static String getCurrentKey(DataUpdate dataUpdate) {
        return dataUpdate.currentKey;
    }

    public static ContentItem getNextEntry(DataUpdate dataUpdate) {
        return dataUpdate.nextEntry;
    }

    public static void setCurrentKey(DataUpdate dataUpdate, String currentKey) {
        dataUpdate.currentKey = currentKey;
    }

    public static void setNextEntry(DataUpdate dataUpdate, ContentItem nextEntry) {
        dataUpdate.nextEntry = nextEntry;
    }

    public static void setAudios(DataUpdate dataUpdate, ArrayList<Listelement> audios) {
        dataUpdate.audios = audios;
    }

    public static String getMediaId(DataUpdate dataUpdate) {
        return dataUpdate.mediaId;
    }

    public static void setMediaId(DataUpdate dataUpdate, String mediaId) {
        dataUpdate.mediaId = mediaId;
    }

    public static String getMediaType(DataUpdate dataUpdate) {
        return dataUpdate.mediaType;
    }

    public static void setMediaType(DataUpdate dataUpdate, String mediaType) {
        dataUpdate.mediaType = mediaType;
    }

    public static Item getVideoItem(DataUpdate dataUpdate) {
        return dataUpdate.videoItem;
    }

    public static void setVideoItem(DataUpdate dataUpdate, Item videoItem) {
        dataUpdate.videoItem = videoItem;
    }

    public static String getMediaTitle(DataUpdate dataUpdate) {
        return dataUpdate.mediaTitle;
    }

    public static void setMediaTitle(DataUpdate dataUpdate, String mediaTitle) {
        dataUpdate.mediaTitle = mediaTitle;
    }

    public static java.util.List<org.jupnp.support.model.Res> getMediaResources(DataUpdate dataUpdate) {
        return dataUpdate.resources;
    }

    /**
     * Stores the Item's own list reference, not a copy, so edits made through it affect the cached
     * Item.
     */
    public static void setResources2(DataUpdate dataUpdate, java.util.List<org.jupnp.support.model.Res> resources) {
        dataUpdate.resources = resources;
    }

    public static String[] getUrlParts(DataUpdate dataUpdate) {
        return dataUpdate.urlParts;
    }

    public static void setUrlParts(DataUpdate dataUpdate, String[] urlParts) {
        dataUpdate.urlParts = urlParts;
    }

    public static Item getAudioItem(DataUpdate dataUpdate) {
        return dataUpdate.audioItem;
    }

    public static void setAudioItem(DataUpdate dataUpdate, Item audioItem) {
        dataUpdate.audioItem = audioItem;
    }

    public static Item getImageItem(DataUpdate dataUpdate) {
        return dataUpdate.imageItem;
    }

    public static void setImageItem(DataUpdate dataUpdate, Item imageItem) {
        dataUpdate.imageItem = imageItem;
    }

    public static ArrayList<Listelement> getSubtitles(DataUpdate dataUpdate) {
        return dataUpdate.subtitles;
    }

    public static void setSubtitles(DataUpdate dataUpdate, ArrayList<Listelement> subtitles) {
        dataUpdate.subtitles = subtitles;
    }

    public static ArrayList<Listelement> getImages(DataUpdate dataUpdate) {
        return dataUpdate.images;
    }

    /**
     * Read by runUpdate after it has re-evaluated readiness for the write phase.
     */
    public static boolean isDatabaseReady(DataUpdate dataUpdate) {
        return dataUpdate.databaseReady;
    }

    /**
     * Fills the five lists from the video, audio, image, ebook and subtitle tables and sets the
     * counts. Before that, it makes sure a helper and a writable handle exist, publishing any new
     * ones to ServiceParams. Each table is read in its own try, so one failing query sets
     * loadFailed but the others are still read. When the database is not ready, the lists and
     * counts are left as they were. totalCount is recomputed at the end in both cases.
     */
    public final void loadMedia() {


        // A helper is created only when onStartCommand got none from ServiceParams.
        if (this.dbHelper == null) {
            try {
                // The new helper is published to ServiceParams so later users share it. If
                // construction throws SQLiteException, dbHelper stays null and nothing is loaded.
                this.dbHelper = new exportitDB(this.appContext.getApplicationContext());
                // Publishing lets ServiceParams return the same helper to later starts. If
                // construction throws SQLiteException, dbHelper stays null and nothing is loaded.
                ServiceParams.setDbHelper(this.dbHelper);
            } catch (SQLiteException ex) {
                this.databaseReady = false;
            }
        }
        if (this.dbHelper != null) {
            // A new handle is opened only when none was taken from ServiceParams. Write-ahead
            // logging is enabled on it and it is published before use. On SQLiteException the
            // handle stays null and readiness false.
            if (this.database == null) {
                try {
                    this.database = this.dbHelper.getWritableDatabase();
                    this.database.enableWriteAheadLogging();
                    ServiceParams.setDbW(this.database);
                } catch (SQLiteException ex) {
                    this.database = null;
                    this.databaseReady = false;
                }
            }
            if (this.database != null) {
                // The same three checks as in runUpdate decide readiness. If they fail,
                // databaseReady keeps its earlier value.
                if (this.database.isOpen() && !this.database.isDbLockedByCurrentThread() && !this.database.inTransaction()) {
                    this.databaseReady = true;
                }
            }
        }


        // Reset on every load, so a failure in an earlier run does not block this run's write.
        loadFailed = false;
        // When not ready, the lists and counts stay as runUpdate set them, normally empty and 0.
        if (this.databaseReady) {

            videoCount = 0;
            audioCount = 0;
            imageCount = 0;
            ebookCount = 0;
            // New lists replace the ones runUpdate installed; runUpdate reads them back through
            // its getters afterwards.
            videos = new ArrayList<Listelement>();
            audios = new ArrayList<Listelement>();
            images = new ArrayList<Listelement>();
            ebooks = new ArrayList<Listelement>();
            subtitles = new ArrayList<Listelement>();
            try {
                // Select all video rows
                String selectQuery = "SELECT * FROM video";
                // Plain query with no bind arguments; every column is selected so that columns can
                // be looked up by name.
                Cursor cursor = this.database.rawQuery(selectQuery, null);
                try {
                    // Check if we got results
                    if (cursor.moveToFirst()) {
                        // Loop through all rows and add to a list of videos
                        do {
                            // getColumnIndex returns -1 for a missing column. In that case the
                            // scratch field keeps its value from the previous row or an earlier
                            // run.
                            int columnValue;
                            columnValue = cursor.getColumnIndex("video_id");
                            if (columnValue >= 0) mediaId = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("video_title");
                            if (columnValue >= 0) mediaTitle = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("video_path");
                            if (columnValue >= 0) mediaPath = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("video_url");
                            if (columnValue >= 0) mediaUrl = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("video_duration");
                            if (columnValue >= 0)
                                mediaDuration = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("video_category");
                            if (columnValue >= 0) mediaCategory = cursor.getInt(columnValue);
                            // The stored integer maps to a flag: 1 gives true, 0 or a negative
                            // value gives false, and a missing column gives false.
                            Boolean selected;
                            columnValue = cursor.getColumnIndex("video_selected");
                            if (columnValue >= 0) {
                                Integer isSelected = cursor.getInt(columnValue);
                                selected = (isSelected > 0);
                            } else {
                                selected = false;
                            }
                            Log.v("eXport-it-UpdateData", "DataUpdate get Video title=" + mediaTitle + "  selected: " + selected);
                            // Built from the scratch fields just filled, so each element is a
                            // snapshot of one row.
                            currentMedia = new Listelement(mediaId, mediaTitle, mediaPath, mediaUrl, mediaDuration, mediaCategory, selected);
                            videos.add(currentMedia);
                        } while (cursor.moveToNext());
                        // Set only when at least one row was read; for an empty table the count
                        // stays at the 0 set above.
                        videoCount = videos.size();
                    }
                } finally {
                    // Errors while closing are swallowed, so they neither mark the load as failed
                    // nor hide the rows already read.
                    try {
                        cursor.close();
                    } catch (Exception ignore) {
                    }
                }
            } catch (Exception ex) {
                // Any exception, such as a missing table, marks the load as failed. Rows added
                // before the exception stay in the list, and the later tables are still read.
                loadFailed = true;
            }

            try {
                // Select all audio rows
                String selectQuery = "SELECT * FROM audio";
                // Same structure as the video read, using the audio_ columns and filling audios
                // and audioCount.
                Cursor cursor = this.database.rawQuery(selectQuery, null);
                try {
                    // Check if we got results
                    if (cursor.moveToFirst()) {
                        // Loop through all rows and add to a list of audios
                        do {
                            int columnValue;
                            columnValue = cursor.getColumnIndex("audio_id");
                            if (columnValue >= 0) mediaId = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("audio_title");
                            if (columnValue >= 0) mediaTitle = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("audio_path");
                            if (columnValue >= 0) mediaPath = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("audio_url");
                            if (columnValue >= 0) mediaUrl = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("audio_duration");
                            if (columnValue >= 0)
                                mediaDuration = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("audio_category");
                            if (columnValue >= 0) mediaCategory = cursor.getInt(columnValue);
                            // Starts as false, though both branches below assign it anyway.
                            Boolean selected = false;
                            columnValue = cursor.getColumnIndex("audio_selected");
                            if (columnValue >= 0) {
                                Integer isSelected = cursor.getInt(columnValue);
                                selected = (isSelected > 0);
                            } else {
                                selected = false;
                            }
                            Log.v("eXport-it-UpdateData", "DataUpdate get Audio title=" + mediaTitle + "  selected: " + selected);
                            currentMedia = new Listelement(mediaId, mediaTitle, mediaPath, mediaUrl, mediaDuration, mediaCategory, selected);
                            audios.add(currentMedia);
                        } while (cursor.moveToNext());
                        audioCount = audios.size();
                    }
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception ignore) {
                    }
                }
            } catch (Exception ex) {
                // A failed audio read also blocks the rewrite in runUpdate.
                loadFailed = true;
            }
            try {
                // Select all image rows
                String selectQuery = "SELECT * FROM image";
                // Same structure again for image rows, including an image_duration column.
                Cursor cursor = this.database.rawQuery(selectQuery, null);
                try {
                    // Check if we got results
                    if (cursor.moveToFirst()) {
                        // Loop through all rows and add to a list of images
                        do {
                            int columnValue;
                            columnValue = cursor.getColumnIndex("image_id");
                            if (columnValue >= 0) mediaId = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("image_title");
                            if (columnValue >= 0) mediaTitle = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("image_path");
                            if (columnValue >= 0) mediaPath = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("image_url");
                            if (columnValue >= 0) mediaUrl = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("image_duration");
                            if (columnValue >= 0)
                                mediaDuration = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("image_category");
                            if (columnValue >= 0) mediaCategory = cursor.getInt(columnValue);
                            Boolean selected;
                            columnValue = cursor.getColumnIndex("image_selected");
                            if (columnValue >= 0) {
                                Integer isSelected = cursor.getInt(columnValue);
                                selected = (isSelected > 0);
                            } else {
                                selected = false;
                            }
                            Log.v("eXport-it-UpdateData", "DataUpdate get Image title=" + mediaTitle + "  selected: " + selected);
                            currentMedia = new Listelement(mediaId, mediaTitle, mediaPath, mediaUrl, mediaDuration, mediaCategory, selected);
                            images.add(currentMedia);
                        } while (cursor.moveToNext());
                        imageCount = images.size();
                    }
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception ignore) {
                    }
                }
            } catch (Exception ex) {
                loadFailed = true;
            }
            try {
                // Select all ebook rows
                String selectQuery = "SELECT * FROM ebook";
                // Ebook rows are read like the others but without a log line.
                Cursor cursor = this.database.rawQuery(selectQuery, null);
                try {
                    // Check if we got results
                    if (cursor.moveToFirst()) {
                        // Loop through all rows and add to a list of ebooks
                        do {
                            int columnValue;
                            columnValue = cursor.getColumnIndex("ebook_id");
                            if (columnValue >= 0) mediaId = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("ebook_title");
                            if (columnValue >= 0) mediaTitle = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("ebook_path");
                            if (columnValue >= 0) mediaPath = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("ebook_url");
                            if (columnValue >= 0) mediaUrl = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("ebook_duration");
                            if (columnValue >= 0)
                                mediaDuration = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("ebook_category");
                            if (columnValue >= 0) mediaCategory = cursor.getInt(columnValue);
                            Boolean selected;
                            columnValue = cursor.getColumnIndex("ebook_selected");
                            if (columnValue >= 0) {
                                Integer isSelected = cursor.getInt(columnValue);
                                selected = (isSelected > 0);
                            } else {
                                selected = false;
                            }
                            currentMedia = new Listelement(mediaId, mediaTitle, mediaPath, mediaUrl, mediaDuration, mediaCategory, selected);
                            ebooks.add(currentMedia);
                        } while (cursor.moveToNext());
                        ebookCount = ebooks.size();
                    }
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception ignore) {
                    }
                }
            } catch (Exception ex) {
                // Any failure here also prevents all five tables from being rewritten.
                loadFailed = true;
            }
            try {
                // Select all subtitle rows
                String selectQuery = "SELECT * FROM subtitle";
                // Subtitle rows fill the subtitles list, which runUpdate sorts and writes like the
                // others.
                Cursor cursor = this.database.rawQuery(selectQuery, null);
                try {
                    // Check if we got results
                    if (cursor.moveToFirst()) {
                        // Loop through all rows and add to a list of subtitles
                        do {
                            int columnValue;
                            columnValue = cursor.getColumnIndex("subtitle_id");
                            if (columnValue >= 0) mediaId = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("subtitle_title");
                            if (columnValue >= 0) mediaTitle = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("subtitle_path");
                            if (columnValue >= 0) mediaPath = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("subtitle_url");
                            if (columnValue >= 0) mediaUrl = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("subtitle_duration");
                            if (columnValue >= 0)
                                mediaDuration = cursor.getString(columnValue);
                            columnValue = cursor.getColumnIndex("subtitle_category");
                            if (columnValue >= 0) mediaCategory = cursor.getInt(columnValue);
                            Boolean selected;
                            columnValue = cursor.getColumnIndex("subtitle_selected");
                            if (columnValue >= 0) {
                                Integer isSelected = cursor.getInt(columnValue);
                                selected = (isSelected > 0);
                            } else {
                                selected = false;
                            }
                            currentMedia = new Listelement(mediaId, mediaTitle, mediaPath, mediaUrl, mediaDuration, mediaCategory, selected);
                            subtitles.add(currentMedia);
                        } while (cursor.moveToNext());
                        int subtitleCount = subtitles.size();
                    }
                } finally {
                    try {
                        cursor.close();
                    } catch (Exception ignore) {
                    }
                }
            } catch (Exception ex) {
                // The subtitle read counts toward loadFailed like the four media tables.
                loadFailed = true;
            }
        }
        // Computed even when nothing was loaded, giving 0 after the resets in runUpdate. Subtitles
        // are left out of the sum.
        totalCount = videoCount + audioCount + imageCount + ebookCount;
    }

}
