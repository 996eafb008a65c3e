/*
 * Shows an on-screen playback control bar for an ExoPlayer, with play/pause, skip, previous and
 * next buttons, a seek bar for the current item, a second seek bar for the whole item list, and a
 * spinner for choosing among named tracks. Most of its state is held in static fields, so every
 * instance shares the player, the anchor, the bound views and the counts. A caller attaches the
 * bar with setAnchorView, which inflates and binds the layout, and then feeds it data through
 * setDurations, setPositions, setNowPlaying, setTracks, updateProgress and updateTrackProgress.
 * show adds the bar to the anchor, refreshes the times, wires D-pad focus for the current layout
 * and posts handler messages, while hide detaches it again.
 */
package com.lorvivan.exportit.activity;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import com.lorvivan.exportit.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public final class MediaControlView extends FrameLayout {
    /**
     * Shared by every instance. Each update method and dispatchKeyEvent does nothing or returns
     * early while this is null, so setMediaPlayer must be called before the bar reacts.
     */
    public static ExoPlayer mediaPlayer;
    public static ListItems host;
    /**
     * Parent the bar is added to by show and removed from by hide. While it is null, show skips
     * attaching and hide returns at once.
     */
    public static ViewGroup anchorView;
    public static String selectedName = "";
    public StringBuilder mFormatBuilder;
    public Formatter mFormatter;
    public static int trackCount;
    /** to save selectedItem for when spinner is refreshed */
    public static int selectedIndex;
    /**
     * Set on every instance by setAnchorView, because createView fills them in through bindViews.
     * They are static, so the most recently bound layout is the one every instance updates.
     */
    public static boolean isShowing;
    public static boolean isSeeking;
    public static Message pendingMessage;

    public static ArrayList spinnerItems = new ArrayList();
    public static ArrayList trackNames = new ArrayList();
    public static SeekBar seekBar;
    public static String title = "";
    public static TextView titleView = null;
    public static FrameLayout controlsLayout = null;
    public static TextView totalTimeView;
    public static TextView currentTimeView;
    public static TextView trackTotalTimeView;
    public static TextView trackCurrentTimeView;
    public static Spinner trackSpinner;
    public static SeekBar trackSeekBar;
    public ImageButton playPauseButton = null;
    public ImageButton skipButton = null;
    public ImageButton nextButton = null;
    public ImageButton prevButton = null;

    public static Messenger messenger = null;
    /**
     * These defaults are 500 of 1000, so a show before any real progress arrives puts the main bar
     * at 1000 * 500 / 1000 = 500, its midpoint.
     */
    public static long positionMs = 500;
    public static long durationMs = 1000;
    public static long trackPositionMs = 500;
    public static long trackDurationMs = 1000;
    /**
     * show sends message 2 at once and message 1 after a delay, and hide removes message 2. What
     * each message does is decided by ControlHandler.
     */
    public final ControlHandler handler = new ControlHandler(this);
    /**
     * Number of items in the playlist. updateNavButtons, updateTrackProgress and the focus wiring
     * in show treat values below 2 as a single item, which has no prev/next and no track bar.
     */
    public static int itemCount = 0;

    /**
     * Index of the item now playing, set by setNowPlaying. Together with itemCount it picks the
     * first, middle or last focus layout in show.
     */
    public  int currentIndex = 0;
    public static int durationCount = 0;
    public CategoryAdapter dataAdapter = null;
    public String currentTimeText = "";
    public String trackCurrentTimeText = "";
    public String trackTotalTimeText = "";
    public static boolean isVideoActivity = false;
    public static ArrayList extraList = new ArrayList();
    public static ArrayList positionList = new ArrayList();
    public static ArrayList durationList = new ArrayList();
    public static View rootView =null;

    /**
     * Chooses between the two mirrored focus layouts in show. With false, each left target becomes
     * a right target and the reverse.
     */
    public static Boolean leftToRight=true;

    public final SkipClickListener skipListener = new SkipClickListener();
    public final PlayPauseClickListener playPauseListener = new PlayPauseClickListener(this);
    /**
     * The second argument is 0 for the main seek bar and 1 for the track bar. bindViews passes the
     * same values to ControlKeyListener, and 2 for the spinner.
     */
    public final ProgressSeekListener seekListener = new ProgressSeekListener(this, 0);
    public final ProgressSeekListener trackSeekListener = new ProgressSeekListener(this, 1);
    public final PrevClickListener2 prevListener = new PrevClickListener2(this);
    public final NextClickListener2 nextListener = new NextClickListener2(this);

    /**
     * Stores the host in the static field so createView and setTracks can inflate layouts and
     * build adapters with it. It then clears all shared state left by an earlier instance.
     */
    public MediaControlView(final ListItems host)
    {
        super(host);
        MediaControlView.host = host;
        resetState();
        MediaControlView.host = host;
        resetState();
    }

    /**
     * Uses the list itself as durationList and takes itemCount from its size. For [60000, 90000,
     * 30000] the count is 3 and trackDurationMs becomes 180000, the total length of the list. A
     * list with zero or one entry sets trackDurationMs to 0.
     */
    public static void setDurations(final ArrayList<Long> durations) {
        MediaControlView.durationList = durations;
        durationCount = MediaControlView.durationList.size();
        itemCount = MediaControlView.durationList.size();
        // sum the list
        if (durationCount > 1) {
            MediaControlView.trackDurationMs = 0;
            for (int i = 0; i < MediaControlView.durationList.size(); i++) {
                MediaControlView.trackDurationMs += (Long) MediaControlView.durationList.get(i);
            }
        }else
        {
            MediaControlView.trackDurationMs = 0;
        }
        MediaControlView.durationList.size();
    }

    /**
     * Takes the list for positionList. itemCount comes from its size only while itemCount is still
     * 0, so a count already set by setDurations wins.
     */
    public static void setPositions(final ArrayList<Long> positions) {
        MediaControlView.positionList = positions;
        if(itemCount==0)
        {
            MediaControlView.itemCount = positions.size();
        }
        MediaControlView.positionList.size();
    }

    /** shows prev and next only when there is an item before or after the current one */
    public void updateNavButtons() {
        // The buttons are left unchanged while the player is loading. With itemCount 3, index 0
        // hides prev and shows next, index 1 shows both, and index 2 hides next. Hidden buttons
        // are also disabled so they cannot take a click.
        if(mediaPlayer !=null) {
            try
            {
                if (prevButton != null) {
                    if (!mediaPlayer.isLoading()){
                        if (itemCount < 2 || currentIndex == 0) {
                            prevButton.setEnabled(false);
                            prevButton.setVisibility(View.GONE);
                        } else {
                            prevButton.setEnabled(true);
                            prevButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (nextButton != null) {
                    if(!mediaPlayer.isLoading()) {
                        if (itemCount < 2 || currentIndex >= itemCount - 1) {
                            nextButton.setEnabled(false);
                            nextButton.setVisibility(View.GONE);
                        } else {
                            nextButton.setEnabled(true);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }catch (IncompatibleClassChangeError ignored1){

            }

        }
    }

    /**
     * Takes the bar off the anchor and cancels a pending message 2. An IllegalArgumentException
     * from either call is swallowed, and the controls layout is still hidden and isShowing
     * cleared. Message 1 is not removed here.
     */
    public void hide() {
        if (anchorView == null)
            return;
        try {
            anchorView.removeView(this);
            handler.removeMessages(2);
        } catch (IllegalArgumentException ignored) {
        }
        if(controlsLayout !=null){
        controlsLayout.setVisibility(View.GONE);
        controlsLayout.invalidate();
        }
        isShowing = false;
    }

    /**
     * Finds each control in the inflated layout and attaches the listeners created with this
     * instance. Both seek bars get a maximum of 1000, so progress is kept in thousandths of the
     * duration. The formatter writes into mFormatBuilder, which formatTime clears before each use.
     */
    public void bindViews(final View rootView) {
        controlsLayout =  rootView.findViewById(R.id.bottomBarParent);

        playPauseButton = rootView.findViewById(R.id.play);
        if (playPauseButton != null) {
            // Gives play/pause the focus first, so D-pad navigation starts there.
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(playPauseListener);
        }
        skipButton = rootView.findViewById(R.id.skipForward);
        if (skipButton != null) {
            skipButton.setOnClickListener(skipListener);
        }
        prevButton = rootView.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(prevListener);
        }
        prevButton.setVisibility(View.GONE);
        nextButton = rootView.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
        }
        nextButton.setVisibility(View.GONE);
        seekBar = rootView.findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.setMax(1000);
            seekBar.setOnKeyListener( new ControlKeyListener(this, 0));
        }
        titleView =  rootView.findViewById(R.id.title);
        totalTimeView = rootView.findViewById(R.id.total_time);
        currentTimeView = rootView.findViewById(R.id.current_time);
        trackSeekBar = rootView.findViewById(R.id.trackseekbar);
        if (trackSeekBar != null) {
            trackSeekBar.setOnSeekBarChangeListener(trackSeekListener);
            trackSeekBar.setMax(1000);
            trackSeekBar.setOnKeyListener( new ControlKeyListener(this, 1));
        }
        trackTotalTimeView = rootView.findViewById(R.id.trackTotalTime);
        trackCurrentTimeView = rootView.findViewById(R.id.trackCurrentTime);
        trackSpinner = rootView.findViewById(R.id.trackSpinner);
        trackSpinner.setOnKeyListener( new ControlKeyListener(this, 2));
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**
     * The layout is inflated with no parent, so the XML root's layout params are not applied, and
     * setAnchorView supplies MATCH_PARENT params itself. Progress values, texts, counts, the
     * index, the video flag and the title are reset, while track names, spinner items and the
     * position and duration lists are kept.
     */
    public View createView() {
        rootView = ((LayoutInflater)host.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_controller, null);
        positionMs = 500;
        durationMs = 1000;
        trackPositionMs = 500;
        trackDurationMs = 1000;
        currentTimeText = "";
        trackCurrentTimeText = "";
        trackTotalTimeText = "";
        itemCount = 0;
        currentIndex = 0;
        durationCount = 0;
        isVideoActivity = false;
        title ="";
        bindViews(rootView);
        return rootView;
    }
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // With no player or no event the key is not handled, so it goes on to other views.
        if ((MediaControlView.mediaPlayer == null) || (event == null))
            return false;
        event.getKeyCode();
        final int uniqueDown = event.getRepeatCount();
        if (uniqueDown == 0) {
            event.getAction();
        }
        // Any key reveals the bar and restarts the delayed message 1. The controls layout then
        // gets the event first, and the default FrameLayout dispatch runs only if the layout does
        // not consume it.
        show();
        if(controlsLayout.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)){
            return true;
        }else
        {
            return false;
        }
    }

    /**
     * Puts every shared field back to its default and gives each list a new instance. Because
     * these fields are static, this also clears any data an earlier instance had set.
     */
    public void resetState() {
        title ="";
        positionMs = 500;
        durationMs = 1000;
        trackPositionMs = 500;
        trackDurationMs = 1000;
        currentTimeText = "";
        trackCurrentTimeText = "";
        trackTotalTimeText = "";
        itemCount = 0;
        currentIndex = 0;
        durationCount = 0;
        isVideoActivity = false;
        selectedName = "";
        trackCount = 0;
        selectedIndex = 0;
        spinnerItems = new ArrayList<String>();
        trackNames = new ArrayList<String>();
        extraList = new ArrayList();
        positionList = new ArrayList<Long>();
        durationList = new ArrayList<Long>();
    }

    /**
     * Stores the names and the selected index first, so they are kept even when the method returns
     * early. Only lists with more than one name rebuild the spinner. A null list, or a list of
     * one, leaves spinnerItems and trackCount as they were.
     */
    public void setTracks(final int selectedIndex, final ArrayList trackNames) {
        MediaControlView.trackNames = trackNames;
        MediaControlView.selectedIndex = selectedIndex;
        if (MediaControlView.trackNames == null) {
            return;
        }
        if (MediaControlView.trackNames.size() > 1) {
            spinnerItems.add("");
            trackCount = MediaControlView.trackNames.size();
            selectedName = "";
            /** new items */
            spinnerItems = new ArrayList();
            // Copies the names in order, so spinner positions match trackNames indexes. When the
            // loop ends, selectedName holds the last name.
            for (int i = 0; i < MediaControlView.trackNames.size(); i++) {
                selectedName = (String) MediaControlView.trackNames.get(i);
                spinnerItems.add(selectedName);
            }
            // spinner is a dropdown selection
            if (spinnerItems != null) {
                // The adapter needs an array, so the list is copied into one sized to match.
                final String[] buffer = new String[spinnerItems.size()];
                final String[] temp = (String[]) spinnerItems.toArray(buffer);
                if ((trackSpinner != null) && (host != null)) {
                    dataAdapter = new CategoryAdapter(host, R.layout.media_titlebar, temp);
                    dataAdapter.items = temp;
                    dataAdapter.context  = host;
                    // Drop down layout style
                    dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
                    // attaching data adapter to spinner
                    trackSpinner.setAdapter(dataAdapter);
                    // hide the spinner when there is only one track
                    if (trackCount < 2) {
                        trackSpinner.setVisibility(android.view.View.GONE);
                    } else {
                        if (selectedName.length() > 1) {
                            for (int i = 0; i < spinnerItems .size(); i++) {
                                if (selectedName .equals(spinnerItems .get(i))) {
                                    /** stop the search */
                                    i = spinnerItems .size();
                                }
                            }
                        }
                        trackSpinner.setVisibility(android.view.View.VISIBLE);
                    }
                    trackSpinner.getSelectedItemPosition();
                    // An index beyond the list is ignored, and the spinner keeps its default
                    // selection. With names ["A", "B", "C"] and index 1, "B" becomes selectedName
                    // and the spinner selects position 1.
                    if (MediaControlView.selectedIndex < spinnerItems.size()) {
                        selectedName = (String) spinnerItems.get(MediaControlView.selectedIndex );
                        final String selection = (String) spinnerItems.get(MediaControlView.selectedIndex );
                        trackSpinner.setSelection(MediaControlView.selectedIndex );
                    }
                    dataAdapter .notifyDataSetChanged();
                    // spinner listener on selected item
                    trackSpinner.setOnItemSelectedListener(new TrackSelectedListener(1));
                }
            }
        }

    }

    /**
     * Records the item index and its duration. The title is shown only if titleView is bound, and
     * setTitle stores it only then.
     */
    public void setNowPlaying(final String title, final int listPosition, final long trackDuration) {
        currentIndex = listPosition;
        MediaControlView.durationMs = trackDuration;
        MediaControlView.title = title;
        setTitle(MediaControlView.title);
    }


    /** use milliseconds */
    public void updateProgress(final long positionMs, final long durationMs) {
        // Both values are stored before the early return, so show can apply them later even if the
        // player or seek bar is not ready now.
        MediaControlView.positionMs = positionMs;
        MediaControlView.durationMs = durationMs;
        if ((MediaControlView.mediaPlayer == null) || isSeeking || (MediaControlView.seekBar == null))
            return;

        final long duration = durationMs;

        if (duration > 0) {
            // Scales the position into the bar's 0 to 1000 range. Position 30000 of duration
            // 120000 gives 1000 * 30000 / 120000 = 250, and a result outside 0 to 1000 leaves the
            // bar as it is.
            final long pos = 1000L * positionMs / duration;
            if ((pos >= 0) && (pos <= 1000)) {

                MediaControlView.seekBar.setProgress((int) pos);
            }
        }else {
            MediaControlView.seekBar.setSecondaryProgress(0);
        }
        // A negative position, or one past the duration, leaves the time texts unchanged. With
        // duration 0, any positive position stops here.
        if ((positionMs < 0) || (positionMs > duration)) return;
        currentTimeText = formatTime((int) positionMs) ;
        final String totalTimeTextText = formatTime((int) duration);
        if (MediaControlView.totalTimeView != null)
            MediaControlView.totalTimeView.setText(totalTimeTextText);
        if (MediaControlView.currentTimeView != null)
            MediaControlView.currentTimeView.setText(currentTimeText);
        MediaControlView.currentTimeView.setVisibility(View.VISIBLE);
        MediaControlView.totalTimeView.setVisibility(View.VISIBLE);
        MediaControlView.seekBar.invalidate();
        controlsLayout.invalidate();
    }

    /**
     * Works like updateProgress for the bar that spans the whole item list. The time texts are
     * formatted even when the views are not updated.
     */
    public void updateTrackProgress(final long positionMs, final long durationMs) {
        /** use milliseconds */
        MediaControlView.trackPositionMs = positionMs;
        MediaControlView.trackDurationMs = durationMs;
        if ((MediaControlView.mediaPlayer == null) || isSeeking)
            return;
        trackCurrentTimeText = formatTime((int) positionMs);
        trackTotalTimeText = formatTime((int)trackDurationMs );
        /** the track bar is only shown for more than one item */
        if(itemCount>1) {
            if (MediaControlView.trackSeekBar != null) {
                if (MediaControlView.trackDurationMs > 0) {
                    final long pos = (trackPositionMs * 1000L)
                            / trackDurationMs;
                    if ((pos >= 0) && (pos <= 1000)) {
                        MediaControlView.trackSeekBar
                                .setProgress((int) pos);
                    }
                } else {
                    MediaControlView.trackSeekBar.setSecondaryProgress(0);
                }
                MediaControlView.trackSeekBar.setVisibility(View.VISIBLE);
            }

            if ((trackPositionMs < 0) || (trackPositionMs > trackDurationMs)) {
                return;
            }
            if (MediaControlView.trackTotalTimeView != null)
                MediaControlView.trackTotalTimeView.setText(trackTotalTimeText);
            if (MediaControlView.trackCurrentTimeView != null)
                MediaControlView.trackCurrentTimeView.setText(trackCurrentTimeText);
            MediaControlView.trackCurrentTimeView.setVisibility(View.VISIBLE);
            MediaControlView.trackTotalTimeView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The anchor is added to only when the bar is not already showing, so repeated calls never add
     * it twice. Visibility, focus wiring and the handler messages run on every call.
     */
    public void show() {
        if(!isShowing && (anchorView != null)) {
            // shows with zero position, so we need to update it
            updateProgress(positionMs, durationMs);
            if(playPauseButton !=null)
                playPauseButton.requestFocus();
            updateNavButtons();
            // Stretches the bar across the anchor and pins it to the bottom.
            final FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            if (title.length() > 1) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                titleView.invalidate();
            }
            anchorView.addView(this, tlp);
            isShowing = true;
        }
        if(seekBar !=null )
            seekBar.setVisibility(View.VISIBLE);
        if(totalTimeView !=null)
            totalTimeView.setVisibility(View.VISIBLE);
        if(currentTimeView !=null)
            currentTimeView.setVisibility(View.VISIBLE);

        if (controlsLayout != null) {
            controlsLayout.setVisibility(View.VISIBLE);
            controlsLayout.invalidate();
        }

        // setup focus
        // setup play button
        if(playPauseButton!=null) {
            // Focus targets depend on itemCount, trackCount, currentIndex and leftToRight. For
            // example, with three items at index 1, left to right, play moves left to prev, right
            // to next, down to the seek bar, and up to the spinner when trackCount is above 1 or
            // to the track bar otherwise.
            if (itemCount < 2) {
                if (trackCount < 2) {
                    if (leftToRight) {
                        playPauseButton.setNextFocusRightId(R.id.skipForward);
                        playPauseButton.setNextFocusDownId(R.id.seekbar);
                    }else {
                        playPauseButton.setNextFocusLeftId(R.id.skipForward);
                        playPauseButton.setNextFocusDownId(R.id.seekbar);
                    }
                }else {
                    if (leftToRight) {
                        playPauseButton.setNextFocusRightId(R.id.skipForward);
                        playPauseButton.setNextFocusDownId(R.id.seekbar);
                        playPauseButton.setNextFocusUpId(R.id.trackSpinner);
                    }else {
                        playPauseButton.setNextFocusLeftId(R.id.skipForward);
                        playPauseButton.setNextFocusDownId(R.id.seekbar);
                        playPauseButton.setNextFocusUpId(R.id.trackSpinner);
                    }
                }

            } else {
                // With several items the up target is the spinner only when there are several
                // tracks, and otherwise the track bar.
                if (trackCount > 1) {
                    playPauseButton.setNextFocusUpId(R.id.trackSpinner);
                } else {
                    playPauseButton.setNextFocusUpId(R.id.trackseekbar);
                }
                if (currentIndex == 0) {
                    // first item
                    if (leftToRight) {
                        playPauseButton.setNextFocusRightId(R.id.next);
                        playPauseButton.setNextFocusDownId(R.id.seekbar);
                    } else {
                        playPauseButton.setNextFocusLeftId(R.id.next);
                        playPauseButton.setNextFocusDownId(R.id.seekbar);
                    }
                } else if (currentIndex < itemCount - 1) {
                    // middle item
                    if (leftToRight) {
                        playPauseButton.setNextFocusLeftId(R.id.prev);
                        playPauseButton.setNextFocusRightId(R.id.next);
                        playPauseButton.setNextFocusDownId(R.id.seekbar);
                    } else {
                        playPauseButton.setNextFocusRightId(R.id.prev);
                        playPauseButton.setNextFocusLeftId(R.id.next);
                        playPauseButton.setNextFocusDownId(R.id.seekbar);
                    }
                } else {
                    // last item
                    if (leftToRight) {
                        playPauseButton.setNextFocusLeftId(R.id.prev);
                        playPauseButton.setNextFocusRightId(R.id.skipForward);
                        playPauseButton.setNextFocusDownId(R.id.seekbar);
                    } else {
                        playPauseButton.setNextFocusRightId(R.id.prev);
                        playPauseButton.setNextFocusLeftId(R.id.skipForward);
                        playPauseButton.setNextFocusDownId(R.id.seekbar);
                    }
                }
            }
        }
            // setup skip button
        if(skipButton!=null) {
            if (itemCount < 2) {
                if (trackCount < 2) {
                    if (leftToRight) {
                        skipButton.setNextFocusLeftId(R.id.play);
                        skipButton.setNextFocusDownId(R.id.seekbar);
                        skipButton.setNextFocusUpId(R.id.trackseekbar);
                    } else {
                        skipButton.setNextFocusRightId(R.id.play);
                        skipButton.setNextFocusDownId(R.id.seekbar);
                        skipButton.setNextFocusUpId(R.id.trackseekbar);
                    }
                } else {
                    if (leftToRight) {
                        skipButton.setNextFocusLeftId(R.id.play);
                        skipButton.setNextFocusDownId(R.id.seekbar);
                        skipButton.setNextFocusUpId(R.id.trackSpinner);
                    } else {
                        skipButton.setNextFocusRightId(R.id.play);
                        skipButton.setNextFocusDownId(R.id.seekbar);
                        skipButton.setNextFocusUpId(R.id.trackSpinner);
                    }
                }
            } else {
                if (trackCount > 1) {
                    skipButton.setNextFocusUpId(R.id.trackSpinner);
                } else {
                    skipButton.setNextFocusUpId(R.id.trackseekbar);
                }
                if (currentIndex == 0) {
                    // first item
                    if (leftToRight) {
                        skipButton.setNextFocusLeftId(R.id.next);
                        skipButton.setNextFocusRightId(R.id.play);
                        skipButton.setNextFocusDownId(R.id.seekbar);
                    } else {
                        skipButton.setNextFocusLeftId(R.id.play);
                        skipButton.setNextFocusRightId(R.id.next);
                        skipButton.setNextFocusDownId(R.id.seekbar);
                    }
                } else if (currentIndex < itemCount - 1) {
                    // middle item
                    if (leftToRight) {
                        skipButton.setNextFocusRightId(R.id.prev);
                        skipButton.setNextFocusLeftId(R.id.next);
                        skipButton.setNextFocusDownId(R.id.seekbar);
                    } else {
                        skipButton.setNextFocusLeftId(R.id.prev);
                        skipButton.setNextFocusRightId(R.id.next);
                        skipButton.setNextFocusDownId(R.id.seekbar);
                    }
                } else {
                    // last item
                    if (leftToRight) {
                        skipButton.setNextFocusLeftId(R.id.play);
                        skipButton.setNextFocusRightId(R.id.prev);
                        skipButton.setNextFocusDownId(R.id.seekbar);
                    } else {
                        skipButton.setNextFocusRightId(R.id.play);
                        skipButton.setNextFocusLeftId(R.id.prev);
                        skipButton.setNextFocusDownId(R.id.seekbar);
                    }
                }
            }
        }
            // setup prev button
        if(prevButton!=null) {
            // With one item prev is not wired at all. For the first item prev is hidden by
            // updateNavButtons, so it gets no targets either.
            if (itemCount < 2) {
            } else {
                if (currentIndex == 0) {
                    // first item has no prev
                } else if (currentIndex < itemCount - 1) {
                    if (leftToRight) {
                        prevButton.setNextFocusLeftId(R.id.skipForward);
                        prevButton.setNextFocusRightId(R.id.play);
                        prevButton.setNextFocusDownId(R.id.seekbar);
                    } else {
                        prevButton.setNextFocusRightId(R.id.skipForward);
                        prevButton.setNextFocusLeftId(R.id.play);
                        prevButton.setNextFocusDownId(R.id.seekbar);
                    }
                } else {
                    if (leftToRight) {
                        prevButton.setNextFocusLeftId(R.id.skipForward);
                        prevButton.setNextFocusRightId(R.id.play);
                        prevButton.setNextFocusDownId(R.id.seekbar);
                    } else {
                        prevButton.setNextFocusRightId(R.id.skipForward);
                        prevButton.setNextFocusLeftId(R.id.play);
                        prevButton.setNextFocusDownId(R.id.seekbar);
                    }
                }
            }
        }
        // set up next button
        if(nextButton!=null) {
            // next is wired only when it can be visible, for the first and middle items. The last
            // item has no next, which updateNavButtons hides.
            if (itemCount < 2) {
            } else {
                if (currentIndex == 0) {
                    // first item
                    if (leftToRight) {
                        nextButton.setNextFocusRightId(R.id.skipForward);
                        nextButton.setNextFocusLeftId(R.id.play);
                        nextButton.setNextFocusDownId(R.id.seekbar);
                    } else {
                        nextButton.setNextFocusRightId(R.id.play);
                        nextButton.setNextFocusLeftId(R.id.skipForward);
                        nextButton.setNextFocusDownId(R.id.seekbar);
                    }
                } else if (currentIndex < itemCount - 1) {
                    // middle item
                    if (leftToRight) {
                        nextButton.setNextFocusRightId(R.id.skipForward);
                        nextButton.setNextFocusLeftId(R.id.play);
                        nextButton.setNextFocusDownId(R.id.seekbar);
                    } else {
                        nextButton.setNextFocusRightId(R.id.play);
                        nextButton.setNextFocusLeftId(R.id.skipForward);
                        nextButton.setNextFocusDownId(R.id.seekbar);
                    }
                }
            }
        }
            // set up seek bar
        if(seekBar!=null) {
            // Down from the main seek bar goes to the spinner when there are several tracks, to
            // the track bar when there are several items, and to skip when there is only one of
            // each.
            if (trackCount < 2) {
                if (itemCount < 2) {
                    if (leftToRight) {
                        seekBar.setNextFocusUpId(R.id.play);
                        seekBar.setNextFocusDownId(R.id.skipForward);
                    } else {
                        seekBar.setNextFocusDownId(R.id.play);
                        seekBar.setNextFocusUpId(R.id.skipForward);
                    }
                } else {
                    if (leftToRight) {
                        seekBar.setNextFocusUpId(R.id.play);
                        seekBar.setNextFocusDownId(R.id.trackseekbar);
                    } else {
                        seekBar.setNextFocusDownId(R.id.trackseekbar);
                        seekBar.setNextFocusUpId(R.id.play);
                    }
                }
            } else {
                if (itemCount < 2) {
                    if (leftToRight) {
                        seekBar.setNextFocusUpId(R.id.play);
                        seekBar.setNextFocusDownId(R.id.trackSpinner);
                    } else {
                        seekBar.setNextFocusDownId(R.id.trackSpinner);
                        seekBar.setNextFocusUpId(R.id.play);
                    }
                } else {
                    if (leftToRight) {
                        seekBar.setNextFocusUpId(R.id.play);
                        seekBar.setNextFocusDownId(R.id.trackSpinner);
                    } else {
                        seekBar.setNextFocusDownId(R.id.trackSpinner);
                        seekBar.setNextFocusUpId(R.id.play);
                    }
                }
            }
        }

        // set up track seek bar
        if(trackSeekBar !=null) {
            // The track bar is wired only with several items, since updateTrackProgress leaves it
            // alone otherwise. Up goes to the spinner only when there are several tracks and the
            // spinner is bound.
            if (itemCount < 2) {
            } else {
                if (leftToRight) {
                    if (trackCount < 2) {
                        trackSeekBar.setNextFocusUpId(R.id.seekbar);
                    } else {
                        if (trackSpinner != null) {
                            trackSeekBar.setNextFocusUpId(R.id.trackSpinner);
                        } else {
                            trackSeekBar.setNextFocusUpId(R.id.seekbar);
                        }
                    }
                    trackSeekBar.setNextFocusDownId(R.id.play);
                } else {
                    if (trackCount < 2) {
                        trackSeekBar.setNextFocusUpId(R.id.seekbar);
                    } else {
                        if (trackSpinner != null) {
                            trackSeekBar.setNextFocusUpId(R.id.trackSpinner);
                        } else {
                            trackSeekBar.setNextFocusUpId(R.id.seekbar);
                        }
                    }
                    trackSeekBar.setNextFocusDownId(R.id.play);
                }
            }
        }
            // set up track list
        if(trackSpinner!=null) {
            // The spinner is wired only with two or more tracks. Left and right swap when
            // leftToRight is false, while up and down stay the same.
            if (trackCount < 2) {
            } else {
                if (leftToRight) {
                    if (itemCount < 2) {
                        trackSpinner.setNextFocusUpId(R.id.skipForward);
                        trackSpinner.setNextFocusLeftId(R.id.seekbar);
                        trackSpinner.setNextFocusRightId(R.id.play);
                        trackSpinner.setNextFocusDownId(R.id.trackseekbar);

                    } else {
                        trackSpinner.setNextFocusUpId(R.id.skipForward);
                        trackSpinner.setNextFocusRightId(R.id.trackseekbar);
                        trackSpinner.setNextFocusLeftId(R.id.seekbar);
                        trackSpinner.setNextFocusDownId(R.id.trackseekbar);
                    }
                } else {
                    if (itemCount < 2) {
                        trackSpinner.setNextFocusUpId(R.id.skipForward);
                        trackSpinner.setNextFocusRightId(R.id.seekbar);
                        trackSpinner.setNextFocusLeftId(R.id.play);
                        trackSpinner.setNextFocusDownId(R.id.trackseekbar);
                    }else {
                        trackSpinner.setNextFocusUpId(R.id.skipForward);
                        trackSpinner.setNextFocusLeftId(R.id.trackseekbar);
                        trackSpinner.setNextFocusRightId(R.id.seekbar);
                        trackSpinner.setNextFocusDownId(R.id.trackseekbar);
                    }
                }
            }
        }

        // Message 2 is sent at once. Any pending message 1 is removed before the new one is sent,
        // so each call restarts the 12000 ms delay instead of adding a second timer.
        handler.sendEmptyMessage(2);
        final Message msg = handler.obtainMessage(1);
        handler.removeMessages(1);
        handler.sendMessageDelayed(msg, 12000);

    }

    /**
     * The title is stored only when titleView is bound. Titles of length 0 or 1 are stored but not
     * shown, matching the check in show.
     */
    public void setTitle(final String snewY) {
        if (titleView != null) {
            title = snewY;
            if (title.length() > 1) {
                titleView.setGravity(Gravity.CENTER);
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                titleView.invalidate();
            }

        }
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping the rest of a second.
     * 3725000 becomes 3725 seconds, shown as "1:02:05", and 125000 becomes 125 seconds, shown as
     * "02:05".
     */
    public String formatTime(final int time) {
        final int totalSeconds = time / 1000;

        final int seconds = totalSeconds % 60;
        final int minutes = (totalSeconds / 60) % 60;
        final int hours = totalSeconds / 3600;

        // The Formatter appends to mFormatBuilder, so the builder is cleared first or the new text
        // would follow the last result.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                .toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * true sets the stop image and false sets the play image. Nothing changes unless both the
     * button and the controls layout are bound.
     */
    public void updatePlayIcon(final boolean showPlay) {
        if (playPauseButton != null && controlsLayout != null) {
            if (showPlay) {
                playPauseButton.setImageResource(R.drawable.stop_icon_64);
            } else {
                playPauseButton.setImageResource(R.drawable.play_icon_64);
            }
            playPauseButton.invalidate();
            controlsLayout.invalidate();
        }
    }

    /**
     * Rebinds to a root view that is already inflated, then clears the shared state, before the
     * usual inflate completion.
     */
    @Override
    public void onFinishInflate() {
        if (MediaControlView.rootView != null) {
            bindViews(rootView);
        }
        resetState();
        super.onFinishInflate();
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent aEvent) {
        super.onInitializeAccessibilityEvent(aEvent);
        aEvent.setClassName(MediaControlView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo events) {
        super.onInitializeAccessibilityNodeInfo(events);
        events.setClassName(MediaControlView.class.getName());
    }


    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        show();
        return true;
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent ev) {
        // Shows the bar, and returning false lets the trackball event go on to other handlers.
        show();
        return false;
    }

    /**
     * Must be called before show, because show attaches to anchorView and the controls exist only
     * after createView. Each call throws away the previous children and inflates a fresh layout,
     * which also resets the counts and progress values.
     */
    public void setAnchorView(final ViewGroup xview) {
        anchorView = xview;

        final FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        removeAllViews();
        final View v = createView();
        addView(v, frameParams);
    }

    /**
     * The buttons and main seek bar are set first. updateNavButtons then hides and disables prev
     * and next again where the current position has no earlier or later item, so enabling does not
     * bring back a button that does not apply.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            nextButton.setEnabled(enabled);
        }
        if (prevButton != null) {
            prevButton.setEnabled(enabled);
        }
        if (MediaControlView.seekBar != null) {
            MediaControlView.seekBar.setEnabled(enabled);
        }
        updateNavButtons();
        super.setEnabled(enabled);
    }

    public void setL2R(boolean l2rss){
        leftToRight =l2rss;
    }

    public void setMediaPlayer(final ExoPlayer t3he_Player) {
        MediaControlView.mediaPlayer = t3he_Player;
    }

    public void  setMulticast(boolean multicast){
    }

    public void setMessenger(final Messenger messenger) {
        MediaControlView.messenger = messenger;
    }

    public void setShowTimeoutMs(final int timeout) {
        if (MediaControlView.seekBar != null) {
            MediaControlView.seekBar.getVisibility();
        }
    }

    public void setVideoActivity(boolean emulation){
        isVideoActivity = emulation;
    }
}
