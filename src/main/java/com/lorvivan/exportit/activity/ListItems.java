/*
 * Lists the items held by MediaCatalog in four tabs (video, audio, images, books) and hands the
 * checked ones to a player. onCreate builds category lists, menu entries and widgets, then
 * selectTab picks a tab and showItems inflates one row per item. Lists over 100 items are drawn
 * from pageItems, a 100-entry copy whose selection playSelectedItems copies back before reading
 * it. playSelectedItems stores the selection in a per-type SharedPreferences file, then opens a
 * local player dialog or, when multicastServer and channelsReady are set, reserves a channel slot
 * and calls ChannelStarter. State sits in public static fields that other classes reach through
 * the accessors below.
 */
package com.lorvivan.exportit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvivan.exportit.R;
import com.lorvivan.exportit.activity.Logger;
import app.tasks.RefreshRunnable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Static fields hold the state shared with listener, dialog and player classes; activityInstance,
 * appContext and resources are reassigned by each onCreate, so they refer to the newest instance.
 * Instance fields hold the row and menu widgets and per-screen counters.
 */
public class ListItems extends Activity {
	/**
	 * Comes from the MESSENGER extra of the starting intent; onBackPressed and onDestroy send
	 * message 7002 on it, guarded by the closing flag so it goes out once.
	 */
	public static Messenger clientMessenger;
	/**
	 * Copied from ServiceParams in onCreate and returned by getServiceMessenger.
	 */
	public static Messenger serviceMessenger;
	public static Messenger mediaMessenger;
	public static Intent audioIntent;
	public static Intent videoIntent;
	public static Intent imageIntent;
	public static Intent ebookIntent;
	/**
	 * Localized tab names read from resources in onCreate. playSelectedItems and onCheckboxClicked
	 * pick their branch by comparing currentGroup against these with equals, so currentGroup must
	 * hold one of them for anything to happen.
	 */
	public static String videoGroupName;
	public static String audioGroupName;
	public static String imageGroupName;
	public static String bookGroupName;
	public static Spinner groupSpinner;
	public static Spinner categorySpinner;
	public static ImageButton backButton;
	public static ImageButton imageButton;
	public static ImageButton prevImageButton;
	public static ImageButton nextImageButton;
	public static ImageButton moreButton;
	public static TextView groupTitleText;
	public static TextView titleText;
	/**
	 * Count of checked items found by the last playSelectedItems run, equal to the number of
	 * entries in selectedUrls after it. onConfigurationChanged sets it to the number of URLs read
	 * back from the image preferences.
	 */
	public static int selectedCount;
	public static TextView selectionLabel;
	/**
	 * Position within the current selection; playSelectedItems and onConfigurationChanged set it
	 * to 0 before opening a player, and the static helpers below reset or advance it.
	 */
	public static int currentIndex;
	public static TextView selectAllLabel;
	public static TextView prevImageLabel;
	public static TextView nextImageLabel;
	public static TextView statusText;
	public static LinearLayout groupLayout;
	public static LinearLayout listLayout;
	public static LinearLayout footerLayout;
	public static LinearLayout titleLayout;
	public static ServiceParams settings;
	public static Resources resources;
	public static Context appContext;
	public static ListItems activityInstance;
	public static SharedPreferences prefs;
	public static SharedPreferences imagePrefs;
	/**
	 * Text size step; levels 1 to 8 map to sp sizes in the switch statements (rows and labels 8 to
	 * 22 sp, title 12 to 26 sp) and any other value takes the default case. A stored value of 0
	 * means nothing was saved yet, see onCreate.
	 */
	public static int textSizeLevel = 3;
	/**
	 * Scratch copies of the fields of the item being processed; the loops in playSelectedItems,
	 * selectTab and onCreate overwrite them item by item, and playSelectedItems sets currentUrl to
	 * "URL" once it has stored the URLs.
	 */
	public static String currentId;
	public static MediaItem currentItem;
	public static MediaItem lastItem;
	public static String currentFilePath = "";
	public static String currentUrl = "";
	public static String currentFileName = "";
	public static String currentDuration = "";
	public static String currentOwner = "Owner";
	/**
	 * Category text that the audio branch of playSelectedItems matches with contains against image
	 * categories and that is stored under CATEGORY in each preferences file. It starts as a single
	 * space; selectTab and clearCategoryFilter set it to the empty string.
	 */
	public static String categoryFilter = " ";
	public static String pendingCategory = "";
	/**
	 * Category names offered by the category spinner for each type. onCreate replaces them with
	 * the distinct categories it collects, led by "*", when the type has items; a length above 1
	 * means at least one real category and makes selectTab show the spinner.
	 */
	public static String[] videoGroupNames = { " " };
	public static ArrayList videoGroupList = new ArrayList();
	public static String[] audioGroupNames = { " " };
	public static ArrayList audioGroupList = new ArrayList();
	public static String[] imageGroupNames = { " " };
	public static ArrayList imageGroupList = new ArrayList();
	public static String[] bookGroupNames = { " " };
	public static ArrayList bookGroupList = new ArrayList();
	/**
	 * The array reference is final but onCreate replaces its four elements with the localized
	 * group names. The type spinner is built from it and selectTab sets the spinner to its own tab
	 * number, so spinner position and tab number agree.
	 */
	public static final String[] mediaTypeNames = { "video", "audio", "images", "books" };
	public static final ArrayList mediaTypeList = new ArrayList();
	/**
	 * Tab number read by onCheckboxClicked and onConfigurationChanged: 0 video, 1 audio, 2 images,
	 * 3 books. onCreate sets it to 0; selectTab does not assign it.
	 */
	public static int selectedTab = 0;
	public static String currentGroup = "";
	public static CheckBox selectAllBox = null;
	public static CheckBox randomBox = null;
	public static ArrayList videoItems = new ArrayList();
	public static ArrayList audioItems = new ArrayList();
	public static ArrayList imageItems = new ArrayList();
	public static ArrayList bookItems = new ArrayList();
	public static ArrayList subtitleItems = new ArrayList();
	/**
	 * Page of up to 100 new MediaItem objects copied from a list longer than 100, starting at
	 * pageOffset. Entries are copies, so checking a row changes only the copy until
	 * playSelectedItems writes the flags back into the full list. An empty list means no page is
	 * in use.
	 */
	public static ArrayList pageItems = new ArrayList();
	/**
	 * Replaced by the setters below with the caller's own list objects, not with copies.
	 */
	public static ArrayList pendingVideoItems = new ArrayList();
	public static ArrayList pendingAudioItems = new ArrayList();
	public static ArrayList pendingImageItems = new ArrayList();
	public static ArrayList pendingBookItems = new ArrayList();
	public static Messenger localMessenger = null;
	public static ImageViewer imageDialog = null;
	public static EbookViewerDialog ebookDialog = null;
	public static AudioPlayer audioDialog = null;
	public static VideoPlayer videoDialog = null;
	public static Dialog playerDialog = null;
	public static Dialog controlDialog = null;
	public static int videoCount = 0;
	public static int audioCount = 0;
	public static int imageCount = 0;
	public static int bookCount = 0;
	/**
	 * Replaced in playSelectedItems by the absolute path of the external storage directory, or
	 * left empty when none is available, and passed to the local players as the ExtStorageDir
	 * extra.
	 */
	public static String externalStoragePath = "/mnt/extsd";
	public static String savedFilesDir = "/saved_files";
	public static boolean randomEnabled = false;
	public static boolean groupSelected = false;
	public static int checkedCount = 0;
	public static int imageTotal = 0;
	/**
	 * Values set in this class: 0 when the list is redrawn or the selection changes, 2 when a
	 * local player dialog is opened, 3 when a multicast channel start is requested. Other classes
	 * read and change it through getPlayState and setPlayState.
	 */
	public static int playState = 0;
	/**
	 * The multicast path of playSelectedItems runs only when channelsReady and multicastServer are
	 * both true. multicastServer comes from the MULTICASTSERVER extra; channelsReady is not
	 * assigned anywhere in this class.
	 */
	public static boolean channelsReady = false;
	public static boolean multicastServer = false;
	/**
	 * Parallel lists rebuilt by each playSelectedItems call, where entry k of each belongs to the
	 * k-th selected item. Video fills all three, audio fills URLs and durations, images and books
	 * fill URLs only.
	 */
	public static ArrayList selectedUrls = new ArrayList();
	public static ArrayList selectedSubtitles = new ArrayList();
	public static ArrayList selectedDurations = new ArrayList();
	// channel slots: 1-3 video, 4-6 audio, 7-9 images
	public static int[] channelUsage = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Replaced in playSelectedItems by the arrays obtained from ServiceParams; until then they
	 * hold ten zero slots.
	 */
	public static int[] channelSlotsA = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static int[] channelSlotsB = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Slot chosen by the last multicast start: 1 to 3 for video, while in the audio path it holds
	 * the audio slot 4 to 6; 0 means no slot was free. multicastImageChannel holds the paired
	 * image slot 7 to 9 for audio, or 0.
	 */
	public static int multicastVideoChannel = 0;
	public static int multicastImageChannel = 0;
	public static String language = "";
	/**
	 * False for the right-to-left language codes listed in onCreate and onConfigurationChanged. It
	 * decides menu focus direction, the play button icon and the L2R value stored with a video or
	 * audio selection.
	 */
	public static Boolean ltrLayout = true;
	public static ArrayList pendingNames = new ArrayList();
	public static ArrayList pendingPaths = new ArrayList();
	public static String lastStatus = "";
	public static LinearLayout mainLayout = null;
	public static Dialog menuDialog = null;
	public static Dialog pendingDialog = null;
	public static String lastLabel = "";
	public static ImageView menuIcon = null;
	/**
	 * Set by onBackPressed after it sends 7002, so onDestroy then skips both the second 7002 and
	 * the player and control dialog dismissal.
	 */
	public static boolean closing = false;
	/**
	 * Created by each onCreate with 6 core threads, at most 16 threads, a 3 second idle keep-alive
	 * and a queue of 16 tasks; when all 16 threads are busy and the queue is full, the default
	 * rejection policy throws RejectedExecutionException on submit.
	 */
	public static ThreadPoolExecutor workerPool = null;

	public int screenWidth;
	public int screenHeight;
	public Message pendingMessage;
	public RadioButton radioVideo;
	public RadioButton radioAudio;
	public RadioButton radioImage;
	public RadioButton radioBook;
	public AlertDialog.Builder dialogBuilder;
	public MyProgressDialog loadingDialog;
	public String playUri;
	public ListItems activity;
	public String deviceName = "";
	/**
	 * Index in the full list of the first entry of pageItems, so page entry k belongs to index
	 * pageOffset + k. The code in this class sets it only to 0.
	 */
	public int pageOffset = 0;
	public int itemCount = 0;
	public TableLayout contentTable = null;
	/**
	 * Start with 100 slots and are reallocated by showItems to exactly the number of displayed
	 * items, so index k matches row k of the table.
	 */
	public CheckBox[] rowCheckBoxes = new CheckBox[100];
	public TextView[] rowLabels = new TextView[100];
	public TableRow[] rows = new TableRow[100];
	/**
	 * Sent to the image and audio players as the ImageDisplayDelay extra and returned by
	 * getImageDisplayDelay.
	 */
	public final int imageDisplayDelay = 10;
	public TextView noItemsText = null;
	/**
	 * Handed to every player dialog as the MESSENGER extra and stored in
	 * ServiceParams as the client messenger. The 7501 and 7502 messages below are posted through it.
	 */
	public final Messenger eventMessenger = new Messenger(new MessageHandler(10, this));
	/**
	 * Read through the static getters below; this class leaves them at 0.
	 */
	public int videoPending = 0;
	public int audioPending = 0;
	public int imagePending = 0;
	public int bookPending = 0;
	/**
	 * Four ApplicationMenuItem entries built in onCreate; showMenuDialog makes one row per entry,
	 * in this order.
	 */
	public ArrayList menuEntries = new ArrayList();
	public int urlIndex = 0;
	public int imageUrlIndex = 0;
	public int scanIndex = 0;
	public int channelIndex = 0;
	public int videoChannelsUsed = 0;
	public int audioChannelsUsed = 0;
	public Locale locale = null;
	public View anchorView = null;
	public EditText searchBox = null;
	public int savedIndex = 0;
	public ArrayList rowItems = new ArrayList();
	/**
	 * Set when the image viewer is opened; while true, onConfigurationChanged dismisses the viewer
	 * and opens a new one from the saved image list. clearImageDialogOpen resets it.
	 */
	public Boolean imageDialogOpen = false;
	public TableLayout menuTable = null;
	public ImageView[] menuIcons = new ImageView[100];
	public TextView[] menuLabels = new TextView[100];
	public TableRow[] menuRows = new TableRow[100];
	public boolean pendingRefresh = false;
	public String listTitle = "";

	/**
	 * The static accessors below read or reset shared fields; those taking a ListItems argument
	 * reach that activity's instance fields, because a static method has no instance of its own.
	 */
	public static int[] getChannelUsage() {
		return channelUsage;
	}

	public static void clearImageDialogOpen(ListItems items) {
		items.imageDialogOpen = false;
	}

	public static ImageViewer getImageDialog() {
		return imageDialog;
	}

	public static void clearImageDialog() {
		imageDialog = null;
	}

	public static void clearEbookDialog() {
		ebookDialog = null;
	}

	public static int getVideoCount() {
		return videoCount;
	}

	public static int getAudioCount() {
		return audioCount;
	}

	public static int getBookCount() {
		return bookCount;
	}

	public static boolean isGroupSelected() {
		return groupSelected;
	}

	public static void clearGroupSelected() {
		groupSelected = false;
	}

	public static int getMulticastVideoChannel() {
		return multicastVideoChannel;
	}

	public static int getMulticastImageChannel() {
		return multicastImageChannel;
	}

	public static int getImageDisplayDelay(ListItems items) {
		return items.imageDisplayDelay;
	}

	public static void setPlayerDialog(Dialog dialog) {
		playerDialog = dialog;
	}

	public static void setControlDialog(Dialog dialog) {
		controlDialog = dialog;
	}

	/**
	 * Stores the caller's list itself, so later changes made through either reference are seen by
	 * both; the three setters that follow do the same.
	 */
	public static void setPendingVideoItems(ArrayList items) {
		pendingVideoItems = items;
	}

	public static MediaItem getCurrentItem() {
		return currentItem;
	}

	public static void setPendingAudioItems(ArrayList items) {
		pendingAudioItems = items;
	}

	public static void setPendingImageItems(ArrayList items) {
		pendingImageItems = items;
	}

	public static void setPendingBookItems(ArrayList items) {
		pendingBookItems = items;
	}

	public static String getBookGroupName() {
		return bookGroupName;
	}

	public static int getSelectedTab() {
		return selectedTab;
	}

	public static void resetCheckedCount() {
		checkedCount = 0;
	}

	public static int getPlayState() {
		return playState;
	}

	public static void setPlayState(int state) {
		playState = state;
	}

	public static String getCurrentGroup() {
		return currentGroup;
	}

	public static void clearCategoryFilter() {
		categoryFilter = "";
	}

	public static Boolean isLtrLayout() {
		return ltrLayout;
	}

	public static void setPendingRefresh(ListItems items, boolean refresh) {
		items.pendingRefresh = refresh;
	}

	public static int getCurrentIndex() {
		return currentIndex;
	}

	public static void resetCurrentIndex() {
		currentIndex = 0;
	}

	public static void incrementCurrentIndex() {
		currentIndex++;
	}

	public static int getVideoPending(ListItems items) {
		return items.videoPending;
	}

	public static int getAudioPending(ListItems items) {
		return items.audioPending;
	}

	public static int getImagePending(ListItems items) {
		return items.imagePending;
	}

	public static int getSelectedCount() {
		return selectedCount;
	}

	public static void resetSelectedCount() {
		selectedCount = 0;
	}

	public static ArrayList getSelectedUrls() {
		return selectedUrls;
	}

	public static ImageButton getImageButton() {
		return imageButton;
	}

	public static int getSavedIndex(ListItems items) {
		return items.savedIndex;
	}

	public static String getSavedFilesDir() {
		return savedFilesDir;
	}

	public static Messenger getServiceMessenger() {
		return serviceMessenger;
	}

	public static String getListTitle(ListItems items) {
		return items.listTitle;
	}

	public static void setListTitle(ListItems items, String title) {
		items.listTitle = title;
	}

	/**
	 * Dismisses and drops the loading dialog if one exists. Any exception from isShowing or
	 * dismiss is ignored and the field is cleared anyway, so a second call does nothing; onStop
	 * and onDestroy both call it.
	 */
	public final void dismissLoadingDialog() {
		if (loadingDialog != null) {
			try {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
			}
			loadingDialog = null;
		}
	}

	/**
	 * Clears every selection flag in the audio list and, for lists over 100 items, in the page
	 * copy, turns off random and select-all, redraws the list and posts 7502 through
	 * eventMessenger. Nothing happens when audioItems is null.
	 */
	public final void resetAudioSelection() {
		if (audioItems != null) {
			audioCount = audioItems.size();
			for (int k = 0; k < audioItems.size(); k++) {
				if (((MediaItem) audioItems.get(k)).selected) {
					((MediaItem) audioItems.get(k)).selected = false;
				}
			}
			// pageItems holds copies only when the list is longer than 100, so only then do the
			// page flags need clearing as well; otherwise the redrawn page would still show the
			// old checks.
			if (audioCount > 100) {
				for (int k = 0; k < pageItems.size(); k++) {
					if (((MediaItem) pageItems.get(k)).selected) {
						((MediaItem) pageItems.get(k)).selected = false;
					}
				}
			}
			randomEnabled = false;
			groupSelected = false;
			if (randomBox != null) {
				randomBox.setChecked(false);
			}
			if (selectAllBox != null) {
				// groupSelected was just cleared, so this unchecks the select-all box; showItems
				// below then takes each row's state from the item flags, which are all false now.
				selectAllBox.setChecked(groupSelected);
			}
			if (audioCount > 100) {
				showItems(pageItems);
			} else {
				showItems(audioItems);
			}
			// The message is created without a target handler and eventMessenger hands it to its
			// MessageHandler. Remote and runtime exceptions from send are swallowed, so a failed
			// send leaves the reset in place.
			pendingMessage = Message.obtain(null, 7502, 0, 0, "OK");
			if (eventMessenger != null) {
				try {
					eventMessenger.send(pendingMessage);
				} catch (RemoteException r) {
				} catch (RuntimeException ex) {
				}
			}
		}
	}

	/**
	 * Same steps as resetAudioSelection, applied to the image list and imageCount.
	 */
	public final void resetImageSelection() {
		if (imageItems != null) {
			imageCount = imageItems.size();
			for (int k = 0; k < imageItems.size(); k++) {
				if (((MediaItem) imageItems.get(k)).selected) {
					((MediaItem) imageItems.get(k)).selected = false;
				}
			}
			if (imageCount > 100) {
				for (int k = 0; k < pageItems.size(); k++) {
					if (((MediaItem) pageItems.get(k)).selected) {
						((MediaItem) pageItems.get(k)).selected = false;
					}
				}
			}
			randomEnabled = false;
			groupSelected = false;
			if (randomBox != null) {
				randomBox.setChecked(false);
			}
			if (selectAllBox != null) {
				selectAllBox.setChecked(groupSelected);
			}
			if (imageCount > 100) {
				showItems(pageItems);
			} else {
				showItems(imageItems);
			}
			pendingMessage = Message.obtain(null, 7502, 0, 0, "OK");
			if (eventMessenger != null) {
				try {
					eventMessenger.send(pendingMessage);
				} catch (RemoteException r) {
				} catch (RuntimeException ex) {
				}
			}
		}
	}

	/**
	 * Same steps as resetAudioSelection, applied to the video list and videoCount.
	 */
	public final void resetVideoSelection() {
		if (videoItems != null) {
			videoCount = videoItems.size();
			for (int k = 0; k < videoItems.size(); k++) {
				if (((MediaItem) videoItems.get(k)).selected) {
					((MediaItem) videoItems.get(k)).selected = false;
				}
			}
			if (videoCount > 100) {
				for (int k = 0; k < pageItems.size(); k++) {
					if (((MediaItem) pageItems.get(k)).selected) {
						((MediaItem) pageItems.get(k)).selected = false;
					}
				}
			}
			randomEnabled = false;
			groupSelected = false;
			if (randomBox != null) {
				randomBox.setChecked(false);
			}
			if (selectAllBox != null) {
				selectAllBox.setChecked(groupSelected);
			}
			if (videoCount > 100) {
				showItems(pageItems);
			} else {
				showItems(videoItems);
			}
			pendingMessage = Message.obtain(null, 7502, 0, 0, "OK");
			if (eventMessenger != null) {
				try {
					eventMessenger.send(pendingMessage);
				} catch (RemoteException r) {
				} catch (RuntimeException ex) {
				}
			}
		}
	}

	/**
	 * Builds and shows a titleless dialog with one row per menuEntries entry plus a close icon,
	 * placed at the start edge and centered vertically. Nothing is built or shown when menuEntries
	 * is empty. The layout and view ids in this method are given as numeric resource ids.
	 */
	public final void showMenuDialog() {
		menuDialog = new Dialog(this);
		menuDialog.setCancelable(true);
		getLayoutInflater();
		Context context = menuDialog.getContext();
		// Rows are inflated with the dialog's context, and the activity instance is the fallback
		// if that context is null.
		if (context == null) {
			context = activityInstance;
		}
		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		menuDialog.setContentView(2131623966);
		int size = menuEntries.size();
		if (size > 0) {
			TableLayout table = (TableLayout) menuDialog.findViewById(2131428001);
			menuTable = table;
			// The three arrays are sized to the entry count so that index k is the same for the
			// row, its label, its icon and its menu entry.
			menuIcons = new ImageView[size];
			menuLabels = new TextView[size];
			menuRows = new TableRow[size];
			if (table != null) {
				table.removeAllViews();
				for (int k = 0; k < menuEntries.size(); k++) {
					try {
						menuRows[k] = (TableRow) LayoutInflater.from(context).inflate(2131624113, null);
						// A row that fails to inflate or lacks its label or icon is skipped,
						// leaving null in the arrays and no row in the table for that entry.
						if (menuRows[k] == null) {
							continue;
						}
						menuLabels[k] = (TextView) menuRows[k].findViewById(2131428004);
						menuIcons[k] = (ImageView) menuRows[k].findViewById(2131428002);
					} catch (Exception ex) {
						Logger.logException("ShowMenuTable create row exception ", ex, "eXportClListItems");
						continue;
					}
					if (menuRows[k] == null || menuLabels[k] == null || menuIcons[k] == null) {
						continue;
					}
					menuLabels[k].setText(((ApplicationMenuItem) menuEntries.get(k)).getText());
					menuIcons[k].setImageResource(((ApplicationMenuItem) menuEntries.get(k)).getIcon());
					menuRows[k].setFocusable(true);
					menuRows[k].setClickable(true);
					if (k == 0) {
						menuRows[k].requestFocus();
					}
					// Maps textSizeLevel to a label size in sp: levels 1 to 8 give 8, 10 and so on
					// up to 22, two sp per step, and any other value, such as 0, gives 10. With
					// the default level 3 the labels are 12 sp.
					switch (textSizeLevel) {
					case 1:
						menuLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
						break;
					case 2:
						menuLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
						break;
					case 3:
						menuLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						break;
					case 4:
						menuLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						break;
					case 5:
						menuLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						break;
					case 6:
						menuLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						break;
					case 7:
						menuLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						break;
					case 8:
						menuLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
						break;
					default:
						menuLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
						break;
					}
					// Each row, label and icon gets its position k as view id, so the three views
					// of one row share an id and ids start at 0 in every dialog.
					menuLabels[k].setId(k);
					menuIcons[k].setId(k);
					menuRows[k].setId(k);
					// Focus leaving a row sideways goes to the close icon: to the left when
					// ltrLayout is true, to the right otherwise.
					if (ltrLayout) {
						menuRows[k].setNextFocusLeftId(2131427870);
					} else {
						menuRows[k].setNextFocusRightId(2131427870);
					}
					menuRows[k].setOnClickListener(new MenuRowClickListener(this));
					menuRows[k].setOnFocusChangeListener(new FocusListener(this, 4));
					menuTable.addView(menuRows[k]);
				}
				// FocusListener gets a different number per view kind: 4 for menu rows, 5 for the
				// menu table and 6 for the close icon, while showItems uses 1, 2 and 3 for labels,
				// check boxes and the list table.
				menuTable.setOnFocusChangeListener(new FocusListener(this, 5));
				menuTable.invalidate();
				menuTable.requestLayout();
				menuTable.setFocusable(true);
				// After all rows are added, focus is requested for the last row; with a single
				// entry that is the first row again.
				if (menuEntries.size() > 0) {
					menuRows[menuEntries.size() - 1].requestFocus();
				}
				menuTable.setVisibility(View.VISIBLE);
				ImageView closeIcon = (ImageView) menuDialog.findViewById(2131427870);
				menuIcon = closeIcon;
				if (closeIcon != null) {
					closeIcon.setFocusable(true);
					menuIcon.setOnClickListener(new MenuCloseClickListener());
					menuIcon.setOnFocusChangeListener(new FocusListener(this, 6));
				}
			} else {
				Log.v("eXportClListItems", "ShowMenuTable MenuTable is NULL !!!");
			}
			// Gravity START with CENTER_VERTICAL puts the dialog against the leading edge, which
			// is the right side when the layout is right-to-left.
			WindowManager.LayoutParams attributes = menuDialog.getWindow().getAttributes();
			attributes.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
			menuDialog.getWindow().setAttributes(attributes);
			menuDialog.show();
		}
	}

	/**
	 * Same steps as resetAudioSelection, applied to the book list. onCreate calls it once before
	 * selecting the video tab, so at startup the book list is drawn and 7502 is posted before the
	 * video list replaces it.
	 */
	public final void resetBookSelection() {
		if (bookItems != null) {
			bookCount = bookItems.size();
			for (int k = 0; k < bookItems.size(); k++) {
				if (((MediaItem) bookItems.get(k)).selected) {
					((MediaItem) bookItems.get(k)).selected = false;
				}
			}
			// Uses bookItems.size() where the other resets use the count; both are the same value
			// because bookCount was assigned from it just above.
			if (bookItems.size() > 100) {
				for (int k = 0; k < pageItems.size(); k++) {
					if (((MediaItem) pageItems.get(k)).selected) {
						((MediaItem) pageItems.get(k)).selected = false;
					}
				}
			}
			randomEnabled = false;
			groupSelected = false;
			if (randomBox != null) {
				randomBox.setChecked(false);
			}
			if (selectAllBox != null) {
				selectAllBox.setChecked(groupSelected);
			}
			if (bookCount > 100) {
				showItems(pageItems);
			} else {
				showItems(bookItems);
			}
			pendingMessage = Message.obtain(null, 7502, 0, 0, "OK");
			if (eventMessenger != null) {
				try {
					eventMessenger.send(pendingMessage);
				} catch (RemoteException r) {
				} catch (RuntimeException ex) {
				}
			}
		}
	}

	/**
	 * Collects the checked items of the current group and starts playback. It copies page flags
	 * back to the full list, builds the selection lists, writes them to the type's preferences
	 * file with a synchronous commit, and then opens a local player dialog or requests a multicast
	 * channel. When nothing is checked, nothing is written or started.
	 */
	public final void playSelectedItems() {
		int displayDelay = imageDisplayDelay;
		selectedCount = 0;
		currentIndex = 0;
		// Reading the box here makes its current state win over the randomEnabled flag; when the
		// box is null the previous value stays.
		if (randomBox != null) {
			if (randomBox.isChecked()) {
				randomEnabled = true;
			} else {
				randomEnabled = false;
			}
		}
		// copy the selection state of the displayed page back to the full list
		if (pageOffset >= 0 && pageItems.size() > 0) {
			// Page row k belongs to index pageOffset + k of the full list of the current group.
			// Example: with pageOffset 0, a check on row 5 of the page is copied to item 5 of
			// videoItems.
			int selectedPageOffset = pageOffset;
			for (int k = 0; k < pageItems.size(); k++) {
				lastItem = (MediaItem) pageItems.get(k);
				if (currentGroup.equals(videoGroupName)) {
					if (lastItem.isSelected()) {
						((MediaItem) videoItems.get(selectedPageOffset + k)).setSelected(true);
					} else {
						((MediaItem) videoItems.get(selectedPageOffset + k)).setSelected(false);
					}
					// Setting k to 100 ends the loop, since a page holds at most 100 rows, once
					// the last index of the full list is reached. Example: 150 items with
					// pageOffset 100 give a 50-row page, and at k = 49 the index 149 equals 150 -
					// 1, so copying stops.
					if (selectedPageOffset + k >= videoCount - 1) {
						k = 100;
					}
				} else if (currentGroup.equals(audioGroupName)) {
					if (lastItem.isSelected()) {
						((MediaItem) audioItems.get(selectedPageOffset + k)).setSelected(true);
					} else {
						((MediaItem) audioItems.get(selectedPageOffset + k)).setSelected(false);
					}
					if (selectedPageOffset + k >= audioCount - 1) {
						k = 100;
					}
				} else if (currentGroup.equals(imageGroupName)) {
					if (lastItem.isSelected()) {
						((MediaItem) imageItems.get(selectedPageOffset + k)).setSelected(true);
					} else {
						((MediaItem) imageItems.get(selectedPageOffset + k)).setSelected(false);
					}
					if (selectedPageOffset + k >= imageCount - 1) {
						k = 100;
					}
				} else if (currentGroup.equals(bookGroupName)) {
					if (lastItem.isSelected()) {
						((MediaItem) bookItems.get(selectedPageOffset + k)).setSelected(true);
					} else {
						((MediaItem) bookItems.get(selectedPageOffset + k)).setSelected(false);
					}
					if (selectedPageOffset + k >= bookCount - 1) {
						k = 100;
					}
				}
			}
		}
		// The static lists are replaced by new ones on each call rather than cleared. selectedItem
		// keeps full-list indexes for the SELECTEDITEM values, and mcastIntentValues collects "KEY
		// value|" pieces for the multicast request.
		selectedUrls = new ArrayList();
		selectedSubtitles = new ArrayList();
		selectedDurations = new ArrayList();
		ArrayList selectedItem = new ArrayList();
		ArrayList selectedFilePath = new ArrayList();
		ArrayList mcastIntentValues = new ArrayList();
		selectedCount = 0;
		if (currentGroup.equals(videoGroupName)) {
			for (int k = 0; k < videoCount; k++) {
				currentItem = (MediaItem) videoItems.get(k);
				currentId = currentItem.getId();
				if (currentItem.isSelected()) {
					// Index in videoItems, not in the selection; it is sent as a SELECTEDITEM
					// value.
					selectedItem.add(k);
					currentFileName = currentItem.getFileName();
					currentFilePath = currentItem.getFilePath();
					currentUrl = currentItem.getUrl();
					currentDuration = currentItem.getDuration();
					currentOwner = currentItem.getCategory();
					String encodedPath = null;
					try {
						// The file path is URL-encoded as UTF-8 form data before storage, so "my
						// clip/a.mp4" becomes "my+clip%2Fa.mp4". If encoding throws, the stored
						// path is null.
						encodedPath = URLEncoder.encode(currentFilePath, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					currentFilePath = encodedPath;
					String playSubtitles;
					// Now get its subtitles for videos
					if (currentFileName.length() > 0) {
						// The base name is the file name without its last extension; a name whose
						// last dot is its first character keeps the whole name. Each subtitle file
						// whose lowercased name starts with the lowercased base name is matched.
						int p = currentFileName.lastIndexOf(".");
						String baseName;
						if (p > 0) {
							baseName = currentFileName.substring(0, p);
						} else {
							baseName = currentFileName;
						}
						String baseNameLower = baseName.toLowerCase();
						playSubtitles = "";
						// Example: for "Movie.mkv" the base is "movie", so subtitle files
						// "Movie.en.srt" and "movie.fr.srt" both match and their URLs are joined
						// as "url1|url2".
						for (int j = 0; j < subtitleItems.size(); j++) {
							if (((MediaItem) subtitleItems.get(j)).getFileName().toLowerCase().startsWith(baseNameLower)) {
								// A collected value shorter than 3 characters, including the
								// starting empty string, is replaced rather than extended, so the
								// joined value does not begin with "|".
								if (playSubtitles.length() < 3) {
									playSubtitles = ((MediaItem) subtitleItems.get(j)).getUrl();
								} else {
									playSubtitles = playSubtitles + "|" + ((MediaItem) subtitleItems.get(j)).getUrl();
								}
							}
						}
					} else {
						playSubtitles = "";
					}
					selectedFilePath.add(currentFilePath);
					selectedUrls.add(currentUrl);
					selectedSubtitles.add(playSubtitles);
					selectedDurations.add(currentDuration);
					selectedCount++;
				}
			}
			// The first selected URL becomes playUri and also supplies the server address for the
			// channel start request.
			if (selectedCount > 0) {
				playUri = (String) selectedUrls.get(0);
				currentIndex = 0;
				String[] plUrl = playUri.split("/");
				String m3uStartUrl;
				if (plUrl != null && plUrl.length > 0 && plUrl.length > 1 && plUrl.length > 2 && plUrl.length > 3) {
					m3uStartUrl = plUrl[0] + "//" + plUrl[2] + "/startVideoChannel";
				} else {
					m3uStartUrl = "";
				}
				// clear() drops every key of the previous selection before the new ones are added,
				// so no entry beyond the new count remains. Each value is also added to
				// mcastIntentValues as "KEY value|" for the multicast request.
				SharedPreferences.Editor videoEditor = activityInstance.getSharedPreferences("eXport-itClientVideo", 0).edit();
				videoEditor.clear();
				videoEditor.putInt("URLNB", selectedCount);
				mcastIntentValues.add("URLNB " + selectedCount + "|");
				videoEditor.putInt("VIDEONB", selectedCount);
				mcastIntentValues.add("VIDEONB " + selectedCount + "|");
				if (randomEnabled) {
					videoEditor.putInt("ATRANDOM", 1);
					mcastIntentValues.add("ATRANDOM 1|");
				} else {
					videoEditor.putInt("ATRANDOM", 0);
					mcastIntentValues.add("ATRANDOM 0|");
				}
				if (ltrLayout) {
					videoEditor.putInt("L2R", 1);
					mcastIntentValues.add("L2R 1|");
				} else {
					videoEditor.putInt("L2R", 0);
					mcastIntentValues.add("L2R 0|");
				}
				if (groupSelected) {
					videoEditor.putInt("GROUPSELECTED", 1);
					mcastIntentValues.add("GROUPSELECTED 1|");
				} else {
					videoEditor.putInt("GROUPSELECTED", 0);
					mcastIntentValues.add("GROUPSELECTED 0|");
				}
				videoEditor.putString("CATEGORY", categoryFilter);
				mcastIntentValues.add("CATEGORY " + categoryFilter + "|");
				currentUrl = "URL";
				// Per-item keys carry a four-digit zero-padded index: the item at position 12 is
				// stored under URL0012, FILEPATH0012, SUBTITLE0012 and DURATION0012. An index
				// above 9999 gets five digits.
				for (int k = 0; k < selectedCount; k++) {
					String instanceID = String.format("%04d", k);
					videoEditor.putString("URL" + instanceID, (String) selectedUrls.get(k));
					videoEditor.putString("FILEPATH" + instanceID, (String) selectedFilePath.get(k));
					videoEditor.putString("SUBTITLE" + instanceID, (String) selectedSubtitles.get(k));
					videoEditor.putString("DURATION" + instanceID, (String) selectedDurations.get(k));
				}
				// commit writes synchronously, so the preferences hold the new selection before
				// the player dialog or channel request below starts.
				videoEditor.commit();
				externalStoragePath = "";
				File dir;
				// From API level 29 the app-specific external files directory is used; earlier
				// versions use the shared external storage root. externalStoragePath stays empty
				// when the directory is null.
				if (Build.VERSION.SDK_INT >= 29) {
					if (activityInstance != null) {
						dir = activityInstance.getExternalFilesDir(null);
					} else {
						dir = null;
					}
				} else {
					dir = Environment.getExternalStorageDirectory();
				}
				if (dir != null) {
					externalStoragePath = dir.getAbsolutePath();
				}
				// Multicast path: reserve the first free video slot in the arrays held by
				// ServiceParams and send the start request; otherwise a VideoPlayer dialog plays
				// the selection locally.
				if (multicastServer && channelsReady) {
					multicastVideoChannel = 0;
					multicastImageChannel = 0;
					// channelSlotsA and channelSlotsB are ServiceParams' own arrays, not copies, so
					// marking a slot below changes them there too.
					channelSlotsA = ServiceParams.getMcastChannelActive();
					channelUsage = ServiceParams.getMcastChannelState();
					channelSlotsB = ServiceParams.getMcastChannelLocal();
					videoChannelsUsed = 0;
					audioChannelsUsed = 0;
					int imageChannelsUsed = 0;
					imageTotal = 0;
					multicastVideoChannel = 0;
					// Counts busy slots per kind; the length checks keep the fixed index ranges
					// inside arrays that are shorter than ten entries.
					if (channelUsage.length > 4) {
						for (int k = 1; k < 4; k++) {
							if (channelUsage[k] > 0) {
								videoChannelsUsed++;
							}
						}
					}
					if (channelUsage.length > 6) {
						for (int k = 4; k < 7; k++) {
							if (channelUsage[k] > 0) {
								audioChannelsUsed++;
							}
						}
					}
					if (channelUsage.length > 9) {
						for (channelIndex = 7; channelIndex < 10; channelIndex++) {
							if (channelUsage[channelIndex] > 0) {
								imageChannelsUsed++;
							}
						}
					}
					// take the first free video channel
					if (videoChannelsUsed < 3) {
						if (channelUsage.length > 4) {
							// Takes the lowest slot among 1 to 3 whose usage is 0, and setting k
							// to 4 ends the search. Example: usage values 1, 0, 0 for slots 1 to 3
							// pick slot 2. When all three are busy no slot is taken and
							// multicastVideoChannel stays 0.
							for (int k = 1; k < 4; k++) {
								if (channelUsage[k] == 0) {
									multicastVideoChannel = k;
									videoChannelsUsed++;
									k = 4;
								}
							}
						}
					} else {
						Log.v("eXportClListItems", " submitting Video Channel Streamer *** NO VIDEO Channel available ***");
					}
					// A slot is marked busy in all three arrays, and written back to ServiceParams,
					// only when a channel was found.
					if (multicastVideoChannel > 0) {
						channelSlotsB[multicastVideoChannel] = 1;
						channelSlotsA[multicastVideoChannel] = 1;
						channelUsage[multicastVideoChannel] = 1;
						ServiceParams.setMcastChannelLocal(channelSlotsB);
						ServiceParams.setMcastChannelState(channelUsage);
						ServiceParams.setMcastChannelActive(channelSlotsA);
					}
					// The request also carries the channel, playURI, urlNb and one SELECTEDITEM
					// entry per chosen item, indexed with four digits as in the preferences keys.
					mcastIntentValues.add("MCAST_CHANNEL " + multicastVideoChannel + "|");
					mcastIntentValues.add("playURI " + playUri + "|");
					mcastIntentValues.add("urlNb " + selectedCount + "|");
					for (int k = 0; k < selectedItem.size(); k++) {
						mcastIntentValues.add("SELECTEDITEM" + String.format("%04d", k) + " " + selectedItem.get(k) + "|");
					}
					mcastIntentValues.add("CATEGORY " + categoryFilter + "|");
					// All pieces are joined into one string such as "URLNB 2|VIDEONB 2|ATRANDOM
					// 0|L2R 1|...", which is passed together with the start URL.
					String mcastValues = "";
					for (int k = 0; k < mcastIntentValues.size(); k++) {
						mcastValues = mcastValues + (String) mcastIntentValues.get(k);
					}
					// Start media channel
					if (multicastVideoChannel > 0 && m3uStartUrl.length() > 0 && mcastValues.length() > 0) {
						// The request is made only with a reserved slot and a non-empty start URL,
						// and playState 3 marks it as sent. Otherwise a log line is written and no
						// player starts.
						playState = 3;
						new ChannelStarter(this, 1).start(new String[] { m3uStartUrl, mcastValues });
					} else {
						Log.v("eXportClListItems", "playSelected Video not OK channel= " + multicastVideoChannel + "  serverUrl.length: " + m3uStartUrl.length());
					}
				} else {
					// Local path: the intent is not started as an activity here; it carries the
					// extras, including eventMessenger as MESSENGER, into the VideoPlayer dialog
					// constructor.
					videoIntent = new Intent();
					videoIntent.setClass(this, VideoPlayer.class);
					videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					videoIntent.putExtra("MCAST_CHANNEL", 0);
					videoIntent.putExtra("playURI", playUri);
					videoIntent.putExtra("urlNb", selectedCount);
					videoIntent.putExtra("MESSENGER", eventMessenger);
					videoIntent.putExtra("LOCALSERVER", false);
					videoIntent.putExtra("ExtStorageDir", externalStoragePath);
					videoIntent.putExtra("GROUPSELECTED", groupSelected);
					videoIntent.putExtra("CATEGORY", categoryFilter);
					// The play button switches to the skip-back image and playState 2 records that
					// a local dialog was opened; an exception from show is ignored.
					imageButton.setImageResource(R.drawable.skip_back_480);
					imageButton.invalidate();
					playState = 2;
					videoDialog = new VideoPlayer(this, "", "", playUri, videoIntent);
					videoDialog.setCanceledOnTouchOutside(false);
					try {
						videoDialog.show();
					} catch (Exception ex) {
					}
				}
			}
		} else if (currentGroup.equals(audioGroupName)) {
			// Audio uses the same selection steps as video but collects no subtitles.
			for (int k = 0; k < audioCount; k++) {
				currentItem = (MediaItem) audioItems.get(k);
				currentId = currentItem.getId();
				if (currentItem.isSelected()) {
					selectedItem.add(k);
					currentFileName = currentItem.getFileName();
					currentDuration = currentItem.getDuration();
					currentOwner = currentItem.getCategory();
					currentFilePath = currentItem.getFilePath();
					currentUrl = currentItem.getUrl();
					String encodedPath = null;
					try {
						encodedPath = URLEncoder.encode(currentFilePath, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					currentFilePath = encodedPath;
					selectedFilePath.add(currentFilePath);
					selectedUrls.add(currentUrl);
					selectedDurations.add(currentDuration);
					selectedCount++;
				}
			}
			if (selectedCount > 0) {
				playUri = (String) selectedUrls.get(0);
				currentIndex = 0;
				String[] plUrl = playUri.split("/");
				String m3uStartUrl;
				// Start URL built as in the video branch, with the startAudioChannel path.
				if (plUrl != null && plUrl.length > 0 && plUrl.length > 1 && plUrl.length > 2 && plUrl.length > 3) {
					m3uStartUrl = plUrl[0] + "//" + plUrl[2] + "/startAudioChannel";
				} else {
					m3uStartUrl = "";
				}
				// Audio entries go to their own preferences file, and besides the track entries
				// they include a capped number of image URLs stored under IMAGE and IMAGEFILEPATH
				// keys.
				SharedPreferences audioPrefs = activityInstance.getSharedPreferences("eXport-itClientMusic", 0);
				SharedPreferences.Editor audioEditor = audioPrefs.edit();
				audioEditor.clear();
				audioEditor.putInt("URLNB", selectedCount);
				mcastIntentValues.add("URLNB " + selectedCount + "|");
				audioEditor.putInt("AUDIONB", 1);
				mcastIntentValues.add("AUDIONB " + selectedCount + "|");
				if (randomEnabled) {
					audioEditor.putInt("ATRANDOM", 1);
					mcastIntentValues.add("ATRANDOM 1|");
				} else {
					audioEditor.putInt("ATRANDOM", 0);
					mcastIntentValues.add("ATRANDOM 0|");
				}
				if (ltrLayout) {
					audioEditor.putInt("L2R", 1);
					mcastIntentValues.add("L2R 1|");
				} else {
					audioEditor.putInt("L2R", 0);
					mcastIntentValues.add("L2R 0|");
				}
				if (groupSelected) {
					audioEditor.putInt("GROUPSELECTED", 1);
					mcastIntentValues.add("GROUPSELECTED 1|");
				} else {
					audioEditor.putInt("GROUPSELECTED", 0);
					mcastIntentValues.add("GROUPSELECTED 0|");
				}
				audioEditor.putString("CATEGORY", categoryFilter);
				mcastIntentValues.add("CATEGORY " + categoryFilter + "|");
				currentUrl = "URL";
				for (int k = 0; k < selectedCount; k++) {
					String instanceID = String.format("%04d", k);
					String playUrl = "URL" + instanceID;
					String fileName = "FILEPATH" + instanceID;
					String lenName = "DURATION" + instanceID;
					audioEditor.putString(playUrl, (String) selectedUrls.get(k));
					audioEditor.putString(lenName, (String) selectedDurations.get(k));
					audioEditor.putString(fileName, (String) selectedFilePath.get(k));
				}
				// now process images for this music group
				ArrayList selectedImageUrls = new ArrayList();
				ArrayList selectedImageFilePath = new ArrayList();
				// Images whose category contains categoryFilter are chosen. With an empty filter
				// none is chosen here, and the fallback below then takes all images, as it also
				// does when no image matches.
				if (categoryFilter.length() > 0) {
					for (int k = 0; k < imageItems.size(); k++) {
						currentItem = (MediaItem) imageItems.get(k);
						if (currentItem.getCategory().contains(categoryFilter)) {
							selectedImageUrls.add(currentItem.getUrl());
							selectedImageFilePath.add(currentItem.getFilePath());
						}
					}
				}
				if (selectedImageUrls.size() < 1) {
					for (int k = 0; k < imageItems.size(); k++) {
						currentItem = (MediaItem) imageItems.get(k);
						selectedImageUrls.add(currentItem.getUrl());
						selectedImageFilePath.add(currentItem.getFilePath());
					}
				}
				// Caps the image count by selection size: fewer than 5 tracks allow 100 images, 5
				// to 14 tracks allow 150, and any count over 250 is cut to 200. Example: with 400
				// images, 3 tracks give 100, 10 tracks give 150 and 20 tracks give 200, while 20
				// tracks with 220 images keep 220.
				int imageNb = imageItems.size();
				if (selectedCount < 5) {
					if (imageNb > 100) {
						imageNb = 100;
					}
				} else if (selectedCount < 15 && imageNb > 150) {
					imageNb = 150;
				}
				if (imageNb > 250) {
					imageNb = 200;
				}
				// Lists of more than two images are reordered through a shuffled index list, so
				// each URL stays paired with its file path.
				if (selectedImageUrls.size() > 2) {
					// let's mix up image list
					ArrayList randIndex = new ArrayList();
					for (int k = 0; k < selectedImageUrls.size(); k++) {
						randIndex.add(k);
					}
					Collections.shuffle(randIndex);
					ArrayList selectedRandomImageUrls = new ArrayList();
					ArrayList selectedRandomFilePath = new ArrayList();
					for (int k = 0; k < selectedImageUrls.size(); k++) {
						selectedRandomImageUrls.add((String) selectedImageUrls.get((Integer) randIndex.get(k)));
						selectedRandomFilePath.add((String) selectedImageFilePath.get((Integer) randIndex.get(k)));
					}
					if (selectedRandomImageUrls.size() > 0) {
						selectedImageUrls = selectedRandomImageUrls;
						selectedImageFilePath = selectedRandomFilePath;
					}
				}
				// Writes the smaller of imageNb and the number of chosen images and records that
				// count in imageTotal. Example: a cap of 100 with 40 chosen images stores
				// IMAGE0000 to IMAGE0039 and sets imageTotal to 40.
				if (selectedImageUrls.size() >= imageNb) {
					for (int k = 0; k < imageNb; k++) {
						String instanceID = String.format("%04d", k);
						String playUrl = "IMAGE" + instanceID;
						String fileName = "IMAGEFILEPATH" + instanceID;
						audioEditor.putString(playUrl, (String) selectedImageUrls.get(k));
						audioEditor.putString(fileName, (String) selectedImageFilePath.get(k));
					}
					imageTotal = imageNb;
				} else {
					for (int k = 0; k < selectedImageUrls.size(); k++) {
						String instanceID = String.format("%04d", k);
						String playUrl = "IMAGE" + instanceID;
						String fileName = "IMAGEFILEPATH" + instanceID;
						audioEditor.putString(playUrl, (String) selectedImageUrls.get(k));
						audioEditor.putString(fileName, (String) selectedImageFilePath.get(k));
					}
					imageTotal = selectedImageUrls.size();
				}
				audioEditor.commit();
				// Multicast path for audio: the same slot arrays are read, but the search covers
				// slots 4 to 6 and a paired image slot is reserved along with it.
				if (multicastServer && channelsReady) {
					channelSlotsA = ServiceParams.getMcastChannelActive();
					channelUsage = ServiceParams.getMcastChannelState();
					channelSlotsB = ServiceParams.getMcastChannelLocal();
					videoChannelsUsed = 0;
					audioChannelsUsed = 0;
					multicastVideoChannel = 0;
					int imageChannelsUsed = 0;
					if (channelUsage.length > 4) {
						for (int k = 1; k < 4; k++) {
							if (channelUsage[k] > 0) {
								videoChannelsUsed++;
							}
						}
					}
					if (channelUsage.length > 6) {
						for (int k = 4; k < 7; k++) {
							if (channelUsage[k] > 0) {
								audioChannelsUsed++;
							}
						}
					}
					if (channelUsage.length > 9) {
						for (int k = 7; k < 10; k++) {
							if (channelUsage[k] > 0) {
								imageChannelsUsed++;
							}
						}
					}
					// take the first free audio channel
					if (audioChannelsUsed < 3) {
						if (channelUsage.length > 6) {
							// The lowest free slot among 4 to 6 goes into multicastVideoChannel,
							// and setting k to 7 ends the search. Example: usage 1, 1, 0 for slots
							// 4 to 6 picks slot 6, which pairs with image slot 9 below.
							for (int k = 4; k < 7; k++) {
								if (channelUsage[k] == 0) {
									multicastVideoChannel = k;
									audioChannelsUsed++;
									k = 7;
								}
							}
						}
					} else {
						Log.v("eXportClListItems", " submitting Audio Channel Streamer *** NO AUDIO Channel available ***");
					}
					// each audio channel has its own image channel
					switch (multicastVideoChannel) {
					case 4:
						multicastImageChannel = 7;
						break;
					case 5:
						multicastImageChannel = 8;
						break;
					case 6:
						multicastImageChannel = 9;
						break;
					default:
						multicastImageChannel = 0;
						break;
					}
					// The audio slot (above 3) and its image slot (above 6) are marked busy in all
					// three arrays, and the arrays are then written back to ServiceParams even
					// when no slot was found.
					if (multicastVideoChannel > 3) {
						channelSlotsB[multicastVideoChannel] = 1;
						channelSlotsA[multicastVideoChannel] = 1;
						channelUsage[multicastVideoChannel] = 1;
					}
					if (multicastImageChannel > 6) {
						channelSlotsB[multicastImageChannel] = 1;
						channelSlotsA[multicastImageChannel] = 1;
						channelUsage[multicastImageChannel] = 1;
					}
					ServiceParams.setMcastChannelLocal(channelSlotsB);
					ServiceParams.setMcastChannelState(channelUsage);
					ServiceParams.setMcastChannelActive(channelSlotsA);
					if (multicastVideoChannel > 0) {
						channelSlotsB[multicastVideoChannel] = 1;
						channelSlotsA[multicastVideoChannel] = 1;
						channelUsage[multicastVideoChannel] = 1;
						ServiceParams.setMcastChannelLocal(channelSlotsB);
						ServiceParams.setMcastChannelState(channelUsage);
						ServiceParams.setMcastChannelActive(channelSlotsA);
					}
					// Besides the fields the video request carries, the audio request adds
					// MCAST_IMAGECHANNEL and imageNb, the image count written to the preferences
					// above.
					mcastIntentValues.add("MCAST_CHANNEL " + multicastVideoChannel + "|");
					mcastIntentValues.add("playURI " + playUri + "|");
					mcastIntentValues.add("urlNb " + selectedCount + "|");
					mcastIntentValues.add("MCAST_IMAGECHANNEL " + multicastImageChannel + "|");
					mcastIntentValues.add("imageNb " + imageTotal + "|");
					for (int k = 0; k < selectedItem.size(); k++) {
						mcastIntentValues.add("SELECTEDITEM" + String.format("%04d", k) + " " + selectedItem.get(k) + "|");
					}
					String mcastValues = "";
					for (int k = 0; k < mcastIntentValues.size(); k++) {
						mcastValues = mcastValues + (String) mcastIntentValues.get(k);
					}
					// Start media channel
					if (multicastVideoChannel > 0 && m3uStartUrl.length() > 0 && mcastValues.length() > 0) {
						// The play button is marked selected while the channel request is sent and
						// unselected when the request cannot be made.
						imageButton.setSelected(true);
						imageButton.setImageResource(R.drawable.skip_back_480);
						imageButton.invalidate();
						playState = 3;
						new ChannelStarter(this, 1).start(new String[] { m3uStartUrl, mcastValues });
					} else {
						Log.v("eXportClListItems", "playSelected Audio ERROR channel= " + multicastVideoChannel + "  serverUrl.length: " + m3uStartUrl.length());
						imageButton.setSelected(false);
						imageButton.invalidate();
					}
				} else {
					// Local audio path: both channel extras are 0, and the image count and display
					// delay go to the AudioPlayer dialog.
					audioIntent = new Intent();
					audioIntent.setClass(this, AudioPlayer.class);
					audioIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					audioIntent.putExtra("MCAST_CHANNEL", 0);
					audioIntent.putExtra("MCAST_IMAGECHANNEL", 0);
					audioIntent.putExtra("playURI", playUri);
					audioIntent.putExtra("urlNb", selectedCount);
					audioIntent.putExtra("imageNb", imageTotal);
					audioIntent.putExtra("MESSENGER", eventMessenger);
					audioIntent.putExtra("LOCALSERVER", false);
					audioIntent.putExtra("ImageDisplayDelay", displayDelay);
					audioIntent.putExtra("ExtStorageDir", externalStoragePath);
					audioIntent.putExtra("GROUPSELECTED", groupSelected);
					audioIntent.putExtra("CATEGORY", categoryFilter);
					imageButton.setImageResource(R.drawable.skip_back_480);
					imageButton.invalidate();
					playState = 2;
					audioDialog = new AudioPlayer(this, "", "", playUri, audioIntent);
					audioDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					audioDialog.setCanceledOnTouchOutside(false);
					try {
						audioDialog.show();
					} catch (Exception ex) {
					}
				}
			}
		} else if (currentGroup.equals(imageGroupName)) {
			// Images loop over imageItems.size() rather than imageCount and collect URLs only;
			// this branch has no multicast path.
			for (int k = 0; k < imageItems.size(); k++) {
				currentItem = (MediaItem) imageItems.get(k);
				currentId = currentItem.getId();
				if (currentItem.isSelected()) {
					currentFileName = currentItem.getFileName();
					currentFilePath = currentItem.getFilePath();
					currentUrl = currentItem.getUrl();
					selectedUrls.add(currentUrl);
					selectedCount++;
				}
			}
			if (selectedCount > 0) {
				playUri = (String) selectedUrls.get(0);
				currentIndex = 0;
				imageIntent = new Intent();
				imageIntent.setClass(this, ImageViewer.class);
				imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				// Set before the viewer opens so that a configuration change rebuilds it from the
				// preferences written next.
				imageDialogOpen = true;
				imagePrefs = activityInstance.getSharedPreferences("eXport-itClientImages", 0);
				SharedPreferences.Editor imageEditor = imagePrefs.edit();
				imageEditor.clear();
				imageEditor.putInt("URLNB", selectedCount);
				// IMAGENB is stored as 1; onConfigurationChanged reads it back and sets
				// currentIndex to IMAGENB - 1, which is 0.
				imageEditor.putInt("IMAGENB", 1);
				if (randomEnabled) {
					imageEditor.putInt("ATRANDOM", 1);
				} else {
					imageEditor.putInt("ATRANDOM", 0);
				}
				imageEditor.putString("CATEGORY", categoryFilter);
				currentUrl = "URL";
				// The loop counter is the instance field imageUrlIndex, which is left equal to
				// selectedCount afterwards.
				for (imageUrlIndex = 0; imageUrlIndex < selectedCount; imageUrlIndex++) {
					imageEditor.putString("URL" + String.format("%04d", imageUrlIndex), (String) selectedUrls.get(imageUrlIndex));
				}
				imageEditor.commit();
				imageIntent.putExtra("playURI", playUri);
				imageIntent.putExtra("urlNb", selectedCount);
				imageIntent.putExtra("ImageDisplayDelay", displayDelay);
				imageIntent.putExtra("MESSENGER", eventMessenger);
				imageButton.setImageResource(R.drawable.skip_back_480);
				imageButton.invalidate();
				playState = 2;
				imageDialog = new ImageViewer(this, "", "", playUri, imageIntent);
				imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				imageDialog.setCanceledOnTouchOutside(false);
				try {
					imageDialog.show();
				} catch (Exception ex) {
				}
			}
		} else if (currentGroup.equals(bookGroupName)) {
			// Books collect URLs and raw file paths; unlike video and audio, the paths are not
			// URL-encoded.
			for (int k = 0; k < bookCount; k++) {
				currentItem = (MediaItem) bookItems.get(k);
				currentId = currentItem.getId();
				if (currentItem.isSelected()) {
					currentFileName = currentItem.getFileName();
					currentFilePath = currentItem.getFilePath();
					currentUrl = currentItem.getUrl();
					selectedUrls.add(currentUrl);
					selectedFilePath.add(currentFilePath);
					selectedCount++;
				}
			}
			if (selectedCount > 0) {
				playUri = (String) selectedUrls.get(0);
				currentIndex = 0;
				ebookIntent = new Intent();
				ebookIntent.setClass(this, EbookViewerDialog.class);
				ebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				SharedPreferences bookPrefs = activityInstance.getSharedPreferences("eXport-itClientEbooks", 0);
				SharedPreferences.Editor bookEditor = bookPrefs.edit();
				bookEditor.clear();
				bookEditor.putString("CATEGORY", categoryFilter);
				bookEditor.putInt("URLNB", selectedCount);
				bookEditor.putInt("BOOKNB", selectedCount);
				if (randomEnabled) {
					bookEditor.putInt("ATRANDOM", 1);
				} else {
					bookEditor.putInt("ATRANDOM", 0);
				}
				bookEditor.putString("CATEGORY", categoryFilter);
				currentUrl = "URL";
				for (int k = 0; k < selectedCount; k++) {
					String instanceID = String.format("%04d", k);
					bookEditor.putString("URL" + instanceID, (String) selectedUrls.get(k));
				}
				// Book file paths go under FN keys such as FN0000 rather than FILEPATH keys.
				// CATEGORY is written twice with the same value.
				for (int k = 0; k < selectedFilePath.size(); k++) {
					String instanceID = String.format("%04d", k);
					bookEditor.putString("FN" + instanceID, (String) selectedFilePath.get(k));
				}
				bookEditor.commit();
				ebookIntent.putExtra("playURI", playUri);
				ebookIntent.putExtra("urlNb", selectedCount);
				ebookIntent.putExtra("MESSENGER", eventMessenger);
				imageButton.setImageResource(R.drawable.skip_back_480);
				imageButton.invalidate();
				playState = 2;
				// EbookViewerDialog is built from the intent alone, and an exception while showing
				// it is logged rather than ignored.
				ebookDialog = new EbookViewerDialog(this, ebookIntent);
				ebookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				try {
					ebookDialog.setCanceledOnTouchOutside(false);
					ebookDialog.show();
				} catch (Exception ex) {
					Logger.logException("Exception starting eBookViewer: ", ex, "eXportClListItems");
				}
			}
		}
	}

	/**
	 * Posts a RefreshRunnable built with code 16 to the UI thread, so callers on other threads can
	 * use it.
	 */
	public final void refreshUi() {
		runOnUiThread(new RefreshRunnable(16, this));
	}

	/**
	 * Rebuilds the table from displayItems: one inflated row per item showing its file name, with
	 * a check box and focus and click listeners. The list is kept in rowItems by reference,
	 * checkedCount is recounted from zero and playState returns to 0. contentTable and noItemsText
	 * must already be found, as onCreate does before its first call.
	 */
	public final void showItems(ArrayList displayItems) {
		int rowCount;
		// With null, rowItems keeps the previous list, but rowCount 0 skips the loop, so nothing
		// is drawn and the no-items text shows.
		if (displayItems != null) {
			rowItems = displayItems;
			rowCount = displayItems.size();
		} else {
			rowCount = 0;
		}
		rows = new TableRow[rowCount];
		rowCheckBoxes = new CheckBox[rowCount];
		rowLabels = new TextView[rowCount];
		// All old rows are removed first, so repeated calls do not stack rows.
		contentTable.removeAllViews();
		checkedCount = 0;
		playState = 0;
		if (rowCount > 0) {
			for (int k = 0; k < rowItems.size(); k++) {
				try {
					rows[k] = (TableRow) LayoutInflater.from(activityInstance).inflate(R.layout.files_list, null);
					if (rows[k] == null) {
						continue;
					}
					rowLabels[k] = (TextView) rows[k].findViewById(R.id.textViewRow);
					rowCheckBoxes[k] = (CheckBox) rows[k].findViewById(R.id.checkBoxRow);
				} catch (Exception ex) {
					Logger.logException("ShowContentTable create row exception ", ex, "eXportClListItems");
					continue;
				}
				if (rows[k] == null || rowLabels[k] == null || rowCheckBoxes[k] == null) {
					continue;
				}
				// set the Row content
				rowLabels[k].setText(((MediaItem) rowItems.get(k)).fileName);

				switch (textSizeLevel) {
				case 1:
					rowLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
					break;
				case 2:
					rowLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				case 3:
					rowLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					break;
				case 4:
					rowLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					break;
				case 5:
					rowLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					break;
				case 6:
					rowLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					break;
				case 7:
					rowLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					break;
				case 8:
					rowLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					break;
				default:
					rowLabels[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
					break;
				}
				// Label and check box ids equal the row index k, matching positions in rowItems.
				rowLabels[k].setId(k);
				rowCheckBoxes[k].setId(k);
				// Select-all overrides the item flags: every row is checked and counted, and the
				// item itself is marked selected, which changes the full list too when that is the
				// list being shown.
				if (groupSelected) {
					rowCheckBoxes[k].setChecked(true);
					checkedCount++;
					((MediaItem) rowItems.get(k)).selected = true;
					rows[k].setBackgroundColor(Color.parseColor("#f8d0ff"));
				} else {
					// Otherwise the check box follows the item flag. Backgrounds: a focused row
					// #e0ffe0, a checked row #f8d0ff, any other row #ececec.
					rowCheckBoxes[k].setChecked(((MediaItem) rowItems.get(k)).selected);
					if (((MediaItem) rowItems.get(k)).selected) {
						checkedCount++;
					}
					if (rows[k].hasFocus()) {
						rows[k].setBackgroundColor(Color.parseColor("#e0ffe0"));
					} else {
						if (((MediaItem) rowItems.get(k)).selected) {
							rows[k].setBackgroundColor(Color.parseColor("#f8d0ff"));
						} else {
							rows[k].setBackgroundColor(Color.parseColor("#ececec"));
						}
					}
				}
				rowCheckBoxes[k].setOnCheckedChangeListener(new CheckedChangeListener2(1, this));
				rowLabels[k].setOnClickListener(new TextClickListener(this));
				rowLabels[k].setOnFocusChangeListener(new FocusListener(this, 1));
				rowCheckBoxes[k].setOnFocusChangeListener(new FocusListener(this, 2));
				contentTable.addView(rows[k]);
			}
			contentTable.setOnFocusChangeListener(new FocusListener(this, 3));
		}
		contentTable.invalidate();
		contentTable.requestLayout();
		contentTable.setFocusable(true);
		contentTable.setVisibility(View.VISIBLE);
		// The no-items text is visible only when the list had no entries.
		noItemsText.setVisibility(rowCount > 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Switches to tab tabNb (0 video, 1 audio, 2 images, 3 books): moves the type spinner, clears
	 * random, select-all and the category filter, recounts the list, and draws it whole or as a
	 * 100-item page. For an empty type the table is cleared but currentGroup keeps its previous
	 * value and the no-items text is not updated. Other values change no list.
	 */
	public final void selectTab(int tabNb) {
		groupSpinner.setSelection(tabNb);
		int IntItems = 0;
		// tabNb values: 0=video, 1=audio, 2=images, 3=books
		randomEnabled = false;
		groupSelected = false;
		// The filter is emptied on every tab change, and again below when the tab has categories,
		// so a tab starts unfiltered.
		categoryFilter = "";
		if (randomBox != null) {
			randomBox.setChecked(false);
		}
		if (selectAllBox != null) {
			selectAllBox.setChecked(groupSelected);
		}
		switch (tabNb) {
		case 0:
			// itemCount is set before the emptiness test only for the video tab; the other tabs
			// set it inside their non-empty branch.
			IntItems = videoItems.size();
			videoCount = IntItems;
			itemCount = IntItems;
			if (videoCount > 0) {
				if (groupTitleText == null) {
					Log.v("eXportClListItems", "Video GroupText == null 7");
				} else {
					groupTitleText.setText(" " + videoCount);
				}
				moreButton.setVisibility(View.GONE);
				currentGroup = videoGroupName;
				pageItems = new ArrayList();
				pageOffset = 0;
				resources.getString(R.string.option_menu_videos_menu);
				titleText.setText(deviceName);
				if (multicastServer) {
					statusText.setText(resources.getString(R.string.channel_streamer));
					statusText.setBackgroundResource(R.drawable.clear_shape);
					statusText.setTextColor(Color.parseColor("#dd2222"));
					statusText.setVisibility(View.VISIBLE);
				} else {
					statusText.setText(" ");
					statusText.setBackgroundResource(R.drawable.clear_shape);
					statusText.setVisibility(View.GONE);
				}
				// Up to 100 items are drawn straight from the full list, so row checks change the
				// real items. Larger lists show a page of copies together with the previous and
				// next controls.
				if (videoCount <= 100) {
					pageOffset = 0;
					itemCount = videoCount;
					prevImageButton.setVisibility(View.GONE);
					nextImageButton.setVisibility(View.GONE);
					moreButton.setVisibility(View.GONE);
					prevImageLabel.setVisibility(View.GONE);
					nextImageLabel.setVisibility(View.GONE);
					showItems(videoItems);
				} else {
					pageOffset = 0;
					itemCount = videoCount;
					prevImageButton.setVisibility(View.VISIBLE);
					nextImageButton.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.GONE);
					prevImageLabel.setVisibility(View.VISIBLE);
					nextImageLabel.setVisibility(View.VISIBLE);
					// Copies the first 100 items into new MediaItem objects carrying the same
					// fields and selection flag; pageOffset is 0 here, so indexes 0 to 99 are
					// used.
					for (int k = 0; k < 100; k++) {
						currentItem = (MediaItem) videoItems.get(pageOffset + k);
						currentId = currentItem.id;
						currentFileName = currentItem.fileName;
						currentFilePath = currentItem.filePath;
						currentUrl = currentItem.url;
						currentDuration = currentItem.duration;
						currentOwner = currentItem.category;
						boolean IsSelected = currentItem.selected;
						lastItem = new MediaItem(currentId, currentFileName, currentFilePath, currentUrl, currentDuration, currentOwner, IsSelected);
						pageItems.add(lastItem);
					}
					showItems(pageItems);
				}
				// The random check box and the select-all label appear only when the tab has at
				// least two items.
				if (videoCount > 1) {
					randomBox.setVisibility(View.VISIBLE);
					selectAllLabel.setVisibility(View.VISIBLE);
				} else {
					randomBox.setVisibility(View.INVISIBLE);
					selectAllLabel.setVisibility(View.INVISIBLE);
				}
				if (multicastServer) {
					statusText.setText(resources.getString(R.string.channel_streamer));
					statusText.setBackgroundResource(R.drawable.clear_shape);
					statusText.setTextColor(Color.parseColor("#dd2222"));
					statusText.setVisibility(View.VISIBLE);
				} else {
					statusText.setText(" ");
					statusText.setVisibility(View.GONE);
				}
				// The category spinner gets a fresh adapter over this type's names when any
				// category beyond "*" exists; otherwise it is hidden but keeps its previous
				// adapter.
				if (videoGroupNames.length > 1) {
					categoryFilter = "";
					ArrayAdapter catAdapter = new CategoryAdapter(activityInstance, videoGroupNames);
					catAdapter.setDropDownViewResource(R.layout.category_list_item);
					categorySpinner.setAdapter(catAdapter);
					categorySpinner.setVisibility(View.VISIBLE);
				} else {
					categorySpinner.setVisibility(View.INVISIBLE);
				}
			} else {
				// Empty type: the table is cleared directly instead of through showItems, so the
				// page is dropped and the counter zeroed without a redraw.
				if (contentTable != null) {
					contentTable.removeAllViews();
				}
				pageItems = new ArrayList();
				pageOffset = 0;
				moreButton.setVisibility(View.GONE);
				checkedCount = 0;
			}
			break;
		case 1:
			// Same steps as the video tab for the audio list, with random and select-all cleared a
			// second time inside the branch.
			IntItems = audioItems.size();
			audioCount = IntItems;
			if (audioCount > 0) {
				pageOffset = 0;
				itemCount = audioCount;
				if (groupTitleText == null) {
					Log.v("eXportClListItems", "Audio GroupText == null 7");
				} else {
					groupTitleText.setText(" " + audioCount);
				}
				moreButton.setVisibility(View.GONE);
				currentGroup = audioGroupName;
				pageItems = new ArrayList();
				pageOffset = 0;
				resources.getString(R.string.option_menu_music_menu);
				titleText.setText(deviceName);
				if (multicastServer) {
					statusText.setText(resources.getString(R.string.channel_streamer));
					statusText.setBackgroundResource(R.drawable.clear_shape);
					statusText.setTextColor(Color.parseColor("#dd2222"));
					statusText.setVisibility(View.VISIBLE);
				} else {
					statusText.setText(" ");
					statusText.setBackgroundResource(R.drawable.clear_shape);
					statusText.setVisibility(View.GONE);
				}
				randomEnabled = false;
				groupSelected = false;
				if (randomBox != null) {
					randomBox.setChecked(false);
				}
				if (selectAllBox != null) {
					selectAllBox.setChecked(groupSelected);
				}
				if (audioCount <= 100) {
					prevImageButton.setVisibility(View.GONE);
					nextImageButton.setVisibility(View.GONE);
					moreButton.setVisibility(View.GONE);
					prevImageLabel.setVisibility(View.GONE);
					nextImageLabel.setVisibility(View.GONE);
					statusText.setVisibility(View.GONE);
					showItems(audioItems);
				} else {
					pageOffset = 0;
					itemCount = audioCount;
					prevImageButton.setVisibility(View.VISIBLE);
					nextImageButton.setVisibility(View.VISIBLE);
					prevImageLabel.setVisibility(View.VISIBLE);
					nextImageLabel.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
					moreButton.setVisibility(View.GONE);
					for (int k = 0; k < 100; k++) {
						currentItem = (MediaItem) audioItems.get(pageOffset + k);
						currentId = currentItem.id;
						currentFileName = currentItem.fileName;
						currentFilePath = currentItem.filePath;
						currentUrl = currentItem.url;
						currentDuration = currentItem.duration;
						currentOwner = currentItem.category;
						boolean IsSelected = currentItem.selected;
						lastItem = new MediaItem(currentId, currentFileName, currentFilePath, currentUrl, currentDuration, currentOwner, IsSelected);
						pageItems.add(lastItem);
					}
					showItems(pageItems);
				}
				if (audioCount > 1) {
					randomBox.setVisibility(View.VISIBLE);
					selectAllLabel.setVisibility(View.VISIBLE);
				} else {
					randomBox.setVisibility(View.INVISIBLE);
					selectAllLabel.setVisibility(View.INVISIBLE);
				}
				if (multicastServer) {
					statusText.setText(resources.getString(R.string.channel_streamer));
					statusText.setBackgroundResource(R.drawable.clear_shape);
					statusText.setTextColor(Color.parseColor("#dd2222"));
					statusText.setVisibility(View.VISIBLE);
				} else {
					statusText.setText(" ");
					statusText.setVisibility(View.GONE);
				}
				if (audioGroupNames.length > 1) {
					categoryFilter = "";
					ArrayAdapter catAdapter = new CategoryAdapter(activityInstance, audioGroupNames);
					catAdapter.setDropDownViewResource(R.layout.category_list_item);
					categorySpinner.setAdapter(catAdapter);
					categorySpinner.setVisibility(View.VISIBLE);
				} else {
					categorySpinner.setVisibility(View.INVISIBLE);
				}
			} else {
				if (contentTable != null) {
					contentTable.removeAllViews();
				}
				pageItems = new ArrayList();
				pageOffset = 0;
				moreButton.setVisibility(View.GONE);
				checkedCount = 0;
			}
			break;
		// Images and books hide the status text whatever multicastServer holds; otherwise the
		// steps match the audio tab.
		case 2:
			IntItems = imageItems.size();
			imageCount = IntItems;
			if (imageCount > 0) {
				pageOffset = 0;
				itemCount = imageCount;
				groupTitleText.setText(" " + imageCount);
				moreButton.setVisibility(View.GONE);
				currentGroup = imageGroupName;
				pageItems = new ArrayList();
				pageOffset = 0;
				resources.getString(R.string.option_menu_pictures_menu);
				titleText.setText(deviceName);
				statusText.setText(" ");
				statusText.setBackgroundResource(R.drawable.clear_shape);
				statusText.setVisibility(View.GONE);
				randomEnabled = false;
				groupSelected = false;
				if (randomBox != null) {
					randomBox.setChecked(false);
				}
				if (selectAllBox != null) {
					selectAllBox.setChecked(groupSelected);
				}
				if (imageCount <= 100) {
					prevImageButton.setVisibility(View.GONE);
					nextImageButton.setVisibility(View.GONE);
					moreButton.setVisibility(View.GONE);
					prevImageLabel.setVisibility(View.GONE);
					nextImageLabel.setVisibility(View.GONE);
					statusText.setVisibility(View.GONE);
					showItems(imageItems);
				} else {
					pageOffset = 0;
					itemCount = imageCount;
					prevImageButton.setVisibility(View.VISIBLE);
					nextImageButton.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.GONE);
					prevImageLabel.setVisibility(View.VISIBLE);
					nextImageLabel.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
					for (int k = 0; k < 100; k++) {
						currentItem = (MediaItem) imageItems.get(pageOffset + k);
						currentId = currentItem.id;
						currentFileName = currentItem.fileName;
						currentFilePath = currentItem.filePath;
						currentUrl = currentItem.url;
						currentDuration = currentItem.duration;
						currentOwner = currentItem.category;
						boolean IsSelected = currentItem.selected;
						lastItem = new MediaItem(currentId, currentFileName, currentFilePath, currentUrl, currentDuration, currentOwner, IsSelected);
						pageItems.add(lastItem);
					}
					showItems(pageItems);
				}
				if (imageCount > 1) {
					randomBox.setVisibility(View.VISIBLE);
					selectAllLabel.setVisibility(View.VISIBLE);
				} else {
					randomBox.setVisibility(View.INVISIBLE);
					selectAllLabel.setVisibility(View.INVISIBLE);
				}
				if (imageGroupNames.length > 1) {
					categoryFilter = "";
					ArrayAdapter catAdapter = new CategoryAdapter(activityInstance, imageGroupNames);
					catAdapter.setDropDownViewResource(R.layout.category_list_item);
					categorySpinner.setAdapter(catAdapter);
					categorySpinner.setVisibility(View.VISIBLE);
				} else {
					categorySpinner.setVisibility(View.INVISIBLE);
				}
			} else {
				if (contentTable != null) {
					contentTable.removeAllViews();
				}
				pageItems = new ArrayList();
				pageOffset = 0;
				moreButton.setVisibility(View.GONE);
				checkedCount = 0;
			}
			break;
		// Same steps as the image tab, applied to the book list.
		case 3:
			IntItems = bookItems.size();
			bookCount = IntItems;
			if (bookCount > 0) {
				pageOffset = 0;
				itemCount = bookCount;
				groupTitleText.setText(" " + bookCount);
				moreButton.setVisibility(View.GONE);
				currentGroup = bookGroupName;
				pageItems = new ArrayList();
				pageOffset = 0;
				resources.getString(R.string.option_menu_ebooks_menu);
				titleText.setText(deviceName);
				statusText.setText(" ");
				statusText.setBackgroundResource(R.drawable.clear_shape);
				statusText.setVisibility(View.GONE);
				randomEnabled = false;
				groupSelected = false;
				if (randomBox != null) {
					randomBox.setChecked(false);
				}
				if (selectAllBox != null) {
					selectAllBox.setChecked(groupSelected);
				}
				if (bookCount <= 100) {
					prevImageButton.setVisibility(View.GONE);
					nextImageButton.setVisibility(View.GONE);
					moreButton.setVisibility(View.GONE);
					prevImageLabel.setVisibility(View.GONE);
					nextImageLabel.setVisibility(View.GONE);
					statusText.setVisibility(View.GONE);
					showItems(bookItems);
				} else {
					pageOffset = 0;
					itemCount = bookCount;
					prevImageButton.setVisibility(View.VISIBLE);
					nextImageButton.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.GONE);
					prevImageLabel.setVisibility(View.VISIBLE);
					nextImageLabel.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
					for (int k = 0; k < 100; k++) {
						currentItem = (MediaItem) bookItems.get(pageOffset + k);
						currentId = currentItem.id;
						currentFileName = currentItem.fileName;
						currentFilePath = currentItem.filePath;
						currentUrl = currentItem.url;
						currentDuration = currentItem.duration;
						currentOwner = currentItem.category;
						boolean IsSelected = currentItem.selected;
						lastItem = new MediaItem(currentId, currentFileName, currentFilePath, currentUrl, currentDuration, currentOwner, IsSelected);
						pageItems.add(lastItem);
					}
					showItems(pageItems);
				}
				if (bookCount > 1) {
					randomBox.setVisibility(View.VISIBLE);
					selectAllLabel.setVisibility(View.VISIBLE);
				} else {
					randomBox.setVisibility(View.INVISIBLE);
					selectAllLabel.setVisibility(View.INVISIBLE);
				}
				if (bookGroupNames.length > 1) {
					categoryFilter = "";
					ArrayAdapter catAdapter = new CategoryAdapter(activityInstance, bookGroupNames);
					catAdapter.setDropDownViewResource(R.layout.category_list_item);
					categorySpinner.setAdapter(catAdapter);
					categorySpinner.setVisibility(View.VISIBLE);
				} else {
					categorySpinner.setVisibility(View.INVISIBLE);
				}
			} else {
				if (contentTable != null) {
					contentTable.removeAllViews();
				}
				pageItems = new ArrayList();
				pageOffset = 0;
				moreButton.setVisibility(View.GONE);
				checkedCount = 0;
			}
			break;
		default:
			break;
		}
		// Focus returns to the type spinner after every tab change.
		groupSpinner.requestFocus();
		groupLayout.invalidate();
	}

	/**
	 * Sends 7002 to clientMessenger when back is pressed while closing is false, then calls onStop
	 * directly to dismiss the dialogs and finishes. Send failures are logged and do not keep the
	 * activity open.
	 */
	@Override
	public final void onBackPressed() {
		// Handle the back button
		if (closing == false) {
			pendingMessage = Message.obtain(null, 7002, 0, 0, "OK");
			if (clientMessenger != null) {
				try {
					clientMessenger.send(pendingMessage);
				} catch (RemoteException r) {
					Logger.logError("Exception sending ListItems complete", r, "eXportClListItems");
				} catch (RuntimeException ex) {
					Log.v("eXportClListItems", "Exception sending ListItems complete" + ex);
				}
			} else {
				Log.v("eXportClListItems", "Exception sending ListItems complete but Client Messenger is NULL !!!");
			}
			closing = true;
		}
		onStop();
		finish();
	}

	/**
	 * Handles the select-all and random check boxes, told apart by view id. Select-all sets or
	 * clears every item of the tab in selectedTab, updates the page copy when it belongs to the
	 * same group, posts 7501 when something is selected or 7502 otherwise, and redraws the list.
	 */
	public void onCheckboxClicked(View v) {
		// Check which checkbox was clicked
		boolean mixUrl = false;
		boolean IsSelected;
		CheckBox checkBox = (CheckBox) v;
		if (checkBox != null) {
			IsSelected = checkBox.isChecked();
			checkBox.setChecked(IsSelected);
		} else {
			IsSelected = false;
		}
		// The box state was read once into IsSelected; writing it back above leaves the box as it
		// was.
		if (v.getId() == R.id.selectAllBox) {
			checkedCount = 0;
			playState = 0;
			if (IsSelected) {
				groupSelected = true;
			} else {
				groupSelected = false;
			}
			// The full list is chosen by selectedTab, while the page copy is matched against
			// currentGroup; a page that belongs to another group is replaced by an empty list.
			switch (selectedTab) {
			case 0:// tab=videos
				for (int k = 0; k < videoCount; k++) {
					currentItem = (MediaItem) videoItems.get(k);
					currentId = currentItem.id;
					if (IsSelected) {
						checkedCount++;
						currentItem.selected = true;
						((MediaItem) videoItems.get(k)).selected = true;
					} else {
						currentItem.selected = false;
						((MediaItem) videoItems.get(k)).selected = false;
					}
				}
				// mixUrl decides the redraw: true draws pageItems, false draws the tab's full
				// list.
				if (pageItems.size() > 0) {
					if (currentGroup.equals(videoGroupName)) {
						for (int k = 0; k < pageItems.size(); k++) {
							currentItem = (MediaItem) pageItems.get(k);
							currentId = currentItem.id;
							if (IsSelected) {
								checkedCount++;
								currentItem.selected = true;
								((MediaItem) pageItems.get(k)).selected = true;
							} else {
								currentItem.selected = false;
								((MediaItem) pageItems.get(k)).selected = false;
							}
						}
					}
					else {
						pageItems = new ArrayList();
					}
					mixUrl = true;
				}
				else {
					// With no page and more than 100 items, pageItems becomes a new empty list and
					// mixUrl is true, so the redraw below draws that empty list.
					if (videoCount <= 100) {
						mixUrl = false;
					}
					else {
						pageItems = new ArrayList();
						mixUrl = true;
					}
				}
				// The count is set to the full list size whether the box was checked or not.
				// Example: 250 videos with a page shown count 250 plus 100 above, then become 250
				// here; the test below zeroes it when unchecked.
				checkedCount = videoCount;
				break;
			case 1:// tab=audio
				for (int k = 0; k < audioCount; k++) {
					currentItem = (MediaItem) audioItems.get(k);
					currentId = currentItem.id;
					if (IsSelected) {
						checkedCount++;
						currentItem.selected = true;
						((MediaItem) audioItems.get(k)).selected = true;
					} else {
						currentItem.selected = false;
						((MediaItem) audioItems.get(k)).selected = false;
					}
				}
				if (pageItems.size() > 0) {
					if (currentGroup.equals(audioGroupName)) {
						for (int k = 0; k < pageItems.size(); k++) {
							currentItem = (MediaItem) pageItems.get(k);
							currentId = currentItem.id;
							if (IsSelected) {
								checkedCount++;
								currentItem.selected = true;
								((MediaItem) pageItems.get(k)).selected = true;
							} else {
								currentItem.selected = false;
								((MediaItem) pageItems.get(k)).selected = false;
							}
						}
					} else {
						pageItems = new ArrayList();
					}
					mixUrl = true;
				} else {
					if (audioCount <= 100) {
						mixUrl = false;
					} else {
						pageItems = new ArrayList();
						mixUrl = true;
					}
				}
				checkedCount = audioCount;
				break;
			case 2:// tab=images
				for (int k = 0; k < imageCount; k++) {
					currentItem = (MediaItem) imageItems.get(k);
					currentId = currentItem.id;
					if (IsSelected) {
						checkedCount++;
						currentItem.selected = true;
						((MediaItem) imageItems.get(k)).selected = true;
					} else {
						currentItem.selected = false;
						((MediaItem) imageItems.get(k)).selected = false;
					}
				}
				if (pageItems.size() > 0) {
					if (currentGroup.equals(imageGroupName)) {
						for (int k = 0; k < pageItems.size(); k++) {
							currentItem = (MediaItem) pageItems.get(k);
							currentId = currentItem.id;
							if (IsSelected) {
								checkedCount++;
								currentItem.selected = true;
								((MediaItem) pageItems.get(k)).selected = true;
							} else {
								currentItem.selected = false;
								((MediaItem) pageItems.get(k)).selected = false;
							}
						}
					}
					else {
						pageItems = new ArrayList();
					}
					mixUrl = true;
				}
				else {
					if (imageCount <= 100) {
						mixUrl = false;
					}
					else {
						pageItems = new ArrayList();
						mixUrl = true;
					}
				}
				checkedCount = imageCount;
				break;
			case 3:// tab=ebooks
				for (int k = 0; k < bookCount; k++) {
					currentItem = (MediaItem) bookItems.get(k);
					currentId = currentItem.id;
					if (IsSelected) {
						checkedCount++;
						currentItem.selected = true;
						((MediaItem) bookItems.get(k)).selected = true;
					} else {
						currentItem.selected = false;
						((MediaItem) bookItems.get(k)).selected = false;
					}
				}
				if (pageItems.size() > 0) {
					if (currentGroup.equals(bookGroupName)) {
						for (int k = 0; k < pageItems.size(); k++) {
							currentItem = (MediaItem) pageItems.get(k);
							currentId = currentItem.id;
							if (IsSelected) {
								checkedCount++;
								currentItem.selected = true;
								((MediaItem) pageItems.get(k)).selected = true;
							} else {
								currentItem.selected = false;
								((MediaItem) pageItems.get(k)).selected = false;
							}
						}
					} else {
						pageItems = new ArrayList();
					}
					mixUrl = true;
				}
				else {
					if (bookCount <= 100) {
						mixUrl = false;
					}
					else {
						pageItems = new ArrayList();
						mixUrl = true;
					}
				}
				checkedCount = bookCount;
				break;
			default:
				mixUrl = false;
				break;
			}
			// A checked box on a non-empty tab keeps group selection and posts 7501; otherwise,
			// including a checked box on an empty tab, selection is cleared, the box is unchecked
			// and 7502 is posted. Send errors are ignored.
			if (IsSelected && checkedCount > 0) {
				groupSelected = true;
				playState = 0;
				selectAllBox.setChecked(true);
				pendingMessage = Message.obtain(null, 7501, 0, 0, "OK");
				if (eventMessenger != null) {
					try {
						eventMessenger.send(pendingMessage);
					} catch (RemoteException r) {
					} catch (RuntimeException ex) {
					}
				}
			} else {
				checkedCount = 0;
				groupSelected = false;
				playState = 0;
				selectAllBox.setChecked(false);
				pendingMessage = Message.obtain(null, 7502, 0, 0, "OK");
				if (eventMessenger != null) {
					try {
						eventMessenger.send(pendingMessage);
					} catch (RemoteException r) {
					} catch (RuntimeException ex) {
					}
				}
			}

			// With groupSelected true, showItems also marks every displayed item selected again.
			if (mixUrl) {
				showItems(pageItems);
			} else {
				switch (selectedTab) {
				case 1:
					showItems(audioItems);
					break;
				case 2:
					showItems(imageItems);
					break;
				case 3:
					showItems(bookItems);
					break;
				default:
					showItems(videoItems);
					break;
				}
			}
		} else if (v.getId() == R.id.randomBox) {
			randomBox.setChecked(IsSelected);
			if (IsSelected) {
				randomEnabled = true;
			} else {
				randomEnabled = false;
			}
		}
	}

	/**
	 * Rebuilds the locale and layout direction from the saved language, re-finds the play and back
	 * buttons, refreshes the title and item count, and, if the image viewer was open, dismisses it
	 * and opens a new one from the URLs saved in the image preferences.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int currentOrientation = getResources().getConfiguration().orientation;
		// Codes with a region suffix such as "zh-rTW" are split into language and country; any
		// other code is used as a language alone. Locale.setDefault changes the default for the
		// whole process.
		if (language.equals("ku-rIQ")) {
			locale = new Locale("ku", "IQ");
		} else if (language.equals("zh-rTW")) {
			locale = new Locale("zh", "TW");
		} else if (language.equals("zh-rHK")) {
			locale = new Locale("zh", "HK");
		} else {
			locale = new Locale(language);
		}
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.setLocale(locale);
		// The codes ar, iw, fa, ku-rIQ, ps, sd and ur set ltrLayout to false, and all of them take
		// their layout direction from an Arabic locale, which is right-to-left.
		if (language.equals("ar") || language.equals("iw") || language.equals("fa") || language.equals("ku-rIQ") || language.equals("ps") || language.equals("sd") || language.equals("ur")) {
			ltrLayout = false;
			Locale rtlLocale = new Locale("ar");
			config.setLayoutDirection(rtlLocale);
		} else {
			ltrLayout = true;
		}
		TableLayout reallistLayout = (TableLayout) findViewById(R.id.menuLayout);
		imageButton = (ImageButton) findViewById(R.id.playButton);
		backButton = (ImageButton) findViewById(R.id.backButton);
		float fontScale = activityInstance.getResources().getDisplayMetrics().density;
		titleText.setLines(1);
		titleText.setText(deviceName);
		// The count shown next to the group follows selectedTab and uses the counts stored by the
		// last list refresh.
		switch (selectedTab) {
		case 0:// tab=videos
			groupTitleText.setText(" " + Integer.toString(videoCount));
			break;
		case 1:// tab=audio
			groupTitleText.setText(" " + Integer.toString(audioCount));
			break;
		case 2:// tab=images
			groupTitleText.setText(" " + Integer.toString(imageCount));
			break;
		case 3:// tab=ebooks
			groupTitleText.setText(" " + Integer.toString(bookCount));
			break;
		default:
			break;
		}
		mainLayout.requestLayout();
		mainLayout.invalidate();
		titleText.invalidate();
		// reopen the image viewer with the saved image list
		if (imageDialogOpen) {
			// The old viewer is dismissed and dropped before a new one is built, so only one
			// viewer is open afterwards.
			if (imageDialog != null) {
				try {
					imageDialog.dismiss();
				} catch (Exception ex) {
				}
				imageDialog = null;
			}
			imagePrefs.edit();
			// imagePrefs was assigned by the image branch of playSelectedItems, the only other
			// place that sets imageDialogOpen to true.
			selectedCount = imagePrefs.getInt("URLNB", 0);
			int imageNb = imagePrefs.getInt("IMAGENB", 0);
			if (imagePrefs.getInt("ATRANDOM", 0) > 0) {
				randomEnabled = true;
			} else {
				randomEnabled = false;
			}
			if (imageNb > 0) {
				currentIndex = imageNb - 1;
			} else {
				currentIndex = 0;
			}
			currentUrl = "URL";
			selectedUrls = new ArrayList();
			urlIndex = 0;
			// Reads URL0000, URL0001 and so on until a key is missing, which returns the default
			// "null" and ends the loop. Example: three saved URLs read four keys and leave
			// urlIndex at 4. A stored URL equal to "null" would also end the loop.
			while (!currentUrl.equals("null")) {
				String urlKey = "URL" + String.format("%04d", urlIndex);
				currentUrl = imagePrefs.getString(urlKey, "null");
				urlIndex++;
				if (!currentUrl.equals("null")) {
					selectedUrls.add(currentUrl);
				}
			}
			// The count comes from the URLs actually read and overrides the URLNB value read
			// above.
			selectedCount = selectedUrls.size();
			if (selectedCount > 0) {
				playUri = (String) selectedUrls.get(0);
				currentIndex = 0;
				imageIntent = new Intent();
				imageIntent.setClass(this, ImageViewer.class);
				imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				imageDialogOpen = true;
				imageIntent.putExtra("playURI", playUri);
				imageIntent.putExtra("urlNb", selectedCount);
				imageIntent.putExtra("ImageDisplayDelay", imageDisplayDelay);
				imageIntent.putExtra("MESSENGER", eventMessenger);
				imageDialog = new ImageViewer(this, "", "", playUri, imageIntent);
				imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Unlike the first opening in playSelectedItems, the reopened viewer gets a
				// transparent window background and its show call is not wrapped in a try.
				imageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				imageDialog.setCanceledOnTouchOutside(false);
				imageDialog.show();
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Reads the intent extras, language and text size, builds per-type category lists from
		// MediaCatalog, inflates the layout and wires the listeners, then selects the video tab
		// and draws its list. contentTable, noItemsText and the spinners are found before
		// showItems and selectTab first run.
		super.onCreate(savedInstanceState);
		resources = getResources();
		Intent intent = getIntent();
		activityInstance = this;
		activity = this;
		closing = false;
		localMessenger = eventMessenger;
		// getExtras is used without a null check, so the starting intent must carry extras;
		// MESSENGER, MULTICASTSERVER and DEVICE_NAME are read from them.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			clientMessenger = (Messenger) extras.get("MESSENGER");
			multicastServer = extras.getBoolean("MULTICASTSERVER");
			deviceName = extras.getString("DEVICE_NAME", "");
		}
		if (activityInstance != null) {
			resources = activityInstance.getResources();
		}
		TimeUnit unit = TimeUnit.SECONDS;
		final ArrayBlockingQueue<Runnable> mDecodeWorkQueue = new ArrayBlockingQueue<>(16);
		workerPool = new ThreadPoolExecutor(6, 16, 3L, unit, mDecodeWorkQueue);
		appContext = getApplicationContext();
		settings = new ServiceParams();
		if (appContext != null) {
			prefs = appContext.getSharedPreferences("DDCSexportitPrefs", 0);
			if (prefs != null) {
				// A LANGUAGE entry shorter than two characters, including a missing one, is
				// replaced by ServiceParams.getLanguage().
				language = prefs.getString("LANGUAGE", "");
				if (language.length() < 2) {
					if (settings != null) {
						language = ServiceParams.getLanguage();
					} else {
						language = "en";
					}
				}
				// TextSize 0 means nothing was saved. A ServiceParams value of 4 or more is kept;
				// a smaller one is replaced by a device default: 3 with the leanback feature, 7
				// when Build.DEVICE or Build.MODEL matches the patterns below, 4 otherwise. The
				// result is saved, so this runs once. Example: ServiceParams giving 2 on a device
				// without leanback and no pattern match stores 4.
				textSizeLevel = prefs.getInt("TextSize", 0);
				if (textSizeLevel == 0) { // nothing in settings, get it from ServiceParams
					if (settings != null) {
						textSizeLevel = ServiceParams.getTextSize();
					}
					if (textSizeLevel < 4) {
						if (!getPackageManager().hasSystemFeature("android.software.leanback")) {
							if (Build.DEVICE != null && (Build.DEVICE.matches(".+_cheets|cheets_.+") || Build.MODEL.startsWith("sdk_gpc_"))) {
								textSizeLevel = 7;
							} else {
								textSizeLevel = 4;
							}
						} else {
							textSizeLevel = 3;
						}
					}
					SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putInt("TextSize", textSizeLevel);
					prefsEditor.commit();
				}
			}
		}
		// The locale is applied through updateConfiguration before setContentView, so the layout
		// and the strings read below use the chosen language; a code shorter than two characters
		// leaves the current locale in place.
		if (language.length() > 1) {
			if (language.equals("ku-rIQ")) {
				locale = new Locale("ku", "IQ");
			} else if (language.equals("zh-rTW")) {
				locale = new Locale("zh", "TW");
			} else if (language.equals("zh-rHK")) {
				locale = new Locale("zh", "HK");
			} else {
				locale = new Locale(language);
			}
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.setLocale(locale);
			if (language.equals("ar") || language.equals("iw") || language.equals("fa") || language.equals("ku-rIQ") || language.equals("ps") || language.equals("sd") || language.equals("ur")) {
				ltrLayout = false;
				Locale rtlLocale = new Locale("ar");
				config.setLayoutDirection(rtlLocale);
			} else {
				ltrLayout = true;
			}
			if (activityInstance != null) {
				activityInstance.getResources().updateConfiguration(config, activityInstance.getResources().getDisplayMetrics());
				resources = activityInstance.getResources();
			}
		}
		// Exchanges messengers with ServiceParams: the service messenger is read and
		// eventMessenger is registered as the client messenger.
		if (settings != null) {
			serviceMessenger = ServiceParams.getServiceMessenger();
			ServiceParams.setClientMessenger(localMessenger);
		}
		// The static lists now refer to MediaCatalog's own list objects, so selection flags set
		// through them change the catalog items too.
		videoItems = MediaCatalog.videos;
		audioItems = MediaCatalog.audios;
		imageItems = MediaCatalog.images;
		bookItems = MediaCatalog.books;
		subtitleItems = MediaCatalog.subtitles;
		videoCount = videoItems.size();
		audioCount = audioItems.size();
		imageCount = imageItems.size();
		bookCount = bookItems.size();
		// Each category list starts with "*" ahead of the names collected below.
		videoGroupList = new ArrayList();
		audioGroupList = new ArrayList();
		imageGroupList = new ArrayList();
		bookGroupList = new ArrayList();
		videoGroupList.add("*");
		audioGroupList.add("*");
		imageGroupList.add("*");
		bookGroupList.add("*");
		// collect the distinct comma separated categories of each media type
		if (videoCount > 0) {
			for (int k = 0; k < videoCount; k++) {
				String group = ((MediaItem) videoItems.get(k)).category;
				// Categories are comma separated; each non-empty part is trimmed and added if not
				// already present, with n set to the list size to end the search on a match.
				// Example: "Rock, Jazz,,Rock" adds "Rock" and "Jazz" once. An empty category adds
				// nothing, while one made only of commas splits into no parts and is added whole
				// by the else branch.
				String[] groups = group.split(",");
				if (groups.length > 0) {
					for (int j = 0; j < groups.length; j++) {
						if (groups[j].length() > 0) {
							boolean IsK = false;
							for (int n = 0; n < videoGroupList.size(); n++) {
								if (((String) videoGroupList.get(n)).equals(groups[j].trim())) {
									n = videoGroupList.size();
									IsK = true;
								}
							}
							if (!IsK) {
								videoGroupList.add(groups[j].trim());
							}
						}
					}
				} else {
					boolean IsK = false;
					for (int n = 0; n < videoGroupList.size(); n++) {
						if (((String) videoGroupList.get(n)).equals(group.trim())) {
							n = videoGroupList.size();
							IsK = true;
						}
					}
					if (!IsK) {
						videoGroupList.add(group.trim());
					}
				}
			}
			// The array is rebuilt only when the type has items; an empty type keeps its
			// single-space array, whose length 1 hides the category spinner.
			videoGroupNames = (String[]) videoGroupList.toArray(new String[videoGroupList.size()]);
		}
		if (audioCount > 0) {
			for (int k = 0; k < audioCount; k++) {
				String group = ((MediaItem) audioItems.get(k)).category;
				String[] groups = group.split(",");
				if (groups.length > 0) {
					for (int j = 0; j < groups.length; j++) {
						if (groups[j].length() > 0) {
							boolean IsK = false;
							for (int n = 0; n < audioGroupList.size(); n++) {
								if (((String) audioGroupList.get(n)).equals(groups[j].trim())) {
									n = audioGroupList.size();
									IsK = true;
								}
							}
							if (!IsK) {
								audioGroupList.add(groups[j].trim());
							}
						}
					}
				} else {
					boolean IsK = false;
					for (int n = 0; n < audioGroupList.size(); n++) {
						if (((String) audioGroupList.get(n)).equals(group.trim())) {
							n = audioGroupList.size();
							IsK = true;
						}
					}
					if (!IsK) {
						audioGroupList.add(group.trim());
					}
				}
			}
			audioGroupNames = (String[]) audioGroupList.toArray(new String[audioGroupList.size()]);
		}
		if (imageCount > 0) {
			for (int k = 0; k < imageCount; k++) {
				String group = ((MediaItem) imageItems.get(k)).category;
				String[] groups = group.split(",");
				if (groups.length > 0) {
					for (int j = 0; j < groups.length; j++) {
						if (groups[j].length() > 0) {
							boolean IsK = false;
							for (int n = 0; n < imageGroupList.size(); n++) {
								if (((String) imageGroupList.get(n)).equals(groups[j].trim())) {
									n = imageGroupList.size();
									IsK = true;
								}
							}
							if (!IsK) {
								imageGroupList.add(groups[j].trim());
							}
						}
					}
				} else {
					boolean IsK = false;
					for (int n = 0; n < imageGroupList.size(); n++) {
						if (((String) imageGroupList.get(n)).equals(group.trim())) {
							n = imageGroupList.size();
							IsK = true;
						}
					}
					if (!IsK) {
						imageGroupList.add(group.trim());
					}
				}
			}
			imageGroupNames = (String[]) imageGroupList.toArray(new String[imageGroupList.size()]);
		}
		if (bookCount > 0) {
			for (int k = 0; k < bookCount; k++) {
				String group = ((MediaItem) bookItems.get(k)).category;
				String[] groups = group.split(",");
				if (groups.length > 0) {
					for (int j = 0; j < groups.length; j++) {
						if (groups[j].length() > 0) {
							boolean IK = false;
							for (int n = 0; n < bookGroupList.size(); n++) {
								if (((String) bookGroupList.get(n)).equals(groups[j].trim())) {
									n = bookGroupList.size();
									IK = true;
								}
							}
							if (!IK) {
								bookGroupList.add(groups[j].trim());
							}
						}
					}
				} else {
					boolean IK = false;
					for (int n = 0; n < bookGroupList.size(); n++) {
						// In the book branch a category made only of commas is compared and added
						// untrimmed, unlike the other three types.
						if (((String) bookGroupList.get(n)).equals(group)) {
							n = bookGroupList.size();
							IK = true;
						}
					}
					if (!IK) {
						bookGroupList.add(group);
					}
				}
			}
			bookGroupNames = (String[]) bookGroupList.toArray(new String[bookGroupList.size()]);
		}
		WindowManager wm = (WindowManager) activityInstance.getSystemService(Context.WINDOW_SERVICE);
		// requestWindowFeature has to run before setContentView, which is called further down;
		// calling it afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Rect bounds;
		// Window bounds come from getCurrentWindowMetrics on API 30 and later and from the default
		// display size before that.
		if (Build.VERSION.SDK_INT >= 30) {
			bounds = activityInstance.getWindowManager().getCurrentWindowMetrics().getBounds();
		} else {
			bounds = new Rect();
			activityInstance.getWindowManager().getDefaultDisplay().getRectSize(bounds);
		}
		screenHeight = bounds.height();
		screenWidth = bounds.width();
		int dpi = getResources().getConfiguration().densityDpi;
		int orientation = getResources().getConfiguration().orientation;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		params.width = screenWidth;
		params.height = screenHeight;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		appContext = activityInstance.getApplicationContext();
		menuEntries = new ArrayList();
		menuEntries.add(new ApplicationMenuItem(R.drawable.file_audios_h, resources.getString(R.string.settings), Integer.parseInt("1")));
		menuEntries.add(new ApplicationMenuItem(R.drawable.shutdown_android_device, resources.getString(R.string.shutdown_device_title), Integer.parseInt("2")));
		menuEntries.add(new ApplicationMenuItem(R.drawable.certificate, resources.getString(R.string.generate_certificates), Integer.parseInt("3")));
		menuEntries.add(new ApplicationMenuItem(R.drawable.police, resources.getString(R.string.option_menu_copyright), Integer.parseInt("4")));
		setContentView(R.layout.listitems);
		imageButton = (ImageButton) findViewById(R.id.playButton);
		imageButton.setOnClickListener(new PlayButtonListener(this));
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new BackButtonListener(this));
		ImageButton menuButton = (ImageButton) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new MenuClickListener(this));
		groupLayout = (LinearLayout) findViewById(R.id.groupLayout);
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		footerLayout = (LinearLayout) findViewById(R.id.footerLayout);
		titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		TableLayout menuLayout = (TableLayout) findViewById(R.id.menuLayout);
		selectionLabel = (TextView) findViewById(R.id.selectionLabel);
		selectAllLabel = (TextView) findViewById(R.id.selectAllLabel);
		prevImageLabel = (TextView) findViewById(R.id.prevImageLabel);
		nextImageLabel = (TextView) findViewById(R.id.nextImageLabel);
		statusText = (TextView) findViewById(R.id.statusText);
		statusText.setOnClickListener(new LabelClickListener2());
		titleText = (TextView) findViewById(R.id.titleText);
		// Title sizes run four sp above the row sizes: levels 1 to 8 give 12 to 26 sp, and any
		// other value gives 14.
		switch (textSizeLevel) {
		case 1:
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			break;
		case 2:
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			break;
		case 3:
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			break;
		case 4:
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			break;
		case 5:
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			break;
		case 6:
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			break;
		case 7:
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			break;
		case 8:
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			break;
		default:
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			break;
		}
		titleText.setLines(1);
		// The group names have to be set before selectTab and playSelectedItems run, since both
		// compare currentGroup with them.
		videoGroupName = resources.getString(R.string.videos_menu);
		audioGroupName = resources.getString(R.string.music_menu);
		imageGroupName = resources.getString(R.string.pictures_menu);
		bookGroupName = resources.getString(R.string.ebooks_menu);
		selectedTab = 0;
		// Element i of mediaTypeNames gets the same name as the i-th add, so the spinner order is
		// video, audio, images, books.
		mediaTypeList.add(videoGroupName);
		mediaTypeNames[0] = videoGroupName;
		mediaTypeList.add(audioGroupName);
		mediaTypeNames[1] = audioGroupName;
		mediaTypeList.add(imageGroupName);
		mediaTypeNames[2] = imageGroupName;
		mediaTypeList.add(bookGroupName);
		mediaTypeNames[3] = bookGroupName;
		currentGroup = videoGroupName;
		prevImageButton = (ImageButton) findViewById(R.id.prevImageButton);
		nextImageButton = (ImageButton) findViewById(R.id.nextImageButton);
		moreButton = (ImageButton) findViewById(R.id.moreButton);
		noItemsText = (TextView) findViewById(R.id.noItems_text);
		noItemsText.setVisibility(View.GONE);
		pageOffset = 0;
		checkedCount = 0;
		// Builds a first page when there are more than 100 videos; selectTab(0) and the block at
		// the end of this method build pageItems again for the video tab.
		int fileCount = videoCount;
		if (fileCount > 100) {
			itemCount = fileCount;
			if (fileCount > 100) {
				fileCount = 100;
			}
			prevImageButton.setVisibility(View.GONE);
			nextImageButton.setVisibility(View.GONE);
			prevImageLabel.setVisibility(View.GONE);
			nextImageLabel.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
			pageItems = new ArrayList();
			for (urlIndex = 0; urlIndex < fileCount; urlIndex++) {
				currentItem = (MediaItem) videoItems.get(pageOffset + urlIndex);
				currentId = currentItem.id;
				currentFileName = currentItem.fileName;
				currentFilePath = currentItem.filePath;
				currentUrl = currentItem.url;
				currentDuration = currentItem.duration;
				currentOwner = currentItem.category;
				boolean IsSelected = currentItem.selected;
				lastItem = new MediaItem(currentId, currentFileName, currentFilePath, currentUrl, currentDuration, currentOwner, IsSelected);
				pageItems.add(lastItem);
			}
		} else {
			itemCount = fileCount;
			prevImageButton.setVisibility(View.GONE);
			nextImageButton.setVisibility(View.GONE);
			prevImageLabel.setVisibility(View.GONE);
			nextImageLabel.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
		}
		contentTable = (TableLayout) findViewById(R.id.contentTable);
		ScrollView scrollview = (ScrollView) findViewById(R.id.scrollView);
		scrollview.setOnTouchListener(new ScrollTouchListener(4));
		selectAllBox = (CheckBox) findViewById(R.id.selectAllBox);
		switch (textSizeLevel) {
		case 1:
			selectAllBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			break;
		case 2:
			selectAllBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			break;
		case 3:
			selectAllBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			break;
		case 4:
			selectAllBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			break;
		case 5:
			selectAllBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			break;
		case 6:
			selectAllBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			break;
		case 7:
			selectAllBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			break;
		case 8:
			selectAllBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			break;
		default:
			selectAllBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			break;
		}
		randomBox = (CheckBox) findViewById(R.id.randomBox);
		switch (textSizeLevel) {
		case 1:
			randomBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			break;
		case 2:
			randomBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			break;
		case 3:
			randomBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			break;
		case 4:
			randomBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			break;
		case 5:
			randomBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			break;
		case 6:
			randomBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			break;
		case 7:
			randomBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			break;
		case 8:
			randomBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			break;
		default:
			randomBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			break;
		}
		// The box shows the current randomEnabled value until the resets below clear it.
		if (randomBox != null) {
			randomBox.setChecked(randomEnabled);
		}
		groupTitleText = (TextView) findViewById(R.id.groupTitle_text);
		switch (textSizeLevel) {
		case 1:
			groupTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			selectAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
			break;
		case 2:
			groupTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			selectAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			break;
		case 3:
			groupTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			selectAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			break;
		case 4:
			groupTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			selectAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			break;
		case 5:
			groupTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			selectAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			break;
		case 6:
			groupTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			selectAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			break;
		case 7:
			groupTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			selectAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			break;
		case 8:
			groupTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			selectAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			break;
		default:
			groupTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			selectAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			break;
		}
		// In multicast mode the status text shows the channel streamer label in red; otherwise it
		// is hidden. selectTab and the end of onCreate repeat this.
		if (multicastServer) {
			statusText.setText(resources.getString(R.string.channel_streamer));
			statusText.setBackgroundResource(R.drawable.clear_shape);
			statusText.setTextColor(Color.parseColor("#dd2222"));
			statusText.setVisibility(View.VISIBLE);
		} else {
			statusText.setText(" ");
			statusText.setBackgroundResource(R.drawable.clear_shape);
			statusText.setVisibility(View.GONE);
		}
		groupSpinner = (Spinner) findViewById(R.id.groupSpinner);
		ArrayAdapter groupAdapter;
		// Type spinner over the four localized names; SpinnerSelectListener gets 0 for it and 1
		// for the category spinner, which starts with the video categories.
		groupAdapter = new CategoryAdapter(activityInstance, mediaTypeNames);
		groupAdapter.setDropDownViewResource(R.layout.category_list_item);
		groupSpinner.setAdapter(groupAdapter);
		groupSpinner.setSelection(0);
		groupSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, 0));
		categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
		ArrayAdapter catAdapter;
		catAdapter = new CategoryAdapter(activityInstance, videoGroupNames);
		catAdapter.setDropDownViewResource(R.layout.category_list_item);
		categorySpinner.setAdapter(catAdapter);
		categorySpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, 1));
		imageButton = (ImageButton) findViewById(R.id.playButton);
		imageButton.setOnClickListener(new PlayButtonListener(this));
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new BackButtonListener(this));
		prevImageButton.setOnClickListener(new PrevImageListener(this));
		nextImageButton.setOnClickListener(new NextImageListener(this));
		// The more button shares the next-page listener with the next button.
		moreButton.setOnClickListener(new NextImageListener(this));

		selectedCount = 0;
		// resetBookSelection clears the book flags, draws the book list and posts 7502;
		// selectTab(0) then replaces the drawing with the video list.
		resetBookSelection();
		// The play icon depends on the layout direction: skip_243 for left-to-right, skip_back for
		// right-to-left.
		if (ltrLayout) {
			imageButton.setImageResource(R.drawable.skip_243);
		} else {
			imageButton.setImageResource(R.drawable.skip_back);
		}
		imageButton.invalidate();
		selectTab(0);
		groupSpinner.setVisibility(View.VISIBLE);
		groupSpinner.setFocusable(true);
		groupSpinner.requestFocus();
		groupSelected = false;
		randomEnabled = false;
		selectAllBox.setChecked(false);
		selectAllBox.setVisibility(View.VISIBLE);
		selectionLabel.setVisibility(View.VISIBLE);
		if (multicastServer) {
			statusText.setText(resources.getString(R.string.channel_streamer));
			statusText.setBackgroundResource(R.drawable.clear_shape);
			statusText.setTextColor(Color.parseColor("#dd2222"));
			statusText.setVisibility(View.VISIBLE);
		} else {
			statusText.setText(" ");
			statusText.setBackgroundResource(R.drawable.clear_shape);
			statusText.setVisibility(View.GONE);
		}
		selectAllBox.setFocusable(true);
		if (groupTitleText != null) {
			groupTitleText.setVisibility(View.VISIBLE);
		} else {
			Log.v("eXportClListItems", "Group Text is NULL 5!!!");
		}
		prevImageButton.setVisibility(View.GONE);
		nextImageButton.setVisibility(View.GONE);
		prevImageLabel.setVisibility(View.GONE);
		nextImageLabel.setVisibility(View.GONE);
		moreButton.setVisibility(View.GONE);
		randomEnabled = false;
		groupSelected = false;
		pageOffset = 0;
		// Final drawing of the video tab, repeating the page logic of selectTab: a page of at most
		// 100 copies and the previous and next controls appear only when there are more than 100
		// videos.
		if (videoCount <= 100) {
			prevImageButton.setVisibility(View.GONE);
			nextImageButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			prevImageLabel.setVisibility(View.GONE);
			nextImageLabel.setVisibility(View.GONE);
			itemCount = videoCount;
			pageOffset = 0;
			showItems(videoItems);
		} else {
			itemCount = videoCount;
			pageOffset = 0;
			int pageCount = videoCount;
			if (pageCount > 100) {
				pageCount = 100;
			}
			prevImageButton.setVisibility(View.VISIBLE);
			nextImageButton.setVisibility(View.VISIBLE);
			moreButton.setVisibility(View.GONE);
			prevImageLabel.setVisibility(View.VISIBLE);
			nextImageLabel.setVisibility(View.VISIBLE);
			pageItems = new ArrayList();
			for (int k = 0; k < pageCount; k++) {
				currentItem = (MediaItem) videoItems.get(pageOffset + k);
				currentId = currentItem.id;
				currentFileName = currentItem.fileName;
				currentFilePath = currentItem.filePath;
				currentUrl = currentItem.url;
				currentDuration = currentItem.duration;
				currentOwner = currentItem.category;
				boolean IsSelected = currentItem.selected;
				lastItem = new MediaItem(currentId, currentFileName, currentFilePath, currentUrl, currentDuration, currentOwner, IsSelected);
				pageItems.add(lastItem);
			}
			showItems(pageItems);
		}
		titleText.setText(deviceName);
		titleText.invalidate();
	}

	/**
	 * Dismisses the loading dialog; unless onBackPressed already set closing, it also dismisses
	 * the player and control dialogs and sends 7002 to clientMessenger, logging any failure.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		dismissLoadingDialog();

		if (closing == false) {
			if (playerDialog != null) {
				playerDialog.dismiss();
			}
			if (controlDialog != null) {
				controlDialog.dismiss();
			}
			pendingMessage = Message.obtain(null, 7002, 0, 0, "OK");
			if (clientMessenger != null) {
				try {
					clientMessenger.send(pendingMessage);
				} catch (RemoteException r) {
					Logger.logError("Exception sending ListItems complete", r, "eXportClListItems");
				} catch (RuntimeException ex) {
					Log.v("eXportClListItems", "Exception sending ListItems complete" + ex);
				}
			} else {
				Log.v("eXportClListItems", "Exception sending ListItems complete but Client Messenger is NULL !!!");
			}
		}
	}

	/**
	 * Dismisses the loading, player and control dialogs each time the activity stops;
	 * onBackPressed also calls it directly before finishing. The static playerDialog and
	 * controlDialog references are kept after dismissal.
	 */
	@Override
	public final void onStop() {
		super.onStop();
		dismissLoadingDialog();
		if (playerDialog != null) {
			playerDialog.dismiss();
		}
		if (controlDialog != null) {
			controlDialog.dismiss();
		}
	}

}
