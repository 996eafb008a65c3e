package com.lorvivan.exportit.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvivan.exportit.R;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public class Configure extends Dialog {
	/**
	 * Replaced by the lists from ServiceParams in onCreate; these empty lists apply only before
	 * that.
	 */
	private static ArrayList<String> user_name=new ArrayList<>();
	private static ArrayList<String> user_pswd=new ArrayList<>();
	private static ArrayList<String> user_catg=new ArrayList<>();
	private static String DefaultCategory="0";
	private static String AccLvlCat1="Owner";
	private static String AccLvlCat2="Family";
	private static String AccLvlCat3="Friends";
	private static boolean sms=false;
	private static boolean email=false;
	/**
	 * Written to the database as BackupFS, BackupDir and BackupFileName when the dialog is closed
	 * with bup_dir_changed set.
	 */
	private static String backup_fs="/mnt/sdcard";
	private static String backup_dir="exportit";
	private static String backup_fn="exportit.bup";
	private static boolean DataUpdateRunning=false;
	private static boolean enableMulticast=false;
	/**
	 * Must match an entry of ImageDelayNb to be shown; the default 4 is at position 2.
	 */
	private static int imageDisplayDelay=4;
	private static Set<String> installedLanguages=new HashSet<>();
	private static Elementtable eTable=null;
	private String language_prev="en";
	private int language_nb=0;
	private boolean language_changed=false;
	private boolean authentication_required=false;
	private String[] LangTab2;
	private NewSpinnerAdapterM LanguageAdapter;
	/**
	 * Shared scratch counters for the lookup loops and several spinner listeners. Each use resets
	 * them before reading, and no value is carried from one use to the next.
	 */
	int i=0,j=0;
	/**
	 * Extra window margin in pixels for Amazon devices, set from the model prefix in onCreate.
	 */
	private int l=0;
	private boolean DBisUsable=false;
	private static SQLiteDatabase dbW=null;
	private static exportitDB dbHelper=null;
	private static Messenger CM = null;
	private static boolean DataCollectionRunning = false;
	DisplayMetrics metrics;
	int width;
	private int Height;
	private int Width;
	private String id;
	private Intent intentC;
	private Resources res;
	private ServiceParams srvparms;
	private static Messenger outMessenger = null;
	Listelement item;
	private boolean noHttp=false;
	private String css_profile="";
	private boolean selfSigned=false;
	private boolean NoExtAccess=false;
	private static boolean WifiAP=false;
	private static String WifiApSSID="";
	private static String WifiApKey="";
	private String ClubMessage="";
	private Spinner CSSProfile;
	private ArrayList<String>cssprof_names=new ArrayList<>();
	private int cssprof_nb=0;
	private CheckBox DefaultHomePage;
	private Boolean Scanselected;
	private CheckBox Scanselect;
	private TextView ipv6Text;
	private CheckBox ipv6select;
	private boolean IPv6=false;
	private CheckBox SelfSigned;
	private TextView clubDescription;
	private TextView clubWebUrl;
	private CheckBox clubSelect;
	private CheckBox wifiApSelect;
	private TextView wifiApSSID;
	private TextView wifiApKey;
	private CheckBox NoExtAccessSelect;
	private TextView configtitle1;
	private TextView configtext1;
	private TextView configtext2;
	private TextView configtext2b;
	private TextView configtext2c;
	private TextView configtext3;
	private TextView configtext3a;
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
	private ImageButton titleMenu;
	private Button closeButton;
	private Button saveButton;
	private TextView ConfigText1;
	private TextView ConfigText2;
	private TextView ConfigText3;
	private TextView ConfigText4;
	private TextView ConfigText5;
	private TextView ConfigText6;
	private TextView ConfigText6b;
	private TextView ConfigText7;
	
	private Spinner FileName;
	private Spinner ImageFileName;
	private Spinner ImageDelay;
	private Spinner TextSize;
	private Spinner BufferSize;
	private Spinner BufferNb;
	private Spinner Language;
	/**
	 * Set to false in onCreate for the right-to-left language codes listed there.
	 */
	private Boolean L2R=DefaultHomePageSelected;

	/**
	 * Each entry equals its own index. A spinner position can therefore be used directly as
	 * text_size, and text_size directly as a position. Adding, removing or reordering entries
	 * breaks both uses.
	 */
	private String [] TextSizeNb= {"0", "1", "2", "3", "4", "5", "6", "7", "8"};
	/**
	 * Entries do not equal their positions: position 0 holds 0 and position 2 holds 4, and 1 and 2
	 * are absent. Code converts between value and position by searching this array, never by using
	 * the position as the value.
	 */
	private String [] ImageDelayNb= {"0", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
	/**
	 * The default TcpBufferSizeKb of 64 is at position 4. A loaded value not in this list selects
	 * position 0, and once the spinner reports that position the listener stores 8.
	 */
	private String [] BufferSizeList= {"8", "16", "32", "48", "64", "96", "128", "192", "256"};
	/**
	 * The entry at position p is p + 1, so the default buffer_nb of 4 is at position 3.
	 */
	private String [] BufferNbList= {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
			
	private String language = "en";
	/**
	 * These defaults stay in effect when ServiceParams has not been updated more than once.
	 */
	private int port = 8192;
	private String ServerName = "eXport-it";
	private int MediaServerport = 49152;
	private int TcpBufferSizeKb=64;
	private int external_port = 0;
	private int https_port = 0;
	/**
	 * The edit field accepts 0 to 1000.
	 */
	private int maxLine = 100;
	private String YourHomePage="";
	private boolean defaultHomePage=true;
	ArrayList<String> htmlFiles=new ArrayList<>();
	/**
	 * Level 3 gives 12 sp; see the table in onCreate.
	 */
	private int text_size=3;
	
	private String[] access_lvl= {"owner","family","friends"};
	private boolean onKindle=false;
	private int buffer_nb=4;
	/**
	 * When true, the close button writes the backup location to the database.
	 */
	private boolean bup_dir_changed=false;
	private static String UpnpDefaultCategory="0";
	/**
	 * Created with the dialog and handed to ServiceParams and CM in onCreate, so messages reach
	 * whichever Configure was created last.
	 */
	public final Messenger configMessenger = new Messenger(new incomingHandler());
	/**
	 * When true, the close button sends its message but does not cancel the dialog.
	 */
	private boolean savingDB=false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		// A window feature must be requested before setContentView; requesting it after content
		// has been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.config);
		configView=findViewById(android.R.id.content);
		srvparms=new ServiceParams();
		activity=srvparms.getActivity();
		intentC=intent;
		// The static CM refers to the messenger of the most recently created dialog.
		CM = configMessenger;
		res=context.getResources();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		Height = metrics.heightPixels;
		Width = metrics.widthPixels;
		width=metrics.widthPixels;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Copies the current attributes so that only width and height change when they are written
		// back.
		layoutParams.copyFrom(this.getWindow().getAttributes());
		String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    String device=Build.DEVICE;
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
	    	// Amazon devices lose l pixels on the longer axis, with l chosen by model prefix and
	    	// 100 for other models. In portrait, l comes off the height and 8 pixels off the
	    	// width. In landscape, l comes off the width and 4 pixels off the height. Example: an
	    	// 800 × 1280 portrait screen with a KFAPW prefix gives a 792 × 1090 window.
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
			// Other devices get an 8-pixel margin on both axes; for example, 1080 × 1920 becomes
			// 1072 × 1912.
			layoutParams.width=Width-8;
			layoutParams.height=Height-8;
		}
		this.getWindow().setAttributes(layoutParams);
		
		// Loaded values replace the field defaults only when getUpdateNb() is above 1. At 0 or 1
		// the dialog shows the initial field values, such as port 8192 and media server port
		// 49152.
		if(srvparms.getUpdateNb()>1)
		{
			port=(int)srvparms.getPortNb();
			ServerName=srvparms.getServerName();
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
			// A stored club web address shorter than 5 characters is replaced by the built-in
			// default. The same check runs again before the text field is filled, because this
			// block is skipped when getUpdateNb() is 1 or less.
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
		
		// DBisUsable starts false. It becomes true only when a writable handle exists that is
		// open, not locked by this thread and not inside a transaction. Any SQLite error while
		// opening leaves it false.
		DBisUsable=false;
		// The helper and the writable handle are shared through ServiceParams. They are created
		// here only when missing and are published back with setDbHelper and setDbW, so later
		// onCreate calls reuse the same instances.
		dbHelper=srvparms.getDbHelper();
		dbW=srvparms.getDbW();
		DataCollectionRunning=srvparms.getDataCollectionRunning();
		DataUpdateRunning=srvparms.getDataUpdateRunning();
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
			// An existing handle taken from ServiceParams is not reopened here, but it still has
			// to pass the checks below before DBisUsable is set.
			if(dbW == null)
			{
				try {
					dbW = dbHelper.getWritableDatabase();
					// Write-ahead logging lets readers proceed while a write is in progress.
					// setDbW runs only after both calls succeed, so a failed open never publishes
					// a handle.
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
			if ((dbW != null) && (dbW.isOpen()) && (!dbW.isDbLockedByCurrentThread()) && 
					(!dbW.inTransaction()))
			{
					DBisUsable=true;
			}
		}
	    // The flag is set before execute, so no further getDbParms is started here while
	    // getDbParmsRunning stays true. The task runs only when the database passed the checks
	    // above.
	    if((DBisUsable)&&(!getDbParmsRunning))
	    {
	    	getDbParmsRunning=true;
			getDbParms getDbP=new getDbParms();
			getDbP.execute();
	    }
		
		// These language codes turn L2R off; every other code keeps its initial value. ku-rIQ is
		// compared as a whole string, so a plain ku does not match.
		if((language.equals("ar"))||(language.equals("iw"))||(language.equals("fa"))||(language.equals("ku-rIQ"))||
				(language.equals("ps"))||(language.equals("sd"))||(language.equals("ur")))
			L2R=false;
	    
	    outMessenger=srvparms.getWServerMessenger();
	    // User names, passwords and categories are taken from ServiceParams on every onCreate.
	    // Authentication is required as soon as one user name exists; an empty list leaves it
	    // false.
	    user_name=srvparms.getUserNames();
	    user_pswd=srvparms.getUserPswd();
	    user_catg=srvparms.getUserCatg();
	    DefaultCategory=srvparms.getDefaultCategory();
	    UpnpDefaultCategory=srvparms.getUpnpDefaultCategory();
	    AccLvlCat1=srvparms.getAccLvlCat1();
	    AccLvlCat2=srvparms.getAccLvlCat2();
	    AccLvlCat3=srvparms.getAccLvlCat3();
	    // The three access level labels from ServiceParams overwrite the lowercase defaults in
	    // access_lvl, always in the same order.
	    access_lvl[0]=AccLvlCat1;
	    access_lvl[1]=AccLvlCat2;
	    access_lvl[2]=AccLvlCat3;
	    if(user_name.size()>0)
	    	authentication_required=true;
	    
	    // Each onCreate replaces the messenger held by ServiceParams with this dialog's one.
	    srvparms.setConfigMessenger(configMessenger);
	    
	  //code to get list of installed languages
	    installed_languages=new ArrayList<InstalledLanguage>();
	    // Installed language modules are queried only on API 21 and later. Below that, or when the
	    // installed set is empty, SplitInstalled is false and the spinner offers the full LangTab.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
    		SplitInstallManager manager = SplitInstallManagerFactory.create(context);
	        installedLanguages=manager.getInstalledLanguages();
	        LangTab2=new String[installedLanguages.size()];
		    if (!installedLanguages.isEmpty())
		    {
		    	j=0;
		    	for (String s : installedLanguages)
		    	{
		    		if(s.length()>0)
		    		{
		    			int k=-1;
		    			// LanguageTab and LangTab are indexed together: the position k found in
		    			// LanguageTab selects the display name LangTab[k]. There is no break, so
		    			// the last matching position wins. Installed codes with no match are
		    			// skipped, so j counts only matched entries.
		    			for(i=0;i<LanguageTab.length;i++)
		    				if(LanguageTab[i].equals(s))	
		    					k=i;		    		
			    		if(k>=0)
				    	{
				    		LangTab2[j]=LangTab[k];
				    		j++;
				    		InstalledLanguage il=new InstalledLanguage(s,LangTab[k],k,true);
				    		installed_languages.add(il);
				    	}
		    		}
		    	}
		    	// SplitInstalled becomes true whenever the installed set is non-empty, even if
		    	// none of its codes matched LanguageTab.
		    	SplitInstalled=true;
		    }
		    else
		    {
		    	SplitInstalled=false;
		    	installed_languages=new ArrayList<InstalledLanguage>();
		    }
        }
	    else
	    	SplitInstalled=false;
	    
	    // internal_directory holds the external storage root and external_directory holds the data
	    // directory. LongOperation receives them in that order, followed by /mnt.
	    File internal_directory = Environment.getExternalStorageDirectory();
	    File external_directory =  Environment.getDataDirectory();
	    new LongOperation().execute(internal_directory.toString(),external_directory.toString(),"/mnt");

		// The menu entries carry id 1 for save and id 2 for close.
		menu1_items.add(new ApplicationMenuItem(R.drawable.save_alt,res.getString(R.string.save_config), 
				(Integer)Integer.parseInt("1")));
		menu1_items.add(new ApplicationMenuItem(R.drawable.clear,res.getString(R.string.close_main), 
				(Integer)Integer.parseInt("2")));
	
	    configtitle1=(TextView)findViewById(R.id.configtitle1);
		configtext1=(TextView)findViewById(R.id.configtext1);
		configtext2=(TextView)findViewById(R.id.configtext2);
		configtext2b=(TextView)findViewById(R.id.configtext2b);
		configtext2c=(TextView)findViewById(R.id.configtext2c);
		configtext3=(TextView)findViewById(R.id.configtext3);
		// R.id.ConfigScanFS is looked up again as Scanselect, so configtext3a and Scanselect are
		// one view. Likewise, configtext5 and DefaultHomePage share R.id.ConfigHomePage. A text
		// size set through either field applies to that single view.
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
		
		// Text size levels map to scaled pixels as 6 + 2 × level for levels 1 to 8, so level 1
		// gives 8 sp, 3 gives 12 sp and 8 gives 22 sp. Level 0 and any value outside 1..8 take the
		// default branch, 10 sp, the same as level 2. Every switch on text_size in this method
		// follows this table, including the one in the TextSize listener, so a change to one must
		// be copied to all of them.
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
		titleMenu=(ImageButton)findViewById(R.id.TitleMenu0);
		titleMenu.setFocusable(true);
        titleMenu.setFocusableInTouchMode(true);
		// Being focusable in touch mode lets the requestFocus call below take effect while the
		// device is in touch mode.
		titleMenu.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				MenuListDialog(1);
			}
        });
    	titleMenu.requestFocus(); 
		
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
	    		// The helper, handle and running flags are read again from ServiceParams at click
	    		// time rather than reusing what onCreate saw.
	    		dbHelper=srvparms.getDbHelper();
				dbW=srvparms.getDbW();
				DataCollectionRunning=srvparms.getDataCollectionRunning();
				DataUpdateRunning=srvparms.getDataUpdateRunning();
				// The backup location is written only when bup_dir_changed is true and a helper
				// exists. A handle opened here is used but is not stored back in ServiceParams. A
				// handle that is closed, locked by this thread or inside a transaction is dropped,
				// and then nothing is written.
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
						// The three backup parameters are written in one transaction. They are
						// committed together only when all three addParm calls return. If any of
						// them throws, endTransaction in the finally block rolls back.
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
	    		
	    		// Message 9500 is sent when DB_was_restored is true and 9501 otherwise, each with
	    		// "OK" as its obj. Without an outMessenger nothing is sent, and send failures are
	    		// ignored.
	    		Message msg = null;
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
				// While savingDB is true, the close button leaves the dialog open; the message
				// above has already been sent.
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
		// SHOW_IMPLICIT lets the system decline the request, so the keyboard may not appear for
		// the server name field.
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
		// The filter is given the bounds 0 and 65535, the full range of a port number. The
		// external, HTTPS and media server port fields below use the same bounds.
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
		// The maximum line count is bounded by 0 and 1000; the default maxLine of 100 lies inside
		// that range.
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
		
		// Builds the file name spinner from htmlFiles as it is at this moment. Entries added to
		// htmlFiles later do not reach this adapter's array.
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
		// ipv6Text is bound to R.id.ConfigIPv6, the same view as ipv6select, not to the
		// ConfigIPv6Text label held by configtext11.
		ipv6Text=(TextView)findViewById(R.id.ConfigIPv6);
		ipv6Text.setOnClickListener(new View.OnClickListener()
	    {
		    public void onClick(View v)
			{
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
		// Finds the position of the current delay. Setting i to the array length ends the loop at
		// the first match. If nothing matches, j stays 0 and the spinner shows 0.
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
	    		// Reads the value at the chosen position rather than using pos, since this array
	    		// skips 1 and 2. Example: pos 2 gives a delay of 4. The search below maps the
	    		// value back to the same position because the values are unique.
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
		// Valid only for text_size 0 to 8, the positions of TextSizeNb.
		TextSize.setSelection((int)text_size);
		//text_size 0 min 8 max
		TextSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		    {
		    	public void onItemSelected(AdapterView<?> parent,View view,int pos,long id)
		    	{
		    		// Position and level are the same number, so pos 5 gives 16 sp.
		    		text_size=(int)pos;
		    		TextSize.setSelection((int)text_size);
		    		// This listener uses views that are only looked up further down in onCreate:
		    		// NoExtAccessSelect, wifiApSelect, wifiApSSID, wifiApKey, clubSelect,
		    		// clubDescription, clubWebUrl and saveButton. It works because a Spinner
		    		// delivers selections after onCreate has returned and layout has run. If any
		    		// of those lookups is moved out of onCreate or made conditional, this switch
		    		// dereferences null. configtext5 is left out here, but it is the same view as
		    		// DefaultHomePage, which is resized.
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
		    		// Redraws each control after the size change. configtitle1 is redrawn here but
		    		// its size is never changed in this method.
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
		
		// Same search as for the image delay: the first match wins, and no match leaves j at 0.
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
	    		i= pos;
	    		// Stores the value at the position, not the position itself; pos 4 gives 64.
	    		TcpBufferSizeKb=Integer.parseInt(BufferSizeList[i]);
			}
		    public void onNothingSelected(AdapterView<?> parent){}
		});
	    
	    BufferNb = (Spinner)findViewById(R.id.spinnerBufferNb);
		NewSpinnerAdapter adapter5=new NewSpinnerAdapter(context,R.layout.spinner_layout, BufferNbList);
		adapter5.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_s);
		BufferNb.setAdapter(adapter5);
		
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
	    		i= pos;
	    		// pos 3 gives 4 buffers.
	    		buffer_nb=Integer.parseInt(BufferNbList[i]);
			}
		    public void onNothingSelected(AdapterView<?> parent){}
		});
	    
	    Language = (Spinner)findViewById(R.id.language);
	    // With installed language modules, the spinner shows only their names from LangTab2;
	    // otherwise it shows every name in LangTab.
	    if(SplitInstalled)
	    	LanguageAdapter=new NewSpinnerAdapterM(context,R.layout.spinner_layout_m,LangTab2);
	    else
	    	LanguageAdapter=new NewSpinnerAdapterM(context,R.layout.spinner_layout_m,LangTab);
		LanguageAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_m);
		Language.setAdapter(LanguageAdapter);
		
		// language_nb becomes the last LanguageTab position equal to the current language code, or
		// 0 if there is none. With installed modules, the spinner starts at position 0 instead.
		language_nb=0;
		for(i=0;i<LanguageTab.length;i++)
			if(LanguageTab[i].equals(language))
				language_nb=i;
		if(SplitInstalled)
			Language.setSelection(0);
		else
			Language.setSelection(language_nb);
		Language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
	    	public void onItemSelected(AdapterView<?> parent,View view,int pos,long id)
		    {
	    		// The chosen position is used as an index into LanguageTab to get the code stored
	    		// in language.
	    		language_nb=pos;
				Language.setSelection((int)language_nb);
				language=LanguageTab[language_nb];
	    	}
		    public void onNothingSelected(AdapterView<?> parent){}
	    });
	    
		// Lists the asset root and keeps names that contain ".css" but none of "-rtl", "help" or
		// "playr". For example, "blue.css" is kept and "blue-rtl.css" is not. An IOException
		// leaves the list empty.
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
		String[] s3=new String[cssprof_names.size()];
		String[] s4=cssprof_names.toArray(s3);
		CSSProfile = (Spinner)findViewById(R.id.cssprofile);
		NewSpinnerAdapterM adapter6=new NewSpinnerAdapterM(context,R.layout.spinner_layout_m,s4);
		adapter6.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_m);
		CSSProfile.setAdapter(adapter6);
		// With fewer than two profiles, the spinner is hidden and gets no listener, so css_profile
		// keeps its loaded value.
		if(cssprof_nb<2)
		{
			CSSProfile.setVisibility(View.GONE);
		}
		else
		{		
			j=0;
			// A stored profile of one character or less is not searched for, and position 0 is
			// selected. A name missing from the list also ends at position 0. Once the spinner
			// reports that position, css_profile becomes the first listed name.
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
		// Repeats the check made while loading. This covers the case where loading was skipped and
		// ClubWebUrl still holds its initial value.
		if(ClubWebUrl.length()<5)
			ClubWebUrl="www.export-it.club";
		clubWebUrl.setText(ClubWebUrl);
	    
		
		
		clubSelect=(CheckBox)findViewById(R.id.Club);
		// The checkbox listeners here only copy the new state into their fields; nothing in them
		// writes it out.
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
		
		// "none" is always entry 0, so the image list is never empty, and path k of imageItems
		// sits at position k + 1.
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
		// Both flags are reset before the search. ClubImageFile_found is set only when the stored
		// path is in the list, and the last equal entry sets image_idx. An empty ClubImageFile
		// skips the search.
		ClubImageFile_found=false;
		ClubImageFile_changed=false;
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
		saveButton.setOnClickListener(new View.OnClickListener()
		{
	    	public void onClick(View v)
	    	{
	    		// After saving, the dialog closes only when language_changed is true; otherwise it
	    		// stays open for further edits.
	    		saveconfig();
	    		if(language_changed) cancel();
			}
		});
		
		// clubSelect, NoExtAccessSelect and wifiApSelect get their text size only here. The other
		// four views were already sized above and receive the same value again.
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
}
