/*
 * Shows a full-screen dialog that keeps lists of remote media addresses in four groups (video,
 * audio, images, books) and can download one of them. A typed address is checked on a background
 * AsyncTask: a direct header probe, or the YouTube or Vimeo helper. Each successful task sends
 * EXTERNAL_URL_GET_INFO to the dialog's own Handler, which builds an ExtUrl from the shared
 * external_* fields, adds it to the list chosen by group_idx and redraws the table with ShowUrl.
 * When the database handle is usable at opening, getDbParms reads settings and stored entries from
 * the SQLite database shared through ServiceParams. Save rewrites the four external tables in one
 * transaction and, when the entry count changed, merges the entries into the Elementtable media
 * lists. The four lists and the database handles are static and outlive each dialog, while the
 * getting_data flag makes Add, Modify, Delete, Save, the spinners and the text watcher ignore
 * input until a running probe has reported back.
 */
package com.lorvivan.exportit.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.exportit.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Scanner;
import java.util.StringTokenizer;

/**
 * Extends Dialog rather than Activity, so its setup happens in onCreate when the dialog is first
 * shown, and the Close button ends it with cancel(). Static fields keep their values across dialog
 * instances for as long as the process lives, which is how edited lists survive a close without
 * saving.
 */
public class ExternalURL extends Dialog {

    public static final String LOGTAG = "eXport-it-ExternalURL";
    public static final String PREFS_EXTERNALURL = "eXport-itExternalURL";
    static final String dbName = "exportitDB";
    private static final String DB_NAME = "exportit.db";
    private static final int DB_VERSION = 9;
    /**
     * Download status codes. incomingHandler hides the progress bar on MESSAGE_DOWNLOAD_COMPLETE
     * and MESSAGE_ENCOUNTERED_ERROR; the other codes in this group match no case in its switch.
     */
    public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
    public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
    public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
    public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
    public static final int MESSAGE_CONNECTING_STARTED = 1004;
    public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;
    /**
     * Sent by the probe tasks to externalUrlMessenger when a probe succeeds. Its handler case is
     * the only place a probed address is added to a list, so the add runs on the main thread after
     * the task's onPostExecute has returned.
     */
    public static final int EXTERNAL_URL_GET_INFO = 6543;
    /**
     * Holds the Intent last built by the download prompt's OK button; being public and static, it
     * stays reachable after the dialog is gone.
     */
    public static Intent intentD;
    private static Messenger outMessenger = null;
    private static Messenger configPage2Messenger = null;
    private static Messenger ServiceMessenger = null;
    private static String GroupName1 = "";
    private static String GroupName2 = "";
    private static String GroupName3 = "";
    private static String GroupName4 = "";
    private static String CurrentGroup = "";
    /**
     * Labels for the group spinner, indexed like group_idx: 0 video, 1 audio, 2 images, 3 books.
     * onCreate overwrites the first four slots with localized names and the fifth stays blank; new
     * ExtUrl objects also take their group name from here.
     */
    private static String[] group_list = {"video", "audio", "images", "books", " "};
    /**
     * Each onCreate appends the four localized group names plus a blank entry; because the list is
     * static, it grows by five entries for every dialog opening in the process.
     */
    private static ArrayList<String> group_tab = new ArrayList<String>();
    /**
     * Index of the group that the table, the checkboxes, Modify, Delete and the message handler
     * act on. The group spinner changes it, Add changes it when the address suffix names a known
     * type, and it is saved under "GROUPIDX".
     */
    private static int group_idx = 0;
    /**
     * Working copies of the entries per group. getDbParms replaces them with fresh lists read from
     * the database for each new dialog instance; the buttons and the handler edit them in memory,
     * and only Save writes them back.
     */
    private static ArrayList<ExtUrl> ext_url_video = new ArrayList<ExtUrl>();
    private static ArrayList<ExtUrl> ext_url_audio = new ArrayList<ExtUrl>();
    private static ArrayList<ExtUrl> ext_url_image = new ArrayList<ExtUrl>();
    private static ArrayList<ExtUrl> ext_url_ebook = new ArrayList<ExtUrl>();
    /**
     * Database helper and writable handle shared with the services through ServiceParams. This
     * class creates them only when ServiceParams has none, then stores the new objects back so the
     * next user reuses them.
     */
    private static SQLiteDatabase dbW = null;
    private static exportitDB dbHelper = null;
    /**
     * Starts as a string of 1000 NUL characters. It becomes the address of the current entry after
     * a probe, a row click or a load, and Download uses it as the source address.
     */
    private static String external_url = new String(new char[1000]);
    /**
     * Results of the latest probe or row click. The background tasks, the Modify button and the
     * message handler all share them, and the handler copies them into a new ExtUrl.
     */
    private static String external_url_mime = "";
    private static String external_url_encoding = "";
    private static int external_url_cat = 0;
    private static int external_url_length = 0;
    private static int external_url_selected = 0;
    /**
     * Current text of the address box. The text watcher keeps it in step and saves it under
     * "NEWURL"; Add probes it and Modify stores it.
     */
    private static String newUrl = new String(new char[1000]);
    private static String AccLvlCat1 = "Owner";
    private static String AccLvlCat2 = "Family";
    private static String AccLvlCat3 = "Friends";
    private static ArrayList<String> category_name = new ArrayList<String>();
    /**
     * getDbParms overwrites DefaultCategory from the parms table. DefaultCat is the int fallback
     * for the "CATEGORY" preference.
     */
    private static String DefaultCategory = "0";
    private static int DefaultCat = 0;
    /**
     * Last stream address resolved by the YouTube task and by the Vimeo task respectively.
     */
    private static String YTurl = new String(new char[1000]);
    private static String vimeo_url = new String(new char[1000]);
    /**
     * Candidate mount points for downloads, filled, intersected and filtered by the helpers that
     * GetFile calls.
     */
    private static ArrayList<String> mMounts = new ArrayList<String>();
    private static ArrayList<String> mVold = new ArrayList<String>();
    private static boolean DataCollectionRunning = false;
    private static boolean DataUpdateRunning = false;
    /**
     * Maps a lowercase file extension to a MIME type. Add looks up the address suffix here before
     * the probe, so a direct file keeps this type unless the server answers with an html type.
     */
    private static Hashtable theMimeTypes = new Hashtable();
    DisplayMetrics metrics;
    int width;
    Display currentDisplay;
    /**
     * Built while the dialog is constructed, so its incomingHandler binds to that thread's Looper.
     * The probe tasks post to it, and the download Intent hands it to DownLoaderService as
     * "MESSENGER".
     */
    public final Messenger externalUrlMessenger = new Messenger(new incomingHandler());
    private LayoutInflater factory;
    // vars for dialogs
    private AlertDialog.Builder alert;
    private AlertDialog directoryPrompt;
    private TextView extUrl_mime, extUrl_encoding, extUrl_length, error;
    private Spinner GAccessLvl, extUrlGroup, AccessLvl, FileSystems;
    private ArrayAdapter<String> FileSysAdapter;
    private Button delUrl, addUrl, modUrl, download, saveExtUrl, closeExtUrl;
    private Resources res;
    private RadioButton BV1, BV2, BV3, BV4, BV5, BV6, BV7, BV8, FS1, FS2, FS3, FS4;
    private ServiceParams srvparms;
    private Bundle bundle = new Bundle();
    private Context context;
    private Boolean L2R = true;
    private String language = "en";
    private String ServerName = "eXport-it";
    private Locale locale = null;
    private Locale syslocale = null;
    private SharedPreferences settings;
    private Elementtable eTable;
    private ScrollView extUrlScroll;
    private TableLayout extUrltable = null;
    private TableRow extUrlrow = null;
    /**
     * Checkbox and title views of the rows on screen, stored by list index. ShowUrl writes slot i
     * for row i, so each group has room for 99 rows.
     */
    private CheckBox[] exturlcb = new CheckBox[99];
    private TextView[] exturlnam = new TextView[99];
    private EditText inputUrl = null;
    private Message msg;
    private SharedPreferences.Editor editor;
    private ExtUrl ext_url0 = null;
    private ExtUrl ext_url1 = null;
    private ExtUrl ext_url2 = null;
    private ExtUrl ext_url3 = null;
    /**
     * Pixels taken off one side of the window on some devices. The GAccessLvl listener and
     * addExternalUrls declare locals with the same name that hide this field.
     */
    private int l = 0;
    /**
     * Category index given to entries created by the handler or by Modify. The GAccessLvl spinner
     * sets it, including when a row click selects that row's category; it is saved under
     * "CATEGORY".
     */
    private int newCategory = 0;
    /**
     * Labels of the category spinner: three localized names, or every category name from the
     * database when at least four have been loaded.
     */
    private String[] access_lvl = {"owner", "family", "friends"};
    /**
     * Index of the highlighted row in the current group; 9999 means no selection. Modify and
     * Delete check 0 <= r < size, so they do nothing while r holds 9999.
     */
    private int r = 9999;
    /**
     * True while a probe task runs. Add, Modify, Delete, Save, both spinners and the text watcher
     * test it and ignore input while it is set; each successful probe clears it in onPostExecute
     * and again in the handler.
     */
    private boolean getting_data = false;
    private String YTid = "";
    /**
     * Target root and relative directory for downloads; GetFile and its OK button overwrite both
     * from the user's choice.
     */
    private String ExtStorageDir = "/mnt/extsd";
    private String saved_files_dir = "/saved_files";
    private EditText input1, input2;
    private View textEntryView = null;
    /**
     * Per-instance flag, so each new dialog reloads the lists from the database once; getDbParms
     * sets it to false after that load.
     */
    private boolean initial_startup = true;
    /**
     * Address shown in the box on opening and put back there by the YouTube task; the text watcher
     * keeps it in step with newUrl.
     */
    private String saved_url = "http://";
    private String wk_zone = "";
    private boolean getDbParmsRunning = false;
    private ProgressBar progressbar;
    private boolean onKindle = false;
    private int Height;
    private int Width;
    /**
     * Loop indices held as fields, so any method that loops with i or k changes them for every
     * other method; the group spinner listener also writes i.
     */
    int i = 0;
    int j = 0;
    int k = 0;
    int n = 0;
    int type = 0;
    private int text_size = 3;
    private boolean selected = false;
    /**
     * Entry counts. getDbParms sets child_nb to the number of entries loaded and Save compares
     * against it; addExternalUrls reuses the per-type counters for the merged media lists.
     */
    int group_nb = 0;
    int g_nb = 0;
    int c_nb = 0;
    int child_nb = 0;
    int video_nb = 0;
    int audio_nb = 0;
    int image_nb = 0;
    int ebook_nb = 0;
    private Listelement item2 = null;
    private Listelement item = null;
    private ArrayList<Listelement> videoItems = new ArrayList<Listelement>();
    private ArrayList<Listelement> audioItems = new ArrayList<Listelement>();
    private ArrayList<Listelement> imageItems = new ArrayList<Listelement>();
    private ArrayList<Listelement> ebookItems = new ArrayList<Listelement>();
    private ArrayList<Listelement> videoItems2 = new ArrayList<Listelement>();
    private ArrayList<Listelement> audioItems2 = new ArrayList<Listelement>();
    private ArrayList<Listelement> imageItems2 = new ArrayList<Listelement>();
    private ArrayList<Listelement> ebookItems2 = new ArrayList<Listelement>();
    /**
     * Number of external entries added by the last addExternalUrls call. Save sends code 9101 to
     * the service when it stays 0.
     */
    private int totItems = 0;
    private String id = "";
    private String filepath = "";
    private String url = "";
    private String duration = "0";
    private String title = "";
    private int category = 0;
    private boolean ExternalUrlRunning = false;
    private String msg2 = "";
    /**
     * Set when the shared handle is open, not locked by this thread and not inside a transaction;
     * onCreate starts getDbParms only when it is true.
     */
    private boolean DBisUsable = false;
    private String query = "";
    /**
     * True while Save rewrites the tables; onBackPressed ignores Back while it is set.
     */
    private boolean savingDB = false;
    private String error_text = "";
    private String external_title = "";

    static {
        // StringTokenizer with default delimiters splits on spaces, tabs and newlines, so the
        // padding only separates tokens and the text reads as extension, type, extension, type.
        // For example "m4a   \taudio/mp4a-latm" yields the key "m4a" with the value
        // "audio/mp4a-latm".
        StringTokenizer st = new StringTokenizer(
                "css\t\ttext/css "
                        + "htm\t\ttext/html "
                        + "html\t\ttext/html "
                        + "xml\t\ttext/xml "
                        + "txt\t\ttext/plain "
                        + "asc\t\ttext/plain "
                        + "gif\t\timage/gif "
                        + "jpg\t\timage/jpeg "
                        + "jpeg\t\timage/jpeg "
                        + "png\t\timage/png "
                        + "mp3\t\taudio/mpeg "
                        + "m4a   \taudio/mp4a-latm "
                        + "m3u\t\taudio/mpeg-url "
                        + "oga\t\taudio/ogg "
                        + "ogg\t\taudio/ogg "
                        + "webm\t\tvideo/webm "
                        + "mkv\t\tvideo/x-matroska "
                        + "mka\t\taudio/x-matroska "
                        + "mp4\t\tvideo/mp4 "
                        + "m4v\t\tvideo/mp4 "
                        + "3gp\t\tvideo/3gpp "
                        + "3gpp\t\tvideo/3gpp "
                        + "3g2\t\tvideo/3gpp2 "
                        + "3gpp2\tvideo/3gpp2 "
                        + "avi\t\tvideo/x-msvideo "
                        + "ogv\t\tvideo/ogg "
                        + "mpg\t\tvideo/mpeg "
                        + "mpeg\t\tvideo/mpeg "
                        + "flv\t\tvideo/x-flv "
                        + "mov\t\tvideo/quicktime "
                        + "wmv\t\tvideo/x-ms-wmv "
                        + "swf\t\tapplication/x-shockwave-flash "
                        + "js\t\tapplication/javascript "
                        + "pdf\t\tapplication/pdf "
                        + "prc\t\tapplication/x-mobipocket-ebook "
                        + "mobi \tapplication/x-mobipocket-ebook "
                        + "pdb\t\tapplication/x-palmreader "
                        + "epub\t\tapplication/epub+zip "
                        + "djvu\t\timage/x.djvu "
                        + "fb2\t\ttext/xml "
                        + "doc\t\tapplication/msword "
                        + "zip\t\tapplication/octet-stream "
                        + "exe\t\tapplication/octet-stream "
                        + "class\tapplication/octet-stream ");
        // Tokens are consumed in pairs, so the table text must keep an even token count. A lone
        // extension would make the second nextToken throw NoSuchElementException while the class
        // initializes.
        while (st.hasMoreTokens()) {
            theMimeTypes.put(st.nextToken(),
                    st.nextToken());
        }
    }

    /**
     * Applies the translucent no-title theme. The context is kept for inflating views, reading
     * preferences and resources, and starting the download service.
     */
    public ExternalURL(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
    }

    /**
     * Sets the dialog up in a fixed order: service parameters and saved preferences, then the
     * window size, then the database and the background load, then labels and messengers, and
     * finally the views and their listeners. The table is first drawn from whatever the static
     * lists hold, and getDbParms redraws it when its load finishes.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get service parameters
        srvparms = new ServiceParams();
        // Server name, language, text size, default category and group names start from
        // ServiceParams; getDbParms may later replace them with values stored in the parms table.
        ServerName = srvparms.getServerName();
        language = srvparms.getLanguage();
        text_size = srvparms.getTextSize();
        DefaultCategory = srvparms.getDefaultCategory();
        GroupName1 = srvparms.getGroupName1();
        GroupName2 = srvparms.getGroupName2();
        GroupName3 = srvparms.getGroupName3();
        GroupName4 = srvparms.getGroupName4();

        // Messenger from AndroidUpnpServiceImpl, used by Save to send code 9101 when no external
        // entries remain.
        ServiceMessenger = AndroidUpnpServiceImpl.getServiceMessenger();

        // get external urls parameters
        settings = context.getSharedPreferences(PREFS_EXTERNALURL,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        newUrl = settings.getString("NEWURL", "http://");
        saved_url = newUrl;
        group_idx = settings.getInt("GROUPIDX", 0);
        newCategory = settings.getInt("CATEGORY", DefaultCat);

        // requestWindowFeature must come before setContentView, because the platform rejects
        // window features once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.external_url);
        res = context.getResources();
        // width of the dialog
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels from the default display; Height and Width drive the window size
        // below.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        Height = metrics.heightPixels;
        Width = metrics.widthPixels;
        width = metrics.widthPixels;

        // Starts from the window's current attributes so that only the width and height change.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        // Fix for Kindle Fire's
        final String manufacturer = Build.MANUFACTURER;
        final String device = Build.DEVICE;
        final String model = Build.MODEL;

        // When the manufacturer string matches, the model prefix picks l pixels, taken from the
        // height in portrait or from the width in landscape. For example, a KFTT model with an 800
        // x 1280 portrait screen gets an 800 x 1156 window, and an unlisted model loses 100
        // pixels.
        if (manufacturer.equals("Amazon")) {
            onKindle = true;
            if (model.startsWith("KFAPW")) {
                l = 190;
            } else if (model.startsWith("KFTHW")) {
                l = 182;
            } else if (model.startsWith("KFSOW")) {
                l = 125;
            } else if (model.startsWith("KFJW")) {
                l = 142;
            } else if (model.startsWith("KFTT")) {
                l = 124;
            } else {
                l = 100;
            }
            if (Height > Width) {
                lp.width = Width;
                lp.height = Height - l;
            } else {
                lp.width = Width - l;
                lp.height = Height;
            }
        } else {
            // On all other devices the dialog covers the whole screen.
            lp.width = Width;
            lp.height = Height;
        }
        // Applies the new size to this dialog's window.
        this.getWindow().setAttributes(lp);

        // Open external_url database
        DBisUsable = false;

        // check if services are running, get database and handles
        dbHelper = srvparms.getDbHelper();
        // Reuses the handle and flags already held by ServiceParams, so this dialog and the
        // services share one connection.
        dbW = srvparms.getDbW();
        DataCollectionRunning = srvparms.getDataCollectionRunning();
        DataUpdateRunning = srvparms.getDataUpdateRunning();

        // A failed open leaves dbHelper null and DBisUsable false; the dialog then works on the
        // static lists only.
        if (dbHelper == null) {
            try {
                dbHelper = new exportitDB(context);
                srvparms.setDbHelper(dbHelper);
            } catch (SQLiteDatabaseLockedException e1) {
                DBisUsable = false;
            } catch (SQLiteException e1) {
                DBisUsable = false;
            }
        }

        if (dbHelper != null) {
            // Opens the writable database, enables write-ahead logging and publishes the handle
            // through ServiceParams for later callers.
            if (dbW == null) {
                try {
                    dbW = dbHelper.getWritableDatabase();
                    dbW.enableWriteAheadLogging();
                    srvparms.setDbW(dbW);
                } catch (SQLiteDatabaseLockedException e) {
                    dbW = null;
                    DBisUsable = false;
                } catch (SQLiteException e) {
                    dbW = null;
                    DBisUsable = false;
                }
            }
            // The handle counts as usable only when it is open, not locked by this thread and not
            // inside a transaction, because getDbParms begins its own transactions on it.
            if (dbW != null) {
                if (!dbW.isOpen() || dbW.isDbLockedByCurrentThread() || dbW.inTransaction()) {
                    DBisUsable = false;
                } else {
                    DBisUsable = true;
                }

            }
        }
        // Without a usable handle no load runs: the static lists keep what an earlier load or edit
        // left, and initial_startup stays true.
        if (DBisUsable) {
            getDbParmsRunning = true;
            getDbParms posttask01 = new getDbParms();
            posttask01.execute();
        }

        AccLvlCat1 = res.getString(R.string.AccLvlCat1);
        AccLvlCat2 = res.getString(R.string.AccLvlCat2);
        AccLvlCat3 = res.getString(R.string.AccLvlCat3);
        // category_name is static and getDbParms fills it in the background after this point, so
        // this check sees the names an earlier load left. With fewer than four names, the three
        // localized defaults are used.
        if (category_name.size() < 4) {
            access_lvl[0] = AccLvlCat1;
            access_lvl[1] = AccLvlCat2;
            access_lvl[2] = AccLvlCat3;
        } else {
            access_lvl = new String[category_name.size()];
            for (i = 0; i < category_name.size(); i++) {
                access_lvl[i] = category_name.get(i);
            }
        }

        // The resource group names become the labels in group_list and group_tab; index 4 stays
        // blank.
        GroupName1 = res.getString(R.string.group_name1);
        GroupName2 = res.getString(R.string.group_name2);
        GroupName3 = res.getString(R.string.group_name3);
        GroupName4 = res.getString(R.string.group_name4);
        group_tab.add(GroupName1);
        group_list[0] = GroupName1;
        group_tab.add(GroupName2);
        group_list[1] = GroupName2;
        group_tab.add(GroupName3);
        group_list[2] = GroupName3;
        group_tab.add(GroupName4);
        group_list[3] = GroupName4;
        group_tab.add(" ");

        // The first group is treated as current at start.
        CurrentGroup = GroupName1;

        outMessenger = srvparms.getWServerMessenger();
        configPage2Messenger = srvparms.getConfigPage2Messenger();

        // Code 9508 goes to the web server messenger when the dialog opens; Save and Close later
        // send 9509 and 9510 to the same messenger. A RemoteException is ignored.
        if (outMessenger != null) {
            msg = Message.obtain(null, 9508, 0, 0, "OK");
            try {
                outMessenger.send(msg);
            } catch (RemoteException e) {
                // do nothing...
            }
        }

        extUrlScroll = (ScrollView) findViewById(R.id.extUrl_scroll);
        // requestDisallowInterceptTouchEvent(true) keeps the parent from taking over drags inside
        // the entry list. Returning false lets the ScrollView still handle the event itself.
        extUrlScroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        error = (TextView) findViewById(R.id.extUrl_error);

        extUrl_mime = (TextView) findViewById(R.id.extUrl_mime);
        extUrl_encoding = (TextView) findViewById(R.id.extUrl_encoding);
        extUrl_length = (TextView) findViewById(R.id.extUrl_length);

        // text_size 1 to 8 maps to 8 to 22 sp in steps of 2, that is 6 + 2 * text_size; any other
        // value gives 10 sp. For example, the default 3 gives 12 sp. Each button, the address box
        // and the spinner rows repeat the same mapping.
        switch (text_size) {
            case 1:
                error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                extUrl_mime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                extUrl_encoding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                extUrl_length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                break;
            case 2:
                error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                extUrl_mime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                extUrl_encoding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                extUrl_length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
            case 3:
                error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                extUrl_mime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                extUrl_encoding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                extUrl_length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case 4:
                error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                extUrl_mime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                extUrl_encoding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                extUrl_length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 5:
                error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                extUrl_mime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                extUrl_encoding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                extUrl_length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 6:
                error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                extUrl_mime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                extUrl_encoding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                extUrl_length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 7:
                error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                extUrl_mime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                extUrl_encoding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                extUrl_length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            case 8:
                error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                extUrl_mime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                extUrl_encoding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                extUrl_length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
            default:
                error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                extUrl_mime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                extUrl_encoding.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                extUrl_length.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
        }

        // Shows any message left in error_text, which starts empty.
        if (error != null) {
            error.setText(error_text);
            error.invalidate();
        }

        // Save button, sized with the same text_size mapping.
        saveExtUrl = (Button) findViewById(R.id.saveextUrl);
        switch (text_size) {
            case 1:
                saveExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                break;
            case 2:
                saveExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
            case 3:
                saveExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case 4:
                saveExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 5:
                saveExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 6:
                saveExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 7:
                saveExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            case 8:
                saveExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
            default:
                saveExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
        }

        // Save writes the in-memory lists to the database, clears the preferences, rebuilds the
        // merged media lists when the entry count changed, and notifies the web server and the
        // second configuration page. It does nothing while a probe runs.
        saveExtUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getting_data) {
                    // Get rid of selection, if any
                    r = 9999;

                    // save lists to Sqlite db external_url and clear SharedPreferences
                    dbHelper = srvparms.getDbHelper();
                    // Handles are re-read from ServiceParams in case a service has replaced them
                    // since the dialog opened.
                    dbW = srvparms.getDbW();
                    DataCollectionRunning = srvparms.getDataCollectionRunning();
                    DataUpdateRunning = srvparms.getDataUpdateRunning();
                    if (dbHelper != null) {
                        dbW = srvparms.getDbW();
                        if (dbW == null) {
                            try {
                                dbW = dbHelper.getWritableDatabase();
                                dbW.enableWriteAheadLogging();
                                srvparms.setDbW(dbW);
                            } catch (SQLiteDatabaseLockedException e) {
                                dbW = null;
                                DBisUsable = false;
                            } catch (SQLiteException e) {
                                dbW = null;
                                DBisUsable = false;
                            }
                        }
                        // A busy handle is dropped, so the table rewrite below is skipped; the
                        // preferences are still cleared and the messages still sent.
                        if (dbW != null) {
                            if (dbW.isOpen() && !dbW.isDbLockedByCurrentThread() && !dbW.inTransaction()) {
                                DBisUsable = true;
                            } else {
                                dbW = null;
                            }
                        }
                        if (dbW != null) {
                            // Each table is emptied and refilled in list order with ids starting
                            // at 1, all inside one transaction. If an insert throws,
                            // endTransaction runs without setTransactionSuccessful and the
                            // previous rows stay. For example, two videos become rows 1 and 2 of
                            // externalvideo.
                            dbW.beginTransaction();
                            try {
                                savingDB = true;
                                DBisUsable = true;
                                dbW.delete("externalvideo", null, null);
                                for (i = 0; i < ext_url_video.size(); i++) {
                                    ext_url0 = ext_url_video.get(i);
                                    exportitDB.addExternalVideo(dbW, i + 1, ext_url0.getTitle(), ext_url0.getUrl(), ext_url0.getMime(), ext_url0.getEncoding(), ext_url0.getLength(), ext_url0.getCategory(), 1);
                                }

                                dbW.delete("externalaudio", null, null);
                                for (i = 0; i < ext_url_audio.size(); i++) {
                                    ext_url1 = ext_url_audio.get(i);
                                    exportitDB.addExternalAudio(dbW, i + 1, ext_url1.getTitle(), ext_url1.getUrl(), ext_url1.getMime(), ext_url1.getEncoding(), ext_url1.getLength(), ext_url1.getCategory(), 1);
                                }

                                dbW.delete("externalimage", null, null);
                                for (i = 0; i < ext_url_image.size(); i++) {
                                    ext_url2 = ext_url_image.get(i);
                                    exportitDB.addExternalImage(dbW, i + 1, ext_url2.getTitle(), ext_url2.getUrl(), ext_url2.getMime(), ext_url2.getEncoding(), ext_url2.getLength(), ext_url2.getCategory(), 1);
                                }

                                dbW.delete("externalebook", null, null);
                                for (i = 0; i < ext_url_ebook.size(); i++) {
                                    ext_url3 = ext_url_ebook.get(i);
                                    exportitDB.addExternalEbook(dbW, i + 1, ext_url3.getTitle(), ext_url3.getUrl(), ext_url3.getMime(), ext_url3.getEncoding(), ext_url3.getLength(), ext_url3.getCategory(), 1);
                                }
                                dbW.setTransactionSuccessful();
                            } finally {
                                dbW.endTransaction();
                            }
                        }
                        savingDB = false;
                        wk_zone = res.getString(R.string.config_saved);
                        Toast.makeText(context, wk_zone, Toast.LENGTH_SHORT).show();
                    }

                    editor.clear();
                    editor.commit();

                    savingDB = false;

                    // child_nb holds the number of entries loaded from the database by getDbParms,
                    // or -1 once an entry was modified or deleted. The media tables are rebuilt
                    // when it differs from the total count.
                    if (child_nb != (ext_url_video.size() + ext_url_audio.size() + ext_url_image.size() + ext_url_ebook.size())) {
                        // Merges the entries into the Elementtable lists; when no external entry
                        // exists, totItems stays 0 and the service gets code 9101 with "normal".
                        // For example, after deleting one of three loaded entries child_nb is -1,
                        // which differs from the new total of 2, so the rebuild runs.
                        addExternalUrls();
                        if (totItems > 0) {
                        } else {
                            // signal the service...
                            if (ServiceMessenger != null) {
                                msg = Message.obtain(null, 9101, 0, 0, "normal");
                                try {
                                    ServiceMessenger.send(msg);
                                } catch (RemoteException | RuntimeException e) {
                                    // do nothing...
                                }
                            }
                        }
                    }

                    // Notifies the web server messenger and the second configuration page, each
                    // with its own code; a messenger that is null is skipped.
                    if (outMessenger != null) {
                        msg = Message.obtain(null, 9509, 0, 0, "OK");
                        try {
                            outMessenger.send(msg);
                        } catch (RemoteException e) {
                            // do nothing...
                        }
                    }

                    if (configPage2Messenger != null) {
                        msg = Message.obtain(null, 3516, 0, 0, "OK");
                        try {
                            configPage2Messenger.send(msg);
                        } catch (RemoteException e) {
                            // do nothing...
                        }
                    }
                }
            }
        });


        // Close button, sized with the same text_size mapping.
        closeExtUrl = (Button) findViewById(R.id.closeextUrl);
        switch (text_size) {
            case 1:
                closeExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                break;
            case 2:
                closeExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
            case 3:
                closeExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case 4:
                closeExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 5:
                closeExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 6:
                closeExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 7:
                closeExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            case 8:
                closeExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
            default:
                closeExtUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
        }

        // Close clears the saved preferences and notifies both messengers before cancelling the
        // dialog. Unsaved list edits stay only in the static lists of this process, and the next
        // dialog that loads from the database replaces them.
        closeExtUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.clear();
                editor.commit();

                if (outMessenger != null) {
                    msg = Message.obtain(null, 9510, 0, 0, "OK");
                    try {
                        outMessenger.send(msg);
                    } catch (RemoteException e) {
                        // do nothing...
                    }
                }

                if (configPage2Messenger != null) {
                    msg = Message.obtain(null, 3515, 0, 0, "OK");
                    try {
                        configPage2Messenger.send(msg);
                    } catch (RemoteException e) {
                        // do nothing...
                    }
                }

                cancel();
            }
        });


        // Add button, sized with the same text_size mapping.
        addUrl = (Button) findViewById(R.id.addurl);
        switch (text_size) {
            case 1:
                addUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                break;
            case 2:
                addUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
            case 3:
                addUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case 4:
                addUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 5:
                addUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 6:
                addUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 7:
                addUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            case 8:
                addUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
            default:
                addUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
        }
        // Add sorts the address into a group by its suffix, starts the matching probe task and
        // sets getting_data. The entry itself is added later by the handler, when the task reports
        // success.
        addUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getting_data) {
                    String suffix = "";
                    String[] videolist = {"mp4", "avi", "mpeg", "mpg", "3gp", "3gpp", "3gpp2", "3g2", "mkv", "mov", "wmv", "flv", "m4v", "ogv"};
                    String[] audiolist = {"mp3", "m4a", "m3u", "oga", "ogg", "mka"};
                    String[] imagelist = {"png", "jpg", "jpeg", "gif", "bitmap"};
                    String[] ebooklist = {"pdf", "epub", "mobi", "prc", "pdb", "djvu", "fb2", "doc"};

                    boolean match = false;
                    // Get rid of selection, if any
                    r = 9999;

                    if (newUrl.length() > 3) {
                        saved_url = newUrl;
                        // Resets the previous probe result before a new probe fills it.
                        external_url = new String(new char[1000]);
                        external_url_mime = "";
                        external_url_encoding = "";
                        external_url_cat = 0;
                        external_url_length = 0;
                        j = newUrl.lastIndexOf('.');
                        if (j > 0 && j < newUrl.length()) {
                            suffix = newUrl.substring(j + 1);
                            if (Arrays.asList(videolist).contains(suffix)) {
                                match = true;
                                group_idx = 0;
                            } else if (Arrays.asList(audiolist).contains(suffix)) {
                                match = true;
                                group_idx = 1;
                            } else if (Arrays.asList(imagelist).contains(suffix)) {
                                match = true;
                                group_idx = 2;
                            } else if (Arrays.asList(ebooklist).contains(suffix)) {
                                match = true;
                                group_idx = 3;
                            }
                        } else {
                            suffix = "";
                        }
                        // In the video group, addresses containing youtube.com or vimeo.com go to
                        // their helper tasks whatever the suffix. Otherwise only a matched suffix
                        // starts a direct probe; an unmatched one only shows an error and leaves
                        // getting_data false.
                        switch (group_idx) {
                            case 0:
                                if (newUrl.toLowerCase().contains("youtube.com")) {
                                    getting_data = true;
                                    GetYouTubeInfo task1 = new GetYouTubeInfo();
                                    task1.execute(newUrl);
                                    // The message is set before the task finishes, and the task's
                                    // onPostExecute shows it again on success.
                                    error_text = res.getString(R.string.ext_url_error_youtube) + " " + res.getString(R.string.ext_url_error_direct_video);
                                    error.setText(error_text);
                                    error.invalidate();
                                } else if (newUrl.toLowerCase().contains("vimeo.com")) {
                                    getting_data = true;
                                    GetVimeoInfo task2 = new GetVimeoInfo();
                                    task2.execute(newUrl);
                                    error_text = res.getString(R.string.ext_url_error_vimeo) + " " + res.getString(R.string.ext_url_error_direct_video);
                                    error.setText(error_text);
                                    error.invalidate();
                                } else if (match) {
                                    getting_data = true;
                                    // The type comes from the extension table, keyed by the
                                    // lowercased suffix; GetUrlInfo keeps it unless the server
                                    // answers with an html type.
                                    external_url_mime = (String) theMimeTypes.get(newUrl.substring(j + 1).toLowerCase(Locale.ENGLISH));
                                    GetUrlInfo task0 = new GetUrlInfo();
                                    task0.execute(newUrl);
                                } else {
                                    getting_data = false;
                                    error_text = res.getString(R.string.ext_url_error_direct_video) + " " + res.getString(R.string.ext_url_error_not_yet);
                                    error.setText(error_text);
                                    error.invalidate();
                                }
                                break;
                            case 1:
                                // The audio group accepts YouTube addresses but not Vimeo ones,
                                // which only produce an error message.
                                if (newUrl.toLowerCase().contains("youtube.com")) {
                                    getting_data = true;
                                    GetYouTubeInfo task1 = new GetYouTubeInfo();
                                    task1.execute(newUrl);
                                    error_text = res.getString(R.string.ext_url_error_youtube) + " " + res.getString(R.string.ext_url_error_direct_audio);
                                    error.setText(error_text);
                                    error.invalidate();
                                } else if (newUrl.toLowerCase().contains("vimeo.com")) {
                                    getting_data = false;
                                    error_text = res.getString(R.string.ext_url_error_direct_audio) + " " + res.getString(R.string.ext_url_error_not_yet);
                                    error.setText(error_text);
                                    error.invalidate();
                                } else if (match) {
                                    getting_data = true;
                                    external_url_mime = (String) theMimeTypes.get(newUrl.substring(j + 1).toLowerCase(Locale.ENGLISH));
                                    GetUrlInfo task0 = new GetUrlInfo();
                                    task0.execute(newUrl);
                                } else {
                                    getting_data = false;
                                    error_text = res.getString(R.string.ext_url_error_direct_audio) + " " + res.getString(R.string.ext_url_error_not_yet);
                                    error.setText(error_text);
                                    error.invalidate();
                                }
                                break;
                            // Image and book addresses are probed only directly, and only when
                            // their suffix matched.
                            case 2:
                                if (match) {
                                    getting_data = true;
                                    external_url_mime = (String) theMimeTypes.get(newUrl.substring(j + 1).toLowerCase(Locale.ENGLISH));
                                    GetUrlInfo task0 = new GetUrlInfo();
                                    task0.execute(newUrl);
                                } else {
                                    getting_data = false;
                                    error_text = res.getString(R.string.ext_url_error_direct_image) + " " + res.getString(R.string.ext_url_error_not_yet);
                                    error.setText(error_text);
                                    error.invalidate();
                                }
                                break;
                            case 3:
                                if (match) {
                                    getting_data = true;
                                    external_url_mime = (String) theMimeTypes.get(newUrl.substring(j + 1).toLowerCase(Locale.ENGLISH));
                                    GetUrlInfo task0 = new GetUrlInfo();
                                    task0.execute(newUrl);
                                } else {
                                    getting_data = false;
                                    error_text = res.getString(R.string.ext_url_error_direct_image) + " " + res.getString(R.string.ext_url_error_not_yet);
                                    error.setText(error_text);
                                    error.invalidate();
                                }
                                break;
                            default:
                                break;
                        }
                        // Redraws at once, before the task finishes, so the new entry appears only
                        // after the handler's own ShowUrl call.
                        ShowUrl();
                    }
                }
            }
        });

        // Modify button, sized with the same text_size mapping.
        modUrl = (Button) findViewById(R.id.modurl);
        switch (text_size) {
            case 1:
                modUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                break;
            case 2:
                modUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
            case 3:
                modUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case 4:
                modUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 5:
                modUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 6:
                modUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 7:
                modUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            case 8:
                modUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
            default:
                modUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
        }
        // Modify replaces the highlighted row of the current group with a new entry built from the
        // box text, the last probe or row-click fields and newCategory, then clears the selection.
        // The title comes from external_title, so editing only the address keeps the old title.
        modUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getting_data) {
                    switch (group_idx) {
                        case 0:
                            if (r >= 0 && r < ext_url_video.size()) {
                                ext_url0 = new ExtUrl(group_list[0], external_title, newUrl, external_url_mime, external_url_encoding, external_url_length, newCategory, true);
                                ext_url_video.set(r, ext_url0);
                            }
                            break;
                        case 1:
                            if (r >= 0 && r < ext_url_audio.size()) {
                                ext_url1 = new ExtUrl(group_list[1], external_title, newUrl, external_url_mime, external_url_encoding, external_url_length, newCategory, true);
                                ext_url_audio.set(r, ext_url1);
                            }
                            break;
                        case 2:
                            if (r >= 0 && r < ext_url_image.size()) {
                                ext_url2 = new ExtUrl(group_list[2], external_title, newUrl, external_url_mime, external_url_encoding, external_url_length, newCategory, true);
                                ext_url_image.set(r, ext_url2);
                            }
                            break;
                        case 3:
                            if (r >= 0 && r < ext_url_ebook.size()) {
                                ext_url3 = new ExtUrl(group_list[3], external_title, newUrl, external_url_mime, external_url_encoding, external_url_length, newCategory, true);
                                ext_url_ebook.set(r, ext_url3);
                            }
                            break;
                        default:
                            break;
                    }

                    // the lists no longer match what was loaded, so the next save rebuilds the media tables
                    child_nb = -1;
                    // done with the modification, reset 'r'
                    r = 9999;
                    ShowUrl();
                }
            }
        });


        // Delete button, sized with the same text_size mapping.
        delUrl = (Button) findViewById(R.id.delurl);
        switch (text_size) {
            case 1:
                delUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                break;
            case 2:
                delUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
            case 3:
                delUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case 4:
                delUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 5:
                delUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 6:
                delUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 7:
                delUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            case 8:
                delUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
            default:
                delUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
        }
        // Delete removes the highlighted row of the current group; later rows shift down one
        // index, and the table is rebuilt so row ids match the new indices.
        delUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getting_data) {
                    switch (group_idx) {
                        case 0:
                            if (r >= 0 && r < ext_url_video.size()) {
                                ext_url_video.remove(r);
                            }
                            break;
                        case 1:
                            if (r >= 0 && r < ext_url_audio.size()) {
                                ext_url_audio.remove(r);
                            }
                            break;
                        case 2:
                            if (r >= 0 && r < ext_url_image.size()) {
                                ext_url_image.remove(r);
                            }
                            break;
                        case 3:
                            if (r >= 0 && r < ext_url_ebook.size()) {
                                ext_url_ebook.remove(r);
                            }
                            break;
                        default:
                            break;
                    }

                    // the lists no longer match what was loaded, so the next save rebuilds the media tables
                    child_nb = -1;
                    // done with the modification, reset 'r'
                    r = 9999;
                    ShowUrl();
                }
            }
        });

        // Download button, sized with the same text_size mapping.
        download = (Button) findViewById(R.id.download);
        switch (text_size) {
            case 1:
                download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                break;
            case 2:
                download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
            case 3:
                download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case 4:
                download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 5:
                download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 6:
                download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 7:
                download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            case 8:
                download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
            default:
                download.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
        }
        // Download needs an address longer than 6 characters and a title longer than 3, and does
        // not check getting_data. A title without an extension gets one from the MIME type: "clip"
        // with "video/mp4" becomes "clip.mp4", "song" with "audio/mpeg" becomes "song.mp3", and
        // "page.html" is kept as it is.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fn = external_title;
                if (external_url.length() > 6) {
                    if (external_title.length() > 3) {
                        // indexOf('.') <= 0 covers both a missing dot and a leading one, so
                        // ".hidden" is treated as having no extension.
                        if (external_title.indexOf(".") <= 0) {
                            if (external_url_mime.contains("video")) {
                                if (external_url_mime.contains("mp4")) {
                                    fn = external_title + ".mp4";
                                } else if (external_url_mime.contains("webm")) {
                                    fn = external_title + ".webm";
                                } else if (external_url_mime.contains("matroska")) {
                                    fn = external_title + ".mkv";
                                } else if (external_url_mime.contains("3gp")) {
                                    fn = external_title + ".3gp";
                                }
                            } else if (external_url_mime.contains("audio")) {
                                if (external_url_mime.contains("mpeg")) {
                                    fn = external_title + ".mp3";
                                } else if (external_url_mime.contains("ogg")) {
                                    fn = external_title + ".ogg";
                                }
                            }
                        }
                        // Passes the address and file name to GetFile, which asks for the target
                        // directory before starting the download.
                        GetFile(external_url, fn);
                    }
                }
            }
        });

        // URI input type for the address box, sized with the same text_size mapping.
        inputUrl = (EditText) findViewById(R.id.extUrlText);
        inputUrl.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        switch (text_size) {
            case 1:
                inputUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                break;
            case 2:
                inputUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
            case 3:
                inputUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case 4:
                inputUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 5:
                inputUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 6:
                inputUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 7:
                inputUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            case 8:
                inputUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
            default:
                inputUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
        }
        // On API 17 and later the text runs left to right even in right-to-left layouts, so
        // addresses read normally.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            inputUrl.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        // The restored address is shown with the cursor at its end.
        inputUrl.setText(saved_url, TextView.BufferType.EDITABLE);
        inputUrl.setSelection(saved_url.length());
        inputUrl.invalidate();
        inputUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is copied into newUrl and saved to the preferences, except while a
                // probe runs. setText from a row click also lands here, so selecting a row saves
                // its address as the in-progress one.
                if (!getting_data) {
                    newUrl = inputUrl.getText().toString();
                    saved_url = newUrl;
                    editor.putString("NEWURL", newUrl);
                    editor.commit();
                }
            }
        });

        // The first draw shows whatever the static lists already hold; getDbParms redraws when its
        // load completes.
        extUrltable = (TableLayout) findViewById(R.id.extUrlList);
        if (extUrltable != null) {
            extUrltable.removeAllViews();
            // refresh the list of the current group
            ShowUrl();
        }

        // Group spinner; its selection is set from group_idx before the listener is attached.
        extUrlGroup = (Spinner) findViewById(R.id.extUrlGroup);
        NewSpinnerAdapterG GroupAdapter2 = new NewSpinnerAdapterG(context, R.layout.spinner_layout_m2, group_list);
        GroupAdapter2.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_m2);
        if (extUrlGroup != null) {
            extUrlGroup.setAdapter(GroupAdapter2);
            extUrlGroup.setSelection(group_idx);
            extUrlGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // A pick becomes group_idx, is saved under "GROUPIDX" and redraws the table.
                    // The setSelection calls made by the probe tasks can reach this listener as
                    // well.
                    if (!getting_data) {
                        i = position;
                        group_idx = i;
                        // save modified value for later
                        editor.putInt("GROUPIDX", group_idx);
                        editor.commit();
                        ShowUrl();
                    }
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                    // nothing selected.
                }
            });
        }

        // Category spinner, filled with access_lvl and preset to newCategory.
        GAccessLvl = (Spinner) findViewById(R.id.spinGAccessLvl);
        NewSpinnerAdapterG GAccLvlAdapter = new NewSpinnerAdapterG(context, R.layout.spinner_layout_m2, access_lvl);
        GAccLvlAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_m2);
        GAccessLvl.setAdapter(GAccLvlAdapter);
        GAccessLvl.setSelection(newCategory);
        GAccessLvl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (!getting_data) {
                    int l = position;
                    // Only positions that index access_lvl are taken, so the saved category
                    // matches a shown label.
                    if (l >= 0 && l < access_lvl.length) {
                        newCategory = l;
                        // save modified value for later
                        editor.putInt("CATEGORY", newCategory);
                        editor.commit();
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
                // nothing selected.
            }
        });

        // Looked up last. GetFile and the YouTube and Vimeo tasks use the bar, so they must not
        // run before onCreate finishes.
        progressbar = (ProgressBar) findViewById(R.id.getting_data);
    }

    /**
     * Counts rows with COUNT(*) through a compiled statement and closes the statement before
     * returning; an empty table gives 0. The table name is concatenated into the SQL, and the only
     * caller passes the fixed name "parms".
     */
    public long RowsInTable(SQLiteDatabase db, String tableName) {
        String sql = "SELECT COUNT(*) FROM " + tableName;
        SQLiteStatement statement = db.compileStatement(sql);
        long count = statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    // display content of ext_url_... lists.
    public void ShowUrl() {
        // Rebuilds the table for the group in group_idx. The old rows are removed, and each entry
        // gets a new row whose id and checkbox id equal its list index, so click handlers map
        // views back to list positions through getId(). A group index outside 0 to 3 leaves the
        // table untouched.
        switch (group_idx) {
            case 0:
                if (extUrltable != null) {
                    extUrltable.removeAllViews();
                }
                for (i = 0; i < ext_url_video.size(); i++) {
                    // Inflated without a parent, so the row takes its layout parameters from the
                    // table when it is added.
                    extUrlrow = (TableRow) LayoutInflater.from(context).inflate(R.layout.exturl_row, null);
                    extUrlrow.setId(i);
                    exturlcb[i] = (CheckBox) extUrlrow.findViewById(R.id.exturl_selected);
                    exturlcb[i].setId(i);
                    exturlcb[i].setChecked(ext_url_video.get(i).isSelected());
                    // Each box gets a fresh listener, which finds its entry through the box id and
                    // the group in group_idx at click time.
                    exturlcb[i].setOnCheckedChangeListener(new myCheckBoxChangedClicker());
                    exturlnam[i] = (TextView) extUrlrow.findViewById(R.id.exturl_Name);
                    exturlnam[i].setText(ext_url_video.get(i).getTitle());

                    if (extUrlrow != null) {
                        extUrlrow.setClickable(true);
                        extUrlrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The clicked row turns purple and becomes the selection r for
                                // Modify and Delete; only this video branch also turns the other
                                // rows grey.
                                v.setBackgroundColor(Color.rgb(180, 35, 250));
                                // save 'r' for later modification
                                r = v.getId();

                                if (r >= 0 && r < ext_url_video.size()) {
                                    for (k = 0; k < ext_url_video.size(); k++) {
                                        if (r != k) {
                                            // getChildAt(k) matches list index k because rows are
                                            // added in list order right after removeAllViews.
                                            View listRow1 = (View) extUrltable.getChildAt(k);
                                            listRow1.setBackgroundColor(Color.rgb(208, 208, 208));
                                        }
                                    }
                                    // The entry's fields become the current probe fields, so
                                    // Modify and Download act on this row.
                                    newUrl = ext_url_video.get(r).getUrl();
                                    external_url = ext_url_video.get(r).getUrl();
                                    String title = ext_url_video.get(r).getTitle();
                                    String mime = ext_url_video.get(r).getMime();
                                    String encoding = ext_url_video.get(r).getEncoding();
                                    int length = ext_url_video.get(r).getLength();
                                    int cat = ext_url_video.get(r).getCategory();
                                    external_title = title;
                                    external_url_mime = mime;
                                    external_url_encoding = encoding;
                                    external_url_length = length;
                                    // An html type is hidden, an encoding shows only when longer
                                    // than 3 characters and a length only when positive. The other
                                    // three groups print these values without these checks.
                                    if (mime != null) {
                                        if (mime.contains("html")) {
                                            extUrl_mime.setText("");
                                        } else {
                                            extUrl_mime.setText(res.getString(R.string.ext_url_mime) + " " + mime);
                                        }
                                    } else {
                                        extUrl_mime.setText("");
                                    }
                                    if (encoding != null) {
                                        if (encoding.length() > 3) {
                                            extUrl_encoding.setText(res.getString(R.string.ext_url_encoding) + " " + encoding);
                                        } else {
                                            extUrl_encoding.setText("");
                                        }
                                    } else {
                                        extUrl_encoding.setText("");
                                    }
                                    if (length > 0) {
                                        extUrl_length.setText(res.getString(R.string.ext_url_length) + " " + length);
                                    } else {
                                        extUrl_length.setText("");
                                    }
                                    // setText fires the text watcher, which copies the address
                                    // into newUrl and the preferences.
                                    inputUrl.setText(newUrl, TextView.BufferType.EDITABLE);
                                    inputUrl.setSelection(newUrl.length());
                                    // Selecting the row's category fires the category listener,
                                    // which sets newCategory when the index is in range.
                                    GAccessLvl.setSelection(cat);
                                    extUrl_mime.invalidate();
                                    extUrl_encoding.invalidate();
                                    extUrl_length.invalidate();
                                    inputUrl.invalidate();
                                    GAccessLvl.invalidate();
                                }
                            }
                        });
                    }
                    extUrltable.addView(extUrlrow);
                }
                // Requests a new layout pass so the rebuilt rows appear.
                extUrltable.invalidate();
                extUrltable.requestLayout();
                extUrltable.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (extUrltable != null) {
                    extUrltable.removeAllViews();
                }
                // Same row building for the audio list.
                for (i = 0; i < ext_url_audio.size(); i++) {
                    extUrlrow = (TableRow) LayoutInflater.from(context).inflate(R.layout.exturl_row, null);
                    extUrlrow.setId(i);
                    exturlcb[i] = (CheckBox) extUrlrow.findViewById(R.id.exturl_selected);
                    exturlcb[i].setId(i);
                    exturlcb[i].setChecked(ext_url_audio.get(i).isSelected());
                    exturlcb[i].setOnCheckedChangeListener(new myCheckBoxChangedClicker());
                    exturlnam[i] = (TextView) extUrlrow.findViewById(R.id.exturl_Name);
                    exturlnam[i].setText(ext_url_audio.get(i).getTitle());

                    if (extUrlrow != null) {
                        extUrlrow.setClickable(true);
                        extUrlrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setBackgroundColor(Color.rgb(180, 35, 250));
                                // save 'r' for later modification
                                r = v.getId();

                                // Unlike the video branch, other rows keep any earlier highlight
                                // until the next redraw, and a null value prints as "null" through
                                // string concatenation.
                                if (r >= 0 && r < ext_url_audio.size()) {
                                    newUrl = ext_url_audio.get(r).getUrl();
                                    external_url = ext_url_audio.get(r).getUrl();
                                    String title = ext_url_audio.get(r).getTitle();
                                    String mime = ext_url_audio.get(r).getMime();
                                    String encoding = ext_url_audio.get(r).getEncoding();
                                    int length = ext_url_audio.get(r).getLength();
                                    int cat = ext_url_audio.get(r).getCategory();
                                    external_title = title;
                                    external_url_mime = mime;
                                    external_url_encoding = encoding;
                                    external_url_length = length;
                                    extUrl_mime.setText(res.getString(R.string.ext_url_mime) + " " + mime);
                                    extUrl_encoding.setText(res.getString(R.string.ext_url_encoding) + " " + encoding);
                                    extUrl_length.setText(res.getString(R.string.ext_url_length) + " " + length);
                                    inputUrl.setText(newUrl, TextView.BufferType.EDITABLE);
                                    inputUrl.setSelection(newUrl.length());
                                    GAccessLvl.setSelection(cat);
                                    extUrl_mime.invalidate();
                                    extUrl_encoding.invalidate();
                                    extUrl_length.invalidate();
                                    inputUrl.invalidate();
                                    GAccessLvl.invalidate();
                                }
                            }
                        });
                    }
                    extUrltable.addView(extUrlrow);
                }
                extUrltable.invalidate();
                extUrltable.requestLayout();
                extUrltable.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (extUrltable != null) {
                    extUrltable.removeAllViews();
                }
                // Same row building and click handling for the image list.
                for (i = 0; i < ext_url_image.size(); i++) {
                    extUrlrow = (TableRow) LayoutInflater.from(context).inflate(R.layout.exturl_row, null);
                    extUrlrow.setId(i);
                    exturlcb[i] = (CheckBox) extUrlrow.findViewById(R.id.exturl_selected);
                    exturlcb[i].setId(i);
                    exturlcb[i].setChecked(ext_url_image.get(i).isSelected());
                    exturlcb[i].setOnCheckedChangeListener(new myCheckBoxChangedClicker());
                    exturlnam[i] = (TextView) extUrlrow.findViewById(R.id.exturl_Name);
                    exturlnam[i].setText(ext_url_image.get(i).getTitle());

                    if (extUrlrow != null) {
                        extUrlrow.setClickable(true);
                        extUrlrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setBackgroundColor(Color.rgb(180, 35, 250));
                                // save 'r' for later modification
                                r = v.getId();

                                if (r >= 0 && r < ext_url_image.size()) {
                                    newUrl = ext_url_image.get(r).getUrl();
                                    external_url = ext_url_image.get(r).getUrl();
                                    String title = ext_url_image.get(r).getTitle();
                                    String mime = ext_url_image.get(r).getMime();
                                    String encoding = ext_url_image.get(r).getEncoding();
                                    int length = ext_url_image.get(r).getLength();
                                    int cat = ext_url_image.get(r).getCategory();
                                    external_title = title;
                                    external_url_mime = mime;
                                    external_url_encoding = encoding;
                                    external_url_length = length;
                                    extUrl_mime.setText(res.getString(R.string.ext_url_mime) + " " + mime);
                                    extUrl_encoding.setText(res.getString(R.string.ext_url_encoding) + " " + encoding);
                                    extUrl_length.setText(res.getString(R.string.ext_url_length) + " " + length);
                                    inputUrl.setText(newUrl, TextView.BufferType.EDITABLE);
                                    inputUrl.setSelection(newUrl.length());
                                    GAccessLvl.setSelection(cat);
                                    extUrl_mime.invalidate();
                                    extUrl_encoding.invalidate();
                                    extUrl_length.invalidate();
                                    inputUrl.invalidate();
                                    GAccessLvl.invalidate();
                                }
                            }
                        });
                    }
                    extUrltable.addView(extUrlrow);
                }
                extUrltable.invalidate();
                extUrltable.requestLayout();
                extUrltable.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (extUrltable != null) {
                    extUrltable.removeAllViews();
                }
                // Same row building and click handling for the book list.
                for (i = 0; i < ext_url_ebook.size(); i++) {
                    extUrlrow = (TableRow) LayoutInflater.from(context).inflate(R.layout.exturl_row, null);
                    extUrlrow.setId(i);
                    exturlcb[i] = (CheckBox) extUrlrow.findViewById(R.id.exturl_selected);
                    exturlcb[i].setId(i);
                    exturlcb[i].setChecked(ext_url_ebook.get(i).isSelected());
                    exturlcb[i].setOnCheckedChangeListener(new myCheckBoxChangedClicker());
                    exturlnam[i] = (TextView) extUrlrow.findViewById(R.id.exturl_Name);
                    exturlnam[i].setText(ext_url_ebook.get(i).getTitle());

                    if (extUrlrow != null) {
                        extUrlrow.setClickable(true);
                        extUrlrow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setBackgroundColor(Color.rgb(180, 35, 250));
                                // save 'r' for later modification
                                r = v.getId();

                                if (r >= 0 && r < ext_url_ebook.size()) {
                                    newUrl = ext_url_ebook.get(r).getUrl();
                                    external_url = ext_url_ebook.get(r).getUrl();
                                    String title = ext_url_ebook.get(r).getTitle();
                                    String mime = ext_url_ebook.get(r).getMime();
                                    String encoding = ext_url_ebook.get(r).getEncoding();
                                    int length = ext_url_ebook.get(r).getLength();
                                    int cat = ext_url_ebook.get(r).getCategory();
                                    external_title = title;
                                    external_url_mime = mime;
                                    external_url_encoding = encoding;
                                    external_url_length = length;
                                    extUrl_mime.setText(res.getString(R.string.ext_url_mime) + " " + mime);
                                    extUrl_encoding.setText(res.getString(R.string.ext_url_encoding) + " " + encoding);
                                    extUrl_length.setText(res.getString(R.string.ext_url_length) + " " + length);
                                    inputUrl.setText(newUrl, TextView.BufferType.EDITABLE);
                                    inputUrl.setSelection(newUrl.length());
                                    GAccessLvl.setSelection(cat);
                                    extUrl_mime.invalidate();
                                    extUrl_encoding.invalidate();
                                    extUrl_length.invalidate();
                                    inputUrl.invalidate();
                                    GAccessLvl.invalidate();
                                }
                            }
                        });
                    }
                    extUrltable.addView(extUrlrow);
                }
                extUrltable.invalidate();
                extUrltable.requestLayout();
                extUrltable.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    // override the 'Back' button
    @Override
    public void onBackPressed() {
        // Back is swallowed while savingDB is set; otherwise the dialog closes as usual, without
        // saving.
        if (!savingDB) {
            super.onBackPressed();
        }
    }

    public void GetFile(String url, String fn) {
        // Copied into final locals so the OK button listener can read them later.
        final String fileUrl = url;
        final String filename = fn;
        if (url.length() > 0) {
            // The bar runs from 0 to 10; incomingHandler fills and hides it when a completion or
            // error code arrives.
            progressbar.setMax(10);
            progressbar.setProgress(0);
            progressbar.setVisibility(View.VISIBLE);

            // The default target is the primary external storage path, and the mount lists are
            // rebuilt from scratch on every call.
            ExtStorageDir = Environment.getExternalStorageDirectory().toString();
            mMounts = new ArrayList<String>();
            mVold = new ArrayList<String>();

            // Candidates come from /proc/mounts, are kept only if vold.fstab also lists them, and
            // then only if they are writable directories.
            readMountsFile();
            readVoldFile();

            compareMountsWithVold();

            testAndCleanMountsList();

            // allow user to choose
            factory = LayoutInflater.from(context);
            textEntryView = factory.inflate(R.layout.directorylayout, null);
            // The builder's context gets the chosen locale below.
            alert = new AlertDialog.Builder(context);

            Context alertContext = alert.getContext();
            Configuration config3 = new Configuration();
            // Codes with an "-r" region part are split into language and region: "zh-rTW" becomes
            // the locale zh_TW, while "fr" stays a plain language.
            if (language.equals("ku-rIQ")) { locale = new Locale("ku", "IQ"); }
            else if (language.equals("zh-rHK")) { locale = new Locale("zh", "HK"); }
            else if (language.equals("zh-rTW")) { locale = new Locale("zh", "TW"); }
            else { locale = new Locale(language); }
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                config3.setLocale(locale);
            }
            else {
                config3.locale = locale;
            }
            // The codes for Arabic, Hebrew, Persian and Iraqi Kurdish switch to right-to-left; on
            // API 17 and later the layout direction comes from an Arabic locale.
            if (language.equals("ar") || language.equals("iw") || language.equals("fa") || language.equals("ku-rIQ")) {
                L2R = false;
                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    config3.setLayoutDirection(new Locale("ar"));
                }
            }
            else {
                L2R = true;
            }
            // updateConfiguration changes the resources of the builder's context, so the prompt's
            // strings and layout direction follow the chosen language.
            alertContext.getResources().updateConfiguration(config3, context.getResources().getDisplayMetrics());

            // Titre
            alert.setTitle(res.getString(R.string.Directory_title));

            // Message
            if (mMounts.size() > 0) {
                // With at least one usable mount the normal message is shown; otherwise the second
                // message is shown and ExtStorageDir is emptied.
                alert.setMessage(res.getString(R.string.Directory_msg));
            } else {
                alert.setMessage(res.getString(R.string.Directory_msg2));
                ExtStorageDir = "";
            }

            // Construction de la boite de dialogue
            alert.setView(textEntryView);

            FS1 = (RadioButton) textEntryView.findViewById(R.id.filesystem1);
            FS2 = (RadioButton) textEntryView.findViewById(R.id.filesystem2);
            FS3 = (RadioButton) textEntryView.findViewById(R.id.filesystem3);
            FS4 = (RadioButton) textEntryView.findViewById(R.id.filesystem4);

            // Up to four mounts become radio buttons, with the first one checked; a fifth or later
            // mount is not offered.
            if (mMounts.size() > 0) {
                if (mMounts.size() == 1) {
                    FS1.setText(mMounts.get(0));
                    FS1.setChecked(true);
                    FS1.setVisibility(View.VISIBLE);
                    FS2.setVisibility(View.GONE);
                    FS3.setVisibility(View.GONE);
                    FS4.setVisibility(View.GONE);
                } else if (mMounts.size() == 2) {
                    FS1.setText(mMounts.get(0));
                    FS1.setChecked(true);
                    FS1.setVisibility(View.VISIBLE);
                    FS2.setText(mMounts.get(1));
                    FS2.setVisibility(View.VISIBLE);
                    FS3.setVisibility(View.GONE);
                    FS4.setVisibility(View.GONE);
                } else if (mMounts.size() == 3) {
                    FS1.setText(mMounts.get(0));
                    FS1.setChecked(true);
                    FS1.setVisibility(View.VISIBLE);
                    FS2.setText(mMounts.get(1));
                    FS2.setVisibility(View.VISIBLE);
                    FS3.setText(mMounts.get(2));
                    FS3.setVisibility(View.VISIBLE);
                    FS4.setVisibility(View.GONE);
                } else {
                    // Four or more mounts fill all four buttons.
                    FS1.setText(mMounts.get(0));
                    FS1.setChecked(true);
                    FS1.setVisibility(View.VISIBLE);
                    FS2.setText(mMounts.get(1));
                    FS2.setVisibility(View.VISIBLE);
                    FS3.setText(mMounts.get(2));
                    FS3.setVisibility(View.VISIBLE);
                    FS4.setText(mMounts.get(3));
                    FS4.setVisibility(View.VISIBLE);
                }
            } else {
                // Without mounts no button is shown, and only the relative directory field
                // remains.
                FS1.setVisibility(View.GONE);
                FS2.setVisibility(View.GONE);
                FS3.setVisibility(View.GONE);
                FS4.setVisibility(View.GONE);
            }

            // The relative directory field starts with the last path used in this process.
            input2 = (EditText) textEntryView.findViewById(R.id.directory);
            input2.setText(saved_files_dir);

            // Buttons
            alert.setPositiveButton(res.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                // Runs when the user confirms; it reads the chosen mount and directory and starts
                // the download service.
                public void onClick(DialogInterface dialog, int whichButton) {
                    // save input path (relative)
                    saved_files_dir = input2.getText().toString();
                    // a mount other than the preselected first one replaces the default path
                    if (FS2.isChecked()) {
                        ExtStorageDir = mMounts.get(1);
                    } else if (FS3.isChecked()) {
                        ExtStorageDir = mMounts.get(2);
                    } else if (FS4.isChecked()) {
                        ExtStorageDir = mMounts.get(3);
                    }
                    // With FS1 checked, ExtStorageDir keeps the path from
                    // getExternalStorageDirectory. Only a value shorter than two characters falls
                    // back to the first mount, or to an empty string when there is none.
                    if (ExtStorageDir.length() < 2) {
                        if (mMounts.size() > 0) {
                            ExtStorageDir = mMounts.get(0);
                        } else {
                            ExtStorageDir = "";
                        }
                    }

                    // start DownLoaderService
                    intentD = new Intent();
                    // Explicit service class; the extras carry everything the service needs, so it
                    // keeps no link to this dialog except the messenger.
                    intentD.setClass(context, DownLoaderService.class);
                    intentD.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    // pass the URL, the target directories and the file name
                    intentD.putExtra("getURL", fileUrl);
                    intentD.putExtra("urlNb", 1);
                    // Lets the service reply to incomingHandler, which hides the progress bar on
                    // the completion and error codes.
                    intentD.putExtra("MESSENGER", externalUrlMessenger);
                    intentD.putExtra("ExtStorageDir", ExtStorageDir);
                    intentD.putExtra("saved_files_dir", saved_files_dir);
                    intentD.putExtra("saved_file_name", filename);
                    context.startService(intentD);

                }
            });

            // Cancel closes the prompt without starting a download.
            alert.setNegativeButton(res.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelled.
                }
            });

            alert.create();
            // show() creates the dialog from the builder and displays it.
            alert.show();
        }
    }

    private static void readMountsFile() {
        // /mnt/sdcard is seeded first, and the scan below adds only other mount points.
        mMounts.add("/mnt/sdcard");
        try {
            Scanner scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                // Only mounts whose device path starts with "/dev/block/vold/" are taken, and the
                // second space-separated field is the mount point. For example,
                // "/dev/block/vold/179:1 /mnt/extsd vfat rw" adds "/mnt/extsd".
                if (line.startsWith("/dev/block/vold/")) {
                    String[] lineElements = line.split(" ");
                    String element = lineElements[1];

                    if (!element.equals("/mnt/sdcard"))
                        mMounts.add(element);
                }
            }
        } catch (Exception e) {
            // If the file cannot be read, the list keeps just the seed.
            e.printStackTrace();
        }
    }

    private static void readVoldFile() {
        /* Scan the /system/etc/vold.fstab file and look for lines like this:
         * dev_mount sdcard /mnt/sdcard 1 /devices/platform/s3c-sdhci.0/mmc_host/mmc0
         * When one is found, split it into its elements and then pick out the third
         * element (index 2) as the most likely to be the mount point.
         */

        String element = "";
        // Seeded with /mnt/sdcard so the default entry survives the comparison even when the file
        // lists nothing.
        mVold.add("/mnt/sdcard");
        try {
            Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")) {
                    // Splits on single whitespace characters, so repeated spaces produce empty
                    // fields that shift the positions.
                    String[] lineElements = line.split("\\s");
                    if (lineElements.length > 1) {
                        element = lineElements[2];
                    }

                    // A colon suffix is dropped: "/mnt/extsd:auto" becomes "/mnt/extsd".
                    if (element.contains(":"))
                        element = element.substring(0, element.indexOf(":"));

                    if (!element.equals("/mnt/sdcard"))
                        mVold.add(element);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void compareMountsWithVold() {
        // Here we check the mMount array elements against the entries in mVold. Remove any entries in the mMount array that do not appear in the mVold array.
        String validMount;
        // Drops every mount that vold.fstab does not list. The i-- after remove makes the loop
        // look again at the element that moved into the freed slot.
        for (int i = 0; i < mMounts.size(); i++) {
            validMount = mMounts.get(i);
            if (!mVold.contains(validMount)) {
                mMounts.remove(i--);
            }
        }
        // mVold is needed only for this comparison.
        mVold.clear();
    }

    private static void testAndCleanMountsList() {
        // Now we check the mMount array again to ensure that there is actually a filesystem mounted there by testing to see if it is a directory and  if it is read-write or read-only. Anything that fails these tests is removed from the list.
        String mount;
        File root;
        // Same removal pattern; a mount survives only if it exists, is a directory and is writable
        // by this app.
        for (int i = 0; i < mMounts.size(); i++) {
            mount = mMounts.get(i);
            root = new File(mount);
            if (!root.exists() || !root.isDirectory() || !root.canWrite()) {
                mMounts.remove(i--);
            }
        }
    }

    /**
     * Background loader. It first reads settings, the default category and the category names in
     * one transaction; then, only on the first run for this dialog instance, it reads the four
     * external tables into new lists. It returns true only after that reload, so onPostExecute
     * redraws the table. It writes static and dialog fields from the worker thread.
     */
    public class getDbParms extends AsyncTask<Void, String, Boolean> {
        /**
         * Stays false when the lists were not reloaded, so onPostExecute skips the redraw.
         */
        boolean result = false;
        String prev_language = "";

        protected Boolean doInBackground(Void... params) {

            // beginTransactionNonExclusive starts an immediate transaction.
            // setTransactionSuccessful before endTransaction commits it, and the finally block
            // still reaches endTransaction if an exception is thrown.
            dbW.beginTransactionNonExclusive();
            try {
                // Server name, language, text size and group names are read only when parms has
                // rows; the default category and the categories are read in any case.
                if (RowsInTable(dbW, "parms") > 0) {
                    query = "SELECT * FROM parms WHERE parmName = 'servername'";
                    try {
                        Cursor cursor = dbW.rawQuery(query, null);
                        try {
                            if (cursor.moveToFirst()) {
                                // The value comes from the third column of the matching row; a
                                // missing row leaves the current value.
                                ServerName = cursor.getString(2);
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                // do nothing...
                            }
                        }
                    } catch (Exception ex) {
                        // do nothing...
                    }
                    query = "SELECT * FROM parms WHERE parmName = 'lang'";
                    try {
                        Cursor cursor = dbW.rawQuery(query, null);
                        try {
                            if (cursor.moveToFirst()) {
                                language = cursor.getString(2);
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                // do nothing...
                            }
                        }
                    } catch (Exception ex) {
                        // do nothing...
                    }

                    query = "SELECT * FROM parms WHERE parmName = 'textSize'";
                    try {
                        Cursor cursor = dbW.rawQuery(query, null);
                        try {
                            if (cursor.moveToFirst()) {
                                // A value that is not a number makes parseInt throw; the exception
                                // is caught below and text_size stays unchanged.
                                text_size = Integer.parseInt(cursor.getString(2));
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                // do nothing...
                            }
                        }
                    } catch (Exception ex) {
                        // do nothing...
                    }

                    query = "SELECT * FROM parms WHERE parmName = 'Group1'";
                    try {
                        Cursor cursor = dbW.rawQuery(query, null);
                        try {
                            if (cursor.moveToFirst()) {
                                GroupName1 = cursor.getString(2);
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                // do nothing...
                            }
                        }
                    } catch (Exception ex) {
                        // do nothing...
                    }
                    query = "SELECT * FROM parms WHERE parmName = 'Group2'";
                    try {
                        Cursor cursor = dbW.rawQuery(query, null);
                        try {
                            if (cursor.moveToFirst()) {
                                GroupName2 = cursor.getString(2);
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                // do nothing...
                            }
                        }
                    } catch (Exception ex) {
                        // do nothing...
                    }
                    query = "SELECT * FROM parms WHERE parmName = 'Group3'";
                    try {
                        Cursor cursor = dbW.rawQuery(query, null);
                        try {
                            if (cursor.moveToFirst()) {
                                GroupName3 = cursor.getString(2);
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                // do nothing...
                            }
                        }
                    } catch (Exception ex) {
                        // do nothing...
                    }
                    query = "SELECT * FROM parms WHERE parmName = 'Group4'";
                    try {
                        Cursor cursor = dbW.rawQuery(query, null);
                        try {
                            if (cursor.moveToFirst()) {
                                GroupName4 = cursor.getString(2);
                            }
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                // do nothing...
                            }
                        }
                    } catch (Exception ex) {
                        // do nothing...
                    }
                }
                query = "SELECT * FROM parms WHERE parmName = 'DefaultCategory'";
                try {
                    Cursor cursor = dbW.rawQuery(query, null);
                    try {
                        if (cursor.moveToFirst()) {
                            DefaultCategory = cursor.getString(2);
                        }
                    } finally {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            // do nothing...
                        }
                    }
                } catch (Exception ex) {
                    // do nothing...
                }
                query = "SELECT * FROM categories";
                try {
                    Cursor cursor = dbW.rawQuery(query, null);
                    try {
                        if (cursor.moveToFirst()) {
                            // The names are replaced only when the table has rows, so an empty
                            // table keeps the previous names.
                            category_name = new ArrayList<String>();
                            do {
                                category_name.add(cursor.getString(cursor.getColumnIndex("categoryName")));
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            // do nothing...
                        }
                    }
                } catch (Exception ex) {
                    // do nothing...
                }
                dbW.setTransactionSuccessful();
            } finally {
                dbW.endTransaction();
            }

            // initial_startup is per instance, so every newly created dialog reloads the lists
            // once.
            if (initial_startup) {
                // get all media from all the tables from the db
                child_nb = 0;
                video_nb = 0;
                audio_nb = 0;
                image_nb = 0;
                ebook_nb = 0;
                // The static lists are replaced with new objects rather than cleared.
                ext_url_video = new ArrayList<ExtUrl>();
                ext_url_audio = new ArrayList<ExtUrl>();
                ext_url_image = new ArrayList<ExtUrl>();
                ext_url_ebook = new ArrayList<ExtUrl>();

                if (dbW != null) {
                    // A second non-exclusive transaction covers the four table reads.
                    dbW.beginTransactionNonExclusive();
                    try {
                        query = "SELECT * FROM externalvideo";
                        try {
                            Cursor cursor = dbW.rawQuery(query, null);
                            try {
                                if (cursor.moveToFirst()) {
                                    do {
                                        external_title = cursor.getString(cursor.getColumnIndex("externalvideoTitle"));
                                        external_url = cursor.getString(cursor.getColumnIndex("externalvideoUrl"));
                                        external_url_mime = cursor.getString(cursor.getColumnIndex("externalvideoMime"));
                                        external_url_encoding = cursor.getString(cursor.getColumnIndex("externalvideoEncoding"));
                                        external_url_length = cursor.getInt(cursor.getColumnIndex("externalvideoLength"));
                                        external_url_cat = cursor.getInt(cursor.getColumnIndex("externalvideoCategory"));
                                        external_url_selected = cursor.getInt(cursor.getColumnIndex("externalvideoSelected"));
                                        // Loaded entries take the current GroupName value, are
                                        // created with selection true and keep table order.
                                        ext_url0 = new ExtUrl(GroupName1, external_title, external_url, external_url_mime, external_url_encoding, external_url_length, external_url_cat, true);
                                        ext_url_video.add(ext_url0);
                                    } while (cursor.moveToNext());
                                }
                            } finally {
                                try {
                                    cursor.close();
                                } catch (Exception e) {
                                    // do nothing...
                                }
                            }
                        } catch (Exception ex) {
                            // do nothing...
                        }
                        query = "SELECT * FROM externalaudio";
                        try {
                            Cursor cursor = dbW.rawQuery(query, null);
                            try {
                                if (cursor.moveToFirst()) {
                                    do {
                                        external_title = cursor.getString(cursor.getColumnIndex("externalaudioTitle"));
                                        external_url = cursor.getString(cursor.getColumnIndex("externalaudioUrl"));
                                        external_url_mime = cursor.getString(cursor.getColumnIndex("externalaudioMime"));
                                        external_url_encoding = cursor.getString(cursor.getColumnIndex("externalaudioEncoding"));
                                        external_url_length = cursor.getInt(cursor.getColumnIndex("externalaudioLength"));
                                        external_url_cat = cursor.getInt(cursor.getColumnIndex("externalaudioCategory"));
                                        external_url_selected = cursor.getInt(cursor.getColumnIndex("externalaudioSelected"));
                                        ext_url1 = new ExtUrl(GroupName2, external_title, external_url, external_url_mime, external_url_encoding, external_url_length, external_url_cat, true);
                                        ext_url_audio.add(ext_url1);
                                    } while (cursor.moveToNext());
                                }
                            } finally {
                                try {
                                    cursor.close();
                                } catch (Exception e) {
                                    // do nothing...
                                }
                            }
                        } catch (Exception ex) {
                            // do nothing...
                        }
                        query = "SELECT * FROM externalimage";
                        try {
                            Cursor cursor = dbW.rawQuery(query, null);
                            try {
                                if (cursor.moveToFirst()) {
                                    do {
                                        external_title = cursor.getString(cursor.getColumnIndex("externalimageTitle"));
                                        external_url = cursor.getString(cursor.getColumnIndex("externalimageUrl"));
                                        external_url_mime = cursor.getString(cursor.getColumnIndex("externalimageMime"));
                                        external_url_encoding = cursor.getString(cursor.getColumnIndex("externalimageEncoding"));
                                        external_url_length = cursor.getInt(cursor.getColumnIndex("externalimageLength"));
                                        external_url_cat = cursor.getInt(cursor.getColumnIndex("externalimageCategory"));
                                        external_url_selected = cursor.getInt(cursor.getColumnIndex("externalimageSelected"));
                                        ext_url2 = new ExtUrl(GroupName3, external_title, external_url, external_url_mime, external_url_encoding, external_url_length, external_url_cat, true);
                                        ext_url_image.add(ext_url2);
                                    } while (cursor.moveToNext());
                                }
                            } finally {
                                try {
                                    cursor.close();
                                } catch (Exception e) {
                                    // do nothing...
                                }
                            }
                        } catch (Exception ex) {
                            // do nothing...
                        }
                        query = "SELECT * FROM externalebook";
                        try {
                            Cursor cursor = dbW.rawQuery(query, null);
                            try {
                                if (cursor.moveToFirst()) {
                                    do {
                                        external_title = cursor.getString(cursor.getColumnIndex("externalebookTitle"));
                                        external_url = cursor.getString(cursor.getColumnIndex("externalebookUrl"));
                                        external_url_mime = cursor.getString(cursor.getColumnIndex("externalebookMime"));
                                        external_url_encoding = cursor.getString(cursor.getColumnIndex("externalebookEncoding"));
                                        external_url_length = cursor.getInt(cursor.getColumnIndex("externalebookLength"));
                                        external_url_cat = cursor.getInt(cursor.getColumnIndex("externalebookCategory"));
                                        external_url_selected = cursor.getInt(cursor.getColumnIndex("externalebookSelected"));
                                        ext_url3 = new ExtUrl(GroupName4, external_title, external_url, external_url_mime, external_url_encoding, external_url_length, external_url_cat, true);
                                        ext_url_ebook.add(ext_url3);
                                    } while (cursor.moveToNext());
                                }
                            } finally {
                                try {
                                    cursor.close();
                                } catch (Exception e) {
                                    // do nothing...
                                }
                            }
                        } catch (Exception ex) {
                            // do nothing...
                        }
                        dbW.setTransactionSuccessful();
                    } finally {
                        dbW.endTransaction();
                    }
                }
                // These counts make up child_nb: for example, 2 videos, 1 audio track and no
                // images or books give child_nb = 3. Save rebuilds the media lists only when the
                // list totals differ from it.
                video_nb = ext_url_video.size();
                audio_nb = ext_url_audio.size();
                image_nb = ext_url_image.size();
                ebook_nb = ext_url_ebook.size();
                child_nb = video_nb + audio_nb + image_nb + ebook_nb;
                initial_startup = false;
                // the lists on screen were drawn before this load: onPostExecute draws them again
                result = true;
            }

            // Cleared from the worker thread when the work is done; onCreate sets it to true
            // before starting the task.
            getDbParmsRunning = false;

            return result;
        }

        /**
         * Runs on the main thread, so the redraw happens here rather than in doInBackground.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (extUrltable != null) {
                    extUrltable.removeAllViews();
                    ShowUrl();
                }
            }
        }
    }

    public void addExternalUrls() {
        // Id counter shared by all four groups; it is incremented before use, so the first id
        // number is 8001.
        int l = 8000;
        videoItems = new ArrayList<Listelement>();
        audioItems = new ArrayList<Listelement>();
        imageItems = new ArrayList<Listelement>();
        ebookItems = new ArrayList<Listelement>();
        eTable = new Elementtable();
        videoItems2 = eTable.getVideoTable();
        audioItems2 = eTable.getAudioTable();
        imageItems2 = eTable.getImageTable();
        ebookItems2 = eTable.getBookTable();

        totItems = 0;

        for (i = 0; i < videoItems2.size(); i++) {
            item = videoItems2.get(i);
            id = item.getId();
            title = item.getTitle();
            filepath = item.getPath();
            url = item.getUrl();
            duration = item.getDuration();
            category = item.getCategory();
            Boolean slct = item.isSelected();
            // The empty branch drops elements marked by an earlier call.
            if (title.contains("\uFEFF")) {
            } else {
                item2 = new Listelement(id, title, filepath, url, duration, category, slct);
                videoItems.add(item2);
            }
        }

        for (i = 0; i < audioItems2.size(); i++) {
            item = audioItems2.get(i);
            id = item.getId();
            title = item.getTitle();
            filepath = item.getPath();
            url = item.getUrl();
            duration = item.getDuration();
            category = item.getCategory();
            Boolean slct = item.isSelected();
            if (title.contains("\uFEFF")) {
            } else {
                item2 = new Listelement(id, title, filepath, url, duration, category, slct);
                audioItems.add(item2);
            }
        }

        for (i = 0; i < imageItems2.size(); i++) {
            item = imageItems2.get(i);
            id = item.getId();
            title = item.getTitle();
            filepath = item.getPath();
            url = item.getUrl();
            duration = item.getDuration();
            category = item.getCategory();
            Boolean slct = item.isSelected();
            if (title.contains("\uFEFF")) {
            } else {
                item2 = new Listelement(id, title, filepath, url, duration, category, slct);
                imageItems.add(item2);
            }
        }

        for (i = 0; i < ebookItems2.size(); i++) {
            item = ebookItems2.get(i);
            id = item.getId();
            title = item.getTitle();
            filepath = item.getPath();
            url = item.getUrl();
            duration = item.getDuration();
            category = item.getCategory();
            Boolean slct = item.isSelected();
            if (title.contains("\uFEFF")) {
            } else {
                item2 = new Listelement(id, title, filepath, url, duration, category, slct);
                ebookItems.add(item2);
            }
        }

        // The per-type counts start from the kept elements and grow with each external entry.
        video_nb = videoItems.size();
        audio_nb = audioItems.size();
        image_nb = imageItems.size();
        ebook_nb = ebookItems.size();

        for (i = 0; i < ext_url_video.size(); i++) {
            external_title = ext_url_video.get(i).getTitle();
            external_url = ext_url_video.get(i).getUrl();
            external_url_mime = ext_url_video.get(i).getMime();
            external_url_encoding = ext_url_video.get(i).getEncoding();
            external_url_length = ext_url_video.get(i).getLength();
            external_url_cat = ext_url_video.get(i).getCategory();
            if (ext_url_video.get(i).isSelected()) {
                external_url_selected = 1;
            } else {
                external_url_selected = 0;
            }

            l++;
            // "%04d" pads to four digits, which 8001 and above already have. For example, two
            // videos then one audio entry get "video-item-8001", "video-item-8002" and
            // "audio-item-8003".
            String paddedIndex = String.format("%04d", l);
            String id = "video-item-" + paddedIndex;
            external_url.lastIndexOf('/');
            // The marker prefix lets the next call recognise and drop these elements.
            title = "\uFEFF" + external_title;
            url = external_url;
            duration = "0";
            category = external_url_cat;
            // Video elements are always marked selected, while audio, image and book elements copy
            // the entry's own flag.
            boolean slct = true;
            // The MIME type goes into the path slot of the element, and the duration is "0".
            item = new Listelement(id, title, external_url_mime, url, duration, category, slct);
            videoItems.add(item);
            totItems++;
            video_nb++;
        }

        for (i = 0; i < ext_url_audio.size(); i++) {
            external_title = ext_url_audio.get(i).getTitle();
            external_url = ext_url_audio.get(i).getUrl();
            external_url_mime = ext_url_audio.get(i).getMime();
            external_url_encoding = ext_url_audio.get(i).getEncoding();
            external_url_length = ext_url_audio.get(i).getLength();
            external_url_cat = ext_url_audio.get(i).getCategory();
            if (ext_url_audio.get(i).isSelected()) {
                external_url_selected = 1;
            } else {
                external_url_selected = 0;
            }

            l++;
            String paddedIndex = String.format("%04d", l);
            String id = "audio-item-" + paddedIndex;
            external_url.lastIndexOf('/');
            title = "\uFEFF" + external_title;
            url = external_url;
            duration = "0";
            category = external_url_cat;
            boolean slct = ext_url_audio.get(i).isSelected();
            item = new Listelement(id, title, external_url_mime, url, duration, category, slct);
            audioItems.add(item);
            totItems++;
            audio_nb++;
        }

        for (i = 0; i < ext_url_image.size(); i++) {
            external_title = ext_url_image.get(i).getTitle();
            external_url = ext_url_image.get(i).getUrl();
            external_url_mime = ext_url_image.get(i).getMime();
            external_url_encoding = ext_url_image.get(i).getEncoding();
            external_url_length = ext_url_image.get(i).getLength();
            external_url_cat = ext_url_image.get(i).getCategory();
            if (ext_url_image.get(i).isSelected()) {
                external_url_selected = 1;
            } else {
                external_url_selected = 0;
            }

            l++;
            String paddedIndex = String.format("%04d", l);
            String id = "image-item-" + paddedIndex;
            external_url.lastIndexOf('/');
            title = "\uFEFF" + external_title;
            url = external_url;
            duration = "0";
            category = external_url_cat;
            boolean slct = ext_url_image.get(i).isSelected();
            item = new Listelement(id, title, external_url_mime, url, duration, category, slct);
            imageItems.add(item);
            totItems++;
            image_nb++;
        }

        for (i = 0; i < ext_url_ebook.size(); i++) {
            external_title = ext_url_ebook.get(i).getTitle();
            external_url = ext_url_ebook.get(i).getUrl();
            external_url_mime = ext_url_ebook.get(i).getMime();
            external_url_encoding = ext_url_ebook.get(i).getEncoding();
            external_url_length = ext_url_ebook.get(i).getLength();
            external_url_cat = ext_url_ebook.get(i).getCategory();
            if (ext_url_ebook.get(i).isSelected()) {
                external_url_selected = 1;
            } else {
                external_url_selected = 0;
            }

            l++;
            String paddedIndex = String.format("%04d", l);
            String id = "ebook-item-" + paddedIndex;
            external_url.lastIndexOf('/');
            title = "\uFEFF" + external_title;
            url = external_url;
            duration = "0";
            category = external_url_cat;
            boolean slct = ext_url_ebook.get(i).isSelected();
            item = new Listelement(id, title, external_url_mime, url, duration, category, slct);
            ebookItems.add(item);
            totItems++;
            ebook_nb++;
        }

        // sort ArrayList before returning values
        videoItems = SortListelementArray(videoItems);
        // Each list is sorted in place by title, then by id.
        audioItems = SortListelementArray(audioItems);
        imageItems = SortListelementArray(imageItems);
        ebookItems = SortListelementArray(ebookItems);

        // The sorted lists go back through the Elementtable setters.
        eTable.setVideoTable(videoItems);
        eTable.setAudioTable(audioItems);
        eTable.setImageTable(imageItems);
        eTable.setBookTable(ebookItems);
    }

    public ArrayList<Listelement> SortListelementArray(ArrayList<Listelement> elements) {
        Collections.sort(elements, new Comparator() {
            public int compare(Object o1, Object o2) {
                String x1 = ((Listelement) o1).getTitle();
                String x2 = ((Listelement) o2).getTitle();
                int sComp = x1.compareTo(x2);

                if (sComp == 0) {
                    String x3 = ((Listelement) o1).getId();
                    String x4 = ((Listelement) o2).getId();
                    sComp = x3.compareTo(x4);
                }

                return sComp;
            }
        });

        return elements;
    }

    /**
     * Async task to get the content information of an URL
     */
    private class GetUrlInfo extends AsyncTask<String, Void, String> {
        /**
         * Direct probe for one address. doInBackground opens a URLConnection, reads type, encoding
         * and length into its own fields and the shared external_* fields, and takes the title
         * from the last path segment. onPostExecute shows the result, selects a group by type and
         * posts EXTERNAL_URL_GET_INFO so the handler adds the entry.
         */
        String mime = "";
        String encoding = "";
        int length = 0;
        String urltext = "";
        URL u = null;
        URLConnection urlConnection = null;

        /**
         * Reading content type, encoding and length in background thread
         */
        @Override
        protected String doInBackground(String... urls) {
            // Cleared first, so a malformed address or a failed connection leaves an empty address
            // and title.
            external_url = "";
            external_title = "";

            for (String url : urls) {

                // A malformed address leaves u as it was, which is null for a fresh task, and the
                // connection step is skipped.
                try {
                    u = new URL(url);
                } catch (MalformedURLException e) {
                }
                if (u != null) {
                    try {
                        urlConnection = u.openConnection();
                    } catch (IOException e) {
                        urlConnection = null;
                    }
                    if (urlConnection != null) {
                        external_url = url;
                        // These getters connect implicitly if the connection is not yet open;
                        // getContentLength gives -1 when the length is unknown.
                        mime = urlConnection.getContentType();       // video/mp4, audio/mpeg
                        encoding = urlConnection.getContentEncoding();
                        length = urlConnection.getContentLength();
                        // its own index: the dialog's field i is ShowUrl's loop index on the UI thread
                        int i = external_url.lastIndexOf("/");
                        if (i > 0 && i < external_url.length()) {
                            external_title = external_url.substring(i + 1);
                        } else {
                            external_title = external_url;
                        }
                        external_url_encoding = encoding;
                        // An html answer forces length 0, which onPostExecute reports as an error;
                        // any other answer is replaced by the type from the extension table.
                        if (mime != null && mime.contains("html")) {
                            length = 0;
                        } else {
                            mime = external_url_mime;
                        }
                        external_url_length = length;
                    }
                }
            }

            return mime;	// video/mp4, audio/mpeg, etc.
        }

        /**
         * After completing background task, show the result
         **/
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread and clears the busy flag in both branches.
            getting_data = false;

            // A length below 1 (an html answer, an unknown length or a failed connection) shows an
            // error and posts no message, so nothing is added.
            if (length < 1) {
                getting_data = false;
                error_text = res.getString(R.string.ext_url_error_direct_video) + " " + res.getString(R.string.ext_url_error_not_yet);
                if (error != null) {
                    error.setText(error_text);
                    error.invalidate();
                }
            } else {
                if (mime != null) {
                    if (mime.length() > 1) {
                        extUrl_mime.setText(res.getString(R.string.ext_url_mime) + " " + mime);
                    } else {
                        extUrl_mime.setText(" ");
                    }
                }
                if (encoding != null) {
                    if (encoding.length() > 1) {
                        extUrl_encoding.setText(res.getString(R.string.ext_url_encoding) + " " + encoding);
                    } else {
                        extUrl_encoding.setText(" ");
                    }
                }
                // The length shows only when it has at least two digits, so 9 bytes or fewer leave
                // the field blank.
                String txt = String.valueOf(length);
                if (txt.length() > 1) {
                    extUrl_length.setText(res.getString(R.string.ext_url_length) + " " + txt);
                } else {
                    extUrl_length.setText(" ");
                }
                // g picks the group: video types give 0, audio 1, image 2 and other types 3, while
                // html or a type of 5 characters or fewer keeps 4, which changes nothing. For
                // example "application/pdf" gives 3.
                int g = 4;
                String s = "";
                if (mime != null) {
                    if (mime.length() > 5) {
                        if (mime.startsWith("video")) {
                            s = res.getString(R.string.ext_url_error_direct_url) + " " + res.getString(R.string.ext_url_error_direct_video);
                            g = 0;
                        } else if (mime.startsWith("audio")) {
                            s = res.getString(R.string.ext_url_error_direct_url) + " " + res.getString(R.string.ext_url_error_direct_audio);
                            g = 1;
                        } else if (mime.startsWith("image")) {
                            s = res.getString(R.string.ext_url_error_direct_url) + " " + res.getString(R.string.ext_url_error_direct_image);
                            g = 2;
                        } else if (mime.contains("html")) {
                            g = 4;
                        } else {
                            g = 3;
                        }
                    }
                }
                // The handler adds the entry to whichever group group_idx names when the message
                // is handled.
                if (g < 4) {
                    extUrlGroup.setSelection(g);
                    extUrlGroup.invalidate();
                }
                if (error != null) {
                    error.setText(error_text);
                    error.invalidate();
                }
                extUrl_mime.invalidate();
                extUrl_encoding.invalidate();
                extUrl_length.invalidate();
                getting_data = false;
                // The message is queued on the main looper and handled after this method returns.
                if (externalUrlMessenger != null) {
                    msg = Message.obtain(null, EXTERNAL_URL_GET_INFO, 0, 0, "OK");
                    try {
                        externalUrlMessenger.send(msg);
                    } catch (RemoteException e) {
                        // do nothing...
                    }
                }
            }
        }
    }

    /**
     * Async task to get a file from Youtube
     */
    private class GetYouTubeInfo extends AsyncTask<String, Void, String> {
        /**
         * Resolves a YouTube page address with YouTubeDownloadInfo.getUrl on a worker thread and
         * writes the stream address, title and type into the shared fields. A non-empty result
         * selects a group by type and posts EXTERNAL_URL_GET_INFO.
         */
        int p;
        String mime = "";
        String encoding = "";
        int length = 0;
        String urltext = "";
        ExtUrl extUrl2 = null;
        int g = 0;

        /**
         * Shows the bar at 0 before the worker starts.
         */
        @Override
        protected void onPreExecute() {
            progressbar.setMax(10);
            progressbar.setProgress(0);
            progressbar.setVisibility(View.VISIBLE);
        }


        @Override
        protected String doInBackground(String... urls) {
            external_url = "";
            external_title = "";

            for (String url : urls) {
                // use YouTubeDownloadInfo class in YouTubeDownloadInfo.java in com.lorvivan.exportit.activity package
                extUrl2 = YouTubeDownloadInfo.getUrl(url);
                YTurl = extUrl2.getUrl();
                mime = extUrl2.getMime();
                external_title = extUrl2.getTitle();
                external_url = extUrl2.getUrl();
                external_url_mime = extUrl2.getMime();
            }
            // Returns the last resolved address; onPostExecute reads the fields instead of this
            // value.
            return YTurl;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(Integer... progress) {
            p = progress[0];
            progressbar.setProgress(p);
        }

        /**
         * After completing background task  Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String result) {
            getting_data = false;
            progressbar.setVisibility(View.GONE);
            // An address shorter than 2 characters counts as failure: an error is shown and no
            // entry is added.
            if (external_url.length() < 2) {
                error_text = res.getString(R.string.ext_url_error_direct_video) + " " + res.getString(R.string.ext_url_error_not_yet);
                if (error != null) {
                    error.setText(error_text);
                    error.invalidate();
                }
            } else {
                // Group from the type: video 0, audio 1, image 2, anything else 3. A missing or
                // empty type keeps 0, the video group, and 3 is not applied to the spinner.
                g = 0;
                if (mime != null) {
                    if (mime.length() > 1) {
                        if (mime.contains("video")) {
                            g = 0;
                        } else if (mime.contains("audio")) {
                            g = 1;
                        } else if (mime.contains("image")) {
                            g = 2;
                        } else {
                            g = 3;
                        }
                        extUrl_mime.setText(res.getString(R.string.ext_url_mime) + " " + mime);
                    } else {
                        extUrl_mime.setText(" ");
                    }
                }
                if (g < 3) {
                    extUrlGroup.setSelection(g);
                    extUrlGroup.invalidate();
                }
                extUrl_encoding.setText("");
                extUrl_length.setText("");
                // newUrl takes the resolved stream address, while the box goes back to saved_url,
                // the address that was typed.
                newUrl = YTurl;
                inputUrl.setText(saved_url);
                inputUrl.setSelection(saved_url.length());
                if (error != null) {
                    error.setText(error_text);
                    error.invalidate();
                }
                extUrl_mime.invalidate();
                extUrl_encoding.invalidate();
                extUrl_length.invalidate();
                inputUrl.invalidate();
                getting_data = false;
                progressbar.setProgress(10);
                progressbar.setVisibility(View.GONE);

                // The message lets incomingHandler add the entry built from external_title,
                // external_url and external_url_mime.
                if (externalUrlMessenger != null) {
                    msg = Message.obtain(null, EXTERNAL_URL_GET_INFO, 0, 0, "OK");
                    try {
                        externalUrlMessenger.send(msg);
                    } catch (RemoteException e) {
                        // do nothing...
                    }
                }
            }
        }
    }

    /**
     * Async task to get a file from Vimeo
     */
    private class GetVimeoInfo extends AsyncTask<String, Void, String> {
        /**
         * Same flow as the YouTube task, using VimeoDownloadInfo.extractLinks, except that
         * onPostExecute has no failure branch and posts EXTERNAL_URL_GET_INFO in every case.
         */
        int p;
        String mime = "";
        String encoding = "";
        int length = 0;
        String urltext = "";
        ExtUrl extUrl2 = null;
        int g = 0;

        @Override
        protected void onPreExecute() {
            progressbar.setMax(10);
            progressbar.setProgress(0);
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {
            external_url = "";
            external_title = "";

            for (String url : urls) {
                // use VimeoDownloadInfo class in VimeoDownloadInfo.java in com.lorvivan.exportit.activity package
                extUrl2 = VimeoDownloadInfo.extractLinks(url);
                // vimeo_url keeps the last resolved address, which onPostExecute copies into
                // newUrl.
                vimeo_url = extUrl2.getUrl();
                mime = extUrl2.getMime();
                external_title = extUrl2.getTitle();
                external_url = extUrl2.getUrl();
                external_url_mime = extUrl2.getMime();
            }
            return vimeo_url;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(Integer... progress) {
            p = progress[0];
            progressbar.setProgress(p);
        }

        /**
         * After completing background task  Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String result) {
            getting_data = false;
            progressbar.setProgress(10);
            progressbar.setVisibility(View.GONE);
            g = 0;
            // Same type-to-group rule as the YouTube task: video 0, audio 1, image 2, other 3,
            // with 3 not applied.
            if (mime != null) {
                if (mime.length() > 1) {
                    if (mime.contains("video")) {
                        g = 0;
                    } else if (mime.contains("audio")) {
                        g = 1;
                    } else if (mime.contains("image")) {
                        g = 2;
                    } else {
                        g = 3;
                    }
                    extUrl_mime.setText(res.getString(R.string.ext_url_mime) + " " + mime);
                } else {
                    extUrl_mime.setText(" ");
                }
            }
            if (g < 3) {
                extUrlGroup.setSelection(g);
                extUrlGroup.invalidate();
            }
            newUrl = vimeo_url;
            if (error != null) {
                error.setText(error_text);
                error.invalidate();
            }
            extUrl_mime.invalidate();
            extUrl_encoding.invalidate();
            extUrl_length.invalidate();
            getting_data = false;

            msg = Message.obtain(null, EXTERNAL_URL_GET_INFO, 0, 0, "OK");
            if (externalUrlMessenger != null) {
                try {
                    externalUrlMessenger.send(msg);
                } catch (RemoteException e) {
                    // do nothing...
                }
            }
        }
    }

    public class DirectDownload {
    }

    /**
     * Spinner adapter that inflates spinner_layout_m2 for both the closed view and the drop-down
     * rows, sets each label from items by position and applies the text_size mapping. Drop-down
     * text is green; the closed view is purple.
     */
    public class NewSpinnerAdapterG extends ArrayAdapter<String> {
        String[] items = {};
        Context context;

        public NewSpinnerAdapterG(Context context, int resource, int txtViewResourceId) {
            super(context, resource, txtViewResourceId);
            items = context.getResources().getStringArray(resource);
        }

        /**
         * The constructor used in this file; it keeps the label array and the context used for
         * inflating.
         */
        public NewSpinnerAdapterG(Context context, int txtViewResourceId, String[] objects) {
            super(context, txtViewResourceId, objects);
            items = objects;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused, and only a missing one is inflated.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.spinner_layout_m2, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.text1);

            if (tv != null) {
                tv.setText(items[position]);
                switch (text_size) {
                    case 1:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                        break;
                    case 2:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        break;
                    case 3:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        break;
                    case 4:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        break;
                    case 5:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        break;
                    case 6:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        break;
                    case 7:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        break;
                    case 8:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        break;
                    default:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        break;
                }
            }
            // Drop-down labels get green text.
            tv.setTextColor(Color.rgb(15, 130, 15));
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.spinner_layout_m2, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.text1);

            if (tv != null) {
                tv.setText(items[position]);
                switch (text_size) {
                    case 1:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                        break;
                    case 2:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        break;
                    case 3:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        break;
                    case 4:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        break;
                    case 5:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        break;
                    case 6:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        break;
                    case 7:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        break;
                    case 8:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                        break;
                    default:
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        break;
                }
                // The closed spinner label gets purple text.
                tv.setTextColor(Color.rgb(120, 3, 200));
            }
            return convertView;
        }
    }

    /**
     * Runs on the thread whose Looper was current when the dialog was built. EXTERNAL_URL_GET_INFO
     * turns the shared probe fields into a new ExtUrl in the group named by group_idx, with
     * category newCategory, then redraws. The download codes hide the progress bar, and other
     * codes are ignored.
     */
    public class incomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXTERNAL_URL_GET_INFO:
                    getting_data = false;
                    // Insert to lists and format
                    switch (group_idx) {
                        case 0:
                            // The new entry is added at the end of the list, so it takes the next
                            // row index and appears last after ShowUrl.
                            ext_url0 = new ExtUrl(group_list[0], external_title, external_url, external_url_mime, external_url_encoding, external_url_length, newCategory, true);
                            ext_url_video.add(ext_url0);
                            break;
                        case 1:
                            ext_url1 = new ExtUrl(group_list[1], external_title, external_url, external_url_mime, external_url_encoding, external_url_length, newCategory, true);
                            ext_url_audio.add(ext_url1);
                            j = ext_url_audio.size() - 1;
                            ext_url1 = ext_url_audio.get(j);
                            break;
                        case 2:
                            ext_url2 = new ExtUrl(group_list[2], external_title, external_url, external_url_mime, external_url_encoding, external_url_length, newCategory, true);
                            ext_url_image.add(ext_url2);
                            break;
                        case 3:
                            ext_url3 = new ExtUrl(group_list[3], external_title, external_url, external_url_mime, external_url_encoding, external_url_length, newCategory, true);
                            ext_url_ebook.add(ext_url3);
                            break;
                        default:
                            break;
                    }
                    ShowUrl();
                    break;
                // Both the completion and the error code fill the bar and hide it.
                case MESSAGE_DOWNLOAD_COMPLETE:
                    progressbar.setProgress(10);
                    progressbar.setVisibility(View.GONE);
                    break;
                case MESSAGE_ENCOUNTERED_ERROR:
                    progressbar.setProgress(10);
                    progressbar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Checkbox listener used by every row: the box id is the row's list index, and the list is
     * chosen by group_idx at the time of the click.
     */
    class myCheckBoxChangedClicker implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            // Only a check is written to the entry; unchecking a box leaves the entry's flag as it
            // was.
            if (isChecked) {
                // The id is checked against the 99-slot view array before it indexes the list.
                if (arg0.getId() >= 0 && arg0.getId() < exturlcb.length) {
                    // Setting the state the box already has does not fire this listener again.
                    exturlcb[arg0.getId()].setChecked(isChecked);
                    switch (group_idx) {
                        case 0:
                            ext_url_video.get(arg0.getId()).setSelected(isChecked);
                            break;
                        case 1:
                            ext_url_audio.get(arg0.getId()).setSelected(isChecked);
                            break;
                        case 2:
                            ext_url_image.get(arg0.getId()).setSelected(isChecked);
                            break;
                        case 3:
                            ext_url_ebook.get(arg0.getId()).setSelected(isChecked);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


}
