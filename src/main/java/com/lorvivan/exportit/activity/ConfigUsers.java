/*
 * Lets the operator edit the list of users (name, password and a set of categories) and the list
 * of access categories, then writes both to the "users" and "categories" database tables. On
 * creation it gathers shared state from ServiceParams and opens or reuses a writable database.
 * When no categories are cached, it runs the getUsers task and waits for it. Two pseudo users,
 * holding the default and the UPnP default category, are appended to the working lists so they can
 * be edited like users; save and close strip them out again. A switch moves the dialog between
 * user mode and category mode, which changes what add, modify and delete act on, while the
 * checkbox rows mirror the selected flags kept in cat_elem. Save writes everything in one
 * transaction, stores the results back into ServiceParams and sends messages to two messengers.
 */
package com.lorvivan.exportit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvivan.exportit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * State that must outlive one dialog instance is static: the user and category lists, the database
 * handles and the load flag, so a reopened dialog starts from what an earlier one or the service
 * left behind. Instance fields hold the widgets and the editing state of this dialog.
 */
public class ConfigUsers extends Dialog {
	public static final String LOGTAG = "eXport-it-ConfigUsers";

	// for communicating with WsServer Service
	private static Messenger outMessenger, configMessenger;

	// for reading user, password and categories
	private static ArrayList<Integer> cat_cat = new ArrayList<Integer>(); // category categroy: from 0 to
																				// n-1 defined by position in
																				// the list
	private static ArrayList<String> cat_name = new ArrayList<String>(); // category name	
	/**
	 * The five user_ lists are parallel: entry k of each one belongs to the same user. Every
	 * insert or removal below touches all five at the same index, which keeps them aligned.
	 */
	private static ArrayList<String> user_name = new ArrayList<String>(); // user name	
	private static ArrayList<String> user_pswd = new ArrayList<String>(); // user password	
	private static ArrayList<String> user_catg = new ArrayList<String>(); // user categories
	private static ArrayList<String> user_phone = new ArrayList<String>(); // user phone
	private static ArrayList<String> user_email = new ArrayList<String>(); // user email

	// default categories
	private static String DefaultCategory = "0";
	/**
	 * Numeric form of DefaultCategory, parsed in onCreate. A value that is not all digits, such as
	 * "0+2", gives 0. It seeds the category string of the default pseudo user.
	 */
	private static int DefaultCat = 0;
	private static String UpnpDefaultCategory = "0";
	private static int UpnpDefaultCat = 0;
	/**
	 * Names of the three built-in categories. onCreate replaces them with string resources and
	 * falls back to them when two or fewer category names are cached.
	 */
	private static String AccLvlCat1 = "Owner", AccLvlCat2 = "Family", AccLvlCat3 = "Friends";

	/**
	 * Writable database shared by every dialog instance, taken from ServiceParams or opened in
	 * onCreate. getUsers reads through it and the save button writes through it.
	 */
	private static SQLiteDatabase dbW = null;
	private static exportitDB dbHelper = null;
	private static boolean DataCollectionRunning = false;
	private static boolean DataUpdateRunning = false;
	/**
	 * Set by onCreate before it starts getUsers and cleared by the task itself, both at its normal
	 * end and when its transaction cannot start.
	 */
	private static boolean getUsersRunning = false;

	/**
	 * Name of the private preferences file holding the half-typed user name, category name and
	 * both passwords; save and close clear it.
	 */
	public static final String PREFS_CONFIGUSERS = "eXport-itConfigUsers";
	Display currentDisplay;
	DisplayMetrics metrics;
	private int Height;
	private int Width;
	private Context context;
	private Resources res;
	private LayoutInflater factory, factory2;

	private ServiceParams srvparms;
	private Message msg;
	private Bundle bundle = new Bundle();
	private Boolean L2R = true; // left to right layout as default
	/**
	 * Static, so the reference outlives the dialog instance; onCreate assigns it again each time
	 * the layout is inflated.
	 */
	static private  Switch userSwitch = null;

	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	private String language = "en";
	private String ServerName = "eXport-it";
	private Locale locale = null;
	private Locale syslocale = null;
	
	private LinearLayout usersLayout = null;
	
	/**
	 * Snapshot of u_name for the user-name drop-down. The adapter is built over this array, so
	 * after every add, modify or delete both the array and the adapter are built again.
	 */
	private String[] usernames = {"upnp service", "default" };
	/**
	 * Category names indexed by position, so entry k names checkbox row k. It is rebuilt from
	 * cat_name whenever categories are added, renamed or removed.
	 */
	private String[] access_lvl = {"owner", "family", "friends"};
	private ArrayList<Integer> usrx_catg = new ArrayList<Integer>();
	/**
	 * Working user lists. onCreate points them at the very same list objects as the static user_
	 * lists, so edits here change those too; the close button detaches them by assigning new empty
	 * lists.
	 */
	private ArrayList<String> u_name = new ArrayList<String>(); // user name	
	private ArrayList<String> u_pswd = new ArrayList<String>(); // user password	
	private ArrayList<String> u_catg = new ArrayList<String>(); // user categories	
	private ArrayList<String> u_phone = new ArrayList<String>(); // user phone	
	private ArrayList<String> u_email = new ArrayList<String>(); // user email	
	
	private String newUserName = "";
	private String newUserName2 = "";
	private String newCategoryName = "";
	private String selCategoryName = "";
	private String newCategory = "";
	private int newCat = 0;
	private int selCategory = 0;
	private String newPassword = "";
	private String strPassword1 = "";
	private String strPassword2 = "";
	private int category = 0;
	private Button delUser = null;
	private Button addUser = null;
	private Button modUser = null;
	private Button saveUsers = null;
	private Button closeUsers = null;
	
	private boolean authentication_required = false;
	private boolean user_config_modified = false;
	private EditText password1 = null;
	private EditText password2 = null;
	private TextView error = null;
	private TextView usersTitle = null;
	private TextView textView_UserName = null;
	private TextView textView_AccessLvl = null;
	private TextView textView_Pwd1 = null;
	private TextView textView_Pwd2 = null;

	/**
	 * Editing-state flags set by the text watchers and drop-down listeners; they track whether the
	 * typed name, category and passwords are known or acceptable.
	 */
	private boolean unknown_user = true;
	private boolean unknown_category = true;
	private boolean new_user_OK = false;
	private boolean new_category_OK = false;
	private boolean category_selected_OK = false;
	private int selected_cat_nb = 0;
	private boolean new_password_OK = false;
	
	private AutoCompleteTextView UserName;
	private AutoCompleteTextView CategoryName;
	private ArrayAdapter<String> UserNameAdapter;
	private ArrayAdapter<String> CategoryNameAdapter;
	private ListView categoryList;

	int i=0, j=0, k=0, n=0;
	int type=0;
	private int text_size = 3; // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
	private boolean UsersConfigRunning = false;
	private String msg2 = "";
	/**
	 * Default categories as read when the dialog opened, kept apart from the static fields that
	 * the save and close buttons overwrite.
	 */
	private String previous_defaultcat = DefaultCategory;
	private String previous_upnpdefaultcat = UpnpDefaultCategory;
	
	private Elementtable eTable;
	/**
	 * One CatElem per checkbox row, in the same order as access_lvl. Its selected flag is what
	 * ShowCategories draws and what add, modify and delete read; cat_elem2 serves only as a second
	 * name for this list during deletion by ticks.
	 */
	private ArrayList<CatElem> cat_elem = new ArrayList<CatElem>();
	private ArrayList<CatElem> cat_elem2 = new ArrayList<CatElem>();
	private boolean DBisUsable = false;
	private String query = "";
	private TableLayout cattable = null;
	private TableRow catrow = null;
	/**
	 * One slot per category row, indexed by the row position that ShowCategories also uses as the
	 * checkbox id; sized for fifty rows.
	 */
	private CheckBox[] catcb = new CheckBox[50];
	private TextView[] catnam = new TextView[50];
	
	private ScrollView childScroll;
	private ScrollView parentScroll;
	/**
	 * Set for the span of the save transaction; back and close do nothing while it is true.
	 */
	private boolean savingDB = false;
	
	private boolean onKindle = false;   
	private boolean portrait = false; // landscape=0; portrait=1
	private int display_mode = 0;
	private int width;
	
	static final String dbName="exportitDB"; // DB name
	private static final String DB_NAME = "exportit.db";
	private static final int DB_VERSION = 12;
	
	private boolean getDbParmsRunning = false;
	/**
	 * True while the switch is on; add, modify and delete then act on categories instead of users.
	 */
	private boolean SwitchOnCategory = false;

	/**
	 * Keeps only the context. Preferences, layout, database and listeners are set up in onCreate,
	 * once the dialog is being created.
	 */
	public ConfigUsers(Context context) {
		super(context);
		this.context = context;		
	}

	/**
	 * Builds the dialog in a fixed order. It restores typed text from preferences, sets up the
	 * window and gathers shared state from ServiceParams. It then opens the database, loads users
	 * if needed, normalises the category lists and appends the pseudo users. Last, it binds
	 * widgets and listeners. Each listener reads lists and widgets built earlier, and the add,
	 * modify and delete buttons are assigned after the watchers that use them, which fire only on
	 * later input.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences keep the text typed so far, so a recreated dialog shows the same name,
		// category name and passwords.
		settings = context.getSharedPreferences(PREFS_CONFIGUSERS, Context.MODE_PRIVATE);
		editor = settings.edit();
	
		newUserName = settings.getString("USERNAME", "");
		newCategoryName = settings.getString("CATEGORYNAME", "");
		strPassword1 = settings.getString("PASSWORD1", "");
		strPassword2 = settings.getString("PASSWORD2", "");

		// The title feature must be requested before setContentView. The transparent background
		// leaves the users layout to define the visible frame.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    setContentView(R.layout.users);
	    res = context.getResources();
	    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    metrics = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(metrics);
	    Height = metrics.heightPixels;
	    Width = metrics.widthPixels;
	    width = metrics.widthPixels;
		display_mode = context.getResources().getConfiguration().orientation; // landscape or portrait ?
		if(display_mode == Configuration.ORIENTATION_PORTRAIT)
			portrait = true;
		else
			portrait = false;
		// ServiceParams is the store shared between this dialog and the server side. Values are
		// read from it here and written back by getUsers and by the save button.
		srvparms = new ServiceParams(); // Get current server parameters
		eTable = new Elementtable();
		DBisUsable = false;

		// Getting parameters
		ServerName = srvparms.getServerName();
		language = srvparms.getLanguage();
		text_size = srvparms.getTextSize();
		// Stored default categories are strings; they are parsed into DefaultCat and
		// UpnpDefaultCat further down.
		DefaultCategory = srvparms.getDefaultCategory();
		UpnpDefaultCategory = srvparms.getUpnpDefaultCategory();
		user_name = srvparms.getUserNames();
		user_pswd = srvparms.getUserPswd();
		user_catg = srvparms.getUserCatg();
		user_phone = srvparms.getUserPhone();
		user_email = srvparms.getUserEmail();
		cat_name = srvparms.getCategoryNames();
		cat_cat = srvparms.getCategoryCat();
		outMessenger = srvparms.getWServerMessenger();
		configMessenger = srvparms.getConfigMessenger();
		dbHelper = srvparms.getDbHelper();
		dbW = srvparms.getDbW();
		DataCollectionRunning = srvparms.getDataCollectionRunning();
		DataUpdateRunning = srvparms.getDataUpdateRunning();
		// Without a helper from ServiceParams, one is created on the application context and
		// stored back. A locked or failing database leaves DBisUsable false and dbHelper null.
		if(dbHelper==null) {
			try {
				dbHelper = new exportitDB(context.getApplicationContext());
				srvparms.setDbHelper(dbHelper);
			} catch (SQLiteDatabaseLockedException sQLiteDatabaseLockedException) {
				DBisUsable = false;
			} catch (SQLiteException sQLiteException) {
				DBisUsable = false;
			}
		}		
		if (dbHelper != null) {
			// A writable handle is opened once and shared through ServiceParams, with write-ahead
			// logging so readers can run alongside a writer. Any SQLite failure leaves dbW null.
			if (null == dbW) {
				try {
				    dbW = dbHelper.getWritableDatabase();
				    dbW.enableWriteAheadLogging();
				    srvparms.setDbW(dbW);
				} catch (SQLiteDatabaseLockedException sQLiteDatabaseLockedException) {
					dbW = null;
				    DBisUsable=false;
				} catch (SQLiteException sQLiteException) {
					dbW = null;
				    DBisUsable=false;
				}
			}
			if (dbW != null){
				// The handle counts as usable only when it is open, not locked by this thread and
				// not inside a transaction, because getUsers opens a transaction of its own on it.
				if (dbW.isOpen() && !dbW.isDbLockedByCurrentThread() && !dbW.inTransaction()) {
				    DBisUsable=true;
				}
			}
		}
		// Users and categories are loaded from the database only when no categories are known yet.
		// getUsersRunning is static, which keeps a second dialog from starting a second load, and
		// add, modify and delete do nothing until the load finishes. The dialog waits for the load,
		// as getUsers replaces the lists that it shows and saves below; the pool executor keeps it
		// from queueing behind Configure's file system walk.
		if(cat_name.size() == 0 && DBisUsable && !getUsersRunning){
			getUsersRunning = true;
			try {
				// get() blocks the UI thread until doInBackground returns. Any exception is
				// swallowed here, including the one the task rethrows when its transaction cannot
				// begin. The dialog then carries on with whatever lists the task left in place.
				new getUsers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			} catch (Exception e) {
			}
		}
		
		// isDigitsOnly decides whether the stored value is a single number: "2" becomes 2, while a
		// combined value such as "0+2" falls back to 0.
		if (TextUtils.isDigitsOnly(DefaultCategory)) {
			DefaultCat = Integer.parseInt(DefaultCategory);
		} else {
			DefaultCat = 0;
		}
		if (TextUtils.isDigitsOnly(UpnpDefaultCategory)) {
			UpnpDefaultCat = Integer.parseInt(UpnpDefaultCategory);
		} else {
			UpnpDefaultCat = 0;
		}
		
		// Built-in category names come from string resources, so they follow the device language.
		AccLvlCat1 = res.getString(R.string.AccLvlCat1);
		AccLvlCat2 = res.getString(R.string.AccLvlCat2);
		AccLvlCat3 = res.getString(R.string.AccLvlCat3);
		// More than two cached names are used as they stand, one CatElem per name with its
		// position as id. With two or fewer, the three built-in names replace the list, so a list
		// of two names becomes three.
		if(cat_name.size() > 2) {
			access_lvl = new String[cat_name.size()];
			for (i=0; i < cat_name.size();i++){
				access_lvl[i] = cat_name.get(i);
			}
			cat_elem = new ArrayList<CatElem>();
			for (i=0; i < access_lvl.length;i++){
				cat_elem.add(new CatElem(access_lvl[i], i, false));

			}
		} else {
			access_lvl[0] = AccLvlCat1;
			access_lvl[1] = AccLvlCat2;
			access_lvl[2] = AccLvlCat3;
			cat_name = new ArrayList<String>();
			cat_name.add(AccLvlCat1);
			cat_name.add(AccLvlCat2);
			cat_name.add(AccLvlCat3);
			cat_elem = new ArrayList<CatElem>();
			for (i=0; i < access_lvl.length;i++){
				cat_elem.add(new CatElem(access_lvl[i], i, false));
			}
		}
		// Ids must pair one to one with names. When the counts differ, the ids are rebuilt as
		// positions; for example, four names with three ids give [0, 1, 2, 3].
		if (cat_cat.size() != cat_name.size()) {
			cat_cat = new ArrayList<Integer>();
			for (i=0; i < cat_name.size();i++){
				cat_cat.add(i);
			}
		}

		// Any known user marks authentication as required.
		if (user_name.size()>0) {
			authentication_required = true;
		}
		// Message 9502 goes to the service messenger when one is set; a RemoteException is
		// ignored, so the dialog still opens.
		msg = Message.obtain(null, 9502, 0, 0, "OK");
		if (outMessenger != null) {
			try {
				outMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}		

		previous_defaultcat = DefaultCategory;
		previous_upnpdefaultcat = UpnpDefaultCategory;
		UsersConfigRunning = true;
		// From here on, u_ and user_ name the same lists, so the pseudo users appended below also
		// sit in user_name until save or close strips them out.
		u_name = user_name;
		u_pswd = user_pswd;
		u_catg = user_catg;
		u_phone = user_phone;
		u_email = user_email;
		// Two pseudo users are appended to all five lists so the indexes stay aligned.
		// ConfigUsersName1 carries DefaultCat and ConfigUsersName2 carries UpnpDefaultCat, each
		// with an empty password, phone and email. Save and close find them by these names, take
		// their category strings as the new defaults and remove them.
		newUserName2 = res.getString(R.string.ConfigUsersName1);
		u_name.add(newUserName2);
		newUserName2 = res.getString(R.string.ConfigUsersName2);
		u_name.add(newUserName2);
		u_pswd.add("");
		u_pswd.add("");
		u_phone.add("");
		u_phone.add("");
		u_email.add("");
		u_email.add("");
		u_catg.add(Integer.toString(DefaultCat));
		u_catg.add(Integer.toString(UpnpDefaultCat));
		usernames = u_name.toArray(new String[u_name.size()]);
		usersLayout = (LinearLayout)findViewById(R.id.users);
		usersTitle = (TextView)findViewById(R.id.usersTitle);
		textView_UserName = (TextView)findViewById(R.id.TextView_UserName);
		textView_AccessLvl = (TextView)findViewById(R.id.TextView_AccessLvl);
		textView_Pwd1 = (TextView)findViewById(R.id.TextView_Pwd1);
		textView_Pwd2 = (TextView)findViewById(R.id.TextView_Pwd2);
		password1 = (EditText)findViewById(R.id.EditText_Pwd1);
		password2 = (EditText)findViewById(R.id.EditText_Pwd2);
		error = (TextView)findViewById(R.id.TextView_PwdProblem);
		// Both password fields draw every character as an asterisk through the inner
		// transformation class.
		password1.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		password2.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		
		// The saved passwords are restored before the watchers are attached, so this setText does
		// not trigger them.
		password1.setText(strPassword1);
		password2.setText(strPassword2);
		cattable = (TableLayout)findViewById(R.id.CategoryList);

		parentScroll = (ScrollView) findViewById(R.id.parent_scroll);
		childScroll = (ScrollView) findViewById(R.id.child_scroll);
		// The category table scrolls inside the outer scroll view. Touching the inner view asks
		// its parent not to intercept the gesture, so the inner list scrolls; touching the outer
		// view lifts that request again. Both listeners return false, so normal touch handling
		// continues.
		parentScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				findViewById(R.id.child_scroll).getParent().requestDisallowInterceptTouchEvent(false);
				return false;  
			}
		});
		childScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;  
			}
		}); 

	    // Suggestions appear after one typed character. The name from preferences is set before
	    // any listener is attached.
	    UserName = (AutoCompleteTextView) findViewById(R.id.spinnerUserName);
	    UserNameAdapter = new ArrayAdapter<String>(context,
	            android.R.layout.simple_dropdown_item_1line, usernames);
	    UserName.setThreshold(1);
	    UserName.setAdapter(UserNameAdapter);
	    UserName.setText(newUserName);
	    UserNameAdapter.setNotifyOnChange(true);

	       	// The check is posted so it runs after the focus change has settled: the keyboard is
	       	// hidden when the field has lost focus and shown when it has gained it.
	       	UserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(final View v, boolean hasFocus) {
	                v.post(new Runnable() {
	                    @Override
	                    public void run() {
	                        if (!v.hasFocus()) {
		        		        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        		        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	                        } else {
		        		        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        		        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT); 
	                        }
	                    }
	                });
	            }
	        }); 

	    UserName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// The picked name is looked up in u_name, whose index is shared by u_pswd and
	        	// u_catg. Entries 0 and 1 load nothing.
	        	int idx = u_name.indexOf(parent.getItemAtPosition(position).toString());
	        	// indexOf returns -1 for a name not in u_name, and that case takes the same early
	        	// return.
	        	if(idx <= 1) { 
	        		return;
	        	} else if(usernames.length > 1) {
	        		newUserName = u_name.get(idx);
		            newPassword = u_pswd.get(idx);
		            newCategory = u_catg.get(idx);
			    	// The category string holds ids joined by plus signs: "0+2" splits into "0"
			    	// and "2" and ticks rows 0 and 2. Rows ticked earlier stay ticked, as nothing
			    	// is cleared first.
			    	String[] cats = newCategory.split("[+]");
			    	if (cats.length > 0 ) {
			    		for (int i = 0; i < cats.length; i++) {
			    			// An empty piece, or one past the categories, checks no box.
			    			if (cats[i].length() == 0) continue;
			    			int cat = Integer.parseInt(cats[i]);
			    			if (cat < 0 || cat >= cat_elem.size()) continue;
							cat_elem.get(cat).setSelected(true);
			    		}
			    	} else {
						// split drops trailing empty pieces, so this branch is reached only for a
						// string made of plus signs alone, such as "+", and row 2 is then ticked.
						// An empty string splits into one empty piece and ticks nothing.
						cat_elem.get(2).setSelected(true);
			    	}
		            UserName.setText(newUserName);
					ShowCategories();
					UserName.invalidate();
					UserName.requestFocus();
	        	}
	        }
	    });
		// Picking a known name from the drop-down loads that user. It ticks the user's category
		// rows, fills both password fields when the stored password has more than one character,
		// and switches the buttons to modify and delete.
		UserName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from the adapter and looked up in u_name; a name that is no
				// longer in the list does nothing.
				String selection = UserName.getAdapter().getItem(position).toString();
				int idx = u_name.indexOf(selection);
				if (idx < 0) return;
	            newUserName = selection;
	            newPassword = u_pswd.get(idx);
	            newCategory = u_catg.get(idx);
		    	String[] cats = newCategory.split("[+]");
		    	if (cats.length > 0 ) {
					new_category_OK = true;
		    		for (int i = 0; i < cats.length; i++) {
		    			if (cats[i].length() == 0) continue;
		    			int cat = Integer.parseInt(cats[i]);
		    			if (cat < 0 || cat >= cat_elem.size()) continue;
						cat_elem.get(cat).setSelected(true);
		    		}
		    	}
	    		// A stored password of one character or none is not copied, so the fields keep
	    		// what they already held.
	    		if (newPassword.length() > 1 ) {
	            	strPassword1 = newPassword;
	            	strPassword2 = newPassword;
	            	password1.setText(strPassword1);
	            	password1.setSelection(strPassword1.length());
	            	password2.setInputType(InputType.TYPE_CLASS_TEXT);
	            	password2.setText(strPassword2);
					new_password_OK = true;
				}
				unknown_user = false;
				unknown_category = false;
				new_user_OK = true;
				category_selected_OK = false;
				selected_cat_nb = 0;
	            UserName.setText(newUserName);
				ShowCategories();
				UserName.invalidate();
				unknown_user = false;
				// For a known user, add is hidden and modify and delete take its place.
				addUser.setVisibility(View.GONE);
				modUser.setVisibility(View.VISIBLE);
				delUser.setVisibility(View.VISIBLE);
				password1.setVisibility(View.VISIBLE);
				password2.setVisibility(View.VISIBLE);
				addUser.invalidate();
				modUser.invalidate();
				delUser.invalidate();
	    		password1.invalidate();
				password2.invalidate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
		});

		UserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				new_user_OK = false;
				// start 0, before 1 and count 0 mean one character was removed at the front, as
				// when the last character of a one-letter name is deleted. The keyboard is then
				// hidden and the full drop-down is shown.
				if (start == 0 && before == 1 && count == 0) {
			        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					ShowCategories();
					UserName.showDropDown();
					UserName.requestFocus();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(UserName, InputMethodManager.SHOW_IMPLICIT); 
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each change is stored in preferences and matched exactly against every u_name
				// entry. exists is tested inside the loop, so entries before the match run the
				// unknown-user branch, and the match and every later entry run the known-user
				// branch. When any entry matches, the final state is that of a known user.
				newUserName = UserName.getText().toString();
				if (newUserName.length() > 1 ) new_user_OK = true;
				editor.putString("USERNAME", newUserName);
				editor.commit(); // Very important
				usernames = u_name.toArray(new String[u_name.size()]);
				boolean exists = false;
				for (int i = 0; i < u_name.size(); i++) {
					if (newUserName.equals(usernames[i])) {
						newCategory = u_catg.get(i);
						newPassword = u_pswd.get(i);
						// only this user's boxes are ticked, not the ones of the user looked at before
						for (CatElem elem : cat_elem) elem.setSelected(false);
				    	String[] cats = newCategory.split("[+]");
				    	if (cats.length > 0 ) {
				    		// Unlike in the drop-down listeners, an empty or out-of-range piece
				    		// here ticks row 0. For example, "" ticks row 0, and so does "7" when
				    		// there are five rows.
				    		for (k = 0; k < cats.length; k++) {
								int cat = 0;
								if (cats[k].length() > 0) {
									cat = Integer.parseInt(cats[k]);
									if (cat < 0 || cat >= cat_elem.size()) {
										cat = 0;
									}
								}
								cat_elem.get(cat).setSelected(true);
				    		}
				    	} else {
							cat_elem.get(2).setSelected(true);
				    	}
						ShowCategories();
						exists = true;
					}
					if (exists) {
						unknown_user = false;
						new_user_OK = true;
						addUser.setVisibility(View.GONE);
						modUser.setVisibility(View.VISIBLE);
						delUser.setVisibility(View.VISIBLE);
						password1.setText(newPassword);
						password2.setText(newPassword);
						// set after the password fields, whose watchers write their own text
						error.setText(res.getString(R.string.ConfigUsersErrorText1));
						error.invalidate();
						password1.setVisibility(View.VISIBLE);
						password2.setVisibility(View.VISIBLE);
						addUser.invalidate();
						modUser.invalidate();
						delUser.invalidate();
			    		password1.invalidate();
						password2.invalidate();
					}
					else {
						// A name that is not found keeps add visible and hides modify and delete,
						// unless a category and a matching password were both already accepted.
						unknown_user = true;
						new_user_OK = true;
						if (category_selected_OK && new_password_OK) {
							addUser.setVisibility(View.GONE);
						} else {
							addUser.setVisibility(View.VISIBLE);
							modUser.setVisibility(View.GONE);
							delUser.setVisibility(View.GONE);
				    		password1.setVisibility(View.VISIBLE);
				    		password2.setVisibility(View.VISIBLE);
							addUser.invalidate();
							modUser.invalidate();
							delUser.invalidate();
				    		password1.invalidate();
				    		password2.invalidate();
						}
					}
				}
			}
		});	
		
		// Starts from a fresh list, one unselected row per access_lvl entry, before the category
		// widgets are built.
		cat_elem = new ArrayList<CatElem>();
		for (int i = 0; i < access_lvl.length; i++){
			cat_elem.add(new CatElem(access_lvl[i], i, false));
		}

		// This adapter is built over cat_name itself. Handlers that replace cat_name with a new
		// list also install a new adapter.
		CategoryName = (AutoCompleteTextView) findViewById(R.id.spinner_CatName);
		CategoryNameAdapter = new ArrayAdapter<String>(context,
		        android.R.layout.simple_dropdown_item_1line, cat_name);
		CategoryName.setThreshold(1);
		CategoryName.setAdapter(CategoryNameAdapter);
		CategoryName.setText(newCategoryName);
		
		CategoryName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (v.hasFocus()) {
	        		        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	        		        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT); 
                        }
                    }
                });
            }
        });

    	// The clicked position is mapped through access_lvl to a name and stored as the selected
    	// category.
    	CategoryName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selCategoryName = access_lvl[position];
	            selCategory = position;
	        }
	    });
		// Selecting a category from the drop-down resets the user and password flags and marks the
		// category as accepted.
		CategoryName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selCategoryName = access_lvl[position];
	            selCategory = position;
	            unknown_user = false;
	            new_password_OK = false;
 	    		new_category_OK = true;
	    		new_password_OK = false;
	    		unknown_category = false;
				new_user_OK = false;
				category_selected_OK = false;
				selected_cat_nb = 0;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;
			}
		});

		CategoryName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (start == 0 && before == 1 && count == 0) {
			        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					CategoryName.showDropDown();
					CategoryName.requestFocus();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(CategoryName, InputMethodManager.SHOW_IMPLICIT); 
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each change is stored in preferences and matched against access_lvl; newCat
				// becomes the index of the last match. In both branches the password fields are
				// hidden, as a category has no password.
				newCategoryName = CategoryName.getText().toString();
				editor.putString("CATEGORYNAME", newCategoryName);
				editor.commit(); // Very important
				boolean exists = false;
				for (int i = 0; i < access_lvl.length; i++) {
					if (newCategoryName.equals(access_lvl[i])) {
						newCat = i;
						exists = true;
					}
				}
				if (exists) {
					unknown_category = false;
					unknown_user = false;
					new_password_OK = false;
		    		new_category_OK = false;
		    		new_password_OK = false;
					new_user_OK = true;
		    		new_category_OK = true;
					category_selected_OK = false;
					selected_cat_nb = 0;
		    		{ // category
			    		password1.setVisibility(View.GONE);
			    		password2.setVisibility(View.GONE);
			    		password1.invalidate();
			    		password2.invalidate();
		    		}						

				}
				else {
					// For an unknown name, the first ticked row becomes selCategory, or 0 when
					// none is ticked. Setting the counter to the list size ends the loop at the
					// first hit.
					unknown_category = true;
					unknown_user = false;
					new_password_OK = false;
		    		new_category_OK = false;
					new_user_OK = true;
					category_selected_OK = false;
					selected_cat_nb = 0;
					selCategory = 0;
					for (i = 0; i < cat_elem.size(); i++) {
						if(cat_elem.get(i).isSelected()) {
							selCategory = i;
							i = cat_elem.size();
						}
					}
		    		{ // unknown category
			    		password1.setVisibility(View.GONE);
			    		password2.setVisibility(View.GONE);
			    		password1.invalidate();
			    		password2.invalidate();
		    		}						
				}

			}
		});	
		// First drawing of the category rows, followed by the prompt text for user mode.
		ShowCategories();
		error.setText(res.getString(R.string.ConfigUsersErrorText2));
		error.invalidate();
		
		saveUsers = (Button) findViewById(R.id.saveusers);
		// text_size picks a fixed size in sp. 1 gives 8, each step adds 2 up to 8, which gives 22,
		// and the title is 4 larger; so 3 gives 12 for the widgets and 16 for the title. Any other
		// value uses the sizes of 2. The same scale is used for every button and category row
		// below.
		switch(text_size) {
			case 1 : // Tiny = 1; Smaller = 2;  Small = 3;  Normal = 4;  Large = 5;  Larger = 6;  Huge = 7;  Gigantic = 8;
				saveUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				CategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				usersTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				textView_UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				textView_AccessLvl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				textView_Pwd1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				textView_Pwd2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				break;
			case 2 : // Tiny = 1; Smaller = 2;  Small = 3;  Normal = 4;  Large = 5;  Larger = 6;  Huge = 7;  Gigantic = 8;
				saveUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				CategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				usersTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView_UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				textView_AccessLvl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				textView_Pwd1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				textView_Pwd2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				break;
			case 3 : // Tiny = 1; Smaller = 2;  Small = 3;  Normal = 4;  Large = 5;  Larger = 6;  Huge = 7;  Gigantic = 8;
				saveUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				CategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				usersTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textView_UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				textView_AccessLvl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				textView_Pwd1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				textView_Pwd2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				break;
			case 4 : // Tiny = 1; Smaller = 2;  Small = 3;  Normal = 4;  Large = 5;  Larger = 6;  Huge = 7;  Gigantic = 8;
				saveUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				CategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				usersTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				textView_UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView_AccessLvl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView_Pwd1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView_Pwd2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				break;
			case 5 : // Tiny = 1; Smaller = 2;  Small = 3;  Normal = 4;  Large = 5;  Larger = 6;  Huge = 7;  Gigantic = 8;
				saveUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				CategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				usersTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				textView_UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textView_AccessLvl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textView_Pwd1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				textView_Pwd2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				break;
			case 6 : // Tiny = 1; Smaller = 2;  Small = 3;  Normal = 4;  Large = 5;  Larger = 6;  Huge = 7;  Gigantic = 8;
				saveUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				CategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				usersTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				textView_UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				textView_AccessLvl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				textView_Pwd1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				textView_Pwd2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				break;
			case 7 : // Tiny = 1; Smaller = 2;  Small = 3;  Normal = 4;  Large = 5;  Larger = 6;  Huge = 7;  Gigantic = 8;
				saveUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				CategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				usersTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				textView_UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				textView_AccessLvl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				textView_Pwd1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				textView_Pwd2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				break;
			case 8 : // Tiny = 1; Smaller = 2;  Small = 3;  Normal = 4;  Large = 5;  Larger = 6;  Huge = 7;  Gigantic = 8;
				saveUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				CategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);				usersTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				textView_UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				textView_AccessLvl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				textView_Pwd1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				textView_Pwd2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				break;
			default:
				saveUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				CategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				usersTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView_UserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				textView_AccessLvl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				textView_Pwd1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				textView_Pwd2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				break;        		        	
		}
		// Saving makes the working lists the static lists and takes out the two pseudo users,
		// reading their category strings as the new defaults. It then writes users, categories and
		// defaults to the database in one transaction.
		saveUsers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				user_name = u_name;
				user_pswd = u_pswd;
				user_catg = u_catg;
				user_phone = u_phone;
				user_email = u_email;
				// the upnp pseudo user holds the UPnP default category
				newUserName = res.getString(R.string.ConfigUsersName2);
				// The search stops at the first match by moving the counter past the end, and the
				// found index is then removed from all five lists. A missing pseudo user only
				// shows a message; the save goes on with that default unchanged.
				int usrx = -1;
				boolean exists = false;
				for (i = 0; i < user_name.size(); i++) {
					if (newUserName.equals(user_name.get(i))) {
						UpnpDefaultCategory = user_catg.get(i);
						usrx = i;
						i = user_name.size();
						exists = true;
					}
				}
				if (exists){
					user_name.remove(usrx);
					user_pswd.remove(usrx);
					user_catg.remove(usrx);
					user_phone.remove(usrx);
					user_email.remove(usrx);
				} 
				else {
					error.setText(res.getString(R.string.ConfigUsersErrorText3) + " "	+ newUserName + " " + res.getString(R.string.ConfigUsersErrorText4));
		    		error.invalidate();
				} 
				// the default pseudo user holds the default category
				newUserName = res.getString(R.string.ConfigUsersName1);
				exists = false;
				for (i = 0; i < user_name.size(); i++) {
					if (newUserName.equals(user_name.get(i))) {
						DefaultCategory = user_catg.get(i);
						usrx = i;
						i = user_name.size();
						exists = true;
					}
				}
				if (exists) {
					user_name.remove(usrx);
					user_pswd.remove(usrx);
					user_catg.remove(usrx);
					user_phone.remove(usrx);
					user_email.remove(usrx);
				} else {
					error.setText(res.getString(R.string.ConfigUsersErrorText3)+ " " + newUserName + " "+ res.getString(R.string.ConfigUsersErrorText4));
		    		error.invalidate();
				} 
				// This text replaces any missing-pseudo-user message set just above.
				error.setText(res.getString(R.string.ConfigUsersErrorText5));
	    		error.invalidate();
	    		user_config_modified = true;

	    		// Getting parameters
				dbHelper = srvparms.getDbHelper();
				// Handles are read again from ServiceParams at click time rather than reusing
				// those from onCreate. A handle that is closed, locked by this thread or inside a
				// transaction is dropped, and then nothing is written.
				dbW = srvparms.getDbW();
				DataCollectionRunning = srvparms.getDataCollectionRunning();
				DataUpdateRunning = srvparms.getDataUpdateRunning();
				if (dbHelper != null) {
					if (null == dbW) {
						try {
							dbW = dbHelper.getWritableDatabase();
							dbW.enableWriteAheadLogging();
						} catch (SQLiteDatabaseLockedException sQLiteDatabaseLockedException) {
							dbW = null;
						    DBisUsable=false;
						} catch (SQLiteException sQLiteException) {
							dbW = null;
						    DBisUsable=false;
						}
					}
					if (dbW != null){
						if (dbW.isOpen() && !dbW.isDbLockedByCurrentThread() && !dbW.inTransaction()) {
						    DBisUsable=true;
						} else {
							dbW = null;
						}
					}
				}
		        if(dbW != null) {
		        	// Everything up to endTransaction forms one transaction in which both tables
		        	// are emptied and refilled. endTransaction commits only if
		        	// setTransactionSuccessful was reached; otherwise the deletes are rolled back
		        	// too and the old rows stay.
		        	dbW.beginTransaction();
					try {
			    		savingDB = true;//  flag to prevent exit while saving DB
				        DBisUsable=true;
		        		// Users are deleted and inserted again rather than updated, so a user
		        		// removed in the dialog also disappears from the table.
		        		dbW.delete("users", null, null);
		    	        
				    	String user_pwd = "";
						for (i = 0;i < user_name.size();i++) {
				        	user_pwd = ""; // not the previous user's if this one does not encrypt
				        	try {
								// Each password is encrypted before storage; if encryption throws,
								// the empty string is stored for that user.
								user_pwd = SimpleCrypto.encrypt("PLACEHOLDER_CRYPTO_KEY", user_pswd.get(i));
							} catch (Exception e) {
							}
			        		exportitDB.addUser(dbW, user_name.get(i), user_pwd, user_catg.get(i), user_email.get(i), user_phone.get(i));
						}
    	        
		        		dbW.delete("categories", null, null);
    	        
				        try{
					        // Categories are sorted with CatElem's comparator, and a failure keeps
					        // the current order. cat_cat and cat_name are then rebuilt from the
					        // sorted list, and each category is written with its position, 0 to
					        // n-1, as its id.
					        Collections.sort(cat_elem, new CatElem.CatComparator());
				        } catch(Exception ex) {
						}  
		    	        
						cat_cat = new ArrayList<Integer>(); // category categroy: from 0 to
						cat_name = new ArrayList<String>(); // category name
				        for (i = 0; i < cat_elem.size(); i++) {
				        	cat_cat.add(cat_elem.get(i).getCategory());
				        	cat_name.add(cat_elem.get(i).getName());
						}
				        
			    		// Both lists are filled by the same loop, so their sizes match and this
			    		// branch runs; the transaction is marked successful only inside it.
			    		if (cat_name.size() == cat_cat.size()){
							for (i = 0; i < cat_name.size(); i++) {
			        			exportitDB.addCategory(dbW, i, cat_name.get(i));
							}
							exportitDB.addParm(dbW, "DefaultCategory", DefaultCategory);
							exportitDB.addParm(dbW, "UpnpDefaultCategory", UpnpDefaultCategory);

							dbW.setTransactionSuccessful();
		    		        // set new parms not to be lost in case of service restart or killed
							srvparms.setDefaultCategory(DefaultCategory);
							srvparms.setUpnpDefaultCategory(UpnpDefaultCategory);
							srvparms.setCategoryNames(cat_name);
							srvparms.setCategoryCat(cat_cat);
			    		}
					} finally {
						dbW.endTransaction();
					}
				}

    	        // After the transaction, the typed text in preferences is cleared. Message 9503
    	        // goes to the service messenger and 3514 to the config messenger, each skipped
    	        // when its messenger is null.
    	        savingDB = false;
				editor.clear();
				editor.commit();
			    msg = Message.obtain(null, 9503, 0, 0, "OK");
			    if (outMessenger != null) {
		            try {
		                outMessenger.send(msg);
		            } catch (RemoteException e) {
		            }
			    }
			    msg = Message.obtain(null, 3514, 0, 0, "OK");
		        if (configMessenger != null) {
		            try {
		            	configMessenger.send(msg);
		    		} catch (RemoteException e) {
		            }
		        }
			}
		});
		
		// The switch takes the initial focus and moves the dialog between user mode and category
		// mode.
		userSwitch = (Switch) findViewById(R.id.userSwitch);
		userSwitch.setFocusable(true);
        userSwitch.setFocusableInTouchMode(true);
        userSwitch.requestFocus();
		userSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				msg2 = "";
		        // Category mode clears all text and leaves only the category field and its label
		        // visible. All three buttons are shown, every row is unticked and focus moves to
		        // the category field.
		        if(isChecked){
			    	SwitchOnCategory = true;
			    	newUserName = "";
			    	UserName.setText("");
			    	password1.setText("");
			    	password2.setText("");
			    	CategoryName.setText("");
			    	CategoryName.setVisibility(View.VISIBLE);
			    	UserName.setVisibility(View.GONE);
		    		password1.setVisibility(View.GONE);
		    		password2.setVisibility(View.GONE);
					textView_UserName.setVisibility(View.GONE);
					textView_AccessLvl.setVisibility(View.VISIBLE);
					textView_Pwd1.setVisibility(View.GONE);
					textView_Pwd2.setVisibility(View.GONE);
					addUser.setVisibility(View.VISIBLE);
					modUser.setVisibility(View.VISIBLE);
					delUser.setVisibility(View.VISIBLE);
					UserName.invalidate();
					CategoryName.invalidate();
					textView_UserName.invalidate();
					textView_AccessLvl.invalidate();
					textView_Pwd1.invalidate();
					textView_Pwd2.invalidate();
					addUser.invalidate();
					modUser.invalidate();
					delUser.invalidate();
		    		password1.invalidate();
					password2.invalidate();
					error.setText(res.getString(R.string.ConfigUsersText2));
		    		error.invalidate();
					for (int i = 0; i < cat_elem.size(); i++) {
						cat_elem.get(i).setSelected(false);
					}
					ShowCategories();
					CategoryName.requestFocus();
		        } 
		        else {
			    	// User mode brings back the name and password fields and their labels and
			    	// hides the category field. Every row is unticked and focus goes to the name
			    	// field; the buttons keep the visibility they had.
			    	SwitchOnCategory = false;
			    	UserName.setText("");
			    	password1.setText("");
			    	password2.setText("");
			    	CategoryName.setText("");
			    	CategoryName.setVisibility(View.GONE);
			    	textView_AccessLvl.setVisibility(View.GONE);
			    	UserName.setVisibility(View.VISIBLE);
					textView_UserName.setVisibility(View.VISIBLE);
					textView_Pwd1.setVisibility(View.VISIBLE);
					textView_Pwd2.setVisibility(View.VISIBLE);
		    		password1.setVisibility(View.VISIBLE);
		    		password2.setVisibility(View.VISIBLE);
					UserName.invalidate();
					CategoryName.invalidate();
					textView_UserName.invalidate();
					textView_AccessLvl.invalidate();
					textView_Pwd1.invalidate();
					textView_Pwd2.invalidate();
		    		password1.invalidate();
					password2.invalidate();
					error.setText(res.getString(R.string.ConfigUsersErrorText2));
		    		error.invalidate();
					for (int i = 0; i < cat_elem.size(); i++) {
						cat_elem.get(i).setSelected(false);
					}
					ShowCategories();
					UserName.requestFocus();
		        }
		    }
		});

		closeUsers = (Button) findViewById(R.id.closeusers);
		switch(text_size) {
			case 1 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				closeUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				break;
			case 2 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				closeUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				break;
			case 3 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				closeUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				break;
			case 4 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				closeUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				break;
			case 5 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				closeUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				break;
			case 6 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				closeUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				break;
			case 7 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				closeUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				break;
			case 8 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				closeUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				break;
			default:
				closeUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				break;        		        	
		}
		// Closing drops the working lists by pointing u_ at new empty lists. The static user_
		// lists, which have shared objects with u_ since onCreate, still lose the two pseudo
		// users, whose category strings become the default categories.
		closeUsers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				u_name = new ArrayList<String>();	// temporary : not changed
				u_pswd = new ArrayList<String>();
				u_catg = new ArrayList<String>();
				u_phone = new ArrayList<String>();
				u_email = new ArrayList<String>();

				newUserName = res.getString(R.string.ConfigUsersName2);
				int usrx = -1;
				boolean exists = false;
				for (i = 0; i < user_name.size(); i++) {
					if (newUserName.equals(user_name.get(i))) {
						UpnpDefaultCategory = user_catg.get(i);
						usrx = i;
						i = user_name.size();
						exists = true;
					}
				}
				if (exists) {
					user_name.remove(usrx);
					user_pswd.remove(usrx);
					user_catg.remove(usrx);
					user_phone.remove(usrx);
					user_email.remove(usrx);
				}
				newUserName = res.getString(R.string.ConfigUsersName1);
				exists = false;
				for (i = 0; i < user_name.size(); i++) {
					if (newUserName.equals(user_name.get(i))) {
						DefaultCategory = user_catg.get(i);
						usrx = i;
						i = user_name.size();
						exists = true;
					}
				}
				if (exists) {
					user_name.remove(usrx);
					user_pswd.remove(usrx);
					user_catg.remove(usrx);
					user_phone.remove(usrx);
					user_email.remove(usrx);
				}
				
			    // The rest runs only when no save is in progress: message 9504 goes to the
			    // service, preferences are cleared, 3513 goes to the config messenger, and the
			    // dialog is cancelled.
			    if (!savingDB) {
					UsersConfigRunning = false;
				    msg = Message.obtain(null, 9504, 0, 0, "OK");
					if (outMessenger != null) {
						try {
							outMessenger.send(msg);
						} catch (RemoteException e) {
						}
					}

					editor.clear();
			        editor.commit();

					msg = Message.obtain(null, 3513, 0, 0, "OK");
					if (configMessenger != null) {
						try {
							configMessenger.send(msg);
						} catch (RemoteException e) {
						}
					}
					cancel();
			    }
			}
        });
			
		addUser = (Button) findViewById(R.id.adduser);
		switch(text_size) {
			case 1 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				addUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				break;
			case 2 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				addUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				break;
			case 3 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				addUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				break;
			case 4 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				addUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				break;
			case 5 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				addUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				break;
			case 6 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				addUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				break;
			case 7 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				addUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				break;
			case 8 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				addUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				break;
			default:
				addUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				break;        		        	
		}
        // Add does nothing while getUsers is loading. In user mode it appends a new user to all
        // five lists; in category mode it appends or renames a category.
        addUser.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		newUserName = UserName.getText().toString();
		    	msg2 = "";
		    	boolean exists = false;
		        if (!getUsersRunning) {
			    	// & evaluates both sides. A name of one character or less is ignored, and so
			    	// is a name already in u_name.
			    	if ( newUserName.length() > 1 &  !SwitchOnCategory){
				    	for (i = 0; i < u_name.size(); i++) {
							if (newUserName.equals(u_name.get(i))) {
								j = i;
								i = u_name.size();
								exists = true;
							}
						}
			    		if (!exists){
		            		// A new user needs a password of more than one character and a newCat
		            		// inside the category range; otherwise the matching message is shown.
		            		if (newPassword.length() > 1 ) {
				        		if (newCat >= 0 & newCat < cat_elem.size() ) {
						    		msg2 = res.getString(R.string.ConfigUsersErrorText7) + " " + newUserName + " " + res.getString(R.string.ConfigUsersErrorText8);
						    		u_name.add(newUserName);
						    		u_pswd.add(newPassword);
						    		
									// The category string joins the positions of the ticked rows
									// with plus signs and unticks them as it goes: ticks on 0 and
									// 3 give "0+3". With nothing ticked, the string stays "2".
									int count = 0;
									newCategory = "2";
									{
										for (i = 0; i < cat_elem.size(); i++) {
											if(cat_elem.get(i).isSelected()) {
												if (count > 0 ) {
													newCategory = newCategory + "+" + Integer.toString(i);
												}
												else {
													newCategory =  Integer.toString(i);
												}
												cat_elem.get(i).setSelected(false);
												count++;
											}
										}
									}
						    		u_catg.add(newCategory);
						    		u_phone.add("");
						    		u_email.add("");
						            // Clearing the fields runs their watchers; the message already
						            // built in msg2 is shown at the end.
						            UserName.setText("");
						        	password1.setText("");
						        	password2.setText("");

				    				// The drop-down array and adapter are rebuilt so the new name
				    				// can be picked at once.
				    				usernames = u_name.toArray(new String[u_name.size()]);
						    		UserNameAdapter = new ArrayAdapter<String>(context,
						    		        android.R.layout.simple_dropdown_item_1line, usernames);
						    	    UserName.setThreshold(1);
						    	    UserName.setAdapter(UserNameAdapter);
						            UserName.setSelection(0);
						        	newUserName = "";
							    	newPassword = "";
							    	newCat = 0;
									ShowCategories();
					    		} else {
						    		msg2 = res.getString(R.string.ConfigUsersErrorText9) + " " + newUserName;
					    		}
		            		} else {
					    		msg2 = res.getString(R.string.ConfigUsersErrorText10) + " " + newUserName;
		            		}	/* password tocheck */	
			    		}
			    	}
			    	else if ( SwitchOnCategory){
	        			// The typed category name goes to the first ticked row when that row is 2
	        			// or higher, which renames it. With no row ticked, or with row 0 or 1
	        			// ticked first, the name is appended as a new row whose id is the list
	        			// size. For example, with three rows and nothing ticked, "Guests" becomes
	        			// row 3 with id 3.
	        			newCategoryName = CategoryName.getText().toString();
        				selCategory = 0;
						for(i = 0; i < cat_elem.size(); i ++) {
							if (cat_elem.get(i).isSelected()){
								selCategory = i;
								i = cat_elem.size();
							}
						}
	        			if(newCategoryName.length() > 1) {
	        				if (selCategory > 1 ){
	        					if (selCategory < cat_elem.size()) {
                					cat_elem.get(selCategory).setName(newCategoryName);
	                				cat_elem.get(selCategory).setSelected(false);
	        					}
	        					else { 
 		        					cat_elem.add(new CatElem(newCategoryName, selCategory, false));	        						
	        					}
	        				}
	        				else { // no custom category selected: append a new one
	        					selCategory = cat_elem.size();
		        				cat_elem.add(new CatElem(newCategoryName, selCategory, false));
	        				}
	        				// cat_cat, cat_name and access_lvl are rebuilt from cat_elem so all
	        				// four keep the same order, and a new adapter is installed over the
	        				// new cat_name.
	        				cat_cat = new ArrayList<Integer>(); // category categroy: from 0 to
	        				cat_name = new ArrayList<String>(); // category name
	        				for (i = 0; i < cat_elem.size(); i++) {
	        					cat_cat.add((Integer) cat_elem.get(i).getCategory());
	        					cat_name.add((String)cat_elem.get(i).getName());
	        					cat_elem.get(i).setSelected(false); // not usefull but add safety as categories are reloaded
	        				}
	        				access_lvl = new String[cat_name.size()];
	        				for (i = 0; i < cat_name.size(); i++) {
	        					access_lvl[i] = cat_name.get(i);
	        				}
							ShowCategories();
				            CategoryNameAdapter = new ArrayAdapter<String>(context,
						            android.R.layout.simple_dropdown_item_1line, cat_name);
						    CategoryName.setThreshold(1);
						    CategoryName.setAdapter(CategoryNameAdapter);
				        	CategoryName.setText("");
						    CategoryName.invalidate();
	        			}
	        			else {
    						msg2 = res.getString(R.string.ConfigUsersErrorText18);
	        			}
			    	}
		    		error.setText(msg2);
		    		error.invalidate();
		        }
		    }
	    });

		modUser = (Button) findViewById(R.id.moduser);
		switch(text_size) {
			case 1 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				modUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				break;
			case 2 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				modUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				break;
			case 3 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				modUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				break;
			case 4 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				modUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				break;
			case 5 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				modUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				break;
			case 6 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				modUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				break;
			case 7 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				modUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				break;
			case 8 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				modUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				break;
			default:
				modUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				break;        		        	
		}
		// Modify updates an existing user or renames a category, again only when getUsers is not
		// loading.
		modUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newUserName = UserName.getText().toString();
		    	msg2 = "";
		    	boolean exists = false; 
		        if (!getUsersRunning) {
					if ( !SwitchOnCategory){
						for (i = 0; i < u_name.size(); i++) {
							if (newUserName.equals(u_name.get(i))) {
								j = i;
								i = u_name.size();
								exists = true;
							}
						}
						if (!exists){
				    		msg2 = res.getString(R.string.ConfigUsersErrorText10) + " " + newUserName ;  
						} else {	// exists
		            		// The stored password changes only when the current one has more than
		            		// one character; otherwise the old one stays.
		            		if (newPassword.length() > 1 ) {// update 
		            			u_pswd.set(j, newPassword);
				    		}
		            		{ // Update user newCategory
		        				// The ticked rows replace the user's category string; for example,
		        				// ticks on 1 and 2 give "1+2". With nothing ticked, the string
		        				// keeps the value newCategory already held.
		        				int count = 0;
								for (i = 0; i < cat_elem.size(); i++) {
									if(cat_elem.get(i).isSelected()) {
										if (count > 0 ) {
											newCategory = newCategory + "+" + Integer.toString(i);
										}
										else {
											newCategory =  Integer.toString(i);
										}
										cat_elem.get(i).setSelected(false);
										count++;
									}
								}
								u_catg.set(j, newCategory);
		            		}
					    	// before the name field is cleared: its text watcher clears newUserName
					    	msg2 = res.getString(R.string.ConfigUsersErrorText11) + " " + newUserName + " " + res.getString(R.string.ConfigUsersErrorText12);  
				    		UserName.setText("");
				        	password1.setText("");
				        	password2.setText("");
			    			usernames = u_name.toArray(new String[u_name.size()]);
				    		UserNameAdapter = new ArrayAdapter<String>(context,
				    		        android.R.layout.simple_dropdown_item_1line, usernames);
				    	    UserName.setThreshold(1);
				    	    UserName.setAdapter(UserNameAdapter);
				        	newUserName = "";
					    	newPassword = "";
					    	newCat = 0;
			        		ShowCategories();
						} // else exists
					} else { // if SwitchOnCategory
	        			// Renaming needs a name of more than one character and exactly one ticked
	        			// row, whose entry in cat_name gets the new name. cat_elem is then rebuilt
	        			// from cat_name with ids equal to positions and nothing ticked.
	        			newCategoryName = CategoryName.getText().toString();
	        			if(newCategoryName.length() > 1) {
							int count = 0;
							int selIndex = -1;
							for(i = 0; i < cat_elem.size(); i ++) {
								if (cat_elem.get(i).isSelected()){
									count++;
									selIndex = i;
								}
							}
							if (count == 1 && selIndex >= 0) {
								selCategory = cat_elem.get(selIndex).getCategory();
	        					// The rename is applied only when the row's id is a valid position
	        					// in cat_name.
	        					if (selCategory >= 0 && selCategory < cat_name.size()) {
 	    	        				cat_name.set(selIndex, newCategoryName);
 	    	        				cat_cat.set(selIndex, selCategory);
	        					}
								selCategory = cat_name.size();
			        			access_lvl = new String[cat_name.size()];
			        			for (i = 0; i < cat_name.size(); i++) {
			        				access_lvl[i] = cat_name.get(i);
			        				CatElem c = new CatElem(access_lvl[i], i, false);
		        					cat_elem.set(i, c);
		        					cat_elem.get(i).setSelected(false);
			        			}
								ShowCategories();
					            CategoryNameAdapter = new ArrayAdapter<String>(context,
							            android.R.layout.simple_dropdown_item_1line, cat_name);
							    CategoryName.setThreshold(1);
							    CategoryName.setAdapter(CategoryNameAdapter);
					        	CategoryName.setText("");
							    CategoryName.invalidate();
							}
						}
					} // else if SwtchOnCategory
		    		error.setText(msg2);
		    		error.invalidate();
		        }
		    }
	    });
		
		delUser = (Button) findViewById(R.id.deluser);
		switch(text_size) {
			case 1 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				delUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				break;
			case 2 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				delUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				break;
			case 3 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				delUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				break;
			case 4 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				delUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				break;
			case 5 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				delUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				break;
			case 6 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				delUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				break;
			case 7 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				delUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				break;
			case 8 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
				delUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				break;
			default:
				delUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				break;        		        	
		}
		
		// Delete removes a user in user mode. In category mode it removes categories, either the
		// one whose name is typed or every ticked row.
		delUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newUserName = UserName.getText().toString();
		        if (!getUsersRunning) {
		        	boolean exists = false;
			    	if ( newUserName.length() > 1 &  !SwitchOnCategory){
				    	for (i = 0; i < u_name.size(); i++) {
							if (newUserName.equals(u_name.get(i))) {
								j = i;
								i = u_name.size();
								exists = true;
							}
						}
						// The user is removed at the same index from all five lists.
						if (exists){
							u_name.remove(j);
							u_pswd.remove(j);
							u_catg.remove(j);
							u_phone.remove(j);
							u_email.remove(j);

				        	// before the name field is cleared: its text watcher clears newUserName
				        	msg2 = res.getString(R.string.ConfigUsersErrorText3) + " " + newUserName + " " + res.getString(R.string.ConfigUsersErrorText14);
				    		UserName.setText("");
				        	password1.setText("");
				        	password2.setText("");
			    			usernames = u_name.toArray(new String[u_name.size()]);
				    		UserNameAdapter = new ArrayAdapter<String>(context,
				    		        android.R.layout.simple_dropdown_item_1line, usernames);
				    	    UserName.setThreshold(1);
				    	    UserName.setAdapter(UserNameAdapter);

				        	newUserName = "";
					    	newPassword = "";
					    	newCat = 0;
				    		// Category lists are rebuilt from cat_elem and every row is unticked,
				    		// even though deleting a user changes no category.
				    		cat_cat = new ArrayList<Integer>(); // category categroy: from 0 to
				    		cat_name = new ArrayList<String>(); // category name
			        		for (i = 0; i < cat_elem.size(); i++) {
			        			cat_cat.add(cat_elem.get(i).getCategory());
			        			cat_name.add(cat_elem.get(i).getName());
			        			cat_elem.get(i).setSelected(false); // not usefull but add safety as categories are reloaded
			        		}
					        access_lvl = new String[cat_name.size()];
					        for (i = 0; i < cat_name.size(); i++) {
					        	access_lvl[i] = cat_name.get(i);
					        }
				    		ShowCategories();
						}
						else {
					    	msg2 = res.getString(R.string.ConfigUsersErrorText3) + " " + newUserName + " " + res.getString(R.string.ConfigUsersErrorText4)  ;  
				    	}
			    	}
			    	else if ( SwitchOnCategory){
	        			// With a name typed, only the category of that name is deleted, and rows 0
	        			// to 2 are never matched.
	        			newCategoryName = CategoryName.getText().toString();
	        			if(newCategoryName.length() > 1) {
							for(i = 0; i < cat_name.size(); i ++) {
		        				// Passing rows 0 to 2 sets this message in msg2.
		        				if (i < 3) { // predefined categories cannot be deleted
		        					msg2 = res.getString(R.string.ConfigUsersErrorText19);
		        				}
	        					else if (cat_name.get(i).equals(newCategoryName)){
	        						cat_name.remove(i);
		        					cat_cat.remove(i);
		        					// The id is read from cat_elem, which still holds the row
		        					// being removed.
		        					int oldCategory = cat_elem.get(i).getCategory();
		            				// The deleted category's id is stripped from every user's
		            				// category string and higher ids move down by one. For example,
		            				// deleting id 3 turns "0+3+4" into "0+3" and turns "3" into "".
		            				// Pieces that are not numeric are dropped as well.
		            				for (int n = 0; n < u_catg.size(); n++) {
	    				        		newCategory = u_catg.get(n);
	    						    	String[] cats = newCategory.split("[+]");
										newCategory = "";
	    						    	if (cats.length > 0 ) {
	    						    		for (int j = 0; j < cats.length; j++) {
												if (cats[j].length() > 0 &&  cats[j].matches("\\d+(?:\\.\\d+)?"))  {
													int category =  Integer.parseInt(cats[j]);
													if (category != oldCategory){
														if (category > oldCategory) category--;
														if(newCategory.length() == 0){
															newCategory = String.valueOf(category);
														}
														else {
															newCategory = newCategory + "+" + category;
														}
													}
												}
											}
	    						    	}
		            					u_catg.set(n, newCategory);
									}
		            				// The row leaves cat_elem only after the user strings are
		            				// updated, and the counter is moved past the end so the loop
		            				// stops after the first match.
		            				cat_elem.remove(i);
		        					i = cat_name.size();
		        				}
	        				}
				        	// After any deletion, access_lvl, cat_elem and cat_cat are rebuilt
				        	// from cat_name, so ids again equal positions and match the renumbered
				        	// user strings.
				        	access_lvl = new String[cat_name.size()];
				        	for (i = 0; i < cat_name.size(); i++) {
				    			access_lvl[i] = cat_name.get(i);
				    		}
				        	cat_elem = new ArrayList<CatElem>();
				    		for (i = 0; i < access_lvl.length; i++){
				    			cat_elem.add(new CatElem(access_lvl[i], i, false));
				    		}
				            cat_cat = new ArrayList<Integer>();
				            for (i = 0; i < cat_name.size(); i++) {
				            	cat_cat.add(i);
				            }
							ShowCategories();
				            CategoryNameAdapter = new ArrayAdapter<String>(context,
						            android.R.layout.simple_dropdown_item_1line, cat_name);
						    CategoryName.setThreshold(1);
						    CategoryName.setAdapter(CategoryNameAdapter);
		                    CategoryName.setText("");
					        CategoryName.invalidate();
						}
	        			else {
				        	// Without a typed name, every ticked row is deleted. cat_elem2 is the
				        	// same list as cat_elem, and rows are walked from the last one down so
				        	// a removal never shifts a row still to be visited. With ticks on rows
				        	// 3 and 5, row 5 goes first and then row 3, and a user string "0+3+5"
				        	// becomes "0+3" and then "0".
				        	cat_elem2 = cat_elem;
			        		for (n = cat_elem2.size() - 1; n >= 0; n--) {
			        			if (cat_elem2.get(n).isSelected()){
			        				newCategoryName = cat_elem2.get(n).getName();
									for (i = cat_name.size() - 1; i >= 0; i--) {
			        					// Only rows from 3 up can be removed, and each pass over
			        					// them clears msg2.
			        					if (i >= 3) { // predefined categories cannot be deleted
			        						msg2 = "";
			        						if (cat_name.get(i).equals(newCategoryName)){
				        						cat_name.remove(i);
					        					int oldCategory = cat_elem.get(i).getCategory();
					            				for (int m = 0; m < u_catg.size(); m++) {
				    				        		newCategory = u_catg.get(m);
				    						    	String[] cats = newCategory.split("[+]");
													newCategory = "";
				    						    	if (cats.length > 0 ) {
				    						    		for (int j = 0; j < cats.length; j++) {
															if (cats[j].length() > 0 &&  cats[j].matches("\\d+(?:\\.\\d+)?"))  {
																int category =  Integer.parseInt(cats[j]);
																if (category != oldCategory){
																	if (category > oldCategory) category--;
																	if(newCategory.length() == 0){
																		newCategory = String.valueOf(category);
																	}
																	else {
																		newCategory = newCategory + "+" + category;
																	}
																}
															}
														}
				    						    	}
					            					u_catg.set(m, newCategory);
												}
					        					// cat_name, cat_cat and cat_elem each lose the same
					        					// index, which keeps the three lists aligned for the
					        					// next ticked row.
					        					cat_cat.remove(i);
					        					cat_elem2.remove(i);
			        						} // cat_name.get(i).equals(newCategoryName)
			        					}
									}// for cat_name size
		        			} // if cat_elem2
		    			} // for cat_elem2 n
			        	access_lvl = new String[cat_name.size()];
			        	for (i = 0; i < cat_name.size(); i++) {
			    			access_lvl[i] = cat_name.get(i);
			    		}
			        	cat_elem = new ArrayList<CatElem>();
			    		for (i = 0; i < access_lvl.length; i++){
			    			cat_elem.add(new CatElem(access_lvl[i], i, false));
			    		}
			            cat_cat = new ArrayList<Integer>();
			            for (i = 0; i < cat_name.size(); i++) {
			            	cat_cat.add(i);
			            }
						ShowCategories();
			            CategoryNameAdapter = new ArrayAdapter<String>(context,
					            android.R.layout.simple_dropdown_item_1line, cat_name);
					    CategoryName.setThreshold(1);
					    CategoryName.setAdapter(CategoryNameAdapter);
	                    CategoryName.setText("");
				        CategoryName.invalidate();
	        			}						
			    	} // SwitchOnCategory
		    		error.setText(msg2);
		    		error.invalidate();
		        }
		    }
		});
		// The password watchers store both fields in preferences on every change and set
		// newPassword only while the two fields match.
		password1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// One character removed at the front, as when a one-letter password is cleared,
				// leaves the message as it is. Any other change shows ErrorText17, which
				// afterTextChanged may then replace.
				if (start == 0 && before == 1 && count == 0) {
            		return;
				} else {
                    error.setText(res.getString(R.string.ConfigUsersErrorText17));
		    		error.invalidate();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				strPassword1 = password1.getText().toString();
				strPassword2 = password2.getText().toString();
	        	editor.putString("PASSWORD1", strPassword1);
	        	editor.putString("PASSWORD2", strPassword2);
				editor.commit(); // Very important
				// Matching fields accept the password. Two empty fields also match, giving "" and
				// setting the OK flag, but add still refuses a password of one character or less.
				// Fields that differ show the mismatch text once the first field holds more than
				// one character.
				if (strPassword1.equals(strPassword2)){
					newPassword = strPassword1;
					new_password_OK = true;
            		error.setText(res.getString(R.string.ConfigUsersErrorText15));
				}
				else {
					if(strPassword1.length() > 1 ) {
	            		error.setText(res.getString(R.string.ConfigUsersErrorText16));
					}
				}
	    		error.invalidate();
			}
		});	
		password2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (start == 0 && before == 1 && count == 0) {
            		return;
				} else {
                    error.setText(res.getString(R.string.ConfigUsersErrorText17));
		    		error.invalidate();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Works like the first watcher, except that the mismatch text depends on the
				// length of the second field.
				strPassword1 = password1.getText().toString();
				strPassword2 = password2.getText().toString();
	        	editor.putString("PASSWORD1", strPassword1);
	        	editor.putString("PASSWORD2", strPassword2);
				editor.commit(); // Very important
				if (strPassword1.equals(strPassword2)){
					newPassword = strPassword1;
					new_password_OK = true;
            		error.setText(res.getString(R.string.ConfigUsersErrorText15));
				} 
				else {
					if (strPassword2.length() > 1) 
	            		error.setText(res.getString(R.string.ConfigUsersErrorText16));
				}
	    		error.invalidate();
			}

		});	
	}

	@Override 
	protected void onStart() { 
	    super.onStart(); 
	} 

	@Override 
	protected void onStop() { 
	    super.onStop(); 
		}

	@Override
	public Bundle onSaveInstanceState() {
		// Returns an empty bundle; the typed state lives in the preferences file instead and is
		// restored in onCreate.
		Bundle bundle = new Bundle();
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * The D-pad center key becomes a click on the users layout. false is returned for every key,
	 * which reports the key as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		{
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (usersLayout != null){
					usersLayout.performClick();
				}
				break;
			}
		}
		return false;
	}

	public void showRestauredData() {
	}

	/**
	 * Counts rows with SELECT COUNT(*). The table name is concatenated into the SQL, so it must be
	 * a plain table name such as "users". The compiled statement is closed before returning.
	 */
	public long RowsInTable (SQLiteDatabase db, String tablename)
	{
	    SQLiteStatement logSt = null;
	    long res = 0;
		String query="SELECT COUNT(*) FROM " + tablename;
		logSt = db.compileStatement(query);
	    res = logSt.simpleQueryForLong();  
	    logSt.close();
	    return res;
	}

	/**
	 * Redraws the category table from cat_elem. Each element gets an inflated row whose checkbox
	 * id is its position, so the clicker can map a click back to cat_elem. Call it after any
	 * change to cat_elem or to its selected flags.
	 */
	public void ShowCategories(){

		cattable.removeAllViews();
		for (int i = 0; i < cat_elem.size(); i++) {
			
			// Each row is inflated without a parent and added to the table at the end of its pass.
			catrow = (TableRow) LayoutInflater.from(context).inflate(R.layout.category_row, null);
			catcb[i] = (CheckBox) catrow.findViewById(R.id.category_selected);
			catcb[i].setId(i);
			// The box is checked before the listener is attached, so drawing a ticked row does not
			// fire the clicker.
			catcb[i].setChecked((boolean) cat_elem.get(i).isSelected());
			catcb[i].setOnCheckedChangeListener(new myCheckBoxChangeClicker());
			catnam[i] = (TextView) catrow.findViewById(R.id.category_child_Name);
			catnam[i].setText((String)(cat_elem.get(i).getName()));
			switch(text_size) {
				case 1 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
					catnam[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
					break;
				case 2 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
					catnam[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				case 3 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
					catnam[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 4 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
					catnam[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 5 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
					catnam[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 6 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
					catnam[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 7 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
					catnam[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 8 : // Tiny = 1; Smaller = 2; Small = 3; Normal = 4; Large = 5; Larger = 6; Huge = 7; Gigantic = 8;
					catnam[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
				default:
					catnam[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;        		        	
			}
			
			if (i == 0) {
				catcb[i].requestFocus();
			}
			cattable.addView(catrow);
		}
		cattable.invalidate();
		cattable.requestLayout();
		
		
		// When the table gains focus, focus moves on to the first checkbox if any row exists. Each
		// redraw installs this listener again, replacing the previous one.
		cattable.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(final View v, boolean hasFocus) {
	            v.post(new Runnable() {
	                @Override
	                public void run() {
	                    if (v.hasFocus()) {
	                    	cattable.setFocusable(true);
	                    	if (cat_elem.size() > 0) {
    							catcb[0].requestFocus();
	                    	}
	                    }
	                }
	            });
	        }
		});
		cattable.setFocusable(true);
		cattable.setVisibility(View.VISIBLE);

	}

	/**
	 * Checking or unchecking a box updates the matching CatElem; add, modify, delete and the
	 * switch also clear the selections.
	 */
	class myCheckBoxChangeClicker implements CompoundButton.OnCheckedChangeListener
	{
	    /**
	     * The checkbox id is the row position set in ShowCategories, and ids outside catcb are
	     * ignored. A tick sets the row's selected flag and an untick clears it.
	     */
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	    {
	    	if (isChecked) {
			    if(buttonView.getId() >= 0 && buttonView.getId() < catcb.length){
		    		catcb[buttonView.getId()].setChecked(isChecked);
		    		cat_elem.get(buttonView.getId()).setSelected(isChecked);
			    }
	    	} else if (buttonView.getId() >= 0 && buttonView.getId() < catcb.length) {
	    		cat_elem.get(buttonView.getId()).setSelected(false);
	    	}
	    }
		
	}
	
	@Override
	public void onBackPressed(){
	    // Back is ignored while the save transaction runs, so the dialog cannot close mid-save.
	    if(!savingDB) {
	    	super.onBackPressed();
	    }
	}
	
	/**
	 * Loads users and categories from the database into the static lists and publishes them to
	 * ServiceParams. It runs on the pool executor while onCreate waits on it.
	 */
	public class getUsers extends AsyncTask<Void, String, Boolean> {

		boolean result = false;

		/**
		 * Runs inside a non-exclusive transaction. If the transaction cannot start, the load flag
		 * is cleared before the exception is rethrown, so add, modify and delete are not left
		 * blocked. Query errors are swallowed, leaving whatever lists were built so far.
		 */
		protected Boolean doInBackground(Void... args) {
			cat_cat = new ArrayList<Integer>(); // category categroy: from 0 to
			cat_name = new ArrayList<String>();
            try {
                dbW.beginTransactionNonExclusive();
            } catch (RuntimeException e) {
                getUsersRunning = false;
                throw e;
            }
	    	try {
		        Cursor cursor = null;
				query = "SELECT * FROM users";
			    try {
				    cursor = dbW.rawQuery(query, null);
				    // The user lists are replaced only when the table has at least one row; an
				    // empty table keeps the lists taken from ServiceParams.
				    if (cursor.moveToFirst()) { // userlist found
				        user_name = new ArrayList<String>();	// user name		
				    	user_pswd = new ArrayList<String>(); // user password		
				    	user_catg = new ArrayList<String>(); // user categories	
				    	user_phone = new ArrayList<String>(); // user phone 
				       	user_email = new ArrayList<String>(); // user Email 		
			        	String password = "";
			            do {
				        	user_name.add(cursor.getString(cursor.getColumnIndex("userName")));
				        	password = ""; // a row that does not decrypt gets no password, not the previous one
				        	try {
					        	// Each stored password is decrypted with the same key used when
					        	// saving.
					        	password = SimpleCrypto.decrypt("PLACEHOLDER_CRYPTO_KEY", cursor.getString(cursor.getColumnIndex("userPswd")));
							} catch (Exception e) {
							}
				        	user_pswd.add(password);
				        	user_catg.add(cursor.getString(cursor.getColumnIndex("userCategories")));
				        	user_phone.add(cursor.getString(cursor.getColumnIndex("userPhone")));
				        	user_email.add(cursor.getString(cursor.getColumnIndex("userEmail")));
			            } while (cursor.moveToNext());
				    }
			    } catch (Exception e) {
			    } finally {
			        if (cursor != null) {
				          try {
				            cursor.close();
				          } catch (Exception e2) {
				          }
				    }
			    }

			    query = "SELECT * FROM categories";
			    try {
				    cursor = dbW.rawQuery(query, null);
				    // Category names and ids are read in row order. With no rows, cat_name stays
				    // empty and onCreate falls back to the three built-in names.
				    if (cursor.moveToFirst()) { // Category list found
				    	cat_name = new ArrayList<String>(); // category name
				    	cat_cat = new ArrayList<Integer>(); // category categroy: from 0 to
			            do {
			        		cat_name.add(cursor.getString(cursor.getColumnIndex("categoryName")));
			        		cat_cat.add(cursor.getInt(cursor.getColumnIndex("categoryCat")));
			            } while (cursor.moveToNext());
				    }
			    } catch (Exception e) {
			    } finally {
			        if (cursor != null) {
				          try {
				            cursor.close();
				          } catch (Exception e2) {
				          }
				    }
			    }
			    // The transaction is marked successful and ServiceParams is updated before
			    // endTransaction runs in the finally block.
			    dbW.setTransactionSuccessful();
				srvparms.setUserNames(user_name);
				srvparms.setUserPswd(user_pswd);
				srvparms.setUserCatg(user_catg);
				srvparms.setUserPhone(user_phone);
				srvparms.setUserEmail(user_email);
		   		srvparms.setCategoryNames(cat_name);
				srvparms.setCategoryCat(cat_cat);
			} finally {
		        if(dbW != null) {
		        	dbW.endTransaction();
		        }
		    }
	    	// Cleared here on the normal path; result keeps its initial false.
	    	getUsersRunning=false;
			return result;
	    }			        
			
		/**
		 * Nothing happens after the load; onCreate reads the lists directly once get() returns.
		 */
		protected void onPostExecute(Boolean dataRestaured) {
		}
	}
	
	public class getDbParms extends AsyncTask<Void, String, Boolean> {

		boolean result = false;
		String prev_language = "";
		
		/**
		 * Only clears getDbParmsRunning and returns result, which stays false, so onPostExecute
		 * does not call showRestauredData.
		 */
		protected Boolean doInBackground(Void... args) {
			getDbParmsRunning = false;
			return result;
		}			        
			
		protected void onPostExecute(Boolean dataRestaured) {
			if(dataRestaured) {
				showRestauredData();
			}
		}
	}
	
	/**
	 * A transformation method for hidden password
	 * 
	 */
	public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod 
	{ 
	    /**
	     * Shows every character of a password field as an asterisk: charAt returns '*' for each
	     * index and length follows the real text, so the shown width matches the typed password.
	     */
	    @Override
	    public CharSequence getTransformation(CharSequence source, View view) { 
	        return new PasswordCharSequence(source); 
	    } 
	    private class PasswordCharSequence implements CharSequence { 
	        private CharSequence mSource; 
	        public PasswordCharSequence(CharSequence source) { 
	            mSource = source; // Store char sequence 
	        } 
	        public char charAt(int index) { 
	            return '*'; // This is the important part 
	        } 
	        public int length() { 
	            return mSource.length(); // Return default 
	        } 
	        public CharSequence subSequence(int start, int end) { 
	            return mSource.subSequence(start, end); // Return default 
	        } 
	    } 
	} 
			
}
