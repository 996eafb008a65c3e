/*
 * Loads the app's media catalogue from its SQLite database on a background thread and hands the
 * result to MediaListTask. run opens or reuses the shared database through ServiceParams and reads
 * settings from the parms table. It then fills the static category name and id lists from
 * categories1 to categories4. Next it reads the video, audio, image and ebook tables into per-type
 * MediaItem lists through readMediaTable, which maps each row's numeric category ids to names with
 * resolveCategory, and finally reads the subtitle rows. Row values pass through instance fields
 * that carry over from one row to the next, while the category lists, database handle and
 * messenger are static and so shared by every loader.
 */
package com.lorvivan.exportit.activity;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;

import org.jupnp.support.model.ProtocolInfo;

/**
 * A Thread whose run does the whole load once; the lists and counts it produces stay in the
 * instance fields of this loader.
 */
public final class MediaListLoader
        extends Thread {
    /**
     * Static, so each new loader replaces the messenger used by every loader; run sends its status
     * messages through it only when it is non-null.
     */
    public static Messenger clientMessenger;
    /**
     * Names and ids are parallel lists, where the name at index i belongs to the id at index i;
     * run replaces them from the categories tables and readMediaTable passes each pair to
     * resolveCategory.
     */
    public static ArrayList videoCategoryNames = new ArrayList<>();
    public static ArrayList videoCategoryIds = new ArrayList<>();
    public static ArrayList audioCategoryNames = new ArrayList<>();
    public static ArrayList audioCategoryIds = new ArrayList<>();
    public static ArrayList imageCategoryNames = new ArrayList<>();
    public static ArrayList imageCategoryIds = new ArrayList<>();
    public static ArrayList ebookCategoryNames = new ArrayList<>();
    public static ArrayList ebookCategoryIds = new ArrayList<>();
    /**
     * Shared handle, taken from or published to ServiceParams in run and read directly by
     * readMediaTable and by the countRows calls.
     */
    public static SQLiteDatabase database = null;
    public static exportitDB databaseHelper = null;
    /**
     * Holds the index from the most recent getColumnIndex lookup in the row readers, or -1 when
     * that column is absent.
     */
    public static int lastColumnIndex = -1;
    /**
     * Static scratch state written by resolveCategory during each call; resolveCategory resets the
     * result and the match flag at its start.
     */
    public static String categoryToken = "";
    public static boolean categoryFound = false;
    public static String[] categoryTokens = null;
    public static String categoryName = "";
    public static String resolvedCategory = "";
    /**
     * Filled by collectDocuments; nothing in this class clears it, so scanning the same tree twice
     * appends each path again.
     */
    public static ArrayList documentFiles = new ArrayList<>();
    /**
     * Ends up as the last MediaItem built, whether by readMediaTable or by the subtitle loop.
     */
    public MediaItem currentItem;
    public MediaItem selectedItem;
    /**
     * This field, itemTitle, itemPath, itemUrl, itemDuration and itemCategory are reused for every
     * row, so a column missing from a table leaves the previous row's value in place.
     */
    public String itemId;
    public String itemDuration;
    public Message statusMessage;
    public ProtocolInfo protocolInfo;
    public ProtocolInfo alternateProtocolInfo;
    /**
     * Set at the end of run from the list sizes; totalCount covers video, audio, image and ebook
     * items, while subtitleCount grows once per subtitle row.
     */
    public int totalCount = 0;
    public int videoCount = 0;
    public int audioCount = 0;
    public int imageCount = 0;
    public int ebookCount = 0;
    public int subtitleCount = 0;
    public int fileCount = 0;
    public int folderCount = 0;
    public int errorCount = 0;
    public int retryCount = 0;
    public boolean stopRequested = false;
    public Boolean active = Boolean.TRUE;
    public boolean itemSelected = true;
    public ArrayList playlistItems = new ArrayList<>();
    public ArrayList rendererItems = new ArrayList<>();
    public ArrayList serverItems = new ArrayList<>();
    public ArrayList folderItems = new ArrayList<>();
    public ArrayList pendingItems = new ArrayList<>();
    /**
     * Each per-type list is replaced by a new list only when its table has rows, and is then
     * filled by readMediaTable.
     */
    public ArrayList videoItems = new ArrayList<>();
    public ArrayList audioItems = new ArrayList<>();
    public ArrayList imageItems = new ArrayList<>();
    public ArrayList ebookItems = new ArrayList<>();
    public ArrayList subtitleItems = new ArrayList<>();
    public int viewMode = 0;
    public int sortMode = 0;
    public int categoryId = 0;
    public String itemPath = "";
    public String serverName = "";
    public String friendlyName = "";
    public String itemUrl = "";
    public String itemTitle = "";
    public String extraInfo = "";
    public String description = "";
    public String sourceName = "";
    public String targetName = "";
    public String ownerName = "Owner";
    public boolean scanning = false;
    public String address = "";
    /**
     * Starting port; run may set it from the parms 'port' row but then overwrites it with
     * ServiceParams.getPortNb() before starting MediaListTask.
     */
    public int port = 8192;
    /**
     * Used by resolveCategory when a single numeric id has no match; it starts from a string
     * resource and may be replaced by the parms DefaultCategory row.
     */
    public String defaultCategory = "Owner";
    public String itemCategory = "Owner";
    public Long timestamp = 0L;
    /**
     * Becomes true only when run holds an open database that is not locked by this thread and not
     * in a transaction; it decides whether any table is read.
     */
    public boolean databaseReady = false;
    public boolean hasVideo = false;
    public boolean hasAudio = false;
    public boolean hasImages = false;
    public boolean hasEbooks = false;
    public final Context context;

    /**
     * Stores the messenger in the static field, replacing the one held for any earlier loader, and
     * keeps the context so run can reach the application context.
     */
    public MediaListLoader(Context context, Messenger messenger) {
        this.context = context;
        clientMessenger = messenger;
        Resources resources = context.getResources();
        // itemCategory, ownerName and defaultCategory all start from the same string resource; the
        // other lookups keep no result.
        this.itemCategory = resources.getString(2131951616);
        this.ownerName = resources.getString(2131951616);
        resources.getString(2131951616);
        resources.getString(2131951616);
        this.defaultCategory = resources.getString(2131951616);
        resources.getString(2131951616);
    }

    /**
     * The static methods from here on take the loader as a parameter and only read or write one
     * field, with no checks.
     */
    public static void setAlternateProtocolInfo(MediaListLoader loader, ProtocolInfo info) {
        loader.alternateProtocolInfo = info;
    }

    public static void setTimestamp(MediaListLoader loader, Long value) {
        loader.timestamp = value;
    }

    public static boolean hasImages(MediaListLoader loader) {
        return loader.hasImages;
    }

    public static ArrayList getImageCategoryIds() {
        return imageCategoryIds;
    }

    public static boolean isDatabaseReady(MediaListLoader loader) {
        return loader.databaseReady;
    }

    public static ArrayList getDocumentFiles() {
        return documentFiles;
    }

    public static void setDatabaseReady(MediaListLoader loader, boolean ready) {
        loader.databaseReady = ready;
    }

    public static boolean hasEbooks(MediaListLoader loader) {
        return loader.hasEbooks;
    }

    public static exportitDB getDatabaseHelper() {
        return databaseHelper;
    }

    public static Context getContext(MediaListLoader loader) {
        return loader.context;
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void setDatabase(SQLiteDatabase db) {
        database = db;
    }

    /**
     * Returns true only for a non-empty string in which every position is a digit by
     * Character.isDigit, which also accepts non-ASCII digits; null and "" give false. "123" is
     * true, while "12a" and "-1" are false. A long digit string passes here yet still overflows
     * Integer.parseInt in resolveCategory.
     */
    public static boolean isNumeric(String string) {
        if (string != null && string.length() != 0) {
            int length = string.length();
            for (int i = 0; i < length; i++) {
                if (!Character.isDigit(string.codePointAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // Recursively collects pdf and epub files below the given directory.
    public static void collectDocuments(String path) {
        // listFiles returns null for a path that is not a directory or cannot be read, so such
        // paths add nothing; an empty directory adds nothing either.
        File[] files = new File(path).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recursion descends into every subdirectory, and matches from all depths go
                    // into the same static documentFiles list.
                    collectDocuments(file.getAbsolutePath());
                } else {
                    String absolutePath = file.getAbsolutePath();
                    // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the
                    // whole absolute path is kept, which never equals pdf or epub. "/sd/Book.EPUB"
                    // gives "EPUB", which is lowercased to "epub" and added.
                    String extension = absolutePath.substring(absolutePath.lastIndexOf('.') + 1);
                    if (extension.toLowerCase().equals("pdf") || extension.toLowerCase().equals("epub")) {
                        documentFiles.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    public static long countRows(SQLiteDatabase db, String table) {
        // The table name is concatenated into the SQL, so it must be a bare table name; a missing
        // table makes longForQuery throw, and in run that exception lands in the outer catch.
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM ".concat(table), null);
    }

    public static String getItemId(MediaListLoader loader) {
        return loader.itemId;
    }

    public static String getItemTitle(MediaListLoader loader) {
        return loader.itemTitle;
    }

    public static void setItemTitle(MediaListLoader loader, String title) {
        loader.itemTitle = title;
    }

    public static String getServerName(MediaListLoader loader) {
        return loader.serverName;
    }

    public static boolean hasVideo(MediaListLoader loader) {
        return loader.hasVideo;
    }

    public static MediaItem getSelectedItem(MediaListLoader loader) {
        return loader.selectedItem;
    }

    public static String getDescription(MediaListLoader loader) {
        return loader.description;
    }

    public static void setItemUrl(MediaListLoader loader, String url) {
        loader.itemUrl = url;
    }

    public static void setItemDuration(MediaListLoader loader, String duration) {
        loader.itemDuration = duration;
    }

    public static String getItemCategory(MediaListLoader loader) {
        return loader.itemCategory;
    }

    public static void setItemCategory(MediaListLoader loader, String category) {
        loader.itemCategory = category;
    }

    public static void setStopRequested(MediaListLoader loader, boolean stop) {
        loader.stopRequested = stop;
    }

    public static ProtocolInfo getProtocolInfo(MediaListLoader loader) {
        return loader.protocolInfo;
    }

    public static void setProtocolInfo(MediaListLoader loader, ProtocolInfo info) {
        loader.protocolInfo = info;
    }

    public static int getPort(MediaListLoader loader) {
        return loader.port;
    }

    public static ArrayList getVideoCategoryIds() {
        return videoCategoryIds;
    }

    public static void setActive(MediaListLoader loader, Boolean value) {
        loader.active = value;
    }

    public static MediaItem getCurrentItem(MediaListLoader loader) {
        return loader.currentItem;
    }

    public static void setCurrentItem(MediaListLoader loader, MediaItem item) {
        loader.currentItem = item;
    }

    public static Messenger getClientMessenger() {
        return clientMessenger;
    }

    public static Message getStatusMessage(MediaListLoader loader) {
        return loader.statusMessage;
    }

    public static void setStatusMessage(MediaListLoader loader, Message message) {
        loader.statusMessage = message;
    }

    public static int getLastColumnIndex() {
        return lastColumnIndex;
    }

    public static void setLastColumnIndex(int index) {
        lastColumnIndex = index;
    }

    public static boolean hasAudio(MediaListLoader loader) {
        return loader.hasAudio;
    }

    // Replaces numeric category ids ('+'-separated or single) in itemCategory by their names.
    private void resolveCategory(ArrayList names, ArrayList ids) {
        // Resets the shared result and flag so a previous call's outcome does not carry into this
        // item.
        resolvedCategory = "";
        categoryFound = false;
        // A '+' marks a list of ids. Example: itemCategory "2+5" with ids [2,5,7] and names
        // [A,B,C] becomes "A,B".
        if (this.itemCategory.contains("+")) {
            // Splits on a literal plus; tokens that are not all digits, including empty ones, are
            // skipped without effect.
            if ((categoryTokens = this.itemCategory.split("[+]")).length > 0) {
                int i = 0;
                while (true) {
                    String[] tokens = categoryTokens;
                    if (i >= tokens.length) {
                        break;
                    }
                    if (isNumeric(categoryToken = tokens[i])) {
                        // Reset for each token so that a match for one token does not count for
                        // the next.
                        categoryFound = false;
                        // A digit run too long for an int makes parseInt throw
                        // NumberFormatException, which escapes to readMediaTable's catch and ends
                        // the reading of that table.
                        categoryId = Integer.parseInt(categoryToken);
                        for (int j = 0; j < ids.size(); j++) {
                            // The ids hold Integer values, and names.get(j) relies on names and
                            // ids being index-aligned, which holds when every categories row had
                            // both columns.
                            if (((Integer) ids.get(j)).intValue() == categoryId) {
                                categoryName = (String) names.get(j);
                                categoryFound = true;
                            }
                            if (categoryFound) {
                                if (resolvedCategory.length() > 0) {
                                    resolvedCategory = resolvedCategory + "," + categoryName;
                                } else {
                                    resolvedCategory = categoryName;
                                }
                                // Setting j to the size ends the scan at the first match.
                                j = ids.size();
                            }
                        }
                    }
                    i++;
                }
                // When no token matched, itemCategory keeps its raw '+' form.
                if (resolvedCategory.length() > 0) {
                    this.itemCategory = resolvedCategory;
                }
            }
        } else if (!this.itemCategory.contains(",") && isNumeric(this.itemCategory)) {
            categoryId = Integer.parseInt(this.itemCategory);
            for (int i = 0; i < ids.size(); i++) {
                if (((Integer) ids.get(i)).intValue() == categoryId) {
                    categoryName = (String) names.get(i);
                    categoryFound = true;
                }
                if (categoryFound) {
                    resolvedCategory = categoryName;
                    i = ids.size();
                }
            }
            if (!categoryFound) {
                resolvedCategory = defaultCategory;
            }
            // An empty defaultCategory with no match leaves the raw id in itemCategory.
            if (resolvedCategory.length() > 0) {
                this.itemCategory = resolvedCategory;
            }
        }
    }

    // Reads all rows of a media table into items; failures only end this table.
    private void readMediaTable(String table, ArrayList items, ArrayList names, ArrayList ids) {
        Cursor cursor;
        try {
            // A failing query, for example on a missing table, returns before anything is added to
            // items.
            cursor = database.rawQuery("SELECT * FROM " + table, null);
        } catch (Exception e) {
            return;
        }
        // Any exception while reading rows stops this table but keeps the items added before it.
        try {
            try {
                // moveToFirst is false for an empty result, so an empty table adds no item.
                if (cursor.moveToFirst()) {
                    do {
                        // Column names are built from the table name, such as video_id,
                        // video_title and video_path for the table video; a missing column gives
                        // -1 and the field keeps its earlier value.
                        int index = cursor.getColumnIndex(table + "_id");
                        lastColumnIndex = index;
                        if (index >= 0) {
                            itemId = cursor.getString(index);
                        }
                        index = cursor.getColumnIndex(table + "_title");
                        lastColumnIndex = index;
                        if (index >= 0) {
                            this.itemTitle = cursor.getString(index);
                        }
                        index = cursor.getColumnIndex(table + "_path");
                        lastColumnIndex = index;
                        if (index >= 0) {
                            itemPath = cursor.getString(index);
                        }
                        index = cursor.getColumnIndex(table + "_url");
                        lastColumnIndex = index;
                        if (index >= 0) {
                            this.itemUrl = cursor.getString(index);
                        }
                        index = cursor.getColumnIndex(table + "_duration");
                        lastColumnIndex = index;
                        if (index >= 0) {
                            this.itemDuration = cursor.getString(index);
                        }
                        index = cursor.getColumnIndex(table + "_category");
                        lastColumnIndex = index;
                        // A NULL category value makes getString return null, and resolveCategory
                        // then throws on contains, which ends this table through the outer catch.
                        if (index >= 0) {
                            this.itemCategory = cursor.getString(index);
                        }
                        // Resolution runs after the category column is read, so the item is built
                        // with names rather than ids.
                        resolveCategory(names, ids);
                        index = cursor.getColumnIndex(table + "_selected");
                        lastColumnIndex = index;
                        // Any positive value counts as selected; 0, a negative value or a missing
                        // column all count as not selected.
                        if (index >= 0) {
                            if (cursor.getInt(index) > 0) {
                                itemSelected = true;
                            } else {
                                itemSelected = false;
                            }
                        } else {
                            itemSelected = false;
                        }
                        // Each row gets a new MediaItem built from the current field values, and
                        // currentItem points at it as well.
                        MediaItem item = currentItem = new MediaItem(itemId, this.itemTitle, itemPath, this.itemUrl,
                                this.itemDuration, this.itemCategory, itemSelected);
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even when a row fails; errors from close
                // are ignored.
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works through a fixed order: start message, database, parms, category lists, media tables,
     * subtitles, counts, then MediaListTask. The category lists must be filled before the media
     * tables, because readMediaTable resolves categories against them.
     */
    @Override
    public final void run() {
        if (clientMessenger != null) {
            // Reports the start with message code 5571 and obj "OK", also kept in statusMessage; a
            // failed send is ignored so loading continues.
            Message message = statusMessage = Message.obtain(null, 5571, 0, 0, "OK");
            try {
                clientMessenger.send(message);
            } catch (RemoteException | RuntimeException e) {
            }
        }
        address = ServiceParams.getLocalIPAddress();
        // Reset so the flag reflects only the checks made in this run.
        databaseReady = false;
        // The helper and database held by ServiceParams are reused, and any newly created ones
        // are published there, so all users share one connection.
        databaseHelper = ServiceParams.getDbHelper();
        database = ServiceParams.getDbW();
        // A helper is created only when ServiceParams holds none; if creation fails,
        // databaseHelper stays null, the checks below are skipped and the run ends in the
        // not-ready branch.
        if (databaseHelper == null) {
            try {
                Context applicationContext = context.getApplicationContext();
                ServiceParams.setDbHelper(databaseHelper = new exportitDB(applicationContext));
            } catch (SQLiteDatabaseLockedException e) {
                databaseReady = false;
            } catch (SQLiteException e) {
                databaseReady = false;
            }
        }
        SQLiteOpenHelper helper = databaseHelper;
        if (helper != null) {
            if (database == null) {
                // Write-ahead logging is turned on only when this loader opens the database
                // itself. A handle taken from ServiceParams keeps its current mode.
                try {
                    (database = helper.getWritableDatabase()).enableWriteAheadLogging();
                    ServiceParams.setDbW(database);
                } catch (SQLiteDatabaseLockedException e) {
                    // Clearing the handle on failure skips the ready check below, so databaseReady
                    // stays false.
                    database = null;
                    databaseReady = false;
                } catch (SQLiteException e) {
                    database = null;
                    databaseReady = false;
                }
            }
            SQLiteDatabase db = database;
            if (db != null) {
                // A handle locked by this thread or inside an open transaction counts as not
                // ready, so reading starts only on an idle open connection.
                if (db.isOpen() && !database.isDbLockedByCurrentThread() && !database.inTransaction()) {
                    databaseReady = true;
                } else {
                    databaseReady = false;
                }
            }
        }
        // Everything from here to the outer catch is in one try, so an exception at any step skips
        // the remaining reads but still runs the counting and MediaListTask below.
        if (databaseReady) {
            try {
                // parms settings are read only when that table has rows, and each lookup has its
                // own try so a missing or malformed row does not stop the others.
                if (countRows(database, "parms") > 0L) {
                    try {
                        Cursor cursor = database.rawQuery("SELECT * FROM parms WHERE parmName = 'port'", null);
                        try {
                            if (cursor.moveToFirst()) {
                                // Column index 2 is the third column, read as the value; a
                                // non-numeric value throws and port keeps its current value.
                                port = Integer.parseInt(cursor.getString(2));
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Each lookup below follows the same pattern: query by parmName, read column 2
                    // if a row exists, and close the cursor in finally.
                    try {
                        Cursor cursor = database.rawQuery("SELECT * FROM parms WHERE parmName = 'external_port'", null);
                        try {
                            if (cursor.moveToFirst()) {
                                Integer.parseInt(cursor.getString(2));
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        Cursor cursor = database.rawQuery("SELECT * FROM parms WHERE parmName = 'MediaServerport'",
                                null);
                        try {
                            if (cursor.moveToFirst()) {
                                Integer.parseInt(cursor.getString(2));
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        Cursor cursor = database.rawQuery("SELECT * FROM parms WHERE parmName = 'G1Selected'", null);
                        try {
                            if (cursor.moveToFirst()) {
                                Integer.parseInt(cursor.getString(2));
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        Cursor cursor = database.rawQuery("SELECT * FROM parms WHERE parmName = 'G2Selected'", null);
                        try {
                            if (cursor.moveToFirst()) {
                                Integer.parseInt(cursor.getString(2));
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        Cursor cursor = database.rawQuery("SELECT * FROM parms WHERE parmName = 'G3Selected'", null);
                        try {
                            if (cursor.moveToFirst()) {
                                Integer.parseInt(cursor.getString(2));
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        Cursor cursor = database.rawQuery("SELECT * FROM parms WHERE parmName = 'G4Selected'", null);
                        try {
                            if (cursor.moveToFirst()) {
                                Integer.parseInt(cursor.getString(2));
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        Cursor cursor = database.rawQuery("SELECT * FROM parms WHERE parmName = 'DefaultCategory'",
                                null);
                        try {
                            if (cursor.moveToFirst()) {
                                // Replaces defaultCategory, which resolveCategory then uses for
                                // unmatched single ids in the media tables read below.
                                defaultCategory = cursor.getString(2);
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        Cursor cursor = database.rawQuery("SELECT * FROM parms WHERE parmName = 'UpnpDefaultCategory'",
                                null);
                        try {
                            if (cursor.moveToFirst()) {
                                cursor.getString(2);
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // categories1 to categories4 feed the video, audio, image and ebook lists in that
                // order, matching the pairs passed to readMediaTable below. Lists are replaced
                // only when a table has a row, so an empty table keeps whatever the static fields
                // already held. A missing table throws and jumps to the outer catch.
                Cursor categories1 = database.rawQuery("SELECT * FROM categories1", null);
                try {
                    if (categories1.moveToFirst()) {
                        videoCategoryIds = new ArrayList<>();
                        videoCategoryNames = new ArrayList<>();
                        do {
                            // Names and ids are added separately, so a table lacking one of the
                            // two columns leaves the two lists with different lengths.
                            int nameIndex = categories1.getColumnIndex("categoryName");
                            if (nameIndex >= 0) {
                                videoCategoryNames.add(categories1.getString(nameIndex));
                            }
                            int catIndex = categories1.getColumnIndex("categoryCat");
                            if (catIndex >= 0) {
                                // categoryCat is stored as an Integer, which matches the intValue
                                // comparison in resolveCategory.
                                videoCategoryIds.add(Integer.valueOf(categories1.getInt(catIndex)));
                            }
                        } while (categories1.moveToNext());
                    }
                } finally {
                    try {
                        categories1.close();
                    } catch (Exception e) {
                    }
                }
                Cursor categories2 = database.rawQuery("SELECT * FROM categories2", null);
                try {
                    if (categories2.moveToFirst()) {
                        audioCategoryIds = new ArrayList<>();
                        audioCategoryNames = new ArrayList<>();
                        do {
                            int nameIndex = categories2.getColumnIndex("categoryName");
                            if (nameIndex >= 0) {
                                audioCategoryNames.add(categories2.getString(nameIndex));
                            }
                            int catIndex = categories2.getColumnIndex("categoryCat");
                            if (catIndex >= 0) {
                                audioCategoryIds.add(Integer.valueOf(categories2.getInt(catIndex)));
                            }
                        } while (categories2.moveToNext());
                    }
                } finally {
                    try {
                        categories2.close();
                    } catch (Exception e) {
                    }
                }
                Cursor categories3 = database.rawQuery("SELECT * FROM categories3", null);
                try {
                    if (categories3.moveToFirst()) {
                        imageCategoryIds = new ArrayList<>();
                        imageCategoryNames = new ArrayList<>();
                        do {
                            int nameIndex = categories3.getColumnIndex("categoryName");
                            if (nameIndex >= 0) {
                                imageCategoryNames.add(categories3.getString(nameIndex));
                            }
                            int catIndex = categories3.getColumnIndex("categoryCat");
                            if (catIndex >= 0) {
                                imageCategoryIds.add(Integer.valueOf(categories3.getInt(catIndex)));
                            }
                        } while (categories3.moveToNext());
                    }
                } finally {
                    try {
                        categories3.close();
                    } catch (Exception e) {
                    }
                }
                Cursor categories4 = database.rawQuery("SELECT * FROM categories4", null);
                try {
                    if (categories4.moveToFirst()) {
                        ebookCategoryIds = new ArrayList<>();
                        ebookCategoryNames = new ArrayList<>();
                        do {
                            int nameIndex = categories4.getColumnIndex("categoryName");
                            if (nameIndex >= 0) {
                                ebookCategoryNames.add(categories4.getString(nameIndex));
                            }
                            int catIndex = categories4.getColumnIndex("categoryCat");
                            if (catIndex >= 0) {
                                ebookCategoryIds.add(Integer.valueOf(categories4.getInt(catIndex)));
                            }
                        } while (categories4.moveToNext());
                    }
                } finally {
                    try {
                        categories4.close();
                    } catch (Exception e) {
                    }
                }
                // hasVideo is set before reading, so it stays true even if readMediaTable adds
                // nothing after a failure; the other media flags work the same way.
                if (countRows(database, "video") > 0L) {
                    hasVideo = true;
                    videoItems = new ArrayList<>();
                    readMediaTable("video", videoItems, videoCategoryNames, videoCategoryIds);
                }
                if (countRows(database, "audio") > 0L) {
                    hasAudio = true;
                    audioItems = new ArrayList<>();
                    readMediaTable("audio", audioItems, audioCategoryNames, audioCategoryIds);
                }
                if (countRows(database, "image") > 0L) {
                    hasImages = true;
                    imageItems = new ArrayList<>();
                    readMediaTable("image", imageItems, imageCategoryNames, imageCategoryIds);
                }
                if (countRows(database, "ebook") > 0L) {
                    hasEbooks = true;
                    ebookItems = new ArrayList<>();
                    readMediaTable("ebook", ebookItems, ebookCategoryNames, ebookCategoryIds);
                }
                if (countRows(database, "subtitle") > 0L) {
                    subtitleItems = new ArrayList<>();
                    // Every row becomes a subtitle item; ListItems matches them to the videos by
                    // file name. itemId carries over from the last media row read above.
                    Cursor subtitles = database.query(true, "subtitle", null, null,
                            null, null, null, null, null);
                    try {
                        // A fresh cursor sits before the first row, so moveToNext alone visits
                        // every row; the distinct query collapses identical rows into one.
                        while (subtitles.moveToNext()) {
                            lastColumnIndex = subtitles.getColumnIndex("subtitle_id");
                            int index = subtitles.getColumnIndex("subtitle_title");
                            lastColumnIndex = index;
                            if (index >= 0) {
                                this.itemTitle = subtitles.getString(index);
                            }
                            index = subtitles.getColumnIndex("subtitle_path");
                            lastColumnIndex = index;
                            if (index >= 0) {
                                itemPath = subtitles.getString(index);
                            }
                            index = subtitles.getColumnIndex("subtitle_url");
                            lastColumnIndex = index;
                            if (index >= 0) {
                                this.itemUrl = subtitles.getString(index);
                            }
                            index = subtitles.getColumnIndex("subtitle_duration");
                            lastColumnIndex = index;
                            if (index >= 0) {
                                this.itemDuration = subtitles.getString(index);
                            }
                            index = subtitles.getColumnIndex("subtitle_category");
                            lastColumnIndex = index;
                            if (index >= 0) {
                                // Subtitle categories are kept as read, because resolveCategory is
                                // not called for subtitle rows.
                                this.itemCategory = subtitles.getString(index);
                            }
                            index = subtitles.getColumnIndex("subtitle_selected");
                            lastColumnIndex = index;
                            if (index >= 0) {
                                if (subtitles.getInt(index) > 0) {
                                    itemSelected = true;
                                } else {
                                    itemSelected = false;
                                }
                            } else {
                                // A missing selected column means not selected, as in
                                // readMediaTable.
                                itemSelected = false;
                            }
                            MediaItem item = currentItem = new MediaItem(itemId, this.itemTitle, itemPath,
                                    this.itemUrl, this.itemDuration, this.itemCategory, itemSelected);
                            subtitleItems.add(item);
                            subtitleCount++;
                        }
                    } finally {
                        try {
                            subtitles.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Counts come from the list sizes. A table whose read failed partway counts only the
            // rows added before the failure, and a table with no rows keeps the size of the list
            // this loader already held, which starts empty.
            videoCount = videoItems.size();
            audioCount = audioItems.size();
            this.imageCount = imageItems.size();
            int ebooks = ebookCount = ebookItems.size();
            // Example: 3 videos, 2 audio items, 0 images and 1 ebook give a totalCount of 6;
            // subtitle items are not included.
            this.totalCount = videoCount + audioCount + this.imageCount + ebooks;
            // The port from ServiceParams replaces any value read from parms above.
            port = ServiceParams.getPortNb();
            // The loader passes itself to MediaListTask with an empty argument array, so the task
            // sees the lists, counts and port set above.
            new MediaListTask(this).execute(new String[0]);
        } else if (clientMessenger != null) {
            // In the not-ready case, message code 5561 with "OK" is sent and no MediaListTask is
            // started, so no media lists are loaded.
            Message message = statusMessage = Message.obtain(null, 5561, 0, 0, "OK");
            try {
                clientMessenger.send(message);
            } catch (RemoteException | RuntimeException e) {
            }
        }
    }
}
