/*
 * Reads the app's SQLite tables into memory ahead of a backup, then hands the work to a
 * BackupTask. The constructor takes the target filesystem, directory and file name from a Bundle,
 * and run joins them into backupPath before starting BackupTask with this thread. loadComments,
 * loadMedia and loadUsers each obtain the shared DatabaseHelper and SQLiteDatabase, creating them
 * and registering them with AppSettings when absent. Each of them queries only once the database
 * is open, not locked by the calling thread and not inside a transaction. Results land in static
 * lists shared by every instance and in per-instance media lists, and query failures are
 * swallowed, leaving whatever the lists held.
 */
package com.lorvivan.exportit.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;

/**
 * Static fields act as shared state: a load on any instance replaces the lists that every other
 * instance and caller reads. Instance fields such as mediaId or externalTitle are scratch slots
 * that each row read overwrites before a MediaItem or ExternalMediaItem is built from them.
 */
public final class BackupThread2 extends Thread {

    /**
     * Assigned by every constructor call, so the Messenger held here is the one from the most
     * recently constructed thread.
     */
    public static Messenger messenger;
    /**
     * Shared with AppSettings: loadMedia, loadUsers and run first copy AppSettings' values into
     * these, and any helper or database created here is registered back through AppSettings'
     * setters.
     */
    public static SQLiteDatabase database;
    public static DatabaseHelper databaseHelper;
    public static final ArrayList backupVideoList = new ArrayList<>();
    public static final ArrayList backupAudioList = new ArrayList<>();
    public static final ArrayList backupImageList = new ArrayList<>();
    public static final ArrayList backupEbookList = new ArrayList<>();
    public static final ArrayList backupSubtitleList = new ArrayList<>();
    public static final ArrayList backupExternalVideoList = new ArrayList<>();
    public static final ArrayList backupExternalAudioList = new ArrayList<>();
    public static final ArrayList backupExternalImageList = new ArrayList<>();
    public static final ArrayList backupExternalEbookList = new ArrayList<>();
    public static final ArrayList backupCommentList = new ArrayList<>();
    public static ArrayList pendingUserRecords = new ArrayList<>();
    public static ArrayList pendingCategoryRecords = new ArrayList<>();
    /**
     * Filled row by row from the users table as parallel lists. A column missing from the table
     * leaves its list shorter, so positions line up across lists only when every column exists;
     * userPasswords is the exception and gets an entry for each row read.
     */
    public static ArrayList<String> userNames = new ArrayList<>();
    public static ArrayList<String> userPasswords = new ArrayList<>();
    public static ArrayList<String> userCategories = new ArrayList<>();
    public static ArrayList<String> userPhones = new ArrayList<>();
    public static ArrayList<String> userEmails = new ArrayList<>();
    /**
     * Pairs of category number and name for the tables categories and categories1 through
     * categories4, one pair per row when both columns exist.
     */
    public static ArrayList<Integer> categoryCats = new ArrayList<>();
    public static ArrayList<String> categoryNames = new ArrayList<>();
    public static ArrayList<Integer> category1Cats = new ArrayList<>();
    public static ArrayList<String> category1Names = new ArrayList<>();
    public static ArrayList<Integer> category2Cats = new ArrayList<>();
    public static ArrayList<String> category2Names = new ArrayList<>();
    public static ArrayList<Integer> category3Cats = new ArrayList<>();
    public static ArrayList<String> category3Names = new ArrayList<>();
    public static ArrayList<Integer> category4Cats = new ArrayList<>();
    public static ArrayList<String> category4Names = new ArrayList<>();
    /**
     * Parallel lists from the comments table, one entry per row that has a comment_id column.
     * commentTexts falls back to a single space so it stays aligned with commentIds, while the
     * other lists get entries only when their column exists.
     */
    public static ArrayList<Integer> commentIds = new ArrayList<>();
    public static ArrayList<String> commentTexts = new ArrayList<>();
    public static ArrayList<Integer> commentCats = new ArrayList<>();
    public static ArrayList<String> commentGroups = new ArrayList<>();
    public static ArrayList<String> commentFileNames = new ArrayList<>();
    public static ArrayList<String> commentUserNames = new ArrayList<>();
    public static ArrayList<String> commentDates = new ArrayList<>();
    public static ArrayList<String> commentTimes = new ArrayList<>();
    public static ArrayList<String> commentLangs = new ArrayList<>();
    public static ArrayList pendingCommentRecords = new ArrayList<>();
    public static ArrayList pendingCommentFlags = new ArrayList<>();
    /**
     * Most recent MediaItem built by loadMedia; it is reassigned per row, so after a load it holds
     * the last row of the last local-media table read.
     */
    public MediaItem currentItem;
    /**
     * Recomputed at the start of every load method: set false, then true only when the database is
     * open, not locked by this thread and not in a transaction.
     */
    public boolean dbReady = false;
    /**
     * Set from the Bundle in the constructor. Bundle.getString returns null for a missing key, so
     * the "exportit" default of backupDir is replaced even when the key is absent, and run would
     * then put the text null into backupPath.
     */
    public String backupFs = "";
    public String backupDir = "exportit";
    public String backupFileName = "";
    /**
     * Largest comment_id seen by loadComments. It starts at 0 and loadComments never resets it, so
     * it only rises across repeated calls and stays 0 if every id is zero or negative.
     */
    public int maxCommentId = 0;
    /**
     * Per-row scratch values for the local media tables. When a column is missing, the value from
     * the previous row goes into the MediaItem, or for the first row these defaults.
     */
    public String mediaId = "";
    public String mediaPath = "";
    public String mediaUrl = "";
    public String mediaDuration = "0";
    public String mediaTitle = "";
    public String mediaCategory = "Owner";
    public boolean mediaSelected = false;
    /**
     * loadMedia replaces these four with new lists on each successful load. subtitleItems below is
     * final and never cleared, so each call appends the subtitle rows again.
     */
    public ArrayList<MediaItem> videoItems = new ArrayList<>();
    public ArrayList<MediaItem> audioItems = new ArrayList<>();
    public ArrayList<MediaItem> imageItems = new ArrayList<>();
    public ArrayList<MediaItem> ebookItems = new ArrayList<>();
    public final ArrayList<MediaItem> subtitleItems = new ArrayList<>();
    /**
     * Built in run as backupFs/backupDir/backupFileName.
     */
    public String backupPath = "";
    public String statusText = "";
    /**
     * Indexed 0 to 3 in the external video, audio, image and ebook loops, matching that order.
     */
    public final String[] mediaTypes = {"video", "audio", "images", "books"};
    /**
     * Final and never cleared, so each loadMedia call appends the external rows to what earlier
     * calls added.
     */
    public final ArrayList<ExternalMediaItem> externalVideos = new ArrayList<>();
    public final ArrayList<ExternalMediaItem> externalAudios = new ArrayList<>();
    public final ArrayList<ExternalMediaItem> externalImages = new ArrayList<>();
    public final ArrayList<ExternalMediaItem> externalEbooks = new ArrayList<>();
    /**
     * Scratch values for the external tables. As with the local media fields, each one keeps the
     * previous row's value when its column is missing.
     */
    public String externalTitle = "";
    public String externalUrl = "";
    public String externalMime = "";
    public String externalEncoding = "";
    public int externalCategory = 0;
    public int externalLength = 0;
    public int itemCount = 0;
    public int itemTotal = 0;
    public Context context;

    /**
     * Keeps the Context for database creation and for run, publishes the Messenger statically and
     * reads the target location. The Bundle is expected to carry backup_fs, backup_dir and
     * backup_fn.
     */
    public BackupThread2(Context context, Bundle bundle, Messenger messenger) {
        this.context = context;
        BackupThread2.messenger = messenger;
        bundle.getString("backup_file");
        this.backupFs = bundle.getString("backup_fs");
        this.backupDir = bundle.getString("backup_dir");
        this.backupFileName = bundle.getString("backup_fn");
    }

    public final void loadComments() {
        // New lists are assigned rather than the old ones cleared, so code still holding a
        // previous list keeps its old contents.
        commentIds = new ArrayList<>();
        commentTexts = new ArrayList<>();
        commentCats = new ArrayList<>();
        commentGroups = new ArrayList<>();
        commentFileNames = new ArrayList<>();
        commentUserNames = new ArrayList<>();
        commentDates = new ArrayList<>();
        commentTimes = new ArrayList<>();
        commentLangs = new ArrayList<>();
        dbReady = false;
        int cidx;

        // Creates the helper only if none exists yet. A locked or failing database leaves
        // databaseHelper null, and the later checks then skip all reading.
        if (databaseHelper == null) {
            try {
                databaseHelper = new DatabaseHelper(context.getApplicationContext());
                AppSettings.setDatabaseHelper(databaseHelper);
            } catch (SQLiteDatabaseLockedException s) {
                dbReady = false;
            } catch (SQLiteException s) {
                dbReady = false;
            }
        }

        if (databaseHelper != null) {
            if (database == null) {
                try {
                    // Write-ahead logging is enabled on first open, and the database is registered
                    // with AppSettings so later loads reuse the same connection. A failure resets
                    // database to null.
                    database = databaseHelper.getWritableDatabase();
                    database.enableWriteAheadLogging();
                    AppSettings.setDatabase(database);
                } catch (SQLiteDatabaseLockedException s) {
                    database = null;
                    dbReady = false;
                } catch (SQLiteException s) {
                    database = null;
                    dbReady = false;
                }
            }

            // If this thread holds the lock or a transaction is open, dbReady stays false and
            // nothing is read, leaving the freshly created lists empty.
            if (database != null && database.isOpen() && !database.isDbLockedByCurrentThread() && !database.inTransaction()) {
                dbReady = true;
            }
        }

        if (dbReady) {
            // The count runs before any cursor is opened, so an empty table skips the scan. This
            // statement is outside the catch below, so an SQLiteException from it reaches the
            // caller, while the finally still closes the statement.
            SQLiteStatement countStatement = database.compileStatement("SELECT COUNT(*) FROM comments");
            long cc;
            try {
                cc = countStatement.simpleQueryForLong();
            } finally {
                countStatement.close();
            }

            if (cc > 0) {
                try {
                    // Any exception while reading ends the scan quietly, and rows already added
                    // stay in the lists.
                    Cursor cursor = database.rawQuery("SELECT * FROM comments", null);

                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                cidx = cursor.getColumnIndex("comment_id");

                                // Rows are only read when they carry a comment id.
                                if (cidx >= 0) {
                                    int c_id = cursor.getInt(cidx);
                                    commentIds.add(cursor.getInt(cidx));

                                    // Running maximum: for ids 3, 7 and 5 it becomes 7 after the
                                    // second row and stays 7.
                                    if (c_id > maxCommentId)
                                        maxCommentId = c_id;

                                    // A missing commentText column yields a single space, keeping
                                    // commentTexts the same length as commentIds.
                                    cidx = cursor.getColumnIndex("commentText");

                                    if (cidx >= 0) {
                                        commentTexts.add(cursor.getString(cidx));
                                    } else {
                                        commentTexts.add(" ");
                                    }

                                    // Unlike the text, these columns are appended only when
                                    // present, so a missing column leaves its list empty while
                                    // commentIds grows.
                                    cidx = cursor.getColumnIndex("commentCat");

                                    if (cidx >= 0) {
                                        commentCats.add(cursor.getInt(cidx));
                                    }

                                    cidx = cursor.getColumnIndex("commentGroup");

                                    if (cidx >= 0) {
                                        commentGroups.add(cursor.getString(cidx));
                                    }

                                    cidx = cursor.getColumnIndex("commentFileName");

                                    if (cidx >= 0) {
                                        commentFileNames.add(cursor.getString(cidx));
                                    }

                                    cidx = cursor.getColumnIndex("commentUserName");

                                    if (cidx >= 0) {
                                        commentUserNames.add(cursor.getString(cidx));
                                    }


                                    cidx = cursor.getColumnIndex("commentDate");

                                    if (cidx >= 0) {
                                        commentDates.add(cursor.getString(cidx));
                                    }


                                    cidx = cursor.getColumnIndex("commentTime");

                                    if (cidx >= 0) {
                                        commentTimes.add(cursor.getString(cidx));
                                    }


                                    cidx = cursor.getColumnIndex("commentLang");

                                    if (cidx >= 0) {
                                        commentLangs.add(cursor.getString(cidx));
                                    }
                                }

                            } while (cursor.moveToNext());
                        }
                    } finally {
                        // Closed in finally so the cursor is released even when a row read throws;
                        // an error from close itself is ignored.
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            // Ignore.
                        }
                    }

                } catch (Exception e) {
                    // Ignore.
                }
            }
        }
    }

    /**
     * Loads the video, audio, image, ebook and subtitle tables into MediaItem lists and the four
     * external tables into ExternalMediaItem lists, one table after another. Each table has its
     * own try, so a failure in one still lets the later tables load.
     */
    public final void loadMedia() {
        dbReady = false;
        int media_selected;
        int external_selected;
        // Starts from AppSettings' helper and database rather than the static fields, so a
        // connection registered elsewhere is picked up. The connection setup that follows matches
        // loadComments.
        databaseHelper = AppSettings.getDatabaseHelper();
        database = AppSettings.getDatabase();

        if (databaseHelper == null) {
            try {
                databaseHelper = new DatabaseHelper(context.getApplicationContext());
                AppSettings.setDatabaseHelper(databaseHelper);
            } catch (SQLiteDatabaseLockedException s) {
                dbReady = false;
            } catch (SQLiteException s) {
                dbReady = false;
            }
        }

        if (databaseHelper != null) {
            if (database == null) {
                try {
                    database = databaseHelper.getWritableDatabase();
                    database.enableWriteAheadLogging();
                    AppSettings.setDatabase(database);
                } catch (SQLiteDatabaseLockedException s) {
                    database = null;
                    dbReady = false;
                } catch (SQLiteException s) {
                    database = null;
                    dbReady = false;
                }
            }

            if (database != null && database.isOpen() && !database.isDbLockedByCurrentThread() && !database.inTransaction()) {
                dbReady = true;
            }
        }

        if (dbReady) {
            // Replaced only when the database is usable; if dbReady is false, the lists from any
            // earlier call remain.
            videoItems = new ArrayList<>();
            audioItems = new ArrayList<>();
            imageItems = new ArrayList<>();
            ebookItems = new ArrayList<>();

            int cidx;

            try {
                Cursor cursor1 = database.rawQuery("SELECT * FROM video", null);
                try {
                    if (cursor1.moveToFirst()) {
                        do {
                            // Each column is looked up per row. When one is missing, the scratch
                            // field keeps the previous row's value, so the new MediaItem repeats
                            // it.
                            cidx = cursor1.getColumnIndex("video_id");

                            if (cidx >= 0)
                                this.mediaId = cursor1.getString(cidx);

                            cidx = cursor1.getColumnIndex("video_title");

                            if (cidx >= 0 && cidx >= 0)
                                this.mediaTitle = cursor1.getString(cidx);


                            cidx = cursor1.getColumnIndex("video_path");

                            if (cidx >= 0)
                                this.mediaPath = cursor1.getString(cidx);


                            cidx = cursor1.getColumnIndex("video_url");

                            if (cidx >= 0)
                                this.mediaUrl = cursor1.getString(cidx);

                            cidx = cursor1.getColumnIndex("video_duration");

                            if (cidx >= 0)
                                this.mediaDuration = cursor1.getString(cidx);

                            cidx = cursor1.getColumnIndex("video_category");

                            if (cidx >= 0)
                                this.mediaCategory = cursor1.getString(cidx);

                            // The selected column is read without checking its index. If the
                            // column is missing, getColumnIndex gives -1, the read throws, and the
                            // outer catch ends this table's scan while keeping rows already added.
                            cidx = cursor1.getColumnIndex("video_selected");

                            media_selected = cursor1.getInt(cidx);

                            // Any positive value counts as selected: 1 or 2 gives true, and 0 or a
                            // negative value gives false.
                            if (media_selected > 0)
                                this.mediaSelected = true;
                            else
                                this.mediaSelected = false;

                            // The MediaItem is built from the scratch fields, so its values are
                            // whatever the fields held after this row's reads.
                            this.currentItem = new MediaItem(this.mediaId, this.mediaTitle, this.mediaPath, this.mediaUrl, this.mediaDuration, this.mediaCategory, this.mediaSelected);
                            this.videoItems.add(this.currentItem);
                        } while (cursor1.moveToNext());

                    }
                } finally {
                    try {
                        cursor1.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                // Same per-row pattern as the video table, reading the audio_ columns into
                // audioItems.
                Cursor cursor2 = database.rawQuery("SELECT * FROM audio", null);
                try {
                    if (cursor2.moveToFirst()) {
                        do {
                            cidx = cursor2.getColumnIndex("audio_id");

                            if (cidx >= 0)
                                this.mediaId = cursor2.getString(cidx);


                            cidx = cursor2.getColumnIndex("audio_title");

                            if (cidx >= 0 && cidx >= 0)
                                this.mediaTitle = cursor2.getString(cidx);


                            cidx = cursor2.getColumnIndex("audio_path");

                            if (cidx >= 0)
                                this.mediaPath = cursor2.getString(cidx);


                            cidx = cursor2.getColumnIndex("audio_url");

                            if (cidx >= 0)
                                this.mediaUrl = cursor2.getString(cidx);


                            cidx = cursor2.getColumnIndex("audio_duration");

                            if (cidx >= 0)
                                this.mediaDuration = cursor2.getString(cidx);


                            cidx = cursor2.getColumnIndex("audio_category");

                            if (cidx >= 0)
                                this.mediaCategory = cursor2.getString(cidx);


                            cidx = cursor2.getColumnIndex("audio_selected");

                            media_selected = cursor2.getInt(cidx);

                            if (media_selected > 0)
                                this.mediaSelected = true;
                            else
                                this.mediaSelected = false;

                            this.currentItem = new MediaItem(this.mediaId, this.mediaTitle, this.mediaPath, this.mediaUrl, this.mediaDuration, this.mediaCategory, this.mediaSelected);
                            this.audioItems.add(this.currentItem);
                        } while (cursor2.moveToNext());

                    }
                } finally {
                    try {
                        cursor2.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                // Same pattern for the image table into imageItems, including a duration column
                // read as for the other media tables.
                Cursor cursor3 = database.rawQuery("SELECT * FROM image", null);
                try {
                    if (cursor3.moveToFirst()) {
                        do {
                            cidx = cursor3.getColumnIndex("image_id");

                            if (cidx >= 0)
                                this.mediaId = cursor3.getString(cidx);


                            cidx = cursor3.getColumnIndex("image_title");

                            if (cidx >= 0 && cidx >= 0)
                                this.mediaTitle = cursor3.getString(cidx);


                            cidx = cursor3.getColumnIndex("image_path");

                            if (cidx >= 0)
                                this.mediaPath = cursor3.getString(cidx);


                            cidx = cursor3.getColumnIndex("image_url");

                            if (cidx >= 0)
                                this.mediaUrl = cursor3.getString(cidx);


                            cidx = cursor3.getColumnIndex("image_duration");

                            if (cidx >= 0)
                                this.mediaDuration = cursor3.getString(cidx);


                            cidx = cursor3.getColumnIndex("image_category");

                            if (cidx >= 0)
                                this.mediaCategory = cursor3.getString(cidx);


                            cidx = cursor3.getColumnIndex("image_selected");

                            media_selected = cursor3.getInt(cidx);

                            if (media_selected > 0)
                                this.mediaSelected = true;
                            else
                                this.mediaSelected = false;

                            this.currentItem = new MediaItem(this.mediaId, this.mediaTitle, this.mediaPath, this.mediaUrl, this.mediaDuration, this.mediaCategory, this.mediaSelected);
                            this.imageItems.add(this.currentItem);
                        } while (cursor3.moveToNext());

                    }
                } finally {
                    try {
                        cursor3.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                // Same pattern for the ebook table into ebookItems.
                Cursor cursor4 = database.rawQuery("SELECT * FROM ebook", null);
                try {
                    if (cursor4.moveToFirst()) {
                        do {
                            cidx = cursor4.getColumnIndex("ebook_id");

                            if (cidx >= 0)
                                this.mediaId = cursor4.getString(cidx);


                            cidx = cursor4.getColumnIndex("ebook_title");

                            if (cidx >= 0 && cidx >= 0)
                                this.mediaTitle = cursor4.getString(cidx);


                            cidx = cursor4.getColumnIndex("ebook_path");

                            if (cidx >= 0)
                                this.mediaPath = cursor4.getString(cidx);


                            cidx = cursor4.getColumnIndex("ebook_url");

                            if (cidx >= 0)
                                this.mediaUrl = cursor4.getString(cidx);


                            cidx = cursor4.getColumnIndex("ebook_duration");

                            if (cidx >= 0)
                                this.mediaDuration = cursor4.getString(cidx);


                            cidx = cursor4.getColumnIndex("ebook_category");

                            if (cidx >= 0)
                                this.mediaCategory = cursor4.getString(cidx);

                            cidx = cursor4.getColumnIndex("ebook_selected");

                            media_selected = cursor4.getInt(cidx);

                            if (media_selected > 0)
                                this.mediaSelected = true;
                            else
                                this.mediaSelected = false;

                            this.currentItem = new MediaItem(this.mediaId, this.mediaTitle, this.mediaPath, this.mediaUrl, this.mediaDuration, this.mediaCategory, this.mediaSelected);
                            this.ebookItems.add(this.currentItem);
                        } while (cursor4.moveToNext());

                    }
                } finally {
                    try {
                        cursor4.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                // Same pattern for the subtitle table, but subtitleItems is not replaced at the
                // start of this method, so repeated calls add the rows again.
                Cursor cursor5 = database.rawQuery("SELECT * FROM subtitle", null);
                try {
                    if (cursor5.moveToFirst()) {
                        do {
                            cidx = cursor5.getColumnIndex("subtitle_id");

                            if (cidx >= 0)
                                this.mediaId = cursor5.getString(cidx);

                            cidx = cursor5.getColumnIndex("subtitle_title");

                            if (cidx >= 0 && cidx >= 0)
                                this.mediaTitle = cursor5.getString(cidx);


                            cidx = cursor5.getColumnIndex("subtitle_path");

                            if (cidx >= 0)
                                this.mediaPath = cursor5.getString(cidx);


                            cidx = cursor5.getColumnIndex("subtitle_url");

                            if (cidx >= 0)
                                this.mediaUrl = cursor5.getString(cidx);


                            cidx = cursor5.getColumnIndex("subtitle_duration");

                            if (cidx >= 0)
                                this.mediaDuration = cursor5.getString(cidx);


                            cidx = cursor5.getColumnIndex("subtitle_category");

                            if (cidx >= 0)
                                this.mediaCategory = cursor5.getString(cidx);

                            cidx = cursor5.getColumnIndex("subtitle_selected");

                            media_selected = cursor5.getInt(cidx);

                            if (media_selected > 0)
                                this.mediaSelected = true;
                            else
                                this.mediaSelected = false;

                            this.currentItem = new MediaItem(this.mediaId, this.mediaTitle, this.mediaPath, this.mediaUrl, this.mediaDuration, this.mediaCategory, this.mediaSelected);
                            this.subtitleItems.add(this.currentItem);
                        } while (cursor5.moveToNext());

                    }
                } finally {
                    try {
                        cursor5.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                // External tables use column names prefixed with the table name and build
                // ExternalMediaItem objects. Their scratch fields also carry over between rows
                // when a column is missing.
                Cursor cursor6 = database.rawQuery("SELECT * FROM externalvideo", null);
                try {
                    if (cursor6.moveToFirst()) {
                        do {
                            cidx = cursor6.getColumnIndex("externalvideoTitle");

                            if (cidx >= 0)
                                this.externalTitle = cursor6.getString(cidx);

                            cidx = cursor6.getColumnIndex("externalvideoUrl");

                            if (cidx >= 0 && cidx >= 0)
                                this.externalUrl = cursor6.getString(cidx);

                            cidx = cursor6.getColumnIndex("externalvideoMime");

                            if (cidx >= 0)
                                this.externalMime = cursor6.getString(cidx);

                            cidx = cursor6.getColumnIndex("externalvideoEncoding");

                            if (cidx >= 0)
                                this.externalEncoding = cursor6.getString(cidx);


                            cidx = cursor6.getColumnIndex("externalvideoLength");

                            // Length and category are read as ints, unlike the string fields of
                            // the local media tables.
                            if (cidx >= 0)
                                this.externalLength = cursor6.getInt(cidx);

                            cidx = cursor6.getColumnIndex("externalvideoCategory");

                            if (cidx >= 0)
                                this.externalCategory = cursor6.getInt(cidx);

                            // The index is passed straight into getInt, so a missing selected
                            // column makes the read throw and stops this table, as with the local
                            // tables.
                            external_selected = cursor6.getInt(cursor6.getColumnIndex("externalvideoSelected"));

                            if (external_selected > 0)
                                this.mediaSelected = true;
                            else
                                this.mediaSelected = false;

                            // mediaTypes[0] is the video entry; the audio, image and ebook loops
                            // take indexes 1, 2 and 3.
                            String mediaType = mediaTypes[0];
                            ExternalMediaItem externalItem = new ExternalMediaItem(this.externalTitle, this.externalUrl, this.externalMime, this.externalEncoding, this.externalLength, this.externalCategory, this.mediaSelected);
                            externalVideos.add(externalItem);
                        } while (cursor6.moveToNext());
                    }
                } finally {
                    try {
                        cursor6.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                // Same external pattern for the audio table into externalAudios.
                Cursor cursor7 = database.rawQuery("SELECT * FROM externalaudio", null);
                try {
                    if (cursor7.moveToFirst()) {
                        do {
                            cidx = cursor7.getColumnIndex("externalaudioTitle");

                            if (cidx >= 0)
                                this.externalTitle = cursor7.getString(cidx);


                            cidx = cursor7.getColumnIndex("externalaudioUrl");

                            if (cidx >= 0 && cidx >= 0)
                                this.externalUrl = cursor7.getString(cidx);


                            cidx = cursor7.getColumnIndex("externalaudioMime");

                            if (cidx >= 0)
                                this.externalMime = cursor7.getString(cidx);


                            cidx = cursor7.getColumnIndex("externalaudioEncoding");

                            if (cidx >= 0)
                                this.externalEncoding = cursor7.getString(cidx);


                            cidx = cursor7.getColumnIndex("externalaudioLength");

                            if (cidx >= 0)
                                this.externalLength = cursor7.getInt(cidx);


                            cidx = cursor7.getColumnIndex("externalaudioCategory");

                            if (cidx >= 0)
                                this.externalCategory = cursor7.getInt(cidx);


                            external_selected = cursor7.getInt(cursor7.getColumnIndex("externalaudioSelected"));

                            if (external_selected > 0)
                                this.mediaSelected = true;
                            else
                                this.mediaSelected = false;

                            String mediaType = mediaTypes[1];
                            ExternalMediaItem externalItem = new ExternalMediaItem(this.externalTitle, this.externalUrl, this.externalMime, this.externalEncoding, this.externalLength, this.externalCategory, this.mediaSelected);
                            externalAudios.add(externalItem);
                        } while (cursor7.moveToNext());
                    }
                } finally {
                    try {
                        cursor7.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                // Same external pattern for the image table into externalImages.
                Cursor cursor8 = database.rawQuery("SELECT * FROM externalimage", null);
                try {
                    if (cursor8.moveToFirst()) {
                        do {
                            cidx = cursor8.getColumnIndex("externalimageTitle");

                            if (cidx >= 0)
                                this.externalTitle = cursor8.getString(cidx);


                            cidx = cursor8.getColumnIndex("externalimageUrl");

                            if (cidx >= 0 && cidx >= 0)
                                this.externalUrl = cursor8.getString(cidx);


                            cidx = cursor8.getColumnIndex("externalimageMime");

                            if (cidx >= 0)
                                this.externalMime = cursor8.getString(cidx);


                            cidx = cursor8.getColumnIndex("externalimageEncoding");

                            if (cidx >= 0)
                                this.externalEncoding = cursor8.getString(cidx);


                            cidx = cursor8.getColumnIndex("externalimageLength");

                            if (cidx >= 0)
                                this.externalLength = cursor8.getInt(cidx);


                            cidx = cursor8.getColumnIndex("externalimageCategory");

                            if (cidx >= 0)
                                this.externalCategory = cursor8.getInt(cidx);


                            external_selected = cursor8.getInt(cursor8.getColumnIndex("externalimageSelected"));

                            if (external_selected > 0)
                                this.mediaSelected = true;
                            else
                                this.mediaSelected = false;

                            String mediaType = mediaTypes[2];
                            ExternalMediaItem externalItem = new ExternalMediaItem(this.externalTitle, this.externalUrl, this.externalMime, this.externalEncoding, this.externalLength, this.externalCategory, this.mediaSelected);
                            externalImages.add(externalItem);
                        } while (cursor8.moveToNext());
                    }
                } finally {
                    try {
                        cursor8.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                // Same external pattern for the ebook table into externalEbooks.
                Cursor cursor9 = database.rawQuery("SELECT * FROM externalebook", null);
                try {
                    if (cursor9.moveToFirst()) {
                        do {
                            cidx = cursor9.getColumnIndex("externalebookTitle");

                            if (cidx >= 0)
                                this.externalTitle = cursor9.getString(cidx);


                            cidx = cursor9.getColumnIndex("externalebookUrl");

                            if (cidx >= 0 && cidx >= 0)
                                this.externalUrl = cursor9.getString(cidx);


                            cidx = cursor9.getColumnIndex("externalebookMime");

                            if (cidx >= 0)
                                this.externalMime = cursor9.getString(cidx);


                            cidx = cursor9.getColumnIndex("externalebookEncoding");

                            if (cidx >= 0)
                                this.externalEncoding = cursor9.getString(cidx);


                            cidx = cursor9.getColumnIndex("externalebookLength");

                            if (cidx >= 0)
                                this.externalLength = cursor9.getInt(cidx);


                            cidx = cursor9.getColumnIndex("externalebookCategory");

                            if (cidx >= 0)
                                this.externalCategory = cursor9.getInt(cidx);


                            external_selected = cursor9.getInt(cursor9.getColumnIndex("externalebookSelected"));

                            if (external_selected > 0)
                                this.mediaSelected = true;
                            else
                                this.mediaSelected = false;

                            String mediaType = mediaTypes[3];
                            ExternalMediaItem externalItem = new ExternalMediaItem(this.externalTitle, this.externalUrl, this.externalMime, this.externalEncoding, this.externalLength, this.externalCategory, this.mediaSelected);
                            externalEbooks.add(externalItem);
                        } while (cursor9.moveToNext());
                    }
                } finally {
                    try {
                        cursor9.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

        }
    }

    /**
     * Reads the users table and the five category tables into the static lists. Each table is in
     * its own try, so one failing table does not stop the rest.
     */
    public final void loadUsers() {
        int cidx;
        dbReady = false;
        // Reads AppSettings' fields directly where loadMedia uses its getters; the connection
        // setup then matches the other load methods.
        databaseHelper = AppSettings.databaseHelper;
        database = AppSettings.database;

        if (databaseHelper == null) {
            try {
                databaseHelper = new DatabaseHelper(context.getApplicationContext());
                AppSettings.setDatabaseHelper(databaseHelper);
            } catch (SQLiteDatabaseLockedException s) {
                dbReady = false;
            } catch (SQLiteException s) {
                dbReady = false;
            }
        }

        if (databaseHelper != null) {
            if (database == null) {
                try {
                    database = databaseHelper.getWritableDatabase();
                    database.enableWriteAheadLogging();
                    AppSettings.setDatabase(database);
                } catch (SQLiteDatabaseLockedException s) {
                    database = null;
                    dbReady = false;
                } catch (SQLiteException s) {
                    database = null;
                    dbReady = false;
                }
            }

            if (database != null && database.isOpen() && !database.isDbLockedByCurrentThread() && !database.inTransaction()) {
                dbReady = true;
            }
        }

        if (dbReady) {
            try {
                Cursor cursor10 = database.rawQuery("SELECT * FROM users", null);
                try {
                    // Lists are replaced only when the table has at least one row, so an empty or
                    // failing table leaves the previous contents in place.
                    if (cursor10.moveToFirst()) {
                        userNames = new ArrayList<>();
                        userPasswords = new ArrayList<>();
                        userCategories = new ArrayList<>();
                        userPhones = new ArrayList<>();
                        userEmails = new ArrayList<>();
                        // Keeps the previous row's value when a password cannot be read.
                        String ps = "";

                        do {
                            cidx = cursor10.getColumnIndex("userName");
                            if (cidx >= 0)
                                userNames.add(cursor10.getString(cidx));

                            try {
                                cidx = cursor10.getColumnIndex("userPswd");

                                if (cidx >= 0)
                                    ps = cursor10.getString(cidx);
                            } catch (Exception e) {
                                // Ignore.
                            }

                            // Appended for each row read, even when the column is missing. If the
                            // first row's password reads as "a" and the second row's read fails,
                            // the list holds "a", "a".
                            userPasswords.add(ps);

                            cidx = cursor10.getColumnIndex("userCategories");

                            // These append only when the column exists, so their lengths can
                            // differ from userPasswords.
                            if (cidx >= 0)
                                userCategories.add(cursor10.getString(cidx));

                            cidx = cursor10.getColumnIndex("userPhone");

                            if (cidx >= 0)
                                userPhones.add(cursor10.getString(cidx));

                            cidx = cursor10.getColumnIndex("userEmail");

                            if (cidx >= 0)
                                userEmails.add(cursor10.getString(cidx));

                        } while (cursor10.moveToNext());
                    }
                } finally {
                    try {
                        cursor10.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                Cursor cursor11 = database.rawQuery("SELECT * FROM categories", null);
                try {
                    if (cursor11.moveToFirst()) {
                        // Same replace-only-when-non-empty rule as the users lists.
                        categoryCats = new ArrayList<>();
                        categoryNames = new ArrayList<>();

                        do {
                            cidx = cursor11.getColumnIndex("categoryCat");

                            if (cidx >= 0)
                                categoryCats.add(cursor11.getInt(cidx));

                            cidx = cursor11.getColumnIndex("categoryName");

                            if (cidx >= 0)
                                categoryNames.add(cursor11.getString(cidx));
                        } while (cursor11.moveToNext());
                    }
                } finally {
                    try {
                        cursor11.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                // categories1 through categories4 repeat this with the same categoryCat and
                // categoryName columns, each filling its own pair of lists.
                Cursor cursor12 = database.rawQuery("SELECT * FROM categories1", null);
                try {
                    if (cursor12.moveToFirst()) {
                        category1Cats = new ArrayList<>();
                        category1Names = new ArrayList<>();

                        do {
                            cidx = cursor12.getColumnIndex("categoryCat");

                            if (cidx >= 0)
                                category1Cats.add(cursor12.getInt(cidx));

                            cidx = cursor12.getColumnIndex("categoryName");

                            if (cidx >= 0)
                                category1Names.add(cursor12.getString(cidx));
                        } while (cursor12.moveToNext());
                    }
                } finally {
                    try {
                        cursor12.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                Cursor cursor13 = database.rawQuery("SELECT * FROM categories2", null);
                try {
                    if (cursor13.moveToFirst()) {
                        category2Cats = new ArrayList<>();
                        category2Names = new ArrayList<>();

                        do {
                            cidx = cursor13.getColumnIndex("categoryCat");

                            if (cidx >= 0)
                                category2Cats.add(cursor13.getInt(cidx));

                            cidx = cursor13.getColumnIndex("categoryName");

                            if (cidx >= 0)
                                category2Names.add(cursor13.getString(cidx));
                        } while (cursor13.moveToNext());
                    }
                } finally {
                    try {
                        cursor13.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                Cursor cursor14 = database.rawQuery("SELECT * FROM categories3", null);
                try {
                    if (cursor14.moveToFirst()) {
                        category3Cats = new ArrayList<>();
                        category3Names = new ArrayList<>();

                        do {
                            cidx = cursor14.getColumnIndex("categoryCat");

                            if (cidx >= 0)
                                category3Cats.add(cursor14.getInt(cidx));

                            cidx = cursor14.getColumnIndex("categoryName");

                            if (cidx >= 0)
                                category3Names.add(cursor14.getString(cidx));
                        } while (cursor14.moveToNext());
                    }
                } finally {
                    try {
                        cursor14.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }

            try {
                Cursor cursor15 = database.rawQuery("SELECT * FROM categories4", null);

                try {
                    if (cursor15.moveToFirst()) {
                        category4Cats = new ArrayList<>();
                        category4Names = new ArrayList<>();

                        do {
                            cidx = cursor15.getColumnIndex("categoryCat");

                            if (cidx >= 0)
                                category4Cats.add(cursor15.getInt(cidx));

                            cidx = cursor15.getColumnIndex("categoryName");

                            if (cidx >= 0)
                                category4Names.add(cursor15.getString(cidx));

                        } while (cursor15.moveToNext());
                    }
                } finally {
                    try {
                        cursor15.close();
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

            } catch (Exception e) {
                // Ignore.
            }
        }
    }


    /**
     * Computes the backup path and takes the shared context, helper and database from AppSettings.
     * It then hands this thread to a new BackupTask and calls execute with an empty argument
     * array; run does no database reading itself.
     */
    @Override
    public final void run() {
        this.context.getResources();
        // For backupFs "/sdcard", backupDir "exportit" and backupFileName "app.db" this gives
        // "/sdcard/exportit/app.db". Separators are not checked, so a trailing slash in any part
        // doubles up.
        backupPath = backupFs + "/" + backupDir + "/" + backupFileName;

        Object lock = AppSettings.lock;
        // The constructor's Context is replaced here, after the getResources call above, so later
        // load calls create any helper from AppSettings' context.
        context = AppSettings.context;
        databaseHelper = AppSettings.databaseHelper;
        database = AppSettings.database;

        // BackupTask receives this thread, which gives it the path, the load methods and the lists
        // they fill.
        new BackupTask(this).execute(new String[0]);
    }
}
