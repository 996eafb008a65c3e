package com.lorvivan.exportit.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.exportit.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Configure is used as a Presentation layer to modify eXport-it
 * set of variables and save it to DataBase
 **/

public class Configure extends Dialog {

    /**
     * These fields are static, so every Configure instance shares their values and a new dialog
     * starts from the last ones set.
     */
    private static Messenger outMessenger;
    private static boolean sms = false;
    private static boolean email = false;
    private static SQLiteDatabase dbW = null;
    private static exportitDB dbHelper = null;
    private static Messenger CM = null;
    private static boolean DataCollectionRunning = false;
    private static boolean DataUpdateRunning = false;
    private static boolean WifiAP = false;
    private static String WifiApSSID = "";
    private static String WifiApKey = "";
    private static boolean enableMulticast = false;
    private static int imageDisplayDelay = 4;

    private TextView ConfigText1;
    private TextView ConfigText2;
    private TextView ConfigText3;
    private TextView ConfigText4;
    private TextView ConfigText5;
    private TextView ConfigText7;
    private TextView wifiApSSID;
    private TextView wifiApKey;
    private TextView clubDescription;
    private TextView clubWebUrl;

    private CheckBox Scanselect;
    private CheckBox DefaultHomePage;

    private Spinner FileName;
    private Spinner TextSize;
    private Spinner ImageFileName;

    private File[] files;

    private Resources res;

    private ServiceParams srvparms;
    private Boolean Scanselected;
    private String language = "en";
    private String language_prev = "en";
    private boolean language_changed = false;

    private int port = 8192;
    private String ServerName = "eXport-it";
    private int MediaServerport = 49152;
    private int TcpBufferSizeKb = 64;
    private int external_port = 0;
    private int https_port = 0;

    private int maxLine = 100;
    private String YourHomePage = "";
    private boolean defaultHomePage = true;

    int i = 0;

    private String wk_zone = "";
    private int text_size = 3;
    ConfigUsers configusers = null;
    ConfigPage2 configpage2 = null;
    private boolean DBisUsable = false;
    private boolean noHttp = false;
    private String css_profile = "";
    private boolean selfSigned = false;
    private boolean NoExtAccess = false;
    private int buffer_nb = 4;
    private boolean savingDB = false;
    private boolean IPv6 = false;
    private String ClubMessage = "";
    private Boolean ClubSelect = false;
    private String ClubImageFile = "";
    private String ClubWebUrl = "www.export-it.club";
    private int image_idx = 0;
    private Context context;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
         // During a save the stop is ignored, which keeps the sub-dialogs open.
         if(!savingDB) {
        super.onStop();
        if (configusers != null) configusers.cancel();
            if (configpage2 != null) configpage2.cancel();
        }
    }


    public void saveconfig() {

        // language_changed compares against the language of the previous save, not the stored one.
        if(!(language.equals(language_prev))) {
            language_changed = true;
            language_prev = language;
        } else {
            language_changed = false;
        }

        ServerName = ConfigText1.getText().toString();
        // isDigitsOnly does not bound the length, so a digit string above Integer.MAX_VALUE, such
        // as "99999999999", makes parseInt throw.
        if (ConfigText2.getText().toString().length() > 0 &&
            TextUtils.isDigitsOnly(ConfigText2.getText().toString()))
            port = Integer.parseInt(ConfigText2.getText().toString());
        else
            port = 8192;
        // An empty or non-digit entry keeps the previous maxLine rather than a default. The result
        // is then raised to at least 5, so "2" is stored as 5.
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
        // Unlike the HTTP port, which falls back to 8192, an empty or non-digit media server port
        // becomes 0.
        if (ConfigText5.getText().toString().length() > 0 &&
            TextUtils.isDigitsOnly(ConfigText5.getText().toString()))
            MediaServerport = Integer.parseInt(ConfigText5.getText().toString());
        else
            MediaServerport = 0;

        YourHomePage = String.valueOf(FileName.getSelectedItem());
        // Every TextSize spinner entry must be a decimal string, or parseInt throws.
        text_size = Integer.parseInt(String.valueOf(TextSize.getSelectedItem()));


        // The "none" entry means no home page and is stored as an empty string.
        if(YourHomePage.equals("none")) YourHomePage = "";

        ClubMessage = clubDescription.getText().toString();
        ClubWebUrl = clubWebUrl.getText().toString();
        if(ClubWebUrl.length() < 5) ClubWebUrl = "www.export-it.club";
        // ClubImageFile changes only when the spinner position differs from image_idx, so an
        // untouched spinner keeps the stored file name.
        if(image_idx != ImageFileName.getSelectedItemPosition()) {
            ClubImageFile = String.valueOf(ImageFileName.getSelectedItem());
        }
        WifiApSSID = wifiApSSID.getText().toString();
        WifiApKey = wifiApKey.getText().toString();

        // While this is true, onStop and onBackPressed are ignored, so the dialog and its
        // sub-dialogs stay open until the write ends.
        savingDB = true;

        dbHelper = srvparms.getDbHelper();
        dbW      = srvparms.getDbW();
        DataCollectionRunning = srvparms.getDataCollectionRunning();
        DataUpdateRunning     = srvparms.getDataUpdateRunning();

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
                // The handle is dropped when it is closed, held by this thread or already inside a
                // transaction, so the beginTransaction below never nests inside someone else's
                // work on this thread. A dropped handle means nothing is written.
                if(!dbW.isOpen() || dbW.isDbLockedByCurrentThread() || dbW.inTransaction()) {
                    dbW = null;
                } else DBisUsable = true;
            }
        }

        // Every parameter is written in one transaction: if any addParm throws, endTransaction
        // runs without setTransactionSuccessful, the whole batch rolls back, and the exception
        // skips the srvparms updates below.
        if (dbW != null) {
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

                // Booleans are stored as "1" or "0" strings.
                if (defaultHomePage) exportitDB.addParm(dbW, "DefaultHomePageSelected", Integer.toString(1));
                else exportitDB.addParm(dbW, "DefaultHomePageSelected", Integer.toString(0));
                // Scanselected is a Boolean and is unboxed here, so it must be set before saving.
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

            // The in-memory parameters are updated only after a commit, so srvparms never holds
            // values that failed to reach the database.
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
        savingDB = false;

        // The toast and the 9500 message follow every save, even when no usable database handle
        // was found and nothing was stored.
        wk_zone = res.getString(R.string.config_saved);
        Toast.makeText(context, wk_zone, Toast.LENGTH_SHORT).show();

        try {
            Message message = Message.obtain(null, 9500, 0, 0, "OK");
            if(outMessenger != null) outMessenger.send(message);
        }
        catch (RemoteException e) {}
        catch (RuntimeException e) {}
    }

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



    public ArrayList<String> getListOfFiles(String dirPath) {
        File dir = new File(dirPath);
        ArrayList<String> fileList = new ArrayList<String>();
        Process(dir, fileList);
          return fileList;
    }

    /**
     * Walks dir recursively and appends the path of every .html or .htm file; a dir that is
     * neither a file nor a directory adds nothing.
     */
    public void Process(File dir, ArrayList<String> fileList) {
        final ArrayList<String> exts = new ArrayList<String>() {{
            add("html");
            add("htm");
        }};
        if (dir.isFile()) {
            // Matching is case-sensitive, so "index.HTML" is skipped. A name without a dot yields
            // the whole path as its extension and is skipped too.
            String extensionStr = dir.getPath().substring(dir.getPath().lastIndexOf(".") + 1);
            if (exts.contains(extensionStr)) fileList.add(dir.getPath());
        }
        else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null for an unreadable directory, which is then skipped.
            if(files != null) {
                for (int i = 0; i < files.length; i++) {
                    Process(files[i], fileList);
                }
            }
        }
    }

    public boolean isTableExisting(SQLiteDatabase db, String tableName) {        // check DB table exists
        // The name is bound as a parameter, and any row in sqlite_master with that tbl_name counts
        // as existing.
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

    public long RowsInTable(SQLiteDatabase db, String tableName) {
        SQLiteStatement statement = null;
        long rows = 0;
        // The table name goes into the SQL text as given, so it must name an existing table or
        // compileStatement throws.
        statement = db.compileStatement("SELECT COUNT(*) FROM " + tableName);
        rows = statement.simpleQueryForLong();
        return rows;
    }

    @Override
    public void onBackPressed() {
        if(!savingDB) super.onBackPressed();
    }

    public static Messenger getConfigMessenger() { return CM; }
}
