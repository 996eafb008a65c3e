/*
 * Holds the settings, counters and item lists for one backup or export run and, when started as a
 * thread, loads key material and hands itself to a BackupRunner. The constructor fills in
 * defaults, then takes the target file, file system, directory and file name from the launching
 * Bundle. Later, run pulls the context, database and both key sources from AppSettings. Many
 * lists, counters and both keys are static, so every instance shares them and the last write wins;
 * per-run values live in instance fields. The accessors are static methods that take the instance
 * as an argument instead of instance methods.
 */
package com.lorvivan.exportit.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Extends Thread, so start() runs run() on a new thread; none of the accessors below synchronize,
 * so this class itself gives no visibility guarantee for fields written on one thread and read on
 * another.
 */
public final class BackupThread extends Thread {
    // shared members
    public static Messenger replyMessenger;
    public static int workerId;
    /**
     * cryptKey and secretKey have no setters and start as null; only run assigns them, and only
     * when the matching source string is longer than three characters.
     */
    public static byte[] cryptKey;
    public static SecretKeySpec secretKey;
    /**
     * Shared by all instances and reachable through getPollIntervalMs and setPollIntervalMs; the
     * value is in milliseconds as the name and long type suggest.
     */
    public static long pollIntervalMs = 999L;
    /**
     * These static lists are replaced wholesale by the set...List methods below, so code that kept
     * a reference to the earlier list keeps reading the old one.
     */
    public static ArrayList fileList = new ArrayList();
    public static ArrayList folderList = new ArrayList();
    public static ArrayList photoList = new ArrayList();
    public static ArrayList videoList = new ArrayList();
    public static ArrayList audioList = new ArrayList();
    public static ArrayList documentList = new ArrayList();
    public static ArrayList imageList = new ArrayList();
    public static ArrayList skippedList = new ArrayList();
    public static ArrayList errorList = new ArrayList();
    public static ArrayList zipList = new ArrayList();
    public static ArrayList hiddenList = new ArrayList();
    public static ArrayList emptyList = new ArrayList();
    public static ArrayList selectedItems = new ArrayList();
    public static ArrayList exclusionList = new ArrayList();
    public static ArrayList includedList = new ArrayList();
    public static ArrayList queuedList = new ArrayList();
    public static ArrayList finishedList = new ArrayList();
    public static ArrayList failedList = new ArrayList();
    /**
     * The shared counters have only get and set methods here, no increments, so callers store
     * absolute values.
     */
    public static int exportedCount = 0;
    public static int skippedCount = 0;
    public static int totalCount = 0;
    public static String appPrefix = "export-it";
    public static String passphrase = "abcdef123456";
    public static int progressPercent = 0;
    public static int retryLimit = 4;
    /**
     * setSeenKeys swaps this set for every instance at once; the initial one is an empty HashSet.
     */
    public static Set seenKeys = new HashSet();
    /**
     * Final statics with no setters: the references never change, only their contents.
     */
    public static final ArrayList pendingTasks = new ArrayList();
    public static final ArrayList workerList = new ArrayList();

    // instance vars
    public int fileCount;
    public SQLiteDatabase database = null;
    public DatabaseHelper callback = null;
    public boolean active = false;
    /**
     * secretSource and cryptSource start empty and run overwrites both from AppSettings, so
     * anything stored with setSecretSource or setCryptSource before start is replaced.
     */
    public String localPath = "";
    public String secretSource = "";
    public String cryptSource = "";

    // container variables
    public final ArrayList pendingFiles = new ArrayList();
    public final ArrayList copiedFiles = new ArrayList();
    public final ArrayList ignoredFiles = new ArrayList();
    public final ArrayList archivedFiles = new ArrayList();
    public final ArrayList extraFiles = new ArrayList();
    public final ArrayList sourceItems = new ArrayList();
    public final ArrayList excludedItems = new ArrayList();
    public final ArrayList archiveItems = new ArrayList();
    public final ArrayList mediaFiles = new ArrayList();
    public final ArrayList mediaEntries = new ArrayList();

    /**
     * These defaults come from field initializers, which run before the constructor body; the
     * constructor does not touch them, so they hold until a setter changes them.
     */
    public String appName = "eXport-it";
    public int port = 49152;
    public int chunkSize = 64;
    public int limit = 3;
    public int flags = 0;
    public int pageLimit = 100;
    /**
     * Final and set to an empty string in the constructor, so getPrefix always returns that and no
     * setter can exist.
     */
    public final String prefix;
    public int bufferSize;
    public int retries;
    /**
     * The groupXDefault fields are what getGroupOne to getGroupFour return and what setGroupOne to
     * setGroupFour write. They are separate from the groupOne to groupFour fields further down.
     */
    public String groupOneDefault;
    public String groupTwoDefault;
    public String groupThreeDefault;
    public String groupFourDefault;
    public int exportMode;
    public int restoreMode;
    public int encryptMode;
    public int compressLevel;
    public int sourceType;
    public int pageIndex;
    public int pageSize;
    public String storagePath;
    public String backupDirName;
    public String backupFileName;
    public ArrayList sourcePaths;
    public ArrayList destPaths;
    public ArrayList excludedPaths;
    public ArrayList pathQueue;
    public ArrayList resultList;
    public ArrayList errorLog;
    public ArrayList backupEntries;
    public ArrayList skipLog;
    public String ownerA;
    public String ownerB;
    public String ownerC;
    public String ownerD;
    public String ownerE;
    public String ownerF;
    public String language;
    public int level;
    public int count;
    public int offset;
    public String cssFile;
    public int sortOrder;
    public String filePrefix;
    public String dirPath;
    public String tempPath;
    public String versionNumber;
    public String comment;
    public String owner;
    public boolean cancelled;
    public int filesWritten;
    public int dirsWritten;
    /**
     * Plain int, so incrementBytesWritten calls past Integer.MAX_VALUE wrap it to a negative
     * number.
     */
    public int bytesWritten;
    public int errorCount;
    public int warningCount;
    public ArrayList scanQueue;
    public ArrayList scanResults;
    public ArrayList copyQueue;
    public ArrayList copyResults;
    public ArrayList doneQueue;
    /**
     * groupOne receives the "backup_file" extra in the constructor; groupTwo is a fixed four-name
     * array and groupThree and groupFour are final lists, so only groupOne can be reassigned.
     */
    public String groupOne;
    public final String[] groupTwo;
    public final ArrayList groupThree;
    public final ArrayList groupFour;
    public final ArrayList extraPaths;
    public final ArrayList logEntries;
    public String keyName;
    public String targetName;
    public String sourceName;
    public String hostPath;
    public int state;
    public int status;
    /**
     * Null until setProgressListener is called, so callers of getProgressListener must handle
     * null.
     */
    public ExternalMediaItem progressListener;
    public String lastError;
    public int loopCounter;
    public String currentPath;
    public String siteHost;
    public int retryCount;
    /**
     * languageCodes and languageNames are parallel arrays read by position; getLanguageNames
     * exposes only the names.
     */
    public final String[] languageCodes;
    public final String[] languageNames;
    /**
     * A boxed Boolean that starts as FALSE; no setter exists here, so getFinishedFlag returns
     * FALSE unless the public field is assigned directly.
     */
    public Boolean finishedFlag;
    public ArrayList itemList;
    public boolean enabled;
    public boolean done;
    public String siteCertName;
    public String versionCode;
    /**
     * Set by the constructor and set again in run from AppSettings.appContext, so once the thread
     * has started the AppSettings context is the one held.
     */
    public Context context;

    /**
     * extras must not be null, since getString is called on it. The field defaults are assigned
     * first and the four extras last, so the extras always replace the defaults they overlap.
     */
    public BackupThread(Context context, Bundle extras, Messenger messenger) {
        prefix = "";
        bufferSize = 8192;
        retries = 3;

        groupOneDefault = "Group1";
        groupTwoDefault = "Group2";
        groupThreeDefault = "Group3";
        groupFourDefault = "Group4";

        exportMode = 1;
        restoreMode = 1;
        encryptMode = 1;
        compressLevel = 1;
        sourceType = 1;

        pageIndex = 0;
        pageSize = 0;
        // These two defaults never reach callers: the end of the constructor always overwrites
        // them, with null if the Bundle lacks "backup_fs" or "backup_dir", since Bundle.getString
        // returns null for a missing key.
        storagePath = "/mnt/sdcard";
        backupDirName = "exportit";
        backupFileName = "";
        sourcePaths = new ArrayList();
        destPaths = new ArrayList();
        excludedPaths = new ArrayList();
        pathQueue = new ArrayList();
        resultList = new ArrayList();
        errorLog = new ArrayList();
        backupEntries = new ArrayList();
        skipLog = new ArrayList();
        new ArrayList();

        ownerA = "Owner";
        ownerB = "Owner";
        ownerC = "Owner";
        ownerD = "Owner";
        ownerE = "Owner";
        ownerF = "Owner";
        language = "en";
        level = 1;
        count = 1;
        offset = 0;
        cssFile = "exportit.css";
        sortOrder = 1;
        filePrefix = "";
        dirPath = "";
        tempPath = "";
        versionNumber = "0";
        comment = "";
        owner = "Owner";
        cancelled = false;

        filesWritten = 0;
        dirsWritten = 0;
        bytesWritten = 0;
        errorCount = 0;
        warningCount = 0;

        scanQueue = new ArrayList();
        scanResults = new ArrayList();
        copyQueue = new ArrayList();
        copyResults = new ArrayList();
        doneQueue = new ArrayList();
        groupOne = "";
        // A fixed four-element array whose reference is final, though its elements can still be
        // replaced.
        groupTwo = new String[] { "video", "audio", "images", "books" };
        groupThree = new ArrayList();
        groupFour = new ArrayList();
        extraPaths = new ArrayList();
        logEntries = new ArrayList();
        keyName = "";
        targetName = "";
        sourceName = "";
        hostPath = "";

        state = 0;
        status = 0;

        progressListener = null;
        lastError = "";
        loopCounter = 0;
        currentPath = "";
        siteHost = "www.vendor.example";
        retryCount = 0;
        // The codes use Android resource qualifier forms such as ku-rIQ and zh-rHK, and the older
        // Java codes iw and in where the names show he and id. Match the two arrays by index, not
        // by text.
        languageCodes = new String[]{"af", "ar", "am", "az", "be", "bg", "bn", "bs", "ca", "cs", "da", "de", "el",
                "en", "es", "et", "fa", "fi", "fr", "gu", "ha", "haw", "iw", "hi", "hr", "ht", "hu", "hy", "in", "ig", "it", "ja", "jv", "ka",
                "kk", "km", "kn", "ko", "ku", "ku-rIQ", "ky", "lo", "lt", "lv", "mg", "mi", "mk", "ml", "mn", "mr", "ms", "my", "nb",
                "ne", "nl", "ny", "pa", "pl", "ps", "pt", "ro", "ru", "sd", "si", "sk", "sl", "sm", "so", "sq", "sr", "su", "sv", "sw",
                "ta", "te", "tg", "th", "tl", "tr", "uk", "ur", "uz", "vi", "yo", "zh", "zh-rHK", "zh-rTW","zu"         };
        // Both arrays have 88 entries, and position i here labels languageCodes[i]. The two
        // Kurdish entries both start with "ku" and differ only in the name after the dash.
        languageNames = new String[]{"af - Afrikaans", "ar - Arabic", "am - Amharic", "az - Azerbaijani", "be - Belarusian",
                "bg - Bulgarian", "bn - Bengali", "bs - Bosnian", "ca - Catalan", "cs - Czech", "da - Danish", "de - German",
                "el - Greek", "en - English ", "es - Spanish", "et - Estonian", "fa - Persian", "fi - Finnish", "fr - French",
                "gu - Gujarati", "ha - Hausa", "haw - Hawaiian", "he - Hebrew", "hi - Hindi", "hr - Croatian", "ht - Haitian Creole",
                "hu - Hungarian", "hy - Armenian", "id - Indonesian", "ig - Igbo", "it - Italian", "ja - Japanese", "jv - Javanese",
                "ka - Georgian", "kk - Kazak", "km - Khmer", "kn -Kannada", "ko - Korean", "ku - Kurmanji", "ku - Sorani", "ky - Kyrgyz",
                "lo - Lao", "lt - Lithuanian", "lv - Latvian", "mg - Malagasy", "mi - Maori", "mk - Macedonian", "ml - Malayalam",
                "mn - Mongolian", "mr - Marathi", "ms - Malay", "my - Burmese", "nb - Norwegian", "ne - Nepali", "nl - Dutch", "ny - Chichewa",
                "pa - Punjabi", "pl - Polish", "ps - Pashto", "pt - Portuguese", "ro - Romanian", "ru - Russian", "sd - Sindhi", "si - Sinhala",
                "sk - Slovak", "sl - Slovenian", "sm - Samoan", "so - Somali", "sq - Albanian", "sr - Serbian", "su - Sundanese",
                "sv - Swedish", "sw - Swahili", "ta - Tamil", "te - Telugu", "tg - Tajik", "th - Thai", "tl - Tagalog", "tr - Turkish",
                "uk - Ukrainian", "ur - Urdu", "uz - Uzbek", "vi - Vietnamese", "yo - Yoruba", "zh - Chinese", "zh-HK Trad.Chinese", "zh-TW Trad.Chinese","zu - Zulu"       };
        finishedFlag = Boolean.FALSE;
        itemList = new ArrayList();
        enabled = true;
        done = false;

        siteCertName = "SiteCertificates";
        versionCode = "2023001";

        this.context = context;
        // A static field written from the constructor: every new instance replaces the reply
        // target for all existing ones.
        replyMessenger = messenger;
        // Keys read from the launching Bundle; an absent key yields null, so groupOne and the
        // three path fields can be null after construction.
        groupOne = extras.getString("backup_file");
        storagePath = extras.getString("backup_fs");
        backupDirName = extras.getString("backup_dir");
        backupFileName = extras.getString("backup_fn");
    }

    /**
     * The static accessors all take the instance as their first argument and dereference it, so
     * passing null throws NullPointerException.
     */
    public static String getCryptSource(BackupThread exportService) {return exportService.cryptSource;}

    /**
     * Adds one per call with no upper bound; the same pattern is used by incrementWarningCount,
     * incrementFileCount, incrementFilesWritten, incrementDirsWritten and incrementBytesWritten.
     */
    public static void incrementErrorCount(BackupThread exportService) {
        exportService.errorCount = exportService.errorCount + 1;
    }

    public static int getCompressLevel(BackupThread exportService) {return exportService.compressLevel;    }

    public static void setCryptSource(BackupThread exportService, String str) {exportService.cryptSource = str;}

    public static ExternalMediaItem getProgressListener(BackupThread exportService) {return exportService.progressListener;    }

    public static void setCompressLevel(BackupThread exportService, int i) {        exportService.compressLevel = i;    }

    public static Boolean getFinishedFlag(BackupThread exportService) {return exportService.finishedFlag;    }

    public static void setProgressListener(BackupThread exportService, ExternalMediaItem externalMediaItem) {        exportService.progressListener = externalMediaItem;    }

    /**
     * Returns groupOneDefault, not groupOne. For example, after construction with a "backup_file"
     * extra of "a.zip", groupOne holds "a.zip" but this returns "Group1" until setGroupOne changes
     * it.
     */
    public static String getGroupOne(BackupThread exportService) {
        return exportService.groupOneDefault;
    }

    /**
     * Replaces the shared set for every instance; it takes no instance argument because seenKeys
     * is static.
     */
    public static void setSeenKeys(Set seenKeys) {
        BackupThread.seenKeys = seenKeys;
    }

    public static void setResultList(BackupThread exportService, ArrayList arrayList) {
        exportService.resultList = arrayList;
    }

    public static void setGroupOne(BackupThread exportService, String str) {
        exportService.groupOneDefault = str;
    }

    public static String[] getLanguageNames(BackupThread exportService) {return exportService.languageNames;}

    public static void setErrorLog(BackupThread exportService, ArrayList arrayList) {
        exportService.errorLog = arrayList;
    }

    public static String getGroupTwo(BackupThread exportService) {
        return exportService.groupTwoDefault;
    }

    public static boolean isEnabled(BackupThread exportService) {return exportService.enabled;}

    public static void incrementWarningCount(BackupThread exportService) {
        exportService.warningCount = exportService.warningCount + 1;
    }

    public static void setGroupTwo(BackupThread exportService, String str) {
        exportService.groupTwoDefault = str;
    }

    /**
     * Like the other static list setters, this swaps the shared reference instead of copying
     * contents, so the caller's list becomes the shared list.
     */
    public static void setSkippedList(ArrayList arrayList) {
        skippedList = arrayList;
    }

    public static int getRetryCount(BackupThread exportService) {return exportService.retryCount;    }

    public static void setFolderList(ArrayList arrayList) {
        folderList = arrayList;
    }

    public static int getPageLimit(BackupThread exportService) {   return exportService.pageLimit;  }

    public static int getFileCount(BackupThread exportService) {return exportService.fileCount;    }

    public static String getGroupThree(BackupThread exportService) {
        return exportService.groupThreeDefault;
    }

    public static void setPageLimit(BackupThread exportService, int i) {   exportService.pageLimit = i;  }

    /**
     * Sets the count back to zero. For example, resetFileCount followed by three
     * incrementFileCount calls makes getFileCount return 3.
     */
    public static void resetFileCount(BackupThread exportService) {        exportService.fileCount = 0;    }

    public static void setGroupThree(BackupThread exportService, String str) {
        exportService.groupThreeDefault = str;
    }

    public static long getPollIntervalMs() {        return pollIntervalMs;    }

    public static void incrementFileCount(BackupThread exportService) {        exportService.fileCount = exportService.fileCount + 1;    }

    public static String getGroupFour(BackupThread exportService) {
        return exportService.groupFourDefault;
    }

    public static void setPollIntervalMs(long j) {        pollIntervalMs = j;    }

    public static int getLimit(BackupThread exportService) {return exportService.limit;    }

    public static void setGroupFour(BackupThread exportService, String str) {
        exportService.groupFourDefault = str;
    }

    public static int getOffset(BackupThread exportService) {return exportService.offset;    }

    public static void setLimit(BackupThread exportService, int i) {exportService.limit = i;    }

    public static int getPageSize(BackupThread exportService) {return exportService.pageSize;    }

    public static void setOffset(BackupThread exportService, int i) {exportService.offset = i;    }

    public static String getStoragePath(BackupThread exportService) {return exportService.storagePath;    }

    public static void setPageSize(BackupThread exportService, int i) {exportService.pageSize = i;    }

    public static int getBufferSize(BackupThread exportService) {        return exportService.bufferSize;    }

    public static void setStoragePath(BackupThread exportService, String str) {exportService.storagePath = str;    }

    public static int getExportedCount() {return exportedCount;    }

    public static void setBufferSize(BackupThread exportService, int i) {        exportService.bufferSize = i;    }

    public static String getBackupDirName(BackupThread exportService) {
        return exportService.backupDirName;
    }

    public static void setExportedCount(int i) {exportedCount = i;    }

    public static int getSortOrder(BackupThread exportService) {
        return exportService.sortOrder;
    }

    public static void setBackupDirName(BackupThread exportService, String str) {
        exportService.backupDirName = str;
    }

    /**
     * Returns the shared retryLimit (default 4), which is separate from the per-instance retries
     * returned by getRetries (default 3).
     */
    public static int getRetryLimit() {
        return retryLimit;
    }

    public static void setSortOrder(BackupThread exportService, int i) {
        exportService.sortOrder = i;
    }

    public static String getBackupFileName(BackupThread exportService) {
        return exportService.backupFileName;
    }

    public static void setRetryLimit(int i) {
        retryLimit = i;
    }

    public static String getAppName(BackupThread exportService) {return exportService.appName;    }

    public static void setBackupFileName(BackupThread exportService, String str) {
        exportService.backupFileName = str;
    }

    public static int getPort(BackupThread exportService) {return exportService.port;    }

    public static void setAppName(BackupThread exportService, String str) {exportService.appName = str;    }

    public static void setBackupEntries(BackupThread exportService, ArrayList arrayList) {
        exportService.backupEntries = arrayList;
    }

    public static void setPort(BackupThread exportService, int i) {exportService.port = i;    }

    public static int getRetries(BackupThread exportService) {return exportService.retries;    }

    public static String getCssFile(BackupThread exportService) {return exportService.cssFile;    }

    /**
     * Before run this returns the empty default or whatever setSecretSource stored; after run
     * starts it returns the value copied from AppSettings.secretSource.
     */
    public static String getSecretSource(BackupThread exportService) {return exportService.secretSource;    }

    public static void setRetries(BackupThread exportService, int i) {exportService.retries = i;    }

    public static void setCssFile(BackupThread exportService, String str) {exportService.cssFile = str;    }

    public static void setSecretSource(BackupThread exportService, String str) {exportService.secretSource = str;    }

    public static boolean isActive(BackupThread exportService) {return exportService.active;    }

    public static int getLoopCounter(BackupThread exportService) {return exportService.loopCounter;    }

    public static int getSkippedCount() {
        return skippedCount;
    }

    public static void setActive(BackupThread exportService, boolean z) {
        exportService.active = z;
    }

    public static void setLoopCounter(BackupThread exportService, int i) {exportService.loopCounter = i;    }

    public static void setSkippedCount(int i) {        skippedCount = i;    }

    public static void setSkipLog(BackupThread exportService, ArrayList arrayList) {        exportService.skipLog = arrayList;    }

    public static String getLastError(BackupThread exportService) {return exportService.lastError;    }

    public static String getPrefix(BackupThread exportService) {return exportService.prefix;    }

    public static void setLastError(BackupThread exportService, String str) {
        exportService.lastError = str;
    }

    /**
     * Null until a run succeeds in createSecretKey. A later failed attempt leaves the earlier key
     * in place, because the catch block does not clear it.
     */
    public static SecretKey getSecretKey() {return secretKey;    }

    public static String getCurrentPath(BackupThread exportService) {return exportService.currentPath;    }

    public static ArrayList getSourcePaths(BackupThread exportService) {return exportService.sourcePaths;    }

    /**
     * Returns the shared array reference as set by run, or null if no run has decoded a crypt
     * source.
     */
    public static byte[] getCryptKey() {    return cryptKey;    }

    public static void setCurrentPath(BackupThread exportService, String str) {        exportService.currentPath = str;    }

    public static int getPageIndex(BackupThread exportService) {return exportService.pageIndex;    }

    /**
     * Returns the instance's final list, not a copy.
     */
    public static ArrayList getMediaEntries(BackupThread exportService) {        return exportService.mediaEntries;    }

    public static String getOwnerA(BackupThread exportService) {
        return exportService.ownerA;
    }

    public static void setPageIndex(BackupThread exportService, int i) {
        exportService.pageIndex = i;
    }

    public static void setPhotoList(ArrayList arrayList) {
        photoList = arrayList;
    }

    public static void setOwnerA(BackupThread exportService, String str) {
        exportService.ownerA = str;
    }

    public static void setVideoList(ArrayList arrayList) {
        videoList = arrayList;
    }

    public static void setAudioList(ArrayList arrayList) {
        audioList = arrayList;
    }

    public static int getSourceType(BackupThread exportService) {return exportService.sourceType;    }

    public static int getLevel(BackupThread exportService) {return exportService.level;    }

    public static void setImageList(ArrayList arrayList) {
        imageList = arrayList;
    }

    public static void setSourceType(BackupThread exportService, int i) {exportService.sourceType = i;    }

    public static void setLevel(BackupThread exportService, int i) {
        exportService.level = i;
    }

    public static void setErrorList(ArrayList arrayList) {
        errorList = arrayList;
    }

    public static String getLocalPath(BackupThread exportService) {return exportService.localPath;    }

    public static void setSourcePaths(BackupThread exportService, ArrayList arrayList) {
        exportService.sourcePaths = arrayList;
    }

    public static void setZipList(ArrayList arrayList) {
        zipList = arrayList;
    }

    public static void setLocalPath(BackupThread exportService, String str) {
        exportService.localPath = str;
    }

    public static int getCount(BackupThread exportService) {return exportService.count;    }

    public static ArrayList getDestPaths(BackupThread exportService) {return exportService.destPaths;    }

    public static int getWorkerId() {        return workerId;    }

    public static void setCount(BackupThread exportService, int i) {exportService.count = i;    }

    public static void setHiddenList(ArrayList arrayList) {
        hiddenList = arrayList;
    }

    /**
     * Shared by all instances; setting it from one run changes what getWorkerId returns
     * everywhere.
     */
    public static void setWorkerId(int i) {        workerId = i;    }

    public static String getSiteCertName(BackupThread exportService) {return exportService.siteCertName;    }

    public static void setDestPaths(BackupThread exportService, ArrayList arrayList) {
        exportService.destPaths = arrayList;
    }

    public static String getOwnerB(BackupThread exportService) {
        return exportService.ownerB;
    }

    public static void setSiteCertName(BackupThread exportService, String str) {
        exportService.siteCertName = str;
    }

    public static void setEmptyList(ArrayList arrayList) {
        emptyList = arrayList;
    }

    public static void setOwnerB(BackupThread exportService, String str) {
        exportService.ownerB = str;
    }

    public static String getVersionCode(BackupThread exportService) {return exportService.versionCode;    }

    public static void setSelectedItems(ArrayList arrayList) {
        selectedItems = arrayList;
    }

    public static void setFileList(ArrayList arrayList) {
        fileList = arrayList;
    }

    public static void setVersionCode(BackupThread exportService, String str) {exportService.versionCode = str;
    }

    public static void setExclusionList(ArrayList arrayList) {
        exclusionList = arrayList;
    }

    public static String getOwnerC(BackupThread exportService) {
        return exportService.ownerC;
    }

    public static int getChunkSize(BackupThread exportService) {
        return exportService.chunkSize;
    }

    public static void setIncludedList(ArrayList arrayList) {
        includedList = arrayList;
    }

    public static void setOwnerC(BackupThread exportService, String str) {
        exportService.ownerC = str;
    }

    public static void setChunkSize(BackupThread exportService, int i) {
        exportService.chunkSize = i;
    }

    public static void setQueuedList(ArrayList arrayList) {
        queuedList = arrayList;
    }

    public static String getOwnerD(BackupThread exportService) {
        return exportService.ownerD;
    }

    public static String getOwnerF(BackupThread exportService) {return exportService.ownerF;    }

    public static void setFinishedList(ArrayList arrayList) {
        finishedList = arrayList;
    }

    public static void setOwnerD(BackupThread exportService, String str) {
        exportService.ownerD = str;
    }

    public static void setOwnerF(BackupThread exportService, String str) {exportService.ownerF = str;    }

    public static void setFailedList(ArrayList arrayList) {
        failedList = arrayList;
    }

    public static String getOwnerE(BackupThread exportService) {
        return exportService.ownerE;
    }

    public static int getTotalCount() {
        return totalCount;
    }

    public static void setExcludedPaths(BackupThread exportService, ArrayList arrayList) {
        exportService.excludedPaths = arrayList;
    }

    public static void setOwnerE(BackupThread exportService, String str) {
        exportService.ownerE = str;
    }

    public static void setTotalCount(int i) {
        totalCount = i;
    }

    public static String getDirPath(BackupThread exportService) {return exportService.dirPath;    }

    /**
     * setProgressPercent stores any int as given, with no clamping to a percentage range.
     */
    public static int getProgressPercent() {return progressPercent;    }

    public static String getPassphrase() {
        return passphrase;
    }

    public static void setOwner(BackupThread exportService, String str) {
        exportService.owner = str;
    }

    public static void setProgressPercent(int i) {progressPercent = i;    }

    public static void setPassphrase(String str) {
        passphrase = str;
    }

    public static void setCancelled(BackupThread exportService, boolean z) {
        exportService.cancelled = z;
    }

    public static int getExportMode(BackupThread exportService) {
        return exportService.exportMode;
    }

    public static String getAppPrefix() {
        return appPrefix;
    }

    public static void setDone(BackupThread exportService, boolean z) {
        exportService.done = z;
    }

    public static void setExportMode(BackupThread exportService, int i) {
        exportService.exportMode = i;
    }

    public static void setAppPrefix(String str) {
        appPrefix = str;
    }

    public static void incrementFilesWritten(BackupThread exportService) {
        exportService.filesWritten = exportService.filesWritten + 1;
    }

    public static int getRestoreMode(BackupThread exportService) {    return exportService.restoreMode;    }

    public static int getFlags(BackupThread exportService) {
        return exportService.flags;
    }

    public static void incrementDirsWritten(BackupThread exportService) {
        exportService.dirsWritten = exportService.dirsWritten + 1;
    }

    public static void setRestoreMode(BackupThread exportService, int i) {
        exportService.restoreMode = i;
    }

    public static void setFlags(BackupThread exportService, int i) {
        exportService.flags = i;
    }

    /**
     * Adds exactly one per call and takes no amount, so the counter grows by calls, not by the
     * size of the data written.
     */
    public static void incrementBytesWritten(BackupThread exportService) {
        exportService.bytesWritten = exportService.bytesWritten + 1;
    }

    public static int getEncryptMode(BackupThread exportService) {
        return exportService.encryptMode;
    }

    /**
     * Writes the static documentList, and setTagList below writes the instance pathQueue. Their
     * names do not match the fields, so trace by field when following where a list goes.
     */
    public static void setPathList(ArrayList arrayList) {
        documentList = arrayList;
    }

    public static void setTagList(BackupThread exportService, ArrayList arrayList) {
        exportService.pathQueue = arrayList;
    }

    public static void setEncryptMode(BackupThread exportService, int i) {
        exportService.encryptMode = i;
    }

    // Picks up the shared settings, prepares the key material and starts the worker task.
    @Override
    public final void run() {
        final Object settings = AppSettings.lock;

        // Re-reads context, database helper, database and both key sources from AppSettings,
        // replacing the constructor's context. AppSettings must be filled in before start() for
        // these to be usable.
        this.context = AppSettings.appContext;
        this.callback = AppSettings.databaseHelper;
        this.database = AppSettings.database;
        this.secretSource = AppSettings.secretSource;
        this.cryptSource = AppSettings.cryptSource;
        // cryptSource must not be null, since length() is called on it. With three characters or
        // fewer the decode is skipped and cryptKey keeps its earlier value, null on a first run.
        if (this.cryptSource.length() > 3) {cryptKey = CryptoUtils.decodeKey(this.cryptSource);}
        // Any exception from createSecretKey is only logged, and run still goes on to start the
        // runner with whatever secretKey already held.
        if (this.secretSource.length() > 3) {
            try {
                secretKey = CryptoUtils.createSecretKey(this.secretSource);
            } catch (Exception e) {AppHelpers.Logger.logException("prepating Secret Key exception ", e, "eXport-it-RestoreDB");            }
        }
        // run's own work ends here. The runner receives this instance, so it sees every field set
        // above, including the shared keys just prepared.
        new BackupRunner(this).executeTask(new String[0]);
    }
}
