/*
 * Creates and opens the app's SQLite database and supplies one-row writers for its tables.
 * onCreate makes every table and view only when it is missing, so onUpgrade can simply run it
 * again: an older database keeps its rows and gains whatever tables it lacks. Each static writer
 * fills a ContentValues with one row and inserts it into the database the caller passes, such as
 * the writable one loadSettings stores in ServiceParams. The media and external writers build
 * their column names from the table name, so one method serves each family of tables.
 */
package com.lorvivan.exportit.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvivan.exportit.R;

/**
 * The app's SQLite database "exportit.db": settings (parms), the served item tables, users and
 * categories, comments, external URLs, site certificates and port mappings.
 */
public class exportitDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "exportit.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open; since every
	 * CREATE there uses IF NOT EXISTS, a column added to a table that already exists does not
	 * reach older databases.
	 */
	private static final int DB_VERSION = 12;

	/**
	 * Each name is both the table name and its column prefix: table video gets video_id,
	 * video_title and so on.
	 */
	private static final String[] MEDIA_TABLES = {"video", "audio", "image", "ebook", "subtitle"};
	/**
	 * The prefix takes an underscore only before _id; the other columns join it directly, for
	 * example externalvideoTitle and externalvideoUrl.
	 */
	private static final String[] EXTERNAL_TABLES = {"externalvideo", "externalaudio", "externalimage", "externalebook"};
	/**
	 * These names are views over table categories, so they can be read but not written; new
	 * categories go into categories itself.
	 */
	private static final String[] CATEGORY_TABLES = {"categories1", "categories2", "categories3", "categories4"};

	/**
	 * Kept only so that onCreate can read the built-in category names from the string resources.
	 */
	private final Context context;

	public exportitDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// parmValue must stay the third column: readers take it by index 2
		db.execSQL("CREATE TABLE IF NOT EXISTS parms (parm_id INTEGER PRIMARY KEY AUTOINCREMENT, parmName TEXT UNIQUE, parmValue TEXT)");
		for (String t : MEDIA_TABLES) {
			// Ids are stored as TEXT here but as INTEGER in the external tables, and the category
			// is an INTEGER in both.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (" + t + "_id TEXT, " + t + "_title TEXT, " + t + "_path TEXT, "
					+ t + "_url TEXT, " + t + "_duration TEXT, " + t + "_category INTEGER, " + t + "_selected INTEGER)");
		}
		// There is no key, so the table keeps duplicate user names; a user's row is appended again
		// rather than replaced.
		db.execSQL("CREATE TABLE IF NOT EXISTS users (userName TEXT, userPswd TEXT, userCategories TEXT, userPhone TEXT, userEmail TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS categories (categoryCat INTEGER, categoryName TEXT)");
		// The media list reads each group's categories from its own table: all are the one list
		// that ConfigUsers keeps and the sharing page gives items.
		for (String t : CATEGORY_TABLES) {
			// With IF NOT EXISTS, a view that already exists is left unchanged even if this
			// definition changes.
			db.execSQL("CREATE VIEW IF NOT EXISTS " + t + " AS SELECT categoryCat, categoryName FROM categories");
		}
		// The three built-in categories at their positions, as ConfigUsers saves them
		if (DatabaseUtils.queryNumEntries(db, "categories") == 0) {
			// The count check above runs these only on an empty table, so the rerun by onUpgrade
			// never adds them twice; the names are taken from the resources of the language in use
			// when the table is first filled.
			addCategory(db, 0, context.getString(R.string.AccLvlCat1));
			addCategory(db, 1, context.getString(R.string.AccLvlCat2));
			addCategory(db, 2, context.getString(R.string.AccLvlCat3));
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS comments (comment_id INTEGER, commentText TEXT, commentCat INTEGER, commentGroup TEXT, "
				+ "commentFileName TEXT, commentUserName TEXT, commentDate TEXT, commentTime TEXT, commentLang TEXT)");
		for (String t : EXTERNAL_TABLES) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (" + t + "_id INTEGER, " + t + "Title TEXT, " + t + "Url TEXT, "
					+ t + "Mime TEXT, " + t + "Encoding TEXT, " + t + "Length INTEGER, " + t + "Category INTEGER, " + t + "Selected INTEGER)");
		}
		// Rows are read back ordered by sitecertificate_id, so that id sets the order of the date
		// and domain lists in ServiceParams.
		db.execSQL("CREATE TABLE IF NOT EXISTS sitecertificate (sitecertificate_id INTEGER, sitecertificateDate TEXT, sitecertificateIpAddr TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS portmapping (portmapping_id INTEGER, portmappingName TEXT, portmappingNumber INTEGER, "
				+ "portmappingProtocol TEXT, portmappingLease INTEGER, portmappingHost TEXT, portmappingOrder INTEGER, "
				+ "portmappingText TEXT, portmappingFlag INTEGER, portmappingPriority INTEGER)");
	}

	/**
	 * Nothing is dropped or migrated here, whatever oldVersion and newVersion are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// keep the stored rows, add the tables an older version lacks
		onCreate(db);
	}

	/** Stores a setting, replacing the row of the same name. */
	public static void addParm(SQLiteDatabase db, String name, String value) {
		ContentValues values = new ContentValues();
		values.put("parmName", name);
		values.put("parmValue", value);
		// The conflict is on the UNIQUE parmName: REPLACE deletes the old row and inserts a new
		// one, so the setting gets a new parm_id each time it is saved.
		db.insertWithOnConflict("parms", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Adds a row of table users; the password comes as its stored (encrypted) form. */
	public static void addUser(SQLiteDatabase db, String name, String pswd, String catg, String email, String phone) {
		ContentValues values = new ContentValues();
		values.put("userName", name);
		values.put("userPswd", pswd);
		values.put("userCategories", catg);
		values.put("userEmail", email);
		values.put("userPhone", phone);
		// Unlike addParm this only appends, and insert reports a failure by returning -1 rather
		// than throwing, which is ignored here.
		db.insert("users", null, values);
	}

	/** Adds a row of table categories. */
	public static void addCategory(SQLiteDatabase db, int cat, String name) {
		ContentValues values = new ContentValues();
		values.put("categoryCat", cat);
		values.put("categoryName", name);
		// The numbers 0, 1 and 2 are used by the built-in categories from onCreate; another row
		// with one of them is stored beside them, not in place of them.
		db.insert("categories", null, values);
	}

	/** Adds a row of table sitecertificate; the domain goes into column sitecertificateIpAddr. */
	public static void insertSiteCertificate(SQLiteDatabase db, int id, String date, String domain) {
		ContentValues values = new ContentValues();
		values.put("sitecertificate_id", id);
		values.put("sitecertificateDate", date);
		values.put("sitecertificateIpAddr", domain);
		// The domain name is written into the column named for an IP address; loadSiteCertificates
		// reads it from there as the domain.
		db.insert("sitecertificate", null, values);
	}

	/** Adds a row of table comments. */
	public static void insertComment(SQLiteDatabase db, int id, String text, int cat, String group, String fileName,
			String userName, String date, String time, String lang) {
		ContentValues values = new ContentValues();
		values.put("comment_id", id);
		values.put("commentText", text);
		values.put("commentCat", cat);
		values.put("commentGroup", group);
		values.put("commentFileName", fileName);
		values.put("commentUserName", userName);
		values.put("commentDate", date);
		values.put("commentTime", time);
		values.put("commentLang", lang);
		db.insert("comments", null, values);
	}

	/** Adds a row of table portmapping. */
	public static void insertPortMapping(SQLiteDatabase db, int id, String name, int number, String protocol, int lease,
			String host, int order, String text, int flag, int priority) {
		ContentValues values = new ContentValues();
		values.put("portmapping_id", id);
		values.put("portmappingName", name);
		values.put("portmappingNumber", number);
		values.put("portmappingProtocol", protocol);
		values.put("portmappingLease", lease);
		values.put("portmappingHost", host);
		values.put("portmappingOrder", order);
		values.put("portmappingText", text);
		values.put("portmappingFlag", flag);
		values.put("portmappingPriority", priority);
		db.insert("portmapping", null, values);
	}

	/**
	 * Each wrapper only picks the table, so all five media tables share the same column layout and
	 * write path.
	 */
	public static void addVideo(SQLiteDatabase db, Listelement item) { addItem(db, "video", item); }
	public static void addAudio(SQLiteDatabase db, Listelement item) { addItem(db, "audio", item); }
	public static void addImage(SQLiteDatabase db, Listelement item) { addItem(db, "image", item); }
	public static void addeBook(SQLiteDatabase db, Listelement item) { addItem(db, "ebook", item); }
	public static void addSubtitle(SQLiteDatabase db, Listelement item) { addItem(db, "subtitle", item); }

	/** Appends one row to a media table (video, audio, image, ebook or subtitle). */
	private static void addItem(SQLiteDatabase db, String t, Listelement item) {
		ContentValues values = new ContentValues();
		values.put(t + "_id", item.getId());
		values.put(t + "_title", item.getTitle());
		values.put(t + "_path", item.getPath());
		values.put(t + "_url", item.getUrl());
		values.put(t + "_duration", item.getDuration());
		values.put(t + "_category", item.getCategory());
		// The selected flag becomes 1 or 0 in the INTEGER column.
		values.put(t + "_selected", item.isSelected() ? 1 : 0);
		db.insert(t, null, values);
	}

	/**
	 * Here the selected flag comes in already as an int and is stored exactly as given.
	 */
	public static void addExternalVideo(SQLiteDatabase db, int id, String title, String url, String mime, String encoding, int length, int category, int selected) {
		addExternal(db, "externalvideo", id, title, url, mime, encoding, length, category, selected);
	}
	public static void addExternalAudio(SQLiteDatabase db, int id, String title, String url, String mime, String encoding, int length, int category, int selected) {
		addExternal(db, "externalaudio", id, title, url, mime, encoding, length, category, selected);
	}
	public static void addExternalImage(SQLiteDatabase db, int id, String title, String url, String mime, String encoding, int length, int category, int selected) {
		addExternal(db, "externalimage", id, title, url, mime, encoding, length, category, selected);
	}
	public static void addExternalEbook(SQLiteDatabase db, int id, String title, String url, String mime, String encoding, int length, int category, int selected) {
		addExternal(db, "externalebook", id, title, url, mime, encoding, length, category, selected);
	}

	/** Appends one row to an external URL table (externalvideo, externalaudio, externalimage or externalebook). */
	private static void addExternal(SQLiteDatabase db, String t, int id, String title, String url, String mime, String encoding, int length, int category, int selected) {
		ContentValues values = new ContentValues();
		values.put(t + "_id", id);
		values.put(t + "Title", title);
		values.put(t + "Url", url);
		values.put(t + "Mime", mime);
		values.put(t + "Encoding", encoding);
		values.put(t + "Length", length);
		values.put(t + "Category", category);
		values.put(t + "Selected", selected);
		// As in addItem, a failed insert gives -1, which is not checked, and rows are appended
		// without a check for a duplicate id or URL.
		db.insert(t, null, values);
	}
}
