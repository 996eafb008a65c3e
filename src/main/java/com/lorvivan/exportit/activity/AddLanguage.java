/*
 * Shows a dialog with two radio-button lists, the language packs not yet installed and those
 * installed, and asks the Play Core SplitInstallManager to install the checked ones or to
 * uninstall one installed pack later. onCreate splits the language table into the two lists using
 * the indices ServiceParams reports. The add button then either gathers every checked
 * not-installed row and sends ADD_NEXT_TASK, or sends DELETE_TASK_NEXT for the checked installed
 * row. incomingHandler runs the work as a chain of messages: each install result, whether from the
 * task listeners or the session-state listener, moves task_idx on to the next language; a finished
 * delete goes straight to UPDATE_TABLES. UPDATE_TABLES rebuilds both lists from the manager and
 * posts STOP_EVERYTHING three seconds later, which closes the progress dialogs and unregisters the
 * listener.
 */
package com.lorvivan.exportit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvivan.exportit.R;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A full-screen translucent dialog with no title bar. Its row lists are static, so every instance
 * shares them, and onCreate and UPDATE_TABLES replace them rather than clear them. Install and
 * delete steps never run inside a click: they are queued as messages to incomingHandler through
 * addLanguageMessenger.
 */
public class AddLanguage extends Dialog {

    //  Start of variable declarations - GENERAL
    public static final int ADD_NEXT_TASK = 2101;
    /**
     * Message codes that incomingHandler switches on. ADD_NEXT_TASK, just above, starts or
     * continues the install chain. The success and failure codes carry task_idx or LangToBeDeleted
     * in arg1 and an error code in arg2.
     */
    public static final int TASK_SUCCESSFULL = 2102;
    public static final int TASK_FAILURE = 2103;
    public static final int STOP_EVERYTHING = 2104;
    public static final int UPDATE_TABLES = 2105;
    public static final int DELETE_TASK_NEXT = 2106;
    public static final int DELETE_TASK_SUCCESSFULL = 2107;
    public static final int DELETE_TASK_FAILURE = 2108;
    /**
     * Log tag used by every Log.v call in this class.
     */
    private static final String LOGTAG = "eXportitAddLang";

    /**
     * Display names of the not-installed rows. notInstalledLangIdx holds each row's position in
     * LanguageTab and LangTab, and notInstalledLangCb holds whether the row is checked. All three
     * lists have the same length and order, because a radio button's id is its row position.
     */
    private static ArrayList<String> notInstalledLang = new ArrayList<>();
    private static ArrayList<Integer> notInstalledLangIdx = new ArrayList<>();
    private static ArrayList<Boolean> notInstalledLangCb = new ArrayList<>();
    /**
     * The matching lists for the installed rows. installedLangIdx maps a row of langtable2 back to
     * a table index, which DELETE_TASK_NEXT and the progress text turn into a language tag.
     */
    private static ArrayList<String> installedLang = new ArrayList<>();
    private static ArrayList<Integer> installedLangIdx = new ArrayList<>();
    private static ArrayList<Boolean> installedLangCb = new ArrayList<>();
    /**
     * Table indices of the languages checked when the add button was pressed. task_idx walks this
     * list one install at a time.
     */
    private static ArrayList<Integer> toBeInstalledLangIdx = new ArrayList<>();

    /**
     * Language tags returned by splitInstallManager.getInstalledLanguages() during UPDATE_TABLES.
     */
    private static Set<String> installedLanguages = new HashSet<>();

    private Activity activity = null;
    /**
     * Created when the field is initialised, so the handler binds to the looper of the thread that
     * constructs the dialog. Every step of the install and delete chains is posted here, which
     * means each step runs after the current callback has returned.
     */
    public final Messenger addLanguageMessenger = new Messenger(new incomingHandler());
    /**
     * Scratch slot for the message about to be sent. Callbacks overwrite it, and inside
     * handleMessage the parameter of the same name shadows it.
     */
    private Message msg;

    private TextView mMessageView = null;
    private TextView mTitleView = null;
    private Button cancelButton = null;
    private Button addButton = null;

    /**
     * Selects the text sizes in onCreate and in the row builders. At the value 4 the title gets 18
     * sp and the message, the buttons and the rows get 14 sp; values outside 1 to 8 fall back to
     * the case-2 sizes.
     */
    private int text_size = 4;  // 1 to 8
    private CharSequence mMessage = "Select the languages you need and press add button ";
    private CharSequence mTitle = " Add languages ";
    private Locale locale = null;
    private Locale syslocale = null;
    private String language = "";
    private String systemlanguage = "en";
    private Resources res;

    /**
     * Language tags in table order. They are passed to Locale when installing or deleting, and
     * matched as tags against SplitInstallManager.getInstalledLanguages() in UPDATE_TABLES. Index
     * i here and index i in LangTab must name the same language. Both arrays hold 88 entries, and
     * every stored index refers to both.
     */
    private String[] LanguageTab = {"af", "ar", "am", "az", "be", "bg", "bn", "bs", "ca", "cs",
            "da", "de", "el", "en", "es", "et", "fa", "fi", "fr", "gu", "ha", "haw", "iw", "hi",
            "hr", "ht", "hu", "hy", "in", "ig", "it", "ja", "jv", "ka", "kk", "km", "kn", "ko", "ku", "ku-IQ", "ky",
            "lo", "lt", "lv", "mg", "mi", "mk", "ml", "mn", "mr", "ms", "my", "nb",
            "ne", "nl", "ny", "pa", "pl", "ps", "pt", "ro", "ru", "sd", "si", "sk", "sl", "sm", "so", "sq", "sr", "su", "sv", "sw",
            "ta", "te", "tg", "th", "tl", "tr", "uk", "ur", "uz", "vi", "yo", "zh", "zh-HK", "zh-TW", "zu"
    };


    /**
     * Row labels, in the same order as LanguageTab. Index 13 is shown as "en - English " and
     * installs the tag "en". UPDATE_TABLES also stores these labels as the names of the
     * InstalledLanguage entries it builds.
     */
    private String[] LangTab = {"af - Afrikaans", "ar - Arabic", "am - Amharic", "az - Azerbaijani", "be - Belarusian", "bg - Bulgarian", "bn - Bengali", "bs - Bosnian", "ca - Catalan", "cs - Czech",
            "da - Danish","de - German","el - Greek","en - English ","es - Spanish","et - Estonian","fa - Persian","fi - Finnish","fr - French","gu - Gujarati",
            "ha - Hausa", "haw - Hawaiian", "he - Hebrew","hi - Hindi", "hr - Croatian", "ht - Haitian Creole", "hu - Hungarian", "hy - Armenian", "id - Indonesian","ig - Igbo",
            "it - Italian","ja - Japanese","jv - Javanese","ka - Georgian","kk - Kazak","km - Khmer","kn -Kannada","ko - Korean","ku - Kurmanji", "ku - Sorani", "ky - Kyrgyz",
            "lo - Lao", "lt - Lithuanian", "lv - Latvian", "mg - Malagasy", "mi - Maori", "mk - Macedonian", "ml - Malayalam","mn - Mongolian","mr - Marathi", "ms - Malay", "my - Burmese","nb - Norwegian",
            "ne - Nepali","nl - Dutch", "ny - Chichewa", "pa - Punjabi","pl - Polish","ps - Pashto","pt - Portuguese","ro - Romanian","ru - Russian","sd - Sindhi","si - Sinhala","sk - Slovak","sl - Slovenian","sm - Samoan","so - Somali","sq - Albanian","sr - Serbian","su - Sundanese","sv - Swedish","sw - Swahili",
            "ta - Tamil", "te - Telugu", "tg - Tajik", "th - Thai", "tl - Tagalog", "tr - Turkish", "uk - Ukrainian", "ur - Urdu", "uz - Uzbek", "vi - Vietnamese", "yo - Yoruba", "zh - Chinese", "zh-HK Trad.Chinese", "zh-TW Trad.Chinese", "zu - Zulu"
    };

    private int language_nb = 0;
    private Boolean L2R = true;
    private Boolean lang_implemented = false;
    private boolean mHasStarted = false;

    private Context context;
    private ServiceParams srvparms = null;
    /**
     * Created lazily by InstallLanguage or DeleteLanguage from the activity that ServiceParams
     * supplies. When it is still null, UPDATE_TABLES treats nothing as installed and offers every
     * table row for install.
     */
    private SplitInstallManager splitInstallManager  = null;

    private RadioGroup langtable1 = null;
    private RadioGroup langtable2 = null;

    /**
     * One slot per row, indexed by row position. 99 slots leave room for the 88-row table, and
     * ShowLanguages1 and ShowLanguages2 replace these arrays on every rebuild.
     */
    private RadioButton[] langrb1 =  new RadioButton[99];
    private RadioButton[] langrb2 =  new RadioButton[99];
    /**
     * Installed languages as InstalledLanguage entries, each with a tag, a LangTab label, a table
     * index and a selected flag. It comes from ServiceParams in onCreate, and UPDATE_TABLES
     * rebuilds it and stores it back there.
     */
    private ArrayList<InstalledLanguage> installed_languages = new ArrayList<>();
    /**
     * Loop counters kept as fields and shared by onCreate, the add button, UPDATE_TABLES and
     * showCurrentProgressDialog1. None of these may call another one while its own loop is
     * running.
     */
    private int i,k=0,j;
    /**
     * Scratch copies of one InstalledLanguage entry, filled while the entries are split into rows.
     */
    private int cur_idx = 0;
    private String cur_lang = "";
    private String cur_name = "";
    private boolean cur_selected = false;
    /**
     * Session id of the install currently waiting for the state listener. 0 means none is waiting.
     * onSuccess sets it, and sendSessionResult clears it so that the session is reported only
     * once.
     */
    private int mySessionID = 0;
    /**
     * Progress dialogs for the install run (1) and the delete run (2). Each is created when its
     * run starts and set back to null when it is dismissed.
     */
    public MyProgressDialog progressDialog1=null;
    public MyProgressDialog progressDialog2=null;
    public boolean add_lang_running=false;
    /**
     * Text shown in progressDialog1, which grows by one line per finished language. progress_msg2
     * is the same for progressDialog2.
     */
    public String progress_msg="";
    public String progress_msg2="";
    /**
     * Set to 16 when a request starts, to 0 when its task succeeds and to 4 when it fails.
     */
    public int rc=16;
    /**
     * Position in toBeInstalledLangIdx of the language being installed. Each TASK_SUCCESSFULL and
     * TASK_FAILURE adds one, and ADD_NEXT_TASK stops the run once it reaches the list size.
     */
    public int task_idx=0;
    /**
     * Pressing the add button sets p to 0 and l to the number of languages selected.
     */
    public int p=0;
    public int l=0;
    /**
     * Posts runnable1 after UPDATE_TABLES. onStop removes anything still pending on it.
     */
    private Handler handler1 = new Handler();
    /**
     * True when the last UPDATE_TABLES got a non-empty tag set from the manager, false when the
     * set was empty or no manager existed.
     */
    private boolean SplitInstalled = true;
    /**
     * True while the add button installs, false while it deletes the checked installed row.
     * Whichever list was checked last decides the mode.
     */
    private boolean AddFunction = true;
    /**
     * 99 marks no language chosen for deletion; a checked row of the installed list sets it and
     * UPDATE_TABLES resets it. The range check in DELETE_TASK_NEXT and the delete button reject it,
     * but showCurrentProgressDialog2 and DELETE_TASK_SUCCESSFULL index installedLangIdx with it
     * directly.
     */
    private int LangToBeDeleted=99;
    /**
     * Guards against a second run starting while one is in progress. Only UPDATE_TABLES clears
     * these flags, once an install run finishes or a delete reports back.
     */
    private boolean AddLanguageInProcess=false;
    private boolean DeleteLanguageInProcess=false;

    //  End of variable declarations

    private ScrollView childScroll1;
    private ScrollView childScroll2;



    /**
     * Only stores the context. The language lists and views are built in onCreate, and the context
     * is later used for resources, radio buttons and progress dialogs.
     */
    public AddLanguage(Context context) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;

    }

    /**
     * Builds both row lists before setContentView, then finds the views, sizes the text, wires the
     * two buttons and fills both radio groups.
     */
    @Override
    protected  void onCreate(Bundle savedInstanceState){
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        srvparms = new ServiceParams();
        installed_languages = srvparms.getInstalledLanguages();
        // The lists are static, so they are replaced here to keep a reopened dialog from appending
        // rows to those of an earlier instance.
        notInstalledLang = new ArrayList<>();
        installedLang= new ArrayList<>();
        notInstalledLangIdx = new ArrayList<>();
        notInstalledLangCb = new ArrayList<>();
        installedLangIdx= new ArrayList<>();
        installedLangCb = new ArrayList<>();
        res = context.getResources();
        // The activity that ServiceParams holds, later passed to
        // SplitInstallManagerFactory.create.
        activity = ServiceParams.getActivity();
        // Split the full table into installed and not-installed rows, using the indices reported
        // by ServiceParams. A null or empty result counts as nothing installed, and every row
        // becomes selectable.
        if (installed_languages != null) {
            if (installed_languages.size() > 0) {
                i = 0;
                while (i < installed_languages.size()) {
                    cur_idx = installed_languages.get(i).getIndex();
                    cur_lang = installed_languages.get(i).getLang();
                    cur_name = installed_languages.get(i).getName();
                    cur_selected = installed_languages.get(i).isSelected();
                    installedLang.add(cur_name);
                    installedLangIdx.add(cur_idx);
                    // Installed rows start unchecked. installedLangCb is only filled here, and its
                    // values are never changed.
                    installedLangCb.add(false);
                    i++;
                }
                // For each table index, scans all installed indices and keeps the index as a
                // not-installed row only when none match. For example, with installed indices 13
                // and 18 the rows for en and fr are skipped, and 86 rows remain in table order.
                if (installedLangIdx.size() > 0) {
                    i = 0;
                    while (i < LangTab.length) {
                        j = 0;
                        boolean matchFound=false;
                        while (j < installedLangIdx.size()) {
                            // get(j) is unboxed because i is an int, so this compares values
                            // rather than Integer references.
                            if (installedLangIdx.get(j) == i) {
                                matchFound=true;
                            }
                            j++;
                        }
                        if (!matchFound) {
                            notInstalledLang.add(LangTab[i]);
                            notInstalledLangIdx.add(i);
                            notInstalledLangCb.add(false);
                        }
                        i++;
                    }
                } else {
                    // Installed entries were present but produced no indices, so every table row
                    // becomes selectable.
                    i = 0;
                    while (i < LangTab.length) {
                        notInstalledLang.add(LangTab[i]);
                        notInstalledLangIdx.add(i);
                        notInstalledLangCb.add(false);
                        i++;
                    }
                }
            } else {
                i = 0;
                while (i < LangTab.length) {
                    notInstalledLang.add(LangTab[i]);
                    notInstalledLangIdx.add(i);
                    notInstalledLangCb.add(false);
                    i++;
                }
            }
        } else {
            i = 0;
            while (i < LangTab.length) {
                notInstalledLang.add(LangTab[i]);
                notInstalledLangIdx.add(i);
                notInstalledLangCb.add(false);
                i++;
            }
        }
        // The views are looked up only after the layout is set, because findViewById returns null
        // before that.
        setContentView(R.layout.add_language_dialog);
        mTitleView = (TextView) this.findViewById(R.id.dialogtitle);
        mMessageView = (TextView) this.findViewById(R.id.message);
        cancelButton=(Button) this.findViewById(R.id.progressCancel);
        addButton=(Button) this.findViewById(R.id.add);
        addButton.setText(res.getString(R.string.add_language_add));
        langtable1 = (RadioGroup) this.findViewById(R.id.fullList);
        childScroll1 = (ScrollView) this.findViewById(R.id.child_scroll1);
        // Each list scrolls inside an enclosing scroll area. Asking the parent not to intercept
        // keeps it from taking over a drag that starts in the list. Returning false lets the
        // ScrollView still handle the event itself.
        childScroll1.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
        langtable2 = (RadioGroup) this.findViewById(R.id.currentList);
        childScroll2 = (ScrollView) this.findViewById(R.id.child_scroll2);
        childScroll2.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });

        // The title is always 4 sp larger than the message and the buttons. The default case gives
        // the same sizes as case 2.
        switch (text_size) {
            case 1:
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                break;
            case 2:
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
            case 3:
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case 4:
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case 5:
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case 6:
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case 7:
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            case 8:
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                break;
            default:
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                break;
        }
        // Dismisses only this dialog. Messages already queued to incomingHandler are still
        // handled.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddFunction is false when the button is not in add mode: a row of the installed
                // list was checked, and the button deletes that language. Any checked row in the
                // not-installed list sets it back to true.
                if (!(AddFunction)) {
                    // Does nothing while a delete runs, or when the checked row index is no longer
                    // inside the installed list (99 after UPDATE_TABLES).
                    if (DeleteLanguageInProcess || (LangToBeDeleted >= installedLangIdx.size()))
                        return;
                    // The flag is set before the message is queued, so a second press made before
                    // the handler runs is ignored.
                    DeleteLanguageInProcess = true;
                    // The dialog is built first because its text reads the installed row that
                    // LangToBeDeleted names, before UPDATE_TABLES resets it.
                    showCurrentProgressDialog2();
                    try {
                        addLanguageMessenger.send(Message.obtain(null, DELETE_TASK_NEXT, 0, 0, "OK"));
                    } catch (RemoteException e) {
                    }
                    return;
                }

                // A run in progress ignores further presses until UPDATE_TABLES clears the flag.
                if (AddLanguageInProcess)
                    return;
                else
                    AddLanguageInProcess = true;

                // Collects the table index of every checked not-installed row. For example, with
                // only index 0 installed the rows start at ar; checking rows 0 and 2 gives [1, 3],
                // so ar and then az are installed.
                toBeInstalledLangIdx = new ArrayList<>();
                i = 0;
                while (i < notInstalledLangCb.size()) {
                    if (notInstalledLangCb.get(i))
                        toBeInstalledLangIdx.add(notInstalledLangIdx.get(i));
                    i++;
                }

                // With nothing checked l is 0, and ADD_NEXT_TASK goes straight to UPDATE_TABLES,
                // which still rebuilds the lists and closes the progress dialog after the delay.
                p=0;
                task_idx=0;
                l=toBeInstalledLangIdx.size();

                // Shown before the first message so that TASK_SUCCESSFULL and TASK_FAILURE find
                // progressDialog1 and append their lines to it.
                showCurrentProgressDialog1();
                msg = Message.obtain(null,ADD_NEXT_TASK, 0, 0, "OK");
                if (addLanguageMessenger != null) {
                    try {
                        addLanguageMessenger.send(msg);
                    } catch (RemoteException e) {
                    }
                }

            }
        });

        if ((langtable1 != null) && (childScroll1 != null))
            ShowLanguages1();

        if ((langtable2 != null) && (childScroll2 != null))
            ShowLanguages2();

    }

    /**
     * mHasStarted follows the dialog's started state: true here and false again in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        mHasStarted = true;
    }

    /**
     * Removing runnable1 keeps a pending STOP_EVERYTHING from being sent after the dialog has
     * stopped. removeCallbacksAndMessages(null) clears anything else queued on handler1 as well.
     */
    @Override
    protected void onStop(){
        super.onStop();
        mHasStarted = false;
        if (handler1 !=null) {
            handler1.removeCallbacks(runnable1);
            handler1.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Keeps notInstalledLangCb in step with the rows of langtable1. Because the rows sit in a
     * RadioGroup, checking one row unchecks the previous one, and this listener then records false
     * for that row. Any check here switches the button back to add mode.
     */
    class myRadioButtonChangeClicker1 implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton choice, boolean status) {
            if (status) {
                AddFunction = true;
                addButton.setText(res.getString(R.string.add_language_add));
                addButton.invalidate();
            }
            // The id is the row position set in ShowLanguages1, so ids outside the checkbox list
            // are ignored.
            if ((choice.getId() >= 0) && (choice.getId() < notInstalledLangCb.size())) {
                langrb1[choice.getId()].setChecked(status);
                int choice_id = choice.getId();
                notInstalledLangCb.set(choice_id, status);
            }
        }
    }


    /**
     * Rebuilds langtable1 from notInstalledLang, with one radio button per row. The button id is
     * the row position, which is how myRadioButtonChangeClicker1 maps a click back to
     * notInstalledLangCb.
     */
    public void ShowLanguages1() {

        langtable1.removeAllViews();
        langrb1 =  new RadioButton[99];
        for (int i = 0; i < notInstalledLang.size(); i++) {
            langrb1[i] = new RadioButton(context);
            langrb1[i].setTextColor(Color.rgb(10, 10, 10));
            langrb1[i].setText(notInstalledLang.get(i));
            langrb1[i].setId(i);
            langtable1.addView(langrb1[i]);
            // The listener is attached after addView, so it does not replace the RadioGroup's own
            // handling of the button's checked state.
            langrb1[i].setOnCheckedChangeListener(new myRadioButtonChangeClicker1());
            switch (text_size) {
                case 1:
                    langrb1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    break;
                case 2:
                    langrb1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    break;
                case 3:
                    langrb1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    break;
                case 4:
                    langrb1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;
                case 5:
                    langrb1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    break;
                case 6:
                    langrb1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    break;
                case 7:
                    langrb1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    break;
                case 8:
                    langrb1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    break;
                default:
                    langrb1[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    break;
            }
            // Focus starts on the first row, so keyboard or D-pad users land inside the list.
            if (i == 0)
                langrb1[i].requestFocus();
        }
        // The focus move is posted so it runs after the current focus change has finished; when
        // the group itself gains focus it hands focus to row 0, if there is one.
        langtable1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean b) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (v.hasFocus()) {
                            langtable1.setFocusable(true);
                            if (notInstalledLang.size()>0)
                            langrb1[0].requestFocus();
                        }
                    }
                });
            }
        });
        langtable1.invalidate();
        langtable1.requestLayout();
        langtable1.setFocusable(true);
        langtable1.setVisibility(View.VISIBLE);

    }

    /**
     * Only a check counts. Unchecking a row leaves LangToBeDeleted and the delete mode unchanged
     * until another row is checked or UPDATE_TABLES resets them.
     */
    class myRadioButtonChangeClicker2 implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton choice, boolean status) {
            // a checked installed language is the one the button deletes
            if (status && (choice.getId() >= 0) && (choice.getId() < installedLang.size())) {
                LangToBeDeleted = choice.getId();
                AddFunction = false;
                addButton.setText(res.getString(R.string.ConfigUsersButtonDel));
            }
        }
    }



    /**
     * Rebuilds langtable2 from installedLang in the same way ShowLanguages1 builds the other list.
     * A checked row here puts the add button into delete mode.
     */
    public void ShowLanguages2() {

        langtable2.removeAllViews();
        langrb2 =  new RadioButton[99];
        for (int i = 0; i < installedLang.size(); i++) {
            langrb2[i] = new RadioButton(context);
            langrb2[i].setTextColor(Color.rgb(10, 10, 10));
            langrb2[i].setText(installedLang.get(i));
            langrb2[i].setId(i);
            langtable2.addView(langrb2[i]);
            langrb2[i].setOnCheckedChangeListener(new myRadioButtonChangeClicker2());
            switch (text_size) {
                case 1:
                    langrb2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    break;
                case 2:
                    langrb2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    break;
                case 3:
                    langrb2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    break;
                case 4:
                    langrb2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;
                case 5:
                    langrb2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    break;
                case 6:
                    langrb2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    break;
                case 7:
                    langrb2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    break;
                case 8:
                    langrb2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    break;
                default:
                    langrb2[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    break;
            }
            if (i == 0)
                langrb2[i].requestFocus();
        }
        langtable2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean b) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (v.hasFocus()) {
                            langtable2.setFocusable(true);
                            if (installedLang.size()>0)
                            langrb2[0].requestFocus();
                        }
                    }
                });
            }
        });
        langtable2.invalidate();
        langtable2.requestLayout();
        langtable2.setFocusable(true);
        langtable2.setVisibility(View.VISIBLE);

    }



    /*
     * InstallLanguage to be handled by dynamic delivery
     *
     */


    public void  InstallLanguage(String newPackLanguage) {


        // rc stays 16 until one of this request's task listeners replaces it.
        rc = 16;

        // The manager is created once and reused by later calls and by DeleteLanguage.
        if (splitInstallManager == null) {
            splitInstallManager = SplitInstallManagerFactory.create(activity);
            // Register the listener before triggering the request to install any modules.
            splitInstallManager.registerListener(splitInstallStateUpdatedListener);
        }


        SplitInstallRequest request = null;
        // From API 21, Locale.forLanguageTag splits a tag such as "zh-TW" into language zh and
        // region TW. The older branch passes the whole tag to the Locale constructor as a language
        // code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            {
                try {
                    SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
                    if (builder != null) {
                        Locale locale = Locale.forLanguageTag(newPackLanguage);
                        builder.addLanguage(locale);
                        request = builder.build();
                    }

                } catch (Exception exception) {
                    // A builder failure leaves request null. In that case, and in the two logged
                    // cases further down, only a log line is written and no message reaches
                    // incomingHandler.
                    Log.v(LOGTAG, "InstallLanguage SplitInstallRequest exception " +exception.toString());
                }
            }
        } else
        {
            request =
                    SplitInstallRequest
                            .newBuilder()
                            .addLanguage(new Locale (newPackLanguage))
                            .build();
        }

        if (request != null)
        {
            if (splitInstallManager != null)
            {
                splitInstallManager.registerListener(splitInstallStateUpdatedListener);

                try {
                    // startInstall returns at once. The outcome arrives through the listeners
                    // added below, and later through splitInstallStateUpdatedListener.
                    Task<Integer> task = splitInstallManager.startInstall(request);
                    if (task != null)
                    {
                        task.addOnSuccessListener(new OnSuccessListener<Integer>() {
                            @Override
                            public void onSuccess(Integer o) {
                                // Stored so the state listener can recognise this session's final
                                // state and ignore other sessions.
                                mySessionID = o;
                                rc = 0;
                                // A session id of 0 means nothing had to be downloaded. Otherwise
                                // splitInstallStateUpdatedListener reports the result once the
                                // session is installed, has failed or was cancelled.
                                if (o != 0)
                                    return;
                                msg = Message.obtain(null, TASK_SUCCESSFULL, task_idx, 0, "OK");
                                if (addLanguageMessenger != null) {
                                    try {
                                        addLanguageMessenger.send(msg);
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        });
                        task.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // The error code is read from the last word of the exception text.
                                // If the text ends in " -6", errcode becomes -6, which
                                // TASK_FAILURE shows as NETWORK_ERROR; any other ending leaves
                                // -99, shown as UNKNOWN.
                                int errcode=-99;
                                rc = 4;
                                String[] words = e.toString().split(" ");
                                if (words.length > 0) {
                                    String lastWord = words[words.length - 1];
                                    // isNumeric also accepts "", "-" and "1.5", which parseInt
                                    // rejects. The catch then keeps -99.
                                    if (isNumeric(lastWord)) {
                                        try {
                                            errcode = Integer.parseInt(lastWord);
                                        } catch (NumberFormatException NFE) {
                                        }
                                    }
                                }
                                msg = Message.obtain(null, TASK_FAILURE, task_idx, errcode, "OK");
                                if (addLanguageMessenger != null) {
                                    try {
                                        addLanguageMessenger.send(msg);
                                    } catch (RemoteException e1) {
                                    }
                                }
                            }
                        });

                    } else {
                        Log.v(LOGTAG, "InstallLanguage SplitInstallRequest startInstall Task is NULL!!! ");
                    }

                } catch (SplitInstallException exception) {
                    int errcode=exception.getErrorCode();
                    msg = Message.obtain(null, TASK_FAILURE, task_idx, errcode, "OK");
                    if (addLanguageMessenger != null) {
                        try {
                            addLanguageMessenger.send(msg);
                        } catch (RemoteException e) {
                        }
                    }
                } catch (Exception exception) {
                    Log.v(LOGTAG, "InstallLanguage SplitInstallRequest startInstall exception " +exception.toString());
                }
            }


        } else {
            Log.v(LOGTAG, "InstallLanguage request is null!!!");
        }

    }   //  End of dynamic delivery install



    /*
     * DeleteLanguage to be handled by dynamic delivery
     *
     */


    public void  DeleteLanguage(String delPackLanguage) {


        rc = 16;

        if (splitInstallManager == null) {
            splitInstallManager = SplitInstallManagerFactory.create(activity);
        }

        // The list always holds exactly one locale, so the size check below always passes.
        List<Locale> languagesToBeDeleted = new ArrayList<Locale>();
        //Prepare requests to delete languages
        languagesToBeDeleted.add(Locale.forLanguageTag(delPackLanguage));


        if (languagesToBeDeleted.size() > 0) {
            if (splitInstallManager != null) {
                splitInstallManager.registerListener(splitInstallStateUpdatedListener);
                Log.v(LOGTAG, "DeleteLanguage one language requested && (splitInstallManager != null)");
                try {
                    Task<Void> deleteLangTask = splitInstallManager.deferredLanguageUninstall(languagesToBeDeleted);
                    if (deleteLangTask != null) {
                        deleteLangTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                rc = 0;
                                // arg1 carries the row index, but the handler reads
                                // LangToBeDeleted directly.
                                msg = Message.obtain(null, DELETE_TASK_SUCCESSFULL, LangToBeDeleted, 0, "OK");
                                if (addLanguageMessenger != null) {
                                    try {
                                        addLanguageMessenger.send(msg);
                                    } catch (RemoteException e1) {
                                    }
                                }
                            }
                        });
                        deleteLangTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.v(LOGTAG, "DeleteLanguage DELETE exception " + e.toString());
                                int errcode = -99;
                                rc = 4;
                                // The error code is parsed from the text in the same way as in
                                // InstallLanguage, with -99 when the last word is not an integer.
                                String[] words = e.toString().split(" ");
                                if (words.length > 0) {
                                    String lastWord = words[words.length - 1];
                                    if (isNumeric(lastWord)) {
                                        try {
                                            errcode = Integer.parseInt(lastWord);
                                        } catch (NumberFormatException NFE) {
                                        }
                                    }
                                }
                                msg = Message.obtain(null, DELETE_TASK_FAILURE, LangToBeDeleted, errcode, "OK");
                                if (addLanguageMessenger != null) {
                                    try {
                                        addLanguageMessenger.send(msg);
                                    } catch (RemoteException e1) {
                                    }
                                }
                            }
                        });
                        
                    }
                    else
                    {
                        Log.v(LOGTAG, "DeleteLanguage SplitInstallRequest DELETE Task is NULL!!! ");
                    }

                } catch (SplitInstallException exception) {
                    int errcode=exception.getErrorCode();
                    msg = Message.obtain(null, DELETE_TASK_FAILURE, LangToBeDeleted, errcode, "OK");
                    if (addLanguageMessenger != null) {
                        try {
                            addLanguageMessenger.send(msg);
                        } catch (RemoteException e) {
                        }
                    }
                } catch (Exception exception) {
                    Log.v(LOGTAG, "DeleteLanguage SplitInstallRequest DELETE exception " +exception.toString());
                }
            }


        }   //  End of dynamic delivery language deletion
        else {
            Log.v(LOGTAG, "DeleteLanguage language table is empty!!!");
        }
    }



    /**
     * Sent 3000 ms after UPDATE_TABLES to close the progress dialogs and unregister the state
     * listener. arg1 is 1, but the handler does not read it.
     */
    private Runnable runnable1 = new Runnable() {
        public void run() {
            msg = Message.obtain(null,STOP_EVERYTHING, 1, 0, "OK");
            if (addLanguageMessenger != null) {
                try {
                    addLanguageMessenger.send(msg);
                } catch (RemoteException | RuntimeException e) {
                }
            }

        }
    };

    /**
     * Sends the end result of the current install session to the handler, once.
     */
    private void sendSessionResult(int what, int errcode) {
        // Cleared before sending, so a later state for the same session no longer matches and
        // cannot advance the chain a second time.
        mySessionID = 0;
        msg = Message.obtain(null, what, task_idx, errcode, "OK");
        try {
            addLanguageMessenger.send(msg);
        } catch (RemoteException e) {
        }
    }

    /**
     * Logs session progress and reports the end of the current install session to the handler. A
     * FAILED session is cancelled by the session id that the state reports.
     */
    private final SplitInstallStateUpdatedListener splitInstallStateUpdatedListener = new SplitInstallStateUpdatedListener() {
        @Override
        public void onStateUpdate (SplitInstallSessionState state){
            int status = state.status();
            // Boxed here, then unboxed when compared with the int mySessionID, so the comparison
            // is by value.
            Integer thisSessionId = state.sessionId();
            if (status == SplitInstallSessionStatus.DOWNLOADING) {
                Log.v(LOGTAG,"SplitInstallStateUpdatedListener Status: DOWNLOADING for sessionId " +thisSessionId);
            } else if (status == SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION) {
                Log.v(LOGTAG,"SplitInstallStateUpdatedListener Status: REQUIRES_USER_CONFIRMATION for sessionId " +thisSessionId);
            } else if (status == SplitInstallSessionStatus.INSTALLED) {
                Log.v(LOGTAG,"SplitInstallStateUpdatedListener Status: INSTALLED for sessionId " +thisSessionId);
                // Only the session started by the current install counts. Sessions started
                // elsewhere, or already reported, are ignored.
                if ((mySessionID != 0) && (thisSessionId == mySessionID))
                    sendSessionResult(TASK_SUCCESSFULL, 0);
            } else if (status == SplitInstallSessionStatus.DOWNLOADED) {
                Log.v(LOGTAG,"SplitInstallStateUpdatedListener Status: DOWNLOADED for sessionId " +thisSessionId);
            } else if (status == SplitInstallSessionStatus.INSTALLING) {
                Log.v(LOGTAG,"SplitInstallStateUpdatedListener Status: INSTALLING for sessionId " +thisSessionId);
            } else if (status == SplitInstallSessionStatus.PENDING) {
                Log.v(LOGTAG,"SplitInstallStateUpdatedListener Status: PENDING for sessionId " +thisSessionId);
            } else if (status == SplitInstallSessionStatus.CANCELED) {
                Log.v(LOGTAG,"SplitInstallStateUpdatedListener Status: CANCELED for sessionId " +thisSessionId);
                if ((mySessionID != 0) && (thisSessionId == mySessionID))
                    sendSessionResult(TASK_FAILURE, state.errorCode());
            } else if (status == SplitInstallSessionStatus.FAILED) {
                // The failed session is cancelled before it is reported; the manager is already
                // set, since a session exists only after InstallLanguage created it.
                splitInstallManager.cancelInstall(thisSessionId);
                Log.v(LOGTAG,"Error: " + state.errorCode() + "for sessionId " + thisSessionId);
                if ((mySessionID != 0) && (thisSessionId == mySessionID))
                    sendSessionResult(TASK_FAILURE, state.errorCode());
            }
        }
    };



    /**
     * Runs each step of the install and delete chains on the looper this handler was created on.
     * Each case either starts the next request or queues the next message, so the chain advances
     * only when a result arrives.
     */
    public class incomingHandler extends Handler {
        @SuppressLint("LongLogTag")
        @Override
        public void handleMessage(Message msg) {
            int taskidx, errorcode;
            String msgerr="SPLITCOMPAT_EMULATION_ERROR";
            String msgstr;


            // Install path: ADD_NEXT_TASK, then TASK_SUCCESSFULL or TASK_FAILURE, repeated until
            // task_idx reaches the list size, then UPDATE_TABLES and after 3000 ms
            // STOP_EVERYTHING. Delete path: DELETE_TASK_NEXT, then DELETE_TASK_SUCCESSFULL or
            // DELETE_TASK_FAILURE, then UPDATE_TABLES.
            switch (msg.what) {

                // With toBeInstalledLangIdx [1, 3], the first pass installs "ar", the next pass
                // (task_idx 1) installs "az", and the third pass (task_idx 2) sends UPDATE_TABLES.
                case ADD_NEXT_TASK:
                    taskidx = msg.arg1;
                    errorcode = msg.arg2;
                    if ((msg.obj != null) && (msg.obj instanceof String)) {
                        msgstr = (String) msg.obj;
                    }

                    if (task_idx < toBeInstalledLangIdx.size()){
                        InstallLanguage(LanguageTab[toBeInstalledLangIdx.get(task_idx)]);
                    } else {
                        // This assigns the parameter msg, not the field, because the parameter
                        // shadows it.
                        msg = Message.obtain(null,UPDATE_TABLES, 0, 0, "OK");
                        if (addLanguageMessenger != null) {
                            try {
                                addLanguageMessenger.send(msg);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    break;


                // The language named in the progress line comes from the task_idx field, not from
                // arg1, so the line refers to whichever install is current when the message is
                // handled.
                case TASK_SUCCESSFULL:
                    taskidx = msg.arg1;
                    if (progressDialog1 != null) {
                        if ((task_idx >= 0) && (task_idx < toBeInstalledLangIdx.size())) {
                            progress_msg = progress_msg + " " + LanguageTab[toBeInstalledLangIdx.get(task_idx)] + " " +
                                    res.getString(R.string.add_language_success) +
                                    "\n";
                            if (progressDialog1 != null)
                                progressDialog1.setMessage(progress_msg);
                        }
                    }
                    // Moving task_idx before queuing ADD_NEXT_TASK makes that message start the
                    // next language, or end the run.
                    task_idx++;
                    msg = Message.obtain(null,ADD_NEXT_TASK, 0, 0, "OK");
                    if (addLanguageMessenger != null) {
                        try {
                            addLanguageMessenger.send(msg);
                        } catch (RemoteException e) {
                        }
                    }
                    break;

                // Checks the row again, because UPDATE_TABLES may have reset LangToBeDeleted or
                // shrunk the installed list since the button was pressed.
                case DELETE_TASK_NEXT:
                    if ((LangToBeDeleted >=0) && (LangToBeDeleted < installedLangIdx.size())) {

                        Log.v(LOGTAG, "delete next task submit DeleteLanguage " + LangToBeDeleted);
                        DeleteLanguage(LanguageTab[installedLangIdx.get(LangToBeDeleted)]);
                    }

                    break;



                // Turns the code in arg2 into the name of the matching error constant for the
                // progress line. Codes not listed give an empty name.
                case TASK_FAILURE:
                    taskidx = msg.arg1;
                    errorcode = msg.arg2;
                    switch (errorcode) {
                        case 0: msgerr="NO_ERROR";
                            break;
                        case -1: msgerr="ACTIVE_SESSIONS_LIMIT_EXCEEDED";
                            break;
                        case -2: msgerr="MODULE_UNAVAILABLE";
                            break;
                        case -3: msgerr="INVALID_REQUEST";
                            break;
                        case -4: msgerr="SESSION_NOT_FOUND";
                            break;
                        case -5: msgerr="API_NOT_AVAILABLE";
                            break;
                        case -6: msgerr="NETWORK_ERROR";
                            break;
                        case -7: msgerr="ACCESS_DENIED";
                            break;
                        case -8: msgerr="INCOMPATIBLE_WITH_EXISTING_SESSION";
                            break;
                        case -9: msgerr="SERVICE_DIED";
                            break;
                        case -10: msgerr="INSUFFICIENT_STORAGE";
                            break;
                        case -11: msgerr="SPLITCOMPAT_VERIFICATION_ERROR";
                            break;
                        case -12: msgerr="SPLITCOMPAT_EMULATION_ERROR";
                            break;
                        case -13: msgerr="SPLITCOMPAT_COPY_ERROR";
                            break;
                        case -99: msgerr="UNKNOWN";
                            break;
                        case -100: msgerr="INTERNAL_ERROR";
                            break;
                        default :
                            msgerr="";
                            break;
                    }

                    if (progressDialog1 != null) {
                        if ((task_idx >= 0) && (task_idx < toBeInstalledLangIdx.size())) {
                            progress_msg = progress_msg + " " + LanguageTab[toBeInstalledLangIdx.get(task_idx)] + " " +
                                    res.getString(R.string.add_language_error) + " " + errorcode + " " + msgerr +
                                    "\n";
                            if (progressDialog1 != null)
                                progressDialog1.setMessage(progress_msg);
                        }
                    }
                    // A failure does not stop the run: the next checked language is still tried.
                    task_idx++;
                    msg = Message.obtain(null,ADD_NEXT_TASK, 0, 0, "OK");
                    if (addLanguageMessenger != null) {
                        try {
                            addLanguageMessenger.send(msg);
                        } catch (RemoteException e) {
                        }
                    }
                    break;

                // Appends a success line naming the deleted language, then rebuilds the tables.
                case DELETE_TASK_SUCCESSFULL:
                    if (progressDialog2 != null) {
                        progress_msg2 = progress_msg2 + " " +
                                LanguageTab[installedLangIdx.get(LangToBeDeleted)] + " " +
                                res.getString(R.string.add_language_success) +
                                "\n";
                        if (progressDialog2 != null)
                            progressDialog2.setMessage(progress_msg2);
                    }
                    msg = Message.obtain(null,UPDATE_TABLES, 0, 0, "OK");
                    if (addLanguageMessenger != null) {
                        try {
                            addLanguageMessenger.send(msg);
                        } catch (RemoteException e) {
                        }
                    }

                    break;




                // Like TASK_FAILURE, but it names the language through LangToBeDeleted and ends
                // the delete with UPDATE_TABLES instead of trying another language.
                case DELETE_TASK_FAILURE:
                    taskidx = msg.arg1;
                    errorcode = msg.arg2;
                    switch (errorcode) {
                        case 0: msgerr="NO_ERROR";
                            break;
                        case -1: msgerr="ACTIVE_SESSIONS_LIMIT_EXCEEDED";
                            break;
                        case -2: msgerr="MODULE_UNAVAILABLE";
                            break;
                        case -3: msgerr="INVALID_REQUEST";
                            break;
                        case -4: msgerr="SESSION_NOT_FOUND";
                            break;
                        case -5: msgerr="API_NOT_AVAILABLE";
                            break;
                        case -6: msgerr="NETWORK_ERROR";
                            break;
                        case -7: msgerr="ACCESS_DENIED";
                            break;
                        case -8: msgerr="INCOMPATIBLE_WITH_EXISTING_SESSION";
                            break;
                        case -9: msgerr="SERVICE_DIED";
                            break;
                        case -10: msgerr="INSUFFICIENT_STORAGE";
                            break;
                        case -11: msgerr="SPLITCOMPAT_VERIFICATION_ERROR";
                            break;
                        case -12: msgerr="SPLITCOMPAT_EMULATION_ERROR";
                            break;
                        case -13: msgerr="SPLITCOMPAT_COPY_ERROR";
                            break;
                        case -99: msgerr="UNKNOWN";
                            break;
                        case -100: msgerr="INTERNAL_ERROR";
                            break;
                        default :
                            msgerr="";
                            break;
                    }

                    if (progressDialog2 != null) {
                        if ((LangToBeDeleted >= 0) && (LangToBeDeleted < installedLangIdx.size())) {
                            progress_msg2 = progress_msg2 + " " +
                                    LanguageTab[installedLangIdx.get(LangToBeDeleted)] + " " +
                                    res.getString(R.string.add_language_error) + " " + errorcode + " " + msgerr +
                                    "\n";
                            if (progressDialog2 != null)
                                progressDialog2.setMessage(progress_msg2);
                        }
                    }
                    msg = Message.obtain(null,UPDATE_TABLES, 0, 0, "OK");
                    if (addLanguageMessenger != null) {
                        try {
                            addLanguageMessenger.send(msg);
                        } catch (RemoteException e) {
                        }
                    }
                    break;




                // Ends both runs and rebuilds every row list. The installed set comes from the
                // manager when one exists; otherwise installed_languages, as last loaded, is used.
                case UPDATE_TABLES:
                    AddLanguageInProcess=false;
                    DeleteLanguageInProcess=false;
                    LangToBeDeleted=99;
                    notInstalledLang = new ArrayList<>();
                    installedLang= new ArrayList<>();
                    notInstalledLangIdx = new ArrayList<>();
                    notInstalledLangCb = new ArrayList<>();
                    installedLangIdx= new ArrayList<>();
                    installedLangCb = new ArrayList<>();
                    if (splitInstallManager != null) {
                        installed_languages = new ArrayList<>();
                        // getInstalledLanguages returns language tags, which the loop below maps
                        // back to table indices.
                        installedLanguages = splitInstallManager.getInstalledLanguages();
                        if (!(installedLanguages.isEmpty())) {
                            for (String ilang : installedLanguages) {
                                if (ilang.length() > 0) {
                                    int ilang_idx = -1;
                                    i = 0;
                                    // The whole table is scanned and the last matching index wins.
                                    // For example, the tag "zh-TW" matches only the "zh-TW" entry,
                                    // because toLanguageTag keeps the region.
                                    while (i < LanguageTab.length) {
                                        // Codes match as language tags ("iw" is "he"). Installed
                                        // codes missing from LanguageTab are left out of both lists.
                                        if (Locale.forLanguageTag(LanguageTab[i]).toLanguageTag().equals(ilang))
                                            ilang_idx = i;
                                        i++;
                                    }
                                    if (ilang_idx >= 0) {
                                        String lang_desc = LangTab[ilang_idx];
                                        InstalledLanguage inst_lang = new InstalledLanguage(ilang, lang_desc, ilang_idx, true);
                                        installed_languages.add(inst_lang);
                                    }
                                }
                            }
                            // Set from the tag set as reported, even if none of its tags matched
                            // the table.
                            SplitInstalled = true;
                        } else
                            SplitInstalled = false;
                        // Written back so the next onCreate shows the same installed list.
                        ServiceParams.setInstalledLanguages(installed_languages);
                    } else
                        SplitInstalled = false;

                    // The same split into installed and not-installed rows as in onCreate, using
                    // the list just rebuilt.
                    if (installed_languages != null) {
                        if (installed_languages.size() > 0) {
                            i = 0;
                            while (i < installed_languages.size()) {
                                cur_idx = installed_languages.get(i).getIndex();
                                cur_lang = installed_languages.get(i).getLang();
                                cur_name = installed_languages.get(i).getName();
                                cur_selected = installed_languages.get(i).isSelected();
                                installedLang.add(cur_name);
                                installedLangIdx.add(cur_idx);
                                i++;
                            }
                            if (installedLangIdx.size() > 0) {
                                i = 0;
                                while (i < LangTab.length) {
                                    j = 0;
                                    boolean matchFound=false;
                                    while (j < installedLangIdx.size()) {
                                        if (installedLangIdx.get(j) == i) {
                                            matchFound=true;
                                        }
                                        j++;
                                    }
                                    if (!matchFound) {
                                        notInstalledLang.add(LangTab[i]);
                                        notInstalledLangIdx.add(i);
                                        notInstalledLangCb.add(false);
                                    }
                                    i++;
                                }
                            } else {
                                i = 0;
                                while (i < LangTab.length) {
                                    notInstalledLang.add(LangTab[i]);
                                    notInstalledLangIdx.add(i);
                                    notInstalledLangCb.add(false);
                                    i++;
                                }
                            }
                        } else {
                            i = 0;
                            while (i < LangTab.length) {
                                notInstalledLang.add(LangTab[i]);
                                notInstalledLangIdx.add(i);
                                notInstalledLangCb.add(false);
                                i++;
                            }
                        }
                    } else {
                        i = 0;
                        while (i < LangTab.length) {
                            notInstalledLang.add(LangTab[i]);
                            notInstalledLangIdx.add(i);
                            notInstalledLangCb.add(false);
                            i++;
                        }
                    }

                    // Both radio groups are rebuilt, which drops every check and every old button
                    // listener.
                    if ((langtable1 != null) && (childScroll1 != null))
                        ShowLanguages1();

                    if ((langtable2 != null) && (childScroll2 != null))
                        ShowLanguages2();

                    // A fresh handler is created, and the delay lets the progress dialog stay
                    // readable for three seconds before STOP_EVERYTHING closes it.
                    handler1 = new Handler();
                    if (handler1 != null)
                        handler1.postDelayed(runnable1, 3000);

                    break;

                // Unregistering here means state updates for any later install will not reach this
                // dialog until InstallLanguage or DeleteLanguage registers the listener again.
                case STOP_EVERYTHING:
                    if (splitInstallManager != null)
                        splitInstallManager.unregisterListener(splitInstallStateUpdatedListener);
                    if (progressDialog1 != null)
                        dismissCurrentProgressDialog1();
                    if (progressDialog2 != null)
                        dismissCurrentProgressDialog2();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Matches an optional sign, any digits and an optional fraction. "-6" and "12.5" match, "abc"
     * does not, and the empty string also matches because every part is optional.
     */
    public static boolean isNumeric(String str) {
        return str.matches("[+-]?\\d*(\\.\\d+)?");  //match a number with optional sign and decimal.
    }

    /**
     * Dismisses only when the dialog is showing and ignores errors from dismiss. Clearing
     * progress_msg and the reference makes the next run build a new dialog with fresh text.
     */
    public void dismissCurrentProgressDialog1(){
        if(progressDialog1!=null){
            try {
                if (progressDialog1.isShowing()) progressDialog1.dismiss();
            } catch (Exception e){
            }
            progress_msg="";
            progressDialog1 = null;
        }
    }

    /**
     * The same as dismissCurrentProgressDialog1, for the delete dialog and progress_msg2.
     */
    public void dismissCurrentProgressDialog2(){
        if(progressDialog2!=null){
            try {
                if (progressDialog2.isShowing()) progressDialog2.dismiss();
            } catch (Exception e){
            }
            progress_msg2="";
            progressDialog2 = null;
        }
    }


    /**
     * Builds the install dialog only when none exists. Its first line lists every tag to be
     * installed; for [1, 3] it reads the add label followed by " ar az". It cannot be cancelled,
     * so it stays open until STOP_EVERYTHING dismisses it.
     */
    public void showCurrentProgressDialog1(){
        if (progressDialog1 == null) {
            progressDialog1=new MyProgressDialog(context);
            if (progressDialog1 != null) {
                progressDialog1.setTitle(res.getString(R.string.add_language_title));
                progress_msg=res.getString(R.string.add_language_add);
                i=0;
                while (i<toBeInstalledLangIdx.size()) {
                    progress_msg = progress_msg + " " +
                            LanguageTab[toBeInstalledLangIdx.get(i)] ;
                    i++;
                }
                progress_msg = progress_msg +
                        "\n";
                progressDialog1.setMessage(progress_msg);
                progressDialog1.setTextSize(text_size);
                progressDialog1.setCancelable(false);
                progressDialog1.getWindow().setGravity(Gravity.CENTER);
                try {
                    progressDialog1.show();
                } catch (Exception e) {
                    Log.v(LOGTAG, "showCurrentProgressDialog1 show exception " + e.toString());
                }
            }
        }
    }


    /**
     * Builds the delete dialog, whose first line is the delete label followed by the tag of the
     * checked installed row. Like the install dialog it cannot be cancelled, and STOP_EVERYTHING
     * closes it.
     */
    public void showCurrentProgressDialog2(){
        if (progressDialog2 == null) {
            progressDialog2 = new MyProgressDialog(context);
            if (progressDialog2 != null) {
                progressDialog2.setTitle(res.getString(R.string.add_language_title));
                progress_msg2 = res.getString(R.string.ConfigUsersButtonDel) + "  " +
                        LanguageTab[installedLangIdx.get(LangToBeDeleted)]  +
                        "\n";
                progressDialog2.setMessage(progress_msg2);
                progressDialog2.setTextSize(text_size);
                progressDialog2.setCancelable(false);
                progressDialog2.getWindow().setGravity(Gravity.CENTER);
                try {
                progressDialog2.show();
                } catch (Exception e) {
                    Log.v(LOGTAG, "showCurrentProgressDialog2 show exception " + e.toString());
                }
            }
        }
    }


}
