/*
 * Shows a full-screen dialog where the user chooses which media items of four groups (video,
 * audio, images, books) are selected and which access category each one has, then saves the result
 * to the SQLite tables. onCreate takes the database handles and settings from ServiceParams and
 * the item lists from Elementtable. It reads the tables with getDbData when all lists are empty,
 * and builds the first page of the video group. A group larger than maxLine is shown one page at a
 * time as copies of its items, so saveGroup must write a page back into its list before
 * ListUpProc, ListDownProc, a group switch or a save replaces it. A group that fits one page is
 * shown as its live list. CurrentGroup, curLine, totLine and partItems are shared by all these
 * methods, and each paging or level method writes them back at its end.
 */
package com.lorvivan.exportit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.exportit.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A Dialog, not an Activity: it gets the owning Activity from ServiceParams for its progress
 * dialog and talks to other components through Messengers.
 */
public class ConfigPage2 extends Dialog{
	
	private static final String DB_NAME = "exportit.db";
    private static final int DB_VERSION = 12;
    
	public static final String LOGTAG = "eXport-it-ConfigPage2";
    /**
     * The SAVE_CONFIG codes are public for other components; this class itself sends only the
     * literal codes 9505, 9506 and 9507 to the server messenger.
     */
    public static final int SAVE_CONFIG_STARTED = 4511;
    public static final int SAVE_CONFIG_ENDED = 4519;
    /**
     * PROGRESS_DIALOG_STOP is the cancel message attached to the progress dialog.
     */
    public static final int PROGRESS_DIALOG_START = 8012;
    public static final int PROGRESS_DIALOG_STOP = 8013;
    /**
     * The two EXTERNAL_URL codes are the only messages incomingHandler acts on; both end the
     * external URL state.
     */
    public static final int EXTERNAL_URL_CANCELLED = 3515;
    public static final int EXTERNAL_URL_ENDED = 3516;
	
	/**
	 * Handler-backed messenger for this page; onCreate copies it into the static CM and registers
	 * it in ServiceParams, so other components reach the page through it.
	 */
	public final Messenger configpage2Messenger = new Messenger(new incomingHandler());
	
	private String ServerName = "";
	/**
	 * Page size: a group with more items than this is paged as copies. onCreate replaces the
	 * default with the stored value.
	 */
	private int maxLine = 64;
	/**
	 * Index just past the last row of the shown page, e.g. 64 after a first page of 64 rows.
	 * saveGroup and the paging methods derive the page start from it.
	 */
	private int curLine = 0;
	/**
	 * Item count of the shown group while it is paged; ListUpProc compares curLine with it to
	 * detect the last page.
	 */
	private int totLine = 0;
	private String language = "en";
	private Locale locale = null;
    private Locale syslocale=null;
	private String wk_zone = "";
	int itemIndex = 0;
	int j = 0;
	int k = 0;
	int loopCount = 0;
	int type = 0;
	private int text_size = 3;
	private Boolean G1selected = true;
	private Boolean G2selected = true;
	private Boolean G3selected = true;
	private Boolean G4selected = true;
	private String GroupName1 = "";
	private String GroupName2 = "";
	private String GroupName3 = "";
	private String GroupName4 = "";
	private String CurrentGroup = "";
	/**
	 * Labels for the group spinner. onCreate fills them with the localized group names, and
	 * positions 0 to 3 stand for video, audio, images and books wherever a group index is used.
	 */
	private String[] group_list = {"video", "audio", "images", "books"};
	private int group_idx = 0;
	/**
	 * Live lists taken from Elementtable; ProgressTask writes them to the tables and hands them
	 * back to Elementtable.
	 */
	private ArrayList<Listelement> videoItems = new ArrayList<Listelement>();
	private ArrayList<Listelement> audioItems = new ArrayList<Listelement>();
	private ArrayList<Listelement> imageItems = new ArrayList<Listelement>();
	private ArrayList<Listelement> ebookItems = new ArrayList<Listelement>();
	/**
	 * Page currently in the list view: the live group list when the group fits in maxLine,
	 * otherwise fresh copies whose edits count only once saveGroup writes them back.
	 */
	private ArrayList<Listelement> partItems = new ArrayList<Listelement>();
	int group_nb = 0;
	int g_nb = 0;
	int c_nb = 0;
	int child_nb = 0;
	int video_nb = 0;
	int audio_nb = 0;
	int image_nb = 0;
	int ebook_nb = 0;
	private int newCategory = 0;
	/**
	 * Same four names as group_list, indexed by group number; saveGroup, ShowGroupList callers and
	 * the Group spinner look names up here.
	 */
	private static ArrayList<String> group_tab = new ArrayList<String>();
	private static String AccLvlCat1 = "Owner";
	private static String AccLvlCat2 = "Family";
	private static String AccLvlCat3 = "Friends";
	private static ArrayList<String> category_name = new ArrayList<String>();
	/**
	 * Labels for every category spinner. A spinner position is stored as the item's category, so
	 * the label order must match the category numbers.
	 */
	private String[] access_lvl = {"owner","family","friends"};
	private boolean group_config_modified = false;
	private boolean config_init = true;
	private boolean Page2ConfigRunning = false;
	private boolean onKindle = false;
	private int kindleOffset = 0;
	
	/**
	 * Static messengers are shared by every instance, so the page created last replaces them for
	 * all.
	 */
	private static Messenger CM;
	/**
	 * Server messenger from ServiceParams; every send checks it for null and ignores a
	 * RemoteException.
	 */
	private static Messenger outMessenger;
	private static Messenger configMessenger;
	private static ArrayList<Integer> cat_cat = new ArrayList<Integer>();
	/**
	 * Default category as stored text, and below it the parsed index that starts the group level
	 * spinner.
	 */
	private static String DefaultCategory = "0";
	private static int DefaultCat = 0;
	private static String UpnpDefaultCategory = "0";
	private static int UpnpDefaultCat = 0;
	/**
	 * Set in onCreate only when the handle is open, not locked by this thread and not inside a
	 * transaction; it decides whether getDbData may run.
	 */
	private boolean DBisUsable = false;
	private String query = "";
	private String initial_msg = "";
	private boolean portrait = false;
	private int display_mode = 0;
	/**
	 * True while ProgressTask writes; back and the close menu action do nothing meanwhile.
	 */
	private boolean savingDB = false;
	
    DisplayMetrics metrics;
	private int Height = 0;
	private int Width = 0;
	private int width = 0;
    Display currentDisplay;
    
	private String external_url = "";
	private String external_url_mime = "";
	private int external_url_cat = 0;
	private int external_url_selected = 0;
	private AlertDialog.Builder alert;
	private AutoCompleteTextView inputUrl = null;
	private View textEntryView = null;
	private TableLayout extUrltable = null;
	private TableRow extUrlrow = null; 
	private CheckBox[] exturlcb = new CheckBox[50]; 
	private TextView[] exturlnam = new TextView[50]; 
	private boolean externalURLRunning = false;
	
    static final String dbName = "exportitDB";
    /**
     * Shared static handles, also kept in ServiceParams; ProgressTask re-reads them and may set
     * dbW to null when the handle is busy.
     */
    private static SQLiteDatabase dbW = null;
    private static exportitDB dbHelper = null;
    private static boolean DataCollectionRunning = false;
    private static boolean DataUpdateRunning = false;
    private boolean getDbDataRunning = false;
    public Activity thisActivity;
    /**
     * Shared store for settings, handles and messengers; this page reads from it and registers its
     * own messenger in it.
     */
    private ServiceParams srvparms;
    private Elementtable eTable;
	private CheckBox Grselect;
	private TextView GroupText;
	private Spinner Group;
	private Spinner extUrlGroup;
	private Spinner GAccessLvl;
	private ImageButton ListDown;
	private ImageButton ListUp;
	private ImageButton titleMenu;
	private ScrollView childScroll;
	private ScrollView parentScroll;
	private ListView configListView;
	/**
	 * A new adapter is created each time the shown page changes, rather than updating one adapter.
	 */
	private ConfigListAdapter cfgLA;
	private ViewGroup foot_view;	
	public ProgressDialog progressDialog;
	private LinearLayout linearLayout23;
	private LinearLayout linearLayout24;
	private LinearLayout linearLayout07;
	private LinearLayout linearLayout21;
	
	 // Database parameters 
    private String id;
    private String title;
    private String filepath;
	private String url;
    private String duration;
	private int category;
	private boolean selected;
	/**
	 * Scratch fields for building copies; they are overwritten by each loop that copies items.
	 */
	private Listelement item;
	private Listelement item2;
	private int list_length = 0;
	private LayoutInflater factory;
	/**
	 * Title menu entries, built once in onCreate and shown by MenuListDialog.
	 */
	private ArrayList<ApplicationMenuItem> menu1_items = new ArrayList<ApplicationMenuItem>();
	private ArrayAdapter<ApplicationMenuItem> menuItemListAdapter;
	private Resources res;
	private Message msg;
	private Context context;
	private Intent intent;
	/**
	 * Set when the next GAccessLvl callback comes from code rather than from the user; the
	 * listener then clears it instead of applying the level.
	 */
	private boolean GAccessLevelInit = true;

	/**
	 * Uses a translucent theme without a title bar; the views and data are set up in onCreate.
	 */
	public ConfigPage2(Context context) {
         super(context,android.R.style.Theme_Translucent_NoTitleBar);

		 this.context = context;
    }
	
    /**
     * Order matters here: window features come before setContentView, the database and settings
     * are loaded before the views use them, and the first page is built only after the list view,
     * buttons and adapters exist.
     */
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to be called before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.config2);
		res = context.getResources();
		// CM lets the static getConfigPage2Messenger return this page's messenger.
		CM = configpage2Messenger;
		Page2ConfigRunning = true;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		Height	= metrics.heightPixels;
		Width = metrics.widthPixels;
		width = metrics.widthPixels;
 		display_mode = context.getResources().getConfiguration().orientation;

		// portrait follows the configured orientation; the sizing below compares height and width
		// instead.
		if(display_mode == Configuration.ORIENTATION_PORTRAIT){
			portrait = true;
		}
		else{
			portrait = false;
		}

		// The window is sized from the full display metrics and then trimmed. On other devices it
		// loses 8 pixels of width and 4 of height, e.g. a 1080 x 1920 display gives a 1072 x 1916
		// window.
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.copyFrom(this.getWindow().getAttributes());
		
		String manufacturername = Build.MANUFACTURER;
		String devicename = Build.DEVICE;
		String modelname = Build.MODEL;
		
		// On the matched devices the model prefix picks kindleOffset, with 100 for any other
		// model. The offset is taken from the height when height exceeds width and from the width
		// otherwise; e.g. prefix KFAPW on a 1600 x 2560 display gives 1592 x 2370.
		if(manufacturername.equals("Amazon")&& devicename.equals("Kindle")){
			onKindle = true;
			if(modelname.startsWith("KFAPW")){
				kindleOffset = 190; 
			}
			else if(modelname.startsWith("KFTHW")){
				kindleOffset = 182; 
			}
			else if(modelname.startsWith("KFSOW")){
				kindleOffset = 125; 
			}
			else if(modelname.startsWith("KFJW")){
				kindleOffset = 142; 
			}
			else if(modelname.startsWith("KFTT")){
				kindleOffset = 124; 
			}
			else{
				kindleOffset = 100; 
			}

			if(Height > Width){
				mLayoutParams.width = Width-8;
				mLayoutParams.height = Height-kindleOffset;
			}
			else{
				mLayoutParams.width = Width-kindleOffset;
				mLayoutParams.height = Height-4;
			}
		}
		else{
			mLayoutParams.width = Width-8;
			mLayoutParams.height = Height-4;
		}
		getWindow().setAttributes(mLayoutParams);


		res = context.getResources();

		// srvparms is where the handles, settings, Activity and messengers of the app are read
		// from and stored back.
		srvparms = new ServiceParams();

 		DBisUsable = false;
		
		 // Handles already opened elsewhere are reused; new ones created below are stored back in
		 // ServiceParams so later pages share them.
		 dbHelper = srvparms.getDbHelper();
		 dbW = srvparms.getDbW();
		 DataCollectionRunning = srvparms.getDataCollectionRunning();
		 DataUpdateRunning = srvparms.getDataUpdateRunning();

        // A failure to create the helper only leaves the database unusable; the page still opens
        // with whatever lists Elementtable holds.
        if(dbHelper==null) {
            try {
        		 dbHelper = new exportitDB(context.getApplicationContext());
			 
		        if(dbHelper!=null) {
         			srvparms.setDbHelper(dbHelper);
		        }
            }
            catch (SQLiteDatabaseLockedException e) {
            	DBisUsable = false;
            }
            catch (SQLiteException e) {
            	DBisUsable = false;
            }
        }
         
        if(dbHelper!=null) {
	        // A locked or failing open leaves dbW null, so no table read starts below.
	        if(dbW==null) {
	            try {
	        		 dbW = dbHelper.getWritableDatabase();
	        		 dbW.enableWriteAheadLogging();
				 
			        if(dbW!=null) {
	         			 srvparms.setDbW(dbW);
			        }
	            }
	            catch (SQLiteDatabaseLockedException e) {
	            	dbW = null;
	            	DBisUsable = false;
	            }
	            catch (SQLiteException e) {
	            	dbW = null;
	            	DBisUsable = false;
	            }
	        }
	       // The handle counts as usable only when open, not locked by this thread and not inside
	       // a transaction, because getDbData begins its own transaction on it.
	       if(dbW!=null) {
	        	if(dbW.isOpen()){
		           	if(!dbW.isDbLockedByCurrentThread()){ 
		               	if(!dbW.inTransaction()) {
		               		DBisUsable = true;
		               	}
	               	}
	           	}
        	}
		}

		// Page settings come from ServiceParams; text_size drives every font size table below and
		// maxLine the page size.
		ServerName = srvparms.getServerName();
		language = srvparms.getLanguage();
		text_size = srvparms.getTextSize();
		maxLine = srvparms.getMaxLineNb();
		DefaultCategory = srvparms.getDefaultCategory();
		UpnpDefaultCategory = srvparms.getUpnpDefaultCategory();
		category_name = srvparms.getCategoryNames();
		cat_cat = srvparms.getCategoryCat();
        GroupName1 = srvparms.getGroupName1();
        GroupName2 = srvparms.getGroupName2();
        GroupName3 = srvparms.getGroupName3();
        GroupName4 = srvparms.getGroupName4();
        G1selected = srvparms.getG1Selected();
        G2selected = srvparms.getG2Selected();
        G3selected = srvparms.getG3Selected();
        G4selected = srvparms.getG4Selected();
		thisActivity = srvparms.getActivity();
		outMessenger = srvparms.getWServerMessenger();
        configMessenger = srvparms.getConfigMessenger();
        // Registering the messenger lets other components reach this page, e.g. the external URL
        // dialog reporting its end.
        srvparms.setConfigPage2Messenger(configpage2Messenger);

		// Category settings are stored as text. Only digit-only strings are parsed, so "2" gives 2
		// and "a1" falls back to 0.
		if(TextUtils.isDigitsOnly(DefaultCategory)) {
			DefaultCat = Integer.parseInt(DefaultCategory);
		}
		else{
			DefaultCat = 0;
		}
		if(TextUtils.isDigitsOnly(UpnpDefaultCategory)) {
			UpnpDefaultCat = Integer.parseInt(UpnpDefaultCategory);
		}
		else{
			UpnpDefaultCat = 0;
		}
	        
		child_nb = 0;
		video_nb = 0;
		audio_nb = 0;
		image_nb = 0;
		ebook_nb = 0;
		
        // Elementtable holds the lists between pages; the counts below are taken from their sizes.
        eTable = new Elementtable();

	    videoItems = eTable.getVideoTable();
	    audioItems = eTable.getAudioTable();
	    imageItems = eTable.getImageTable();
	    ebookItems = eTable.getBookTable();
	
	    video_nb = videoItems.size();
	    audio_nb = audioItems.size();
	    image_nb = imageItems.size();
	    ebook_nb = ebookItems.size();

	    // child_nb is the total of the four counts and is 0 only when every list is empty.
	    child_nb = video_nb + audio_nb + image_nb + ebook_nb;

	    // The lists are read from the database only when all four are empty. The task reads the
	    // tables in the background, while the first page below is built from the empty lists; its
	    // end fills the lists and shows the current group again.
	    if((child_nb == 0)&&(DBisUsable == true)){
			getDbDataRunning = true;
			new getDbData().execute();
		}	
		
		// The group names from ServiceParams are replaced by the localized resource strings, and
		// the same names fill both group_tab and group_list. Every later name comparison
		// (getGroupIdx, saveGroup, paging) uses these values.
		GroupName1=res.getString(R.string.group_name1);
		GroupName2=res.getString(R.string.group_name2);
		GroupName3=res.getString(R.string.group_name3);
		GroupName4=res.getString(R.string.group_name4);
		
		group_idx = 0;
		group_tab.clear();
		group_tab.add(GroupName1);
		group_list[0] = GroupName1;
		group_tab.add(GroupName2);
		group_list[1] = GroupName2;
		group_tab.add(GroupName3);
		group_list[2] = GroupName3;
		group_tab.add(GroupName4);
		group_list[3] = GroupName4;
		
	    // CurrentGroup is the name that paging, saving and the menu use to find the shown group;
	    // the page opens on video.
	    CurrentGroup = GroupName1;
		
		AccLvlCat1=res.getString(R.string.AccLvlCat1);
		AccLvlCat2=res.getString(R.string.AccLvlCat2);
		AccLvlCat3=res.getString(R.string.AccLvlCat3);
		// With fewer than three stored category names the spinners show the three default level
		// names; otherwise they show every stored name in order, e.g. five names give five
		// positions.
		if(category_name.size() < 3) {
			access_lvl[0] = AccLvlCat1;
			access_lvl[1] = AccLvlCat2;
			access_lvl[2] = AccLvlCat3;
		}
		else {
			access_lvl = new String[category_name.size()];
			itemIndex = 0;
			while(itemIndex < category_name.size()) {
				access_lvl[itemIndex] = category_name.get(itemIndex);
				itemIndex++;
			}
		}
		// Tells the server messenger, when one is registered, that the page has opened; a failed
		// send is ignored.
		msg = Message.obtain(null, 9505, 0, 0, "OK");
		if (outMessenger != null) {
			try {
				outMessenger.send(msg);
			} 
			catch (RemoteException e) {
			}
		}
		
        // Action numbers 1 (save), 2 (close) and 3 (external URLs) are the values switched on in
        // MenuListDialog.
        menu1_items.add(new ApplicationMenuItem(R.drawable.save_alt, res.getString(R.string.save_config), Integer.parseInt("1")));
        menu1_items.add(new ApplicationMenuItem(R.drawable.clear, res.getString(R.string.close_main), Integer.parseInt("2")));
        menu1_items.add(new ApplicationMenuItem(R.drawable.external_urls, res.getString(R.string.external_urls), Integer.parseInt("3")));

		ListUp = (ImageButton) findViewById(R.id.configlistup);
		ListDown = (ImageButton) findViewById(R.id.configlistdown);
	
		configListView = (ListView) findViewById(R.id.ConfigList);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The footer is inflated against the list for its layout parameters but attached only
		// below, before the first adapter.
		foot_view = (ViewGroup) inflater.inflate(R.layout.footer_view3, configListView, false);
		
		linearLayout07 = (LinearLayout) findViewById(R.id.LinearLayout07);
		linearLayout21 = (LinearLayout) findViewById(R.id.LinearLayout21);
		linearLayout23 = (LinearLayout) findViewById(R.id.LinearLayout23);
		linearLayout24 = (LinearLayout) findViewById(R.id.LinearLayout24);
		
  		Grselect = (CheckBox) findViewById(R.id.ConfigGrselect);
		// text_size values 1 to 8 map to 8 to 22 sp in steps of 2, and any other value gives 10
		// sp; the group text, rows and spinners use the same table.
		switch(text_size) {
		default:
			Grselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			break;
		case 1:
			Grselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
			break;
		case 2:
			Grselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			break;
		case 3:
			Grselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			break;
		case 4:
			Grselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			break;
		case 5:
			Grselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			break;
		case 6:
			Grselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			break;
		case 7:
			Grselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			break;
		case 8:
			Grselect.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			break;
		}
		// The stored state is shown before the listener is set, so opening the page keeps each
		// item's own selection.
		Grselect.setChecked(G1selected);
		Grselect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				 // group_idx is recomputed from CurrentGroup because populateConfigGroupList
				 // switches on it.
				 group_idx = getGroupIdx(CurrentGroup);
				 populateConfigGroupList(buttonView, isChecked);
			 }
		 });
		
		// GroupText shows the item count of the shown group.
		GroupText = (TextView) findViewById(R.id.configtextgr);
		switch(text_size) {
		default:
			GroupText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			break;
		case 1:
			GroupText.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
			break;
		case 2:
			GroupText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
			break;
		case 3:
			GroupText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			break;
		case 4:
			GroupText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			break;
		case 5:
			GroupText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			break;
		case 6:
			GroupText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			break;
		case 7:
			GroupText.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			break;
		case 8:
			GroupText.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
			break;
		}
		// Before getDbData finishes this count can still be 0; showRestauredData updates it.
		GroupText.setText(" "+video_nb);
		titleMenu = (ImageButton) findViewById(R.id.TitleMenu);
   		
   		titleMenu.setFocusable(true);
		titleMenu.setFocusableInTouchMode(true);
		// The title button opens the menu with save, close and external URLs.
		titleMenu.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
				MenuListDialog(1);
            }
        });
		// Focus starts on the title button so a D-pad can reach the menu first.
		titleMenu.requestFocus();

		Group = (Spinner) findViewById(R.id.Group);
		NewSpinnerAdapterM GroupAdapter = new NewSpinnerAdapterM(context, R.layout.spinner_layout_m3, group_list);
		GroupAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_m2);
		Group.setAdapter(GroupAdapter);
		Group.setFocusable(true);
		Group.setFocusableInTouchMode(true);
		Group.setSelection(group_idx);
		// Switching group first writes the old page back into its list, using the old group's
		// index, then empties partItems and shows the first page of the new group. Without
		// saveGroup, edits on a paged group's copies would be lost.
		Group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				group_idx = getGroupIdx(CurrentGroup);
				saveGroup(group_idx,curLine,totLine,partItems);
            	group_idx = position;
				partItems = new ArrayList<Listelement>();
            	Group.setSelection(group_idx);
            	CurrentGroup = group_tab.get(group_idx);
            	ShowGroupList(group_idx);
	    	}
	    	public void onNothingSelected(AdapterView<?> parent) {
			}
		});	
		
		GAccessLvl = (Spinner) findViewById(R.id.spinGAccessLvl);
		NewSpinnerAdapterG adapter = new NewSpinnerAdapterG(context, R.layout.spinner_layout_m3, access_lvl);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_m2);
		GAccessLvl.setAdapter(adapter);
		GAccessLvl.setFocusable(true);
		GAccessLvl.setFocusableInTouchMode(true);
		// Starts at the default category; the first selection callback only clears
		// GAccessLevelInit, so opening the page does not overwrite the stored levels.
		GAccessLvl.setSelection(DefaultCat);
		GAccessLvl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(GAccessLevelInit == false) {
					GAccessLvlProc(CurrentGroup,curLine,totLine,position,maxLine,partItems);
				}
				else{
					GAccessLevelInit = false;
				}
	    	}
	    	public void onNothingSelected(AdapterView<?> parent) {
			}
			});	
			
		
		// ListUpProc replaces partItems and the paging fields; the list view then gets a new
		// adapter over the new page.
		ListUp.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
				ListUpProc(CurrentGroup,curLine,totLine,maxLine,partItems);
				list_length = partItems.size();
				cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partItems);
				configListView.setAdapter(cfgLA);
				configListView.setItemsCanFocus(true); 
				configListView.invalidate();
				configListView.requestLayout();
				configListView.setVisibility(View.VISIBLE);
            }
        });
		
		// ListDownProc saves the shown page and replaces partItems and the paging fields; a new
		// adapter shows the result.
		ListDown.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
				ListDownProc(CurrentGroup,curLine,totLine,maxLine,partItems);
				list_length = partItems.size();
				cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partItems);
				configListView.setAdapter(cfgLA);
				configListView.setItemsCanFocus(true); 
				configListView.invalidate();
				configListView.requestLayout();
				configListView.setVisibility(View.VISIBLE);
            }
        });
		
		group_idx = 0;
		
/*
 * Collecting the first page of the video group for viewing
*/
	    curLine = 0;	
		// Example with maxLine 64 and 150 videos: rows 0 to 63 are copied, curLine becomes 64 and
		// totLine 150, and both paging buttons show. With 64 videos or fewer the live list is
		// shown and the buttons are hidden.
		if(video_nb > maxLine){
			curLine = 0;
			totLine = video_nb;
			loopCount = maxLine;
	
			ListDown.setVisibility(View.VISIBLE);
			ListUp.setVisibility(View.VISIBLE);
			partItems = new ArrayList<Listelement>();
			itemIndex = 0;
			while(itemIndex<loopCount){
				item = videoItems.get(curLine+itemIndex);
				id = item.getId();
				title = item.getTitle();
				filepath = item.getPath();
				url = item.getUrl();
				duration = item.getDuration();
				category = item.getCategory();
				selected = item.isSelected();
				// A copy, so the row widgets change only the page until saveGroup writes it back.
				item2 = new Listelement(id,title,filepath,url,duration,category,selected);
				partItems.add(item2);
				itemIndex++;
			}
			curLine = curLine +loopCount;
			list_length = partItems.size();
			cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partItems);
		}
		else{
			curLine = video_nb;
			totLine = video_nb;
			// The live list itself, so row edits land in videoItems directly.
			partItems = videoItems;
			
			ListDown.setVisibility(View.GONE);
			ListUp.setVisibility(View.GONE);
			list_length = partItems.size();
            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partItems);
		}
		
        // The footer is added before the first setAdapter, which older Android versions require
        // for list footers; it is not selectable.
        configListView.addFooterView(foot_view, null, false);
        configListView.setAdapter(cfgLA);
 		configListView.setItemsCanFocus(true); 
		configListView.invalidate();
		configListView.requestLayout();
		configListView.setVisibility(View.VISIBLE);
		linearLayout21.invalidate();
		linearLayout23.invalidate();
		linearLayout24.invalidate();
		linearLayout07.invalidate();
		
	}

    protected void onStart() {
        super.onStart();
    }


    protected void onStop() {
        super.onStop();	
    }


	/**
	 * Only the group name and the page end are kept; onRestoreInstanceState sets these fields back
	 * without rebuilding the shown page.
	 */
	@Override
    public Bundle onSaveInstanceState() {
        Bundle savedInstanceState = new Bundle();
    	savedInstanceState.putString("CurrentGroup", CurrentGroup);
    	savedInstanceState.putInt("curLine", curLine);
		return savedInstanceState;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	CurrentGroup = savedInstanceState.getString("CurrentGroup");
    	curLine = savedInstanceState.getInt("curLine");
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The center key clicks linearLayout21 and falls through to the default branch. Returning
		// the default result also leaves the key to normal handling.
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
				if(linearLayout21 != null){
					linearLayout21.performClick();
				}
		default:
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

 	
	/**
	 * Copies category and selection from a page back into the group list named by group_tab at
	 * index group. The page start is curline minus the page size, rounded down to a multiple of
	 * maxLine when above maxLine; a group of maxLine items or fewer starts at 0. Example, maxLine
	 * 64 and 150 videos: curline 64 with 64 rows gives start 0, curline 128 gives 64, and curline
	 * 150 with the last 22 rows gives 128.
	 */
	public void saveGroup(int group, int curline, int totline, ArrayList<Listelement> partitems) {
		Listelement item = null;
		String grpname = "";
		int cline=0;
		int save = 0;
		int jj = 0;
		int kk = 0;
		
		// The list is chosen by comparing names, so group must be a valid group_tab index and the
		// names must equal GroupName1 to GroupName4.
		grpname = group_tab.get(group);
		if(grpname.equals(GroupName1)) {
			if(maxLine < videoItems.size()) {
				// curline is capped at the list size before the start is derived from it.
				if(curline > videoItems.size()) {
					cline = videoItems.size();
				}
				else{
					cline = curline;
				}

				jj = 0;
				if(cline > 0) {
					kk = cline-partitems.size();
				}
				else{
					kk = 0;
				}
				if(kk>=0) {
					jj = kk;
					// A start equal to maxLine is kept as it is; only larger starts are rounded
					// down, e.g. 130 becomes 128 with maxLine 64.
					if(kk>maxLine) {
						save = kk/maxLine;
						if(save>=1) {
							jj = save * maxLine;
						}
						else{
							jj = 0;
						}
					}
				}
				else{
					jj = 0;
				}
			}
			else{
				// A group that fits one page is shown as the live list, so writing it back starts
				// at 0 and copies each item onto itself.
				jj = 0;
				cline = videoItems.size();
			}
			
			save = 0;
			// Page row kk goes to list index start + kk. When that index reaches the group's last
			// item, kk jumps to maxLine, which ends the loop for any page of maxLine rows or
			// fewer.
			for(kk = 0; kk < partitems.size(); kk++) {
				item = partitems.get(kk);
				category = item.getCategory();
				videoItems.get(jj+kk).setCategory(category);
				selected = item.isSelected();
				if(selected) {
					videoItems.get(jj+kk).setSelected(true);
				}
				else{
					videoItems.get(jj+kk).setSelected(false);
				}
				if((jj+kk)>=(video_nb-1)) {
					kk = maxLine;
				}
			}
		}  
		else if(grpname.equals(GroupName2)) {
			if(maxLine < audioItems.size()) {
				if(curline > audioItems.size()) {
					cline = audioItems.size();
				}
				else{
					cline = curline;
				}

				jj = 0;
				if(cline > 0) {
					kk = cline-partitems.size();
				}
				else{
					kk = 0;
				}
				if(kk>=0) {
					jj = kk;
					if(kk>maxLine) {
						save = kk/maxLine;
						if(save>=1) {
							jj = save * maxLine;
						}
						else{
							jj = 0;
						}
					}
				}
				else{
					jj = 0;
				}
			}
			else{
				jj = 0;
				cline = audioItems.size();
			}
			
			save = 0;
			for(kk = 0; kk < partitems.size(); kk++) {
				item = partitems.get(kk);
				category = item.getCategory();
				audioItems.get(jj+kk).setCategory(category);
				selected = item.isSelected();
				if(selected) {
					audioItems.get(jj+kk).setSelected(true);
				}
				else{
					audioItems.get(jj+kk).setSelected(false);
				}
				if((jj+kk)>=(audio_nb-1)) {
					kk = maxLine;
				}
			}
		}    
		else if(grpname.equals(GroupName3)) {
			if(maxLine < imageItems.size()) {
				if(curline > imageItems.size()) {
					cline = imageItems.size();
				}
				else{
					cline = curline;
				}

				jj = 0;
				if(cline > 0) {
					kk = cline-partitems.size();
				}
				else{
					kk = 0;
				}
				if(kk>=0) {
					jj = kk;
					if(kk>maxLine) {
						save = kk/maxLine;
						if(save>=1) {
							jj = save * maxLine;
						}
						else{
							jj = 0;
						}
					}
				}
				else{
					jj = 0;
				}
			}
			else{
				jj = 0;
				cline = imageItems.size();
			}
			
			save = 0;
			for(kk = 0; kk < partitems.size(); kk++) {
				item = partitems.get(kk);
				category = item.getCategory();
				imageItems.get(jj+kk).setCategory(category);
				selected = item.isSelected();
				if(selected) {
					imageItems.get(jj+kk).setSelected(true);
				}
				else{
					imageItems.get(jj+kk).setSelected(false);
				}
				if((jj+kk)>=(image_nb-1)) {
					kk = maxLine;
				}
			}
		}    
		else if(grpname.equals(GroupName4)) {
			if(maxLine < ebookItems.size()) {
				if(curline > ebookItems.size()) {
					cline = ebookItems.size();
				}
				else{
					cline = curline;
				}

				jj = 0;
				if(cline > 0) {
					kk = cline-partitems.size();
				}
				else{
					kk = 0;
				}
				if(kk>=0) {
					jj = kk;
					if(kk>maxLine) {
						save = kk/maxLine;
						if(save>=1) {
							jj = save * maxLine;
						}
						else{
							jj = 0;
						}
					}
				}
				else{
					jj = 0;
				}
			}
			else{
				jj = 0;
				cline = ebookItems.size();
			}
			
			save = 0;
			for(kk = 0; kk < partitems.size(); kk++) {
				item = partitems.get(kk);
				category = item.getCategory();
				ebookItems.get(jj+kk).setCategory(category);
				selected = item.isSelected();
				if(selected) {
					ebookItems.get(jj+kk).setSelected(true);
				}
				else{
					ebookItems.get(jj+kk).setSelected(false);
				}
				if((jj+kk)>=(ebook_nb-1)) {
					kk = maxLine;
				}
			}
		}    
	}
	
	
	/**
	 * Starts the background save. Callers write the shown page back with saveGroup first, as the
	 * menu save action does.
	 */
	public void savepage2() {
		new ProgressTask().execute();
	}

	/**
	 * Sets the selection of every item in the group at group_idx to the box's state. For a paged
	 * group the shown copies are set too, so a later saveGroup writes the same value back; a group
	 * that fits one page becomes the shown list itself. The list view is hidden when the group is
	 * empty.
	 */
	public void populateConfigGroupList(CompoundButton buttonView, boolean isChecked) {
		boolean checked = ((CheckBox) buttonView).isChecked();
		boolean show = false;

		if(buttonView.getId() == R.id.ConfigGrselect) {
			switch(group_idx) {
			case 0:
				for(int ii = 0; ii < video_nb; ii++) {
					videoItems.get(ii).setSelected(checked);
				}
				CurrentGroup = GroupName1;
				// Example with maxLine 64: 40 videos make the live list the page with curLine 40,
				// while 150 videos keep the current page and its paging state.
				if(video_nb <= maxLine) {
					curLine = video_nb;
					totLine = video_nb;
					partItems = videoItems;
				}
				for(int ii = 0; ii < partItems.size(); ii++) {
					partItems.get(ii).setSelected(checked);
				}
				list_length = partItems.size();
				cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partItems);
				show = (video_nb > 0);
				break;
			case 1:
				for(int ii = 0; ii < audio_nb; ii++) {
					audioItems.get(ii).setSelected(checked);
				}
				CurrentGroup = GroupName2;
				if(audio_nb <= maxLine) {
					curLine = audio_nb;
					totLine = audio_nb;
					partItems = audioItems;
				}
				for(int ii = 0; ii < partItems.size(); ii++) {
					partItems.get(ii).setSelected(checked);
				}
				list_length = partItems.size();
				cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partItems);
				show = (audio_nb > 0);
				break;
			case 2:
				for(int ii = 0; ii < image_nb; ii++) {
					imageItems.get(ii).setSelected(checked);
				}
				CurrentGroup = GroupName3;
				if(image_nb <= maxLine) {
					curLine = image_nb;
					totLine = image_nb;
					partItems = imageItems;
				}
				for(int ii = 0; ii < partItems.size(); ii++) {
					partItems.get(ii).setSelected(checked);
				}
				list_length = partItems.size();
				cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partItems);
				show = (image_nb > 0);
				break;
			case 3:
				for(int ii = 0; ii < ebook_nb; ii++) {
					ebookItems.get(ii).setSelected(checked);
				}
				CurrentGroup = GroupName4;
				if(ebook_nb <= maxLine) {
					curLine = ebook_nb;
					totLine = ebook_nb;
					partItems = ebookItems;
				}
				for(int ii = 0; ii < partItems.size(); ii++) {
					partItems.get(ii).setSelected(checked);
				}
				list_length = partItems.size();
				cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partItems);
				show = (ebook_nb > 0);
				break;
			default:
				show = false;
				break;
			}
		}

		configListView.setAdapter(cfgLA);
		configListView.setItemsCanFocus(true);
		if(show) {
			cfgLA.notifyDataSetChanged();
		}
		configListView.invalidate();
		configListView.requestLayout();
		if(show) {
			configListView.setVisibility(View.VISIBLE);
		}
		else {
			configListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Back is ignored while ProgressTask writes, so the page cannot close during the save.
	 */
	@Override
	public void onBackPressed() {
		if(!savingDB) {
			super.onBackPressed();
		}
	}

	/**
	 * Loads the four media tables into the in-memory lists, appending to them. onCreate starts
	 * this only when all lists are empty. The rows are read into lists of the task, because the
	 * page's adapter shows the live lists; onPostExecute appends them on the UI thread.
	 */
	public class getDbData extends AsyncTask<Void, String, Boolean> {
	    boolean result = false;
		String prev_language = "";
		ArrayList<Listelement> videoRows = new ArrayList<Listelement>();
		ArrayList<Listelement> audioRows = new ArrayList<Listelement>();
		ArrayList<Listelement> imageRows = new ArrayList<Listelement>();
		ArrayList<Listelement> ebookRows = new ArrayList<Listelement>();

		/**
		 * All four reads run inside one non-exclusive transaction on the shared handle. Each table
		 * has its own try, so a missing table or column only leaves that table's rows out while
		 * the others still load; the result is true once the block completes.
		 */
		protected Boolean doInBackground(Void... params) {
			double sel = 0;
			Cursor cur;

            // onCreate starts this only after finding dbW open and outside a transaction.
            dbW.beginTransactionNonExclusive();

            try {
				query = "SELECT * FROM video";
				try {
					cur = dbW.rawQuery(query, null);
	                try {
	                    // moveToFirst is false for an empty table, so no rows are added. A
	                    // selected column above 0 counts as selected, e.g. 1 gives true and 0
	                    // false.
	                    if(cur.moveToFirst()) {
	                        do {
	                            id = cur.getString(cur.getColumnIndex("video_id"));
	                            title = cur.getString(cur.getColumnIndex("video_title"));
	                            filepath = cur.getString(cur.getColumnIndex("video_path"));
	                            url = cur.getString(cur.getColumnIndex("video_url"));
	                            duration = cur.getString(cur.getColumnIndex("video_duration"));
	                            category = cur.getInt(cur.getColumnIndex("video_category"));
	                            sel = cur.getInt(cur.getColumnIndex("video_selected"));
	                            if (sel > 0) {
	                                selected = true;
	                            } else {
	                                selected = false;
	                            }
	                            item = new Listelement(id, title, filepath, url, duration, category, selected);
	                            videoRows.add(item);
	                        } while (cur.moveToNext());
	                    }
	                }
					finally {
	                    try { cur.close(); }
	                    catch (Exception ignore) {}
	                }
				}
				catch(Exception xs){
				}

				query = "SELECT * FROM audio";
				try {
					cur = dbW.rawQuery(query, null);
	                try {
	                    if(cur.moveToFirst()) {
	                        do {
	                            id = cur.getString(cur.getColumnIndex("audio_id"));
	                            title = cur.getString(cur.getColumnIndex("audio_title"));
	                            filepath = cur.getString(cur.getColumnIndex("audio_path"));
	                            url = cur.getString(cur.getColumnIndex("audio_url"));
	                            duration = cur.getString(cur.getColumnIndex("audio_duration"));
	                            category = cur.getInt(cur.getColumnIndex("audio_category"));
	                            sel = cur.getInt(cur.getColumnIndex("audio_selected"));
	                            if (sel > 0) {
	                                selected = true;
	                            } else {
	                                selected = false;
	                            }
	                            item = new Listelement(id, title, filepath, url, duration, category, selected);
	                            audioRows.add(item);
	                        } while (cur.moveToNext());
	                    }
	                }
	                finally {
						try { cur.close(); }
						catch (Exception ignore) {}
					}
				}
				catch(Exception xs){
				}

				query = "SELECT * FROM image";
				try {
					cur = dbW.rawQuery(query, null);
	                try {
	                    if(cur.moveToFirst()) {
	                        do {
	                            id = cur.getString(cur.getColumnIndex("image_id"));
	                            title = cur.getString(cur.getColumnIndex("image_title"));
	                            filepath = cur.getString(cur.getColumnIndex("image_path"));
	                            url = cur.getString(cur.getColumnIndex("image_url"));
	                            duration = cur.getString(cur.getColumnIndex("image_duration"));
	                            category = cur.getInt(cur.getColumnIndex("image_category"));
	                            sel = cur.getInt(cur.getColumnIndex("image_selected"));
	                            if (sel > 0) {
	                                selected = true;
	                            } else {
	                                selected = false;
	                            }
	                            item = new Listelement(id, title, filepath, url, duration, category, selected);
	                            imageRows.add(item);
	                        } while (cur.moveToNext());
	                    }
	                }
	                finally {
						try { cur.close(); }
						catch (Exception ignore) {}
					}
				}
				catch(Exception xs){
				}

				query = "SELECT * FROM ebook";
				try {
					cur = dbW.rawQuery(query, null);
	                try {
	                    if(cur.moveToFirst()) {
	                        do {
	                            id = cur.getString(cur.getColumnIndex("ebook_id"));
	                            title = cur.getString(cur.getColumnIndex("ebook_title"));
	                            filepath = cur.getString(cur.getColumnIndex("ebook_path"));
	                            url = cur.getString(cur.getColumnIndex("ebook_url"));
	                            duration = cur.getString(cur.getColumnIndex("ebook_duration"));
	                            category = cur.getInt(cur.getColumnIndex("ebook_category"));
	                            sel = cur.getInt(cur.getColumnIndex("ebook_selected"));
	                            if (sel > 0) {
	                                selected = true;
	                            } else {
	                                selected = false;
	                            }
	                            item = new Listelement(id, title, filepath, url, duration, category, selected);
	                            ebookRows.add(item);
	                        } while (cur.moveToNext());
	                    }
	                }
	                finally {
						try { cur.close(); }
						catch (Exception ignore) {}
					}
				}
				catch(Exception xs){
				}

				// Marking success commits a transaction that only read; endTransaction runs in the
				// finally either way.
				dbW.setTransactionSuccessful();
				result = true;
            } finally {
                dbW.endTransaction();
            }

			// Cleared on the background thread, before onPostExecute appends the rows.
			getDbDataRunning = false;
	        
	        return result;
	    }

		protected void onPostExecute(Boolean result) {
	    	
	        if(result)
	        {
	            videoItems.addAll(videoRows);
	            audioItems.addAll(audioRows);
	            imageItems.addAll(imageRows);
	            ebookItems.addAll(ebookRows);
	            showRestauredData();
	        }
	    }
	}

	/**
	 * Returns the row count of the named table from one compiled COUNT(*) statement, closed after
	 * the read. The table name is concatenated into the SQL as given, not bound, so it has to be a
	 * plain table name such as video.
	 */
	public long RowsInTable(SQLiteDatabase db, String table) {

		long count = 0;
		SQLiteStatement stmt = null;
		String sql="SELECT COUNT(*) FROM "+table;
		stmt = db.compileStatement(sql);
		count = stmt.simpleQueryForLong();
		stmt.close();
	    
	    return count;
	}

	
	/**
	 * Counts the loaded lists and shows the current group again.
	 */
	public void showRestauredData()
	{
		video_nb = videoItems.size();
		audio_nb = audioItems.size();
		image_nb = imageItems.size();
		ebook_nb = ebookItems.size();
		// ShowGroupList returns the view to the first page of that group.
		ShowGroupList(getGroupIdx(CurrentGroup));
	}
	
	/**
	 * Adapter for the item rows; elements is the same list given to ArrayAdapter, so it is the
	 * shown page, either live items or copies.
	 */
	private class ConfigListAdapter extends ArrayAdapter<Listelement> {
		private int selectedPos = 0;
		private ArrayList<Listelement> elements = new ArrayList<Listelement>();

		public ConfigListAdapter(Context context, int view, ArrayList<Listelement> files) {
			super(context, view, files);
			elements = files;
		}

		/**
		 * A new row is inflated on every call and convertView is not reused, so each row's
		 * listeners and tags refer to the item at its own position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Listelement listItem = getItem(position);
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View row = inflater.inflate(R.layout.configure_child,null);
        	ViewHolder holder = new ViewHolder();
	        holder.name = (TextView) row.findViewById(R.id.FileName);
			switch(text_size) {
			default:
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
			case 1:
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
			case 2:
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
			case 3:
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
			case 4:
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
			case 5:
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
			case 6:
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
			case 7:
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
			case 8:
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
			}

			holder.select = (CheckBox) row.findViewById(R.id.file_selected);
			switch(text_size) {
			default:
				holder.select.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
			case 1:
				holder.select.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
				break;
			case 2:
				holder.select.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
				break;
			case 3:
				holder.select.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
			case 4:
				holder.select.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
			case 5:
				holder.select.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
			case 6:
				holder.select.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
			case 7:
				holder.select.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
			case 8:
				holder.select.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
			}
			// The box state is set before its listener, and the listener reacts to clicks only, so
			// drawing a row changes no item.
			if(null != listItem) {
				holder.select.setChecked(listItem.isSelected());
			}
			
			// Each listener reads its item from the widget tag at event time; the tags are set at
			// the end of this method, before the row is returned.
			holder.select.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				LinearLayout ll =(LinearLayout)v.getParent();
				Listelement li=(Listelement)cb.getTag();
					if(null != cb) {
						if(null != li) {
							li.setSelected(cb.isChecked());
						}
					}
				}
			});
			if(null != listItem) {
				holder.name.setText(listItem.getTitle());
			}
			// Clicking a title finds the first item on the page with the same title and keeps its
			// index in selectedPos; with no match selectedPos keeps its earlier value.
			holder.name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				TextView tv = (TextView)v;
				LinearLayout ll =(LinearLayout)v.getParent();
				CheckBox cb = (CheckBox)ll.getChildAt(0);
				Listelement li=(Listelement)tv.getTag();

					if(null != tv) {
						if(null != cb) {
							if(li != null){
								for(int i=0;i<elements.size();i++) { 
									if(li.getTitle().equals(elements.get(i).getTitle())) {
										selectedPos =i;
										i = elements.size();
									} 
								}
								if(selectedPos >= elements.size()) {
									selectedPos = 0;
								}
							}
						}
					}
				}
			});
	        // The row turns light green while its box has focus and grey otherwise, whether
	        // checked or not.
	        holder.select.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					CheckBox cb = (CheckBox)v;
					LinearLayout ll =(LinearLayout)v.getParent();
					if(hasFocus){
						ll.setBackgroundColor(Color.parseColor("#e0ffe0"));
					} 
					else if(cb.isChecked()){
						ll.setBackgroundColor(Color.parseColor("#d0d0d0"));
					} 
					else {
						ll.setBackgroundColor(Color.parseColor("#d0d0d0"));
					}
				}
			});

	        // The spinner lists access_lvl, so the item's category is used directly as the
	        // position, e.g. category 1 selects the second label.
	        holder.catg = (Spinner) row.findViewById(R.id.spinAccessLvl);
			NewSpinnerAdapterM adapter3 = new NewSpinnerAdapterM(context, R.layout.spinner_layout_m2, access_lvl);
			adapter3.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_m2);
			holder.catg.setAdapter(adapter3);
			if(null != listItem) {
				holder.catg.setSelection(listItem.getCategory());
			}
			// A position within access_lvl becomes the tagged item's category. The callback after
			// the initial setSelection reports the position just taken from the item, so it writes
			// back the value already there.
			holder.catg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    		Spinner sp = (Spinner)parent;
		    		if((position >=0)&&(position < access_lvl.length))  {
						newCategory = position;
					}
					if(null != sp) {
					Listelement list= (Listelement)sp.getTag();
						if(null != list) {
							list.setCategory(newCategory);
						}
					}
		    	}

		    	public void onNothingSelected(AdapterView<?> arg0) {

		    	}
			});	

	        // Tagging every widget with the same item lets each listener reach it without knowing
	        // the position.
	        row.setTag(holder);
		    holder.select.setTag(listItem);
		    holder.name.setTag(listItem);
		    holder.catg.setTag(listItem);
		    return row;
		}

		@Override
	    public Listelement getItem(int position) {
	        return super.getItem(position);   
	    }

		private class ViewHolder {
			TextView name;
			CheckBox select;
			Spinner catg;
		}
	
	}

	/**
	 * Shows the first page of the group at the given index, 0 for video to 3 for books, starting
	 * at the top. A group above maxLine gets a page of copies of its first maxLine items, curLine
	 * maxLine and totLine its count. A smaller group is shown as its live list with the paging
	 * buttons hidden. It then shows the count and resets the level spinner to the default.
	 */
	public void ShowGroupList(int group) {
		String grp = "";
		grp=CurrentGroup;
		String filepath = "";
		
		ArrayList<Listelement> thisItems = new ArrayList<Listelement>();
		int cL = 0;
		int tI = 0;
		int mL = 0;

		// mL keeps the page size so it can be written back into maxLine after the page is built.
		cL = curLine;
		tI = totLine;
		mL = maxLine;
		
	    list_length = 0;
	    
	    switch (group) {
		case 0:
			// List sizes are never negative, so this branch is the one that runs.
			if(video_nb >= 0){
				thisItems = new ArrayList<Listelement>();
				if(video_nb > maxLine){
					grp = GroupName1;
					loopCount = maxLine;
			
					thisItems = new ArrayList<Listelement>();
					itemIndex = 0;
					while(itemIndex<loopCount){
						item = videoItems.get(itemIndex);
						id = item.getId();
						title = item.getTitle();
						filepath = item.getPath();
						url = item.getUrl();
						duration = item.getDuration();
						category = item.getCategory();
						selected = item.isSelected();
						item2 = new Listelement(id,title,filepath,url,duration,category,selected);
						thisItems.add(item2);
						itemIndex++;
					}
                    list_length = thisItems.size();
		            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, thisItems);
		        	ListUp.setVisibility(View.VISIBLE);
					ListDown.setVisibility(View.VISIBLE);
					partItems = thisItems;
					CurrentGroup = grp;
					group_idx = 0;
					curLine = loopCount;
					totLine = video_nb;
					maxLine = mL;
				}
				else{
					grp = GroupName1;
					ListUp.setVisibility(View.GONE);
					ListDown.setVisibility(View.GONE);
					// curLine and totLine are left as they were here; saveGroup ignores them for a
					// group that fits one page.
					thisItems = videoItems;
                    list_length = thisItems.size();
		            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, thisItems);
					partItems = videoItems;
				}
			}
			else {
                list_length = videoItems.size();
                cfgLA = new ConfigListAdapter(context, R.layout.configure_child, videoItems);
				partItems = videoItems;
				CurrentGroup = GroupName1;
				ListUp.setVisibility(View.GONE);
				ListDown.setVisibility(View.GONE);
				curLine = 0;
				totLine = 0;
				maxLine = 0;
			}
			configListView.setAdapter(cfgLA);
			configListView.setItemsCanFocus(true); 
			// The adapter is new, so the notify only makes sure the list view redraws with the new
			// page.
			cfgLA.notifyDataSetChanged();
			configListView.invalidate();
			configListView.requestLayout();
			configListView.setVisibility(View.VISIBLE);
			GroupText.setText(" "+video_nb);
			// The level spinner goes back to the default for every group shown, without changing
			// the stored levels.
			showDefaultGroupLevel();
			GAccessLvl.invalidate();
			linearLayout21.invalidate();
			linearLayout23.invalidate();
			linearLayout24.invalidate();
			linearLayout07.invalidate();
			break;
		// The audio, image and book cases repeat the video case with their own list, count and
		// name.
		case 1:
			if(audio_nb >= 0){
				GroupText.setText(" "+audio_nb);

				thisItems = new ArrayList<Listelement>();
				if(audio_nb > maxLine){
					grp = GroupName2;
					loopCount = maxLine;
			
					thisItems = new ArrayList<Listelement>();
					itemIndex = 0;
					while(itemIndex<loopCount){
						item = audioItems.get(itemIndex);
						id = item.getId();
						title = item.getTitle();
						filepath = item.getPath();
						url = item.getUrl();
						duration = item.getDuration();
						category = item.getCategory();
						selected = item.isSelected();
						item2 = new Listelement(id,title,filepath,url,duration,category,selected);
						thisItems.add(item2);
						itemIndex++;
					}
					list_length = thisItems.size();
		            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, thisItems);
					ListUp.setVisibility(View.VISIBLE);
					ListDown.setVisibility(View.VISIBLE);
					partItems = thisItems;
					CurrentGroup = grp;
					group_idx = 0;
					curLine = loopCount;
					totLine = audio_nb;
					maxLine = mL;
				}
				else{
					grp = GroupName2;
					ListUp.setVisibility(View.GONE);
					ListDown.setVisibility(View.GONE);
					thisItems = audioItems;
					list_length = thisItems.size();
		            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, thisItems);
					partItems = audioItems;
				}
			}
			else {
				list_length = audioItems.size();
	            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, audioItems);
				partItems = audioItems;
				ListUp.setVisibility(View.GONE);
				ListDown.setVisibility(View.GONE);
				CurrentGroup = GroupName2;
				curLine = 0;
				totLine = 0;
				maxLine = 0;
			}
			configListView.setAdapter(cfgLA);
			configListView.setItemsCanFocus(true); 
			cfgLA.notifyDataSetChanged();
			configListView.invalidate();
			configListView.requestLayout();
			configListView.setVisibility(View.VISIBLE);
			GroupText.setText(" "+audio_nb);
			showDefaultGroupLevel();
			GAccessLvl.invalidate();
			linearLayout21.invalidate();
			linearLayout23.invalidate();
			linearLayout24.invalidate();
			linearLayout07.invalidate();
			break;
		case 2:
			if(image_nb >= 0){
				GroupText.setText(" "+image_nb);
				thisItems = new ArrayList<Listelement>();
				if(image_nb > maxLine){
					grp = GroupName3;
					loopCount = maxLine;
			
					thisItems = new ArrayList<Listelement>();
					itemIndex = 0;
					while(itemIndex<loopCount){
						item = imageItems.get(itemIndex);
						id = item.getId();
						title = item.getTitle();
						filepath = item.getPath();
						url = item.getUrl();
						duration = item.getDuration();
						category = item.getCategory();
						selected = item.isSelected();
						item2 = new Listelement(id,title,filepath,url,duration,category,selected);
						thisItems.add(item2);
						itemIndex++;
					}
					list_length = thisItems.size();
		            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, thisItems);
					ListUp.setVisibility(View.VISIBLE);
					ListDown.setVisibility(View.VISIBLE);
					partItems = thisItems;
					CurrentGroup = grp;
					group_idx = 0;
					curLine = loopCount;
					totLine = image_nb;
					maxLine = mL;
				}
				else{
					grp = GroupName3;
					ListUp.setVisibility(View.GONE);
					ListDown.setVisibility(View.GONE);
					thisItems = imageItems;
					list_length = thisItems.size();
		            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, thisItems);
					partItems = imageItems;
				}
			}
			else {
				list_length = imageItems.size();
	            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, imageItems);
				partItems = imageItems;
				CurrentGroup = GroupName3;
				ListUp.setVisibility(View.GONE);
				ListDown.setVisibility(View.GONE);
				curLine = 0;
				totLine = 0;
				maxLine = 0;
			}
			configListView.setAdapter(cfgLA);
			configListView.setItemsCanFocus(true); 
			cfgLA.notifyDataSetChanged();
			configListView.invalidate();
			configListView.requestLayout();
			configListView.setVisibility(View.VISIBLE);
			GroupText.setText(" "+image_nb);
			showDefaultGroupLevel();
			GAccessLvl.invalidate();
			linearLayout21.invalidate();
			linearLayout23.invalidate();
			linearLayout24.invalidate();
			linearLayout07.invalidate();
			break;
		case 3: 
			if(ebook_nb >= 0){
				GroupText.setText(" "+ebook_nb);
				thisItems = new ArrayList<Listelement>();
				if(ebook_nb > maxLine){
					grp = GroupName4;
					loopCount = maxLine;
			
					thisItems = new ArrayList<Listelement>();
					itemIndex = 0;
					while(itemIndex<loopCount){
						item = ebookItems.get(itemIndex);
						id = item.getId();
						title = item.getTitle();
						filepath = item.getPath();
						url = item.getUrl();
						duration = item.getDuration();
						category = item.getCategory();
						selected = item.isSelected();
						item2 = new Listelement(id,title,filepath,url,duration,category,selected);
						thisItems.add(item2);
						itemIndex++;
					}
					list_length = thisItems.size();
		            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, thisItems);
					ListUp.setVisibility(View.VISIBLE);
					ListDown.setVisibility(View.VISIBLE);
					partItems = thisItems;
					CurrentGroup = grp;
					group_idx = 0;
					curLine = loopCount;
					totLine = ebook_nb;
					maxLine = mL;
				}
				else{
					grp = GroupName4;
					ListUp.setVisibility(View.GONE);
					ListDown.setVisibility(View.GONE);
					thisItems = ebookItems;
					list_length = thisItems.size();
		            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, thisItems);
					partItems = ebookItems;
				}
			}
			else{
				list_length = ebookItems.size();
	            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, ebookItems);
	            partItems = ebookItems;

				CurrentGroup = GroupName4;
				ListUp.setVisibility(View.GONE);
				ListDown.setVisibility(View.GONE);
				curLine = 0;
				totLine = 0;
				maxLine = 0;
			}
			configListView.setAdapter(cfgLA);
			configListView.setItemsCanFocus(true); 
			cfgLA.notifyDataSetChanged();
			configListView.invalidate();
			configListView.requestLayout();
			configListView.setVisibility(View.VISIBLE);
			GroupText.setText(" "+ebook_nb);
			showDefaultGroupLevel();
			GAccessLvl.invalidate();
			linearLayout21.invalidate();
			linearLayout23.invalidate();
			linearLayout24.invalidate();
			linearLayout07.invalidate();
			break; 
		default:
			break;
	    }
	}

    /**
     * Returns the messenger of the page created last, or null before any onCreate has run.
     */
    public static Messenger getConfigPage2Messenger() {
        return CM;
    }

	/**
	 * Shows the default level for the group just shown. If this moves the spinner, GAccessLevelInit
	 * is set first so its listener skips the callback and the group keeps its stored levels.
	 */
	private void showDefaultGroupLevel() {
		if(GAccessLvl.getSelectedItemPosition() != DefaultCat) {
			GAccessLevelInit = true;
		}
		GAccessLvl.setSelection(DefaultCat);
	}

	/**
	 * Applies the chosen level to the shown page and to every item of the current group. For a
	 * paged group both the page copies and the live list change, so they stay in step; a group
	 * that fits one page becomes the shown list with curLine its count. The group is picked by
	 * name, and the page state is written back to the fields at the end.
	 */
	public void GAccessLvlProc(String cgrp, int cL, int tI, int gAL, int mL, ArrayList<Listelement> partitems) {
		String grp = "";
		grp = cgrp;
		int cLine = 0;
		int tLine = 0;
		int gLine = 0;
		int mLine = 0;
		int grp_idx = 0;
		
		cLine = cL;
		tLine = tI;
		gLine = gAL;
		mLine = mL;
    
	    list_length = 0;
	    
		// Positions count only while below the number of stored category names; otherwise no item
		// changes and group_idx becomes 0. Example: with five stored names positions 0 to 4 apply.
		if ((gLine >= 0) && (gLine < category_name.size())) {
			newCategory = gLine;

			/*ACCESS LEVEL update of the displayed items */
			for(int ii = 0; ii < partitems.size(); ii++) {
				category = partitems.get(ii).getCategory();
				partitems.get(ii).setCategory(newCategory);
			}
			
            list_length = partitems.size();

            cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partitems);
			configListView.setAdapter(cfgLA);
			configListView.setItemsCanFocus(true); 
			configListView.invalidate();
			configListView.requestLayout();
			configListView.setVisibility(View.VISIBLE);
			linearLayout21.invalidate();
			linearLayout23.invalidate();
			linearLayout24.invalidate();
			linearLayout07.invalidate();

			if(grp.equals(GroupName1)){
				tLine = videoItems.size();
	
				/*Apply access level for all items of this specific group */
				for(int ii = 0; ii < video_nb; ii++) {
					category = videoItems.get(ii).getCategory();
					videoItems.get(ii).setCategory(newCategory);
				}
				if(video_nb <= maxLine) {
					partitems = videoItems;
                    list_length = partitems.size();

                    cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partitems);
					configListView.setAdapter(cfgLA);
					configListView.setItemsCanFocus(true); 
					configListView.invalidate();
					configListView.requestLayout();
					configListView.setVisibility(View.VISIBLE);
					linearLayout21.invalidate();
					linearLayout23.invalidate();
					linearLayout24.invalidate();
					linearLayout07.invalidate();
					cLine = video_nb;
				}
				grp_idx = 0;
			}
			else if(CurrentGroup.equals(GroupName2)){
				tLine = audioItems.size();

				for(int ii = 0; ii < audio_nb; ii++) {
					category = audioItems.get(ii).getCategory();
					audioItems.get(ii).setCategory(newCategory);
				}
				if(audio_nb <= mLine) {
					partitems = audioItems;
                    list_length = partitems.size();

                    cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partitems);
					configListView.setAdapter(cfgLA);
					configListView.setItemsCanFocus(true); 
					configListView.invalidate();
					configListView.requestLayout();
					configListView.setVisibility(View.VISIBLE);
					linearLayout21.invalidate();
					linearLayout23.invalidate();
					linearLayout24.invalidate();
					linearLayout07.invalidate();
					cLine = audio_nb;
				}
				grp_idx = 1;
			}
			else if(grp.equals(GroupName3)){
				grp_idx = 2;
				tLine = imageItems.size();
				for(int ii = 0; ii < image_nb; ii++) {
					category = imageItems.get(ii).getCategory();
					imageItems.get(ii).setCategory(newCategory);
				}
				if(image_nb <= mLine) {
					partitems = imageItems;
                    list_length = partitems.size();

                    cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partitems);
					configListView.setAdapter(cfgLA);
					configListView.setItemsCanFocus(true); 
					configListView.invalidate();
					configListView.requestLayout();
					configListView.setVisibility(View.VISIBLE);
					linearLayout21.invalidate();
					linearLayout23.invalidate();
					linearLayout24.invalidate();
					linearLayout07.invalidate();
					cLine = image_nb;
				}
			}
			else if(grp.equals(GroupName4)){
				grp_idx = 3;
				tLine = ebookItems.size();

				for(int ii = 0; ii < ebook_nb; ii++) {
					category = ebookItems.get(ii).getCategory();
					ebookItems.get(ii).setCategory(newCategory);
				}
				if(ebook_nb <= mLine) {
					partitems = ebookItems;
                    list_length = partitems.size();

                    cfgLA = new ConfigListAdapter(context, R.layout.configure_child, partitems);
					configListView.setAdapter(cfgLA);
					configListView.setItemsCanFocus(true); 
					configListView.invalidate();
					configListView.requestLayout();
					configListView.setVisibility(View.VISIBLE);
					linearLayout21.invalidate();
					linearLayout23.invalidate();
					linearLayout24.invalidate();
					linearLayout07.invalidate();
					cLine = ebook_nb;
				}
			}
			else {
				grp_idx = 0;
			}
		}
		else{
			grp_idx = 0;
		}

		// The fields are written only here, so the local copies above can be changed freely during
		// the method.
		this.partItems = partitems;
		CurrentGroup = grp;
		group_idx = grp_idx;
		curLine = cLine;
		totLine = tLine;
		maxLine = mLine;
		
	}

	/**
	 * Moves the current group one page back. The edits are saved first, then the start of the
	 * shown page is found from cLine, the page end: on the last page it is cLine minus the page
	 * size, elsewhere cLine minus mLine. The new page ends at that start. Example, mLine 64 and
	 * 150 items: from the last page (cLine 150, 22 rows) rows 64 to 127 show with cLine 128; from
	 * cLine 128 rows 0 to 63 show with cLine 64.
	 */
	public void ListUpProc(String cgrp, int cL, int tI, int mL, ArrayList<Listelement> partitems) {
		String grp = "";
		grp = cgrp;
		int cLine = 0;
		int tLine = 0;
		int mLine = 0;
		int grp_idx = 0;

		ArrayList<Listelement> partitems2 = partitems;
		cLine = cL;
		tLine = tI;
		mLine = mL;
    
		if(grp.equals(GroupName1)){
			// Groups of mLine items or fewer are not paged; the passed page and state are kept.
			if((video_nb) > mLine){
				/* Save the edits of the current page before paging */
				saveGroup(0,cLine,tLine,partitems);
				// cLine equal to tLine marks the last page, which may be shorter than mLine, so
				// its own size is subtracted.
				if(cLine == tLine){
					cLine = cLine - partitems.size();
				}
				else{
					cLine = cLine - mLine;
				}

				int from_id = 0;

				if(cLine > 0){
					from_id = cLine - mLine;
					loopCount = mLine;
					if(from_id < 0) {
						from_id = 0;
						loopCount = 0;
					}
				}
				else{
					cLine = mLine;
					from_id = 0;
					loopCount = mLine;
				}
				partitems2 = new ArrayList<Listelement>();
				// Rows are copied, so another saveGroup is needed to keep their edits; the loop
				// stops after the group's last item.
				for(int j = 0; j < loopCount; j++) {
					itemIndex = from_id + j;
					Listelement el = videoItems.get(itemIndex);
					partitems2.add(new Listelement(el.getId(), el.getTitle(), el.getPath(), el.getUrl(), el.getDuration(), el.getCategory(), el.isSelected()));
					if(itemIndex >= (video_nb -1)) {
						j =  loopCount * 2;
					}
				}   
			}
			grp_idx = 0;
		}
		else if(grp.equals(GroupName2)){
			if(audio_nb > mLine){
				/* Save the edits of the current page before paging */
				saveGroup(1,cLine,tLine,partitems);
				if(cLine == tLine){
					cLine = cLine - partitems.size();
				}
				else{
					cLine = cLine - mLine;
				}
			
				int from_id = 0;

				if(cLine > 0){
					from_id = cLine - mLine;
					loopCount = mLine;
					if(from_id < 0) {
						from_id = 0;
						loopCount = 0;
					}
				}
				else{
					cLine = mLine;
					from_id = 0;
					loopCount = mLine;
				}
				partitems2 = new ArrayList<Listelement>();
				for(int j = 0; j < loopCount; j++) {
					itemIndex = from_id + j;
					Listelement el = audioItems.get(itemIndex);
					partitems2.add(new Listelement(el.getId(), el.getTitle(), el.getPath(), el.getUrl(), el.getDuration(), el.getCategory(), el.isSelected()));
					if(itemIndex >= (audio_nb -1)) {
						j =  loopCount * 2;
					}
				}   
			}
			grp_idx = 1;
		}
		else if(grp.equals(GroupName3)){
			grp_idx = 2;
			if(image_nb > mLine){
				/* Save the edits of the current page before paging */
				saveGroup(2,cLine,tLine,partitems);
				if(cLine == tLine){
					cLine = cLine - partitems.size();
				}
				else{
					cLine = cLine - mLine;
				}
			
				int from_id = 0;

				if(cLine > 0){
					from_id = cLine - mLine;
					loopCount = mLine;
					if(from_id < 0) {
						from_id = 0;
						loopCount = 0;
					}
				}
				else{
					cLine = mLine;
					from_id = 0;
					loopCount = mLine;
				}
				partitems2 = new ArrayList<Listelement>();
				for(int j = 0; j < loopCount; j++) {
					itemIndex = from_id + j;
					Listelement el = imageItems.get(itemIndex);
					partitems2.add(new Listelement(el.getId(), el.getTitle(), el.getPath(), el.getUrl(), el.getDuration(), el.getCategory(), el.isSelected()));
					if(itemIndex >= (image_nb -1)) {
						j =  loopCount * 2;
					}
				}   
			}
		}
		else if(grp.equals(GroupName4)){
			grp_idx = 3;
			if(ebook_nb > mLine){
				/* Save the edits of the current page before paging */
				saveGroup(3,cLine,tLine,partitems);
				if(cLine == tLine){
					cLine = cLine - partitems.size();
				}
				else{
					cLine = cLine - mLine;
				}
			
				int from_id = 0;

				if(cLine > 0){
					from_id = cLine - mLine;
					loopCount = mLine;
					if(from_id < 0) {
						from_id = 0;
						loopCount = 0;
					}
				}
				else{
					cLine = mLine;
					from_id = 0;
					loopCount = mLine;
				}
				partitems2 = new ArrayList<Listelement>();
				for(int j = 0; j < loopCount; j++) {
					itemIndex = from_id + j;
					Listelement el = ebookItems.get(itemIndex);
					partitems2.add(new Listelement(el.getId(), el.getTitle(), el.getPath(), el.getUrl(), el.getDuration(), el.getCategory(), el.isSelected()));
					if(itemIndex >= (ebook_nb -1)) {
						j =  loopCount * 2;
					}
				}   
			}
		}
		else {
			grp_idx = 0;
		}
		
		partItems = partitems2;
		CurrentGroup = grp;
		group_idx = grp_idx;
		curLine = cLine;
		totLine = tLine;
		maxLine = mLine;
	}

	/**
	 * Moves the current group one page forward from cLine, the end of the shown page. The edits
	 * are saved first; the new page runs from cLine for mLine rows, or to the group's end when
	 * fewer remain. Example, mLine 64 and 150 items: from cLine 64 rows 64 to 127 show and cLine
	 * becomes 128; from 128 the last 22 rows show and cLine becomes 150.
	 */
	public void ListDownProc(String cgrp, int cL, int tI, int mL, ArrayList<Listelement> partitems) {
		String grp = "";
		grp = cgrp;
		int cLine = 0;
		int tLine = 0;
		int mLine = 0;
		int grp_idx = 0;

		ArrayList<Listelement> partitems2 = partitems;
		cLine = cL;
		tLine = tI;
		mLine = mL;
     	
	    if(grp.equals(GroupName1)) {
	    	if(video_nb > mLine){
	    		// On the last page cLine equals the count, so the page and state stay as they are.
	    		if(cLine < video_nb){
					/* Save the edits of the current page before paging */
					saveGroup(0,cLine,tLine,partitems);
					int to_id = 0;
	    	
	    			to_id = cLine+mLine;
	    			if(to_id > video_nb){
	    				loopCount = video_nb - cLine;
	    				cLine = cLine + loopCount;
	    			}
	    			else{
	    	    		loopCount = mLine;
	    	    		cLine = to_id;
	    			}
	    			partitems2 = new ArrayList<Listelement>();
		    		for(int j = 0; j < loopCount; j++) {
		    			// Copies start at cL, the page end passed in, because cLine already holds
		    			// the new end.
		    			itemIndex = cL + j;
		    			Listelement el = videoItems.get(itemIndex);
		    			partitems2.add(new Listelement(el.getId(), el.getTitle(), el.getPath(), el.getUrl(), el.getDuration(), el.getCategory(), el.isSelected()));
		    			if(itemIndex >= (video_nb -1)) {
			    			j =  loopCount * 2;
		    			}
	    			}		
	    		}
	    	}
	    	grp_idx = 0;
	    }
	    else if(grp.equals(GroupName2)) {
	    	if(audio_nb > mLine){
	    		if(cLine < audio_nb){
					/* Save the edits of the current page before paging */
					saveGroup(1,cLine,tLine,partitems);
					int to_id = 0;
	    	
	    			to_id = cLine+mLine;
	    			if(to_id > audio_nb){
	    				loopCount = audio_nb - cLine;
	    				cLine = cLine + loopCount;
	    			}
	    			else{
	    	    		loopCount = mLine;
	    	    		cLine = to_id;
	    			}
	    			partitems2 = new ArrayList<Listelement>();
		    		for(int j = 0; j < loopCount; j++) {
		    			itemIndex = cL + j;
		    			Listelement el = audioItems.get(itemIndex);
		    			partitems2.add(new Listelement(el.getId(), el.getTitle(), el.getPath(), el.getUrl(), el.getDuration(), el.getCategory(), el.isSelected()));
		    			if(itemIndex >= (audio_nb -1)) {
			    			j =  loopCount * 2;
		    			}
	    			}		
	    		}
	    	}
	    	grp_idx = 1;
	    }
	    else if(grp.equals(GroupName3)) {
	    	grp_idx = 2;
	    	if(image_nb > mLine){
	    		if(cLine < image_nb){
					/* Save the edits of the current page before paging */
					saveGroup(2,cLine,tLine,partitems);
					int to_id = 0;
	    	
	    			to_id = cLine+mLine;
	    			if(to_id > image_nb){
	    				loopCount = image_nb - cLine;
	    				cLine = cLine + loopCount;
	    			}
	    			else{
	    	    		loopCount = mLine;
	    	    		cLine = to_id;
	    			}
	    			partitems2 = new ArrayList<Listelement>();
		    		for(int j = 0; j < loopCount; j++) {
		    			itemIndex = cL + j;
		    			Listelement el = imageItems.get(itemIndex);
		    			partitems2.add(new Listelement(el.getId(), el.getTitle(), el.getPath(), el.getUrl(), el.getDuration(), el.getCategory(), el.isSelected()));
		    			if(itemIndex >= (image_nb -1)) {
			    			j =  loopCount * 2;
		    			}
	    			}		
	    		}
	    	}
	    }
	    else if(grp.equals(GroupName4)) {
	    	grp_idx = 3;
	    	if(ebook_nb > mLine){
	    		if(cLine < ebook_nb){
					/* Save the edits of the current page before paging */
					saveGroup(3,cLine,tLine,partitems);
					int to_id = 0;
	    	
	    			to_id = cLine+mLine;
	    			if(to_id > ebook_nb){
	    				loopCount = ebook_nb - cLine;
	    				cLine = cLine + loopCount;
	    			}
	    			else{
	    	    		loopCount = mLine;
	    	    		cLine = to_id;
	    			}
	    			partitems2 = new ArrayList<Listelement>();
		    		for(int j = 0; j < loopCount; j++) {
		    			itemIndex = cL + j;
		    			Listelement el = ebookItems.get(itemIndex);
		    			partitems2.add(new Listelement(el.getId(), el.getTitle(), el.getPath(), el.getUrl(), el.getDuration(), el.getCategory(), el.isSelected()));
		    			if(itemIndex >= (ebook_nb -1)) {
			    			j =  loopCount * 2;
		    			}
	    			}		
	    		}
	    	}
	    }
	    else {
			grp_idx = 0;
	    }
	    
		partItems = partitems2;
		CurrentGroup = grp;
		group_idx = grp_idx;
		curLine = cLine;
		totLine = tLine;
		maxLine = mLine;
	}


	/**
	 * Maps a group name to 0 to 2 for the first three names; any other name, including an unknown
	 * one, gives 3.
	 */
	public int getGroupIdx(String grpName) {
		int index = 4;

		if(grpName.equals(GroupName1)) {
			index = 0;
		}
		else if(grpName.equals(GroupName2)) {
			index = 1;
		}
		else if(grpName.equals(GroupName3)) {
			index = 2;
		}
		else {
			index = 3;
		}

		return index;
	}


	/*
	#############################
	Menu1_items dialog MENU handling
	#############################
	*/
	
	public void MenuListDialog(int list){
		// Opens a small untitled dialog listing menu1_items; tapping an entry runs its action and
		// dismisses the menu.
		ArrayList<ApplicationMenuItem> menuItems; 
		Context dialogContext = null;
		final Dialog menuDialog = new Dialog(context);
		menuDialog.setCancelable(true);
		dialogContext = menuDialog.getContext();
		// The dialog's own context is used for the rows, with the page context only as a fallback.
		if(dialogContext == null){
				dialogContext = context;
		} 

		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		menuDialog.setContentView(R.layout.activity_menu);
		menuItems = menu1_items;

		ListView lv = (ListView)menuDialog.findViewById(R.id.menulist); 
		lv.setAdapter(new MenuItemListAdapter(dialogContext, R.layout.menu_child, menuItems));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				ApplicationMenuItem listItem = (ApplicationMenuItem)parent.getItemAtPosition(position);
				int idx = listItem.getAction();
				switch(idx) {
					case 1:
						// The shown page is written back first, so edits on page copies reach the
						// lists ProgressTask writes.
						group_idx = getGroupIdx(CurrentGroup);
						saveGroup(group_idx,curLine,totLine,partItems);
						savepage2();
						menuDialog.dismiss();
						break;
				
					case 2:
						// While saving, close only dismisses the menu; otherwise the server
						// messenger gets 9507 and the page is cancelled.
						if(!savingDB) {
							Page2ConfigRunning = false;
							msg = Message.obtain(null, 9507, 0, 0, "OK");
							if (outMessenger != null) {
								try {
									outMessenger.send(msg);
								} 
								catch (RemoteException e) {
								}
							}
							cancel();
						}
						menuDialog.dismiss();
						break;

					case 3:
						// external URLs: the dialog reports back with 3515/3516
						externalURLRunning = true;
						new ExternalURL(context).show();
						menuDialog.dismiss();
						break;

					default:
						break;
				}
			}
		});
		lv.setItemsCanFocus(true);
		lv.setFocusableInTouchMode(true);
		// The selection starts on the last entry of the menu.
		lv.setSelection(menuItems.size() - 1);
		lv.requestFocus();
		lv.invalidate();
		lv.requestLayout();
		menuDialog.setCancelable(true);
		menuDialog.show();
    }

	/**
	 * Draws menu rows from its own copy of the items; add appends to that copy and addAll replaces
	 * it.
	 */
	private class MenuItemListAdapter extends ArrayAdapter<ApplicationMenuItem> {

	    private Context cntx = null;
	    private ArrayList<ApplicationMenuItem> elements;

	    public MenuItemListAdapter(Context context, int textViewResourceId,
		    ArrayList<ApplicationMenuItem> objects) {

			super(context, textViewResourceId, objects);

			this.cntx = context;
			elements = new ArrayList<ApplicationMenuItem>();
			elements.addAll(objects);
	    }

	    public void add(ApplicationMenuItem element) {

			elements.add(element);
			notifyDataSetChanged();
	    }

	    public void addAll(ArrayList<ApplicationMenuItem> elements) {

			this.elements = new ArrayList<ApplicationMenuItem>();
			this.elements.addAll(elements);
			notifyDataSetChanged();
	    }

	    private class ViewHolder {
		ImageView icon;
		TextView txt;
	    }


	    /**
	     * Inflates a new row on each call. Menu text runs 2 sp above the list's: 12 to 26 sp for
	     * text_size 1 to 8 and 14 sp otherwise.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		LayoutInflater vi = null;

		if (this.cntx != null){
		    vi = (LayoutInflater) this.cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    view = vi.inflate(R.layout.menu_child, null);
		}

		ViewHolder holder = new ViewHolder();

		holder.txt = (TextView) view.findViewById(R.id.menu_item_txt);
		holder.icon = (ImageView) view.findViewById(R.id.menu_item_img);

		if (holder.txt != null) {
			switch(text_size) {
			default:
				holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
			case 1:
				holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				break;
			case 2:
				holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				break;
			case 3:
				holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				break;
			case 4:
				holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				break;
			case 5:
				holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
				break;
			case 6:
				holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
				break;
			case 7:
				holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
				break;
			case 8:
				holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
				break;
			}
			holder.txt.setGravity(Gravity.LEFT);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		lp.gravity = Gravity.END;
		
		TextView tx = holder.txt;

		view.setTag(holder);



		if (holder == null) {
			Log.v(LOGTAG, "MenuItemListAdapter holder is NULL!!! ");
			return view;
		}

		if (elements != null) {

			// A position past the copy leaves the row without text or icon; a null item shows the
			// text empty.
			if (elements.size() > position){

			    ApplicationMenuItem mItem = elements.get(position);


			    if (mItem != null) {

					if (holder.txt != null) {
						holder.txt.setText(mItem.getText());
					}

					if (holder.icon != null) {
						holder.icon.setImageResource(mItem.getIcon());
					}
				}

			    else {
					if (holder.txt != null) {
						holder.txt.setText((CharSequence) "empty");
					}
			    }

			}
		}
		return view;
	    }

	}

	/**
	 * Saves the four lists and the group flags in the background behind a progress dialog. It
	 * returns 1 once the write transaction ends without an exception and 0 when no usable handle
	 * was found, in which case onPostExecute only closes the dialog.
	 */
	private class ProgressTask extends AsyncTask<Integer, Integer, Integer> {
        int progress = 0;

        @Override
        protected void onPreExecute() {
            showCurrentProgressDialog();
        }  
        @Override 
        protected Integer doInBackground(Integer... params) {       
        	// Set first so back and the close action are refused for the whole save.
        	savingDB = true;
        	int written = 0;

    		// The handles are read again from ServiceParams so the save uses the current shared
    		// ones.
    		dbHelper = srvparms.getDbHelper();
            dbW = srvparms.getDbW();
            DataCollectionRunning = srvparms.getDataCollectionRunning();
            DataUpdateRunning = srvparms.getDataUpdateRunning();

        	if(dbHelper != null) {
		        if(dbW==null) {
		            try {
			 			dbW = dbHelper.getWritableDatabase();
 			        	dbW.enableWriteAheadLogging();
		            }
		            catch (SQLiteDatabaseLockedException e) {
		            	dbW = null;
		            	DBisUsable = false;
		            }
		            catch (SQLiteException e) {
		            	dbW = null;
		            	DBisUsable = false;
		            }
		        }
		        if(dbW!=null) {
		           	// A handle that is closed, locked by this thread or already in a transaction
		           	// is dropped, and the save writes nothing.
		           	if((dbW.isOpen()) && (!dbW.isDbLockedByCurrentThread()) && (!dbW.inTransaction())) {
		           		DBisUsable = true;
		           	}
		           	else{
		           		dbW = null;
		           	}
	           	}
         	}
			if(dbW != null) {

				// Flags, deletes and inserts share one transaction: if any step throws,
				// endTransaction runs without setTransactionSuccessful and the tables keep their
				// old rows.
				dbW.beginTransaction();
				
				try { // try to insert data    

                    if(G1selected){
                        exportitDB.addParm(dbW, "G1Selected", Integer.toString(1));
                    }
                    else{
                        exportitDB.addParm(dbW, "G1Selected", Integer.toString(0));
                    }

					if(G2selected){
						exportitDB.addParm(dbW, "G2Selected", Integer.toString(1));
					}
					else{
						exportitDB.addParm(dbW, "G2Selected", Integer.toString(0));
					}

					if(G3selected){
						exportitDB.addParm(dbW, "G3Selected", Integer.toString(1));
					}
					else{
						exportitDB.addParm(dbW, "G3Selected", Integer.toString(0));
					}

					if(G4selected){
						exportitDB.addParm(dbW, "G4Selected", Integer.toString(1));
					}
					else{
						exportitDB.addParm(dbW, "G4Selected", Integer.toString(0));
					}

					// Progress stages 0 to 4 follow the flags and each list in turn;
					// onProgressUpdate turns them into messages.
					publishProgress(0);

					// Each table is emptied and refilled from its list, so an item missing from a
					// list disappears from its table.
					dbW.delete("video", null, null);
					dbW.delete("audio", null, null);
					dbW.delete("image", null, null);
					dbW.delete("ebook", null, null);

				    itemIndex = 0;
            		while(itemIndex < videoItems.size()) {
						item = videoItems.get(itemIndex);
                    	exportitDB.addVideo(dbW, item);
						itemIndex++;
					}
					
					publishProgress(1);
            	    itemIndex = 0;
            		while(itemIndex < audioItems.size()) {
						item = audioItems.get(itemIndex);
                    	exportitDB.addAudio(dbW, item);
						itemIndex++;
					}

					publishProgress(2);
            	    itemIndex = 0;
            		while(itemIndex < imageItems.size()) {
						item = imageItems.get(itemIndex);
                    	exportitDB.addImage(dbW, item);
						itemIndex++;
					}
					
					publishProgress(3);
            	    itemIndex = 0;
            		while(itemIndex < ebookItems.size()) {
						item = ebookItems.get(itemIndex);
                    	exportitDB.addeBook(dbW, item);
						itemIndex++;
					}
				   dbW.setTransactionSuccessful();
			    } finally {
					dbW.endTransaction();
			    }

 				publishProgress(4);
 				written = 1;
			}
			savingDB = false;

			// Elementtable gets the same lists back, so a page opened later finds them without
			// reading the tables.
			if(eTable != null){
				eTable.setVideoTable(videoItems);
				eTable.setAudioTable(audioItems);
				eTable.setImageTable(imageItems);
				eTable.setBookTable(ebookItems);
			}
        	return written;

        }
 
        /**
         * Each stage reports the list written just before it, e.g. stage 1 follows the video
         * inserts and shows the video label with videoItems.size(); stage 0 follows the flags.
         */
        @Override 
        protected void onProgressUpdate(Integer... values) {   
            progress = values[0];   
           
            if(progressDialog != null){
           		switch(progress){
            	case 0:
							progressDialog.setMessage(res.getString(R.string.server_please_wait));
        					break;
        	   	case 1:
							progressDialog.setMessage(res.getString(R.string.homepage_h3a)+" "+ videoItems.size());
        					break;
        	   	case 2:
							progressDialog.setMessage(res.getString(R.string.homepage_h3b)+" "+ audioItems.size());
        					break;
        	   	case 3:
							progressDialog.setMessage(res.getString(R.string.homepage_h3c)+" "+ imageItems.size());
        					break;
        	   	case 4:
							progressDialog.setMessage(res.getString(R.string.homepage_h3d)+" "+ ebookItems.size());
        					break;

        	   	default:
        					break;   
        		}
      		    progressDialog.setProgress(progress);    
			}
        }
 
        /**
         * On success shows the saved toast, sends 9506 to the server messenger and closes the
         * progress dialog.
         */
        @Override 
        protected void onPostExecute(Integer result) {   
        	if(result == 0) {
        		dismissCurrentProgressDialog();
        		return;
        	}
	    	wk_zone=res.getString(R.string.config_saved);
			Toast.makeText(context,wk_zone, Toast.LENGTH_SHORT).show();
		    msg = Message.obtain(null, 9506, 0, 0, "OK");
			if (outMessenger != null) {
				try {
					outMessenger.send(msg);
				} 
				catch (RemoteException e) {
				}
			}
			dismissCurrentProgressDialog();
       }
    }
    
	/**
	 * Clearing the field lets the next showCurrentProgressDialog build a new dialog.
	 */
	public void dismissCurrentProgressDialog()
	{
		if (progressDialog != null) {
	        progressDialog.hide();
	        progressDialog.dismiss();
			progressDialog = null;
        }
	}
	
	/**
	 * Builds the dialog only when none exists, on the Activity from ServiceParams. Back and
	 * touches outside do not close it; its cancel button closes only the dialog while the save
	 * goes on.
	 */
	public void showCurrentProgressDialog()
	{
		if(progressDialog == null) {
			   	progressDialog = new ProgressDialog(thisActivity, R.style.MyProgressDialogStyle2);
  			progressDialog.setTitle(res.getString(R.string.client_getting_data));
			progressDialog.setMessage(res.getString(R.string.client_please_wait));

			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			Message m = null;
    		m = Message.obtain(null, PROGRESS_DIALOG_STOP);
			progressDialog.setCancelMessage(m);
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.cancel_ImageDiplay), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
            	}
        	});
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
        }
	}

	/**
	 * Runs on the thread whose looper it was created with; other message codes are ignored.
	 */
	public class incomingHandler extends Handler {
		@Override 
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXTERNAL_URL_CANCELLED:
				externalURLRunning = false;
				break;
			case EXTERNAL_URL_ENDED:
				externalURLRunning = false;
				break;
			}
		}
	}
	
	/**
	 * Adapter for the group level spinner. Both views reuse convertView and inflate
	 * spinner_layout_m3 when a new view is needed, whatever layout the constructor got.
	 */
	public class NewSpinnerAdapterG extends ArrayAdapter<String>{

		String[] items = new String[] {};
		Context context;

		public NewSpinnerAdapterG(Context context, int textViewResourceId, int textViewId) {
			super(context, textViewResourceId, textViewId);

			items = context.getResources().getStringArray(textViewResourceId);

		}

		public NewSpinnerAdapterG(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);

			items = objects;
			this.context=context;
		}

		 /**
		  * Drop-down rows get a row background, a selector and the text size table; the color set
		  * after the block leaves their text dark green rather than black.
		  */
		 @Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		      if(convertView == null) {
		        LayoutInflater inflater = LayoutInflater.from(context);
		        convertView = inflater.inflate(R.layout.spinner_layout_m3, parent, false);
		      }

		      TextView tv = (TextView) convertView.findViewById(R.id.text1);
		      if(tv != null) {
			      tv.setText(items[position]);
		    	  tv.setTextColor(Color.BLACK);
		    	  LinearLayout p=(LinearLayout) tv.getParent();
		    	  if(p != null){
		    		  p.setBackgroundColor(Color.parseColor("#e0a0f0"));
		    	  }
		    	  tv.setBackgroundResource(R.drawable.selector_spinner3);
		    	  
					
					switch (text_size) {
					default:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
						break;
					case 1:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
						break;
					case 2:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
						break;
					case 3:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
						break;
					case 4:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
						break;
					case 5:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
						break;
					case 6:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
						break;
					case 7:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
						break;
					case 8:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
						break;
					}
		      }
	    	  tv.setTextColor(Color.rgb(15, 130, 15));

		      return convertView;
		    }
		 
		    /**
		     * The closed spinner shows the chosen label in purple with the same text size table.
		     */
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {

			      if(convertView == null) {
				        LayoutInflater inflater = LayoutInflater.from(context);
				        convertView = inflater.inflate(R.layout.spinner_layout_m3, parent, false);
			      }

				 TextView tv = (TextView) convertView.findViewById(R.id.text1);
				      if(tv != null) {
					      tv.setText(items[position]);
						
							switch (text_size) {
							default:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
								break;
							case 1:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
								break;
							case 2:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
								break;
							case 3:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
								break;
							case 4:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
								break;
							case 5:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
								break;
							case 6:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
								break;
							case 7:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
								break;

							case 8:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
								break;
							}

				      		tv.setTextColor(Color.rgb(120, 3, 200));
				      }

		      return convertView;

		    }

	}
	
	/**
	 * Same as NewSpinnerAdapterG except for a slightly different purple in the closed view; used
	 * by the group spinner and by each row's category spinner.
	 */
	public class NewSpinnerAdapterM extends ArrayAdapter<String>{

		String[] items = new String[] {};
		Context context;

		public NewSpinnerAdapterM(Context context, int textViewResourceId, int textViewId) {
			super(context, textViewResourceId, textViewId);

			items = context.getResources().getStringArray(textViewResourceId);

		}

		public NewSpinnerAdapterM(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);

			items = objects;
			this.context=context;
		}

		    /**
		     * As in NewSpinnerAdapterG, the final color call leaves the drop-down text dark green.
		     */
		    @Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		      if(convertView == null) {
		        LayoutInflater inflater = LayoutInflater.from(context);
		        convertView = inflater.inflate(R.layout.spinner_layout_m3, parent, false);
		      }

		      TextView tv = (TextView) convertView.findViewById(R.id.text1);
		      if(tv != null) {
			      tv.setText(items[position]);
				  tv.setTextColor(Color.BLACK);
				  LinearLayout p=(LinearLayout) tv.getParent();
				  if(p != null){
					  p.setBackgroundColor(Color.parseColor("#e0a0f0"));
				  }
				  tv.setBackgroundResource(R.drawable.selector_spinner3);
				  
				
					switch (text_size) {
					default:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
						break;
					case 1:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
						break;
					case 2:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
						break;
					case 3:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
						break;
					case 4:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
						break;
					case 5:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
						break;
					case 6:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
						break;
					case 7:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
						break;
					case 8:
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
						break;
					}
		      }
			  tv.setTextColor(Color.rgb(15, 130, 15));

		      return convertView;
		    }
		 
		    /**
		     * Closed view: the chosen label in purple with the text size table.
		     */
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {

			      if(convertView == null) {
				        LayoutInflater inflater = LayoutInflater.from(context);
				        convertView = inflater.inflate(R.layout.spinner_layout_m3, parent, false);
			      }

				 TextView tv = (TextView) convertView.findViewById(R.id.text1);
				      if(tv != null) {
					      tv.setText(items[position]);
						
							switch (text_size) {
							default:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
								break;
							case 1:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
								break;
							case 2:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
								break;
							case 3:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
								break;
							case 4:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
								break;
							case 5:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
								break;
							case 6:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
								break;
							case 7:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
								break;
							case 8:
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
								break;
							} 
				      }
				      tv.setTextColor(Color.rgb(131, 3, 215));

		      return convertView;

		    }

	}
	
}
