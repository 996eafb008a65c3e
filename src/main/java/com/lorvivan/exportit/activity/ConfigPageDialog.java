package com.lorvivan.exportit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvivan.exportit.R;

import java.util.ArrayList;

import logging.AppLog;

/**
 * Only the per-dialog selection strings, labels, window size and reply messenger are instance
 * fields; everything else below is static and shared by every instance and by the listener classes
 * that read it.
 */
public final class ConfigPageDialog extends Dialog
{
    public static EditText filterEdit;
    public static TextView titleView;
    public static CharSequence[] spinnerLabels;
    /**
     * Header spinner whose text is the category-wide tag selection; onCreate finds it in the
     * layout, and showCategory rewrites its text and checked flags on every category change.
     */
    public static MultiSpinner tagSpinner;
    public static Context appContext;
    /**
     * Copied from AppSettings on the first onCreate; when it is non-null, the reply message built
     * there is sent through it.
     */
    public static Messenger serviceMessenger;
    /**
     * Rows per page; the default of 100 is replaced by AppSettings.pageSize on the first onCreate,
     * and a category whose count is at most this value is shown whole, without the next and
     * previous buttons.
     */
    public static int pageSize = 100;
    /**
     * Index in the full category list of the first row on the current page; onCreate resets it to
     * 0, and showCategory also resets it when a category count is negative.
     */
    public static int pageOffset;
    /**
     * Offset plus the number of rows on the page, e.g. 200 + 50 = 250 on the last page of a
     * 250-item category; it is saved and restored with the instance state under "curLine".
     */
    public static int currentLine;
    public static int totalCount;
    public static String language = "en";
    public static LinearLayout headerLayout;
    public static LinearLayout footerLayout;
    public static LinearLayout leftLayout;
    public static LinearLayout rightLayout;
    public static Resources resources;
    /**
     * Maps levels 1 to 8 onto text sizes 8 to 22 sp in steps of 2; any other level falls back to
     * 10 sp in every text-size switch in this class.
     */
    public static int textSizeLevel = 3;
    /**
     * Set by the constructor and used as the Context for resources, window metrics, row inflation,
     * the spinner adapter and the database helper, so no dialog method that uses it works before a
     * dialog has been constructed.
     */
    public static eXportitServer exportServer;
    public static ImageButton backButton;
    public static ImageButton prevButton;
    public static ImageButton nextButton;
    public static Spinner modeSpinner;
    public static CheckBox selectAllBox;
    public static TextView pageCountText;
    public static TextView emptyText;
    /**
     * Scratch array reused by every tag lookup; its indexes run parallel to the tag list being
     * matched, and it is handed to MultiSpinner.checked after each lookup.
     */
    public static boolean[] selectedFlags;
    /**
     * All four start as TRUE; videoChecked is applied to the select-all box in onCreate when
     * reloadNeeded is set.
     */
    public static Boolean videoChecked;
    public static Boolean audioChecked;
    public static Boolean imageChecked;
    public static Boolean bookChecked;
    /**
     * Localized category names filled in on the first onCreate; categoryIndexOf and
     * copyItemsIntoCategory compare strings against these, so they only match once that has run.
     */
    public static String videoLabel;
    public static String audioLabel;
    public static String imageLabel;
    public static String bookLabel;
    /**
     * Label of the category being shown; it is saved and restored with the instance state under
     * "CurrentGroup".
     */
    public static String currentGroup;
    /**
     * The array reference is final but its four elements are overwritten with the localized labels
     * on the first onCreate, and the same array is then given to the mode spinner adapter.
     */
    public static final String[] categoryNames;
    /**
     * Holds the four labels in the same order as categoryIndex values 0 to 3, so
     * categoryList.get(categoryIndex) yields the current label.
     */
    public static ArrayList categoryList;
    public static int categoryIndex;
    /**
     * Full item lists per category; paged views copy from these, and copyItemsIntoCategory writes
     * edits back into them.
     */
    public static ArrayList videoItems;
    public static ArrayList audioItems;
    public static ArrayList imageItems;
    public static ArrayList bookItems;
    /**
     * The list last handed to showContentRows: either a full category list or a page of copies.
     */
    public static ArrayList visibleItems;
    public static ArrayList pageItems;
    /**
     * Item totals per category; paging in showCategory and the stop condition in
     * copyItemsIntoCategory use these counts rather than list sizes.
     */
    public static int videoCount;
    public static int audioCount;
    public static int imageCount;
    public static int bookCount;
    /**
     * When useLocalLabels is true and the string is non-empty, it replaces each row's own tags and
     * the header selection for that category; the first onCreate empties all four.
     */
    public static String videoAccess;
    public static String audioAccess;
    public static String imageAccess;
    public static String bookAccess;
    public static ArrayList contacts;
    public static ArrayList sharedList;
    public static ArrayList videoTags;
    public static ArrayList playlists;
    /**
     * Parallel to audioTags: collectExtraTags reads tagCounts.get(i) as the count for
     * audioTags.get(i).
     */
    public static ArrayList audioTags;
    public static ArrayList tagCounts;
    public static ArrayList imageTags;
    public static ArrayList selectionItems;
    /**
     * Image tags followed by extraTags, built in onCreate for category 2 so a single index runs
     * over both lists.
     */
    public static ArrayList imageTagsCombined;
    public static ArrayList bookTags;
    public static ArrayList sourceItems;
    public static ArrayList filteredTags;
    public static ArrayList filteredItems;
    /**
     * Built by collectExtraTags; it always starts with "*" and is appended to the image tag list
     * for category 2.
     */
    public static ArrayList extraTags;
    public static TableLayout headerTable;
    public static TableRow[] rowPool;
    public static CheckBox[] checkPool;
    public static TextView[] labelPool;
    /**
     * Shared with AppSettings: onCreate reuses AppSettings' helper and database when they exist
     * and publishes new ones back.
     */
    public static SQLiteDatabase database;
    public static DatabaseHelper dbHelper;
    /**
     * When true, onBackPressed ignores the Back key.
     */
    public static boolean backDisabled;
    /**
     * Guards LoadTask so that no further task starts until resetLoadStarted clears it.
     */
    public static boolean loadStarted;
    public static ArrayList menuItems;
    /**
     * -1 means no row is selected.
     */
    public static int selectedRow;
    /**
     * Table that receives the item rows; onCreate must find it before showCategory or
     * showContentRows runs.
     */
    public static TableLayout bodyTable;
    /**
     * These four arrays run parallel by row index, and each row's views also take that index as
     * their view id; showContentRows resizes them to the number of rows shown.
     */
    public static CheckBox[] rowChecks;
    public static MultiSpinner[] rowSpinners;
    public static TextView[] rowLabels;
    public static TableRow[] rowViews;
    /**
     * Number of rows on the current page whose item is selected, recounted on every
     * showContentRows call.
     */
    public static int checkedCount;
    public static ArrayList currentRows;
    public static Dialog loadingDialog;
    public static Dialog progressDialog;
    public static int pendingCount;
    public static boolean useLocalLabels;
    /**
     * Set at the end of the first onCreate; later creations skip loading settings, labels and tag
     * lists and only rebuild the views.
     */
    public static boolean initialized;
    public static int staleCount;
    /**
     * Set by markReloadNeeded and cleared on the first onCreate; when set, onCreate restores the
     * select-all box from videoChecked.
     */
    public static boolean reloadNeeded;
    public static TableLayout tagTable;
    public static TableRow[] tagRows;
    public static CheckBox[] tagChecks;
    public static TextView[] tagLabels;
    public static boolean paused;
    public static boolean scrolling;
    public static boolean rowsChanged;
    public static boolean dirty;
    public static boolean filtering;
    /**
     * False for the right-to-left language codes checked in onCreate, true otherwise.
     */
    public static boolean isLatinLocale;
    public String titleText;
    public String filterText;
    public String pathText;
    public String typeText;
    public String noteText;
    public boolean changed;
    public Message replyMessage;
    public AppSettings settings;
    /**
     * Filled from the window metrics in onCreate and used to size the window.
     */
    public int windowWidth;
    public int windowHeight;
    /**
     * Messenger whose handler is bound to this dialog, so replies routed to it can reach this
     * instance.
     */
    public final Messenger replyMessenger = new Messenger(new MessageHandler(5, this));
    public int labelIndex = 0;
    public int pageItemCount = 0;
    public String ownerLabel = "Owner";
    public String ownerLabelLocal = "Owner";
    public String familyLabel = "Family";
    public String friendsLabel = "Friends";
    /**
     * Default labels; onCreate replaces them with localized labels or with the video tags,
     * depending on how many video tags there are.
     */
    public String[] relationLabels = {"Owner", "Family", "Friends"};
    /**
     * The selection strings are comma-separated tag names: owner for video, family for audio,
     * friends for images and relation for books, as showCategory and onCreate use them.
     */
    public String ownerIndexText;
    public String ownerSelection;
    public String familySelection;
    public String friendsSelection;
    public String relationSelection;
    /**
     * Index into contacts parsed from ownerIndexText; onCreate clamps it to 0 when it falls
     * outside the list.
     */
    public int ownerIndex;
    public String ownerIndexString;
    public int familyIndex;
    /**
     * Per-model pixel offset picked in onCreate on Amazon Kindle devices and subtracted from one
     * side of the window size.
     */
    public int deviceOffset;
    /**
     * True only when the database is open, not locked by the current thread and not inside a
     * transaction; the LoadTask starts only then.
     */
    public boolean dbReady;
    /**
     * Default query over the video table; other classes read and replace it through the static
     * accessors.
     */
    public String videoQuery;

    static {
        // A single Boolean.TRUE instance seeds all four category check states.
        Boolean initial = Boolean.TRUE;
        videoChecked = initial;
        audioChecked = initial;
        imageChecked = initial;
        bookChecked = initial;
        videoLabel = "";
        audioLabel = "";
        imageLabel = "";
        bookLabel = "";
        currentGroup = "";
        // Initial English names, overwritten in place by the localized labels on the first
        // onCreate.
        categoryNames = new String[]{"video", "audio", "images", "books"};
        categoryList = new ArrayList<>();
        categoryIndex = 0;
        videoItems = new ArrayList<>();
        audioItems = new ArrayList<>();
        imageItems = new ArrayList<>();
        bookItems = new ArrayList<>();
        visibleItems = new ArrayList<>();
        pageItems = new ArrayList<>();
        videoCount = 0;
        audioCount = 0;
        imageCount = 0;
        bookCount = 0;
        // Access strings start as "Owner" but are emptied on the first onCreate, so showCategory
        // falls back to the selection strings until something sets them.
        videoAccess = "Owner";
        audioAccess = "Owner";
        imageAccess = "Owner";
        bookAccess = "Owner";
        contacts = new ArrayList<>();
        sharedList = new ArrayList<>();
        videoTags = new ArrayList<>();
        playlists = new ArrayList<>();
        audioTags = new ArrayList<>();
        tagCounts = new ArrayList<>();
        imageTags = new ArrayList<>();
        selectionItems = new ArrayList<>();
        new ArrayList<>();
        imageTagsCombined = new ArrayList<>();
        bookTags = new ArrayList<>();
        sourceItems = new ArrayList<>();
        filteredTags = new ArrayList<>();
        filteredItems = new ArrayList<>();
        extraTags = new ArrayList<>();
        headerTable = null;
        // Initial pool sizes; showContentRows replaces the four row arrays with arrays sized to
        // the rows it shows.
        rowPool = new TableRow[10];
        checkPool = new CheckBox[10];
        labelPool = new TextView[10];
        database = null;
        dbHelper = null;
        backDisabled = false;
        loadStarted = false;
        menuItems = new ArrayList<>();
        // No row is selected at start.
        selectedRow = -1;
        bodyTable = null;
        rowChecks = new CheckBox[100];
        rowSpinners = new MultiSpinner[100];
        rowLabels = new TextView[100];
        rowViews = new TableRow[100];
        checkedCount = 0;
        currentRows = new ArrayList<>();
        new ArrayList<>();
        loadingDialog = null;
        progressDialog = null;
        pendingCount = 0;
        useLocalLabels = false;
        initialized = false;
        staleCount = 0;
        reloadNeeded = false;
        tagTable = null;
        tagRows = new TableRow[10];
        tagChecks = new CheckBox[10];
        tagLabels = new TextView[10];
        paused = false;
        scrolling = false;
        rowsChanged = false;
        dirty = false;
        filtering = false;
        isLatinLocale = true;
    }

    /**
     * Uses a translucent, full-screen theme without a title bar, and keeps the server in the
     * static exportServer field that onCreate and showContentRows need.
     */
    public ConfigPageDialog(eXportitServer eXportitServer) {
        super(eXportitServer, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        new ArrayList<>();
        ownerIndexText = "Owner";
        ownerSelection = "Owner";
        familySelection = "Owner";
        friendsSelection = "Owner";
        relationSelection = "Owner";
        ownerIndex = 0;
        ownerIndexString = "Owner";
        familyIndex = 0;
        deviceOffset = 0;
        dbReady = false;
        // Default query; setVideoQuery replaces it per dialog.
        videoQuery = "select * from video";
        // Storing the server statically lets later instances and static code share it; a newer
        // dialog overwrites the older one's reference.
        exportServer = eXportitServer;
    }

    /**
     * Item counts set through these setters bound the paging in showCategory and the write-back
     * loop in copyItemsIntoCategory.
     */
    public static void setVideoCount(int n) {
        videoCount = n;
    }

    public static void setAudioCount(int n) {
        audioCount = n;
    }

    /**
     * Static accessors taking a dialog let other classes read and write the per-dialog selection
     * strings and reply message.
     */
    public static String getVideoQuery(ConfigPageDialog dialog) {
        return dialog.videoQuery;
    }

    public static void setVideoQuery(ConfigPageDialog dialog, String query) {
        dialog.videoQuery = query;
    }

    /**
     * Row index of the current selection, or -1 when no row is selected.
     */
    public static int getSelectedRow() {
        return selectedRow;
    }

    public static void setSelectedRow(int row) {
        selectedRow = row;
    }

    public static String getFamilySelection(ConfigPageDialog dialog) {
        return dialog.familySelection;
    }

    public static void setFamilySelection(ConfigPageDialog dialog, String selection) {
        dialog.familySelection = selection;
    }

    public static void setChanged(ConfigPageDialog dialog, boolean value) {
        dialog.changed = value;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up here too.
     */
    public static ArrayList getSharedList() {
        return sharedList;
    }

    public static void setSharedList(ArrayList list) {
        sharedList = list;
    }

    public static void setOwnerIndexString(ConfigPageDialog dialog, String text) {
        dialog.ownerIndexString = text;
    }

    public static void setImageCount(int n) {
        imageCount = n;
    }

    public static void setBookCount(int n) {
        bookCount = n;
    }

    /**
     * Clearing the flag lets the next first-time onCreate start a new LoadTask when the database
     * is ready.
     */
    public static void resetLoadStarted() {
        loadStarted = false;
    }

    public static String getFriendsSelection(ConfigPageDialog dialog) {
        return dialog.friendsSelection;
    }

    public static void setFriendsSelection(ConfigPageDialog dialog, String selection) {
        dialog.friendsSelection = selection;
    }

    public static String getRelationSelection(ConfigPageDialog dialog) {
        return dialog.relationSelection;
    }

    public static void setRelationSelection(ConfigPageDialog dialog, String selection) {
        dialog.relationSelection = selection;
    }

    // Collects the audio tags used by at least 100 items, preceded by "*"
    public static void collectExtraTags() {
        (ConfigPageDialog.extraTags = new ArrayList<>()).add("*");
        // With no audio items, extraTags holds only "*".
        if (audioItems.size() > 0) {
            for (int n2 = 0; n2 < audioItems.size(); n2++) {
                // Tags are split on commas with no trimming, so "rock, jazz" yields " jazz", which
                // matches no tag name exactly; String.split also drops trailing empty entries.
                String[] tags = ((MediaItem) audioItems.get(n2)).tags.split(",");
                if (tags.length > 0) {
                    for (int n = 0; n < tags.length; n++) {
                        for (int i = 0; i < audioTags.size(); i++) {
                            // Keeps a tag only if its count in tagCounts at the same index is 100
                            // or more; e.g. items tagged "rock,jazz" with counts 120 and 40 give
                            // ["*", "rock"].
                            if (tags[n].equals(audioTags.get(i)) && ((Integer) tagCounts.get(i)).intValue() >= 100) {
                                int found = 0;
                                // Linear scan for duplicates; setting j to the list size ends the
                                // scan on the first match, so each tag is added at most once.
                                for (int j = 0; j < ConfigPageDialog.extraTags.size(); j++) {
                                    if (((String) ConfigPageDialog.extraTags.get(j)).equals(tags[n])) {
                                        j = ConfigPageDialog.extraTags.size();
                                        found = 1;
                                    }
                                }
                                if (found == 0) {
                                    ConfigPageDialog.extraTags.add(tags[n]);
                                }
                            }
                        }
                    }
                }
            }
            ArrayList extraTags = ConfigPageDialog.extraTags;
            String[] tags = (String[]) extraTags.toArray(new String[extraTags.size()]);
        }
    }

    /**
     * Exact string match against the localized labels; any string that matches none of the first
     * three, unknown ones included, maps to 3.
     */
    public static int categoryIndexOf(String category) {
        if (category.equals(videoLabel)) {
            return 0;
        }
        if (category.equals(audioLabel)) {
            return 1;
        }
        if (category.equals(imageLabel)) {
            return 2;
        }
        return 3;
    }

    /**
     * Copies tags and selected flags from a page of items back into the full list for
     * categoryList.get(category); it works out where the page starts in that list from totalItems
     * and the page size, and every start + i must be a valid index or get throws.
     */
    public static void copyItemsIntoCategory(ArrayList src, int category, int totalItems) {
        String target = (String) categoryList.get(category);
        if (target.equals(videoLabel)) {
            int start;
            // The start is only worked out when the full list is longer than a page; otherwise the
            // page is the whole list and starts at 0.
            if (ConfigPageDialog.pageSize < videoItems.size()) {
                if (totalItems > videoItems.size()) {
                    totalItems = videoItems.size();
                }
                if (totalItems > 0) {
                    // The page is assumed to end at totalItems; e.g. totalItems 230 with 100 rows
                    // gives 130, which the next step rounds down to a page boundary.
                    start = totalItems - src.size();
                    if (start >= 0) {
                        int pageSize = ConfigPageDialog.pageSize;
                        // Rounds a start beyond one page down to a multiple of pageSize: 130 / 100
                        // = 1 gives start 100, while a start of 100 or less is kept as it is.
                        if (start > pageSize) {
                            int pages = start / pageSize;
                            if (pages >= 1) {
                                start = pages * pageSize;
                            } else {
                                start = 0;
                            }
                        }
                    } else {
                        // A negative start, meaning more rows than totalItems, falls back to the
                        // beginning of the list.
                        start = 0;
                    }
                } else {
                    start = 0;
                }
            } else {
                start = 0;
            }
            for (int i = 0; i < src.size(); i++) {
                MediaItem mediaItem = (MediaItem) src.get(i);
                String tags = mediaItem.tags;
                ArrayList items = videoItems;
                // Position in the full list that receives this row's tags and selection.
                int position = start + i;
                ((MediaItem) items.get(position)).tags = tags;
                if (mediaItem.selected) {
                    ((MediaItem) videoItems.get(position)).selected = true;
                } else {
                    ((MediaItem) videoItems.get(position)).selected = false;
                }
                // Once the last counted video item has been written, setting i to pageSize ends
                // the loop when src holds no more than pageSize rows.
                if (position >= videoCount - 1) {
                    i = ConfigPageDialog.pageSize;
                }
            }
        } else if (target.equals(audioLabel)) {
            // Same start calculation and write-back as the video branch, applied to audioItems and
            // audioCount.
            int start;
            if (ConfigPageDialog.pageSize < audioItems.size()) {
                if (totalItems > audioItems.size()) {
                    totalItems = audioItems.size();
                }
                if (totalItems > 0) {
                    start = totalItems - src.size();
                    if (start >= 0) {
                        int pageSize = ConfigPageDialog.pageSize;
                        if (start > pageSize) {
                            int pages = start / pageSize;
                            if (pages >= 1) {
                                start = pages * pageSize;
                            } else {
                                start = 0;
                            }
                        }
                    } else {
                        start = 0;
                    }
                } else {
                    start = 0;
                }
            } else {
                start = 0;
            }
            for (int i = 0; i < src.size(); i++) {
                MediaItem mediaItem = (MediaItem) src.get(i);
                String tags = mediaItem.tags;
                ArrayList items = audioItems;
                int position = start + i;
                ((MediaItem) items.get(position)).tags = tags;
                if (mediaItem.selected) {
                    ((MediaItem) audioItems.get(position)).selected = true;
                } else {
                    ((MediaItem) audioItems.get(position)).selected = false;
                }
                if (position >= audioCount - 1) {
                    i = ConfigPageDialog.pageSize;
                }
            }
        } else if (target.equals(imageLabel)) {
            // Same start calculation and write-back as the video branch, applied to imageItems and
            // imageCount.
            int start;
            if (ConfigPageDialog.pageSize < imageItems.size()) {
                if (totalItems > imageItems.size()) {
                    totalItems = imageItems.size();
                }
                if (totalItems > 0) {
                    start = totalItems - src.size();
                    if (start >= 0) {
                        int pageSize = ConfigPageDialog.pageSize;
                        if (start > pageSize) {
                            int pages = start / pageSize;
                            if (pages >= 1) {
                                start = pages * pageSize;
                            } else {
                                start = 0;
                            }
                        }
                    } else {
                        start = 0;
                    }
                } else {
                    start = 0;
                }
            } else {
                start = 0;
            }
            for (int i = 0; i < src.size(); i++) {
                MediaItem mediaItem = (MediaItem) src.get(i);
                String tags = mediaItem.tags;
                ArrayList items = imageItems;
                int position = start + i;
                ((MediaItem) items.get(position)).tags = tags;
                if (mediaItem.selected) {
                    ((MediaItem) imageItems.get(position)).selected = true;
                } else {
                    ((MediaItem) imageItems.get(position)).selected = false;
                }
                if (position >= imageCount - 1) {
                    i = ConfigPageDialog.pageSize;
                }
            }
        } else if (target.equals(bookLabel)) {
            int start;
            // The condition is inverted compared with the other branches but selects the same
            // cases: a list no longer than one page starts at 0.
            if (ConfigPageDialog.pageSize >= bookItems.size()) {
                start = 0;
            } else {
                if (totalItems > bookItems.size()) {
                    totalItems = bookItems.size();
                }
                if (totalItems > 0) {
                    start = totalItems - src.size();
                    if (start >= 0) {
                        int pageSize = ConfigPageDialog.pageSize;
                        if (start > pageSize) {
                            int pages = start / pageSize;
                            if (pages >= 1) {
                                start = pages * pageSize;
                            } else {
                                start = 0;
                            }
                        }
                    } else {
                        start = 0;
                    }
                } else {
                    start = 0;
                }
            }
            for (int i = 0; i < src.size(); i++) {
                MediaItem mediaItem = (MediaItem) src.get(i);
                String tags = mediaItem.tags;
                ArrayList items = bookItems;
                int position = start + i;
                ((MediaItem) items.get(position)).tags = tags;
                if (mediaItem.selected) {
                    ((MediaItem) bookItems.get(position)).selected = true;
                } else {
                    ((MediaItem) bookItems.get(position)).selected = false;
                }
                if (position >= bookCount - 1) {
                    i = ConfigPageDialog.pageSize;
                }
            }
        }
    }

    public static void markReloadNeeded() {
        reloadNeeded = true;
    }

    public static ArrayList getContacts() {
        return contacts;
    }

    public static void setContacts(ArrayList list) {
        contacts = list;
    }

    public static void setVideoTags(ArrayList list) {
        videoTags = list;
    }

    public static void setAudioTags(ArrayList list) {
        audioTags = list;
    }

    public static void setImageTags(ArrayList list) {
        imageTags = list;
    }

    public static void setBookTags(ArrayList list) {
        bookTags = list;
    }

    public static String getOwnerSelection(ConfigPageDialog dialog) {
        return dialog.ownerSelection;
    }

    public static void setDbHelper(DatabaseHelper helper) {
        dbHelper = helper;
    }

    public static void setOwnerSelection(ConfigPageDialog dialog, String selection) {
        dialog.ownerSelection = selection;
    }

    public static AppSettings getSettings(ConfigPageDialog dialog) {
        return dialog.settings;
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void setDatabase(SQLiteDatabase db) {
        database = db;
    }

    public static void setOwnerIndexText(ConfigPageDialog dialog, String text) {
        dialog.ownerIndexText = text;
    }

    public static void setVideoItems(ArrayList list) {
        videoItems = list;
    }

    public static void setAudioItems(ArrayList list) {
        audioItems = list;
    }

    public static void setImageItems(ArrayList list) {
        imageItems = list;
    }

    public static void setBookItems(ArrayList list) {
        bookItems = list;
    }

    public static void setPlaylists(ArrayList list) {
        playlists = list;
    }

    public static void setTagCounts(ArrayList list) {
        tagCounts = list;
    }

    public static void setSelectionItems(ArrayList list) {
        selectionItems = list;
    }

    public static void setSourceItems(ArrayList list) {
        sourceItems = list;
    }

    public static Message getReplyMessage(ConfigPageDialog dialog) {
        return dialog.replyMessage;
    }

    public static void setReplyMessage(ConfigPageDialog dialog, Message message) {
        dialog.replyMessage = message;
    }

    /**
     * Rebuilds the body table from rows: each row gets the item title, a checkbox for its selected
     * flag and a multi-choice spinner with its tags. A null list clears the table and shows
     * nothing.
     */
    public final void showContentRows(ArrayList rows) {
        int n;
        if (rows != null) {
            currentRows = rows;
            n = rows.size();
        } else {
            n = 0;
        }
        // The row arrays are resized to the row count, so the indexes and view ids set below
        // always run from 0 to n - 1.
        rowViews = new TableRow[n];
        rowChecks = new CheckBox[n];
        rowSpinners = new MultiSpinner[n];
        rowLabels = new TextView[n];
        // Old rows are removed first, so repeated calls never stack rows from an earlier page.
        bodyTable.removeAllViews();
        checkedCount = 0;

        if (n > 0) {
            // Refreshes extraTags so the image-category lookups below see the current audio tag
            // counts.
            collectExtraTags();
            for (int i = 0; i < currentRows.size(); i++) {
                try {
                    // Inflated without a parent; the row is attached only at the end of the loop,
                    // after all its views are set up.
                    rowViews[i] = (TableRow) LayoutInflater.from(exportServer).inflate(R.layout.table_row, null);
                    if (rowViews[i] == null) continue;
                    rowLabels[i] = (TextView) rowViews[i].findViewById(R.id.tableLabel);
                    rowSpinners[i] = (MultiSpinner) rowViews[i].findViewById(R.id.multiChecked);
                    rowChecks[i] = (CheckBox) rowViews[i].findViewById(R.id.checkView);
                } catch (Exception e) {
                    AppLog.logException("ShowContentTable create row exception ", e, "eXport-it-ConfigPage2");
                    continue;
                }
                // A row missing any of its views is skipped and never added, which leaves null
                // slots in the row arrays.
                if (rowViews[i] == null || rowLabels[i] == null || rowChecks[i] == null || rowSpinners[i] == null){
                    continue;
                }
                rowViews[i].setClickable(true);

                rowLabels[i].setText(((MediaItem) currentRows.get(i)).title);
                rowChecks[i].setChecked(((MediaItem) currentRows.get(i)).selected);
                String category = "";
                // Picks the text that fills the row's tag spinner: the category's access string
                // when useLocalLabels is on and it is non-empty, otherwise the item's own tags.
                switch (categoryIndex) {
                    default: {
                        category = "";
                        break;
                    }
                    case 0: {
                        if (useLocalLabels && videoAccess.length() > 0) {
                            category = videoAccess;
                            break;
                        }
                        category = ((MediaItem) currentRows.get(i)).tags;
                        break;
                    }
                    case 1: {
                        if (useLocalLabels && audioAccess.length() > 0) {
                            category = audioAccess;
                            break;
                        }
                        category = ((MediaItem) currentRows.get(i)).tags;
                        break;
                    }
                    case 2: {
                        if (useLocalLabels && imageAccess.length() > 0) {
                            category = imageAccess;
                            break;
                        }
                        category = ((MediaItem) currentRows.get(i)).tags;
                        break;
                    }
                    case 3: {
                        if (useLocalLabels && bookAccess.length() > 0) {
                            category = bookAccess;
                            break;
                        }
                        category = ((MediaItem) currentRows.get(i)).tags;
                        break;
                    }
                }

                // Each view's id is set to its row index, so a listener can recover the row from
                // the view it receives.
                rowViews[i].setId(i);
                rowLabels[i].setId(i);
                rowChecks[i].setId(i);
                rowSpinners[i].setId(i);

                if (category.length() > 0) {
                    int j;
                    // Only a comma after the first character counts as a list; ",a" has its comma
                    // at index 0 and is matched as a single value.
                    if (category.indexOf(',') > 0) {
                        String[] split = category.split(",");
                        for (j = 0; j < split.length; j++) {
                            switch (categoryIndex) {
                                case 0: {
                                    // The flags are allocated only for the first split value, so
                                    // the matches for all values collect in one array; e.g. "a,c"
                                    // against tags [a, b, c] gives [true, false, true].
                                    if (j == 0) selectedFlags = new boolean[videoTags.size()];
                                    rowSpinners[i].setList(videoTags);
                                    for (int l = 0; l < videoTags.size(); l++) {
                                        // Setting l to the list size stops at the first match, so
                                        // only the first tag with that name is marked.
                                        if (split[j].equals(videoTags.get(l))) {
                                            selectedFlags[l] = true;
                                            l = videoTags.size();
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    if (j == 0) selectedFlags = new boolean[audioTags.size()];
                                    rowSpinners[i].setList(audioTags);
                                    for (int l = 0; l < audioTags.size(); l++) {
                                        if (split[j].equals(audioTags.get(l))) {
                                            selectedFlags[l] = true;
                                            l = audioTags.size();
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                                case 2: {
                                    // After collectExtraTags, extraTags holds at least "*", so
                                    // this combined branch is taken; flags for extra tags sit
                                    // after the image tags, at imageTags.size() + l.
                                    if (extraTags.size() > 0) {
                                        int tagCount = imageTags.size();
                                        if (j == 0) selectedFlags = new boolean[extraTags.size() + tagCount];
                                        ArrayList combined = new ArrayList<>();
                                        for (int l = 0; l < imageTags.size(); l++) {
                                            combined.add((String) imageTags.get(l));
                                            if (split[j].equals(imageTags.get(l))) {
                                                selectedFlags[l] = true;
                                                l = imageTags.size();
                                            }
                                        }
                                        for (int l = 0; l < extraTags.size(); l++) {
                                            combined.add((String) extraTags.get(l));
                                            if (split[j].equals(extraTags.get(l))) {
                                                selectedFlags[imageTags.size() + l] = true;
                                                l = extraTags.size();
                                            }
                                        }
                                    } else {
                                        if (j == 0) selectedFlags = new boolean[imageTags.size()];
                                        rowSpinners[i].setList(imageTags);
                                        for (int l = 0; l < imageTags.size(); l++) {
                                            if (split[j].equals(imageTags.get(l))) {
                                                selectedFlags[l] = true;
                                                l = imageTags.size();
                                            }
                                        }
                                    }
                                    break;
                                }
                                case 3: {
                                    if (j == 0) selectedFlags = new boolean[bookTags.size()];
                                    rowSpinners[i].setList(bookTags);
                                    for (int l = 0; l < bookTags.size(); l++) {
                                        if (split[j].equals(bookTags.get(l))) {
                                            selectedFlags[l] = true;
                                            l = bookTags.size();
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        // A single tag value: a fresh flag array is allocated and the one matching
                        // tag, if any, is marked.
                        switch (categoryIndex) {
                            case 0: {
                                selectedFlags = new boolean[videoTags.size()];
                                for (j = 0; j < videoTags.size(); j++) {
                                    if (category.equals(videoTags.get(j))) {
                                        selectedFlags[j] = true;
                                        j = videoTags.size();
                                    }
                                }
                                break;
                            }
                            case 1: {
                                selectedFlags = new boolean[audioTags.size()];
                                for (j = 0; j < audioTags.size(); j++) {
                                    if (category.equals(audioTags.get(j))) {
                                        selectedFlags[j] = true;
                                        j = audioTags.size();
                                    }
                                }
                                break;
                            }
                            case 2: {
                                // Recomputes extraTags before building the combined image and
                                // extra flag layout for this row.
                                collectExtraTags();
                                if (extraTags.size() > 0) {
                                    j = imageTags.size();
                                    selectedFlags = new boolean[extraTags.size() + j];
                                    ArrayList combined = new ArrayList<>();
                                    for (j = 0; j < imageTags.size(); j++) {
                                        combined.add((String) imageTags.get(j));
                                        if (category.equals(imageTags.get(j))) {
                                            selectedFlags[j] = true;
                                            j = imageTags.size();
                                        }
                                    }
                                    for (j = 0; j < extraTags.size(); j++) {
                                        combined.add((String) extraTags.get(j));
                                        if (category.equals(extraTags.get(j))) {
                                            selectedFlags[(imageTags.size() + j)] = true;
                                            j = extraTags.size();
                                        }
                                    }
                                } else {
                                    selectedFlags = new boolean[imageTags.size()];
                                    for (j = 0; j < imageTags.size(); j++) {
                                        if (category.equals(imageTags.get(j))) {
                                            selectedFlags[j] = true;
                                            j = imageTags.size();
                                        }
                                    }
                                }
                                break;
                            }
                            case 3: {
                                selectedFlags = new boolean[bookTags.size()];
                                for (j = 0; j < bookTags.size(); j++) {
                                    if (category.equals(bookTags.get(j))) {
                                        selectedFlags[j] = true;
                                        j = bookTags.size();
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // MultiSpinner.checked is read and written as a static field, so each row
                    // overwrites the flags left by the one before.
                    MultiSpinner spinner = rowSpinners[i];
                    boolean[] flags = selectedFlags;
                    CharSequence[] items = MultiSpinner.items;
                    int length = flags.length;
                    MultiSpinner.checked = flags;
                    // The spinner shows the raw comma-separated text, while the flags record which
                    // tags match it.
                    rowSpinners[i].setText(category);
                }
                else {
                    // Rows with no tag text keep their spinner untouched apart from the listener
                    // below, and only a log line is written.
                    Log.v("eXport-it-ConfigPage2", "ShowConfigTable  configSpinner  category length = 0 !!!");
                }

                // Every row spinner gets a listener bound to this dialog.
                rowSpinners[i].setOnClickListener(new CategoryClickListener(this));

                // Label text size follows textSizeLevel with the same mapping as the header views.
                switch (textSizeLevel) {
                    case 8:
                        rowLabels[i].setTextSize(2, 22.0f);
                        break;
                    case 7:
                        rowLabels[i].setTextSize(2, 20.0f);
                        break;
                    case 6:
                        rowLabels[i].setTextSize(2, 18.0f);
                        break;
                    case 5:
                        rowLabels[i].setTextSize(2, 16.0f);
                        break;
                    case 4:
                        rowLabels[i].setTextSize(2, 14.0f);
                        break;
                    case 3:
                        rowLabels[i].setTextSize(2, 12.0f);
                        break;
                    case 2:
                        rowLabels[i].setTextSize(2, 10.0f);
                        break;
                    case 1:
                        rowLabels[i].setTextSize(2, 8.0f);
                        break;
                    default:
                        rowLabels[i].setTextSize(2, 10.0f);
                        break;
                }

                // Counts selected items on this page into checkedCount as the rows are built.
                rowChecks[i].setChecked(((MediaItem) currentRows.get(i)).selected);
                if (((MediaItem) currentRows.get(i)).selected) {
                    checkedCount++;
                }

                // A newly inflated row normally has no focus, so the second colour is the usual
                // one and the first marks a row that already has focus.
                if (rowViews[i].hasFocus()) {
                    rowViews[i].setBackgroundColor(Color.parseColor("#e0ffe0"));
                }
                else {
                    rowViews[i].setBackgroundColor(Color.parseColor("#ececec"));
                }

                // Listener objects are created per row; the integer arguments choose their
                // variants inside those classes.
                rowChecks[i].setOnCheckedChangeListener(new CheckedChangeListener(0));

                rowLabels[i].setOnClickListener(new LabelClickListener());
                rowViews[i].setOnClickListener(new RowClickListener());
                rowLabels[i].setOnFocusChangeListener(new FocusChangeListener(0));
                rowChecks[i].setOnFocusChangeListener(new FocusChangeListener(1));

                // The row is added only after every view in it is set up.
                bodyTable.addView(rowViews[i]);
            }
            bodyTable.setOnFocusChangeListener(new FocusChangeListener(2));
        }
        // Invalidate and request a new layout so the replaced rows are drawn; the table and
        // empty-text view are made visible whether or not rows exist.
        bodyTable.invalidate();
        bodyTable.requestLayout();
        bodyTable.setFocusable(true);
        bodyTable.setVisibility(0);
        emptyText.setVisibility(0);
    }

    /**
     * Shows category 0 to 3: it builds the page list, fills the rows, and restores the header
     * spinner's text and flags from the access string or selection string that belongs to the
     * category. Any other value returns without doing anything.
     */
    public final void showCategory(int category) {
        // Page size is read once so the whole call uses the same value.
        int size = pageSize;
        int index = 0;
        String string;
        switch (category) {
            default: {
                return;
            }
            case 3: {
                // A negative count skips paging and shows the full list.
                if (bookCount >= 0) {
                    pageCountText.setText(String.valueOf(bookCount));
                    pageItems = new ArrayList<>();
                    String group = currentGroup = bookLabel;
                    int count = bookCount;
                    // Paging applies only when the count is larger than a page.
                    if (count > size) {
                        int offset = pageOffset;
                        // The last page may be short: count 250, size 100, offset 200 gives 50
                        // rows.
                        pageItemCount = size;
                        if (size + offset > count) {
                            pageItemCount = count - offset;
                        }
                        pageItems = new ArrayList<>();
                        for (int n = 0; n < pageItemCount; n++) {
                            // Pages hold new MediaItem copies, so changes to page rows reach
                            // bookItems only through copyItemsIntoCategory.
                            MediaItem mediaItem = (MediaItem) bookItems.get(offset + n);
                            pageItems.add(new MediaItem(mediaItem.id, mediaItem.title, mediaItem.path, mediaItem.format, mediaItem.details, mediaItem.tags, mediaItem.selected));
                        }
                        nextButton.setVisibility(0);
                        prevButton.setVisibility(0);
                        ArrayList list = visibleItems = pageItems;
                        currentGroup = group;
                        categoryIndex = 3;
                        // Like the other categories, the book branch keeps the offset of this
                        // page. With offset 100 and a full page of 100 rows, pageOffset stays
                        // 100 and currentLine becomes 200.
                        pageOffset = offset;
                        currentLine = list.size() + offset;
                        totalCount = bookCount;
                    }
                    else {
                        // With at most one page of items, the full list is shown directly and the
                        // paging buttons are hidden (visibility 8 is GONE).
                        nextButton.setVisibility(8);
                        prevButton.setVisibility(8);
                        ArrayList list = bookItems;
                        pageItems = list;
                        visibleItems = list;
                    }
                }
                else {
                    // Negative count path: the full list is shown and the offset is reset to 0.
                    visibleItems = bookItems;
                    currentGroup = bookLabel;
                    nextButton.setVisibility(8);
                    prevButton.setVisibility(8);
                    categoryIndex = 3;
                    pageOffset = 0;
                    totalCount = bookCount;
                }
                // The rows are built before the header spinner is restored.
                showContentRows(visibleItems);
                pageCountText.setText(String.valueOf(bookCount));
                // The books header uses bookAccess when local labels are on and it is non-empty,
                // and relationSelection otherwise.
                if (useLocalLabels && bookAccess.length() > 0) {
                    string = bookAccess;
                    tagSpinner.setText(string);
                }
                else {
                    string = relationSelection;
                    tagSpinner.setText(string);
                }
                // Flags are sized to bookTags, and character 44 is the comma that separates
                // several selected tags.
                selectedFlags = new boolean[bookTags.size()];
                if (string.length() > 0) {
                    if (string.indexOf(44) > 0) {
                        String[] split = string.split(",");
                        for (int n3 = 0; n3 < split.length; ++n3) {
                            for (int j = 0; j < bookTags.size(); ++j) {
                                if (!split[n3].equals(bookTags.get(j))) continue;
                                selectedFlags[j] = true;
                                j = bookTags.size();
                            }
                        }
                    }
                    else if (string.length() > 0) {
                        // The index counter declared at the top of the method is used only once
                        // per call, so starting it at 0 is safe here.
                        for (; index < bookTags.size(); ++index) {
                            if (!string.equals(bookTags.get(index))) continue;
                            selectedFlags[index] = true;
                            index = bookTags.size();
                        }
                    }
                }
                tagSpinner.setText(string);
                boolean[] flags = selectedFlags;
                CharSequence[] items = MultiSpinner.items;
                int length = flags.length;
                // The header spinner's flags are published through the same static field that the
                // rows use.
                MultiSpinner.checked = flags;
                // The spinner and the surrounding layouts are invalidated so they redraw with the
                // new text.
                tagSpinner.invalidate();
                footerLayout.invalidate();
                leftLayout.invalidate();
                rightLayout.invalidate();
                headerLayout.invalidate();
                break;
            }
            case 2: {
                if (imageCount >= 0) {
                    pageCountText.setText(String.valueOf(imageCount));
                    pageItems = new ArrayList<>();
                    // Images follow the same paging scheme as books, with imageCount and
                    // imageItems.
                    String group = currentGroup = imageLabel;
                    int count = imageCount;
                    if (count <= size) {
                        nextButton.setVisibility(8);
                        prevButton.setVisibility(8);
                        ArrayList list = imageItems;
                        pageItems = list;
                        visibleItems = list;
                    }
                    else {
                        int offset = pageOffset;
                        pageItemCount = size;
                        if (size + offset > count) {
                            pageItemCount = count - offset;
                        }
                        pageItems = new ArrayList<>();
                        for (int n = 0; n < pageItemCount; n++) {
                            MediaItem mediaItem = (MediaItem) imageItems.get(offset + n);
                            pageItems.add(new MediaItem(mediaItem.id, mediaItem.title, mediaItem.path, mediaItem.format, mediaItem.details, mediaItem.tags, mediaItem.selected));
                        }
                        nextButton.setVisibility(0);
                        prevButton.setVisibility(0);
                        ArrayList list = visibleItems = pageItems;
                        currentGroup = group;
                        categoryIndex = 2;
                        pageOffset = offset;
                        currentLine = list.size() + offset;
                        totalCount = imageCount;
                    }
                }
                else {
                    visibleItems = imageItems;
                    currentGroup = imageLabel;
                    nextButton.setVisibility(8);
                    prevButton.setVisibility(8);
                    pageOffset = 0;
                    totalCount = imageCount;
                }
                // Rows are built from visibleItems before the header flags are restored.
                showContentRows(visibleItems);
                pageCountText.setText(String.valueOf(imageCount));
                // The images header uses imageAccess when local labels are on and it is non-empty,
                // and friendsSelection otherwise.
                if (useLocalLabels && imageAccess.length() > 0) {
                    string = imageAccess;
                    tagSpinner.setText(string);
                }
                else {
                    string = friendsSelection;
                    tagSpinner.setText(string);
                }
                // Image tags are followed by extraTags in one combined list; e.g. imageTags [a, b,
                // c] and extraTags [*, rock] give 5 flags, with "rock" at index 4.
                collectExtraTags();
                if (extraTags.size() > 0) {
                    int n3 = imageTags.size();
                    selectedFlags = new boolean[extraTags.size() + n3];
                    ArrayList combined = new ArrayList<>();
                    for (int j = 0; j < imageTags.size(); ++j) {
                        combined.add((String) imageTags.get(j));
                    }
                    for (int j = 0; j < extraTags.size(); ++j) {
                        combined.add((String) extraTags.get(j));
                    }
                    if (string.length() > 0) {
                        if (string.indexOf(44) > 0) {
                            String[] split = string.split(",");
                            for (n3 = 0; n3 < split.length; ++n3) {
                                for (int j = 0; j < combined.size(); ++j) {
                                    if (!split[n3].equals(combined.get(j))) continue;
                                    selectedFlags[j] = true;
                                    j = combined.size();
                                }
                            }
                        }
                        else if (string.length() > 0) {
                            for (; index < combined.size(); ++index) {
                                if (!string.equals(combined.get(index))) continue;
                                selectedFlags[index] = true;
                                index = combined.size();
                            }
                        }
                    }
                }
                else {
                    // Without extra tags, the flags run over imageTags alone.
                    selectedFlags = new boolean[imageTags.size()];
                    if (string.length() > 0) {
                        if (string.indexOf(44) > 0) {
                            String[] split = string.split(",");
                            for (int n3 = 0; n3 < split.length; ++n3) {
                                for (int j = 0; j < imageTags.size(); ++j) {
                                    if (!split[n3].equals(imageTags.get(j))) continue;
                                    selectedFlags[j] = true;
                                    j = imageTags.size();
                                }
                            }
                        }
                        else if (string.length() > 0) {
                            for (; index < imageTags.size(); ++index) {
                                if (!string.equals(imageTags.get(index))) continue;
                                selectedFlags[index] = true;
                                index = imageTags.size();
                            }
                        }
                    }
                }
                tagSpinner.setText(string);
                boolean[] flags = selectedFlags;
                CharSequence[] items = MultiSpinner.items;
                int length = flags.length;
                MultiSpinner.checked = flags;
                tagSpinner.invalidate();
                footerLayout.invalidate();
                leftLayout.invalidate();
                rightLayout.invalidate();
                headerLayout.invalidate();
                break;
            }
            // Audio follows the same paging scheme, with audioCount and audioItems.
            case 1: {
                if (audioCount >= 0) {
                    pageCountText.setText(String.valueOf(audioCount));
                    pageItems = new ArrayList<>();
                    currentGroup = audioLabel;
                    int count = audioCount;
                    if (count <= size) {
                        nextButton.setVisibility(8);
                        prevButton.setVisibility(8);
                        ArrayList list = audioItems;
                        pageItems = list;
                        visibleItems = list;
                    }
                    else {
                        int offset = pageOffset;
                        pageItemCount = size;
                        if (size + offset > count) {
                            pageItemCount = count - offset;
                        }
                        pageItems = new ArrayList<>();
                        for (int i = 0; i < pageItemCount; ++i) {
                            MediaItem mediaItem = (MediaItem) audioItems.get(offset + i);
                            pageItems.add(new MediaItem(mediaItem.id, mediaItem.title, mediaItem.path, mediaItem.format, mediaItem.details, mediaItem.tags, mediaItem.selected));
                        }
                        nextButton.setVisibility(0);
                        prevButton.setVisibility(0);
                        ArrayList list = visibleItems = pageItems;
                        categoryIndex = 1;
                        pageOffset = offset;
                        currentLine = list.size() + offset;
                        totalCount = audioCount;
                    }
                }
                else {
                    visibleItems = audioItems;
                    nextButton.setVisibility(8);
                    prevButton.setVisibility(8);
                    currentGroup = audioLabel;
                    categoryIndex = 1;
                    pageOffset = 0;
                    totalCount = audioCount;
                }
                showContentRows(visibleItems);
                pageCountText.setText(String.valueOf(audioCount));
                // The audio header uses audioAccess when local labels are on and it is non-empty,
                // and familySelection otherwise.
                if (useLocalLabels && audioAccess.length() > 0) {
                    string = audioAccess;
                    tagSpinner.setText(string);
                }
                else {
                    string = familySelection;
                    tagSpinner.setText(string);
                }
                selectedFlags = new boolean[audioTags.size()];
                if (string.length() > 0) {
                    if (string.indexOf(44) > 0) {
                        String[] split = string.split(",");
                        for (int n3 = 0; n3 < split.length; ++n3) {
                            for (int j = 0; j < audioTags.size(); ++j) {
                                if (!split[n3].equals(audioTags.get(j))) continue;
                                selectedFlags[j] = true;
                                j = audioTags.size();
                            }
                        }
                    }
                    else if (string.length() > 0) {
                        for (; index < audioTags.size(); ++index) {
                            if (!string.equals(audioTags.get(index))) continue;
                            selectedFlags[index] = true;
                            index = audioTags.size();
                        }
                    }
                }
                tagSpinner.setText(string);
                boolean[] flags = selectedFlags;
                CharSequence[] items = MultiSpinner.items;
                int length = flags.length;
                MultiSpinner.checked = flags;
                tagSpinner.invalidate();
                footerLayout.invalidate();
                leftLayout.invalidate();
                rightLayout.invalidate();
                headerLayout.invalidate();
                break;
            }
            // Video follows the same paging scheme, but here the header flags are worked out
            // before the rows are built.
            case 0: {
                if (videoCount >= 0) {
                    pageItems = new ArrayList<>();
                    String group = currentGroup = videoLabel;
                    int count = videoCount;
                    if (count <= size) {
                        nextButton.setVisibility(8);
                        prevButton.setVisibility(8);
                        (pageItems = videoItems).size();
                        visibleItems = videoItems;
                    }
                    else {
                        int offset = pageOffset;
                        pageItemCount = size;
                        if (size + offset > count) {
                            pageItemCount = count - offset;
                        }
                        pageItems = new ArrayList<>();
                        for (int n = 0; n < pageItemCount; ++n) {
                            MediaItem mediaItem = (MediaItem) videoItems.get(offset + n);
                            pageItems.add(new MediaItem(mediaItem.id, mediaItem.title, mediaItem.path, mediaItem.format, mediaItem.details, mediaItem.tags, mediaItem.selected));
                        }
                        nextButton.setVisibility(0);
                        prevButton.setVisibility(0);
                        ArrayList list = visibleItems = pageItems;
                        currentGroup = group;
                        categoryIndex = 0;
                        pageOffset = offset;
                        currentLine = list.size() + offset;
                        totalCount = videoCount;
                    }
                }
                else {
                    visibleItems = videoItems;
                    currentGroup = videoLabel;
                    nextButton.setVisibility(8);
                    prevButton.setVisibility(8);
                    pageOffset = 0;
                    totalCount = videoCount;
                    categoryIndex = 0;
                }
                // The video header uses videoAccess when local labels are on and it is non-empty,
                // and ownerSelection otherwise.
                if (useLocalLabels && videoAccess.length() > 0) {
                    string = videoAccess;
                    tagSpinner.setText(string);
                }
                else {
                    string = ownerSelection;
                    tagSpinner.setText(string);
                }
                selectedFlags = new boolean[videoTags.size()];
                if (string.length() > 0) {
                    if (string.indexOf(44) > 0) {
                        String[] split = string.split(",");
                        for (int i = 0; i < split.length; ++i) {
                            for (int n3 = 0; n3 < videoTags.size(); ++n3) {
                                if (!split[i].equals(videoTags.get(n3))) continue;
                                selectedFlags[n3] = true;
                                n3 = videoTags.size();
                            }
                        }
                    }
                    else if (string.length() > 0) {
                        for (; index < videoTags.size(); ++index) {
                            if (!string.equals(videoTags.get(index))) continue;
                            selectedFlags[index] = true;
                            index = videoTags.size();
                        }
                    }
                }
                tagSpinner.setText(string);
                boolean[] flags = selectedFlags;
                CharSequence[] items = MultiSpinner.items;
                int length = flags.length;
                MultiSpinner.checked = flags;
                // Rows are built after the header flags are stored in MultiSpinner.checked.
                showContentRows(visibleItems);
                pageCountText.setText(String.valueOf(videoCount));
                tagSpinner.invalidate();
                footerLayout.invalidate();
                leftLayout.invalidate();
                rightLayout.invalidate();
                headerLayout.invalidate();
                break;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // While backDisabled is true, Back is swallowed and the dialog stays open.
        if (!backDisabled) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window setup comes first: the size is taken from the window metrics and the window is
        // made full-screen without a title.
        super.onCreate(savedInstanceState);
        resources = exportServer.getResources();
        WindowManager windowManager = (WindowManager) exportServer.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        z1.b_2.a();
        z1.a_2 windowMetrics = z1.e_2.b.b(exportServer);
        this.windowHeight = windowMetrics.a().height();
        this.windowWidth = windowMetrics.a().width();
        int n2 = exportServer.getResources().getConfiguration().densityDpi;
        int n3 = exportServer.getResources().getConfiguration().orientation;
        layoutParams.copyFrom(this.getWindow().getAttributes());
        layoutParams.width = this.windowWidth;
        layoutParams.height = this.windowHeight;
        this.getWindow().setAttributes(layoutParams);
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN.
        this.getWindow().addFlags(1024);
        // 1 is Window.FEATURE_NO_TITLE; window features must be requested before setContentView.
        this.requestWindowFeature(1);
        // -1 is MATCH_PARENT for both the width and the height.
        this.getWindow().setLayout(-1, -1);
        // The content view must be set before any findViewById call below.
        this.setContentView(R.layout.config);
        // First creation only: localized owner, family and friends labels are loaded, and the
        // access strings are emptied so showCategory uses the selection strings.
        if (!initialized) {
            this.ownerLabel = resources.getString(R.string.ownerLabel);
            this.ownerIndexString = resources.getString(R.string.ownerLabel);
            this.ownerIndexText = resources.getString(R.string.ownerLabel);
            videoAccess = "";
            audioAccess = "";
            imageAccess = "";
            bookAccess = "";
            this.ownerLabelLocal = resources.getString(R.string.ownerLabel);
            this.familyLabel = resources.getString(R.string.familyLabel);
            this.friendsLabel = resources.getString(R.string.friendsLabel);
            useLocalLabels = false;
            String manufacturer = Build.MANUFACTURER;
            String str = Build.DEVICE;
            String str2 = Build.MODEL;
            // On Amazon Kindle devices a per-model offset is taken off the longer side of
            // layoutParams, and 8 or 4 pixels are taken off the other side; on other devices 8 and
            // 4 pixels are taken off the width and height.
            if (manufacturer.equals("Amazon") && str.equals("Kindle")) {
                if (str2.startsWith("KFAPW")) {
                    this.deviceOffset = 190;
                } else if (str2.startsWith("KFTHW")) {
                    this.deviceOffset = 182;
                } else if (str2.startsWith("KFSOW")) {
                    this.deviceOffset = 125;
                } else if (str2.startsWith("KFJW")) {
                    this.deviceOffset = 142;
                } else if (str2.startsWith("KFTT")) {
                    this.deviceOffset = 124;
                } else {
                    this.deviceOffset = 100;
                }

                int n4 = this.windowHeight;
                int n5 = this.windowWidth;
                if (n4 > n5) {
                    layoutParams.width = n5 - 8;
                    layoutParams.height = n4 - this.deviceOffset;
                } else {
                    layoutParams.width = n5 - this.deviceOffset;
                    layoutParams.height = n4 - 4;
                }
            } else {
                layoutParams.width = this.windowWidth - 8;
                layoutParams.height = this.windowHeight - 4;
            }
        }
        // Runs on every creation: a new AppSettings is made and the database state is checked
        // again.
        resources = exportServer.getResources();
        this.settings = new AppSettings(0);
        useLocalLabels = false;
        this.dbReady = false;
        // The helper and database already held by AppSettings are reused, so every dialog shares
        // one connection.
        dbHelper = AppSettings.dbHelper;
        database = AppSettings.database;
        if (dbHelper == null) {
            try {
                // The helper is built from the application context and published back to
                // AppSettings; a SQLite error leaves it null and dbReady false.
                dbHelper = new DatabaseHelper(exportServer.getApplicationContext());
                AppSettings.setDbHelper(dbHelper);
            } catch (SQLiteDatabaseLockedException e) {
                this.dbReady = false;
            } catch (SQLiteException e) {
                this.dbReady = false;
            }
        }
        SQLiteOpenHelper helper = dbHelper;
        if (helper != null) {
            if (database == null) {
                try {
                    // Write-ahead logging lets reads run while a write is in progress; on failure
                    // database stays null and no load starts.
                    database = helper.getWritableDatabase();
                    database.enableWriteAheadLogging();
                    AppSettings.setDatabase(database);
                } catch (SQLiteDatabaseLockedException e) {
                    database = null;
                    this.dbReady = false;
                } catch (SQLiteException e2) {
                    database = null;
                    this.dbReady = false;
                }
            }
            SQLiteDatabase db = database;
            // The database counts as ready only when it is open, not locked by this thread and not
            // inside a transaction.
            if (db != null && db.isOpen() && !database.isDbLockedByCurrentThread() && !database.inTransaction()) {
                this.dbReady = true;
            }
        }

        String[] names = categoryNames;
        // First creation only: settings, selection strings and tag lists are copied from
        // AppSettings into this dialog's fields.
        if (!initialized) {
            language = AppSettings.language;
            textSizeLevel = AppSettings.textSizeLevel;
            pageSize = AppSettings.pageSize;
            this.ownerIndexText = AppSettings.ownerIndexText;
            this.ownerSelection = AppSettings.ownerSelection;
            this.familySelection = AppSettings.familySelection;
            this.friendsSelection = AppSettings.friendsSelection;
            this.relationSelection = AppSettings.relationSelection;
            this.ownerIndexString = AppSettings.ownerIndexString;
            contacts = AppSettings.contacts;
            sharedList = AppSettings.sharedList;
            videoTags = AppSettings.videoTags;
            playlists = AppSettings.playlists;
            audioTags = AppSettings.audioTags;
            tagCounts = AppSettings.tagCounts;
            imageTags = AppSettings.imageTags;
            selectionItems = AppSettings.selectionItems;
            bookTags = AppSettings.bookTags;
            sourceItems = AppSettings.sourceItems;

            videoLabel = AppSettings.videoLabel;
            audioLabel = AppSettings.audioLabel;
            imageLabel = AppSettings.imageLabel;
            bookLabel = AppSettings.bookLabel;
            videoChecked = AppSettings.videoChecked;
            audioChecked = AppSettings.audioChecked;
            imageChecked = AppSettings.imageChecked;
            bookChecked = AppSettings.bookChecked;
            serviceMessenger = AppSettings.serviceMessenger;

            // Digit-only text is parsed as an index into contacts and reset to 0 when out of
            // range; e.g. "5" with 3 contacts gives 0.
            if (TextUtils.isDigitsOnly(this.ownerIndexText)) {
                this.ownerIndex = Integer.parseInt(this.ownerIndexText);
                if (this.ownerIndex >= contacts.size() || this.ownerIndex < 0) {
                    this.ownerIndex = 0;
                }
            }
            else {
                this.ownerIndex = 0;
            }
            if (TextUtils.isDigitsOnly(this.ownerIndexString)) {
                this.familyIndex = Integer.parseInt(this.ownerIndexString);
                if (this.familyIndex >= contacts.size() || this.familyIndex < 0) {
                    this.familyIndex = 0;
                }
            }
            else {
                this.familyIndex = 0;
            }

            // These language codes are for scripts written right to left, and they clear
            // isLatinLocale.
            if (language.equals("ar") || language.equals("iw") ||
                    language.equals("fa") || language.equals("ku-rIQ") ||
                    language.equals("ps") || language.equals("sd") ||
                    language.equals("ur")) {
                isLatinLocale = false;
            }
            else {
                isLatinLocale = true;
            }

            // At most one LoadTask starts, and only when the database is ready.
            if (dbReady && !loadStarted) {
                loadStarted = true;
                new LoadTask(this, 1).execute(new String[0]);
            }

            // The labels copied from AppSettings above are replaced with localized resource
            // strings, which also become the category list and the names array.
            videoLabel = resources.getString(R.string.videoLabel);
            audioLabel = resources.getString(R.string.audioLabel);
            imageLabel = resources.getString(R.string.imageLabel);
            bookLabel = resources.getString(R.string.bookLabel);
            categoryIndex = 0;
            (categoryList = new ArrayList<>()).add(videoLabel);
            names[0] = videoLabel;
            categoryList.add(audioLabel);
            names[1] = audioLabel;
            categoryList.add(imageLabel);
            names[2] = imageLabel;
            categoryList.add(bookLabel);
            names[3] = bookLabel;
            currentGroup = videoLabel;

            this.ownerLabelLocal = resources.getString(R.string.ownerLabel);
            this.familyLabel = resources.getString(R.string.familyLabel);
            this.friendsLabel = resources.getString(R.string.friendsLabel);
            // With 1 or 2 video tags the relation labels take the three localized names; with 3 or
            // more, and video items present, they become a copy of videoTags; with no video tags
            // they stay as they are.
            if (videoTags.size() > 0) {
                if (videoTags.size() < 3) {
                    String[] labels = this.relationLabels;
                    labels[0] = this.ownerLabelLocal;
                    labels[1] = this.familyLabel;
                    labels[2] = this.friendsLabel;
                }
                else if (videoItems.size() > 0) {
                    this.relationLabels = new String[videoTags.size()];
                    this.labelIndex = 0;
                    while (this.labelIndex < videoTags.size()) {
                        String[] labels = this.relationLabels;
                        int position = this.labelIndex;
                        labels[position] = (String) videoTags.get(position);
                        this.labelIndex++;
                    }
                }
            }

            // The reply message is kept in replyMessage and sent only when a service messenger
            // exists; a RemoteException is ignored.
            Message message = this.replyMessage = Message.obtain(null, 9505, 0, 0, "OK");
            Messenger messenger = serviceMessenger;
            if (messenger != null) {
                try {
                    messenger.send(message);
                }
                catch (RemoteException e3) {}
            }

            // Clearing reloadNeeded here means the select-all restore below does not run on the
            // first creation.
            reloadNeeded = false;

            useLocalLabels = false;
            categoryIndex = 0;
            // The same fields are read again from AppSettings, so they point at AppSettings'
            // current lists.
            this.ownerIndexText = AppSettings.ownerIndexText;
            this.ownerSelection = AppSettings.ownerSelection;
            this.familySelection = AppSettings.familySelection;
            this.friendsSelection = AppSettings.friendsSelection;
            this.relationSelection = AppSettings.relationSelection;
            this.ownerIndexString = AppSettings.ownerIndexString;
            contacts = AppSettings.contacts;
            sharedList = AppSettings.sharedList;
            videoTags = AppSettings.videoTags;
            playlists = AppSettings.playlists;
            audioTags = AppSettings.audioTags;
            tagCounts = AppSettings.tagCounts;
            imageTags = AppSettings.imageTags;
            selectionItems = AppSettings.selectionItems;
            bookTags = AppSettings.bookTags;
            sourceItems = AppSettings.sourceItems;

            // A fresh empty list replaces any rows left from before.
            visibleItems = new ArrayList<>();

            if (dbReady && !loadStarted) {
                loadStarted = true;
                new LoadTask(this, 1).execute(new String[0]);
            }

            // Later creations skip the whole first-time block.
            initialized = true;
        }
        (menuItems = new ArrayList<>()).add(new MenuEntry(Integer.valueOf(R.drawable.ic_play), resources.getString(R.string.menu_play), Integer.valueOf(Integer.parseInt("1"))));
        // Each menu entry pairs an icon, a localized label and an id: play 1, cancel 2, reset 3;
        // the list is rebuilt on every creation.
        menuItems.add(new MenuEntry(Integer.valueOf(R.drawable.rewind), resources.getString(R.string.menu_reset), Integer.valueOf(Integer.parseInt("3"))));
        menuItems.add(new MenuEntry(Integer.valueOf(R.drawable.ic_cancel), resources.getString(R.string.menu_cancel), Integer.valueOf(Integer.parseInt("2"))));

        // These views are stored in static fields that showCategory and showContentRows use, so
        // those methods need onCreate to have run first.
        nextButton = (ImageButton) this.findViewById(R.id.childNext);
        prevButton = (ImageButton) this.findViewById(R.id.childPrev);
        bodyTable = (TableLayout) this.findViewById(R.id.configBodyTable);
        emptyText = (TextView) this.findViewById(R.id.textEmpty);
        ((ScrollView) this.findViewById(R.id.bodyScroll)).setOnTouchListener(new ScrollTouchListener(2));
        headerLayout = (LinearLayout) this.findViewById(R.id.headerLayout);
        footerLayout = (LinearLayout) this.findViewById(R.id.footerLayout);
        leftLayout = (LinearLayout) this.findViewById(R.id.leftLayout);
        rightLayout = (LinearLayout) this.findViewById(R.id.rightLayout);
        // The select-all box takes its text size from textSizeLevel.
        CheckBox box = (CheckBox) this.findViewById(R.id.selectAll);
        selectAllBox = box;
        switch (textSizeLevel) {
            case 8:
                box.setTextSize(2, 22.0f);
                break;
            case 7:
                box.setTextSize(2, 20.0f);
                break;
            case 6:
                box.setTextSize(2, 18.0f);
                break;
            case 5:
                box.setTextSize(2, 16.0f);
                break;
            case 4:
                box.setTextSize(2, 14.0f);
                break;
            case 3:
                box.setTextSize(2, 12.0f);
                break;
            case 2:
                box.setTextSize(2, 10.0f);
                break;
            case 1:
                box.setTextSize(2, 8.0f);
                break;
            default:
                box.setTextSize(2, 10.0f);
                break;
        }
        // The listener is attached before the reload restore, so a restored check state also
        // reaches it.
        selectAllBox.setOnCheckedChangeListener(new SelectAllCheckedChangeListener(0, this));
        if (reloadNeeded) {
            selectAllBox.setChecked(videoChecked);
        }
        // The count view is optional in the layout; when present it is sized and starts by showing
        // videoCount.
        TextView countView = (TextView) this.findViewById(R.id.countText);
        pageCountText = countView;
        if (countView != null) {
            switch (textSizeLevel) {
                case 8:
                    countView.setTextSize(2, 22.0f);
                    break;
                case 7:
                    countView.setTextSize(2, 20.0f);
                    break;
                case 6:
                    countView.setTextSize(2, 18.0f);
                    break;
                case 5:
                    countView.setTextSize(2, 16.0f);
                    break;
                case 4:
                    countView.setTextSize(2, 14.0f);
                    break;
                case 3:
                    countView.setTextSize(2, 12.0f);
                    break;
                case 2:
                    countView.setTextSize(2, 10.0f);
                    break;
                case 1:
                    countView.setTextSize(2, 8.0f);
                    break;
                default:
                    countView.setTextSize(2, 10.0f);
                    break;
            }
            pageCountText.setText(String.valueOf(videoCount));
        }

        // The back button takes focus first, so key navigation starts there.
        ConfigPageDialog.backButton = (ImageButton) this.findViewById(R.id.config_back);
        ConfigPageDialog.backButton.setFocusable(true);
        ConfigPageDialog.backButton.setFocusableInTouchMode(true);
        ConfigPageDialog.backButton.setOnClickListener(new BackClickListener(this));
        ConfigPageDialog.backButton.requestFocus();

        // The adapter shows the names array, which now holds the localized labels.
        modeSpinner = (Spinner) findViewById(R.id.tagCategories);
        eXportitServer server;
        TagSpinnerAdapter tagSpinnerAdapter = new TagSpinnerAdapter(server = exportServer, R.layout.tag_label, names);
        tagSpinnerAdapter.labels = names;
        tagSpinnerAdapter.server = server;
        tagSpinnerAdapter.setDropDownViewResource(R.layout.tag_item);
        modeSpinner.setAdapter(tagSpinnerAdapter);
        modeSpinner.setFocusable(true);
        modeSpinner.setFocusableInTouchMode(true);
        // The selection is set both before and after the listener is attached, so the listener
        // sees the current index.
        modeSpinner.setSelection(categoryIndex);
        modeSpinner.setOnItemSelectedListener(new ModeItemSelectedListener(0, this));
        modeSpinner.setSelection(categoryIndex);
        currentGroup = (String) categoryList.get(categoryIndex);
        (tagSpinner = (MultiSpinner) this.findViewById(R.id.categorySpinner)).setEnabled(true);
        tagSpinner.setClickable(true);
        tagSpinner.setFocusable(true);
        tagSpinner.setFocusableInTouchMode(true);
        // The flags start sized to contacts and keep that size when the category's selection
        // string is empty.
        selectedFlags = new boolean[contacts.size()];
        // extraTags is refreshed from the audio tag counts when audio items exist.
        if (audioItems.size() > 0) {
            collectExtraTags();
        }
        String selection;
        // The header flags are restored from the selection string for categoryIndex, using the
        // same tag mapping as showCategory; the first creation always arrives here with 0.
        if (categoryIndex == 0) {
            selection = this.ownerSelection;
            if (selection.length() > 0) {
                selectedFlags = new boolean[videoTags.size()];
                if (selection.indexOf(44) > 0) {
                    String[] split = selection.split(",");
                    for (int i = 0; i < split.length; ++i) {
                        for (int j = 0; j < videoTags.size(); ++j) {
                            if (!split[i].equals(videoTags.get(j))) continue;
                            selectedFlags[j] = true;
                            j = videoTags.size();
                        }
                    }
                }
                else if (selection.length() > 0) {
                    for (int i = 0; i < videoTags.size(); ++i) {
                        if (!selection.equals(videoTags.get(i))) continue;
                        selectedFlags[i] = true;
                        i = videoTags.size();
                    }
                }
            }
        }
        else if (categoryIndex == 1) {
            selection = this.familySelection;
            if (selection.length() > 0) {
                selectedFlags = new boolean[audioTags.size()];
                if (selection.indexOf(44) > 0) {
                    String[] split = selection.split(",");
                    for (int i = 0; i < split.length; ++i) {
                        for (int j = 0; j < audioTags.size(); ++j) {
                            if (!split[i].equals(audioTags.get(j))) continue;
                            selectedFlags[j] = true;
                            j = audioTags.size();
                        }
                    }
                }
                else if (selection.length() > 0) {
                    for (int i = 0; i < audioTags.size(); ++i) {
                        if (!selection.equals(audioTags.get(i))) continue;
                        selectedFlags[i] = true;
                        i = audioTags.size();
                    }
                }
            }
        }
        else if (categoryIndex == 2) {
            // For images the flag index runs over image tags followed by extraTags, held together
            // in imageTagsCombined.
            collectExtraTags();
            selection = this.friendsSelection;
            if (selection.length() > 0) {
                if (extraTags.size() > 0) {
                    int tagCount = imageTags.size();
                    selectedFlags = new boolean[extraTags.size() + tagCount];
                    imageTagsCombined = new ArrayList<>();
                    for (int i = 0; i < imageTags.size(); ++i) {
                        imageTagsCombined.add((String) imageTags.get(i));
                    }
                    for (int i = 0; i < extraTags.size(); ++i) {
                        imageTagsCombined.add((String) extraTags.get(i));
                    }
                }
                else {
                    imageTagsCombined = imageTags;
                }
                // The flags are sized to the combined list, replacing the allocation just above.
                selectedFlags = new boolean[imageTagsCombined.size()];
                if (selection.indexOf(44) > 0) {
                    String[] split = selection.split(",");
                    for (int i = 0; i < split.length; ++i) {
                        for (int j = 0; j < imageTagsCombined.size(); ++j) {
                            if (!split[i].equals(imageTagsCombined.get(j))) continue;
                            selectedFlags[j] = true;
                            j = imageTagsCombined.size();
                        }
                    }
                }
                else if (selection.length() > 0) {
                    for (int i = 0; i < imageTagsCombined.size(); ++i) {
                        if (!selection.equals(imageTagsCombined.get(i))) continue;
                        selectedFlags[i] = true;
                        i = imageTagsCombined.size();
                    }
                }
            }
        }
        else if (categoryIndex == 3) {
            selection = this.relationSelection;
            if (selection.length() > 0) {
                selectedFlags = new boolean[bookTags.size()];
                if (selection.indexOf(44) > 0) {
                    String[] split = selection.split(",");
                    for (int i = 0; i < split.length; ++i) {
                        for (int j = 0; j < bookTags.size(); ++j) {
                            if (!split[i].equals(bookTags.get(j))) continue;
                            selectedFlags[j] = true;
                            j = bookTags.size();
                        }
                    }
                }
                else if (selection.length() > 0) {
                    for (int i = 0; i < bookTags.size(); ++i) {
                        if (!selection.equals(bookTags.get(i))) continue;
                        selectedFlags[i] = true;
                        i = bookTags.size();
                    }
                }
            }
        }
        else {
            selection = this.ownerSelection;
            if (selection.length() > 0) {
                selectedFlags = new boolean[videoTags.size()];
                if (selection.indexOf(44) > 0) {
                    String[] split = selection.split(",");
                    for (int i = 0; i < split.length; ++i) {
                        for (int j = 0; j < videoTags.size(); ++j) {
                            if (!split[i].equals(videoTags.get(j))) continue;
                            selectedFlags[j] = true;
                            j = videoTags.size();
                        }
                    }
                }
                else if (selection.length() > 0) {
                    for (int i = 0; i < videoTags.size(); ++i) {
                        if (!selection.equals(videoTags.get(i))) continue;
                        selectedFlags[i] = true;
                        i = videoTags.size();
                    }
                }
            }
        }
        // The header spinner shows the selection text and publishes the flags through the static
        // MultiSpinner field.
        tagSpinner.setText(selection);
        boolean[] flags = selectedFlags;
        CharSequence[] items = MultiSpinner.items;
        int length = flags.length;
        MultiSpinner.checked = flags;
        // The header spinner uses the same text-size mapping as the other views.
        switch (textSizeLevel) {
            default:
                tagSpinner.setTextSize(2, 10.0f);
                break;
            case 8:
                tagSpinner.setTextSize(2, 22.0f);
                break;
            case 7:
                tagSpinner.setTextSize(2, 20.0f);
                break;
            case 6:
                tagSpinner.setTextSize(2, 18.0f);
                break;
            case 5:
                tagSpinner.setTextSize(2, 16.0f);
                break;
            case 4:
                tagSpinner.setTextSize(2, 14.0f);
                break;
            case 3:
                tagSpinner.setTextSize(2, 12.0f);
                break;
            case 2:
                tagSpinner.setTextSize(2, 10.0f);
                break;
            case 1:
                tagSpinner.setTextSize(2, 8.0f);
                break;
        }
        // Listeners are attached to the tag spinner and the paging buttons once the views are
        // ready.
        tagSpinner.setOnClickListener(new TagSpinnerClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        prevButton.setOnClickListener(new PrevClickListener(this));
        // Every creation ends on the first category, at the start of the list.
        categoryIndex = 0;
        pageOffset = 0;
        currentLine = 0;
        footerLayout.invalidate();
        leftLayout.invalidate();
        rightLayout.invalidate();
        headerLayout.invalidate();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // 23 is KeyEvent.KEYCODE_DPAD_CENTER, which clicks the footer; false is returned for every
        // key.
        if (keyCode == 23) {
            View footer = footerLayout;
            if (footer != null) {
                footer.performClick();
            }
        }
        return false;
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        // Restores the category label and line count saved by onSaveInstanceState, under the same
        // keys.
        currentGroup = bundle.getString("CurrentGroup");
        currentLine = bundle.getInt("curLine");
    }

    @Override
    public final Bundle onSaveInstanceState() {
        // Only the category label and the line count are saved; the item lists live in static
        // fields.
        Bundle bundle = new Bundle();
        bundle.putString("CurrentGroup", currentGroup);
        bundle.putInt("curLine", currentLine);
        return bundle;
    }

    @Override
    public final void onStart() {
        // No work beyond the base class lifecycle.
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
