package com.lorvivan.exportit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Configuration dialog. Most settings live in static fields so they outlast any single instance;
 * the instance fields hold widgets and per-dialog working state.
 */
public class Configure extends Dialog {

    private static final String DB_NAME = "exportit.db";
    private static final int DB_VERSION = 12;
    public static final String LOGTAG = "eXport-it-Configure";
    /**
     * These are Message what codes. Every code in this class must stay unique, because a handler
     * tells them apart by what alone.
     */
    public static final int SAVE_DB_START = 3600;
    public static final int SAVE_DB_ENDED_OK = 3601;
    public static final int SAVE_DB_NOT_OK = 3602;
    public static final int RESTORE_DB_START = 3610;
    public static final int RESTORE_DB_ENDED_OK = 3611;
    public static final int RESTORE_DB_NOT_OK = 3612;
    public static final int RESTORE_DB_SHOW_DATA = 3613;

	/**
	 * incomingHandler below handles these codes. The PAGE2 pair clears Page2ConfigRunning and the
	 * USERS pair clears UsersConfigRunning.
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
     * This and the other static fields down to installedLanguages belong to the class, not to one
     * dialog. They keep their values after a Configure is dismissed and are shared by every
     * instance in the process.
     */
    private static long maxResults = 999;

    private static ArrayList<String> G1exceptions = new ArrayList<String>();

    private static ArrayList<String> G2exceptions = new ArrayList<String>();
    private static ArrayList<String> G3exceptions = new ArrayList<String>();
    private static ArrayList<String> G4exceptions = new ArrayList<String>();
    private static ArrayList<String> user_name = new ArrayList<String>();
    private static ArrayList<String> user_pswd = new ArrayList<String>();
    private static ArrayList<String> user_catg = new ArrayList<String>();
    private static ArrayList<String> user_phone= new ArrayList<String>();
    private static ArrayList<String> user_email= new ArrayList<String>();
    private static ArrayList<String> category_name = new ArrayList<String>();

    private static String DefaultCategory = "0";
    private static String UpnpDefaultCategory = "0";
    private static String AccLvlCat1 = "Owner";
    private static String AccLvlCat2 = "Family";
    private static String AccLvlCat3 = "Friends";

    private static boolean sms = false;
    private static boolean email = false;

    /**
     * There is one database handle and one helper for all instances, so whatever one Configure
     * does to them is seen by the others.
     */
    private static  SQLiteDatabase dbW = null;
    private static exportitDB dbHelper = null;

    private static String ExtStorageDir = "/mnt/extsd";
    private static String saved_files_dir = "/saved_files";
    private static String saved_file_name = "exportit.bup";

    private static AlertDialog.Builder alert = null;
    private static AlertDialog.Builder alert2 = null;

    private static String backup_fs = "/mnt/sdcard";
    private static String backup_dir = "exportit";
    private static String backup_fn = "exportit.bup";
    private static Messenger CM = null;
    private static String backupfile = "";

    private Context context;
    private Resources res;

	private static boolean DataCollectionRunning = false;
	private static boolean DataUpdateRunning = false;
	private static boolean WifiAP = false;
	private static String WifiApSSID = "";
	private static String WifiApKey = "";
	private static Elementtable eTable = null;
	private static boolean enableMulticast = false;
	private static Messenger outMessenger;
	private static int imageDisplayDelay = 4;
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
     * This chained assignment sets both Scanselected and DefaultHomePageSelected to true. Field
     * initializers run in textual order, so G1selected to G4selected and L2R further down each
     * copy that true value here. Moving those fields above this line would be an illegal forward
     * reference, and later changes to DefaultHomePageSelected never reach them.
     */
    private Boolean DefaultHomePageSelected = Scanselected = true;
	private Boolean G1selected = DefaultHomePageSelected;
	private Boolean G2selected = DefaultHomePageSelected;
	private Boolean G3selected = DefaultHomePageSelected;
	private Boolean G4selected = DefaultHomePageSelected;
	private CheckBox DefaultHomePage;
    private CheckBox SelfSigned;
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
    private String ClubMessage = "";
    private Boolean ClubSelect = false;
    private TextView clubDescription;
    private ImageButton Clean;
    private String ClubImageFile = "";
    private String ClubWebUrl = "www.media-hub.example";
    private TextView clubWebUrl;
    ArrayList<String> imageFiles = new ArrayList<String>();
    private int imageFile_nb = 0;
    private Spinner ImageFileName;
    private boolean ClubImageFile_changed = false;
    private boolean ClubImageFile_found = false;
    ArrayList<Listelement> imageItems = new ArrayList<Listelement>();
    private int image_idx = 0;
    private CheckBox clubSelect;
    private NewSpinnerAdapterM LanguageAdapter;
    /**
     * Here position equals value, so the default text_size 3 is at position 3 and button_text_size
     * 2 at position 2.
     */
    private String[] TextSizeNb = { "0", "1", "2", "3", "4", "5", "6", "7", "8"};
    /**
     * The values skip 1 and 2, so a spinner position is not the delay itself. Position 1 holds "3"
     * and position 2 holds "4". Map between them by value, not by index. The default
     * imageDisplayDelay of 4 sits at position 2.
     */
    private String[] ImageDelayNb = { "0", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
    /**
     * The default TcpBufferSizeKb of 64 is at position 4 of this list.
     */
    private String[] BufferSizeList = { "8", "16", "32", "48", "64", "96", "128", "192", "256"};
    /**
     * The default buffer_nb of 4 is at position 3, one below its value.
     */
    private String[] BufferNbList = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
    /**
     * These are Android resource language codes, lined up by index with the labels in LangTab (88
     * entries each). An entry added to one array must go into the other at the same position. "iw"
     * and "in" are the older codes Java's Locale uses for Hebrew and Indonesian, which is why
     * their labels read "he" and "id". The "-r" suffixes are Android region qualifiers.
     */
    private String[] LanguageTab = {"af", "ar", "am", "az", "be", "bg", "bn", "bs", "ca", "cs", "da", "de", "el", "en", "es", "et", "fa", "fi", "fr", "gu", "ha", "haw", "iw", "hi", "hr", "ht", "hu", "hy", "in", "ig", "it", "ja", "jv", "ka", "kk", "km", "kn", "ko", "ku", "ku-rIQ", "ky", "lo", "lt", "lv", "mg", "mi", "mk", "ml", "mn", "mr", "ms", "my", "nb", "ne", "nl", "ny", "pa", "pl", "ps", "pt", "ro", "ru", "sd", "si", "sk", "sl", "sm", "so", "sq", "sr", "su", "sv", "sw", "ta", "te", "tg", "th", "tl", "tr", "uk", "ur", "uz", "vi", "yo", "zh", "zh-rHK", "zh-rTW", "zu"};
    private String[] LangTab = {"af - Afrikaans", "ar - Arabic", "am - Amharic", "az - Azerbaijani", "be - Belarusian", "bg - Bulgarian", "bn - Bengali", "bs - Bosnian", "ca - Catalan", "cs - Czech", "da - Danish", "de - German", "el - Greek", "en - English ", "es - Spanish", "et - Estonian", "fa - Persian", "fi - Finnish", "fr - French", "gu - Gujarati", "ha - Hausa", "haw - Hawaiian", "he - Hebrew", "hi - Hindi", "hr - Croatian", "ht - Haitian Creole", "hu - Hungarian", "hy - Armenian", "id - Indonesian", "ig - Igbo", "it - Italian", "ja - Japanese", "jv - Javanese", "ka - Georgian", "kk - Kazak", "km - Khmer", "kn -Kannada", "ko - Korean", "ku - Kurmanji", "ku - Sorani", "ky - Kyrgyz", "lo - Lao", "lt - Lithuanian", "lv - Latvian", "mg - Malagasy", "mi - Maori", "mk - Macedonian", "ml - Malayalam", "mn - Mongolian", "mr - Marathi", "ms - Malay", "my - Burmese", "nb - Norwegian", "ne - Nepali", "nl - Dutch", "ny - Chichewa", "pa - Punjabi", "pl - Polish", "ps - Pashto", "pt - Portuguese", "ro - Romanian", "ru - Russian", "sd - Sindhi", "si - Sinhala", "sk - Slovak", "sl - Slovenian", "sm - Samoan", "so - Somali", "sq - Albanian", "sr - Serbian", "su - Sundanese", "sv - Swedish", "sw - Swahili", "ta - Tamil", "te - Telugu", "tg - Tajik", "th - Thai", "tl - Tagalog", "tr - Turkish", "uk - Ukrainian", "ur - Urdu", "uz - Uzbek", "vi - Vietnamese", "yo - Yoruba", "zh - Chinese", "zh-HK Trad.Chinese", "zh-TW Trad.Chinese", "zu - Zulu"};
    private String[] LangTab2;
    private int language_nb = 0;
    private Spinner Language;
    private Boolean L2R = DefaultHomePageSelected;
    private String language = "en";
    private String language_prev = "en";
    private boolean language_changed = false;
    private Locale locale = null;
    private Locale syslocale = null;
    private ArrayList<InstalledLanguage> installed_languages = new ArrayList<InstalledLanguage>();
    private boolean SplitInstalled = false;
    private Spinner TextSize;
    private int port = 8192;
    private String duration;
    private String ServerName = "eXport-it";
    private int MediaServerport = 49152;
    private Spinner BufferSize;
    private Spinner BufferNb;
    private EditText  input3, input4;
    private Spinner ImageDelay;
    private int TcpBufferSizeKb = 64;
	private int external_port = 0;
	private int https_port = 0;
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
    int i = 0; int j = 0; int k = 0; int n = 0;
    ArrayList<String> htmlFiles = new ArrayList<String>();
    int htmlFiles_nb = 0;
    private String wk_zone = "";
    private ListView configListView;
    private ArrayAdapter<ApplicationMenuItem> menuItemListAdapter;
    private ArrayList<ApplicationMenuItem> menu1_items = new ArrayList<ApplicationMenuItem>();
    private Spinner CSSProfile;
    private int text_size = 3;
    private int button_text_size = 2;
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
    private boolean authentication_required = false;
    private AlertDialog ualert;
    private boolean user_config_modified = false;
    private boolean group_config_modified = false;
    private boolean config_init = true;
    private String msg = "";
    private Message msg2;
    private int l = 0;
    private boolean DBisUsable = false;
    private ImageButton ListUp;
    private ImageButton ListDown;
    private String query = "";
    private  AlertDialog usersdefine;
    private ArrayAdapter<String> BupFileAdapter;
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
     * incomingHandler clears these flags when the matching CANCELLED or ENDED message arrives.
     */
    private boolean UsersConfigRunning = false;
    private boolean Page2ConfigRunning = false;
    private boolean onKindle = false;
    private String errMsg = "";
    private int OK_counter = 0;
    private boolean savingDB = false;
    private Activity activity = null;
    private View configView = null;
    private boolean DB_was_restored = false;
    private boolean getDbParmsRunning = false;
    
    
	/**
	 * Only stores the arguments, with s kept as URL; no view or database work happens here. The
	 * context has to be able to host a dialog window, such as an Activity.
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
	 */
	public final Messenger configMessenger = new Messenger(new incomingHandler());

    // Clears the running flags when the users or page 2 dialogs report back
    public class incomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored. CANCELLED and ENDED have the same effect: each only
            // clears the running flag of its dialog, and nothing is saved or reloaded here.
            switch (msg.what) {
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

}
