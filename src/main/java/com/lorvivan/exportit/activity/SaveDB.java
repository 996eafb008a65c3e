/*
 * Exports the app's SQLite contents to one text backup file from a started service. onStartCommand
 * reads the target filesystem, directory, file name and a reply Messenger from the intent, then
 * runs BackupTask. BackupTask's doInBackground calls loadParms, loadUsers, loadComments and
 * loadMedia, which copy table rows into parallel lists and into Listelement and ExtUrl lists. It
 * then joins them into tagged sections of pipe-separated lines and writes the file. The database
 * helper and handle are shared through static fields and ServiceParams, and each loader reopens
 * them when missing and sets the ready flag before it queries. When done, a 3601 "OK" or 3602
 * "NOTOK" message goes back through the Messenger and the service stops itself.
 */
package com.lorvivan.exportit.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class SaveDB extends Service {
    /**
     * Shared with ServiceParams in both directions: loaders first take the helper from
     * ServiceParams and, if they must create one, store it back there, so other components reuse
     * the same helper.
     */
    public static exportitDB dbHelper = null;
    /**
     * Writable handle shared the same way as dbHelper; once set it is reused rather than reopened,
     * so loadComments and loadParms rely on an earlier step having filled it or on their own
     * reopen branch.
     */
    public static SQLiteDatabase database = null;
    /**
     * Set in onStartCommand before any loader runs; the loaders need it only when they must build
     * a new exportitDB from its application context, and they would fail with a
     * NullPointerException if it were still unset.
     */
    public Context context;

    /**
     * Gate shared by all four loaders: each one resets it to false first and queries only after
     * the open/lock/transaction check has set it to true again, so a value left over from an
     * earlier loader is never trusted.
     */
    public boolean ready = false;

    /**
     * Fills the static user and category lists from the users and categories tables. Before
     * querying it refreshes dbHelper and database from ServiceParams, so it picks up a handle
     * another component opened; loadComments, which runs next, inherits those values without
     * refreshing them.
     */
    public final void loadUsers() {
        String password = "", salted = "";
        Cursor cursor = null;
        ready = false;
        dbHelper = ServiceParams.getDbHelper();
        database = ServiceParams.getDbW();
        // A helper is built only when neither the static field nor ServiceParams has one; if its
        // constructor throws SQLiteException, ready stays false and all queries below are skipped.
        if (dbHelper == null) {
            try {
                dbHelper = new exportitDB(this.context.getApplicationContext());
                ServiceParams.setDbHelper(dbHelper);
            } catch (SQLiteException sqle) {
                ready = false;
            }
        }
        if (dbHelper != null) {
            if (database == null) {
                try {
                    // Opens the database for writing, switches it to write-ahead logging and
                    // publishes it through ServiceParams. On SQLiteException the handle is dropped
                    // to null so the ready check below fails.
                    database = dbHelper.getWritableDatabase();
                    database.enableWriteAheadLogging();
                    ServiceParams.setDbW(database);
                } catch (SQLiteException sqle) {
                    database = null;
                    ready = false;
                }
            }
            // Queries run only on an open handle that this thread neither holds locked nor has
            // inside a transaction; any other state leaves ready false and this method returns
            // with the lists untouched.
            if (database != null && database.isOpen() && (!database.isDbLockedByCurrentThread())
                && (!database.inTransaction())) {
                ready = true;
            }
        }
        if (this.ready) {
            try {
                // Rows are read column by name. A column that is missing is skipped for that list
                // only, so the five user lists line up index by index only when every column
                // exists.
                cursor = database.rawQuery("SELECT * FROM users", null);
                // replaced even when the table is empty: no users deleted since are written again
                userNames = new ArrayList<String>();
                userPasswords = new ArrayList<String>();
                userCategories = new ArrayList<String>();
                userPhones = new ArrayList<String>();
                userEmails = new ArrayList<String>();
                if (cursor.moveToFirst()) {
                    do {
                        int ncol = cursor.getColumnIndex("userName");
                        if (ncol >= 0) {
                            userNames.add(cursor.getString(ncol));
                        }
                        // on failure the password is written empty
                        password = "";
                        try {
                            ncol = cursor.getColumnIndex("userPswd");
                            if (ncol >= 0) {
                                // The stored value is decrypted and then hex-encoded from its
                                // UTF-8 bytes. For example, a decrypted "ab" gives bytes 0x61 0x62
                                // and is written as "6162", so the backup never holds the raw
                                // stored text of this column.
                                salted = SimpleCrypto.decrypt("PLACEHOLDER_CRYPTO_KEY", cursor.getString(ncol));
                                password = toHex(salted
                                    .getBytes(Charset.forName("UTF-8")));
                            }
                        } catch (Exception ee) {
                            ;
                        }
                        // Added once for every row, even when the column is missing, so
                        // userPasswords always has as many entries as rows read.
                        userPasswords.add(password);
                        ncol = cursor.getColumnIndex("userCategories");
                        if (ncol >= 0) {
                            userCategories.add(cursor.getString(ncol));
                        }
                        ncol = cursor.getColumnIndex("userPhone");
                        if (ncol >= 0) {
                            userPhones.add(cursor.getString(ncol));
                        }
                        ncol = cursor.getColumnIndex("userEmail");
                        if (ncol >= 0) {
                            userEmails.add(cursor.getString(ncol));
                        }
                    } while (cursor.moveToNext());
                }
                // Closed on the normal path here and again in the catch block below, because an
                // exception while reading rows skips this close.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        ;
                    }
                }
            } catch (Exception ee) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        ;
                    }
                }
            }

            // Reuses the same cursor variable for the categories query; the category lists are
            // rebuilt only when the query itself succeeds, and categoryIds[i] pairs with
            // categoryNames[i] when the backup writes them.
            try {
                cursor = database.rawQuery("SELECT * FROM categories", null);
                categoryIds = new ArrayList<Integer>();
                categoryNames = new ArrayList<String>();
                if (cursor.moveToFirst()) {
                    do {
                        int ncol = cursor.getColumnIndex("categoryCat");
                        if (ncol >= 0) {
                            categoryIds.add(cursor.getInt(ncol));
                        }
                        ncol = cursor.getColumnIndex("categoryName");
                        if (ncol >= 0) {
                            categoryNames.add(cursor.getString(ncol));
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        ;
                    }
                }
            } catch (Exception ee) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the nine static comment lists from the comments table. Unlike loadUsers and
     * loadMedia, it does not refresh dbHelper and database from ServiceParams; it uses whatever
     * the static fields already hold and opens a new helper or handle only when they are null.
     */
    public final void loadComments() {
        Cursor cursor = null;
        int nColumn;
        // All comment lists are replaced before the ready check, so when the database is not
        // usable the backup writes an empty comments section rather than data from an earlier run.
        commentIds = new ArrayList<Integer>();
        commentTexts = new ArrayList<String>();
        commentCategories = new ArrayList<Integer>();
        commentGroups = new ArrayList<String>();
        commentFileNames = new ArrayList<String>();
        commentUserNames = new ArrayList<String>();
        commentDates = new ArrayList<String>();
        commentTimes = new ArrayList<String>();
        commentLangs = new ArrayList<String>();
        ready = false;
        if (dbHelper == null) {
            try {
                dbHelper = new exportitDB(this.context.getApplicationContext());
                ServiceParams.setDbHelper(dbHelper);
            } catch (SQLiteException sqle) {
                ready = false;
            }
        }
        if (dbHelper != null) {
            if (database == null) {
                try {
                    database = dbHelper.getWritableDatabase();
                    database.enableWriteAheadLogging();
                    ServiceParams.setDbW(database);
                } catch (SQLiteException sqle) {
                    database = null;
                    ready = false;
                }
            }
            if (database != null && database.isOpen() && (!database.isDbLockedByCurrentThread())
                && (!database.inTransaction())) {
                ready = true;
            }
        }
        if (this.ready) {
            // Counts rows first; with zero comments the cursor query is skipped and the freshly
            // emptied lists are kept.
            String query = "SELECT COUNT(*) FROM comments";
            SQLiteStatement statement = database.compileStatement(query);
            long lcomments = statement.simpleQueryForLong();
            statement.close();
            if (lcomments > 0) {
                try {
                    cursor = database.rawQuery("SELECT * FROM comments", null);
                    if (cursor.moveToFirst()) {
                        do {
                            // A row is taken only when comment_id exists, and then every other
                            // column is read under that same condition, so no list gets entries
                            // from a row whose id was not recorded.
                            nColumn = cursor.getColumnIndex("comment_id");
                            if (nColumn >= 0) {
                                int acommentId = cursor.getInt(nColumn);
                                commentIds.add(cursor.getInt(nColumn));
                                // Tracks the largest id seen across rows. For example, with ids 3,
                                // 9, 5 and a starting value of 0, maxCommentId ends at 9.
                                if (acommentId > maxCommentId) {
                                    maxCommentId = acommentId;
                                }
                                nColumn = cursor.getColumnIndex("commentText");
                                if (nColumn >= 0) {
                                    commentTexts.add(cursor.getString(nColumn));
                                } else {
                                    // A single space stands in for a missing text column, so
                                    // commentTexts keeps one entry per recorded id.
                                    commentTexts.add(" ");
                                }
                                nColumn = cursor.getColumnIndex("commentCat");
                                if (nColumn >= 0) {
                                    commentCategories.add(cursor.getInt(nColumn));
                                }
                                nColumn = cursor.getColumnIndex("commentGroup");
                                if (nColumn >= 0) {
                                    commentGroups.add(cursor.getString(nColumn));
                                }
                                nColumn = cursor.getColumnIndex("commentFileName");
                                if (nColumn >= 0) {
                                    commentFileNames.add(cursor.getString(nColumn));
                                }
                                nColumn = cursor.getColumnIndex("commentUserName");
                                if (nColumn >= 0) {
                                    commentUserNames.add(cursor.getString(nColumn));
                                }
                                nColumn = cursor.getColumnIndex("commentDate");
                                if (nColumn >= 0) {
                                    commentDates.add(cursor.getString(nColumn));
                                }
                                nColumn = cursor.getColumnIndex("commentTime");
                                if (nColumn >= 0) {
                                    commentTimes.add(cursor.getString(nColumn));
                                }
                                nColumn = cursor.getColumnIndex("commentLang");
                                if (nColumn >= 0) {
                                    commentLangs.add(cursor.getString(nColumn));
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception ee) {
                            ;
                        }
                    }
                } catch (Exception e) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception ee) {
                            ;
                        }
                    }
                }
            }
        }
    }

    // Two lowercase hex digits per byte
    public static String toHex(byte[] bytes) {
        // Builds the string by appending one two-character piece per input byte, so the result is
        // twice as long as the array; an empty array returns an empty string.
        String digest = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a signed byte into 0 to 255, and adding 0x100 forces three
            // hex digits so substring(1) keeps exactly two. For example, byte -1 becomes 0xff,
            // then 0x1ff, "1ff", and "ff"; byte 10 becomes 0x10a, "10a", and "0a".
            digest += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return digest;
    }

    public SaveDB() {
        new Messenger(new MessageHandler());
        backupDirPath = "";
        // The order of these four names matters: loadMedia passes mediaTypes[0] to [3] as the kind
        // of the external video, audio, image and ebook entries.
        mediaTypes = new String[]{"video", "audio", "images", "books"};
        externalVideos = new ArrayList<ExtUrl>();
        externalAudios = new ArrayList<ExtUrl>();
        externalImages = new ArrayList<ExtUrl>();
        externalEbooks = new ArrayList<ExtUrl>();
    }

    /**
     * Ten parallel static lists written in the portmapping section. The backup loop reads index i
     * of each, so they must all be at least as long as portNumbers.
     */
    public static final ArrayList<Integer> portNumbers = new ArrayList<Integer>();
    public static final ArrayList<String> portNames = new ArrayList<String>();
    public static final ArrayList<Integer> portProtocols = new ArrayList<Integer>();
    public static final ArrayList<String> portHosts = new ArrayList<String>();
    public static final ArrayList<Integer> portFlags = new ArrayList<Integer>();
    public static final ArrayList<String> portTypes = new ArrayList<String>();
    public static final ArrayList<String> portTexts = new ArrayList<String>();
    public static final ArrayList<Integer> portOrders = new ArrayList<Integer>();
    public static final ArrayList<Integer> portStates = new ArrayList<Integer>();
    public static final ArrayList<Integer> portCategories = new ArrayList<Integer>();
    /**
     * Not final, because loadParms swaps in new lists; parmValues[i] is the value written after
     * "=" for parmNames[i].
     */
    public static ArrayList<String> parmNames = new ArrayList<String>();
    public static ArrayList<String> parmValues = new ArrayList<String>();
    /**
     * Reassigned by loadUsers on every successful query. The users section walks userNames and
     * reads the other four lists at the same index.
     */
    public static ArrayList<String> userNames = new ArrayList<String>();
    public static ArrayList<String> userPasswords = new ArrayList<String>();
    public static ArrayList<String> userCategories = new ArrayList<String>();
    public static ArrayList<String> userPhones = new ArrayList<String>();
    public static ArrayList<String> userEmails = new ArrayList<String>();
    public static ArrayList<Integer> categoryIds = new ArrayList<Integer>();
    public static ArrayList<String> categoryNames = new ArrayList<String>();
    /**
     * Replaced at the start of each loadComments call. commentIds drives the comments section, and
     * the other eight lists are read at the same index.
     */
    public static ArrayList<Integer> commentIds = new ArrayList<Integer>();
    public static ArrayList<String> commentTexts = new ArrayList<String>();
    public static ArrayList<Integer> commentCategories = new ArrayList<Integer>();
    public static ArrayList<String> commentGroups = new ArrayList<String>();
    public static ArrayList<String> commentFileNames = new ArrayList<String>();
    public static ArrayList<String> commentUserNames = new ArrayList<String>();
    public static ArrayList<String> commentDates = new ArrayList<String>();
    public static ArrayList<String> commentTimes = new ArrayList<String>();
    public static ArrayList<String> commentLangs = new ArrayList<String>();
    /**
     * Final and shared, so loadParms clears and refills them in place. certDates[i] and
     * certIpAddrs[i] form one line of the sitecertificate section.
     */
    public static final ArrayList<String> certIpAddrs = new ArrayList<String>();
    public static final ArrayList<String> certDates = new ArrayList<String>();
    /**
     * Set by doInBackground to the part of backupPath before its last '/', and used to create that
     * directory before writing.
     */
    public String backupDirPath = "";
    public final String[] mediaTypes;
    /**
     * External entries per media type, filled by loadMedia and written in the four external
     * sections; they are never reassigned, only added to.
     */
    public final ArrayList<ExtUrl> externalVideos;
    public final ArrayList<ExtUrl> externalAudios;
    public final ArrayList<ExtUrl> externalImages;
    public final ArrayList<ExtUrl> externalEbooks;
    /**
     * Static and set from the "MESSENGER" intent extra; when it is null the finished backup sends
     * no reply.
     */
    public static Messenger outMessenger;
    /**
     * Holds the reply built after writing so setMessage and getMessage can pass it to
     * getMessenger().send.
     */
    public Message message;
    public static Messenger getMessenger() {
        return outMessenger;
    }

    public static Message getMessage(SaveDB saveDB) {
        return saveDB.message;
    }

    public static void setMessage(SaveDB saveDB, Message message) {
        saveDB.message = message;
    }

    /**
     * Handles code 7000 carrying a String payload by calling onDestroy; every other code and a
     * non-String payload are ignored.
     */
    public final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 7000:
                    if ((msg.obj != null) && (msg.obj instanceof String)) {
                        onDestroy();
                    }
                    break;
                default:
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Prefers the context kept in ServiceParams and falls back to this service's application
        // context; the loaders build a new exportitDB from it when none exists.
        this.context = ServiceParams.getContext() != null ? ServiceParams.getContext() : getApplicationContext();
        dbHelper = ServiceParams.getDbHelper();
        database = ServiceParams.getDbW();
        // getExtras() must be non-null, which requires the caller to have put at least one extra,
        // or this line throws before any backup starts.
        SaveDB.outMessenger = (Messenger) intent.getExtras().get("MESSENGER");
        intent.getStringExtra("backup_file");
        this.backupFs = intent.getStringExtra("backup_fs");
        this.backupDir = intent.getStringExtra("backup_dir");
        this.backupFileName = intent.getStringExtra("backup_fn");
        // Joins the three extras with '/'. For example, fs "/sdcard", dir "exportit" and fn
        // "backup.txt" give "/sdcard/exportit/backup.txt"; a missing extra shows up as the text
        // "null" in its place.
        this.backupPath = this.backupFs + "/" + this.backupDir + "/" + this.backupFileName;
        // execute is called with an empty argument array because doInBackground takes all its
        // input from the service's fields.
        new BackupTask().execute(new String[0]);
        // With START_NOT_STICKY, Android does not restart the service after killing it unless new
        // start intents are pending, so an interrupted backup is not resumed.
        return START_NOT_STICKY;
    }

    /**
     * Runs the whole export: it loads every table, builds the text in one StringBuilder, writes it
     * to backupPath, reports the result and stops the service.
     */
    public final class BackupTask extends BackgroundTask<String> {
        /**
         * Stays null if opening the file fails, and the write step is skipped when it is null.
         */
        public BufferedWriter writer = null;
        /**
         * Collects the whole backup text in memory, so the file is written in one call only after
         * every section is built.
         */
        public final StringBuilder builder = new StringBuilder();

        @Override
        public final void doInBackground(String... params) {
            StringBuilder backupDat = builder;
            File backupDir;

            // Cuts at the last '/'. For example, "/sdcard/exportit/backup.txt" gives
            // "/sdcard/exportit". A path without '/' would make lastIndexOf return -1 and
            // substring throw.
            backupDirPath = backupPath.substring(0, backupPath.lastIndexOf('/'));
            backupDir = new File(backupDirPath);
            // Order matters: loadUsers pulls dbHelper and database from ServiceParams before
            // loadComments, which uses them as they are, and all loading finishes before any text
            // is built.
            loadParms();
            loadUsers();
            loadComments();
            loadMedia();
            // Each section is an opening tag line, one CRLF-ended record per entry, and a closing
            // tag line. Parms records take the form "name=value".
            backupDat.append("<parms>\r\n");
            for (index = 0; index < parmNames.size(); index++) {
                backupDat.append(parmNames.get(index));
                backupDat.append("=");
                backupDat.append(parmValues.get(index));
                backupDat.append("\r\n");
            }
            backupDat.append("</parms>\r\n");
            // Each record is date|address.
            backupDat.append("<sitecertificate>\r\n");
            for (int i = 0; i < certDates.size(); i++) {
                backupDat.append(certDates.get(i));
                backupDat.append("|");
                backupDat.append(certIpAddrs.get(i));
                backupDat.append("\r\n");
            }
            backupDat.append("</sitecertificate>\r\n");
            // Each record is name|hex password|categories|phone|email. The loop is driven by
            // userNames, so each other user list must have at least as many entries.
            backupDat.append("<users>\r\n");
            for (index = 0; index < userNames.size(); index++) {
                backupDat.append(userNames.get(index));
                backupDat.append("|");
                backupDat.append(userPasswords.get(index));
                backupDat.append("|");
                backupDat.append(userCategories.get(index));
                backupDat.append("|");
                backupDat.append(userPhones.get(index));
                backupDat.append("|");
                backupDat.append(userEmails.get(index));
                backupDat.append("\r\n");
            }
            backupDat.append("</users>\r\n");
            // Integer.toString needs a non-null id; each record is id|name.
            backupDat.append("<categories>\r\n");
            for (index = 0; index < categoryIds.size(); index++) {
                backupDat.append(Integer.toString(categoryIds.get(index)));
                backupDat.append("|");
                backupDat.append(categoryNames.get(index));
                backupDat.append("\r\n");
            }
            backupDat.append("</categories>\r\n");
            // Comment text sits between its own "<text>" and "</text>" lines, so a line break
            // inside the text stays inside that pair instead of ending the record. The rest of the
            // record follows on the next line.
            backupDat.append("<comments>\r\n");
            for (index = 0; index < commentIds.size(); index++) {
                backupDat.append(Integer.toString(commentIds.get(index)));
                backupDat.append("|<text>\r\n");
                backupDat.append(commentTexts.get(index));
                backupDat.append("\r\n</text>|\r\n");
                backupDat.append(commentCategories.get(index));
                backupDat.append("|");
                backupDat.append(commentGroups.get(index));
                backupDat.append("|");
                backupDat.append(commentFileNames.get(index));
                backupDat.append("|");
                backupDat.append(commentUserNames.get(index));
                backupDat.append("|");
                backupDat.append(commentDates.get(index));
                backupDat.append("|");
                backupDat.append(commentTimes.get(index));
                backupDat.append("|");
                backupDat.append(commentLangs.get(index));
                backupDat.append("\r\n");
            }
            backupDat.append("</comments>\r\n");
            // Listelement fields are copied into the shared current* fields before they are
            // appended, so after the loop those fields hold the last item written.
            backupDat.append("<video>\r\n");

            for (index = 0; index < videos.size(); index++) {
                Listelement item = videos.get(index);
                currentId = item.id;
                currentTitle = item.title;
                currentPath = item.path;
                currentUrl = item.url;
                currentDuration = item.duration;
                currentCategory = item.category;
                currentSelected = item.selected;
                // Record layout id|title|path|url|duration|category|selected. For example, id "4",
                // title "Clip", path "/v/c.mp4", url "", duration "120", category 2, selected
                // gives "4|Clip|/v/c.mp4||120|2|1".
                backupDat.append(currentId + "|" + currentTitle + "|" + currentPath + "|" + currentUrl + "|" + currentDuration + "|");
                backupDat.append(Integer.toString(currentCategory) + "|");
                // The boolean is written as "1" or "0", which matches how loadMedia reads it back
                // from the *_selected columns (greater than 0 means true).
                if (currentSelected) {
                    backupDat.append("1");
                } else {
                    backupDat.append("0");
                }
                backupDat.append("\r\n");
            }
            backupDat.append("</video>\r\n");
            backupDat.append("<audio>\r\n");

            for (index = 0; index < audios.size(); index++) {
                Listelement item = audios.get(index);
                currentId = item.id;
                currentTitle = item.title;
                currentPath = item.path;
                currentUrl = item.url;
                currentDuration = item.duration;
                currentCategory = item.category;
                currentSelected = item.selected;
                backupDat.append(currentId + "|" + currentTitle + "|" + currentPath + "|" + currentUrl + "|" + currentDuration + "|");
                backupDat.append(Integer.toString(currentCategory) + "|");
                if (currentSelected) {
                    backupDat.append("1");
                } else {
                    backupDat.append("0");
                }
                backupDat.append("\r\n");
            }
            backupDat.append("</audio>\r\n");
            backupDat.append("<image>\r\n");
            for (index = 0; index < images.size(); index++) {
                Listelement item = images.get(index);
                currentId = item.id;
                currentTitle = item.title;
                currentPath = item.path;
                currentUrl = item.url;
                currentDuration = item.duration;
                currentCategory = item.category;
                currentSelected = item.selected;
                backupDat.append(currentId + "|" + currentTitle + "|" + currentPath + "|" + currentUrl + "|" + currentDuration + "|");
                backupDat.append(Integer.toString(currentCategory) + "|");
                if (currentSelected) {
                    backupDat.append("1");
                } else {
                    backupDat.append("0");
                }
                backupDat.append("\r\n");
            }
            backupDat.append("</image>\r\n");
            backupDat.append("<ebook>\r\n");
            for (index = 0; index < ebooks.size(); index++) {
                Listelement item = ebooks.get(index);
                currentId = item.id;
                currentTitle = item.title;
                currentPath = item.path;
                currentUrl = item.url;
                currentDuration = item.duration;
                currentCategory = item.category;
                currentSelected = item.selected;
                backupDat.append(currentId + "|" + currentTitle + "|" + currentPath + "|" + currentUrl + "|" + currentDuration + "|");
                backupDat.append(Integer.toString(currentCategory) + "|");
                if (currentSelected) {
                    backupDat.append("1");
                } else {
                    backupDat.append("0");
                }
                backupDat.append("\r\n");
            }
            backupDat.append("</ebook>\r\n");
            // External records are title|url|mime|encoding|length|category|selected, with selected
            // turned into 1 or 0 through extSelected.
            backupDat.append("<externalvideo>\r\n");
            for (index = 0; index < externalVideos.size(); index++) {
                ExtUrl extItem = externalVideos.get(index);
                extTitle = extItem.title;
                extUrl = extItem.url;
                extMime = extItem.mime;
                extEncoding = extItem.encoding;
                extLength = extItem.length;
                extCategory = extItem.category;
                if (extItem.selected) {
                    extSelected = 1;
                } else {
                    extSelected = 0;
                }
                backupDat.append(extTitle + "|" + extUrl + "|" + extMime + "|" + extEncoding + "|");
                backupDat.append(Integer.toString(extLength) + "|");
                backupDat.append(Integer.toString(extCategory) + "|");
                backupDat.append(Integer.toString(extSelected));
                backupDat.append("\r\n");
            }
            backupDat.append("</externalvideo>\r\n");
            backupDat.append("<externalaudio>\r\n");
            for (index = 0; index < externalAudios.size(); index++) {
                ExtUrl extItem = externalAudios.get(index);
                extTitle = extItem.title;
                extUrl = extItem.url;
                extMime = extItem.mime;
                extEncoding = extItem.encoding;
                extLength = extItem.length;
                extCategory = extItem.category;
                if (extItem.selected) {
                    extSelected = 1;
                } else {
                    extSelected = 0;
                }
                backupDat.append(extTitle + "|" + extUrl + "|" + extMime + "|" + extEncoding + "|");
                backupDat.append(Integer.toString(extLength) + "|");
                backupDat.append(Integer.toString(extCategory) + "|");
                backupDat.append(Integer.toString(extSelected));
                backupDat.append("\r\n");
            }
            backupDat.append("</externalaudio>\r\n");
            backupDat.append("<externalimage>\r\n");
            for (index = 0; index < externalImages.size(); index++) {
                ExtUrl extItem = externalImages.get(index);
                extTitle = extItem.title;
                extUrl = extItem.url;
                extMime = extItem.mime;
                extEncoding = extItem.encoding;
                extLength = extItem.length;
                extCategory = extItem.category;
                if (extItem.selected) {
                    extSelected = 1;
                } else {
                    extSelected = 0;
                }
                backupDat.append(extTitle + "|" + extUrl + "|" + extMime + "|" + extEncoding + "|");
                backupDat.append(Integer.toString(extLength) + "|");
                backupDat.append(Integer.toString(extCategory) + "|");
                backupDat.append(Integer.toString(extSelected));
                backupDat.append("\r\n");
            }
            backupDat.append("</externalimage>\r\n");
            backupDat.append("<externalebook>\r\n");
            for (index = 0; index < externalEbooks.size(); index++) {
                ExtUrl extItem = externalEbooks.get(index);
                extTitle = extItem.title;
                extUrl = extItem.url;
                extMime = extItem.mime;
                extEncoding = extItem.encoding;
                extLength = extItem.length;
                extCategory = extItem.category;
                if (extItem.selected) {
                    extSelected = 1;
                } else {
                    extSelected = 0;
                }
                backupDat.append(extTitle + "|" + extUrl + "|" + extMime + "|" + extEncoding + "|");
                backupDat.append(Integer.toString(extLength) + "|");
                backupDat.append(Integer.toString(extCategory) + "|");
                backupDat.append(Integer.toString(extSelected));
                backupDat.append("\r\n");
            }
            backupDat.append("</externalebook>\r\n");
            // Each record is number|name|protocol|host|flags|type|category, then the text wrapped
            // in <text> lines, then order|state on the last line.
            backupDat.append("<portmapping>\r\n");
            for (index = 0; index < portNumbers.size(); index++) {
                backupDat.append(Integer.toString(portNumbers.get(index)));
                backupDat.append("|");
                backupDat.append(portNames.get(index));
                backupDat.append("|");
                backupDat.append(portProtocols.get(index));
                backupDat.append("|");
                backupDat.append(portHosts.get(index));
                backupDat.append("|");
                backupDat.append(portFlags.get(index));
                backupDat.append("|");
                backupDat.append(portTypes.get(index));
                backupDat.append("|");
                backupDat.append(portCategories.get(index));
                backupDat.append("|<text>\r\n");
                backupDat.append(portTexts.get(index));
                backupDat.append("\r\n</text>|\r\n");
                backupDat.append(portOrders.get(index));
                backupDat.append("|");
                backupDat.append(portStates.get(index));
                backupDat.append("\r\n");
            }
            backupDat.append("</portmapping>\r\n");
            // Written last, after portmapping, from the subtitles list that loadMedia fills.
            backupDat.append("<subtitle>\r\n");
            for (index = 0; index < subtitles.size(); index++) {
                Listelement item = subtitles.get(index);
                currentId = item.id;
                currentTitle = item.title;
                currentPath = item.path;
                currentUrl = item.url;
                currentDuration = item.duration;
                currentCategory = item.category;
                currentSelected = item.selected;
                backupDat.append(currentId + "|" + currentTitle + "|" + currentPath + "|" + currentUrl + "|" + currentDuration + "|");
                backupDat.append(Integer.toString(currentCategory) + "|");
                if (currentSelected) {
                    backupDat.append("1");
                } else {
                    backupDat.append("0");
                }
                backupDat.append("\r\n");
            }
            backupDat.append("</subtitle>\r\n");
            // Creates any missing parent directories, so the file can be created on a fresh
            // storage path; the result of mkdirs is not checked here.
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }
            try {
                File backupFile;
                backupFile = new File(backupPath);
                // A failure here is only logged; opening the FileWriter below may still create the
                // file or fail on its own.
                if (!backupFile.exists()) {
                    try {
                        backupFile.createNewFile();
                    } catch (IOException ioe) {
                        Log.v("eXport-it-SaveDB", "SaveDB IOException creating file " + ioe);
                    }
                }
                backupFile = backupFile.getAbsoluteFile();
                try {
                    // FileWriter without an append flag truncates an existing file, so every run
                    // replaces the previous backup at this path.
                    writer = new BufferedWriter(new FileWriter(backupFile));
                } catch (IOException ioe) {
                    Log.v("eXport-it-SaveDB", "SaveDB IOException creating writer " + ioe);
                }

                if (writer != null) {
                    try {
                        writer.write(backupDat.toString());
                        // Counted only when the write returns without IOException; this count
                        // decides whether "OK" or "NOTOK" is reported.
                        savedCount++;
                    } catch (IOException ioe) {
                        Log.v("eXport-it-SaveDB", "SaveDB IOException writing file " + ioe);
                    }
                    try {
                        writer.close();
                    } catch (IOException ioe) {
                        ;
                    }
                }
                // Code 3601 with "OK" means at least one successful write during this service
                // instance's life; otherwise 3602 with "NOTOK" is sent.
                if (outMessenger != null) {
                    if (savedCount > 0) {
                        setMessage(SaveDB.this, Message.obtain(null, 3601, 0, 0, "OK"));
                    } else {
                        setMessage(SaveDB.this, Message.obtain(null, 3602, 0, 0, "NOTOK"));
                    }
                    try {
                        // send throws RemoteException when the receiving side no longer exists;
                        // that case is ignored and the service still stops.
                        getMessenger().send(getMessage(SaveDB.this));
                    } catch (RemoteException e2) {
                        ;
                    }
                }
            } catch (Exception ee) {
                ;
            }
            // Runs on every path, even after failures caught above, so one start produces at most
            // one backup and then ends the service.
            stopSelf();
        }
    }

    /**
     * Loads the parms and sitecertificate tables. It uses dbHelper and database as they are,
     * without refreshing them from ServiceParams, so it depends on onStartCommand having copied
     * them there or on its own reopen branch.
     */
    public final void loadParms() {
        Cursor cursor = null;
        int ncol;

        ready = false;
        if (dbHelper == null) {
            try {
                dbHelper = new exportitDB(this.context.getApplicationContext());
                ServiceParams.setDbHelper(dbHelper);
            } catch (SQLiteException sqle) {
                ready = false;
            }
        }
        if (dbHelper != null) {
            if (database == null) {
                try {
                    database = dbHelper.getWritableDatabase();
                    database.enableWriteAheadLogging();
                    ServiceParams.setDbW(database);
                } catch (SQLiteException sqle) {
                    database = null;
                    ready = false;
                }
            }
            if (database != null && database.isOpen() && (!database.isDbLockedByCurrentThread())
                    && (!database.inTransaction())) {
                ready = true;
            }
        }
        if (this.ready) {
            try {
                // The parm lists are replaced only inside moveToFirst, so a query that returns no
                // rows leaves the lists as they were.
                cursor = database.rawQuery("SELECT * FROM parms", null);
                if (cursor.moveToFirst()) {
                    parmNames = new ArrayList<String>();
                    parmValues = new ArrayList<String>();
                    do {
                        ncol = cursor.getColumnIndex("parmName");
                        if (ncol >= 0) {
                            parmNames.add(cursor.getString(ncol));
                        }
                        ncol = cursor.getColumnIndex("parmValue");
                        if (ncol >= 0) {
                            parmValues.add(cursor.getString(ncol));
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        ;
                    }
                }
            } catch (Exception ee) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        ;
                    }
                }
            }

            try {
                // The certificate lists are cleared only after the query is compiled, so a failing
                // query leaves the previous entries in place.
                cursor = database.rawQuery("SELECT * FROM sitecertificate", null);
                certDates.clear();
                certIpAddrs.clear();
                if (cursor.moveToFirst()) {
                    do {
                        ncol = cursor.getColumnIndex("sitecertificateDate");
                        if (ncol >= 0) {
                            certDates.add(cursor.getString(ncol));
                        }
                        ncol = cursor.getColumnIndex("sitecertificateIpAddr");
                        if (ncol >= 0) {
                            certIpAddrs.add(cursor.getString(ncol));
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        ;
                    }
                }
            } catch (Exception ee) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        }
    }

    /**
     * Builds the Listelement lists for video, audio, image, ebook and subtitle tables and the
     * ExtUrl lists for the four external tables. Each table is read in its own try block, so one
     * failing table does not stop the others.
     */
    public final void loadMedia() {
        Cursor cursor = null;
        int ncol;

        ready = false;
        dbHelper = ServiceParams.getDbHelper();
        database = ServiceParams.getDbW();
        if (dbHelper == null) {
            try {
                dbHelper = new exportitDB(this.context.getApplicationContext());
                ServiceParams.setDbHelper(dbHelper);
            } catch (SQLiteException sqle) {
                ready = false;
            }
        }
        if (dbHelper != null) {
            if (database == null) {
                try {
                    database = dbHelper.getWritableDatabase();
                    database.enableWriteAheadLogging();
                    ServiceParams.setDbW(database);
                } catch (SQLiteException sqle) {
                    database = null;
                    ready = false;
                }
            }
            if (database != null && database.isOpen() && (!database.isDbLockedByCurrentThread())
                    && (!database.inTransaction())) {
                ready = true;
            }
        }
        if (this.ready) {
            // The four main media lists are replaced on every ready run; subtitles and the
            // external lists are final and are only appended to.
            this.videos = new ArrayList<Listelement>();
            this.audios = new ArrayList<Listelement>();
            this.images = new ArrayList<Listelement>();
            this.ebooks = new ArrayList<Listelement>();

            try {
                // Column names carry the table name as prefix, such as video_title; each found
                // column overwrites the matching current* field before a Listelement is built.
                cursor = database.rawQuery("SELECT * FROM video", null);
                if (cursor.moveToFirst()) {
                    do {
                        ncol = cursor.getColumnIndex("video_id");
                        if (ncol >= 0) {
                            currentId = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("video_title");
                        if (ncol >= 0) {
                            if (ncol >= 0) {
                                currentTitle = cursor.getString(ncol);
                            }
                        }
                        ncol = cursor.getColumnIndex("video_path");
                        if (ncol >= 0) {
                            currentPath = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("video_url");
                        if (ncol >= 0) {
                            currentUrl = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("video_duration");
                        if (ncol >= 0) {
                            currentDuration = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("video_category");
                        if (ncol >= 0) {
                            currentCategory = cursor.getInt(ncol);
                        }
                        // A stored value greater than 0 counts as selected, so 0 and negative
                        // values both read as not selected.
                        ncol = cursor.getColumnIndex("video_selected");
                        if (cursor.getInt(ncol) > 0) {
                            currentSelected = true;
                        } else {
                            currentSelected = false;
                        }
                        // Each row becomes one Listelement built from the current* fields, kept in
                        // query order.
                        Listelement mi = new Listelement(
                                currentId, currentTitle, currentPath, currentUrl, currentDuration,
                                currentCategory, currentSelected);
                        this.videos.add(mi);
                    } while (cursor.moveToNext());

                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        ;
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            }

            try {
                cursor = database.rawQuery("SELECT * FROM audio", null);
                if (cursor.moveToFirst()) {
                    do {
                        ncol = cursor.getColumnIndex("audio_id");
                        if (ncol >= 0) {
                            currentId = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("audio_title");
                        if (ncol >= 0) {
                            if (ncol >= 0) {
                                currentTitle = cursor.getString(ncol);
                            }
                        }
                        ncol = cursor.getColumnIndex("audio_path");
                        if (ncol >= 0) {
                            currentPath = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("audio_url");
                        if (ncol >= 0) {
                            currentUrl = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("audio_duration");
                        if (ncol >= 0) {
                            currentDuration = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("audio_category");
                        if (ncol >= 0) {
                            currentCategory = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("audio_selected");
                        if (cursor.getInt(ncol) > 0) {
                            currentSelected = true;
                        } else {
                            currentSelected = false;
                        }
                        Listelement mi = new Listelement(
                                currentId, currentTitle, currentPath, currentUrl, currentDuration,
                                currentCategory, currentSelected);
                        this.audios.add(mi);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            }

            try {
                cursor = database.rawQuery("SELECT * FROM image", null);
                if (cursor.moveToFirst()) {
                    do {
                        ncol = cursor.getColumnIndex("image_id");
                        if (ncol >= 0) {
                            currentId = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("image_title");
                        if (ncol >= 0) {
                            if (ncol >= 0) {
                                currentTitle = cursor.getString(ncol);
                            }
                        }
                        ncol = cursor.getColumnIndex("image_path");
                        if (ncol >= 0) {
                            currentPath = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("image_url");
                        if (ncol >= 0) {
                            currentUrl = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("image_duration");
                        if (ncol >= 0) {
                            currentDuration = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("image_category");
                        if (ncol >= 0) {
                            currentCategory = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("image_selected");
                        if (cursor.getInt(ncol) > 0) {
                            currentSelected = true;
                        } else {
                            currentSelected = false;
                        }
                        Listelement mi = new Listelement(
                                currentId, currentTitle, currentPath, currentUrl, currentDuration,
                                currentCategory, currentSelected);
                        this.images.add(mi);
                    } while (cursor.moveToNext());

                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            }

            try {
                cursor = database.rawQuery("SELECT * FROM ebook", null);
                if (cursor.moveToFirst()) {
                    do {
                        ncol = cursor.getColumnIndex("ebook_id");
                        if (ncol >= 0) {
                            currentId = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("ebook_title");
                        if (ncol >= 0) {
                            if (ncol >= 0) {
                                currentTitle = cursor.getString(ncol);
                            }
                        }
                        ncol = cursor.getColumnIndex("ebook_path");
                        if (ncol >= 0) {
                            currentPath = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("ebook_url");
                        if (ncol >= 0) {
                            currentUrl = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("ebook_duration");
                        if (ncol >= 0) {
                            currentDuration = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("ebook_category");
                        if (ncol >= 0) {
                            currentCategory = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("ebook_selected");
                        if (cursor.getInt(ncol) > 0) {
                            currentSelected = true;
                        } else {
                            currentSelected = false;
                        }
                        Listelement mi = new Listelement(
                                currentId, currentTitle, currentPath, currentUrl, currentDuration,
                                currentCategory, currentSelected);
                        this.ebooks.add(mi);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            }

            try {
                cursor = database.rawQuery("SELECT * FROM subtitle", null);
                if (cursor.moveToFirst()) {
                    do {
                        ncol = cursor.getColumnIndex("subtitle_id");
                        if (ncol >= 0) {
                            currentId = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("subtitle_title");
                        if (ncol >= 0) {
                            if (ncol >= 0) {
                                currentTitle = cursor.getString(ncol);
                            }
                        }
                        ncol = cursor.getColumnIndex("subtitle_path");
                        if (ncol >= 0) {
                            currentPath = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("subtitle_url");
                        if (ncol >= 0) {
                            currentUrl = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("subtitle_duration");
                        if (ncol >= 0) {
                            currentDuration = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("subtitle_category");
                        if (ncol >= 0) {
                            currentCategory = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("subtitle_selected");
                        if (cursor.getInt(ncol) > 0) {
                            currentSelected = true;
                        } else {
                            currentSelected = false;
                        }
                        Listelement mi = new Listelement(
                                currentId, currentTitle, currentPath, currentUrl, currentDuration,
                                currentCategory, currentSelected);
                        this.subtitles.add(mi);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            }

            // External tables use camel-case columns such as externalvideoTitle and fill the ext*
            // fields. The selected flag is staged in currentSelected, not extSelected.
            try {
                cursor = database.rawQuery("SELECT * FROM externalvideo", null);
                if (cursor.moveToFirst()) {
                    do {
                        ncol = cursor.getColumnIndex("externalvideoTitle");
                        if (ncol >= 0) {
                            extTitle = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalvideoUrl");
                        if (ncol >= 0) {
                            if (ncol >= 0) {
                                extUrl = cursor.getString(ncol);
                            }
                        }
                        ncol = cursor.getColumnIndex("externalvideoMime");
                        if (ncol >= 0) {
                            extMime = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalvideoEncoding");
                        if (ncol >= 0) {
                            extEncoding = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalvideoLength");
                        if (ncol >= 0) {
                            extLength = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalvideoCategory");
                        if (ncol >= 0) {
                            extCategory = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalvideoSelected");
                        if (cursor.getInt(ncol) > 0) {
                            currentSelected = true;
                        } else {
                            currentSelected = false;
                        }
                        // mediaTypes[0] tags these entries as video; the audio, image and ebook
                        // blocks pass indexes 1, 2 and 3.
                        ExtUrl ext = new ExtUrl(mediaTypes[0], extTitle,extUrl,extMime,extEncoding,extLength,extCategory,currentSelected);
                        externalVideos.add(ext);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            }

            try {
                cursor = database.rawQuery("SELECT * FROM externalaudio", null);
                if (cursor.moveToFirst()) {
                    do {
                        ncol = cursor.getColumnIndex("externalaudioTitle");
                        if (ncol >= 0) {
                            extTitle = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalaudioUrl");
                        if (ncol >= 0) {
                            if (ncol >= 0) {
                                extUrl = cursor.getString(ncol);
                            }
                        }
                        ncol = cursor.getColumnIndex("externalaudioMime");
                        if (ncol >= 0) {
                            extMime = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalaudioEncoding");
                        if (ncol >= 0) {
                            extEncoding = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalaudioLength");
                        if (ncol >= 0) {
                            extLength = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalaudioCategory");
                        if (ncol >= 0) {
                            extCategory = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalaudioSelected");
                        if (cursor.getInt(ncol) > 0) {
                            currentSelected = true;
                        } else {
                            currentSelected = false;
                        }
                        ExtUrl ext = new ExtUrl(mediaTypes[1], extTitle,extUrl,extMime,extEncoding,extLength,extCategory,currentSelected);
                        externalAudios.add(ext);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            }

            try {
                cursor = database.rawQuery("SELECT * FROM externalimage", null);
                if (cursor.moveToFirst()) {
                    do {
                        ncol = cursor.getColumnIndex("externalimageTitle");
                        if (ncol >= 0) {
                            extTitle = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalimageUrl");
                        if (ncol >= 0) {
                            if (ncol >= 0) {
                                extUrl = cursor.getString(ncol);
                            }
                        }
                        ncol = cursor.getColumnIndex("externalimageMime");
                        if (ncol >= 0) {
                            extMime = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalimageEncoding");
                        if (ncol >= 0) {
                            extEncoding = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalimageLength");
                        if (ncol >= 0) {
                            extLength = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalimageCategory");
                        if (ncol >= 0) {
                            extCategory = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalimageSelected");
                        if (cursor.getInt(ncol) > 0) {
                            currentSelected = true;
                        } else {
                            currentSelected = false;
                        }
                        ExtUrl ext = new ExtUrl(mediaTypes[2], extTitle,extUrl,extMime,extEncoding,extLength,extCategory,currentSelected);
                        externalImages.add(ext);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            }

            try {
                cursor = database.rawQuery("SELECT * FROM externalebook", null);
                if (cursor.moveToFirst()) {
                    do {
                        ncol = cursor.getColumnIndex("externalebookTitle");
                        if (ncol >= 0) {
                            extTitle = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalebookUrl");
                        if (ncol >= 0) {
                            if (ncol >= 0) {
                                extUrl = cursor.getString(ncol);
                            }
                        }
                        ncol = cursor.getColumnIndex("externalebookMime");
                        if (ncol >= 0) {
                            extMime = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalebookEncoding");
                        if (ncol >= 0) {
                            extEncoding = cursor.getString(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalebookLength");
                        if (ncol >= 0) {
                            extLength = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalebookCategory");
                        if (ncol >= 0) {
                            extCategory = cursor.getInt(ncol);
                        }
                        ncol = cursor.getColumnIndex("externalebookSelected");
                        if (cursor.getInt(ncol) > 0) {
                            currentSelected = true;
                        } else {
                            currentSelected = false;
                        }
                        ExtUrl ext = new ExtUrl(mediaTypes[3], extTitle,extUrl,extMime,extEncoding,extLength,extCategory,currentSelected);
                        externalEbooks.add(ext);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            } catch (Exception e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                        ;
                    }
                }
            }
        }
    }

    /**
     * Filled from the intent extras in onStartCommand, which overwrites these defaults on every
     * start.
     */
    public String backupFs = "";
    public String backupDir = "exportit";
    public String backupFileName = "";

    /**
     * Full file path built in onStartCommand; doInBackground splits it at the last '/' to find the
     * directory.
     */
    public String backupPath = "";
    /**
     * Counts successful writes for this instance. It is never reset, so any earlier success in the
     * same instance still leads to an "OK" reply.
     */
    public int savedCount = 0;
    /**
     * Raised by loadComments to the largest comment id read; it starts at 0, so it stays 0 when
     * the table is empty or all ids are negative.
     */
    public int maxCommentId = 0;

    /**
     * Scratch values for one media row, shared by loadMedia and the backup loops. Each row
     * overwrites them before a Listelement is built or a record is written.
     */
    public String currentId = "";
    public String currentPath = "";
    public String currentUrl = "";
    public String currentDuration = "0";
    public String currentTitle = "";
    public int currentCategory = 0;
    public boolean currentSelected = false;

    /**
     * Shared loop counter for the backup sections; every loop sets it to 0 itself, so no section
     * depends on its earlier value.
     */
    public int index;

    public ArrayList<Listelement> videos = new ArrayList<Listelement>();
    public ArrayList<Listelement> audios = new ArrayList<Listelement>();
    public ArrayList<Listelement> images = new ArrayList<Listelement>();
    public ArrayList<Listelement> ebooks = new ArrayList<Listelement>();
    /**
     * Final and created once, so loadMedia only appends subtitle rows to it.
     */
    public final ArrayList<Listelement> subtitles = new ArrayList<Listelement>();

    /**
     * Scratch values for one external row, filled in loadMedia and again per entry while writing.
     * extSelected holds the 1 or 0 form of the selected flag.
     */
    public String extTitle = "";
    public String extUrl = "";
    public String extMime = "";
    public String extEncoding = "";
    public int extLength = 0;
    public int extCategory = 0;
    public int extSelected = 0;

    /**
     * Also called directly by MessageHandler on code 7000; stopSelf asks Android to end this
     * started service.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    @Override
    public final void onCreate() {
        getResources();
    }

    /**
     * Refusing to bind means clients can only start the service with an intent; any bindService
     * call that reaches here throws.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
