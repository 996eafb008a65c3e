/*
 * Restores the app's settings and content from a line-based backup file into its SQLite database,
 * running as a started Android service. onStartCommand takes the backup path, the backup location
 * and a reply Messenger from the intent, then runs a RestoreTask. Its restore method reads tagged
 * sections in a fixed order into the service's parallel lists and scalar fields: parms, site
 * certificates, users, categories, comments, local media, external media, port mappings and
 * subtitles. It then maps each parm name onto its field, gets or creates the shared helper and
 * writable database through ServiceParams, and replaces table contents inside one transaction. The
 * sectionsLoaded counter records how far the run got, and the client is told "OK" only when both
 * the read and the write finished; the service then stops itself.
 */
package com.lorvivan.exportit.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Every restored value lives in a public field of the service instance: multi-column records are
 * kept as parallel ArrayLists indexed together, and single settings as scalar fields. The initial
 * values of the scalar fields are what gets written back for any parm the backup does not contain.
 * A new RestoreTask is created on each start command, but it works directly on these fields rather
 * than on copies.
 */
public class RestoreDB extends Service {

    /**
     * Writable database, first taken from ServiceParams in onStartCommand and fetched again in
     * restore. When it is null at write time, nothing is written and the client gets the failure
     * reply.
     */
    public SQLiteDatabase database = null;
    public exportitDB dbHelper = null;
    public Context context;
    public ServiceParams appState;
    /**
     * Reply built at the end of restore: what 3611 with "OK" after a full read and write,
     * otherwise what 3612 with "NOTOK".
     */
    public Message pendingMessage;
    public final String homePage = "";
    /**
     * Becomes true only after restore has an open database that is neither locked by this thread
     * nor inside a transaction. Together with sectionsLoaded > 0 it decides whether the
     * transaction runs at all.
     */
    public boolean writeRequested = false;

    /**
     * Parallel port-mapping columns: index i of each of the nine lists belongs to the same record.
     * The first seven are filled together per record, and all seven are removed again when the
     * following flag line is short or missing, so flags and priorities only exist for complete
     * records and all nine lists stay the same length.
     */
    public final ArrayList<Integer> portIds = new ArrayList<>();
    public final ArrayList<String> portNames = new ArrayList<>();
    public final ArrayList<Integer> portNumbers = new ArrayList<>();
    public final ArrayList<String> portProtocols = new ArrayList<>();
    public final ArrayList<Integer> portLeases = new ArrayList<>();
    public final ArrayList<String> portHosts = new ArrayList<>();
    public final ArrayList<String> portTexts = new ArrayList<>();
    public final ArrayList<Integer> portFlags = new ArrayList<>();
    public final ArrayList<Integer> portPriorities = new ArrayList<>();

    /**
     * Language code written back as the "lang" parm. restore replaces it with the stored value and
     * forces it back to "en" when that code matches no known language.
     */
    public String lang = "en";
    public final ArrayList<Integer> portOrders = new ArrayList<>();
    /**
     * From here the scalar settings hold the values written to the parms table when the backup has
     * no line for them; each parm line overwrites only its own field. The static ones, such as
     * ipv6, wifiSsid or enableMulticast, belong to the class and not to a service instance, so
     * within one process they keep what an earlier restore set.
     */
    public String serverName = "eXport-it";
    public int port = 8192;
    public int mediaServerPort = 49152;
    public int textSize = 3;
    public int maxLine = 100;
    /**
     * Declared long but filled with Integer.parseInt, so a stored value beyond the int range, for
     * example 3000000000, throws NumberFormatException and ends the restore before anything is
     * written. It is written back with Long.toString.
     */
    public static long maxResults = 999L;
    public int tcpBufferSizeKb = 64;
    public int bufferNb = 3;
    public String group1 = "Group1";
    public String group2 = "Group2";
    public String group3 = "Group3";
    public String group4 = "Group4";
    public int g1Selected = 1;
    public int g2Selected = 1;
    public int g3Selected = 1;
    public int g4Selected = 1;
    public int defaultHomePageSelected = 1;
    public int scanFs = 0;
    public int httpsPort = 0;
    public int externalPort = 0;
    public int sendSms = 1;
    public int sendEmail = 1;
    public int noHttp = 0;
    public int selfSigned = 1;
    /**
     * These four are set from the intent extras in onStartCommand and then again by the BackupFS,
     * BackupDir and BackupFileName parms, so values from the backup file win whenever the file has
     * them.
     */
    public String backupFs = "/mnt/sdcard";
    public String backupDir = "exportit";
    public String backupFileName = "";
    public String defaultCategory = "0";
    public String upnpDefaultCategory = "0";
    public String cssProfile = "exportit.css";
    public String siteCertificateDirectory = "SiteCertificates";
    public String siteCertificateDate = "2023001";
    public static int ipv6 = 0;
    public static int noExtAccess = 0;
    public static int wifiAp = 0;
    public static String wifiSsid = "export-it";
    public static String wifiKey = "abcdef123456";
    public static int imageDisplayDelay = 4;
    public static int enableMulticast = 0;
    public static Set<String> selectedLanguages = new HashSet<>();

    /**
     * Club settings restored from the parms whose names start with 'C'. Before writing, a
     * clubWebUrl shorter than five characters is replaced by the default address.
     */
    public int clubId = 0;
    public String clubMessage = "";
    public String clubImageFile = "";
    public String clubWebUrl = "www.club-site.example";

    /**
     * Name/value pairs from the parms section in file order. Names may repeat; the mapping loop
     * walks them in order, so the last occurrence of a name sets the field.
     */
    public ArrayList<String> parmNames = new ArrayList<>();
    public ArrayList<String> parmValues = new ArrayList<>();
    /**
     * Cursor of the parm mapping loop, kept as a field and reset to 0 before the loop starts.
     */
    public int itemIndex;
    /**
     * Parallel user columns. userFlags and userExtras receive "" when the stored flag is too short
     * or the fifth field is missing, so all five lists grow by exactly one per accepted user line.
     */
    public ArrayList<String> userNames = new ArrayList<>();
    public ArrayList<String> userPasswords = new ArrayList<>();
    public ArrayList<String> userEmails = new ArrayList<>();
    public ArrayList<String> userFlags = new ArrayList<>();
    public ArrayList<String> userExtras = new ArrayList<>();
    /**
     * Category ids and names added in pairs, one pair per accepted line, so both lists always have
     * the same size.
     */
    public ArrayList<Integer> categoryIds = new ArrayList<>();
    public ArrayList<String> categoryNames = new ArrayList<>();

    /**
     * Nine parallel lists for comment records. A comment id and text are kept only when the reply
     * line after them has at least seven fields, so every index holds a complete row. As static
     * fields they are replaced with fresh lists at the start of each restore.
     */
    public static ArrayList<Integer> commentIds = new ArrayList<>();
    public static ArrayList<String> commentTexts = new ArrayList<>();
    public static ArrayList<Integer> replyIds = new ArrayList<>();
    public static ArrayList<String> replyAuthors = new ArrayList<>();
    public static ArrayList<String> replyDates = new ArrayList<>();
    public static ArrayList<String> replyTexts = new ArrayList<>();
    public static ArrayList<String> replyEmails = new ArrayList<>();
    public static ArrayList<String> replyWebsites = new ArrayList<>();
    public static ArrayList<String> replyStatuses = new ArrayList<>();

    /**
     * Site certificate names and values added in pairs. Being final, they are cleared at the start
     * of each restore instead of being replaced.
     */
    public static final ArrayList<String> siteCertValues = new ArrayList<>();
    public static final ArrayList<String> siteCertNames = new ArrayList<>();

    /**
     * Scratch fields reused for every line of the video, audio, image, ebook and subtitle
     * sections. A line's values are copied into a Listelement only when the file exists, and
     * mediaEnabled is also reused by the external sections.
     */
    public String mediaName = "";
    public String mediaUrl = "";
    public String mediaThumb = "";
    public String mediaRating = "0";
    public String mediaPath = "";
    public int mediaDuration = 0;
    public boolean mediaEnabled = false;
    public boolean mediaFileExists = false;
    /**
     * Incremented each time a local media item is kept, alongside the add to the matching item
     * list.
     */
    public int videoCount = 0;
    public int audioCount = 0;
    public int imageCount = 0;
    public int ebookCount = 0;
    public int subtitleCount = 0;

    /**
     * Kept local media items, one list per kind. A kind's table is replaced only when its list is
     * non-empty.
     */
    public ArrayList<Listelement> videoItems = new ArrayList<>();
    public ArrayList<Listelement> audioItems = new ArrayList<>();
    public ArrayList<Listelement> imageItems = new ArrayList<>();
    public ArrayList<Listelement> ebookItems = new ArrayList<>();
    public ArrayList<Listelement> subtitleItems = new ArrayList<>();

    /**
     * Progress marker: 0 when no first line could be read, 1 once the file was read, 2 once the
     * transaction committed. Only a value above 1 reports "OK". For example, a missing file stays
     * at 0 and a readable file with a locked database stops at 1; both get "NOTOK".
     */
    public int sectionsLoaded = 0;

    public String backupFile = "";

    /**
     * Position in languageCodes of the chosen language; 13 is the index of "en".
     */
    public int langIndex;
    public String systemLanguage;
    /**
     * Starts from homePage and is replaced by the HomePage parm; this field, not homePage, is what
     * gets written back.
     */
    public String restoredHomePage = homePage;
    public int externalFlag;

    /**
     * Parallel tables: the display name of languageCodes[i] is languageNames[i]. restore searches
     * the codes and reads the name at the same index.
     */
    public final String[] languageCodes = new String[]{"af", "ar", "am", "az", "be", "bg", "bn", "bs", "ca", "cs", "da", "de", "el", "en", "es",
            "et", "fa", "fi", "fr", "gu", "ha", "haw", "iw", "hi", "hr", "ht", "hu", "hy", "in", "ig", "it", "ja",
            "jv", "ka", "kk", "km", "kn", "ko", "ku", "ku-rIQ", "ky", "lo", "lt", "lv", "mg", "mi", "mk", "ml",
            "mn", "mr", "ms", "my", "nb", "ne", "nl", "ny", "pa", "pl", "ps", "pt", "ro", "ru", "sd", "si", "sk",
            "sl", "sm", "so", "sq", "sr", "su", "sv", "sw", "ta", "te", "tg", "th", "tl", "tr", "uk", "ur", "uz",
            "vi", "yo", "zh", "zh-rHK", "zh-rTW", "zu"};
    public final String[] languageNames = new String[]{"af - Afrikaans", "ar - Arabic", "am - Amharic", "az - Azerbaijani", "be - Belarusian",
            "bg - Bulgarian", "bn - Bengali", "bs - Bosnian", "ca - Catalan", "cs - Czech", "da - Danish",
            "de - German", "el - Greek", "en - English ", "es - Spanish", "et - Estonian", "fa - Persian",
            "fi - Finnish", "fr - French", "gu - Gujarati", "ha - Hausa", "haw - Hawaiian", "he - Hebrew",
            "hi - Hindi", "hr - Croatian", "ht - Haitian Creole", "hu - Hungarian", "hy - Armenian",
            "id - Indonesian", "ig - Igbo", "it - Italian", "ja - Japanese", "jv - Javanese", "ka - Georgian",
            "kk - Kazak", "km - Khmer", "kn -Kannada", "ko - Korean", "ku - Kurmanji", "ku - Sorani", "ky - Kyrgyz",
            "lo - Lao", "lt - Lithuanian", "lv - Latvian", "mg - Malagasy", "mi - Maori", "mk - Macedonian",
            "ml - Malayalam", "mn - Mongolian", "mr - Marathi", "ms - Malay", "my - Burmese", "nb - Norwegian",
            "ne - Nepali", "nl - Dutch", "ny - Chichewa", "pa - Punjabi", "pl - Polish", "ps - Pashto",
            "pt - Portuguese", "ro - Romanian", "ru - Russian", "sd - Sindhi", "si - Sinhala", "sk - Slovak",
            "sl - Slovenian", "sm - Samoan", "so - Somali", "sq - Albanian", "sr - Serbian", "su - Sundanese",
            "sv - Swedish", "sw - Swahili", "ta - Tamil", "te - Telugu", "tg - Tajik", "th - Thai", "tl - Tagalog",
            "tr - Turkish", "uk - Ukrainian", "ur - Urdu", "uz - Uzbek", "vi - Vietnamese", "yo - Yoruba",
            "zh - Chinese", "zh-HK Trad.Chinese", "zh-TW Trad.Chinese", "zu - Zulu"};
    /**
     * Boxed Boolean set while matching the stored language; it is unboxed by the !langMatched test
     * that picks the English fallback.
     */
    public Boolean langMatched = Boolean.FALSE;
    /**
     * Device languages that also appear in languageCodes, each stored with its code, display name
     * and index in languageCodes.
     */
    public ArrayList<InstalledLanguage> languageEntries = new ArrayList<>();
    /**
     * True when SplitInstallManager reported a non-empty set of installed languages; the stored
     * language is then matched only against languageEntries, otherwise against the whole
     * languageCodes table.
     */
    public boolean systemLanguagesSupported = true;

    /**
     * Android creates services through a public no-argument constructor; all setup happens in
     * onStartCommand and restore.
     */
    public RestoreDB() {

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        appState = new ServiceParams();
        context = ServiceParams.getContext() != null ? ServiceParams.getContext() : getApplicationContext();
        // Helper and database are taken from ServiceParams here; restore fetches them again before
        // writing and creates them only if they are still missing.
        dbHelper = ServiceParams.getDbHelper();
        database = ServiceParams.getDbW();

        // clientMessenger is static, so the messenger from the most recent start command is the
        // one restore replies to.
        clientMessenger = (Messenger) intent.getExtras().get("MESSENGER");

        // backupFile is the full path the task opens; the other three extras are only stored and
        // may be overwritten by parms from the file.
        backupFile = intent.getStringExtra("backup_file");
        backupFs = intent.getStringExtra("backup_fs");
        backupDir = intent.getStringExtra("backup_dir");
        backupFileName = intent.getStringExtra("backup_fn");

        // The task takes no arguments. It reads backupFile and the other fields set just above.
        // The task stops the service when the restore ends.
        new RestoreTask().execute(new String[0]);

        // START_NOT_STICKY keeps the system from recreating the service after its process is
        // killed, so an interrupted restore is not repeated and the client receives no reply for
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void onCreate() {
        getResources();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the service, so messages to this
     * messenger are handled on that thread.
     */
    final Messenger serviceMessenger = new Messenger(new IncomingHandler());

    /**
     * When null at the end of restore, no reply is sent and restore returns at once.
     */
    public static Messenger clientMessenger;

    public final class IncomingHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 7000) {
                if (msg.obj != null)
                    if (msg.obj instanceof String) {
                        // Calls the service's own onDestroy directly rather than going through the
                        // system, which then calls stopSelf.
                        RestoreDB.this.onDestroy();
                    }
            }
        }
    }

    /**
     * Type string passed to each ExtUrl: index 0 for external video, 1 for audio, 2 for images, 3
     * for books; for example mediaTypes[2] is "images".
     */
    public final String[] mediaTypes = new String[]{"video", "audio", "images", "books"};
    /**
     * External items from the four external sections. Nothing checks whether their files exist,
     * and their ids are renumbered from 1 in list order when written.
     */
    public final ArrayList<ExtUrl> externalVideoItems = new ArrayList<>();
    public final ArrayList<ExtUrl> externalAudioItems = new ArrayList<>();
    public final ArrayList<ExtUrl> externalImageItems = new ArrayList<>();
    public final ArrayList<ExtUrl> externalEbookItems = new ArrayList<>();
    /**
     * Scratch fields reused for each external line before it is wrapped in an ExtUrl.
     */
    public ExtUrl externalItem = null;
    public String externalName = "";
    public String externalPath = "";
    public String externalUrl = "";
    public String externalThumb = "";
    public int externalWidth = 0;
    public int externalHeight = 0;

    /**
     * Turns each pair of hex characters into one byte. An empty string gives an empty array, a
     * non-hex character makes Character.digit return -1 which is added in as is, and an odd length
     * makes the final charAt read one past the end and throw StringIndexOutOfBoundsException.
     */
    public static byte[] hexToBytes(String hexString) {
        final int len = hexString.length();
        final byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // The high digit is shifted four bits and the low digit added: "7a" gives 7 << 4 = 112
            // plus 10 = 122, and a six-character string yields three bytes.
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Keeps the reader, the current line and the last split fields as fields, so the finally block
     * in doInBackground can close the reader even when restore throws in the middle of a section.
     */
    public final class RestoreTask extends BackgroundTask<String> {
        public String[] splitFields;
        public BufferedReader reader;
        public String line;

        /**
         * Starts with no reader open; restore opens it only when the backup file exists and is not
         * a directory.
         */
        public RestoreTask() {
            new File(backupFile);
            reader = null;
            line = "";
        }

        /**
         * Reads the whole backup, maps the parms onto fields, writes everything in one transaction
         * and replies to the client. It always returns null; any RuntimeException, such as a
         * NumberFormatException from a non-numeric field, propagates to doInBackground.
         */
        public final Void restore() {

            // Once true, every later section loop is skipped because each one tests it first. This
            // makes the section order binding: if an opening tag such as "<categories>" is absent,
            // the search for it reads to end of file and the comments, media, port and subtitle
            // sections are all lost.
            boolean isEof = false;

            // Fresh lists on every run, so records from an earlier restore cannot mix with this
            // one; the static comment lists are replaced the same way.
            parmNames = new ArrayList<>();
            parmValues = new ArrayList<>();
            userNames = new ArrayList<>();
            userPasswords = new ArrayList<>();
            userEmails = new ArrayList<>();
            userFlags = new ArrayList<>();
            userExtras = new ArrayList<>();
            categoryIds = new ArrayList<>();
            categoryNames = new ArrayList<>();

            commentIds = new ArrayList<>();
            commentTexts = new ArrayList<>();
            replyIds = new ArrayList<>();
            replyAuthors = new ArrayList<>();
            replyDates = new ArrayList<>();
            replyTexts = new ArrayList<>();
            replyEmails = new ArrayList<>();
            replyWebsites = new ArrayList<>();
            replyStatuses = new ArrayList<>();

            videoItems = new ArrayList<>();
            audioItems = new ArrayList<>();
            imageItems = new ArrayList<>();
            ebookItems = new ArrayList<>();
            subtitleItems = new ArrayList<>();
            siteCertNames.clear();
            siteCertValues.clear();

            // Starting from null means a missing, unreadable or empty file leaves line null, the
            // whole parse block is skipped and sectionsLoaded stays 0.
            line = null;

            final File file = new File(backupFile);
            // A missing path or a directory leaves reader null, which has the same effect as an
            // empty file.
            if (file.exists() && !file.isDirectory()) {
                try {
                    final FileReader fr = new FileReader(backupFile);
                    reader = new BufferedReader(fr);
                } catch (FileNotFoundException e) {
                    Log.v("eXport-it-RestoreDB", "RestoreDB IOException file NOT found " + e);
                }
                // Only the first line is read here; the first loop tests it before reading
                // further, so "<parms>" may be on the very first line.
                if (reader != null) {
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        Log.v("eXport-it-RestoreDB", "RestoreDB can NOT read input file.");
                    }
                }
            }


            // parms section
            if (line != null) {
                while (!isEof) {
                    // Tags are matched without regard to case and anywhere in the line, so "
                    // <PARMS> x" still matches. Lowercasing with Locale.ENGLISH keeps the result
                    // the same whatever the device locale, for example under Turkish rules for
                    // 'I'.
                    if (line.toLowerCase(Locale.ENGLISH).contains("<parms>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        // On IOException line keeps its previous value, so the loop tests the same
                        // line again and retries the read on the next pass.
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // Each pass reads first and parses second, so the "<parms>" line itself is never
                // parsed. The "</parms>" line is parsed, but with no "=" it yields one field and
                // is skipped; the loop then sees it at the top and stops with it as the current
                // line.
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</parms>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        // The limit 2 splits at the first "=" only, so "servername=" gives two
                        // fields and stores an empty value, and "k=a=b" stores "a=b".
                        splitFields = line.split("=", 2);
                        // A line without "=" yields a single field and is ignored, so blank lines
                        // and stray text inside the section are harmless.
                        if (splitFields.length > 1) {
                            parmNames.add(splitFields[0]);
                            parmValues.add(splitFields[1]);
                        }
                    } else {
                        isEof = true;
                    }
                }

                // site certificate section
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<sitecertificate>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</sitecertificate>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 1) {
                            siteCertNames.add(splitFields[0]);
                            siteCertValues.add(splitFields[1]);
                        }
                    }
                    // Reaching end of file inside a section stops this section and makes every
                    // later loop skip.
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // user section
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<users>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</users>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 3) {
                            userNames.add(splitFields[0]);
                            userPasswords.add(splitFields[1]);
                            userEmails.add(splitFields[2]);
                            // a user flag shorter than two characters is stored empty
                            if (splitFields[3].length() < 2) {
                                userFlags.add("");
                            } else {
                                userFlags.add(splitFields[3]);
                            }
                            if (splitFields.length > 4) {
                                userExtras.add(splitFields[4]);
                            } else {
                                userExtras.add("");
                            }
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // categories section
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<categories>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</categories>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 1) {
                            categoryIds.add(Integer.parseInt(splitFields[0]));
                            categoryNames.add(splitFields[1]);
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // comments section
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<comments>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</comments>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 1) {
                            // The id is parsed before the reply line is seen; a non-numeric id
                            // aborts the whole restore like a category id.
                            commentIds.add(Integer.parseInt(splitFields[0]));
                            // A comment id line whose second field contains "<text>" is followed
                            // by the comment text. Without that marker, an empty text is added for
                            // the id.
                            if (splitFields[1].toLowerCase(Locale.ENGLISH).contains("<text>".toLowerCase(Locale.ENGLISH))) {
                                try {
                                    line = reader.readLine();
                                } catch (IOException e) {
                                    // do nothing
                                }
                                // collect the text lines up to the closing tag
                                String commentText = "";
                                // The text block runs from the line after the "<text>" marker up
                                // to, but not including, the first line containing "</text>". The
                                // lines are joined with CRLF, so "a" and "b" become "a\r\nb": the
                                // CRLF that SaveDB writes after the text is not part of it. The
                                // closing line is dropped and is not taken as a record.
                                while (line != null && !line.toLowerCase(Locale.ENGLISH).contains("</text>".toLowerCase(Locale.ENGLISH))) {
                                    commentText = commentText + line + "\r\n";
                                    try {
                                        line = reader.readLine();
                                    } catch (IOException e) {
                                        // do nothing
                                    }
                                }
                                // The final CRLF added by the loop is cut off; an empty block has
                                // length 0, so Math.max(0, -2) gives 0 and the stored text is "".
                                commentTexts.add(commentText.substring(0, Math.max(0, commentText.length() - 2)));
                            } else {
                                commentTexts.add("");
                            }

                            try {
                                line = reader.readLine();
                            } catch (IOException e) {
                                // do nothing
                            }
                            // A reply line such as "7|a|b|c|d|e|f" has seven fields and completes
                            // the record; a null line becomes an empty array so it takes the
                            // removal branch.
                            splitFields = line == null ? new String[0] : line.split("\\|", -1);
                            if (splitFields.length > 6) {
                                replyIds.add(Integer.parseInt(splitFields[0]));
                                replyAuthors.add(splitFields[1]);
                                replyDates.add(splitFields[2]);
                                replyTexts.add(splitFields[3]);
                                replyEmails.add(splitFields[4]);
                                replyWebsites.add(splitFields[5]);
                                replyStatuses.add(splitFields[6]);
                            } else {
                                // Undoes the id and text added for this record, keeping the
                                // comment and reply lists the same length. The short reply line is
                                // consumed here and is not parsed again as the next id line.
                                commentIds.remove(commentIds.size() - 1);
                                commentTexts.remove(commentTexts.size() - 1);
                            }
                        }
                    }
                    // A text block that runs to end of file leaves line null, which ends this
                    // section and all later ones.
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // media section
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<video>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</video>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }

                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 6) {
                            mediaName = splitFields[0];
                            mediaPath = splitFields[1];
                            mediaUrl = splitFields[2];
                            mediaThumb = splitFields[3];
                            mediaRating = splitFields[4];
                            try {
                                // A non-numeric duration falls back to 0 instead of aborting the
                                // restore, unlike the external and port sections.
                                mediaDuration = Integer.parseInt(splitFields[5]);
                            } catch (NumberFormatException e) {
                                mediaDuration = 0;
                            }
                            try {
                                // Only a positive number enables the item: "1" or "5" enables it,
                                // "0", "-1" or "yes" leave it disabled.
                                if (Integer.parseInt(splitFields[6]) > 0) {
                                    mediaEnabled = true;
                                } else {
                                    mediaEnabled = false;
                                }
                            } catch (NumberFormatException e) {
                                mediaEnabled = false;
                            }

                            // check if the item file exists
                            final File checkFile = new File(mediaUrl);
                            if (checkFile.exists()) {
                                mediaFileExists = true;
                            } else {
                                mediaFileExists = false;
                            }

                            // only keep media file items found at the restoration time
                            if (mediaFileExists) {
                                final Listelement mediaItem = new Listelement(mediaName, mediaPath, mediaUrl,
                                        mediaThumb, mediaRating, mediaDuration, mediaEnabled);
                                videoItems.add(mediaItem);
                                videoCount++;
                            }
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // Audio uses the same seven-field layout and file check as video; the section is
                // searched for only after "</video>" or the video section's end.
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<audio>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // Kept audio items go to audioItems and raise audioCount; a missing file drops the
                // line without any log.
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</audio>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 6) {
                            mediaName = splitFields[0];
                            mediaPath = splitFields[1];
                            mediaUrl = splitFields[2];
                            mediaThumb = splitFields[3];
                            mediaRating = splitFields[4];
                            try {
                                mediaDuration = Integer.parseInt(splitFields[5]);
                            } catch (NumberFormatException e) {
                                mediaDuration = 0;
                            }
                            try {
                                if (Integer.parseInt(splitFields[6]) > 0) {
                                    mediaEnabled = true;
                                } else {
                                    mediaEnabled = false;
                                }
                            } catch (NumberFormatException e) {
                                mediaEnabled = false;
                            }

                            // check if the item file exists
                            final File checkFile = new File(mediaUrl);
                            if (checkFile.exists()) {
                                mediaFileExists = true;
                            } else {
                                mediaFileExists = false;
                            }

                            // only keep media file items found at the restoration time
                            if (mediaFileExists) {
                                final Listelement mediaItem = new Listelement(mediaName, mediaPath, mediaUrl,
                                        mediaThumb, mediaRating, mediaDuration, mediaEnabled);
                                audioItems.add(mediaItem);
                                audioCount++;
                            }
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // Images follow audio in the file and use the same layout, fallbacks and existence
                // check.
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<image>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // Kept image lines become Listelement entries in imageItems; only these replace
                // the image table.
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</image>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 6) {
                            mediaName = splitFields[0];
                            mediaPath = splitFields[1];
                            mediaUrl = splitFields[2];
                            mediaThumb = splitFields[3];
                            mediaRating = splitFields[4];
                            try {
                                mediaDuration = Integer.parseInt(splitFields[5]);
                            } catch (NumberFormatException e) {
                                mediaDuration = 0;
                            }
                            try {
                                if (Integer.parseInt(splitFields[6]) > 0) {
                                    mediaEnabled = true;
                                } else {
                                    mediaEnabled = false;
                                }
                            } catch (NumberFormatException e) {
                                mediaEnabled = false;
                            }

                            // check if the item file exists
                            final File checkFile = new File(mediaUrl);
                            if (checkFile.exists()) {
                                mediaFileExists = true;
                            } else {
                                mediaFileExists = false;
                            }

                            // only keep media file items found at the restoration time
                            if (mediaFileExists) {
                                final Listelement mediaItem = new Listelement(mediaName, mediaPath, mediaUrl,
                                        mediaThumb, mediaRating, mediaDuration, mediaEnabled);
                                imageItems.add(mediaItem);
                                imageCount++;
                            }
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // Ebooks follow images; the same seven-field parsing applies.
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<ebook>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // Kept ebook items replace the ebook table through addeBook when at least one
                // survives.
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</ebook>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 6) {
                            mediaName = splitFields[0];
                            mediaPath = splitFields[1];
                            mediaUrl = splitFields[2];
                            mediaThumb = splitFields[3];
                            mediaRating = splitFields[4];
                            try {
                                mediaDuration = Integer.parseInt(splitFields[5]);
                            } catch (NumberFormatException e) {
                                mediaDuration = 0;
                            }
                            try {
                                if (Integer.parseInt(splitFields[6]) > 0) {
                                    mediaEnabled = true;
                                } else {
                                    mediaEnabled = false;
                                }
                            } catch (NumberFormatException e) {
                                mediaEnabled = false;
                            }

                            // check if the item file exists
                            final File checkFile = new File(mediaUrl);
                            if (checkFile.exists()) {
                                mediaFileExists = true;
                            } else {
                                mediaFileExists = false;
                            }

                            // only keep media file items found at the restoration time
                            if (mediaFileExists) {
                                final Listelement mediaItem = new Listelement(mediaName, mediaPath, mediaUrl,
                                        mediaThumb, mediaRating, mediaDuration, mediaEnabled);
                                ebookItems.add(mediaItem);
                                ebookCount++;
                            }
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // external media section
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<externalvideo>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</externalvideo>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        // Width, height and flag have no NumberFormatException fallback here, so
                        // one non-numeric value ends the restore before anything is written and
                        // the client gets "NOTOK".
                        if (splitFields.length > 6) {
                            externalName = splitFields[0];
                            externalPath = splitFields[1];
                            externalUrl = splitFields[2];
                            externalThumb = splitFields[3];
                            externalWidth = Integer.parseInt(splitFields[4]);
                            externalHeight = Integer.parseInt(splitFields[5]);
                            // The flag is kept in externalFlag and parsed a second time below to
                            // set mediaEnabled; only a positive value enables the item.
                            externalFlag = Integer.parseInt(splitFields[6]);
                            if (Integer.parseInt(splitFields[6]) > 0) {
                                mediaEnabled = true;
                            } else {
                                mediaEnabled = false;
                            }
                            // Index 0 of mediaTypes is "video", so every item from this section is
                            // typed as video.
                            final String externalMediaType = mediaTypes[0];
                            externalItem = new ExtUrl(externalMediaType, externalName, externalPath, externalUrl,
                                    externalThumb, externalWidth, externalHeight, mediaEnabled);
                            externalVideoItems.add(externalItem);
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // External audio follows external video and uses the same seven fields, typed with
                // mediaTypes[1], "audio".
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<externalaudio>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</externalaudio>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 6) {
                            externalName = splitFields[0];
                            externalPath = splitFields[1];
                            externalUrl = splitFields[2];
                            externalThumb = splitFields[3];
                            externalWidth = Integer.parseInt(splitFields[4]);
                            externalHeight = Integer.parseInt(splitFields[5]);
                            externalFlag = Integer.parseInt(splitFields[6]);
                            if (Integer.parseInt(splitFields[6]) > 0) {
                                mediaEnabled = true;
                            } else {
                                mediaEnabled = false;
                            }
                            final String externalMediaType = mediaTypes[1];
                            externalItem = new ExtUrl(externalMediaType, externalName, externalPath, externalUrl,
                                    externalThumb, externalWidth, externalHeight, mediaEnabled);
                            externalAudioItems.add(externalItem);
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // External images come next, typed with mediaTypes[2], "images".
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<externalimage>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</externalimage>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 6) {
                            externalName = splitFields[0];
                            externalPath = splitFields[1];
                            externalUrl = splitFields[2];
                            externalThumb = splitFields[3];
                            externalWidth = Integer.parseInt(splitFields[4]);
                            externalHeight = Integer.parseInt(splitFields[5]);
                            externalFlag = Integer.parseInt(splitFields[6]);
                            if (Integer.parseInt(splitFields[6]) > 0) {
                                mediaEnabled = true;
                            } else {
                                mediaEnabled = false;
                            }
                            final String externalMediaType = mediaTypes[2];
                            externalItem = new ExtUrl(externalMediaType, externalName, externalPath, externalUrl,
                                    externalThumb, externalWidth, externalHeight, mediaEnabled);
                            externalImageItems.add(externalItem);
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // External ebooks are the last external section, typed with mediaTypes[3],
                // "books".
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<externalebook>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</externalebook>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 6) {
                            externalName = splitFields[0];
                            externalPath = splitFields[1];
                            externalUrl = splitFields[2];
                            externalThumb = splitFields[3];
                            externalWidth = Integer.parseInt(splitFields[4]);
                            externalHeight = Integer.parseInt(splitFields[5]);
                            externalFlag = Integer.parseInt(splitFields[6]);
                            if (Integer.parseInt(splitFields[6]) > 0) {
                                mediaEnabled = true;
                            } else {
                                mediaEnabled = false;
                            }
                            final String externalMediaType = mediaTypes[3];
                            externalItem = new ExtUrl(externalMediaType, externalName, externalPath, externalUrl,
                                    externalThumb, externalWidth, externalHeight, mediaEnabled);
                            externalEbookItems.add(externalItem);
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // port mapping section
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<portmapping>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</portmapping>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 6) {
                            // Id, number and lease are parsed without a fallback, so a non-numeric
                            // value aborts the restore before the write.
                            portIds.add(Integer.parseInt(splitFields[0]));
                            portNames.add(splitFields[1]);
                            portNumbers.add(Integer.parseInt(splitFields[2]));
                            portProtocols.add(splitFields[3]);
                            portLeases.add(Integer.parseInt(splitFields[4]));
                            portHosts.add(splitFields[5]);

                            if (splitFields[6].toLowerCase(Locale.ENGLISH).contains("<text>".toLowerCase(Locale.ENGLISH))) {
                                try {
                                    line = reader.readLine();
                                } catch (IOException e) {
                                    // do nothing
                                }
                                // collect the text lines up to the closing tag
                                String portText = "";
                                while (line != null && !line.toLowerCase(Locale.ENGLISH).contains("</text>".toLowerCase(Locale.ENGLISH))) {
                                    portText = portText + line + "\r\n";
                                    try {
                                        line = reader.readLine();
                                    } catch (IOException e) {
                                        // do nothing
                                    }
                                }
                                // The port text keeps the CRLF after each line, including the
                                // last, so a one-line block "x" is stored as "x\r\n"; an empty
                                // block gives "".
                                portTexts.add(portText);
                            } else {
                                portTexts.add("");
                            }

                            try {
                                line = reader.readLine();       // portFlag|portPriority
                            } catch (IOException e) {
                                // do nothing
                            }
                            // A null line becomes an empty array, so end of file after the text
                            // block takes the removal branch like a short line does.
                            splitFields = line == null ? new String[0] : line.split("\\|", -1);
                            if (splitFields.length > 1) {
                                portFlags.add(Integer.parseInt(splitFields[0]));
                                portPriorities.add(Integer.parseInt(splitFields[1]));
                            } else {
                                // Removes the seven columns just added for this record, so each of
                                // the nine port lists keeps one entry per complete record; flags
                                // and priorities were not added, so they need no removal.
                                portIds.remove(portIds.size() - 1);
                                portNames.remove(portNames.size() - 1);
                                portNumbers.remove(portNumbers.size() - 1);
                                portProtocols.remove(portProtocols.size() - 1);
                                portLeases.remove(portLeases.size() - 1);
                                portHosts.remove(portHosts.size() - 1);
                                portTexts.remove(portTexts.size() - 1);
                            }
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // subtitle section
                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("<subtitle>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                while (!isEof) {
                    if (line.toLowerCase(Locale.ENGLISH).contains("</subtitle>".toLowerCase(Locale.ENGLISH))) {
                        break;
                    }
                    try {
                        line = reader.readLine();
                    } catch (IOException e) {
                        // do nothing
                    }
                    if (line != null) {
                        splitFields = line.split("\\|", -1);
                        if (splitFields.length > 6) {
                            mediaName = splitFields[0];
                            mediaPath = splitFields[1];
                            mediaUrl = splitFields[2];
                            mediaThumb = splitFields[3];
                            mediaRating = splitFields[4];
                            try {
                                mediaDuration = Integer.parseInt(splitFields[5]);
                            } catch (NumberFormatException e) {
                                mediaDuration = 0;
                            }
                            try {
                                if (Integer.parseInt(splitFields[6]) > 0) {
                                    mediaEnabled = true;
                                } else {
                                    mediaEnabled = false;
                                }
                            } catch (NumberFormatException e) {
                                mediaEnabled = false;
                            }

                            // check if the item file exists
                            final File checkFile = new File(mediaUrl);
                            if (checkFile.exists()) {
                                mediaFileExists = true;
                            } else {
                                mediaFileExists = false;
                            }

                            // only keep media file items found at the restoration time
                            if (mediaFileExists) {
                                final Listelement mediaItem = new Listelement(mediaName, mediaPath, mediaUrl,
                                        mediaThumb, mediaRating, mediaDuration, mediaEnabled);
                                subtitleItems.add(mediaItem);
                                subtitleCount++;
                            }
                        }
                    }
                    if (line == null || reader == null) {
                        isEof = true;
                    }
                }

                // increment sections loaded
                sectionsLoaded++;
            }

            if (reader != null) {
                try {
                    // The reader is closed here after reading; the second close in
                    // doInBackground's finally has no effect on an already closed BufferedReader.
                    reader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }

            // store each parm at its proper place in the self-variable
            itemIndex = 0;
            // Names of two characters or fewer are skipped, the rest are dispatched on their first
            // character and then compared exactly, with case. Unknown names are ignored. For
            // example "port=8080" goes to case 'p' and sets port to 8080, while "Port=8080"
            // matches nothing.
            while (itemIndex < parmNames.size()) {
                // check if the parm contains relevant data
                if (parmNames.get(itemIndex).length() > 2) {
                    switch (parmNames.get(itemIndex).charAt(0)) {
                        case 'T':
                            if (parmNames.get(itemIndex).equals("TcpBufferSizeKb")) {
                                tcpBufferSizeKb = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 'E':
                            if (parmNames.get(itemIndex).equals("EnableMulticast")) {
                                enableMulticast = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 'C':
                            if (parmNames.get(itemIndex).equals("CSSprofile")) {
                                cssProfile = parmValues.get(itemIndex);
                            }
                            if (parmNames.get(itemIndex).equals("Club")) {
                                clubId = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            if (parmNames.get(itemIndex).equals("ClubMessage")) {
                                clubMessage = parmValues.get(itemIndex);
                            }
                            if (parmNames.get(itemIndex).equals("ClubImageFile")) {
                                clubImageFile = parmValues.get(itemIndex);
                            }
                            if (parmNames.get(itemIndex).equals("ClubWebUrl")) {
                                clubWebUrl = parmValues.get(itemIndex);
                            }
                            break;

                        case 'G':
                            if (parmNames.get(itemIndex).equals("G1Selected")) {
                                g1Selected = Integer.parseInt(parmValues.get(itemIndex));
                            } else if (parmNames.get(itemIndex).equals("G2Selected")) {
                                g2Selected = Integer.parseInt(parmValues.get(itemIndex));
                            } else if (parmNames.get(itemIndex).equals("G3Selected")) {
                                g3Selected = Integer.parseInt(parmValues.get(itemIndex));
                            } else if (parmNames.get(itemIndex).equals("G4Selected")) {
                                g4Selected = Integer.parseInt(parmValues.get(itemIndex));
                            } else if (parmNames.get(itemIndex).equals("Group1")) {
                                group1 = parmValues.get(itemIndex);
                            } else if (parmNames.get(itemIndex).equals("Group2")) {
                                group2 = parmValues.get(itemIndex);
                            } else if (parmNames.get(itemIndex).equals("Group3")) {
                                group3 = parmValues.get(itemIndex);
                            } else if (parmNames.get(itemIndex).equals("Group4")) {
                                group4 = parmValues.get(itemIndex);
                            }
                            break;

                        case 'p':
                            if (parmNames.get(itemIndex).equals("port")) {
                                port = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 'm':
                            if (parmNames.get(itemIndex).equals("maxLine")) {
                                maxLine = Integer.parseInt(parmValues.get(itemIndex));
                            } else if (parmNames.get(itemIndex).equals("maxResults")) {
                                // parseInt limits the value to the int range before it is widened
                                // into the static long.
                                maxResults = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 'M':
                            if (parmNames.get(itemIndex).equals("MediaServerport")) {
                                mediaServerPort = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 'N':
                            if (parmNames.get(itemIndex).equals("NoExtAccess")) {
                                noExtAccess = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 'I':
                            if (parmNames.get(itemIndex).equals("IPv6")) {
                                ipv6 = Integer.parseInt(parmValues.get(itemIndex));
                            } else if (parmNames.get(itemIndex).equals("ImageDisplayDelay")) {
                                imageDisplayDelay = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 'W':
                            // Uses contains instead of equals, so any name starting with 'W' that
                            // contains "WifiAP", such as "WifiAPmode", also sets wifiAp.
                            if (parmNames.get(itemIndex).contains("WifiAP")) {
                                wifiAp = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            if (parmNames.get(itemIndex).equals("WifiKey")) {
                                wifiKey = parmValues.get(itemIndex);
                            }
                            if (parmNames.get(itemIndex).equals("WifiSSID")) {
                                wifiSsid = parmValues.get(itemIndex);
                            }
                            break;

                        case 'l':
                            // Example: with lang "fr" and no device language list, the internal
                            // search finds "fr" at index 18, so langIndex becomes 18; with lang
                            // "xx" nothing matches and the English fallback below applies.
                            if (parmNames.get(itemIndex).equals("lang")) {
                                lang = parmValues.get(itemIndex);
                                // search local language from the system
                                langIndex = 0;
                                langMatched = Boolean.FALSE;
                                // The device language list is read through SplitInstallManager only on
                                // Android 5.0 (Lollipop) and later. Older versions, or a null
                                // SplitInstallManager, mark system languages unsupported and use the
                                // internal list.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    final SplitInstallManager localeSettings = SplitInstallManagerFactory.create(context);
                                    if (localeSettings != null) {
                                        languageEntries = new ArrayList<>();
                                        // getInstalledLanguages returns the language codes of the
                                        // language splits installed through Play; the result
                                        // replaces the static selectedLanguages.
                                        selectedLanguages = localeSettings.getInstalledLanguages();
                                        boolean systemLanguagesFound;
                                        if (!selectedLanguages.isEmpty()) {
                                            for (final String selectedLanguage : selectedLanguages) {
                                                if (selectedLanguage.length() > 0) {
                                                    // Despite its name, codeLength holds the index of
                                                    // the matching code: "fr" gives 18 and the name "fr
                                                    // - French". It stays -1 when the code is unknown,
                                                    // and such a language is not added.
                                                    int codeLength = -1;
                                                    for (int v = 0; v < languageCodes.length; v++)
                                                        if (languageCodes[v].equals(selectedLanguage)) {
                                                            codeLength = v;
                                                        }
                                                    if (codeLength >= 0) {
                                                        final String languageStr = languageNames[codeLength];
                                                        final InstalledLanguage langEntry = new InstalledLanguage(selectedLanguage, languageStr, codeLength, true);
                                                        languageEntries.add(langEntry);
                                                    }
                                                }
                                            }
                                            // A non-empty set counts as found even when none of
                                            // its codes are in languageCodes; languageEntries is
                                            // then empty, the stored language cannot match and
                                            // English is chosen.
                                            systemLanguagesFound = true;
                                        } else {
                                            systemLanguagesFound = false;
                                        }
                                        systemLanguagesSupported = systemLanguagesFound;
                                    } else {
                                        systemLanguagesSupported = false;
                                        languageEntries = new ArrayList<>();
                                    }
                                } else {
                                    systemLanguagesSupported = false;
                                    languageEntries = new ArrayList<>();
                                }

                                // look for the stored language among the device languages, or else in the internal list
                                if (systemLanguagesSupported) {
                                    // Neither search stops at the first hit, so a later match
                                    // overwrites langIndex; both searches compare the whole code
                                    // exactly, so "zh-rHK" does not match "zh".
                                    for (int l = 0; l < languageEntries.size(); l++) {
                                        if (languageEntries.get(l).getLang().equals(lang)) {
                                            langIndex = languageEntries.get(l).getIndex();
                                            langMatched = Boolean.TRUE;
                                        }
                                    }
                                } else {
                                    for (int v = 0; v < languageCodes.length; v++) {
                                        if (languageCodes[v].equals(lang)) {
                                            langIndex = v;
                                            langMatched = Boolean.TRUE;
                                        }
                                    }
                                }

                                systemLanguage = RestoreDB.this.getResources().getConfiguration().locale.getLanguage();
                                // if no match is found, English is selected by default
                                if (!langMatched) {
                                    // Index 13 of languageCodes is "en", so index and code stay
                                    // consistent in the fallback.
                                    langIndex = 13;
                                    lang = "en";
                                }
                            }
                            break;

                        case 'S':
                            if (parmNames.get(itemIndex).equals("ScanFS")) {
                                scanFs = Integer.parseInt(parmValues.get(itemIndex));
                            } else if (parmNames.get(itemIndex).equals("SendSMS")) {
                                sendSms = Integer.parseInt(parmValues.get(itemIndex));
                            } else if (parmNames.get(itemIndex).equals("Sendemail")) {
                                sendEmail = Integer.parseInt(parmValues.get(itemIndex));
                            } else if (parmNames.get(itemIndex).equals("SiteCertificateDirectory")) {
                                siteCertificateDirectory = parmValues.get(itemIndex);
                            } else if (parmNames.get(itemIndex).equals("SiteCertificateDate")) {
                                siteCertificateDate = parmValues.get(itemIndex);
                            }
                            break;

                        case 's':
                            if (parmNames.get(itemIndex).equals("selfSigned")) {
                                selfSigned = Integer.parseInt(parmValues.get(itemIndex));
                            } else if (parmNames.get(itemIndex).equals("servername")) {
                                serverName = parmValues.get(itemIndex);
                            }
                            break;

                        case 'e':
                            if (parmNames.get(itemIndex).equals("external_port")) {
                                externalPort = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 't':
                            if (parmNames.get(itemIndex).equals("textSize")) {
                                textSize = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 'n':
                            if (parmNames.get(itemIndex).equals("noHttp")) {
                                noHttp = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 'H':
                            if (parmNames.get(itemIndex).equals("HomePage")) {
                                restoredHomePage = parmValues.get(itemIndex);
                            } else if (parmNames.get(itemIndex).equals("HttpsPort")) {
                                httpsPort = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 'B':
                            if (parmNames.get(itemIndex).equals("BufferNb")) {
                                bufferNb = Integer.parseInt(parmValues.get(itemIndex));
                            } else if (parmNames.get(itemIndex).equals("BackupFS")) {
                                backupFs = parmValues.get(itemIndex);
                            } else if (parmNames.get(itemIndex).equals("BackupDir")) {
                                backupDir = parmValues.get(itemIndex);
                            } else if (parmNames.get(itemIndex).equals("BackupFileName")) {
                                backupFileName = parmValues.get(itemIndex);
                            }
                            break;

                        case 'D':
                            if (parmNames.get(itemIndex).equals("DefaultCategory")) {
                                defaultCategory = parmValues.get(itemIndex);
                            } else if (parmNames.get(itemIndex).equals("DefaultHomePageSelected")) {
                                defaultHomePageSelected = Integer.parseInt(parmValues.get(itemIndex));
                            }
                            break;

                        case 'U':
                            if (parmNames.get(itemIndex).equals("UpnpDefaultCategory")) {
                                upnpDefaultCategory = parmValues.get(itemIndex);
                            }
                            break;

                        default:
                            break;
                    }
                }
                itemIndex++;
            }

            // Reset before the checks, and the helper and database are fetched again, because
            // ServiceParams may have changed while the file was being read.
            writeRequested = false;
            dbHelper = ServiceParams.getDbHelper();

            database = ServiceParams.getDbW();

            // The helper and database shared through ServiceParams are reused. When they are missing,
            // they are created here and registered back into ServiceParams so later callers share the
            // same ones.
            if (dbHelper == null) {
                try {
                    // exportitDB is built on the application context so the helper registered in
                    // ServiceParams does not hold this service.
                    dbHelper = new exportitDB(context.getApplicationContext());
                    ServiceParams.setDbHelper(dbHelper);
                } catch (SQLiteException e) {
                    writeRequested = false;
                }
            }

            if (dbHelper != null) {
                if (database == null) {
                    try {
                        database = dbHelper.getWritableDatabase();
                        // Write-ahead logging is enabled only when this code opens the database
                        // itself. A database taken from ServiceParams keeps its existing mode.
                        database.enableWriteAheadLogging();
                        ServiceParams.setDbW(database);
                    } catch (SQLiteException e) {
                        database = null;
                        writeRequested = false;
                    }
                }

                if (database != null) {
                    // A closed database, one this thread already locks, or one already inside a
                    // transaction is not written to: database becomes null, writeRequested stays
                    // false, and sectionsLoaded stays at 1.
                    if (!database.isOpen() || database.isDbLockedByCurrentThread() || database.inTransaction()) {
                        database = null;
                    } else {
                        writeRequested = true;
                    }
                }
            }

            // save the restored data into the database, once a file was read: without one the
            // settings would be rewritten from the defaults
            if (writeRequested && database != null && sectionsLoaded > 0) {
                // All deletes and inserts commit together. If any of them throws a
                // RuntimeException, setTransactionSuccessful is never reached and endTransaction
                // rolls everything back, including the parms delete.
                database.beginTransaction();
                try {
                    // replace the parms table content
                    database.delete("parms", null, null);
                    exportitDB.addParm(database, "servername", serverName);
                    exportitDB.addParm(database, "lang", lang);
                    exportitDB.addParm(database, "maxLine", Integer.toString(maxLine));
                    exportitDB.addParm(database, "textSize", Integer.toString(textSize));
                    exportitDB.addParm(database, "port", Integer.toString(port));
                    exportitDB.addParm(database, "MediaServerport", Integer.toString(mediaServerPort));
                    exportitDB.addParm(database, "external_port", Integer.toString(externalPort));
                    exportitDB.addParm(database, "HttpsPort", Integer.toString(httpsPort));
                    exportitDB.addParm(database, "TcpBufferSizeKb", Integer.toString(tcpBufferSizeKb));
                    exportitDB.addParm(database, "BufferNb", Integer.toString(bufferNb));
                    exportitDB.addParm(database, "HomePage", restoredHomePage);
                    exportitDB.addParm(database, "CSSprofile", cssProfile);
                    exportitDB.addParm(database, "Group1", group1);
                    exportitDB.addParm(database, "Group2", group2);
                    exportitDB.addParm(database, "Group3", group3);
                    exportitDB.addParm(database, "Group4", group4);
                    exportitDB.addParm(database, "maxResults", Long.toString(maxResults));
                    exportitDB.addParm(database, "G1Selected", Integer.toString(g1Selected));
                    exportitDB.addParm(database, "G2Selected", Integer.toString(g2Selected));
                    exportitDB.addParm(database, "G3Selected", Integer.toString(g3Selected));
                    exportitDB.addParm(database, "G4Selected", Integer.toString(g4Selected));
                    exportitDB.addParm(database, "DefaultHomePageSelected", Integer.toString(defaultHomePageSelected));
                    exportitDB.addParm(database, "ScanFS", Integer.toString(scanFs));
                    exportitDB.addParm(database, "SendSMS", Integer.toString(sendSms));
                    exportitDB.addParm(database, "Sendemail", Integer.toString(sendEmail));
                    exportitDB.addParm(database, "noHttp", Integer.toString(noHttp));
                    exportitDB.addParm(database, "selfSigned", Integer.toString(selfSigned));
                    exportitDB.addParm(database, "DefaultCategory", defaultCategory);
                    exportitDB.addParm(database, "UpnpDefaultCategory", upnpDefaultCategory);
                    exportitDB.addParm(database, "BackupFS", backupFs);
                    exportitDB.addParm(database, "BackupDir", backupDir);
                    exportitDB.addParm(database, "BackupFileName", backupFileName);
                    exportitDB.addParm(database, "IPv6", Integer.toString(ipv6));
                    exportitDB.addParm(database, "Club", Integer.toString(clubId));
                    exportitDB.addParm(database, "ClubMessage", clubMessage);
                    exportitDB.addParm(database, "ClubImageFile", clubImageFile);
                    if (clubWebUrl.length() < 5) {
                        clubWebUrl = "www.club-site.example";
                    }
                    exportitDB.addParm(database, "ClubWebUrl", clubWebUrl);
                    exportitDB.addParm(database, "NoExtAccess", Integer.toString(noExtAccess));
                    exportitDB.addParm(database, "WifiAP", Integer.toString(wifiAp));
                    exportitDB.addParm(database, "WifiSSID", wifiSsid);
                    exportitDB.addParm(database, "WifiKey", wifiKey);
                    exportitDB.addParm(database, "EnableMulticast", Integer.toString(enableMulticast));
                    exportitDB.addParm(database, "ImageDisplayDelay", Integer.toString(imageDisplayDelay));
                    exportitDB.addParm(database, "SiteCertificateDirectory", siteCertificateDirectory);
                    exportitDB.addParm(database, "SiteCertificateDate", siteCertificateDate);

                    // Each of the other tables is replaced only when the backup yielded at least
                    // one entry for it; an empty or missing section leaves the existing rows
                    // untouched.
                    if (siteCertNames.size() > 0) {
                        database.delete("sitecertificate", null, null);
                        for (int cc = 0; cc < siteCertNames.size(); cc++) {
                            exportitDB.insertSiteCertificate(database, cc, siteCertNames.get(cc), siteCertValues.get(cc));
                        }
                    }

                    if (userNames.size() > 0) {
                        database.delete("users", null, null);
                        for (int cc = 0; cc < userNames.size(); cc++) {
                            String password = "";
                            String hash = "";
                            try {
                                // Backup passwords are hex-encoded UTF-8 text: "616263" decodes to
                                // "abc". The decoded text is encrypted with SimpleCrypto, and only
                                // that stored form goes to the users table. Errors are swallowed
                                // here, so one bad entry does not abort the transaction.
                                final byte[] tmp = hexToBytes(userPasswords.get(cc));
                                // An empty hex string leaves password as "", and that empty text
                                // is still encrypted; a decoding or encryption error leaves hash
                                // at "" and the user is still added.
                                if (tmp.length > 0) {
                                    password = new String(tmp, "UTF-8");
                                }
                                hash = SimpleCrypto.encrypt("PLACEHOLDER_CRYPTO_KEY", password);
                            } catch (Exception ignored) {
                            }
                            exportitDB.addUser(database, userNames.get(cc), hash,
                                    userEmails.get(cc), userExtras.get(cc), userFlags.get(cc));
                        }
                    }

                    if (categoryIds.size() > 0) {
                        database.delete("categories", null, null);
                        for (int cc = 0; cc < categoryNames.size(); cc++) {
                            // Both lists grow in pairs, so looping over names with the id size as
                            // guard reads matching indexes.
                            exportitDB.addCategory(database, categoryIds.get(cc), categoryNames.get(cc));
                        }
                    }

                    // Guarded by replyIds but looping over commentIds; the removal branch in the
                    // comments section keeps the two lists the same length, so each index has a
                    // reply.
                    if (replyIds.size() > 0) {
                        database.delete("comments", null, null);
                        for (int cc = 0; cc < commentIds.size(); cc++) {
                            exportitDB.insertComment(database, commentIds.get(cc), commentTexts.get(cc),
                                    replyIds.get(cc), replyAuthors.get(cc), replyDates.get(cc),
                                    replyTexts.get(cc), replyEmails.get(cc), replyWebsites.get(cc),
                                    replyStatuses.get(cc));
                        }
                    }

                    if (videoItems.size() > 0) {
                        database.delete("video", null, null);
                        for (int cc = 0; cc < videoItems.size(); cc++) {
                            exportitDB.addVideo(database, videoItems.get(cc));
                        }
                    }

                    if (audioItems.size() > 0) {
                        database.delete("audio", null, null);
                        for (int cc = 0; cc < audioItems.size(); cc++) {
                            exportitDB.addAudio(database, audioItems.get(cc));
                        }
                    }

                    if (imageItems.size() > 0) {
                        database.delete("image", null, null);
                        for (int cc = 0; cc < imageItems.size(); cc++) {
                            exportitDB.addImage(database, imageItems.get(cc));
                        }
                    }

                    if (ebookItems.size() > 0) {
                        database.delete("ebook", null, null);
                        for (int cc = 0; cc < ebookItems.size(); cc++) {
                            exportitDB.addeBook(database, ebookItems.get(cc));
                        }
                    }

                    if (subtitleItems.size() > 0) {
                        database.delete("subtitle", null, null);
                        for (int cc = 0; cc < subtitleItems.size(); cc++) {
                            exportitDB.addSubtitle(database, subtitleItems.get(cc));
                        }
                    }

                    if (externalVideoItems.size() > 0) {
                        database.delete("externalvideo", null, null);
                        for (int cc = 0; cc < externalVideoItems.size(); cc++) {
                            externalItem = externalVideoItems.get(cc);
                            // The stored external id is the list position plus one: the first item
                            // gets 1, the second 2, whatever the file's order.
                            exportitDB.addExternalVideo(database, cc + 1, externalItem.getTitle(), externalItem.getUrl(),
                                    externalItem.getMime(), externalItem.getEncoding(), externalItem.getLength(), externalItem.getCategory(),
                                    externalItem.isSelected() ? 1 : 0);
                        }
                    }

                    if (externalAudioItems.size() > 0) {
                        database.delete("externalaudio", null, null);
                        for (int cc = 0; cc < externalAudioItems.size(); cc++) {
                            externalItem = externalAudioItems.get(cc);
                            exportitDB.addExternalAudio(database, cc + 1, externalItem.getTitle(), externalItem.getUrl(),
                                    externalItem.getMime(), externalItem.getEncoding(), externalItem.getLength(), externalItem.getCategory(),
                                    externalItem.isSelected() ? 1 : 0);
                        }
                    }

                    if (externalImageItems.size() > 0) {
                        database.delete("externalimage", null, null);
                        for (int cc = 0; cc < externalImageItems.size(); cc++) {
                            externalItem = externalImageItems.get(cc);
                            exportitDB.addExternalImage(database, cc + 1, externalItem.getTitle(), externalItem.getUrl(),
                                    externalItem.getMime(), externalItem.getEncoding(), externalItem.getLength(), externalItem.getCategory(),
                                    externalItem.isSelected() ? 1 : 0);
                        }
                    }

                    if (externalEbookItems.size() > 0) {
                        database.delete("externalebook", null, null);
                        for (int cc = 0; cc < externalEbookItems.size(); cc++) {
                            externalItem = externalEbookItems.get(cc);
                            exportitDB.addExternalEbook(database, cc + 1, externalItem.getTitle(), externalItem.getUrl(),
                                    externalItem.getMime(), externalItem.getEncoding(), externalItem.getLength(), externalItem.getCategory(),
                                    externalItem.isSelected() ? 1 : 0);
                        }
                    }

                    if (portIds.size() > 0) {
                        database.delete("portmapping", null, null);
                        for (int p = 0; p < portIds.size(); p++) {
                            // The list index p is passed as well as the stored id, so rows also
                            // record their position in the backup.
                            exportitDB.insertPortMapping(database, portIds.get(p), portNames.get(p), portNumbers.get(p),
                                    portProtocols.get(p), portLeases.get(p), portHosts.get(p),
                                    p, portTexts.get(p),
                                    portFlags.get(p), portPriorities.get(p));
                        }
                    }
                    // Marks the transaction for commit before endTransaction runs; sectionsLoaded
                    // can reach 2 only after this line.
                    database.setTransactionSuccessful();

                    // increment sections loaded
                    sectionsLoaded++;
                } finally {
                    database.endTransaction();
                }
            }

            // both the file reading and the database writing have been done
            if (sectionsLoaded > 1) {
                // the restored users and categories, where ConfigUsers and the other dialogs read them
                eXportitServer.loadUsers(database);
                if (clientMessenger != null) {
                    // Message.obtain with a null target handler; the client tells success from
                    // failure by the what value 3611 or 3612 and the string object.
                    pendingMessage = Message.obtain(null, 3611, 0, 0, "OK");
                } else {
                    // Without a client messenger there is no one to tell, so restore returns
                    // without a reply.
                    return null;
                }
            } else {
                if (clientMessenger != null) {
                    pendingMessage = Message.obtain(null, 3612, 0, 0, "NOTOK");
                } else {
                    return null;
                }
            }

            try {
                // A RemoteException means the client's process is gone; the restored data stays
                // committed either way.
                clientMessenger.send(pendingMessage);
            } catch (RemoteException e) {
                // do nothing
            }
            return null;
        }

        @Override
        public final void doInBackground(String... params) {
            try {
                restore();
            } catch (RuntimeException e) {
                // a field that is no number, or an insert that fails and is rolled back, ends the
                // restore early: the client still hears that nothing was restored
                if (clientMessenger != null) {
                    try {
                        clientMessenger.send(Message.obtain(null, 3612, 0, 0, "NOTOK"));
                    } catch (RemoteException re) {
                        // do nothing
                    }
                }
            } finally {
                // Closes the reader left open when restore threw in the middle of a section.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
                // stopSelf with no start id stops the service after every run, whether the restore
                // succeeded or not.
                RestoreDB.this.stopSelf();
            }
        }
    }
}
