/*
 * Shows a full-screen dialog where the user edits the server's settings, then stores them in the
 * parms table and in ServiceParams. onCreate takes starting values from ServiceParams, reuses or
 * opens the shared SQLite handles, and starts getDbParms. getDbParms reads parms on a background
 * thread, copies the values back into ServiceParams and posts RESTORE_DB_SHOW_DATA, so
 * incomingHandler refreshes the widgets through showParms on the main thread. LongOperation walks
 * three storage roots for index.html files to fill the home page spinner, and saveconfig reads
 * every widget, writes the settings in one transaction and sends message 9500 to the server
 * window. The title menu saves, closes, opens the users dialog, or starts the SaveDB and RestoreDB
 * services. Their answers come back on the same messenger and clear savingDB, which blocks back
 * presses, closing and onStop handling while it is set.
 */
package com.lorvivan.exportit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.exportit.R;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Configuration dialog. Most settings live in static fields so they outlast any single instance;
 * the instance fields hold widgets and per-dialog working state.
 *
 * Configure is used as a Presentation layer to modify eXport-it
 * set of variables and save it to DataBase
 */
@SuppressWarnings("deprecation")
public class Configure extends Dialog {

    private static final String DB_NAME = "exportit.db";
    private static final int DB_VERSION = 12;
    public static final String LOGTAG = "eXport-it-Configure";
    /**
     * These are the what codes of the backup exchange. SAVE_DB_START and RESTORE_DB_START also
     * serve as action ids of two menu1_items entries, which MenuListDialog switches on. The
     * ENDED_OK and NOT_OK codes are the answers incomingHandler expects from SaveDB and RestoreDB,
     * and RESTORE_DB_SHOW_DATA is posted by getDbParms to this dialog's own messenger. The values
     * must stay distinct from each other and from the menu ids 1 to 3.
     */
    public static final int SAVE_DB_START = 3600;
    public static final int SAVE_DB_ENDED_OK = 3601;
    public static final int SAVE_DB_NOT_OK = 3602;
    public static final int RESTORE_DB_START = 3610;
    public static final int RESTORE_DB_ENDED_OK = 3611;
    public static final int RESTORE_DB_NOT_OK = 3612;
    public static final int RESTORE_DB_SHOW_DATA = 3613;

	/**
	 * incomingHandler receives these codes for the page 2 and users dialogs. Both codes of each
	 * pair only clear the matching running flag, so whether the other dialog saved or cancelled
	 * makes no difference here.
	 */
	public static final int CONFIG_PAGE2_CANCELLED = 3511;
	public static final int CONFIG_PAGE2_ENDED = 3512;
	public static final int CONFIG_USERS_CANCELLED = 3513;
	public static final int CONFIG_USERS_ENDED = 3514;

    static final String dbName="exportitDB";
	private String URL;
	private String dialogtitle;
	private String description;
	private Intent intent;
    private File[] files;

    /**
     * Loaded from the maxResults row by getDbParms. saveconfig does not write it, so it only
     * mirrors the stored value.
     */
    private static long maxResults = 999;

    private static ArrayList<String> G1exceptions = new ArrayList<String>();

    private static ArrayList<String> G2exceptions = new ArrayList<String>();
    private static ArrayList<String> G3exceptions = new ArrayList<String>();
    private static ArrayList<String> G4exceptions = new ArrayList<String>();
    /**
     * onCreate replaces these with the lists ServiceParams returns for names, passwords and
     * categories. A non-empty user_name is what turns on authentication_required.
     */
    private static ArrayList<String> user_name = new ArrayList<String>();
    private static ArrayList<String> user_pswd = new ArrayList<String>();
    private static ArrayList<String> user_catg = new ArrayList<String>();
    private static ArrayList<String> user_phone= new ArrayList<String>();
    private static ArrayList<String> user_email= new ArrayList<String>();
    private static ArrayList<String> category_name = new ArrayList<String>();

    /**
     * All five are replaced from ServiceParams in onCreate, and the three level names then
     * overwrite the three slots of access_lvl.
     */
    private static String DefaultCategory = "0";
    private static String UpnpDefaultCategory = "0";
    private static String AccLvlCat1 = "Owner";
    private static String AccLvlCat2 = "Family";
    private static String AccLvlCat3 = "Friends";

    /**
     * No widget edits these two flags. They come from ServiceParams or the SendSMS and Sendemail
     * rows, and saveconfig writes them back unchanged as 1 or 0.
     */
    private static boolean sms = false;
    private static boolean email = false;

    /**
     * These are shared handles. onCreate, the close button and saveconfig each first re-read them
     * from ServiceParams and only open the database when ServiceParams holds none. Only onCreate
     * stores what it opened back into ServiceParams. getDbParms uses dbW directly and relies on it
     * being open.
     */
    private static  SQLiteDatabase dbW = null;
    private static exportitDB dbHelper = null;

    private static String ExtStorageDir = "/mnt/extsd";
    private static String saved_files_dir = "/saved_files";
    private static String saved_file_name = "exportit.bup";

    private static AlertDialog.Builder alert = null;
    private static AlertDialog.Builder alert2 = null;

    /**
     * These three parts locate the backup file. The BackupFS, BackupDir and BackupFileName rows
     * read by getDbParms replace the defaults, startBackup joins the parts with slashes, and the
     * close button writes them back only when bup_dir_changed is set.
     */
    private static String backup_fs = "/mnt/sdcard";
    private static String backup_dir = "exportit";
    private static String backup_fn = "exportit.bup";
    /**
     * Static copy of the latest configMessenger, returned by getConfigMessenger. A later Configure
     * overwrites it in its own onCreate.
     */
    private static Messenger CM = null;
    /**
     * Rebuilt by each startBackup from the three parts above. With the defaults it is
     * /mnt/sdcard/exportit/exportit.bup.
     */
    private static String backupfile = "";

    private Context context;
    private Resources res;

	/**
	 * Refreshed from ServiceParams in onCreate, in the close button and in saveconfig.
	 */
	private static boolean DataCollectionRunning = false;
	private static boolean DataUpdateRunning = false;
	/**
	 * The access point switch and its credentials come from ServiceParams or parms. The user edits
	 * them through wifiApSelect, wifiApSSID and wifiApKey, and saveconfig stores them as the
	 * WifiAP, WifiSSID and WifiKey rows.
	 */
	private static boolean WifiAP = false;
	private static String WifiApSSID = "";
	private static String WifiApKey = "";
	/**
	 * Each onCreate builds a new Elementtable, and its image table is the list the club image
	 * spinner is built from.
	 */
	private static Elementtable eTable = null;
	/**
	 * No widget changes this flag. It is loaded from ServiceParams and the EnableMulticast row and
	 * written back by saveconfig as 1 or 0.
	 */
	private static boolean enableMulticast = false;
	/**
	 * The server window's messenger, taken from ServiceParams. It receives 9500 after a save, or
	 * after closing once a restore has succeeded, and 9501 when the dialog is closed otherwise.
	 * Every send is skipped while it is null.
	 */
	private static Messenger outMessenger;
	private static int imageDisplayDelay = 4;
	/**
	 * Codes reported by the split install manager in onCreate, read in the set's iteration order.
	 * That order fixes the order of rows in LangTab2.
	 */
	private static Set<String> installedLanguages = new HashSet();

	private Intent intentC;
	private boolean selected;
	private CheckBox G1select;
	private CheckBox G2select;
	private CheckBox G3select;
	private CheckBox G4select;
	private CheckBox Scanselect;
	private CheckBox NoExtAccessSelect;
	private Boolean Scanselected;
    /**
     * The chained assignment sets both Scanselected and DefaultHomePageSelected to true. The four
     * G*selected fields and L2R below copy DefaultHomePageSelected, so they start true as well.
     * Field initializers run top to bottom, so this line must stay above them.
     */
    private Boolean DefaultHomePageSelected = Scanselected = true;
	private Boolean G1selected = DefaultHomePageSelected;
	private Boolean G2selected = DefaultHomePageSelected;
	private Boolean G3selected = DefaultHomePageSelected;
	private Boolean G4selected = DefaultHomePageSelected;
	private CheckBox DefaultHomePage;
    private CheckBox SelfSigned;
    /**
     * Created in onCreate. The dialog reads settings, database handles and messengers through it,
     * and copies saved or loaded settings back into it.
     */
    private ServiceParams srvparms;
    
	  private String strPassword2;
	  private String strPassword1;
	private AutoCompleteTextView UserName;
	private ArrayAdapter<String> UserNameAdapter;
	private Spinner AccessLvl;
	private Spinner GAccessLvl;
	private Button Group1Button;
	private Button Group2Button;
	private Button Group3Button;
	private Button Group4Button;
	private TextView Group1Text;
	private TextView Group2Text;
	private TextView Group3Text;
	private TextView Group4Text;
	/**
	 * Filled from the Group1 to Group4 rows by getDbParms. A missing row leaves the field null.
	 */
	private String GroupName1;
	private String GroupName2;
	private String GroupName3;
	private String GroupName4;
	private String CurrentGroup = "";
	private Button closeButton;
	private File d = null;
	
	private String fn = "";
	private String file_ext = "";
	private String bup_dir = "";
	private Button saveButton;
	private Button page1Button;
	private Button savec2Button;
	private CheckBox ipv6select;
	private TextView ipv6Text;
	private boolean IPv6;
    /**
     * ClubMessage, ClubSelect and ClubWebUrl are loaded from ServiceParams or parms, edited
     * through clubDescription, clubSelect and clubWebUrl, and saved as the ClubMessage, Club and
     * ClubWebUrl rows.
     */
    private String ClubMessage = "";
    private Boolean ClubSelect = false;
    private TextView clubDescription;
    private ImageButton Clean;
    /**
     * Path of the club image. saveconfig replaces it only when the spinner position differs from
     * image_idx, so a stored path that is missing from the list survives a save in which the
     * spinner was left alone.
     */
    private String ClubImageFile = "";
    private String ClubWebUrl = "www.media-hub.example";
    private TextView clubWebUrl;
    ArrayList<String> imageFiles = new ArrayList<String>();
    private int imageFile_nb = 0;
    private Spinner ImageFileName;
    /**
     * Both flags are reset in onCreate. found records that the stored path matched a row, and
     * changed is set whenever a stored path exists.
     */
    private boolean ClubImageFile_changed = false;
    private boolean ClubImageFile_found = false;
    // Image list
    ArrayList<Listelement> imageItems = new ArrayList<Listelement>();
    /**
     * Row of the stored club image in imageFiles. It stays 0, the "none" row, when nothing
     * matched. saveconfig compares the spinner position with it to tell whether the user picked
     * another image.
     */
    private int image_idx = 0;
    private CheckBox clubSelect;
    private NewSpinnerAdapterM LanguageAdapter;
    /**
     * Here position equals value, so the default text_size 3 is at position 3 and button_text_size
     * 2 at position 2.
     *
     * Each entry equals its own index. A spinner position can therefore be used directly as
     * text_size, and text_size directly as a position. Adding, removing or reordering entries
     * breaks both uses.
     */
    private String[] TextSizeNb = { "0", "1", "2", "3", "4", "5", "6", "7", "8"};
    /**
     * The values skip 1 and 2, so a spinner position is not the delay itself. Position 1 holds "3"
     * and position 2 holds "4". Map between them by value, not by index. The default
     * imageDisplayDelay of 4 sits at position 2.
     *
     * Entries do not equal their positions: position 0 holds 0 and position 2 holds 4, and 1 and 2
     * are absent. Code converts between value and position by searching this array, never by using
     * the position as the value.
     */
    private String[] ImageDelayNb = { "0", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
    /**
     * The default TcpBufferSizeKb of 64 is at position 4 of this list.
     *
     * The default TcpBufferSizeKb of 64 is at position 4. A loaded value not in this list selects
     * position 0, and once the spinner reports that position the listener stores 8.
     */
    private String[] BufferSizeList = { "8", "16", "32", "48", "64", "96", "128", "192", "256"};
    /**
     * The default buffer_nb of 4 is at position 3, one below its value.
     *
     * The entry at position p is p + 1, so the default buffer_nb of 4 is at position 3.
     */
    private String[] BufferNbList = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
    /**
     * Codes in Android resource qualifier form, aligned by index with the display names in
     * LangTab: position i of one names the language at position i of the other. The
     * installed-language matching in onCreate and the Language listener both rely on this. A new
     * language must go at the same position in both arrays.
     */
    private String[] LanguageTab = {"af", "ar", "am", "az", "be", "bg", "bn", "bs", "ca", "cs", "da", "de", "el", "en", "es", "et", "fa", "fi", "fr", "gu", "ha", "haw", "iw", "hi", "hr", "ht", "hu", "hy", "in", "ig", "it", "ja", "jv", "ka", "kk", "km", "kn", "ko", "ku", "ku-rIQ", "ky", "lo", "lt", "lv", "mg", "mi", "mk", "ml", "mn", "mr", "ms", "my", "nb", "ne", "nl", "ny", "pa", "pl", "ps", "pt", "ro", "ru", "sd", "si", "sk", "sl", "sm", "so", "sq", "sr", "su", "sv", "sw", "ta", "te", "tg", "th", "tl", "tr", "uk", "ur", "uz", "vi", "yo", "zh", "zh-rHK", "zh-rTW", "zu"};
    private String[] LangTab = {"af - Afrikaans", "ar - Arabic", "am - Amharic", "az - Azerbaijani", "be - Belarusian", "bg - Bulgarian", "bn - Bengali", "bs - Bosnian", "ca - Catalan", "cs - Czech", "da - Danish", "de - German", "el - Greek", "en - English ", "es - Spanish", "et - Estonian", "fa - Persian", "fi - Finnish", "fr - French", "gu - Gujarati", "ha - Hausa", "haw - Hawaiian", "he - Hebrew", "hi - Hindi", "hr - Croatian", "ht - Haitian Creole", "hu - Hungarian", "hy - Armenian", "id - Indonesian", "ig - Igbo", "it - Italian", "ja - Japanese", "jv - Javanese", "ka - Georgian", "kk - Kazak", "km - Khmer", "kn -Kannada", "ko - Korean", "ku - Kurmanji", "ku - Sorani", "ky - Kyrgyz", "lo - Lao", "lt - Lithuanian", "lv - Latvian", "mg - Malagasy", "mi - Maori", "mk - Macedonian", "ml - Malayalam", "mn - Mongolian", "mr - Marathi", "ms - Malay", "my - Burmese", "nb - Norwegian", "ne - Nepali", "nl - Dutch", "ny - Chichewa", "pa - Punjabi", "pl - Polish", "ps - Pashto", "pt - Portuguese", "ro - Romanian", "ru - Russian", "sd - Sindhi", "si - Sinhala", "sk - Slovak", "sl - Slovenian", "sm - Samoan", "so - Somali", "sq - Albanian", "sr - Serbian", "su - Sundanese", "sv - Swedish", "sw - Swahili", "ta - Tamil", "te - Telugu", "tg - Tajik", "th - Thai", "tl - Tagalog", "tr - Turkish", "uk - Ukrainian", "ur - Urdu", "uz - Uzbek", "vi - Vietnamese", "yo - Yoruba", "zh - Chinese", "zh-HK Trad.Chinese", "zh-TW Trad.Chinese", "zu - Zulu"};
    /**
     * Names of the installed languages only, trimmed in onCreate to the number that matched
     * LanguageTab. It serves as the spinner's rows when SplitInstalled is true, and
     * installed_languages holds the LanguageTab index behind each row.
     */
    private String[] LangTab2;
    private int language_nb = 0;
    private Spinner Language;
    /**
     * Starts true and is set false in onCreate when the language is one of the right-to-left codes
     * tested there.
     */
    private Boolean L2R = DefaultHomePageSelected;
    private String language = "en";
    /**
     * language_prev holds the language in effect when the dialog loaded or last saved. saveconfig
     * sets language_changed when language differs from it, and a true result makes the save paths
     * cancel the dialog.
     */
    private String language_prev = "en";
    private boolean language_changed = false;
    private Locale locale = null;
    private Locale syslocale = null;
    /**
     * Holds one entry per installed code that matched LanguageTab, in the same order as LangTab2.
     * A Language spinner position therefore indexes both.
     */
    private ArrayList<InstalledLanguage> installed_languages = new ArrayList<InstalledLanguage>();
    /**
     * True when the split install manager reported at least one installed language. It picks
     * LangTab2 or LangTab as the spinner's rows and decides how a position turns into a code.
     */
    private boolean SplitInstalled = false;
    private Spinner TextSize;
    // Server port
    private int port = 8192;
    private String duration;
    private String ServerName = "eXport-it";
    private int MediaServerport = 49152;
    private Spinner BufferSize;
    private Spinner BufferNb;
    private EditText  input3, input4;
    private Spinner ImageDelay;
    private int TcpBufferSizeKb = 64;
	/**
	 * The input filter allows 0 to 65535 for both ports. saveconfig stores 0 when a field is left
	 * empty.
	 */
	private int external_port = 0;
	private int https_port = 0;
    /**
     * The filter accepts 0 to 1000, but saveconfig raises anything below 5 to 5, so typing 2 saves
     * 5.
     */
    private int maxLine = 100;
    private int curLine = 0;
    private int totLine = 0;
    private Button restoreOK;
    private Button restoreCancel;
    private String title;
    private String id;
    private String url;
    private String filepath;
    private Button saveOK;
    private Button saveCancel;
    private RelativeLayout mainLayout;
    private Spinner backup_file;
    private Spinner FileName;
    /**
     * Full path of the chosen index.html, or "" when the "none" row is selected. LongOperation
     * reselects it in the spinner when the scan finds it again.
     */
    private String YourHomePage = "";
    private boolean defaultHomePage = true;
    
    Display currentDisplay;
    DisplayMetrics metrics;
    int width;
    private int Width;
    private int Height;
    int group_nb = 0;
    int g_nb;
    int c_nb;
    int child_nb;
    int video_nb;
    int audio_nb;
    int image_nb;
    int ebook_nb;
    private int ci_nb;
    int type = 0;
    /**
     * Shared loop and scratch variables. onCreate, the spinner listeners and LongOperation use i
     * and j as indexes, and getDbParms increments j as it reads some rows, so each use sets them
     * before relying on them.
     */
    int i = 0; int j = 0; int k = 0; int n = 0;
    /**
     * Starts empty, so the home page spinner built in onCreate has no rows until LongOperation
     * adds "none" plus every index.html path it found and installs a new adapter.
     */
    ArrayList<String> htmlFiles = new ArrayList<String>();
    int htmlFiles_nb = 0;
    private String wk_zone = "";
    private ListView configListView;
    private ArrayAdapter<ApplicationMenuItem> menuItemListAdapter;
    /**
     * Entries of the title menu. Their order is the order of the rows in MenuListDialog, and each
     * carries the action code its click handler switches on.
     */
    private ArrayList<ApplicationMenuItem> menu1_items = new ArrayList<ApplicationMenuItem>();
    private Spinner CSSProfile;
    /**
     * Loaded from ServiceParams or the textSize row, changed by the TextSize spinner and saved by
     * saveconfig. The many switches below turn it into a font size for each view.
     */
    private int text_size = 3;
    private int button_text_size = 2;
    /**
     * Count and names of the .css assets onCreate found. With fewer than two, the profile spinner
     * is hidden and css_profile keeps its loaded value.
     */
    private int cssprof_nb = 0;
    private ArrayList<String> cssprof_names = new ArrayList<String>();

    Listelement item;
    Listelement item2;
    private LayoutInflater factory;
    private LayoutInflater factory2;
    private EditText input1 = null;
    private EditText input2 = null;
    private View textEntryView = null;
    private String[] usernames = { "upnp service", "default" };
    /**
     * onCreate overwrites all three slots with the level names from ServiceParams, so only the
     * length of three is fixed here.
     */
    private String[] access_lvl = { "owner", "family", "friends" };
    private ArrayList<String> u_name = new ArrayList<String>();
    private ArrayList<String> u_pswd = new ArrayList<String>();
    private ArrayList<String> u_catg = new ArrayList<String>();
    private String newUserName = "";
    private int newCategory = 0;
    private String newPassword = "";
    private int category = 0;
    private Button delUser = null;
    private Button addUser = null;
    private Button saveUsers = null;
    private Button closeUsers = null;
    private RadioGroup radioGroup = null;
    private CheckBox wifiApSelect;
    private TextView wifiApSSID;
    private TextView wifiApKey;
    private TextView MsgView;
    private TextView configtext1;
    private TextView configtext2;
    private TextView configtext2b;
    private TextView configtext2c;
    private TextView configtext3;
    private TextView configtext4;
    private TextView configtext5;
    private TextView configtext7;
    private TextView configtext8;
    private TextView configtext9;
    private TextView configtext10;
    private TextView configtext11;
    private TextView configtext12;
    private TextView configtext13;
    private TextView configtext14;
    private TextView configtext15;
    private TextView configtext16;
    private TextView configtext17;
    private TextView configtext3a;
    private TextView configtitle1;
    private TextView ConfigText1;
    private TextView ConfigText2;
    private TextView ConfigText3;
    private TextView ConfigText4;
    private TextView ConfigText5;
    private TextView ConfigText6;
    private TextView ConfigText6b;
    private TextView ConfigText7;
    /**
     * Set in onCreate as soon as user_name has at least one entry.
     */
    private boolean authentication_required = false;
    private AlertDialog ualert;
    private boolean user_config_modified = false;
    private boolean group_config_modified = false;
    private boolean config_init = true;
    private String msg = "";
    private Message msg2;
    private int l = 0;
    /**
     * Becomes true only when dbW is open, not locked by this thread and not inside a transaction.
     * onCreate starts getDbParms only in that case.
     */
    private boolean DBisUsable = false;
    private ImageButton ListUp;
    private ImageButton ListDown;
    private String query = "";
    private  AlertDialog usersdefine;
    private ArrayAdapter<String> BupFileAdapter;
    /**
     * No widget edits this flag. It travels from ServiceParams or the noHttp row back into parms
     * on each save.
     */
    private boolean noHttp = false;
    private String css_profile = "";
    private boolean selfSigned = false;
    private boolean NoExtAccess = false;
    private ImageButton titleMenu;
    private int buffer_nb = 4;
    private boolean bup_dir_changed = false;
    private Dialog dialog = null;
    ConfigUsers configusers = null;
    ConfigPage2 configpage2 = null;
    /**
     * Set by the users menu action and cleared by either of the users dialog's answers in
     * incomingHandler.
     */
    private boolean UsersConfigRunning = false;
    private boolean Page2ConfigRunning = false;
    private boolean onKindle = false;
    private String errMsg = "";
    private int OK_counter = 0;
    /**
     * True while saveconfig writes or a backup service runs. While it is set, back presses are
     * ignored, the close button and the menu's close action do not cancel, and onStop does
     * nothing. saveconfig clears it itself, and the service's answer clears it after startBackup.
     */
    private boolean savingDB = false;
    /**
     * Taken from ServiceParams in onCreate. lockOrientation requests orientations on it, so it
     * must not be null when that runs.
     */
    private Activity activity = null;
    private View configView = null;
    /**
     * Set when RestoreDB reports success. The close button then sends 9500 instead of 9501.
     */
    private boolean DB_was_restored = false;
    /**
     * Set before each getDbParms start and cleared at the end of doInBackground. It lets onCreate
     * skip starting a second load while one is running.
     */
    private boolean getDbParmsRunning = false;
    
    
	/**
	 * Only stores its arguments. The layout, the loading and the listeners are all set up in
	 * onCreate, which runs when the dialog is first shown.
	 */
	public Configure(Context context,  String dialogtitle, String description, String s, Intent intent) {
		super(context);
		this.context = context;
		this.dialogtitle = dialogtitle;
		this.description = description;
		URL = s;
		this.intent = intent;
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates it. A
	 * Configure must therefore be built on a thread with a Looper, such as the main thread, or
	 * construction throws. This initializer runs after super(context) and before the constructor
	 * body.
	 *
	 * Created with the dialog and handed to ServiceParams and CM in onCreate, so messages reach
	 * whichever Configure was created last.
	 */
	public final Messenger configMessenger = new Messenger(new incomingHandler());

    // Clears the running flags when the users or page 2 dialogs report back, and shows the loaded settings
    public class incomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored. CANCELLED and ENDED have the same effect: each only
            // clears the running flag of its dialog, and nothing is saved here. RESTORE_DB_SHOW_DATA
            // comes from getDbParms and shows the settings it loaded. The backup services' answers
            // end savingDB and are shown; a restore reloads the settings (getDbParms, then 3613).
            switch (msg.what) {
                // The handler runs on the thread that created it, so showParms can update the
                // widgets even though the request comes from getDbParms.
                case RESTORE_DB_SHOW_DATA:
                    showParms();
                    break;
                case SAVE_DB_ENDED_OK:
                case SAVE_DB_NOT_OK:
                    // The backup answers clear savingDB first, so the close button and back
                    // presses work again before the toast is shown.
                    savingDB = false;
                    Toast.makeText(context, msg.what == SAVE_DB_ENDED_OK ? R.string.backup_db_ok : R.string.backup_db_not_ok,
                            Toast.LENGTH_SHORT).show();
                    break;
                case RESTORE_DB_ENDED_OK:
                    savingDB = false;
                    DB_was_restored = true;
                    Toast.makeText(context, R.string.restore_db_ok, Toast.LENGTH_SHORT).show();
                    // Sets the same running flag onCreate sets before its own load. doInBackground
                    // clears it once its reads finish.
                    getDbParmsRunning = true;
                    new getDbParms().execute();
                    break;
                case RESTORE_DB_NOT_OK:
                    savingDB = false;
                    Toast.makeText(context, R.string.restore_db_not_ok, Toast.LENGTH_SHORT).show();
                    break;
                case CONFIG_PAGE2_CANCELLED:
                    Page2ConfigRunning = false;
                    break;
                case CONFIG_PAGE2_ENDED:
                    Page2ConfigRunning = false;
                    break;
                case CONFIG_USERS_CANCELLED:
                    UsersConfigRunning = false;
                    break;
                case CONFIG_USERS_ENDED:
                    UsersConfigRunning = false;
                    break;
            }
        }
    }

	/**
	 * Puts the settings getDbParms loaded into the widgets onCreate filled. A spinner value that is
	 * not in its list selects position 0, as in onCreate.
	 */
	private void showParms()
	{
		ConfigText1.setText(ServerName);
		ConfigText2.setText(Integer.toString(port));
		ConfigText3.setText(Integer.toString(maxLine));
		ConfigText4.setText(Integer.toString(external_port));
		ConfigText7.setText(Integer.toString(https_port));
		ConfigText5.setText(Integer.toString(MediaServerport));
		Scanselect.setChecked(Scanselected);
		DefaultHomePage.setChecked(defaultHomePage);
		SelfSigned.setChecked(selfSigned);
		ipv6select.setChecked(IPv6);
		clubSelect.setChecked(ClubSelect);
		NoExtAccessSelect.setChecked(NoExtAccess);
		wifiApSelect.setChecked(WifiAP);
		clubDescription.setText(ClubMessage);
		clubWebUrl.setText(ClubWebUrl);
		wifiApSSID.setText(WifiApSSID);
		wifiApKey.setText(WifiApKey);
		// Works as a position only because TextSizeNb entries equal their indexes: text_size 5
		// selects the row "5".
		TextSize.setSelection(text_size);
		// Example: a delay of 5 is found at index 3 and selects it, while a delay of 2 gives -1
		// and Math.max turns that into 0.
		ImageDelay.setSelection(Math.max(0, Arrays.asList(ImageDelayNb).indexOf(Integer.toString(imageDisplayDelay))));
		BufferSize.setSelection(Math.max(0, Arrays.asList(BufferSizeList).indexOf(Integer.toString(TcpBufferSizeKb))));
		BufferNb.setSelection(Math.max(0, Arrays.asList(BufferNbList).indexOf(Integer.toString(buffer_nb))));
		// With installed modules the rows are LangTab2, not LanguageTab, so a LanguageTab index
		// would pick the wrong row. The selection made in onCreate is kept in that case.
		if(!SplitInstalled)
			Language.setSelection(Math.max(0, Arrays.asList(LanguageTab).indexOf(language)));
		// Below two profiles the spinner is hidden and has no listener, so it is only repositioned
		// when it can be seen.
		if(cssprof_nb>1)
			CSSProfile.setSelection(Math.max(0, cssprof_names.indexOf(css_profile)));
	}

	/**
	 * Builds the whole form. It sizes the window, takes settings from ServiceParams, opens the
	 * shared database handles and starts the parms load, lists the installed languages and the
	 * .css assets, starts the index.html scan, then binds each widget, sets its text size from
	 * text_size and attaches a listener that writes straight into the matching field. Nothing
	 * reaches the database until saveconfig runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// A window feature must be requested before setContentView, or the platform throws.
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.config);
		// The content root is kept so that getView can return it.
		configView=findViewById(android.R.id.content);
		// Each onCreate creates its own ServiceParams, and the dialog reads from and writes to it
		// for the rest of its life.
		srvparms=new ServiceParams();
		activity=srvparms.getActivity();
		intentC=intent;
		// Publishes this dialog's messenger through the static getConfigMessenger, replacing
		// whatever an earlier Configure had stored there.
		CM = configMessenger;
		res=context.getResources();
        // The window size comes from the default display's pixel size minus a margin. On a 1080 by
        // 1920 display without the manufacturer match below, the dialog gets 1072 by 1912.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		Height = metrics.heightPixels;
		Width = metrics.widthPixels;
		width=metrics.widthPixels;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(this.getWindow().getAttributes());
		String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    String device=Build.DEVICE;
	    // When Build.MANUFACTURER equals the string tested, onKindle is set and a larger margin l
	    // is chosen by model prefix, 100 for any other model. For example, with l = 125 on a 1200
	    // by 1920 portrait display, the window becomes 1192 by 1795.
	    if(manufacturer.equals("Amazon"))
		{
	    	onKindle=true;
	    	if(model.startsWith("KFAPW"))
				l=190;
			else if(model.startsWith("KFTHW"))
				l=182;
			else if(model.startsWith("KFSOW"))
				l=125;
			else if(model.startsWith("KFJW"))
				l=142;
			else if(model.startsWith("KFTT"))
				l=124;
			else
				l=100;
	    	// In portrait, l comes off the height and 8 off the width. In landscape, l comes off
	    	// the width and only 4 off the height.
	    	if(Height>Width)
			{
				layoutParams.width=Width-8;
				layoutParams.height=Height-l;
			}
			else
			{
				layoutParams.width=Width-l;
				layoutParams.height=Height-4;
			}
		}
		else
		{
			layoutParams.width=Width-8;
			layoutParams.height=Height-8;
		}
		// The size is applied before any widget is bound.
		this.getWindow().setAttributes(layoutParams);
		
		// ServiceParams values are taken only when it reports more than one update. Otherwise the
		// field defaults stay until getDbParms reads the parms rows.
		if(srvparms.getUpdateNb()>1)
		{
			port=(int)srvparms.getPortNb();
			ServerName=srvparms.getServerName();
			// With no language stored (ServiceParams holds "") "en" stays, as getDbParms keeps it
			// for a code shorter than two characters.
			if(srvparms.getLanguage().length()>1)
				language=srvparms.getLanguage();
			language_prev=language;
			text_size=( int)srvparms.getTextSize();
			maxLine=(int)srvparms.getMaxLineNb();
			Scanselected=srvparms.getScanFS();
			https_port=(int)srvparms.getHttpsPort();
			external_port=(int)srvparms.getExternal_Port();
			MediaServerport=(int)srvparms.getMediaServerPort();
			NoExtAccess=srvparms.getNoExtAccess();
			ClubSelect=srvparms.getClub();
			ClubImageFile=srvparms.getClubImageFile();
			ClubMessage=srvparms.getClubMessage();
			ClubWebUrl=srvparms.getClubWebUrl();
			// A club address shorter than five characters is replaced with the built-in default
			// address. The same rule is applied again before display, on save and after loading.
			if(ClubWebUrl.length()<5)
				ClubWebUrl="www.export-it.club";
			WifiAP=srvparms.getWifiAP();
			WifiApSSID=srvparms.getWifiSSID();
			WifiApKey=srvparms.getWifiKey();
			TcpBufferSizeKb=(int)srvparms.getTcpBufferSizeKb();
			buffer_nb=(int)srvparms.getBufferNb();
			YourHomePage=srvparms.getHomePage();
			css_profile=srvparms.getCssProfile();
			defaultHomePage=srvparms.getDefaultHomePageSelected();
			sms=srvparms.getSendSms();
			email=srvparms.getSendEmail();
			noHttp=srvparms.getNoHttp();
			selfSigned=srvparms.getSelfSigned();
			IPv6=srvparms.getIPv6();
			enableMulticast=srvparms.getEnableMulticast();
			imageDisplayDelay=srvparms.getImageDisplayDelay();
		}
		
		//Image table
		eTable=new Elementtable();
    	if(eTable!=null)
    		imageItems=eTable.getImageTable();
		
		DBisUsable=false;
		// Handles are taken from ServiceParams first, so an already open database is reused rather
		// than opened again.
		dbHelper=srvparms.getDbHelper();
		dbW=srvparms.getDbW();
		DataCollectionRunning=srvparms.getDataCollectionRunning();
		DataUpdateRunning=srvparms.getDataUpdateRunning();
		// A helper is created only when ServiceParams has none, and it is stored back for later
		// dialogs. A locking or SQLite error leaves DBisUsable false, so no load starts.
		if(dbHelper == null)
    	{
			try {
				//open the database for writing
				dbHelper = new exportitDB(context.getApplicationContext());
				srvparms.setDbHelper(dbHelper);
			} 
			catch (SQLiteDatabaseLockedException ee) { DBisUsable=false; } 
			catch (SQLiteException ee) { DBisUsable=false; } 
	    }
		if(dbHelper != null)
		{
			// getWritableDatabase may create or upgrade the file, and write-ahead logging lets
			// readers run alongside the writer. On failure dbW stays null, the database counts as
			// unusable, and nothing is stored in ServiceParams.
			if(dbW == null)
			{
				try {
					dbW = dbHelper.getWritableDatabase();
					dbW.enableWriteAheadLogging();
					srvparms.setDbW(dbW);
				}
				catch (SQLiteDatabaseLockedException ee) 
				{
					dbW = null;
					DBisUsable=false;
				}
				catch (SQLiteException ee)
				{ 
					dbW = null;
					DBisUsable=false;
				}
			}
			// The load needs an open handle that this thread neither locks nor holds in a
			// transaction, because getDbParms begins its own transaction on it.
			if ((dbW != null) && (dbW.isOpen()) && (!dbW.isDbLockedByCurrentThread()) && 
					(!dbW.inTransaction()))
			{
					DBisUsable=true;
			}
		}
	    // getDbParms runs off the main thread and answers through configMessenger, so the widgets
	    // bound below are filled first from the current fields and refreshed later by showParms.
	    if((DBisUsable)&&(!getDbParmsRunning))
	    {
	    	getDbParmsRunning=true;
			getDbParms getDbP=new getDbParms();
			getDbP.execute();
	    }
		
		// These codes are written right to left, so L2R is cleared for them. The test uses the
		// language known at this point, before getDbParms has read the lang row.
		if((language.equals("ar"))||(language.equals("iw"))||(language.equals("fa"))||(language.equals("ku-rIQ"))||
				(language.equals("ps"))||(language.equals("sd"))||(language.equals("ur")))
			L2R=false;
	    
	    outMessenger=srvparms.getWServerMessenger();
	    user_name=srvparms.getUserNames();
	    user_pswd=srvparms.getUserPswd();
	    user_catg=srvparms.getUserCatg();
	    DefaultCategory=srvparms.getDefaultCategory();
	    UpnpDefaultCategory=srvparms.getUpnpDefaultCategory();
	    AccLvlCat1=srvparms.getAccLvlCat1();
	    AccLvlCat2=srvparms.getAccLvlCat2();
	    AccLvlCat3=srvparms.getAccLvlCat3();
	    access_lvl[0]=AccLvlCat1;
	    access_lvl[1]=AccLvlCat2;
	    access_lvl[2]=AccLvlCat3;
	    // Any defined user means that access requires authentication.
	    if(user_name.size()>0)
	    	authentication_required=true;
	    
	    // Registers this dialog's messenger with ServiceParams as well as in CM, so either route
	    // reaches the dialog created last.
	    srvparms.setConfigMessenger(configMessenger);
	    
	  //code to get list of installed languages
	    installed_languages=new ArrayList<InstalledLanguage>();
	    // The installed-language list is only requested from API 21 up. Older devices always show
	    // the full LangTab list.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
    		SplitInstallManager manager = SplitInstallManagerFactory.create(context);
	        installedLanguages=manager.getInstalledLanguages();
	        // LangTab2 is sized for every installed code and trimmed after the loop to the number
	        // that matched.
	        LangTab2=new String[installedLanguages.size()];
		    if (!installedLanguages.isEmpty())
		    {
		    	// These local j and k shadow the fields of the same names, so the fields are
		    	// untouched. The index i used in the loop is still the shared field.
		    	int j=0;
		    	for (String s : installedLanguages)
		    	{
		    		if(s.length()>0)
		    		{
		    			int k=-1;
		    			// LanguageTab and LangTab are indexed together: the position k found in
		    			// LanguageTab selects the display name LangTab[k]. Codes match as language
		    			// tags ("zh-rHK" is "zh-HK", "iw" is "he"). There is no break, so the last
		    			// matching position wins. Installed codes with no match are skipped, so j
		    			// counts only matched entries.
		    			for(i=0;i<LanguageTab.length;i++)
		    				if(Locale.forLanguageTag(LanguageTab[i].replace("-r", "-")).toLanguageTag().equals(s))	
		    					k=i;		    		
			    		// Example: for an installed set of "fr" and an unknown "xx", only "fr"
			    		// matches, at index 18. LangTab2 becomes the single row "fr - French", and
			    		// installed_languages holds one entry with index 18.
			    		if(k>=0)
				    	{
				    		LangTab2[j]=LangTab[k];
				    		j++;
				    		InstalledLanguage il=new InstalledLanguage(s,LangTab[k],k,true);
				    		installed_languages.add(il);
				    	}
		    		}
		    	}
		    	// The spinner's rows are the matched entries only, in installed_languages' order.
		    	// SplitInstalled becomes true whenever the installed set is non-empty, even if
		    	// none of its codes matched LanguageTab.
		    	LangTab2=Arrays.copyOf(LangTab2,j);
		    	SplitInstalled=true;
		    }
		    else
		    {
		    	// An empty set falls back to the full LangTab list and drops any earlier entries.
		    	SplitInstalled=false;
		    	installed_languages=new ArrayList<InstalledLanguage>();
		    }
        }
	    else
	    	SplitInstalled=false;
	    
	    // The three roots are scanned in order: the external storage directory, the data
	    // directory, then /mnt. The results arrive in LongOperation.onPostExecute on the main
	    // thread.
	    File internal_directory = Environment.getExternalStorageDirectory();
	    File external_directory =  Environment.getDataDirectory();
	    new LongOperation().execute(internal_directory.toString(),external_directory.toString(),"/mnt");

		// The menu entries carry id 1 for save, id 3 for the users dialog, SAVE_DB_START and
		// RESTORE_DB_START for the database backup and restore, and id 2 for close (kept last:
		// MenuListDialog selects the last row).
		menu1_items.add(new ApplicationMenuItem(R.drawable.save_alt,res.getString(R.string.save_config), 
				(Integer)Integer.parseInt("1")));
		menu1_items.add(new ApplicationMenuItem(R.drawable.users,res.getString(R.string.config_users), 
				(Integer)Integer.parseInt("3")));
		menu1_items.add(new ApplicationMenuItem(R.drawable.backup_db,res.getString(R.string.backup_db), SAVE_DB_START));
		menu1_items.add(new ApplicationMenuItem(R.drawable.restore_db,res.getString(R.string.restore_db), RESTORE_DB_START));
		menu1_items.add(new ApplicationMenuItem(R.drawable.clear,res.getString(R.string.close_main), 
				(Integer)Integer.parseInt("2")));
	
	    // Some of these labels share ids with widgets bound later. configtext3a and Scanselect are
	    // the same view, as are configtext5 and DefaultHomePage and configtext11 and ipv6Text, so
	    // those views receive their size from more than one switch.
	    configtitle1=(TextView)findViewById(R.id.configtitle1);
		configtext1=(TextView)findViewById(R.id.configtext1);
		configtext2=(TextView)findViewById(R.id.configtext2);
		configtext2b=(TextView)findViewById(R.id.configtext2b);
		configtext2c=(TextView)findViewById(R.id.configtext2c);
		configtext3=(TextView)findViewById(R.id.configtext3);
		configtext3a=(TextView)findViewById(R.id.ConfigScanFS);
		configtext4=(TextView)findViewById(R.id.configtext4);
		configtext5=(TextView)findViewById(R.id.ConfigHomePage);
		configtext7=(TextView)findViewById(R.id.configtext7);
		configtext8=(TextView)findViewById(R.id.configtext8);
		configtext9=(TextView)findViewById(R.id.configtext9);
		configtext10=(TextView)findViewById(R.id.configtext10);
		configtext11=(TextView)findViewById(R.id.ConfigIPv6Text);
		configtext12=(TextView)findViewById(R.id.ClubServer);
		configtext13=(TextView)findViewById(R.id.ClubTextMsg);
		configtext14=(TextView)findViewById(R.id.ClubIcon);
		configtext15=(TextView)findViewById(R.id.WifiAPssidTxt);
		configtext16=(TextView)findViewById(R.id.WifiAPkeyTxt);
		configtext17=(TextView)findViewById(R.id.configtext17);
		
		// The mapping used by the label switches is 1 to 8 sp, 2 to 10, and so on up to 8 to 22
		// sp, two sp per step, with 0 and any other value falling back to 10. The default
		// text_size 3 therefore gives 12 sp.
		switch(text_size)
		{
			case 1:
				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext5.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext5.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext5.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext5.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
				
			case 5:
				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext5.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
				
			case 6:
				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext5.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext5.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext5.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
			
			default: 
				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext5.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		// Tapping the title button opens the options menu. The button takes focus so that key
		// navigation starts on it.
		titleMenu=(ImageButton)findViewById(R.id.TitleMenu0);
		titleMenu.setFocusable(true);
        titleMenu.setFocusableInTouchMode(true);
		titleMenu.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				MenuListDialog(1);
			}
        });
    	titleMenu.requestFocus(); 
		
		// Closing writes the backup location when asked, tells the server window how the dialog
		// ended, and cancels unless a save or backup is still running.
		closeButton=(Button)findViewById(R.id.closeconfig);
		switch(text_size)
		{
			case 1:
				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
			
			case 2:
				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
			
			case 3:
				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
			
			case 4:
				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
				
			case 5:
				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
											
			case 6:
				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
			
			case 7:
				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
			
			case 8:
				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default: 
				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		closeButton.setOnClickListener(new View.OnClickListener()
		{
	    	public void onClick(View v)
	    	{
	    		// Re-reads the shared handles so the latest ones held by ServiceParams are used
	    		// rather than those seen in onCreate.
	    		dbHelper=srvparms.getDbHelper();
				dbW=srvparms.getDbW();
				DataCollectionRunning=srvparms.getDataCollectionRunning();
				DataUpdateRunning=srvparms.getDataUpdateRunning();
				// The three backup location rows are written only when bup_dir_changed is set and
				// a helper exists.
				if((bup_dir_changed)&&(dbHelper != null))
		    	{
					if(dbW == null)
		    		{
						try 
						{
							dbW = dbHelper.getWritableDatabase();
							dbW.enableWriteAheadLogging();
						}
						catch (SQLiteDatabaseLockedException ee) 
						{
							dbW = null;
							DBisUsable=false;
						}
						catch (SQLiteException ee)
						{ 
							dbW = null;
							DBisUsable=false;
						}
		    		}
					
					// A handle that is closed, locked by this thread or already inside a
					// transaction is dropped instead of nesting a transaction in it.
					if(dbW != null)
					{
						if ((dbW.isOpen()) && (!dbW.isDbLockedByCurrentThread()) && 
							(!dbW.inTransaction()))
						{	
							DBisUsable=true;
						}
						else //don't use
							dbW=null;
					}
					if(dbW != null)
					{
						// The three rows are written in one transaction. endTransaction in finally
						// commits only when setTransactionSuccessful was reached, so they are
						// stored together or not at all.
						dbW.beginTransaction();	
						try
						{
							exportitDB.addParm(dbW, "BackupFS", backup_fs);
							exportitDB.addParm(dbW, "BackupDir", backup_dir);
							exportitDB.addParm(dbW, "BackupFileName", backup_fn);
							dbW.setTransactionSuccessful();
	        	        }
						finally
						{
							dbW.endTransaction();
						}
					}
		    	}
	    		
	    		Message msg = null;
				// After a successful restore the server window gets 9500, the code a save also
				// sends. Otherwise it gets 9501. Send errors are ignored, so closing goes on.
				if(DB_was_restored)
				{
		    		msg = Message.obtain(null,9500, 0, 0,"OK");
		    		if(outMessenger!=null)
		    		{
						try 
						{
							outMessenger.send(msg);
						} 
		    			catch (RemoteException | RuntimeException rer) 
		    			{
		    				
		    			}
		    		}
				}
				else
				{
		    		msg = Message.obtain(null,9501, 0, 0,"OK");
		    		if(outMessenger!=null)
		    		{
						try 
						{
							outMessenger.send(msg);
						} 
		    			catch (RemoteException | RuntimeException rer) 
		    			{
		    				
		    			}
		    		}
				}
				// While a save or backup runs the dialog stays open, but the message above has
				// already been sent.
				if(!savingDB)
					cancel();
			}
		});
		
		DefaultHomePage=(CheckBox)findViewById(R.id.ConfigHomePage);
		
		//text_size 0 min 8 max
		switch(text_size)
		{
			case 1:
				DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
			
			case 2:
				DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
			
			case 3:
				DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
			
			case 4:
				DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
				
			case 5:
				DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
											
			case 6:
				DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
			
			case 7:
				DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
			
			case 8:
				DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default: 
				DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}

		Scanselect=(CheckBox)findViewById(R.id.ConfigScanFS);
		switch(text_size)
		{
			case 1:
				Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
			case 2:
				Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
			
			case 3:
				Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
			
			case 4:
				Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
				
			case 5:
				Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
				
			case 6:
				Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
			default: 
				Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
		}
		// The checked state is set before the listener is attached, so restoring the loaded value
		// does not fire it.
		Scanselect.setChecked(Scanselected);
		Scanselect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton arg0,boolean isChecked)
			{
				Scanselected=isChecked;
			}
		});
	    
		DefaultHomePage.setChecked(defaultHomePage);
		DefaultHomePage.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton arg0,boolean isChecked)
			{
				defaultHomePage=isChecked;
			}
		});
		
		SelfSigned=(CheckBox)findViewById(R.id.self_signed);
		//set text_size
		switch(text_size)
		{
			case 1:
				SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		SelfSigned.setChecked(selfSigned);
		SelfSigned.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton arg0,boolean isChecked)
			{
				selfSigned=isChecked;
			}
		});
		
		ConfigText1=(TextView)findViewById(R.id.editServerName);
		//set text_size
		switch(text_size)
		{
			case 1:
				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		ConfigText1.setText(ServerName);
		// Asks the input method to show the keyboard for the server name field. With SHOW_IMPLICIT
		// the system may decline.
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(ConfigText1,InputMethodManager.SHOW_IMPLICIT);
		
		ConfigText2=(TextView)findViewById(R.id.editServerPort);
		switch(text_size)
		{
			case 1:
				ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		// The filter rejects any keystroke that would make the text a number outside 0 to 65535,
		// so a port can be cleared but cannot be typed past the limit.
		ConfigText2.setFilters(new InputFilter[]{new InputFilterMinMax("0", "65535")});
		ConfigText2.setText(Integer.toString(port));
		
		ConfigText3=(TextView)findViewById(R.id.editMaxLine);
		switch(text_size)
		{
			case 1:
				ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		// Up to 1000 lines can be typed here. saveconfig then raises any value under 5.
		ConfigText3.setFilters(new InputFilter[]{new InputFilterMinMax("0", "1000")});		
		ConfigText3.setText(Integer.toString(maxLine));
		
		ConfigText4=(TextView)findViewById(R.id.editServerPortAlias); //default alias 0
		switch(text_size)
		{
			case 1:
				ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		ConfigText4.setFilters(new InputFilter[]{new InputFilterMinMax("0", "65535")});	
		ConfigText4.setText(Integer.toString(external_port));
	
		ConfigText7=(TextView)findViewById(R.id.editHttpsPort); //default https nb 0
		switch(text_size)
		{
			case 1:
				ConfigText7.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				ConfigText7.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				ConfigText7.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				ConfigText7.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				ConfigText7.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				ConfigText7.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				ConfigText7.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				ConfigText7.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				ConfigText7.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		ConfigText7.setFilters(new InputFilter[]{new InputFilterMinMax("0", "65535")});	
		ConfigText7.setText(Integer.toString(https_port));
		
		ConfigText5=(TextView)findViewById(R.id.editMediaServerPort);
		switch(text_size)
		{
			case 1:
				ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		ConfigText5.setFilters(new InputFilter[]{new InputFilterMinMax("0", "65535")});	
		ConfigText5.setText(Integer.toString(MediaServerport));
	
		ConfigText6=(TextView)findViewById(R.id.configtext6); 
		ConfigText6b=(TextView)findViewById(R.id.configtext6b); 
		switch(text_size)
		{
			case 1:
				ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		
		// htmlFiles is still empty at this point, so the spinner starts with no rows.
		// LongOperation replaces its adapter once the scan ends.
		String[] s1=new String[htmlFiles.size()];
		String[] s2=htmlFiles.toArray(s1);
		FileName=(Spinner)findViewById(R.id.spinnerFileName);
		NewSpinnerAdapterL SpinnerAdapter=new NewSpinnerAdapterL(context,R.layout.spinner_layout_l,s2);
		SpinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_l);
		FileName.setAdapter(SpinnerAdapter);
		
		ipv6select=(CheckBox)findViewById(R.id.ConfigIPv6);
		switch(text_size)
		{
			case 1:
				ipv6select.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				ipv6select.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				ipv6select.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				ipv6select.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				ipv6select.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				ipv6select.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				ipv6select.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				ipv6select.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				ipv6select.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		ipv6select.setChecked(IPv6);
		ipv6select.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) 
			{
				IPv6=isChecked;
			}
			
		});
		// ipv6Text is bound to R.id.ConfigIPv6Text, the label also held by configtext11, so a tap
		// on the label toggles the IPv6 checkbox.
		ipv6Text=(TextView)findViewById(R.id.ConfigIPv6Text);
		ipv6Text.setOnClickListener(new View.OnClickListener()
	    {
		    public void onClick(View v)
			{
		    	// Flipping IPv6 and then setting the checkbox fires the checkbox listener, which
		    	// stores the same value again.
		    	if(IPv6)
		    		IPv6=false;
		    	else
		    		IPv6=true;
				ipv6select.setChecked(IPv6);
				ipv6select.invalidate();
			}
	    });
		
		ImageDelay = (Spinner)findViewById(R.id.ImageDisplayDelay);
		NewSpinnerAdapter adapter3=new NewSpinnerAdapter(context, R.layout.spinner_layout, ImageDelayNb);
		adapter3.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_s);
		ImageDelay.setAdapter(adapter3);
		// Setting i to the array length ends the loop at the first match. A delay of 7 stops at
		// index 5, and a delay missing from the list leaves j at 0.
		j=0;
	    for(i=0;i<ImageDelayNb.length;i++)
	    {
	    	if(imageDisplayDelay==Integer.parseInt(ImageDelayNb[i]))
	    	{
	    		j=i;
	    		i=ImageDelayNb.length;
	    	}
	    }
	    ImageDelay.setSelection(j);
	    ImageDelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
	    	public void onItemSelected(AdapterView<?> parent,View view,int pos,long id)
		    {
	    		// The chosen position is turned into its value, which is then searched back to the
	    		// same position and reselected. Position 2 gives a delay of 4 and reselects 2.
	    		imageDisplayDelay=Integer.parseInt(ImageDelayNb[pos]);
	    		j=0;
				for(i=0;i<ImageDelayNb.length;i++)
				{
					if(imageDisplayDelay==Integer.parseInt(ImageDelayNb[i]))
					{
						j=i;
						i=ImageDelayNb.length;
					}
				}
				ImageDelay.setSelection(j);
	    	}
		    public void onNothingSelected(AdapterView<?> parent){}
	    });

		TextSize = (Spinner)findViewById(R.id.textSize);
		NewSpinnerAdapter adapter1=new NewSpinnerAdapter(context, R.layout.spinner_layout,TextSizeNb);
		adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_s);
		TextSize.setAdapter(adapter1);
		TextSize.setSelection((int)text_size);
		//text_size 0 min 8 max
		TextSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		    {
		    	public void onItemSelected(AdapterView<?> parent,View view,int pos,long id)
		    	{
		    		// Positions equal values here, so the position itself becomes text_size. A
		    		// spinner reports its initial selection once it is laid out, so this also runs
		    		// when the dialog opens and reapplies the loaded size.
		    		text_size=(int)pos;
		    		TextSize.setSelection((int)text_size);
		    		// The switch touches views bound further down in onCreate, such as saveButton,
		    		// clubSelect and the Wi-Fi fields. The first call comes when the spinner is
		    		// laid out, after onCreate has assigned them all.
		    		switch(text_size)
		    		{
		    			case 1:
		    				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
							configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
							configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
							configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
							configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
							configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
			    			clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				    		ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				    		ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				    		ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				    		ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				    		ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				    		ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				    		DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				    		SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				    		ipv6Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
		    				break;
		    				
		    			case 2:
		    				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
							configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
							configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
							configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
							configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
							configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		ipv6Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		break;
		    				
		    			case 3:
		    				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
							configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
							configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
							configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
							configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
							configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			    			clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		    				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			    			ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			    			ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			    			ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			    			ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			    			ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			    			ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			    			DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			    			Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			    			SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			    			ipv6Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				    		break;
		    				
		    			case 4:
		    				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
							configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
							configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
							configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
							configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
							configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    			clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    			ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    			ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    			ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    			ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    			ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    			ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    			DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    			Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    			SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    			ipv6Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		    				break;
		    				
		    			case 5:
		    				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
							configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
							configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
							configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
							configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
							configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			    			clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			    			ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			    			ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			    			ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			    			ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			    			ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			    			ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			    			DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			    			Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			    			SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			    			ipv6Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				    		break;
		    				
		    			case 6:
		    				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
							configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
							configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
							configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
							configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
							configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    			clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		    				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    			ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    			ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    			ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    			ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    			ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    			ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    			DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    			Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    			SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			    			ipv6Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				    		break;
		    				
		    			case 7:
		    				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
							configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
							configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
							configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
							configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
							configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    			clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    			ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    			ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    			ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    			ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    			ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    			ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    			DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    			Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    			SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			    			ipv6Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				    		break;
		    				
		    			case 8:
		    				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
							configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
							configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
							configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
							configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
							configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			    			clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		    				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			    			ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			    			ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			    			ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			    			ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			    			ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			    			ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			    			DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			    			Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			    			SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			    			ipv6Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				    		break;
		    				
		    			default: 
		    				configtext1.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext2b.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext2c.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext3.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext3a.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext4.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext7.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext8.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext9.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext10.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext11.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				configtext12.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
							configtext13.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
							configtext14.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
							configtext15.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
							configtext16.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
							configtext17.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
		    				ConfigText1.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			ConfigText2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			ConfigText3.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			ConfigText4.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			ConfigText5.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			ConfigText6.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			ConfigText6b.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			DefaultHomePage.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			Scanselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			SelfSigned.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			    			ipv6Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				    		break;	
		    		}
		    		// Asks every resized view, and the spinners around them, to redraw.
		    		configtitle1.invalidate();
		    		configtext1.invalidate();
		    		configtext2.invalidate();
		    		configtext2b.invalidate();
		    		configtext2c.invalidate();
		    		configtext3.invalidate();
		    		configtext3a.invalidate();
		    		configtext4.invalidate();
		    		configtext7.invalidate();
		    		configtext8.invalidate();
		    		configtext9.invalidate();
		    		configtext10.invalidate();
		    		configtext11.invalidate();
		    		configtext12.invalidate();
		    		configtext13.invalidate();
					configtext14.invalidate();
					configtext15.invalidate();
					configtext16.invalidate();
					configtext17.invalidate();
		    		NoExtAccessSelect.invalidate();
		    		ImageDelay.invalidate();
		    		wifiApSelect.invalidate();
		    		wifiApSSID.invalidate();
		    		wifiApKey.invalidate();
		    		clubSelect.invalidate();
					clubDescription.invalidate();
					clubWebUrl.invalidate();
		    		ConfigText1.invalidate();
		    		ConfigText2.invalidate();
		    		ConfigText3.invalidate();
		    		ConfigText4.invalidate();
		    		ConfigText5.invalidate();
		    		ConfigText6.invalidate();
		    		ConfigText6b.invalidate();
		    		FileName.invalidate();
		    		DefaultHomePage.invalidate();
		    		Scanselect.invalidate();
		    		ipv6select.invalidate();
		    		ipv6Text.invalidate();
		    		SelfSigned.invalidate();
		    		TextSize.invalidate();
		   
		    	}
		    	public void onNothingSelected(AdapterView<?> parent){}
		    });
		
		BufferSize = (Spinner)findViewById(R.id.spinnerTcpBufferSize);
		NewSpinnerAdapter adapter4=new NewSpinnerAdapter(context, R.layout.spinner_layout, BufferSizeList);
		adapter4.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_s);
		BufferSize.setAdapter(adapter4);
		
		// Finds the position of the loaded size, or 0 when it is missing. For 64 the loop stops at
		// 4.
		j=0;
	    for(i=0;i<BufferSizeList.length;i++)
	    {
	    	if(TcpBufferSizeKb==Integer.parseInt(BufferSizeList[i]))
	    	{
	    		j=i;
	    		i=BufferSizeList.length;
	    	}
	    }
	    BufferSize.setSelection(j);
	    BufferSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
	    	public void onItemSelected(AdapterView<?> parent,View view,int pos,long id)
			{
	    		// Stores the value at the chosen position, so position 6 stores 128.
	    		i= pos;
	    		TcpBufferSizeKb=Integer.parseInt(BufferSizeList[i]);
			}
		    public void onNothingSelected(AdapterView<?> parent){}
		});
	    
	    BufferNb = (Spinner)findViewById(R.id.spinnerBufferNb);
		NewSpinnerAdapter adapter5=new NewSpinnerAdapter(context,R.layout.spinner_layout, BufferNbList);
		adapter5.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_s);
		BufferNb.setAdapter(adapter5);
		
		// The loaded count 4 is found at position 3.
		j=0;
	    for(i=0;i<BufferNbList.length;i++)
	    {
	    	if(buffer_nb==Integer.parseInt(BufferNbList[i]))
	    	{
	    		j=i;
	    		i=BufferNbList.length;
	    	}
	    }
	    BufferNb.setSelection(j);
	    BufferNb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
	    	public void onItemSelected(AdapterView<?> parent,View view,int pos,long id)
			{
	    		// Stores the value at the position, one more than the position: position 9 stores
	    		// 10.
	    		i= pos;
	    		buffer_nb=Integer.parseInt(BufferNbList[i]);
			}
		    public void onNothingSelected(AdapterView<?> parent){}
		});
	    
	    Language = (Spinner)findViewById(R.id.language);
	    // With installed modules only their names are offered, and a row maps to a language
	    // through installed_languages rather than by its position.
	    if(SplitInstalled)
	    	LanguageAdapter=new NewSpinnerAdapterM(context,R.layout.spinner_layout_m,LangTab2);
	    else
	    	LanguageAdapter=new NewSpinnerAdapterM(context,R.layout.spinner_layout_m,LangTab);
		LanguageAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_m);
		Language.setAdapter(LanguageAdapter);
		
		// language_nb becomes the last LanguageTab position equal to the current language code, or
		// 0 if there is none. With installed modules, the spinner starts at that language's
		// installed row, or at position 0 when it is not installed.
		language_nb=0;
		for(i=0;i<LanguageTab.length;i++)
			if(LanguageTab[i].equals(language))
				language_nb=i;
		// Example: "fr" sits at LanguageTab index 18, so without modules row 18 is selected. With
		// modules, the row whose text is "fr - French" is chosen, or row 0 when French is not
		// installed.
		if(SplitInstalled)
			Language.setSelection(Math.max(0, Arrays.asList(LangTab2).indexOf(LangTab[language_nb])));
		else
			Language.setSelection(language_nb);
		Language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
	    	public void onItemSelected(AdapterView<?> parent,View view,int pos,long id)
		    {
	    		// The chosen position is used as an index into LanguageTab to get the code stored
	    		// in language; with installed modules, the row's InstalledLanguage holds that index.
	    		language_nb=pos;
				Language.setSelection((int)language_nb);
				// Without modules, position 13 gives "en". With modules, a row whose
				// InstalledLanguage holds index 18 gives "fr" whatever its position.
				language=LanguageTab[SplitInstalled ? installed_languages.get(pos).getIndex() : language_nb];
	    	}
		    public void onNothingSelected(AdapterView<?> parent){}
	    });
	    
		// Only root assets are listed. A name qualifies when it contains ".css" and none of
		// "-rtl", "help" and "playr".
		AssetManager assetManager=context.getAssets();
		String[]files_=null;
		//just list the css files
		cssprof_nb=0;
		try {
			files_=assetManager.list("");
			if(files_!=null)
			{
				for(int i=0;i<files_.length;i++)
				{
					// contains() matches anywhere in the name, so a file such as "x.css.old" also
					// counts as a profile.
					if((files_[i].contains(".css"))&&(!files_[i].contains("-rtl"))&&(!files_[i].contains("help"))&&
							(!files_[i].contains("playr")))
					{
						cssprof_names.add(files_[i]);
						cssprof_nb++;
					}
				}
			}
		}
        catch (IOException ee) 
        { 
            
        }
		// If listing failed, the list is empty, which hides the spinner below.
		String[] s3=new String[cssprof_names.size()];
		String[] s4=cssprof_names.toArray(s3);
		CSSProfile = (Spinner)findViewById(R.id.cssprofile);
		NewSpinnerAdapterM adapter6=new NewSpinnerAdapterM(context,R.layout.spinner_layout_m,s4);
		adapter6.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_m);
		CSSProfile.setAdapter(adapter6);
		// With no profile or only one there is nothing to choose, so the spinner is hidden, never
		// gets a listener, and css_profile keeps its loaded value.
		if(cssprof_nb<2)
		{
			CSSProfile.setVisibility(View.GONE);
		}
		else
		{		
			j=0;
			// A stored name of one character or none selects the first asset. An unmatched name
			// also selects the first, because j stays 0.
			if(css_profile.length()>1)
			{
				for (i=0;i<cssprof_names.size();i++)
				{
					if(css_profile.equals(cssprof_names.get(i)))
					{
						j=i;
						i=cssprof_names.size();
					}
				}
				CSSProfile.setSelection(j);
			}
			else
				CSSProfile.setSelection(0);
			CSSProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		    {
				@Override
				public void onItemSelected(AdapterView<?> view,View arg1,int pos,long id)
				{
					// Stores the chosen asset's file name itself, which saveconfig writes as
					// CSSprofile.
					css_profile=cssprof_names.get(pos);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{
					
				}
			});
		}
		
		clubDescription=(TextView)findViewById(R.id.editClubMessage);
		//set text_size
		switch(text_size)
		{
			case 1:
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		clubDescription.setText(ClubMessage);
		
		clubWebUrl=(TextView)findViewById(R.id.editClubWebUrl);
		//set text_size
		switch(text_size)
		{
			case 1:
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		// Applies the same minimum-length rule as above before the address is shown.
		if(ClubWebUrl.length()<5)
			ClubWebUrl="www.export-it.club";
		clubWebUrl.setText(ClubWebUrl);
	    
		
		
		// Each checkbox writes straight into its field. Nothing reaches the database until
		// saveconfig runs.
		clubSelect=(CheckBox)findViewById(R.id.Club);
		clubSelect.setChecked(ClubSelect);
		clubSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				ClubSelect=isChecked;
			}
		});
		NoExtAccessSelect=(CheckBox)findViewById(R.id.NoExtAccess);
		NoExtAccessSelect.setChecked(NoExtAccess);
		NoExtAccessSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				NoExtAccess=isChecked;
			}
		});
		
		wifiApSelect=(CheckBox)findViewById(R.id.wifiAP);
		wifiApSelect.setChecked(WifiAP);
		wifiApSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				WifiAP=isChecked;
			}
		});
		
		wifiApSSID=(TextView)findViewById(R.id.WifiAPssid);
		//set text_size
		switch(text_size)
		{
			case 1:
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		wifiApSSID.setText(WifiApSSID);
		
		wifiApKey=(TextView)findViewById(R.id.WifiAPkey);
		//set text_size
		switch(text_size)
		{
			case 1:
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
				
			case 2:
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
				
			case 3:
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
				
			case 4:
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
					
			case 5:
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
												
			case 6:
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
				
			case 7:
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default:
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		wifiApKey.setText(WifiApKey);
		
		// The first row is "none", so image paths start at position 1. For two images the rows are
		// none, path 0 and path 1.
		imageFiles=new ArrayList<String>();
		imageFiles.add("none");
		if(imageItems.size()>0)
		{
			for(i=0;i<imageItems.size();i++)
			{
				item=imageItems.get(i);		
				String p=item.getPath();
				imageFiles.add(p);
			}
		}
		String[] s5=new String[imageFiles.size()];
		if(imageFiles.size()>0)
			s5=imageFiles.toArray(s5);
		ImageFileName=(Spinner)findViewById(R.id.spinnerClubImage);
		NewSpinnerAdapterXL SpinnerAdapterXL=new NewSpinnerAdapterXL(context,R.layout.spinner_layout_xl,s5);
		SpinnerAdapterXL.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_xl);
		ImageFileName.setAdapter(SpinnerAdapterXL);
		ClubImageFile_found=false;
		ClubImageFile_changed=false;
		// image_idx ends on the last row that matches the stored path, or stays 0 when none does.
		// The spinner therefore shows that image, or "none".
		if(ClubImageFile.length()>0)
		{
			for(i=0;i<imageFiles.size();i++)
			{
				if(imageFiles.get(i).equals(ClubImageFile))
				{
					ClubImageFile_found=true;
					image_idx=i;
				}
			}
			if((image_idx>=0)&&(image_idx<imageFiles.size()))
			{
				ClubImageFile_changed=true;
				ImageFileName.setSelection(image_idx);
				
			}
		}
		
		saveButton=(Button)findViewById(R.id.saveconfig);
		switch(text_size)
		{
			case 1:
				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
			
			case 2:
				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
			
			case 3:
				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
			
			case 4:
				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
				
			case 5:
				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
											
			case 6:
				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
			
			case 7:
				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
			
			case 8:
				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default: 
				saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
		// Saving closes the dialog only when the language changed. Otherwise it stays open with
		// the new values in place.
		saveButton.setOnClickListener(new View.OnClickListener()
		{
	    	public void onClick(View v)
	    	{
	    		saveconfig();
	    		if(language_changed) cancel();
			}
		});
		
		// A second size pass for the club and Wi-Fi widgets, which were bound after the earlier
		// switches ran.
		switch(text_size)
		{
			case 1:
				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
			
			case 2:
				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
			
			case 3:
				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
			
			case 4:
				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
				
			case 5:
				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
											
			case 6:
				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
			case 7:
				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
				
			case 8:
				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
				
			default: 
				clubSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				clubDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				clubWebUrl.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				NoExtAccessSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				wifiApSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				wifiApSSID.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				wifiApKey.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;	
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * While a save or backup runs nothing happens here, not even the superclass call. Otherwise
     * any open users or page 2 dialog is cancelled along with this one.
     */
    @Override
    protected void onStop() {
         if(!savingDB) {
        super.onStop();
        if (configusers != null) configusers.cancel();
            if (configpage2 != null) configpage2.cancel();
        }
    }


    /**
     * Collects every widget's value, writes the settings to parms in one transaction, copies them
     * into ServiceParams and sends 9500 to the server window. The ServiceParams copy happens only
     * when a usable handle was obtained, while the toast and the message are sent either way.
     */
    public void saveconfig() {

        // The result is read by the save button and the menu's save action, which cancel the
        // dialog when it is true. language_prev moves forward, so a second save without a change
        // reports none.
        if(!(language.equals(language_prev))) {
            language_changed = true;
            language_prev = language;
        } else {
            language_changed = false;
        }

        ServerName = ConfigText1.getText().toString();
        // isDigitsOnly keeps parseInt from seeing signs or letters, and the field's filter keeps
        // typed values within 0 to 65535. Empty or non-digit text falls back to 8192.
        if (ConfigText2.getText().toString().length() > 0 &&
            TextUtils.isDigitsOnly(ConfigText2.getText().toString()))
            port = Integer.parseInt(ConfigText2.getText().toString());
        else
            port = 8192;
        // Unlike the ports, maxLine keeps its earlier value when the field is empty. The floor of
        // 5 applies either way, so an entry of 3 is saved as 5.
        if (ConfigText3.getText().toString().length() > 0 &&
            TextUtils.isDigitsOnly(ConfigText3.getText().toString()))
            maxLine = Integer.parseInt(ConfigText3.getText().toString());
        if(maxLine < 5) maxLine = 5;
        if (ConfigText4.getText().toString().length() > 0 &&
            TextUtils.isDigitsOnly(ConfigText4.getText().toString()))
            external_port = Integer.parseInt(ConfigText4.getText().toString());
        else
            external_port = 0;
        if (ConfigText7.getText().toString().length() > 0 &&
            TextUtils.isDigitsOnly(ConfigText7.getText().toString()))
            https_port = Integer.parseInt(ConfigText7.getText().toString());
        else
            https_port = 0;
        if (ConfigText5.getText().toString().length() > 0 &&
            TextUtils.isDigitsOnly(ConfigText5.getText().toString()))
            MediaServerport = Integer.parseInt(ConfigText5.getText().toString());
        else
            MediaServerport = 0;

        // Until LongOperation has listed the files, nothing is selected and the loaded home page stays.
        if(FileName.getSelectedItem() != null) YourHomePage = String.valueOf(FileName.getSelectedItem());
        // The selected entry's text is parsed back into a number. Since the entries equal their
        // positions, this matches what the listener stored.
        text_size = Integer.parseInt(String.valueOf(TextSize.getSelectedItem()));


        // The "none" row means no home page and is stored as an empty string.
        if(YourHomePage.equals("none")) YourHomePage = "";

        ClubMessage = clubDescription.getText().toString();
        ClubWebUrl = clubWebUrl.getText().toString();
        if(ClubWebUrl.length() < 5) ClubWebUrl = "www.export-it.club";
        // The image path is replaced only when the user moved the spinner away from the row chosen
        // in onCreate.
        if(image_idx != ImageFileName.getSelectedItemPosition()) {
            ClubImageFile = String.valueOf(ImageFileName.getSelectedItem());
        }
        WifiApSSID = wifiApSSID.getText().toString();
        WifiApKey = wifiApKey.getText().toString();

        // Set around the database write and cleared right after it, whatever the write did.
        savingDB = true;

        dbHelper = srvparms.getDbHelper();
        dbW      = srvparms.getDbW();
        DataCollectionRunning = srvparms.getDataCollectionRunning();
        DataUpdateRunning     = srvparms.getDataUpdateRunning();

        // Same reuse-or-open sequence as onCreate, except that the opened handle is not stored in
        // ServiceParams.
        if(dbHelper != null) {
            if(dbW == null) {
                try { dbW = dbHelper.getWritableDatabase();
                    dbW.enableWriteAheadLogging();
                }
                catch(SQLiteDatabaseLockedException e) {
                    dbW = null;     // Do not use the DB
                    DBisUsable = false;
                }
                catch(SQLiteException e) {
                    dbW = null;    // Do not use the DB
                    DBisUsable = false;
                }
            }
            if(dbW != null)  {
                // A closed handle, one locked by this thread or one inside a transaction is not
                // used. The save then skips both the write and the ServiceParams copy.
                if(!dbW.isOpen() || dbW.isDbLockedByCurrentThread() || dbW.inTransaction()) {
                    dbW = null;
                } else DBisUsable = true;
            }
        }

        if (dbW != null) {
            // All rows go in one transaction. If addParm throws, endTransaction in finally rolls
            // them all back and the exception leaves saveconfig before the ServiceParams copy.
            dbW.beginTransaction();
            try {
                exportitDB.addParm(dbW, "servername", ServerName);
                exportitDB.addParm(dbW, "lang", language);
                exportitDB.addParm(dbW, "maxLine", Integer.toString(maxLine));
                exportitDB.addParm(dbW, "textSize", Integer.toString(text_size));
                exportitDB.addParm(dbW, "port", Integer.toString(port));
                exportitDB.addParm(dbW, "MediaServerport", Integer.toString(MediaServerport));
                exportitDB.addParm(dbW, "external_port", Integer.toString(external_port));
                exportitDB.addParm(dbW, "HttpsPort", Integer.toString(https_port));
                exportitDB.addParm(dbW, "TcpBufferSizeKb", Integer.toString(TcpBufferSizeKb));
                exportitDB.addParm(dbW, "BufferNb", Integer.toString(buffer_nb));
                exportitDB.addParm(dbW, "ImageDisplayDelay", Integer.toString(imageDisplayDelay));
                exportitDB.addParm(dbW, "HomePage", YourHomePage);
                exportitDB.addParm(dbW, "CSSprofile", css_profile);
                exportitDB.addParm(dbW, "ClubMessage", ClubMessage);
                exportitDB.addParm(dbW, "ClubImageFile", ClubImageFile);
                exportitDB.addParm(dbW, "ClubWebUrl", ClubWebUrl);
                exportitDB.addParm(dbW, "WifiSSID", WifiApSSID);
                exportitDB.addParm(dbW, "WifiKey", WifiApKey);

                // Booleans are stored as the strings "1" and "0". getDbParms reads any integer
                // above 0 as true.
                if (defaultHomePage) exportitDB.addParm(dbW, "DefaultHomePageSelected", Integer.toString(1));
                else exportitDB.addParm(dbW, "DefaultHomePageSelected", Integer.toString(0));
                if (Scanselected) exportitDB.addParm(dbW, "ScanFS", Integer.toString(1));
                else exportitDB.addParm(dbW, "ScanFS", Integer.toString(0));
                if (sms) exportitDB.addParm(dbW, "SendSMS", Integer.toString(1));
                else exportitDB.addParm(dbW, "SendSMS", Integer.toString(0));
                if (email) exportitDB.addParm(dbW, "Sendemail", Integer.toString(1));
                else exportitDB.addParm(dbW, "Sendemail", Integer.toString(0));
                if (noHttp) exportitDB.addParm(dbW, "noHttp", Integer.toString(1));
                else exportitDB.addParm(dbW, "noHttp", Integer.toString(0));
                if (selfSigned) exportitDB.addParm(dbW, "selfSigned", Integer.toString(1));
                else exportitDB.addParm(dbW, "selfSigned", Integer.toString(0));
                if (IPv6) exportitDB.addParm(dbW, "IPv6", Integer.toString(1));
                else exportitDB.addParm(dbW, "IPv6", Integer.toString(0));
                if (NoExtAccess) exportitDB.addParm(dbW, "NoExtAccess", Integer.toString(1));
                else exportitDB.addParm(dbW, "NoExtAccess", Integer.toString(0));
                if (enableMulticast) exportitDB.addParm(dbW, "EnableMulticast", Integer.toString(1));
                else exportitDB.addParm(dbW, "EnableMulticast", Integer.toString(0));
                if (ClubSelect) exportitDB.addParm(dbW, "Club", Integer.toString(1));
                else exportitDB.addParm(dbW, "Club", Integer.toString(0));
                if (WifiAP) exportitDB.addParm(dbW, "WifiAP", Integer.toString(1));
                else exportitDB.addParm(dbW, "WifiAP", Integer.toString(0));
                dbW.setTransactionSuccessful();
            } finally {
                dbW.endTransaction();
            }

            // The copy runs only after the transaction ended without an exception, so
            // ServiceParams matches what was written.
            srvparms.setPortNb(port);
            srvparms.setExternal_Port(external_port);
            srvparms.setHttpsPort(https_port);
            srvparms.setMediaServerPort(MediaServerport);
            srvparms.setServerName(ServerName);
            srvparms.setLanguage(language);
            srvparms.setTextSize(text_size);
            srvparms.setMaxLineNb(maxLine);
            srvparms.setScanFS(Scanselected);
            srvparms.setNoExtAccess(NoExtAccess);
            srvparms.setEnableMulticast(enableMulticast);
            srvparms.setClub(ClubSelect);
            srvparms.setClubImageFile(ClubImageFile);
            srvparms.setClubMessage(ClubMessage);
            if(ClubWebUrl.length() < 5 )ClubWebUrl = "www.export-it.club";
            srvparms.setClubWebUrl(ClubWebUrl);
            srvparms.setWifiAP(WifiAP);
            srvparms.setWifiSSID(WifiApSSID);
            srvparms.setWifiKey(WifiApKey);
            srvparms.setTcpBufferSizeKb(TcpBufferSizeKb);
            srvparms.setBufferNb(buffer_nb);
            srvparms.setHomePage(YourHomePage);
            srvparms.setCssProfile(css_profile);
            srvparms.setDefaultHomePageSelected(defaultHomePage);
            srvparms.setSendSms(sms);
            srvparms.setSendEmail(email);
            srvparms.setNoHttp(noHttp);
            srvparms.setSelfSigned(selfSigned);
            srvparms.setIPv6(IPv6);
            srvparms.setNoExtAccess(NoExtAccess);
            srvparms.setEnableMulticast(enableMulticast);
            srvparms.setImageDisplayDelay(imageDisplayDelay);
        }
        // Cleared even when no handle was usable and nothing was written.
        savingDB = false;

        wk_zone = res.getString(R.string.config_saved);
        Toast.makeText(context, wk_zone, Toast.LENGTH_SHORT).show();

        try {
            // 9500 is sent even when the database could not be written. A null messenger is
            // skipped, and send failures are ignored.
            Message message = Message.obtain(null, 9500, 0, 0, "OK");
            if(outMessenger != null) outMessenger.send(message);
        }
        catch (RemoteException e) {}
        catch (RuntimeException e) {}
    }

      /**
       * Sets defaultHomePage or Scanselected from the state of the checkbox passed in, chosen by
       * its view id. Other ids change nothing, and the cast assumes the button is a CheckBox.
       */
      public void populateConfigGroupList(CompoundButton button, boolean value) {

        CheckBox cb = (CheckBox) button;
        int id = cb.getId();

        switch (id) {
            case R.id.ConfigHomePage:
                if(DefaultHomePage.isChecked()) {
                    defaultHomePage = true;
                } else {
                    defaultHomePage = false;
                }
                break;
            case R.id.ConfigScanFS:
                if(Scanselect.isChecked()) {
                    Scanselected = true;
                } else {
                    Scanselected = false;
                }
                break;
        }
    }



    /**
     * Returns every .html or .htm file under dirPath, searching subdirectories. A missing path
     * yields an empty list.
     */
    public ArrayList<String> getListOfFiles(String dirPath) {
        File dir = new File(dirPath);
        ArrayList<String> fileList = new ArrayList<String>();
        Process(dir, fileList);
          return fileList;
    }

    public void Process(File dir, ArrayList<String> fileList) {
        final ArrayList<String> exts = new ArrayList<String>() {{
            add("html");
            add("htm");
        }};
        if (dir.isFile()) {
            // The extension is the text after the last dot of the whole path and is compared
            // case-sensitively, so "index.HTML" is skipped. A path with no dot compares the whole
            // path and never matches.
            String extensionStr = dir.getPath().substring(dir.getPath().lastIndexOf(".") + 1);
            if (exts.contains(extensionStr)) fileList.add(dir.getPath());
        }
        else if (dir.isDirectory()) {
            // listFiles returns null for a directory that cannot be read, and such directories are
            // skipped.
            File[] files = dir.listFiles();
            if(files != null) {
                for (int i = 0; i < files.length; i++) {
                    Process(files[i], fileList);
                }
            }
        }
    }

    /**
     * Looks the name up in sqlite_master with a bound argument. Any matching row means the table
     * exists.
     */
    public boolean isTableExisting(SQLiteDatabase db, String tableName) {        // check DB table exists
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Table names cannot be bound as arguments, so the name is placed in the SQL text and the
     * caller must pass a real table name. simpleQueryForLong returns the single COUNT(*) value.
     */
    public long RowsInTable(SQLiteDatabase db, String tableName) {
        SQLiteStatement statement = null;
        long rows = 0;
        statement = db.compileStatement("SELECT COUNT(*) FROM " + tableName);
        rows = statement.simpleQueryForLong();
        statement.close();
        return rows;
    }

    /**
     * Back is ignored while a save or backup runs.
     */
    @Override
    public void onBackPressed() {
        if(!savingDB) super.onBackPressed();
    }

    /**
     * Returns the messenger of the Configure whose onCreate ran last, or null before any has run.
     */
    public static Messenger getConfigMessenger() { return CM; }

	/*
	 * Configuration dialog: screen orientation locking and the options menu
	 * dialog with its list adapter.
	 */
	private void lockOrientation() {

		// Requests the orientation that matches the current rotation and aspect, so the activity
		// stays as it is shown. Example: rotation 90 on a 1920 by 1080 display requests landscape,
		// while the same rotation on 1080 by 1920 requests reverse portrait. activity must be set.
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		Height = metrics.heightPixels;
		Width = metrics.widthPixels;

		// ROTATION_0 falls to the default branch, which picks portrait or landscape from the
		// aspect alone.
		switch (rotation) {
		case Surface.ROTATION_90:
			if (Width > Height) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			break;
		case Surface.ROTATION_180:
			if (Width < Height) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			break;
		case Surface.ROTATION_270:
			if (Width > Height) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		default:
			if (Width < Height) {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		}
	}

	public View getView() {
		return configView;
	}

	/**
	 * Builds a separate dialog listing menu1_items and runs the chosen row's action. Most actions
	 * dismiss the menu, and the save and close actions may also cancel this dialog.
	 */
	public void MenuListDialog(int type) {
		final Dialog ld = new Dialog(context);
		ld.setCancelable(true);
		getLayoutInflater();
		Context dialog_context = ld.getContext();
		
		if (dialog_context == null) {
			dialog_context = context;
		}
		ld.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the menu layout shows.
		ld.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		ld.setContentView(R.layout.activity_menu);
		final ListView lv = (ListView) ld.findViewById(R.id.menulist);

		lv.setAdapter(new MenuItemListAdapter(dialog_context, R.layout.menu_child,
				menu1_items));
		lv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int action = ((ApplicationMenuItem) parent
						.getItemAtPosition(position)).getAction();

				// Action codes come from ApplicationMenuItem.getAction(); codes other than 1 to 3
				// and the backup ones are ignored and leave the menu open.
				switch (action) {
				case 1:
					// save the configuration
					saveconfig();
					if (language_changed)
						cancel();
					ld.dismiss();
					break;
				case 2:
					// leave without saving
					if (!savingDB) {
						// Unlike the close button, this action always sends 9501, even after a
						// restore. With savingDB set, neither the message nor the cancel happens,
						// but the menu still closes.
						Message msg = Message.obtain(null,
								9501, 0, 0, "OK");
						if (outMessenger != null) {
							try {
								outMessenger.send(msg);
							} catch (RemoteException e) {
							}
						}
						cancel();
					}
					ld.dismiss();
					break;
				case 3:
					// users and categories: the dialog reports back with 3513/3514
					UsersConfigRunning = true;
					configusers = new ConfigUsers(context);
					configusers.show();
					ld.dismiss();
					break;
				case SAVE_DB_START:
					startBackup(SaveDB.class);
					ld.dismiss();
					break;
				case RESTORE_DB_START:
					startBackup(RestoreDB.class);
					ld.dismiss();
					break;
				}
			}
		});
		lv.setItemsCanFocus(true);
		lv.setFocusableInTouchMode(true);
		// Selecting the last row puts focus on the close entry, which stays last in menu1_items.
		lv.setSelection(menu1_items.size() - 1);
		lv.requestFocus();
		lv.invalidate();
		lv.requestLayout();
		ld.setCancelable(true);
		ld.show();
	}


	/**
	 * Starts SaveDB or RestoreDB on the backup file backup_fs/backup_dir/backup_fn; the service
	 * answers on configMessenger (3601/3602, 3611/3612) and the dialog stays open meanwhile.
	 */
	private void startBackup(Class<?> service) {
		savingDB = true;
		// With the default parts this gives /mnt/sdcard/exportit/exportit.bup.
		backupfile = backup_fs + "/" + backup_dir + "/" + backup_fn;
		// The parts are passed separately as well as joined, together with the messenger the
		// service answers on. savingDB stays set until that answer reaches incomingHandler.
		context.startService(new Intent(context, service).putExtra("MESSENGER", configMessenger)
				.putExtra("backup_file", backupfile).putExtra("backup_fs", backup_fs)
				.putExtra("backup_dir", backup_dir).putExtra("backup_fn", backup_fn));
	}

	/**
	 * Shows each menu entry as an icon and a text sized from text_size. It keeps its own copy of
	 * the entries, which getView reads.
	 */
	private class MenuItemListAdapter extends ArrayAdapter<ApplicationMenuItem> {
		private Context cntx = null;
		private ArrayList<ApplicationMenuItem> elements;

		public MenuItemListAdapter(Context context, int textViewResourceId,
				ArrayList<ApplicationMenuItem> objects) {
			super(context, textViewResourceId, objects);
			this.cntx = context;
			// elements is a copy, so later changes to the list passed in do not reach the rows
			// getView builds.
			this.elements = new ArrayList<ApplicationMenuItem>();
			elements.addAll(objects);
		}

		@Override
		public void add(ApplicationMenuItem object) {

			elements.add(object);
			this.notifyDataSetChanged();
		}

		public void addAll(ArrayList<ApplicationMenuItem> object) {

			// Replaces the copy instead of appending to it.
			elements = new ArrayList<ApplicationMenuItem>();
			elements.addAll(object);
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new menu_child row rather than reusing convertView.
			View view = null;
			if (cntx != null) {
				LayoutInflater vi = (LayoutInflater)cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.menu_child, null);
			}
			ViewHolder holder = new ViewHolder();
			holder.txt = (TextView) view.findViewById(R.id.menu_item_txt);
			holder.icon = (ImageView) view.findViewById(R.id.menu_item_img);
			if (holder.txt != null) {
				// Menu text runs 4 sp larger than the form labels: text_size 1 gives 12 sp, 8
				// gives 26 sp, and any other value 14 sp.
				switch (text_size) {
				case 1:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 2:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 3:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 4:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 5:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 6:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
				case 7:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					break;
				case 8:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
					break;
				default:
					holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
				holder.txt.setGravity(Gravity.LEFT);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params.gravity = Gravity.END;
			view.setTag(holder);

			// A position beyond the copy leaves the row's text as the layout defines it.
			if (holder != null && elements != null) {
				if (elements.size() > position) {
					ApplicationMenuItem elemto_show = elements.get(position);
					if (elemto_show != null) {
						if (holder.txt != null)
							holder.txt.setText(elemto_show.getText());
						if (holder.icon != null)
							holder.icon.setImageResource(elemto_show.getIcon());
					} else {
						if (holder.txt != null)
							holder.txt.setText("empty");
					}
				}
			} else {
				Log.v("eXport-it-Configure", "MenuItemListAdapter holder is NULL!!! ");
			}

			return view;
		}

		private class ViewHolder {
			TextView txt;
			ImageView icon;
		}
	}

	/**
	 * Reads each known parms row into the dialog's fields, reloads imageItems from the image
	 * table, copies the settings into ServiceParams and, on success, asks the dialog to show them.
	 * All reads share one transaction on dbW. onCreate starts the task only after checking that
	 * dbW is open and free.
	 */
	public class getDbParms extends AsyncTask<Void, String, Boolean> {
		// Retrieve parameters from database

		boolean result = false;
		String prev_language="";

		@Override
		protected Boolean doInBackground(Void... params) {
			// endTransaction in finally releases the transaction even if a read throws.
			dbW.beginTransactionNonExclusive();
			try {
				// With an empty parms table every field keeps its current value, but the image
				// table is still read and the values are still copied into ServiceParams.
				if (RowsInTable(dbW, "parms") > 0) // If config parameters in
													// table 'parms'
				{
					// Each row is found by parmName and its value is read from column index 2. A
					// missing row leaves the field unchanged, and any error, such as a non-numeric
					// value, is swallowed so the remaining rows still load.
					query = "SELECT * FROM parms WHERE parmName = 'servername'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								ServerName = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					query = "SELECT * FROM parms WHERE parmName = 'lang'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								language = c.getString(2);
								// A stored code shorter than two characters falls back to the
								// previous language, or to "en". language_prev then follows, so
								// saveconfig sees no change.
								if (language.length()<2) {
									if (language_prev.length()>1) language = language_prev;
									else language = "en";
								}
								language_prev = language;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Max lines

					query = "SELECT * FROM parms WHERE parmName = 'maxLine'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								maxLine = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Text size

					query = "SELECT * FROM parms WHERE parmName = 'textSize'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								text_size = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Server port number

					query = "SELECT * FROM parms WHERE parmName = 'port'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								port = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					query = "SELECT * FROM parms WHERE parmName = 'MediaServerport'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								MediaServerport = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// External port number

					query = "SELECT * FROM parms WHERE parmName = 'external_port'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								external_port = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Https port number

					query = "SELECT * FROM parms WHERE parmName = 'HttpsPort'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								https_port = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// TcpBufferSizeKb

					query = "SELECT * FROM parms WHERE parmName = 'TcpBufferSizeKb'";
					try {
						Cursor c = dbW.rawQuery(query, null);

						try {
							if (c.moveToFirst()) {
								TcpBufferSizeKb = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}
					
					// Buffer number

					query = "SELECT * FROM parms WHERE parmName = 'BufferNb'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								buffer_nb = Integer.parseInt(c.getString(2));
							}

						} finally {
							c.close();
						}
					} catch (Exception e) {
					}
					
					// Image display delay

					query = "SELECT * FROM parms WHERE parmName = 'ImageDisplayDelay'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								imageDisplayDelay = Integer.parseInt(c.getString(2));
							}

						} finally {
							c.close();
						}
					} catch (Exception e) {
					}


					// GroupName1

					query = "SELECT * FROM parms WHERE parmName = 'Group1'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								GroupName1 = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// GroupName2

					query = "SELECT * FROM parms WHERE parmName = 'Group2'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								GroupName2 = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// GroupName3

					query = "SELECT * FROM parms WHERE parmName = 'Group3'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								GroupName3 = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// GroupName4

					query = "SELECT * FROM parms WHERE parmName = 'Group4'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								GroupName4 = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// User home page

					query = "SELECT * FROM parms WHERE parmName = 'HomePage'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								YourHomePage = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// maxResults

					query = "SELECT * FROM parms WHERE parmName = 'maxResults'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								maxResults = Integer.parseInt(c.getString(2));
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// G1 selected

					query = "SELECT * FROM parms WHERE parmName = 'G1Selected'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								// Any integer above 0 counts as true, so "2" is true while "0" and
								// "-1" are false. A non-numeric value throws and leaves the flag
								// as it was. The other flags below follow the same rule.
								if (Integer.parseInt(c.getString(2)) > 0)
									G1selected = true;
								else
									G1selected = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// G2 selected

					query = "SELECT * FROM parms WHERE parmName = 'G2Selected'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									G2selected = true;
								else
									G2selected = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// G3 selected

					query = "SELECT * FROM parms WHERE parmName = 'G3Selected'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									G3selected = true;
								else
									G3selected = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// G4 selected

					query = "SELECT * FROM parms WHERE parmName = 'G4Selected'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									G4selected = true;
								else
									G4selected = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// default Home page selected

					query = "SELECT * FROM parms WHERE parmName = 'DefaultHomePageSelected'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									defaultHomePage = true;
								else
									defaultHomePage = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Scan selected

					query = "SELECT * FROM parms WHERE parmName = 'ScanFS'";
					try {
						Cursor c = dbW.rawQuery(query, null);

						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									Scanselected = true;
								else
									Scanselected = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// sms selected

					query = "SELECT * FROM parms WHERE parmName = 'SendSMS'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									sms = true;
								else
									sms = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// email selected

					query = "SELECT * FROM parms WHERE parmName = 'Sendemail'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								if (Integer.parseInt(c.getString(2)) > 0)
									email = true;
								else
									email = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// No HTTP selected

					query = "SELECT * FROM parms WHERE parmName = 'noHttp'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									noHttp = true;
								else
									noHttp = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Self Signed selected

					query = "SELECT * FROM parms WHERE parmName = 'selfSigned'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									selfSigned = true;
								else
									selfSigned = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// IPv6 selected

					query = "SELECT * FROM parms WHERE parmName = 'IPv6'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									IPv6 = true;
								else
									IPv6 = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// CSSprofile

					query = "SELECT * FROM parms WHERE parmName = 'CSSprofile'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								css_profile = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// BackupFS

					query = "SELECT * FROM parms WHERE parmName = 'BackupFS'";
					// These three rows decide where startBackup looks for the backup file and what
					// the close button writes back.
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								backup_fs = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// BackupDir

					query = "SELECT * FROM parms WHERE parmName = 'BackupDir'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								backup_dir = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// BackupFN

					query = "SELECT * FROM parms WHERE parmName = 'BackupFileName'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								backup_fn = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// ClubServer

					query = "SELECT * FROM parms WHERE parmName = 'Club'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									ClubSelect = true;
								else
									ClubSelect = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// ClubMessage

					query = "SELECT * FROM parms WHERE parmName = 'ClubMessage'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								ClubMessage = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// ClubImageFile

					query = "SELECT * FROM parms WHERE parmName = 'ClubImageFile'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								ClubImageFile = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// Club url

					query = "SELECT * FROM parms WHERE parmName = 'ClubWebUrl'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								ClubWebUrl = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// NoExtAccess

					query = "SELECT * FROM parms WHERE parmName = 'NoExtAccess'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									NoExtAccess = true;
								else
									NoExtAccess = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}
					
					// Enable Multicast

					query = "SELECT * FROM parms WHERE parmName = 'EnableMulticast'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									enableMulticast = true;
								else
									enableMulticast = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}
					
					// WifiAP selected

					query = "SELECT * FROM parms WHERE parmName = 'WifiAP'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								if (Integer.parseInt(c.getString(2)) > 0)
									WifiAP = true;
								else
									WifiAP = false;
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// WifiApSSID

					query = "SELECT * FROM parms WHERE parmName = 'WifiSSID'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								WifiApSSID = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

					// WifiApKey

					query = "SELECT * FROM parms WHERE parmName = 'WifiKey'";
					try {
						Cursor c = dbW.rawQuery(query, null);
						try {
							if (c.moveToFirst()) {
								j++;
								WifiApKey = c.getString(2);
							}
						} finally {
							c.close();
						}
					} catch (Exception e) {
					}

				} // end do only if parameters are in the table 'parms'

				// imageItems is replaced only when the image table has at least one row. An empty
				// or unreadable table keeps the Elementtable list.
				query = "SELECT * FROM image";
				try {
					Cursor cursor = dbW.rawQuery(query, null);
					try {

						if (cursor.moveToFirst()) {
							imageItems = new ArrayList<Listelement>();
							do {

								id = cursor
										.getString(cursor
												.getColumnIndex("image_id"));
								title = cursor
										.getString(cursor
												.getColumnIndex("image_title"));
								filepath = cursor
										.getString(cursor
												.getColumnIndex("image_path"));
								url = cursor
										.getString(cursor
												.getColumnIndex("image_url"));
								duration = cursor.getString(cursor
										.getColumnIndex("image_duration"));
								category = cursor.getInt(cursor
										.getColumnIndex("image_category"));
								// image_selected above 0 marks the element selected. A missing
								// column makes getColumnIndex return -1, the read throws, and the
								// catch below ends the image load.
								if (cursor.getInt(cursor
										.getColumnIndex("image_selected")) > 0)
									selected = true;
								else
									selected = false;
								item = new Listelement(id, title, filepath, url,
										duration, category, selected);
								imageItems.add(item);

							} while (cursor.moveToNext());
						}
					} finally {
						cursor.close();
					}
				} catch (Exception e) {
				}

				// result becomes true once the reads finish, whether or not any row was found.
				dbW.setTransactionSuccessful();
				result = true;

				// Service settings copy

				srvparms.setPortNb(port);
				srvparms.setExternal_Port(external_port);
				srvparms.setHttpsPort(https_port);
				srvparms.setMediaServerPort(MediaServerport);
				srvparms.setServerName(ServerName);
				srvparms.setLanguage(language);
				srvparms.setTextSize(text_size);
				srvparms.setMaxLineNb(maxLine);
				srvparms.setScanFS(Scanselected);
				srvparms.setNoExtAccess(NoExtAccess);
				srvparms.setEnableMulticast(enableMulticast);
				srvparms.setClub(ClubSelect);
				srvparms.setClubImageFile(ClubImageFile);
				srvparms.setClubMessage(ClubMessage);
				if (ClubWebUrl.length() < 5)
					ClubWebUrl = "www.export-it.club";
				srvparms.setClubWebUrl(ClubWebUrl);
				srvparms.setWifiAP(WifiAP);
				srvparms.setWifiSSID(WifiApSSID);
				srvparms.setWifiKey(WifiApKey);
				srvparms.setTcpBufferSizeKb(TcpBufferSizeKb);
				srvparms.setBufferNb(buffer_nb);
				srvparms.setImageDisplayDelay(imageDisplayDelay);
				srvparms.setHomePage(YourHomePage);
				srvparms.setCssProfile(css_profile);
				srvparms.setDefaultHomePageSelected(defaultHomePage);
				srvparms.setSendSms(sms);
				srvparms.setSendEmail(email);
				srvparms.setNoHttp(noHttp);
				srvparms.setSelfSigned(selfSigned);
				srvparms.setIPv6(IPv6);
				srvparms.setNoExtAccess(NoExtAccess);
				srvparms.setEnableMulticast(enableMulticast);

			} finally {
				dbW.endTransaction();
			}
			
			// Cleared on the background thread before returning, so a new load may start while
			// onPostExecute is still pending.
			getDbParmsRunning = false;
			return result;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// Posts to this dialog's own messenger instead of calling showParms directly, and
			// incomingHandler then runs showParms on the main thread.
			if (ok) { // success
				if (configMessenger != null) {
					msg2 = Message.obtain(null, RESTORE_DB_SHOW_DATA, 0, 0,
							"OK");
					try {
						configMessenger.send(msg2);
					} catch (DeadObjectException e) {
						Log.v("eXport-it-Configure", "DeadObjectException on main server window Messenger");
					} catch (RemoteException e) {
						Log.v("eXport-it-Configure", "RemoteException on main server window Messenger");
					} catch (RuntimeException e) {
					}
				}
			}
		}
	}

	/**
	 * Spinner adapter for the club image paths, inflating spinner_layout_xl rows. Open and closed
	 * rows get different fixed text colours, and all use the label sizes from text_size.
	 */
	public class NewSpinnerAdapterXL extends ArrayAdapter<String> {
		String[] items = new String[0];
		Context context;

		public NewSpinnerAdapterXL(Context context, int textViewResId,
				int textviewId) {
			super(context, textViewResId, textviewId);
			items = context.getResources().getStringArray(textViewResId);
		}

		/**
		 * Keeps the array passed in, which the base adapter also holds, so both index the same
		 * rows.
		 */
		public NewSpinnerAdapterXL(Context context, int textViewResId,
				String[] items) {
			super(context, textViewResId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// A null convertView is inflated fresh, otherwise the recycled row is refilled with
			// the text at this position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_xl, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				tv.setTextColor(Color.BLACK);
				LinearLayout ll = (LinearLayout) tv.getParent();
				if (ll != null)
					ll.setBackgroundColor(Color.parseColor("#e0a0f0"));

				tv.setBackgroundResource(R.drawable.selector_spinner3);
				// Rows follow the form label mapping, 8 to 22 sp, with 10 sp for 0 and other
				// values.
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
			// This colour overrides the one set inside the block, so drop-down text ends in this
			// colour.
			tv.setTextColor(Color.rgb(15, 130, 15));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_xl, parent, false);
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
			tv.setTextColor(Color.rgb(120, 3, 200));
			return convertView;
		}

	}

	/**
	 * Same behaviour as NewSpinnerAdapterXL but built on spinner_layout_l. The home page spinner
	 * uses it for the index.html paths.
	 */
	public class NewSpinnerAdapterL extends ArrayAdapter<String> {
		String[] items = new String[0];
		Context context;

		public NewSpinnerAdapterL(Context context, int textViewResId,
				int textviewId) {
			super(context, textViewResId, textviewId);
			items = context.getResources().getStringArray(textViewResId);
		}

		public NewSpinnerAdapterL(Context context, int textViewResId,
				String[] items) {
			super(context, textViewResId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_l, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				tv.setTextColor(Color.BLACK);
				LinearLayout ll = (LinearLayout) tv.getParent();
				if (ll != null)
					ll.setBackgroundColor(Color.parseColor("#e0a0f0"));

				tv.setBackgroundResource(R.drawable.selector_spinner3);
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
			tv.setTextColor(Color.rgb(15, 130, 15));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_l, parent, false);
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
			tv.setTextColor(Color.rgb(120, 3, 200));
			return convertView;
		}

	}

	/**
	 * Same behaviour built on spinner_layout_m. The language and CSS profile spinners use it.
	 */
	public class NewSpinnerAdapterM extends ArrayAdapter<String> {
		String[] items = new String[0];
		Context context;

		public NewSpinnerAdapterM(Context context, int textViewResId,
				int textviewId) {
			super(context, textViewResId, textviewId);
			items = context.getResources().getStringArray(textViewResId);
		}

		public NewSpinnerAdapterM(Context context, int textViewResId,
				String[] items) {
			super(context, textViewResId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_m, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				tv.setTextColor(Color.BLACK);
				LinearLayout ll = (LinearLayout) tv.getParent();
				if (ll != null)
					ll.setBackgroundColor(Color.parseColor("#e0a0f0"));

				tv.setBackgroundResource(R.drawable.selector_spinner3);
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
			tv.setTextColor(Color.rgb(15, 130, 15));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout_m, parent, false);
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
			tv.setTextColor(Color.rgb(120, 3, 200));
			return convertView;
		}

	}

	/**
	 * Same behaviour built on spinner_layout. The numeric spinners for text size, image delay and
	 * buffer settings use it.
	 */
	public class NewSpinnerAdapter extends ArrayAdapter<String> {
		String[] items = new String[0];
		Context context;

		public NewSpinnerAdapter(Context context, int textViewResId,
				int textviewId) {
			super(context, textViewResId, textviewId);
			items = context.getResources().getStringArray(textViewResId);
		}

		public NewSpinnerAdapter(Context context, int textViewResId,
				String[] items) {
			super(context, textViewResId, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.text1);
			if (tv != null) {
				tv.setText(items[position]);
				tv.setTextColor(Color.BLACK);
				LinearLayout ll = (LinearLayout) tv.getParent();
				if (ll != null)
					ll.setBackgroundColor(Color.parseColor("#e0a0f0"));

				tv.setBackgroundResource(R.drawable.selector_spinner3);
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
			tv.setTextColor(Color.rgb(15, 130, 15));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.spinner_layout, parent, false);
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
			tv.setTextColor(Color.rgb(120, 3, 200));
			return convertView;
		}

	}

	/**
	 * Rejects an edit unless the text it would produce is empty or parses as an integer within the
	 * two bounds.
	 */
	public class InputFilterMinMax implements InputFilter {

		private int min, max;

		public InputFilterMinMax(int min, int max) {
			this.min = min;
			this.max = max;
		}

		/**
		 * The bounds are parsed from strings, so a non-numeric bound throws NumberFormatException
		 * when the filter is built.
		 */
		public InputFilterMinMax(String min, String max) {
			this.min = Integer.parseInt(min);
			this.max = Integer.parseInt(max);
		}

		/**
		 * Returning null keeps the typed characters and returning "" drops them. The number
		 * checked is the existing text with the replaced range swapped for the new characters, so
		 * for dest "1" and source "5" typed at the end the value is 15, which passes for a range
		 * of 1 to 20. An empty result is kept. Text that is not an integer, or is beyond int
		 * range, throws NumberFormatException and is rejected.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				String result = dest.subSequence(0, dstart).toString()
						+ source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				if (result.length() == 0)
					return null;
				int input = Integer.parseInt(result);
				if (isInRange(min, max, input))
					return null;
			} catch (NumberFormatException nfe) {
			}
			return "";
		}

		/**
		 * The bounds may come in either order. With a = 65535 and b = 0, c is still checked
		 * against 0 to 65535.
		 */
		private boolean isInRange(int a, int b, int c) {
			return b > a ? c >= a && c <= b : c >= b && c <= a;
		}
	}


	/**
	 * Walks the storage roots on a background thread and fills the home page spinner on the main
	 * thread when done.
	 */
	private class LongOperation extends
			AsyncTask<String, Void, ArrayList<String>> {
		ArrayList<String> files = new ArrayList<String>();

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// Each root is walked fully with getListOfFiles, and paths from later roots follow
			// those of earlier ones in the files list.
			for (String params_path : params) {
				ArrayList<String> f_list = getListOfFiles(params_path);
				files.addAll(f_list);
			}
			// The paths travel in the files field, which onPostExecute reads instead of its
			// argument.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			NewSpinnerAdapterL HtmlFile;
			// j and i are the dialog's shared fields, used here as the file count and the loop
			// index.
			j = files.size();
			// htmlFiles_nb counts the "none" row plus each index.html kept, so it always equals
			// htmlFiles' size after the loop.
			htmlFiles_nb = 1;
			htmlFiles.add("none");
			
			for (i = 0; i < j; i++) {
				filepath = files.get(i);

				int idx = filepath.lastIndexOf("/");
				// Only files named exactly index.html are offered. A walk that found
				// /mnt/sdcard/site/index.html and /mnt/sdcard/site/about.html keeps only the
				// first.
				if (filepath.substring(idx + 1).equals("index.html") == true) {
					htmlFiles_nb++;
					htmlFiles.add(filepath);
				}
			}
			String[] itemsChars = new String[htmlFiles.size()];
			itemsChars = htmlFiles.toArray(itemsChars);
			HtmlFile = new NewSpinnerAdapterL(context, R.layout.spinner_layout_l,
					itemsChars);
			HtmlFile.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_l);
			FileName.setAdapter(HtmlFile);
			// Reselects the stored home page path, or "none" at position 0 when the scan did not
			// find it.
			FileName.setSelection(Math.max(0, htmlFiles.indexOf(YourHomePage)));
			FileName.invalidate();
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
	
		}
	}
}
