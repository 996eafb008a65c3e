/*
 * Runs a full-screen video player that either plays a playlist read from SharedPreferences or
 * tunes to one of three UDP multicast channels, with a separate PlaybackControls overlay. onCreate
 * takes the first URL, a service Messenger and a channel number from the launching intent. In
 * playlist mode it reads URL, DURATION and SUBTITLE keys, turns durations into milliseconds, may
 * shuffle every list with one shared permutation, then builds media items and starts the player.
 * Commands from the controls come back through playerMessenger to IncomingMessageHandler, and
 * PlayerEventListener keeps currentIndex, title and duration in step with the player. The
 * index-aligned lists urls, titles, subtitleUrls and durationsMs are shared by all these paths,
 * and releasePlayerAndFinish tears everything down and finishes the activity.
 */
package com.lorvivan.exportit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import b.b.c.h;

import media.player.ui.controls.PlaybackControls;
import media.player.ui.controls.PlayerDefaults;

import c.c.a.a.a2.n;
import c.c.a.a.i1;
import c.c.a.a.i2.k0;
import c.c.a.a.j1;
import c.c.a.a.k1;
import c.c.a.a.k2.d_2;
import c.c.a.a.k2.j;
import c.c.a.a.k2.l;
import c.c.a.a.l0;
import c.c.a.a.l1;
import c.c.a.a.m2.d0;
import c.c.a.a.m2.k;
import c.c.a.a.m2.o;
import c.c.a.a.m2.p;
import c.c.a.a.m2.r;
import c.c.a.a.m2.t;
import c.c.a.a.m2.u;
import c.c.a.a.m2.w;
import c.c.a.a.n0;
import c.c.a.a.o0;
import c.c.a.a.u0;
import c.c.a.a.u1;
import c.c.a.a.w1;
import c.c.a.a.z0;
import c.c.a.a.z1.e1;

import com.lorvivan.exportit.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * onClick is empty, and e() overrides the j1 method; the activity passes itself to
 * playerView.setPlaybackPreparer, so that route ends in e(), which calls c() on the player.
 */
public class VideoPlayerActivity extends h implements View.OnClickListener, j1 {

  /**
   * Indexed by channel minus one, so channels 1, 2 and 3 pick entries 0, 1 and 2; onCreate builds
   * the UDP URI from the chosen entry and port 27192.
   */
  public static  String[] multicastAddresses = {"239.255.147.111","239.255.147.112","239.255.147.113"};
  /**
   * Set from the MCAST_CHANNEL extra; only values 1 to 3 turn on multicast mode, and any other
   * value, including the default 0, selects the preference playlist.
   */
  public static  int currentChannel;
  /**
   * Taken from the MESSENGER extra; onCreate sends it code 2000 with the current URL, and onStop
   * and onDestroy each send code 2003.
   */
  public static  Messenger serviceMessenger;
  /**
   * The Handler is built with no looper argument during activity construction, so messages from
   * the controls are handled on the main thread's looper; the same Messenger is put into the
   * intent as VPLAYERMESSENGER and given to the controls.
   */
  public final   Messenger playerMessenger;

  public         Context context;
  /**
   * Reused for every outgoing message to serviceMessenger; each send obtains a fresh Message into
   * it.
   */
  public         Message pendingMessage;
  public         Intent intent;
  public         PlayerDefaults playerDefaults;
  public         SharedPreferences prefs;
  /**
   * urls, titles, subtitleUrls, durationStrings and durationsMs are read at the same index
   * everywhere, so all of them must stay the same length and in the same order; the shuffled lists
   * are only scratch space that replaces them after a shuffle.
   */
  public         ArrayList<String> urls = new ArrayList<>();
  public         ArrayList<String> shuffledUrls = new ArrayList<>();
  public         ArrayList<String> subtitleUrls = new ArrayList<>();
  public         ArrayList<String> shuffledSubtitleUrls = new ArrayList<>();
  public         ArrayList<String> titles = new ArrayList<>();
  public         ArrayList<String> shuffledTitles = new ArrayList<>();
  public         String currentTitle = "";
  public         String currentFileName = "";
  public         String currentUrl;
  public         String currentSubtitleUrl = "";
  /**
   * durationStrings keeps the raw preference text, and durationsMs holds the parsed millisecond
   * value at the same index.
   */
  public         ArrayList<String> durationStrings = new ArrayList<>();
  public         ArrayList<Long> durationsMs = new ArrayList<>();
  public         ArrayList<String> shuffledDurationStrings = new ArrayList<>();
  public         ArrayList<Long> shuffledDurationsMs = new ArrayList<>();
  /**
   * A value of 0 means unknown; message 7008 then fills it in from the player's own duration
   * before it reports progress.
   */
  public         long currentDurationMs = 0L;  // IN MILLISECONDS
  /**
   * Sum of every entry in durationsMs, used as the total length for setTotalProgress.
   */
  public         long totalDurationMs = 0L;  // IN MILLISECONDS
  public         String currentDurationText = "0";
  //
  public         k.a_2 dataSourceFactory;
  public         w.c_2 bandwidthMeter;
  public         u1 player = null;
  public         FrameLayout contentFrame = null;
  public         PlaybackControls controls = null;
  public         PlayerView playerView;
  //
  public         boolean playWhenReady;
  public         c.c.a.a.k2.f trackSelector;
  public         List<z0> mediaItems;
  /**
   * A permutation of 0..itemCount-1; entry i names the stored item that plays i-th.
   */
  public         ArrayList<Integer> shuffleOrder = new ArrayList<>();

  /**
   * Rebuilt on every track change from the first format of each audio group; message 7010 looks up
   * entry trackNb-1 here to label the selected track.
   */
  public         List<String> audioTrackNames = new ArrayList<>();

  public         List<String> textTrackNames = new ArrayList<>();
  public         SubtitleView subtitleView = null;
  /**
   * The item index the listener expects; PlayerEventListener.n compares the player's index against
   * it to detect a finished jump.
   */
  public         int pendingIndex = 0;
  /**
   * Set by playNextItem and by messages 7011 and 7013 so the item-transition callback does not
   * also advance currentIndex; cleared in PlayerEventListener.n once the player reports a new
   * index.
   */
  public         boolean seekPending = false;
  /**
   * These three counts are compared before shuffling, because one permutation is applied to all
   * the lists.
   */
  public         int itemCount=0;
  public         int durationCount=0;
  public         int subtitleCount=0;
  public         int currentIndex=0;
  public         String lastUrl = "";
  public         int selectedAudioTrack = 0;
  /**
   * True when the ATRANDOM preference is above 0.
   */
  public         boolean shuffleEnabled=false;
  /**
   * Reused as the numeric suffix counter for each preference scan, and briefly holds the ATRANDOM
   * value.
   */
  public         int loopIndex=0;
  /**
   * Passed to controls.setL2R; read from the L2R preference.
   */
  public         Boolean l2rEnabled=true;
  /**
   * An instance field, so every new activity instance reloads the playlist; it only stops a second
   * load within the same instance.
   */
  public         boolean initialized = false;

  /**
   * Flipped on each activity-level touch, so only every other touch reopens the controls.
   */
  public         boolean controlsTouched=false;
  public         boolean isMulticast=false;
  /**
   * A copy of currentChannel, used as the 1-based index into multicastAddresses.
   */
  public         int channelIndex=0;
  
  /**
   * Filled from the default display metrics at the start of onCreate.
   */
  public         int screenWidth;
  public         int screenHeight;

  /**
   * The messenger must exist before onCreate, because onCreate puts it into the intent and hands
   * it to the controls.
   */
  public         VideoPlayerActivity() {
    playerMessenger = new Messenger(new IncomingMessageHandler());
  }

  @Override
  public void    onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    // The application context replaces the activity here, and it is what resources, preferences
    // and PlaybackControls receive.
    context = getApplicationContext();
    intent = getIntent();

    Resources resources = context.getResources();
    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    Display display = manager.getDefaultDisplay();
    display.getMetrics(metrics);
    screenHeight = metrics.heightPixels;
    screenWidth = metrics.widthPixels;
    
    playerDefaults = new PlayerDefaults();
    String resizeMode = PlayerDefaults.resizeMode;
    int shutterColor = PlayerDefaults.shutterColor;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    manager.getDefaultDisplay().getMetrics(displayMetrics);

    int dispOrient = context.getResources().getConfiguration().orientation;
    int dispWidth = screenWidth, dispHeight = screenHeight;

    WindowManager.LayoutParams param = new WindowManager.LayoutParams();
    param.copyFrom(getWindow().getAttributes());

    param.width = dispWidth;
    param.height = dispHeight;

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //prevent status/nav bar

    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    String device = Build.DEVICE;
    // On one specific manufacturer and device pair, the navigation bar is also hidden through the
    // decor view, on top of the fullscreen flag.
    if (manufacturer.equals("Amazon") && device.equals("Kindle")) {
      View decorView = getWindow().getDecorView();
      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    if (initialized==false) {

      // The intent URL becomes a one-item playlist; in playlist mode it is discarded and replaced
      // by the preference list.
      currentUrl = intent.getStringExtra("playURI");
      urls = new ArrayList<>();
      itemCount=0;
      urls.add(currentUrl);
      itemCount++;

      Bundle b = intent.getExtras();
      serviceMessenger = (Messenger) b.get("MESSENGER");
      int nbUrl = b.getInt("urlNb");
      Boolean localServer = b.getBoolean("LOCALSERVER");
      String ExtStorageDir = intent.getStringExtra("ExtStorageDir");
      // Puts this activity's messenger into its own intent under VPLAYERMESSENGER.
      intent.putExtra("VPLAYERMESSENGER", playerMessenger);

      currentChannel = b.getInt("MCAST_CHANNEL");
      channelIndex = currentChannel;
      // Only 1 to 3 match the three entries of multicastAddresses.
      if ( (currentChannel > 0) && (currentChannel < 4) ) {
        isMulticast = true;
      }
      else {
        prefs = context.getSharedPreferences("eXport-itClientVideo", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        loopIndex = prefs.getInt("ATRANDOM", 0);
        if (loopIndex > 0)
          shuffleEnabled = true;
        else
          shuffleEnabled = false;
        int l2r = prefs.getInt("L2R", 1); // L2R is True unless 0
        l2rEnabled = (l2r > 0);

        // The value is seeded with a non-"null" string so the loop runs at least once. Keys
        // URL0000, URL0001 and so on are read until the first one that is missing. For example, if
        // URL0000 and URL0001 exist but URL0002 does not, the list holds 2 URLs and any URL0003 is
        // never read.
        lastUrl = "URL";
        urls = new ArrayList<>();
        itemCount = 0;
        subtitleUrls = new ArrayList<>();
        titles = new ArrayList<>();
        durationStrings = new ArrayList<>();
        durationsMs = new ArrayList<>();
        loopIndex = 0;

        while (!lastUrl.equals("null")) {
          String anIndex = String.format("%04d", loopIndex);
          String Key = "URL"+anIndex;
          String defString = "null";
          lastUrl = prefs.getString(Key, defString);
          loopIndex++;
          if (!lastUrl.equals("null")) {
            urls.add(lastUrl);
            // The title is the last path segment with its extension removed, then URL-decoded. For
            // example, ".../My%20Clip.mp4" gives "My%20Clip" and then "My Clip". A dot at position
            // 0 or 1 is kept, because dotDeb must be above 1.
            currentFileName = lastUrl.substring(lastUrl.lastIndexOf('/') + 1);
            int dotDeb = currentFileName.lastIndexOf(".");
            if (dotDeb > 1)
              currentFileName = currentFileName.substring(0, dotDeb);
            String decodedTitle = "";
            try {
              decodedTitle = URLDecoder.decode(currentFileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
              Log.v("eXport-it-VideoPlayer", "URLdecoder Unsupported Encoding");
            }
            currentTitle = decodedTitle;
            titles.add(decodedTitle);
          }
        }
        currentDurationText = "0";
        loopIndex = 0;

        // Same key scheme as the URLs, DURATION0000 upward, stopping at the first missing key.
        // Each value is turned into milliseconds in the branches below.
        while (!currentDurationText.equals("null")) {
          String anIndex = String.format("%04d", loopIndex);
          String Key = "DURATION"+anIndex;
          String defString = "null";
          currentDurationText = prefs.getString(Key, defString);
          Long duration = 0L;
          loopIndex++;
          if (!currentDurationText.equals("null")) {
            // Text with one colon-separated part (for example "5:") or with more than three parts
            // matches neither branch, so its duration stays 0.
            if (currentDurationText.contains(":")) {
              String hours = null;
              String minutes = null;
              String seconds = null;
              // we assume the string is of the format HH:MM:SS or MM:SS
              String[] ss = currentDurationText.split(":");
              int hh = 0;
              int mm = 0;
              int ss0 = 0;
              String msDec = "0";
              if (ss.length <= 3) { // normal
                // Three parts are read as hours, minutes and seconds. For example, "01:02:03.5"
                // gives 3723 s; the fraction digits are added as a raw count, so the result is
                // 3723*1000+5 = 3723005 ms.
                if (ss.length > 2) {
                  hours = ss[0];
                  minutes = ss[1];
                  if (ss[2].contains(".")) {
                    String[] aW = ss[2].split("\\.");
                    seconds = aW[0];
                    msDec = aW[1];
                  } else {
                    seconds = ss[2];
                    msDec = "0";
                  }
                  hh = 0;
                  mm = 0;
                  ss0 = 0;
                  long msDeci = 0;
                  if (isNumeric(hours)) {
                    hh = Integer.parseInt(hours);
                  }
                  if (isNumeric(minutes))
                    mm = Integer.parseInt(minutes);
                  if (isNumeric(seconds))
                    ss0 = Integer.parseInt(seconds);
                  if (isNumeric(msDec)) {
                    msDeci = Integer.parseInt(msDec);
                  }

                  long secs = (long) (hh * 3600 + mm * 60 + ss0);
                  long millis = (long) secs * 1000 + msDeci;
                  duration = millis;
                } else if (ss.length > 1) {
                  hours = ss[0];
                  if (ss[1].contains(".")) {
                    String[] aW = ss[1].split("\\.");
                    minutes = aW[0];
                    msDec = aW[1];
                  } else {
                    minutes = ss[1];
                    msDec = "0";
                  }
                  hh = 0;
                  mm = 0;
                  int msDeci = 0;
                  if (isNumeric(hours))
                    hh = Integer.parseInt(hours);
                  if (isNumeric(minutes))
                    mm = Integer.parseInt(minutes);
                  if (isNumeric(msDec)) {
                    msDeci = Integer.parseInt(msDec);
                  }
                  long secs = hh * 60 + mm;
                  long millis = (long) secs * 1000 + msDeci;
                  duration = millis;
                }
              }
            } else {
              boolean decExists = false;
              String secs = "0";
              String msDec = "0";
              if  (currentDurationText.contains(".")) {
                decExists = true;
                String[] aW = currentDurationText.split("\\.");
                secs = aW[0];
                msDec = aW[1];
              }
              else {
                try {
                  duration = Long.parseLong(currentDurationText);
                } catch (Exception e) {
                  duration = 0L;
                }
              }
              if (decExists) {
                long secs0 = 0;
                long msDeci = 0;
                // isNumeric guards each parseInt, so a part that is not all digits counts as 0
                // instead of throwing.
                if (isNumeric(secs))
                  secs0 = Integer.parseInt(secs);
                if (isNumeric(msDec))
                  msDeci = Integer.parseInt(msDec);
                duration = (long) secs0 * 1000 + msDeci;
              }
            }
            durationStrings.add(currentDurationText);
            durationsMs.add(duration);
          }
        }
        // Added up once here, before any shuffle; the sum is the same in either order.
        totalDurationMs = 0L;
        for (int i=0; i<durationsMs.size();++i) {
          totalDurationMs = totalDurationMs + durationsMs.get(i);
        }
        currentSubtitleUrl = "";
        loopIndex = 0;
        // SUBTITLE keys are collected as stored. Later, entries of 5 characters or fewer mean that
        // item has no subtitle, so placeholders keep the indexes aligned.
        while (!currentSubtitleUrl.equals("null")) {
          String anIndex = String.format("%04d", loopIndex);
          String Key = "SUBTITLE"+anIndex;
          String defString = "null";
          currentSubtitleUrl = prefs.getString(Key, defString);
          loopIndex++;
          if (!currentSubtitleUrl.equals("null")) {
            subtitleUrls.add(currentSubtitleUrl);
          }
        }
        itemCount = urls.size();
        durationCount = durationsMs.size();
        subtitleCount = subtitleUrls.size();
        // Shuffling only happens when all three lists have the same length, because each list is
        // reordered by the same shuffleOrder. For example, with 3 items and order [2,0,1], the
        // URLs become [u2,u0,u1] and the titles, subtitles and durations move the same way.
        if (shuffleEnabled && (itemCount==durationCount) && (itemCount==subtitleCount)) {
          shuffleOrder = new ArrayList<>();
          for (int Xi = 0; Xi < itemCount; Xi++) {
            shuffleOrder.add(Xi);  // creating the shuffleorder list [0,1,2,...]
          }
          // SecureRandom is the random source passed to Collections.shuffle.
          SecureRandom rnd = new SecureRandom();
          Collections.shuffle(shuffleOrder, rnd);
          shuffledUrls = new ArrayList<>();
          shuffledSubtitleUrls = new ArrayList<>();
          shuffledTitles = new ArrayList<>();
          shuffledDurationStrings = new ArrayList<>();
          shuffledDurationsMs = new ArrayList<>();
          for (int Xi = 0; Xi < shuffleOrder.size(); ++Xi) {
            shuffledUrls.add(urls.get(shuffleOrder.get(Xi)));
            shuffledTitles.add(titles.get(shuffleOrder.get(Xi)));
            shuffledSubtitleUrls.add(subtitleUrls.get(shuffleOrder.get(Xi)));
            shuffledDurationStrings.add(durationStrings.get(shuffleOrder.get(Xi)));
            shuffledDurationsMs.add(durationsMs.get(shuffleOrder.get(Xi)));
          }
          if (itemCount > 0) {
            urls = shuffledUrls;
            titles = shuffledTitles;
            subtitleUrls=shuffledSubtitleUrls;
            durationStrings = shuffledDurationStrings;
            durationsMs = shuffledDurationsMs;
            currentIndex = 0;
          }
        }
        // After any shuffle, index 0 is the first item to play, and the duration shown comes from
        // the same position.
        if (itemCount > 0) {
          currentUrl = urls.get(0);
          if (subtitleUrls.size() > 0) {
            String firstSubtitleUrl = subtitleUrls.get(0);
          }
          currentIndex = 0;
          if (durationsMs.size() > 0)
            currentDurationMs = durationsMs.get(currentIndex);
        }
      }
      initialized = true;
    }

    if (!isMulticast) {
      // Code 2000 carries the first URL to the service before playback starts; a RemoteException
      // is ignored.
      pendingMessage = Message.obtain(null, 2000, 0, 0, currentUrl);
      try {
        serviceMessenger.send(pendingMessage);
      } catch (RemoteException e) {
      }
      if (currentUrl.length() < 5)
        Log.v("eXport-it-VideoPlayer", "playURI is certainly too short : " + currentUrl);
      currentIndex = 0;
      if (titles.size() > 0)
        currentTitle = titles.get(0);
      if (durationsMs.size() > 0)
        currentDurationMs = durationsMs.get(0);

      // Media items are built only when there is exactly one subtitle entry per URL; otherwise the
      // list stays empty and only a log line records it.
      ArrayList<String> itemUrls = urls;
      ArrayList<String> itemSubtitleUrls = subtitleUrls;
      ArrayList<z0> items = new ArrayList<>();
      if (itemUrls == null)
        itemUrls = new ArrayList<>();
      if (itemSubtitleUrls == null)
        itemSubtitleUrls = new ArrayList<>();
      if (itemSubtitleUrls.size() == itemUrls.size()) {
        for (int i = 0; i < itemUrls.size(); i++) {
          z0.c_2 itemBuilder;
          // A subtitle URL longer than 5 characters is attached to its item as a SubRip entry.
          // Otherwise the builder's c_4 field is set to the MIME string shown.
          if (itemSubtitleUrls.get(i).length() > 5) {
            Uri subtitleUri = Uri.parse(itemSubtitleUrls.get(i));
            z0.h subtitle = new z0.h(subtitleUri, "application/x-subrip", null);
            ArrayList<z0.h> subtitles = new ArrayList<>();
            subtitles.add(subtitle);
            itemBuilder = new z0.c_2();
            itemBuilder.d(itemUrls.get(i));
            itemBuilder.c(subtitles);
          } else {
            itemBuilder = new z0.c_2();
            itemBuilder.d(itemUrls.get(i));
            itemBuilder.c_4 = "application/vnd.ms-sstr+xml";
          }
          items.add(itemBuilder.a());
        }
      }
      mediaItems = items;
      if (mediaItems.isEmpty()) {
        Log.v("eXport-it-VideoPlayer", "MediaItem table is EMPTY!!!");
      }
      // Built only once per instance; the data source factory receives the bandwidth meter created
      // with it.
      if (dataSourceFactory == null) {
        bandwidthMeter = new t();
        dataSourceFactory = new r(context, (t) bandwidthMeter);
      }
      AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      n audioAttributes = new n(3, 0, 1, 1, null);

      new p();
      c.c.a.a.n2.f.i(true);
      // The same figures 2500, 5000, 10000 and 20000 are what the load control below receives as
      // 10*1000, 20*1000, 2500 and 5000.
      l0.a(2500, 0, "bufferForPlaybackMs", "0");
      l0.a(5000, 0, "bufferForPlaybackAfterRebufferMs", "0");
      l0.a(10000, 2500, "minBufferMs", "bufferForPlaybackMs");
      l0.a(10000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
      l0.a(20000, 10000, "maxBufferMs", "minBufferMs");
      c.c.a.a.n2.f.i(true);
      o defaultAllocator = new o(true, 65536);
      int minBuffer = 10;
      int maxBuffer = 20;
      int bufferTime = 2500;
      int durationTime = 5000;

      // minBuffer and maxBuffer are in seconds and are multiplied by 1000 here; bufferTime and
      // durationTime are passed as they are.
      l0 loadControl = new l0(defaultAllocator,
              minBuffer * 1000,
              maxBuffer * 1000,
              bufferTime,
              durationTime,
              -1,
              false, //prioritizeTimeOverSizeThresholds
              0, // backBufferDurationMs
              false); //retainBackBufferFromKeyframe

      n0 rendererFactory = new n0(this);
      rendererFactory.b = 2;
      d_2.b_2 trackSelectionFactory = new d_2.b_2();
      trackSelector = new c.c.a.a.k2.f(this, trackSelectionFactory);
      new c.c.a.a.k2.f.e_2(this).b();
      playWhenReady = true;
      k0.b_2 mediaSourceFactory = new k0.b_2(dataSourceFactory);
      u1.b_2 playerBuilder = new u1.b_2(this, rendererFactory);
      c.c.a.a.n2.f.i(!playerBuilder.q);
      playerBuilder.e = mediaSourceFactory;
      c.c.a.a.n2.f.i(!playerBuilder.q);
      playerBuilder.f_3 = loadControl;
      playerBuilder.b(trackSelector);
      player = playerBuilder.a();
      player.j(new PlayerEventListener());
      player.t(false);
      player.e(0); //REPEAT_MODE_OFF=0, REPEAT_MODE_ONE=1, REPEAT_MODE_All=2
      // Item-transition callback, ignored while seekPending is set. With reason 1 it steps
      // currentIndex forward by one; with reason 3 it re-reads the current index. Both then
      // refresh the controls. The total-progress offset is the sum of the durations before the
      // item: with durations [60000, 90000, 30000] and index 2, that is 150000 of 180000.
      player.I(new e1() {
        @Override
        public void a(e1.a_2 eventTime, z0 mediaItem, int reason) {
          if (mediaItem == null)  //check for empty item
            return;
          if (!seekPending) {
            if (reason == 1) {
              if (++currentIndex < durationsMs.size()) {
                pendingIndex = currentIndex;
                currentDurationMs = durationsMs.get(currentIndex);
                currentUrl = urls.get(currentIndex);
                currentTitle = titles.get(currentIndex);
                if (controls != null) {
                  controls.setCurrentItem(currentIndex, currentTitle, currentDurationMs);
                  controls.setProgress(0L, currentDurationMs);
                  controls.setTitle(currentTitle);
                  long aCurrentDurationMs = 0L;
                  if (durationsMs.size() > 1) {
                    for (int i = 0; i < currentIndex; i++) {
                      aCurrentDurationMs = aCurrentDurationMs + durationsMs.get(i);
                    }
                    controls.setTotalProgress(aCurrentDurationMs, totalDurationMs);
                  }
                  controls.setAudioTracks(selectedAudioTrack, audioTrackNames);
                }
              }
            } else if (reason == 3) {
              pendingIndex = currentIndex;
              if (pendingIndex < durationsMs.size()) {
                currentDurationMs = durationsMs.get(currentIndex);
                currentUrl = urls.get(currentIndex);
                currentTitle = titles.get(currentIndex);
                if (controls != null) {
                  controls.setCurrentItem(currentIndex, currentTitle, currentDurationMs);
                  controls.setProgress(0L, currentDurationMs);
                  controls.setTitle(currentTitle);
                  long aCurrentDurationMs = 0L;
                  if (durationsMs.size() > 1) {
                    for (int i = 0; i < currentIndex; i++) {
                      aCurrentDurationMs = aCurrentDurationMs + durationsMs.get(i);
                    }
                    controls.setTotalProgress(aCurrentDurationMs, totalDurationMs);
                  }
                }
              }
            }
          }
        }
      });
      player.S(audioAttributes, true);

      player.T(mediaItems);
      player.f(playWhenReady);


      u0.b_2 subtitleFormat = new u0.b_2();
      subtitleFormat.a = null;
      subtitleFormat.c = "en";
      subtitleFormat.d = 0;
      subtitleFormat.k = "application/x-subrip";
      subtitleFormat.a();

      setContentView(R.layout.exoplayer_video);
      contentFrame = findViewById(R.id.frameLayout);
      // Any touch on the frame reopens the controls with 12000, the same argument used everywhere;
      // returning true consumes the event.
      contentFrame.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (controls != null) {
            controls.show(12000);
          }
          return true;
        }
      });
      playerView = findViewById(R.id.player_view);
      subtitleView = findViewById(R.id.exo_subtitles);

      // The controls share the titles and subtitleUrls list objects by reference, so they see the
      // shuffled order the player uses.
      controls = new PlaybackControls(context);
      if (player != null) {
        controls.setMediaPlayer(player);
        controls.setAnchorView(contentFrame);
        controls.setCurrentItem(currentIndex, currentTitle, currentDurationMs);
        controls.setTitle(currentTitle);
        controls.setProgress(0L, currentDurationMs);
        controls.setMessenger(playerMessenger);
        controls.setL2R(l2rEnabled);
        controls.setVideoActivity(true);
        controls.titles = titles;
        controls.itemCount = controls.titles.size();
        controls.subtitleUrls = subtitleUrls;
        controls.setDurations(durationsMs);
        long aCurrentDurationMs = 0L;
        if (durationsMs.size() > 1) {
          for (int i = 0; i < currentIndex; i++) {
            aCurrentDurationMs = aCurrentDurationMs + durationsMs.get(i);
          }
          controls.setTotalProgress(aCurrentDurationMs, totalDurationMs);
        }
      }
      if (subtitleView != null) {
        subtitleView.setVisibility(View.VISIBLE);
      }
      if (playerView != null) {
        controlsTouched = false;
        playerView.setPlayer(player);
        playerView.setUseController(false);
        playerView.setPlaybackPreparer(this);
        // This listener returns false, so touches on the player view are not consumed there.
        playerView.setOnTouchListener((view, event) -> false);
        playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
        playerView.requestFocus();
      }
      // The items are set again once the views are attached, and then c() and f(true) start
      // playback.
      player.T(mediaItems);
      player.c();

      player.f(true);

      if (controls!=null)
        controls.setPlaying(true); // set to play state
    }
    else {

      // The multicast branch repeats the same load-control settings, but plays a single UDP source
      // built from multicastAddresses[channelIndex-1] and port 27192. For example, channel 2 uses
      // entry 1.
      if ((currentChannel > 0) && (currentChannel < 4)) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        new p();
        c.c.a.a.n2.f.i(true);
        l0.a(2500, 0, "bufferForPlaybackMs", "0");
        l0.a(5000, 0, "bufferForPlaybackAfterRebufferMs", "0");
        l0.a(10000, 2500, "minBufferMs", "bufferForPlaybackMs");
        l0.a(10000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        l0.a(20000, 10000, "maxBufferMs", "minBufferMs");
        c.c.a.a.n2.f.i(true);
        o defaultAllocator = new o(true, 65536);

        int minBuffer = 10;
        int maxBuffer = 20;
        int bufferTime = 2500;
        int durationTime = 5000;

        l0 loadControl = new l0(defaultAllocator,
                minBuffer * 1000,
                maxBuffer * 1000,
                bufferTime,
                durationTime,
                -1,
                false, //prioritizeTimeOverSizeThresholds
                0, // backBufferDurationMs
                false); //retainBackBufferFromKeyframe

        n0 rendererFactory = new n0(this);
        rendererFactory.b = 2;
        d_2.b_2 trackSelectionFactory = new d_2.b_2();
        trackSelector = new c.c.a.a.k2.f(this, trackSelectionFactory);
        new c.c.a.a.k2.f.e_2(this).b();
        playWhenReady = true;
        k0.b_2 mediaSourceFactory = new k0.b_2(dataSourceFactory);
        u1.b_2 playerBuilder = new u1.b_2(this, rendererFactory);
        c.c.a.a.n2.f.i(!playerBuilder.q);
        playerBuilder.e = mediaSourceFactory;
        c.c.a.a.n2.f.i(!playerBuilder.q);
        playerBuilder.f_3 = loadControl;
        playerBuilder.b(trackSelector);

        player = playerBuilder.a();

        // Each call returns a new d0 built with 3000 and 100000, so every load gets its own data
        // source.
        k.a_2 udpDataSourceFactory = new k.a_2() {
          @Override
          public k a() {
            return new d0(3000, 100000);
          }
        };
        c.c.a.a.e2.f extractorsFactory = new c.c.a.a.e2.f();
        Uri uri = Uri.parse("udp://" + "@" + multicastAddresses[channelIndex-1] + ":" + 27192);
        Object defaultExtractors = c.c.a.a.e2.f.a;
        u loadErrorPolicy = new u();

        z0.c_2 udpMediaItem = new z0.c_2();
        udpMediaItem.b = uri;
        z0 udpMedia = udpMediaItem.a();
        z0.g playbackProperties = udpMedia.b;
        Object tag = playbackProperties.h;
        c.c.a.a.i2.u udpMediaSource = new c.c.a.a.i2.u(playbackProperties.a,
                udpDataSourceFactory,
                extractorsFactory,
                loadErrorPolicy,
                null,
                1048576,
                tag);
        player.O(udpMediaSource);

        // Playback stays off until the view is attached; c() and f(true) at the end of the branch
        // start it.
        player.f(false);

        setContentView(R.layout.exoplayer_video);
        contentFrame = findViewById(R.id.frameLayout);
        contentFrame.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (controls != null)
              controls.show(12000);
            return true;
          }
        });
        playerView = findViewById(R.id.player_view);

        if (playerView != null) {
          playerView.setPlayer(player);
          playerView.setUseController(false);
          playerView.setPlaybackPreparer(this);
          playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
          playerView.requestFocus();
        }

        player.c();
        player.f(true);
      }
    }
  } //// end onCreate

  @Override
  public void    onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    releasePlayerAndFinish();
    playWhenReady = true;
    setIntent(intent);
    this.intent = intent;
  }
  //
  @Override
  public void    onStart() {
    super.onStart();
    if (playerView != null) {
      playerView.h();
    }
  }

  @Override
  public void    onResume() {
    super.onResume();
    if (playerView != null) {
      playerView.h();
    }
  }

  @Override
  public void    onPause() {
    super.onPause();
    // playerView.g() runs in onPause when f0.a is at most 23, and in onStop otherwise, so each
    // pause and stop cycle calls it only once.
    if (c.c.a.a.n2.f0.a <= 23) {
      if (playerView != null) {
        playerView.g();
      }
    }
  }

  @Override
  public void    onStop() {
    super.onStop();
    // Above that threshold, stopping also releases the player and finishes the activity. Code 2003
    // is sent on every stop, whatever the threshold.
    if (c.c.a.a.n2.f0.a > 23) {
      if (playerView != null) {
        playerView.g();
      }
      releasePlayerAndFinish();
    }
    pendingMessage = Message.obtain(null, 2003);
    try {
      serviceMessenger.send(pendingMessage);
    } catch (RemoteException e) {
    }
  }

  @Override
  public void    onDestroy() {
    // If onStop already released the player, this call finds player null and only calls finish()
    // again; code 2003 is sent a second time.
    releasePlayerAndFinish();
    pendingMessage = Message.obtain(null, 2003);
    try {
      serviceMessenger.send(pendingMessage);
    } catch (RemoteException e) {
    }
    super.onDestroy();
  }

  /**
   * Returns true only for a non-empty string made entirely of digits, so null, "", "-5" and "1.5"
   * all give false.
   */
  public static boolean isNumeric(String str) {
    if (str == null || str.length() == 0) {
      return false;
    }
    for (char c : str.toCharArray()) {
      if (!Character.isDigit(c)) return false;
    }
    return true;
  }

  /**
   * Whatever the error, this returns the pair (0, ""). The inspection before it stores nothing.
   */
  public class PlaybackErrorMessageProvider implements c.c.a.a.n2.n {

    @Override
    public Pair a(Throwable throwable) {
      o0 ee = (o0) throwable;
      int errorType = ee.c_4;
      if (errorType == 1) {
        c.c.a.a.n2.f.i(errorType == 1);
        Throwable rendererError = ee.k;
        Exception exception = (Exception) rendererError;
        if (exception instanceof c.c.a.a.f2.u.a_2) {
          c.c.a.a.f2.u.a_2 decoderInitError = (c.c.a.a.f2.u.a_2) exception;
          if (decoderInitError.e == null) {
            boolean causeIsQueryError = decoderInitError.getCause() instanceof c.c.a.a.f2.w.c_2;
          }
        }
      }
      return Pair.create(0, "");
    }
  }

  @Override
  public void e() {
    if (player != null) {
      player.c();
    }
  }

  @Override
  public void onClick(View view) {
  }

  /**
   * Back releases the player and finishes, up shows the controls, and down hides them. Every key,
   * handled or not, is still passed to super.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch(keyCode) {
      case KeyEvent.KEYCODE_BACK:
        releasePlayerAndFinish();
        break;
      case KeyEvent.KEYCODE_DPAD_UP: {
        if (controls != null)
          controls.show(12000);
        break;
      }
      case KeyEvent.KEYCODE_DPAD_DOWN: {
        if (controls != null)
          controls.hide();
        break;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * The frame gets the event first, then the activity's default handling. Because ||
   * short-circuits, the controls only see events the first two leave unhandled.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
      if (controls!=null)
        return contentFrame.dispatchKeyEvent(event) || super.dispatchKeyEvent(event) || controls.dispatchKeyEvent(event);
      else
        return contentFrame.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
  }


  /**
   * The first touch shows the controls and sets the flag, and the next touch only clears it.
   * Returning false leaves the event unconsumed.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
      if (controls != null) {
        if (controlsTouched)
          controlsTouched = false;
        else {
          controlsTouched = true;
          controls.show(12000);
        }
      }
      return false;
  }

  /**
   * In both landscape and portrait, the view is made full width with wrapped height; this cast
   * requires the player view's parent to use FrameLayout parameters.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            || (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
      FrameLayout.LayoutParams params;
      params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      playerView.setLayoutParams(params);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    savePlayerState();
  }

  /**
   * Moves forward only when a later item exists. It sets seekPending so PlayerEventListener.n
   * syncs the index, and pauses before n(currentIndex, 0L) moves to the start of that item. c()
   * and f(true) run either way. For example, with itemCount 3 and currentIndex 2, nothing moves
   * and the current item just resumes.
   */
  public void playNextItem() {
    if (player == null)
      return;
    if (currentIndex < itemCount - 1) {
      currentIndex++;
      seekPending = true;
      if (player.isPlaying()) {
        player.f(false);
        if (controls!=null)
          controls.setPlaying(false);
      }
      player.n(currentIndex, 0L);
    }
    player.c();
    player.f(true);
    if (controls!=null)
      controls.setPlaying(true);
  }

  /**
   * Saves state, calls P(), and drops the player, the media items and the track selector. finish()
   * runs even when the player was already null, so repeated calls only finish.
   */
  public void releasePlayerAndFinish() {
    if (player != null) {
      savePlayerState();
      player.P();
      player = null;
      mediaItems = Collections.emptyList();
      trackSelector = null;
    }
    finish();
  }

  /**
   * Copies r() from the player into playWhenReady; does nothing when there is no player.
   */
  public final void savePlayerState() {
    if (player != null) {
      playWhenReady = player.r();
      player.B();
      Math.max(0L, player.l());
    }
  }

  /**
   * Maps integer codes from the controls or the service to actions. 7002 and 7012 both play the
   * next item, 7006 and 7007 both toggle play and pause, and 7000 finishes only when obj is a
   * String.
   */
  public class          IncomingMessageHandler extends Handler {

    @Override
    public void           handleMessage(Message msg) {
      switch (msg.what) {

        case 7000:
          if (msg.obj != null && msg.obj instanceof String) {
            finish();
          }
          break;

        case 7002:
          // Checked against durationsMs rather than itemCount; on the last entry nothing happens.
          if (currentIndex < (durationsMs.size()-1)) {
            playNextItem();
          }
          break;

        case 7005:
          finish();
          break;

        case 7006:
          if (player!=null) {
            if (player.isPlaying()) {
              player.f(false);
              controls.setPlaying(false);
            } else {
              player.f(true);
              controls.setPlaying(true);
            }
          }
          break;
        case 7007: {
          if (player != null) {
            if (player.isPlaying()) {
              player.f(false);
              controls.setPlaying(false);
            } else {
              player.f(true);
              controls.setPlaying(true);
            }
          }
        }
        break;
        // Progress tick. When no duration is known, the player's duration is adopted first. For
        // example, with durations [60000, 90000], index 1 and position 15000, the total progress
        // is 75000 of 150000.
        case 7008:
          if ((controls!= null) && (player!=null)) {
            long currentDuration = player.getDuration();
            long currentPosition = player.getCurrentPosition();
            if ((currentDuration!=currentDurationMs) && (currentDurationMs==0L)) {
              currentDurationMs = currentDuration; 
            }
            if (currentDurationMs != 0L) {
              controls.setProgress(currentPosition, currentDurationMs);
              long aCurrentDurationMs = 0L;
              if (durationsMs.size() > 1) {
                for (int i = 0; i < currentIndex; i++) {
                  aCurrentDurationMs = aCurrentDurationMs + durationsMs.get(i);
                }
                controls.setTotalProgress(aCurrentDurationMs + currentPosition, totalDurationMs);
              }
            }
          }
          break;

        // obj must read "<number> <name>". For example, "2 eng" gives trackNb 2 and override group
        // 1, and a number that does not parse leaves trackNb 0, so the group is -1. arg1 is stored
        // before any check, so a one-word name still updates selectedAudioTrack.
        case 7010:
          selectedAudioTrack = msg.arg1;
          String langName = (String) msg.obj;
          String [] langArr = langName.split(" ");
          if (langArr.length>1) {
            int trackNb=0;
            try {
              trackNb = Integer.parseInt(langArr[0]);
            }
            catch (Exception ex) {
            }
            if (trackSelector==null) 
              break;
            j.a_2 mappedTrackInfo = trackSelector.c_4;
            c.c.a.a.k2.f.d_2 params;
            c.c.a.a.k2.f.e_2 parametersBuilder;
            params = trackSelector.h.get();
            parametersBuilder = new c.c.a.a.k2.f.e_2(params, null);
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; rendererIndex++) {
              // Only renderers whose type entry in b[] equals 1 get their overrides cleared, are
              // switched on with e(index, false), and receive an override for track 0 of the
              // chosen group.
              if (mappedTrackInfo.b[rendererIndex] == 1) {
                parametersBuilder.c(rendererIndex); // clearSelectionOverrides(rendererIndex)
                parametersBuilder.e(rendererIndex, false);
                int trackIndex = trackNb-1;
                int[] tracks = {0};
                try {
                  c.c.a.a.k2.f.f_2 override = new c.c.a.a.k2.f.f_2(trackIndex, tracks);
                  parametersBuilder.f(rendererIndex, mappedTrackInfo.c[rendererIndex], override);
                }
                catch (Exception e5) {
                  Log.v("eXport-it-VideoPlayer", "setAudioTrack trackNb=" + trackNb +" exception "+e5);
                }
              }
            }
            // Playback is paused while the new parameters are applied, then resumed with c() and
            // f(true) even if applying them failed.
            if (player.isPlaying()) {
              player.f(false);
              if (controls!=null)
                controls.setPlaying(false);
            }

            try {
              trackSelector.h(parametersBuilder);
              if (controls!=null) {
                // The controls highlight position trackNb-1 only when audioTrackNames holds that
                // many names.
                int lsize = trackNb-1;
                String str = "";
                if ((audioTrackNames!=null) && (audioTrackNames.size() > lsize)) {
                  str = audioTrackNames.get(lsize);
                } else {
                  lsize = -1;
                }
                if (lsize>=0)
                  controls.setSelectedAudioTrack(lsize, str);
              }
            }
            catch (Exception e1) {
              Log.v("eXport-it-VideoPlayer", "setAudioTracks trackSelector setParameters exception " + e1);
            }
            player.c();
            player.f(true);
            if (controls!=null)
              controls.setPlaying(true);
          }
          break;

        case 7011:
          // Goes back one item only from index 1 or above and only with more than one duration. It
          // sets seekPending and restarts that item at 0.
          if ((player != null) && (currentIndex > 0) && (durationsMs.size() > 1)) {
            if (currentIndex > 0) {
              currentIndex--;
              seekPending = true;
              if (player.isPlaying()) {
                player.f(false);
                if (controls!=null)
                  controls.setPlaying(false);
              }
              player.n(currentIndex, 0L);
            }
            player.c();
            player.f(true);
            if (controls!=null)
              controls.setPlaying(true);
          }
          break;

        case 7012:
          if (currentIndex < (durationsMs.size()-1)) {
            playNextItem();
          }
          break;

        // arg1 is the target item and arg2 the start offset in ms. For example, 2 and 30000 jump
        // to item 2 at 30 s, and the controls show 30000 of that item's duration.
        case 7013:
          int jCur = msg.arg1;
          int mSecToChange = msg.arg2;
          // The index is checked against itemCount; urls and titles are read at it, and
          // durationsMs only when it holds an entry at that index.
          if ((player!=null) && (jCur >= 0) && (jCur < itemCount)) {
            currentIndex = jCur;
            long startPosition = mSecToChange;
            seekPending = true;
            if (player.isPlaying()) {
              player.f(false);
              if (controls!=null)
                controls.setPlaying(false);
            }
            player.n(jCur, startPosition);
            currentDurationMs = (currentIndex < durationsMs.size()) ? durationsMs.get(currentIndex) : 0L;

            currentUrl = urls.get(currentIndex);
            currentTitle = titles.get(currentIndex);
            player.c();
            player.f(true);
            if (controls!=null) {
              controls.setCurrentItem(currentIndex, currentTitle, currentDurationMs);
              controls.setProgress(startPosition, currentDurationMs);
              controls.setTitle(currentTitle);
              controls.setPlaying(true);
              controls.show(12000);
            }
          }
          break;

        default:
          break;
      }
    }

  }

  /**
   * Player callback object. P and d poll B(), n rebuilds the track lists and finishes pending
   * jumps, x inspects errors, and most of the other methods forward to k1.
   */
  public class PlayerEventListener implements l1.a_2 {

    @Override
    public void P(w1 timeline, int reason) {
      player.B();
    }

    @Override
    public void d(int playbackState) {
      player.B();
      if ((playbackState == 4) || (playbackState == 1)) {
        releasePlayerAndFinish();
      }
    }

    @Override
    public void n(c.c.a.a.i2.u0 trackGroups, l trackSelections) {
      player.D();
      int newIndex = player.B();
      audioTrackNames = new ArrayList<>();
      textTrackNames = new ArrayList<>();
      player.q();
      l currentSelections = player.E();
      for (int rendererIndex = 0; rendererIndex < currentSelections.a; ++rendererIndex) {
        if ((player.F(rendererIndex) != 2 || currentSelections.b[rendererIndex] == null)
                && (player.F(rendererIndex) != 1 || currentSelections.b[rendererIndex] == null)
                && player.F(rendererIndex) == 3) {
          c.c.a.a.k2.k textSelection = currentSelections.b[rendererIndex];
        }
      }
      for (int groupIndex = 0; groupIndex < player.q().d; ++groupIndex) {
        String msTrackName = player.q().e[groupIndex].d[0].n;
        String abTrackName = player.q().e[groupIndex].d[0].e;
        String ndTrackName = player.q().e[groupIndex].d[0].c_4;

        String trkName = ndTrackName+" "+abTrackName;
        if ((msTrackName.contains("audio")) && (ndTrackName!=null) && (abTrackName!=null)) {
          audioTrackNames.add(trkName);  // Audio
        }
        else if ( msTrackName.equalsIgnoreCase("text/vtt") || msTrackName.equalsIgnoreCase("application/ttml+xml") || msTrackName.equalsIgnoreCase("application/x-subrip")) {
          if ((ndTrackName!=null) && (abTrackName!=null))
            textTrackNames.add(trkName);  // Subtitles
        }
      }
      if (audioTrackNames.size()>1) {
        controls.setAudioTracks(selectedAudioTrack, audioTrackNames);
      }
      // This finishes a jump started with seekPending. Once the player's index differs from
      // pendingIndex, both indexes take the new value, the flag clears, and the controls are
      // reloaded for that item.
      if ((newIndex!=pendingIndex) && seekPending) {
        Log.v("eXport-it-VideoPlayer","onTracksChanged   url_cur= "+currentIndex+"  idx= "+newIndex+"  SeekTo: "+seekPending);
        currentIndex = newIndex;
        pendingIndex = newIndex;
        seekPending=false;
        long aCurrentDurationMs = 0L;
        if (newIndex < durationsMs.size()) {
          currentDurationMs = durationsMs.get(currentIndex);
          currentUrl = urls.get(currentIndex);
          currentTitle = titles.get(currentIndex);
          if (controls != null) {
            controls.setCurrentItem(currentIndex, currentTitle, currentDurationMs);
            controls.setProgress(0L, currentDurationMs);
            controls.setTitle(currentTitle);
            if (durationsMs.size() > 1) {
              for (int i = 0; i < currentIndex; i++) {
                aCurrentDurationMs = aCurrentDurationMs + durationsMs.get(i);
              }
              controls.setTotalProgress(aCurrentDurationMs, totalDurationMs);
            }
            controls.refresh();
            controls.setAudioTracks(selectedAudioTrack, audioTrackNames);
          }
        }
      }
    }

    @Override
    public void     x(o0 e) {
      Log.v("eXport-it-VideoPlayer", "onPlayerError ..."+e);
      boolean isBehindLiveWindow = false;
      int errorType = e.c_4;
      if (errorType == 0) {
        c.c.a.a.n2.f.i(errorType == 0);
        Throwable sourceError = e.k;
        for (Throwable cause = (IOException) sourceError; cause != null; cause = cause.getCause()) {
          if (cause instanceof c.c.a.a.i2.l) {
            isBehindLiveWindow = true;
            break;
          }
        }
      }
      if (isBehindLiveWindow) {
        playWhenReady = true;
      }
    }

    /**
     * The remaining callbacks pass their arguments on to the matching static k1 helper, except E,
     * which does nothing.
     */
    @Override
    public void   A(l1 eventPlayer, l1.b_2 events) {
      k1.a(this, eventPlayer, events);
    }

    @Override
    public void   B(boolean isPlaying) {
      k1.c(this, isPlaying);
    }

    @Override
    public void   D() {
      k1.n(this);
    }

    @Override
    public void   E(z0 item, int reason) {
    }

    @Override
    public void   Q(boolean isLoading) {
      k1.b(this, isLoading);
    }

    @Override
    public void   V(boolean isSuspended) {
      k1.d(this, isSuspended);
    }

    @Override
    public void   b(int reason) {
      k1.i(this, reason);
    }

    @Override
    public void   c(boolean autoRestart, int reason) {
      k1.k(this, autoRestart, reason);
    }

    @Override
    public void   e(boolean playWhenReady, int reason) {
      k1.f(this, playWhenReady, reason);
    }

    @Override
    public void   h(int repeatMode) {
      k1.l(this, repeatMode);
    }

    @Override
    public void   o(List metadata) {
      k1.p(this, metadata);
    }

    @Override
    public void   s(boolean shuffleModeEnabled) {
      k1.o(this, shuffleModeEnabled);
    }

    @Override
    public void   u(i1 playbackParameters) {
      k1.g(this, playbackParameters);
    }

    @Override
    public void   v(int playbackState) {
      k1.m(this, playbackState);
    }

  }

}
