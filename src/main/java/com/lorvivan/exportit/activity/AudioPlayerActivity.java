/*
 * Plays either a playlist of URLs read from SharedPreferences, with an optional image slideshow,
 * or a UDP multicast stream when the MCAST_CHANNEL extra is 4 to 6. onCreate reads the intent
 * extras and loads the numbered URL, DURATION and IMAGE keys into parallel lists, shuffling them
 * together when ATRANDOM is positive. It then builds the player and PlaybackControls and starts
 * playback. After that, control runs through messages to activityMessenger: PlaybackHandler skips
 * tracks, toggles the playing state and refreshes progress. It also drives an image chain in which
 * each finished download requests the next, while imageRotator loops the slides through handler2.
 * currentIndex and the seeking flag are shared between the handler, the player listeners and
 * playNext, and must stay in step with the lists; lifecycle callbacks release the player, cancel
 * slide rotation and send message 2013 to the service Messenger.
 */
package com.lorvivan.exportit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import client.media.player.ui.ImageTouchListener;
import client.media.player.ui.PlaybackControls;
import client.media.player.ui.PlayerDefaults;
import c.c.a.a.a2.n;
import c.c.a.a.i2.k0;
import c.c.a.a.i2.u0;
import c.c.a.a.j1;
import c.c.a.a.k2.d_2;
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
import c.c.a.a.n2.f;
import c.c.a.a.n2.f0;
import c.c.a.a.o0;
import c.c.a.a.u1;
import c.c.a.a.w1;
import c.c.a.a.z0;
import c.c.a.a.z1.e1;

import com.lorvivan.exportit.R;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements j1 so the activity can be passed to the PlayerView as playback preparer in the
 * multicast branch; its e() override calls player.c().
 */
public class AudioPlayerActivity extends b.b.c.h implements View.OnClickListener, j1 {
	/**
	 * Indexed by channelIndex - 4 when building the multicast URI, so only channels 4, 5 and 6
	 * have an entry; channel 5, for example, picks the second element.
	 */
	public static String[] multicastAddresses = {"239.255.147.111","239.255.147.112","239.255.147.113"};

	public Intent intent;
	public Context context;
    public Message lastMessage;
	public PlayerDefaults playerConfig;
	public SharedPreferences prefs ;

	public c.c.a.a.k2.f trackSelector;
	public k.a_2 dataSourceFactory;
	public w.c_2 bandwidthMeter;
	public List<z0> mediaItems;

	public int screenWidth;
	public int screenHeight;
	public int imageMaxWidth = 0;
	public int imageMaxHeight = 0;

	/**
	 * Static, so every instance shares it; it is taken from the MESSENGER extra and receives
	 * message 2010 with the first URL at start-up and 2013 from onStop and onDestroy.
	 */
	public static Messenger serviceMessenger;
	public String currentUrl = "";
	public String currentImageUrl = "";
	/**
	 * urls, titles, durationStrings and durationsMs are parallel lists: entry i of each describes
	 * the same track, and currentIndex indexes all of them. The shuffled lists are built with one
	 * shared permutation and then replace the originals, which keeps the pairing.
	 */
	public ArrayList<String> urls = new ArrayList<String>();
	public ArrayList<String> shuffledUrls = new ArrayList<String>();
	public ArrayList<String> imageUrls = new ArrayList<String>();
	public ArrayList<String> chapterNames = new ArrayList<String>();
	public ArrayList<String> titles = new ArrayList<String>();
	public ArrayList<String> shuffledTitles = new ArrayList<String>();
	public ArrayList<String> durationStrings = new ArrayList<String>();
	public ArrayList<Long> durationsMs = new ArrayList<Long>();
	public ArrayList<String> shuffledDurationStrings = new ArrayList<String>();
	public ArrayList<Long> shuffledDurationsMs = new ArrayList<Long>();
	public long currentDurationMs = 0;
	public long totalDurationMs = 0;
	/**
	 * Set from urls.size() after loading; playNext and message 7013 use it as the upper bound for
	 * the track index.
	 */
	public int urlCount = 0;
	/**
	 * Position of the current track in the parallel lists. The e1 listener advances it on
	 * automatic advance, playNext and messages 7011 and 7013 move it, and PlayerEventListener.n
	 * corrects it from the player.
	 */
	public int currentIndex = 0;
	public int imageCount = 0;
	/**
	 * Index into loadedBitmaps of the next slide shown by message 7004; it wraps back to 0 once it
	 * passes the end.
	 */
	public int imageIndex = 0;
	public int durationCount = 0;
	public static int multicastChannel;
	public int channelIndex = 0;
	public String currentFileName = "";

	public ArrayList<Integer> shuffleOrder = new ArrayList<Integer>();
	/**
	 * Scratch counter reused for the numbered preference keys; it briefly holds the ATRANDOM value
	 * and is reset to 0 before each key scan.
	 */
	public int loopCounter = 0 ;
	public boolean shuffleEnabled = false;
	public String lastUrlRead = "";
	public String currentTitle = "";
	public String currentDurationText = "0";
	public u1 player = null;
	public PlayerView playerView;
	public FrameLayout overlayLayout = null;
	/**
	 * Scaled bitmaps in the order their URLs were requested. Its size doubles as the index of the
	 * next URL to fetch, which is why a failed download removes its URL from imageUrls instead of
	 * adding a placeholder.
	 */
	public ArrayList<Bitmap> loadedBitmaps = new ArrayList<Bitmap>() ;
	public int loadedImageIndex = 0 ;
	public int loadedImageCount = 0 ;
	/**
	 * Schedules imageRotator; message 7005, releaseAndFinish and onStop all remove its pending
	 * callbacks, so no queued slide is posted after those points.
	 */
	public Handler handler2 = new Handler();
	/**
	 * Seconds between slides, from the ImageDisplayDelay extra. With 0 the first slide is shown
	 * and imageRotator is never rescheduled, so the slideshow does not advance.
	 */
	public int imageDelaySeconds = 4;
	public PlaybackControls controller = null;
	public ImageView imageView;
	public boolean slideshowStarted = false;
	/**
	 * Track index last seen by the listeners; PlayerEventListener.n compares the player's index
	 * against it to detect a completed jump.
	 */
	public int lastIndex = 0;
	/**
	 * Set by playNext and messages 7011 and 7013 before they move the player. While it is true the
	 * e1 listener ignores item changes, and only PlayerEventListener.n clears it, so one jump
	 * updates currentIndex once instead of twice.
	 */
	public boolean seeking = false;
	/**
	 * Guards the intent and preference loading in onCreate so it happens once per instance.
	 */
	public boolean initialized = false;
	public Boolean leftToRight = Boolean.TRUE;
	/**
	 * True for channels 4 to 6; it selects the multicast branch of onCreate instead of the
	 * playlist branch.
	 */
	public boolean videoMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// From here on, context is the application context, and that is what the preferences, the
		// window service and PlaybackControls receive.
		context = this.getApplicationContext();
		intent = getIntent();
		context.getResources();

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// The screen size in pixels later bounds the slideshow images, at 5 pixels less in width
		// and 20 less in height.
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		playerConfig = new PlayerDefaults();
        String defaultText = PlayerDefaults.defaultText;
        int defaultValue = PlayerDefaults.defaultValue;
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		int configuration = context.getResources().getConfiguration().orientation;
		layoutParams.copyFrom(getWindow().getAttributes());
		layoutParams.width = screenWidth;
		layoutParams.height = screenHeight;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		String manufacturer = android.os.Build.MANUFACTURER;
		String deviceModel = android.os.Build.DEVICE;
		String modelName = android.os.Build.MODEL;
		if (manufacturer.equals("Amazon") && (deviceModel.equals("Kindle"))) {
			View decorView = getWindow().getDecorView();
			// Hide the navigation bar.
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		Bundle extras=null;
		// Intent and preference loading runs only on the first onCreate of this instance; the
		// player setup after it runs every time.
		if (! initialized ) {
			// playURI is a fallback first entry. In the playlist branch urls is rebuilt from
			// preferences, but currentUrl keeps this value if no URL keys exist.
			currentUrl = intent.getStringExtra("playURI");

		urls = new ArrayList<String>();
		urlCount = 0;

		imageUrls = new ArrayList<String>();
		new ArrayList<String>();

		urls.add(currentUrl);
		urlCount++;

			
		extras= intent.getExtras();
		// The intent must carry extras with a Messenger under MESSENGER; a null result from
		// getExtras() would throw here.
		serviceMessenger = (Messenger) extras.get("MESSENGER");
		extras.getInt("urlNb");
        imageDelaySeconds = extras.getInt("ImageDisplayDelay",4);
        boolean webserver = extras.getBoolean("LOCALSERVER");
        String externalStorageDir =intent.getStringExtra("ExtStorageDir");
	// activityMessenger is created by a field initializer, so it already exists when it is placed
	// in the intent here.
	intent.putExtra("APLAYERMESSENGER",activityMessenger);

		AudioPlayerActivity.multicastChannel = extras.getInt("MCAST_CHANNEL");
		channelIndex = AudioPlayerActivity.multicastChannel;
		// Channels 4, 5 and 6 select the multicast stream; any other channel reads the playlist
		// from the eXport-itClientMusic preferences.
		if ((channelIndex > 3 ) && (channelIndex < 7) ) {
			videoMode = true;
		}else{
			prefs = context.getSharedPreferences("eXport-itClientMusic", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			loopCounter = prefs.getInt("ATRANDOM",0) ;
			// Any positive ATRANDOM value turns shuffle on; 0 or a missing key keeps the stored
			// order.
			if ( loopCounter > 0 ) {
				shuffleEnabled = true;
			} else {
				shuffleEnabled = false;
			}

			int lftrght = prefs.getInt("L2R",1);
			// L2R defaults to 1, so a missing key means left to right; the flag is later passed to
			// controller.setL2R.
			leftToRight = (lftrght > 0 ) ? Boolean.TRUE : Boolean.FALSE;

			shuffleOrder = new ArrayList<Integer>();
			new ArrayList<String>();
			lastUrlRead="URL";
			urls = new ArrayList<String>();
			urlCount = 0;

			chapterNames = new ArrayList<String>();
			titles = new ArrayList<String>();
			durationStrings = new ArrayList<String>();
			durationsMs = new ArrayList<Long>();

			loopCounter = 0 ;
			// Reads URL0000, URL0001 and so on until the first missing key, which getString
			// reports as the string "null", so a gap in the numbering ends the list there. Each
			// URL also yields a title: the text after the last '/', minus its extension,
			// URL-decoded, so .../My%20Song.mp3 gives My Song.
			while (! lastUrlRead.equals("null") ) {
				String clefn = "URL" + String.format("%04d", loopCounter);
				lastUrlRead = prefs.getString(clefn, "null");
				loopCounter++;
				if (!lastUrlRead.equals("null")) {
					urls.add(lastUrlRead);
					char separator = '/';
					currentFileName = lastUrlRead.substring(lastUrlRead.lastIndexOf(separator) + 1);
					int offset = currentFileName.lastIndexOf(".");
					// The extension is stripped only when the last dot is past index 1, so a.mp3
					// keeps its full name while song.mp3 becomes song.
					if (offset > 1) {
						currentFileName = currentFileName.substring(0, offset);
					}
					String fdecode = currentFileName;
					String decodedName;
					try {
						decodedName = URLDecoder.decode(fdecode, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						Log.v("eXport-AudioPlayer", "URLdecoder Unsupported Encoding");
						decodedName = "";
					}
					currentTitle = decodedName;

					titles.add(currentTitle);
				}
			}
			currentDurationText = "0";
			loopCounter = 0 ;
			// DURATION keys are scanned the same way. Every key found adds one entry to both
			// duration lists, even when it parses to 0, so the lists stay aligned with the keys.
			while (! currentDurationText.equals("null") ) {
				String clefn = "DURATION" + String.format("%04d", loopCounter);
				currentDurationText = prefs.getString(clefn, "null");
				long currentDuration = 0;
				loopCounter++;
				if (!currentDurationText.equals("null")) {
					// accepted forms: h:mm:ss[.ms], mm:ss[.ms], seconds.ms or plain milliseconds
					if (currentDurationText.contains(":")) {
						// Worked example: 1:02:03.5 splits into hours 1, minutes 2, seconds 3 and
						// fraction 5, giving 3723 * 1000 + 5 = 3723005 ms. The fraction is read as
						// a whole number of milliseconds, so .5 adds 5 ms, and any part that is
						// not all digits counts as 0.
						int intDurationHours = 0;
						int intDurationMinutes = 0;
						int intDurationSeconds = 0;
						int intDurationMillis = 0;
						String strDurationHours = "0";
						String strDurationMinutes = "0";
						String strDurationSeconds = "0";
						String strDurationMillis = "0";
						String[] currSplit = currentDurationText.split(":");
						if (currSplit.length > 3) {
							// not a duration, keep 0
						} else {
							if (currSplit.length > 2) {
								strDurationHours = currSplit[0];
								strDurationMinutes = currSplit[1];
								strDurationSeconds = currSplit[2];
								if (currSplit[2].contains(".")) {
									String[] currSplit2 = currSplit[2].split("\\.");
									strDurationSeconds = currSplit2[0];
									strDurationMillis = currSplit2[1];
								}
								if (isNumeric(strDurationHours)) {
									intDurationHours = Integer.parseInt(strDurationHours);
								}
								if (isNumeric(strDurationMinutes)) {
									intDurationMinutes = Integer.parseInt(strDurationMinutes);
								}
								if (isNumeric(strDurationSeconds)) {
									intDurationSeconds = Integer.parseInt(strDurationSeconds);
								}
								if (isNumeric(strDurationMillis)) {
									intDurationMillis = Integer.parseInt(strDurationMillis);
								}
								int totalSeconds = (intDurationHours * 3600 +
										intDurationMinutes * 60 +
										intDurationSeconds);
								currentDuration = totalSeconds * 1000L + intDurationMillis;
							} else if (currSplit.length > 1) {
								strDurationMinutes = currSplit[0];
								strDurationSeconds = currSplit[1];
								if (currSplit[1].contains(".")) {
									String[] currSplit2 = currSplit[1].split("\\.");
									strDurationSeconds = currSplit2[0];
									strDurationMillis = currSplit2[1];
								}
								if (isNumeric(strDurationMinutes)) {
									intDurationMinutes = Integer.parseInt(strDurationMinutes);
								}
								if (isNumeric(strDurationSeconds)) {
									intDurationSeconds = Integer.parseInt(strDurationSeconds);
								}
								if (isNumeric(strDurationMillis)) {
									intDurationMillis = Integer.parseInt(strDurationMillis);
								}
								int totalSeconds = (intDurationMinutes * 60 +
										intDurationSeconds);
								currentDuration = totalSeconds * 1000L + intDurationMillis;

							}
						}
					} else {
						// Without a colon, a value with no dot is taken as milliseconds: 90000
						// stays 90000, and an unparsable value gives 0. A value like 12.250 is
						// read as seconds.fraction, giving 12 * 1000 + 250 = 12250 ms.
						if (!currentDurationText.contains(".")) {
							try {
								currentDuration = Long.parseLong(currentDurationText);
							} catch (Exception e) {
								currentDuration = 0;
							}
						}else{
							String strDurationMillis = "0";
							String[] currSplit = currentDurationText.split("\\.");
							String strDurationSeconds = currSplit[0];
							strDurationMillis = currSplit[1];
							int intDurationSeconds = 0;
							int intDurationMillis = 0;
							if (isNumeric(strDurationSeconds)) {
								intDurationSeconds = Integer.parseInt(strDurationSeconds);
							}
							if (isNumeric(strDurationMillis)) {
								intDurationMillis = Integer.parseInt(strDurationMillis);
							}
							int totalSeconds = (intDurationSeconds);
							currentDuration = totalSeconds * 1000L + intDurationMillis;
						}
					}
					durationStrings.add(currentDurationText);
					durationsMs.add(currentDuration);
				}
			}
			// totalDurationMs is the sum of all track durations and is the denominator of every
			// setTotalProgress call.
			totalDurationMs = 0;
			for (int idur = 0; idur < durationsMs.size(); idur++) {
				totalDurationMs = totalDurationMs + durationsMs.get(idur);
			}

			urlCount = urls.size();
			durationCount = durationsMs.size();

			// Shuffle needs as many durations as URLs, because one permutation is applied to all
			// four lists; if the counts differ, the stored order is kept even with ATRANDOM set.
			// With order [2, 0, 1], urls becomes [u2, u0, u1], and titles and durations follow the
			// same order.
			if ((shuffleEnabled) && (urlCount == (durationCount))) {
				// build playorder to shuffle
				shuffleOrder = new ArrayList<Integer>();
				for (int suO = 0; suO < urlCount; suO++) {
					shuffleOrder.add(suO);
				}
				Collections.shuffle(shuffleOrder, new SecureRandom());
				shuffledUrls = new ArrayList<String>();
				new ArrayList<String>();
				shuffledTitles = new ArrayList<String>();
				shuffledDurationStrings = new ArrayList<String>();
				shuffledDurationsMs = new ArrayList<Long>();
				for (int suU = 0; suU < shuffleOrder.size(); suU++) {
					shuffledUrls.add(urls.get(shuffleOrder.get(suU)));
					shuffledTitles.add(titles.get(shuffleOrder.get(suU)));
					shuffledDurationStrings.add(durationStrings.get(shuffleOrder.get(suU)));
					shuffledDurationsMs.add(durationsMs.get(shuffleOrder.get(suU)));
				}
				if ((urlCount > 0)) {
					urls = shuffledUrls;
					titles = shuffledTitles;
					durationStrings = shuffledDurationStrings;
					durationsMs = shuffledDurationsMs;
					currentIndex = 0;
				}
			}

			// Playback starts at the first entry of the list, which may have been shuffled.
			if (urlCount > 0) {
				currentUrl = urls.get(0);
				currentIndex = 0;
				if ( durationsMs.size() > 0 ) {
					currentDurationMs = durationsMs.get(currentIndex);
				}
			}

			loopCounter = 0 ;
			// Reads IMAGE0000, IMAGE0001 and so on until the first missing key; currentImageUrl
			// starts as an empty string, so the loop runs at least once.
			while (! currentImageUrl.equals("null") ) {
				String clefn = "IMAGE" + String.format("%04d", loopCounter);
				currentImageUrl = prefs.getString(clefn, "null");
				loopCounter++;
				if (!currentImageUrl.equals("null")) {
					imageUrls.add(currentImageUrl);
				}
			}
			imageCount = imageUrls.size();
			if (imageCount > 0) {
				currentImageUrl = imageUrls.get(0);
				imageIndex = 0;
			}
		}
			initialized = true;
		}

		// Playlist branch: notify the service, build one media item per URL, create the player and
		// controls, then start playback and the image chain.
		if (! videoMode ) {
			// Message 2010 carries the first URL in obj; a RemoteException from the service is
			// ignored and start-up continues.
			Message msg = Message.obtain(null, 2010, 0, 0, currentUrl);
			lastMessage = msg;
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
			}

			int tempurl = currentUrl.length();
			// A URL shorter than 5 characters is only logged; playback is still attempted.
			if (tempurl < 5) {
				Log.v("eXport-AudioPlayer", "playURI is certainly too short : " + currentUrl);
			}

			currentIndex = 0;
			if ( titles.size() > 0 ) {
				currentTitle = titles.get(currentIndex);
			}
			if (durationsMs.size() > 0) {
				currentDurationMs = durationsMs.get(currentIndex);
			}


			List<String> uris = urls;
			List<z0> mediaItemList = new ArrayList<>();

			List<String> urisBis;

			if (uris != null){
				urisBis=uris;
			}else{
				urisBis=new ArrayList<>();
			}

			// Each URL becomes one media item whose a field holds its list position as text, so
			// item i matches entry i of the parallel lists.
			for ( int iter = 0; iter < urisBis.size(); iter++ ){
				z0.c_2 mediaItemBuilder1 = new z0.c_2();
				mediaItemBuilder1.d(urisBis.get(iter));
				mediaItemBuilder1.a=String.valueOf(iter);
				mediaItemList.add(mediaItemBuilder1.a());
			}

		mediaItems = mediaItemList;


			if(mediaItemList.isEmpty()){
				Log.v("eXport-AudioPlayer", "MediaItem table is EMPTY!!!");
			}
			// The bandwidth meter and data source factory are made once and reused if onCreate
			// runs again on this instance.
			if (dataSourceFactory == null) {
			bandwidthMeter = new t();
            dataSourceFactory = new r(context, (t) bandwidthMeter);
			}
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			n handleAudioFocus = new n(2, 0, 1, 1, null);

			new p();
        	f.i(true);
        	// The figures in these l0.a calls are the same ones passed to the l0 constructor below
        	// (15000, 30000, 2000, 4000), so a change to one should be made to both; the multicast
        	// branch uses its own set.
        	l0.a(2000, 0, "bufferForPlaybackMs", "0");
			l0.a(4000, 0, "bufferForPlaybackAfterRebufferMs", "0");
			l0.a(15000, 2000, "minBufferMs", "bufferForPlaybackMs");
			l0.a(15000, 4000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
			l0.a(30000, 15000, "maxBufferMs", "minBufferMs");
        	f.i(true);
			o alloc = new o(true, 65536);
			l0 builder = new l0(alloc,
					15000, 30000,
					2000, 4000,
					-1, // C.LENGTH_UNSET,
					false, 0, false);
			n0 rendererFactory = new n0(this);
			rendererFactory.b= 2;
			d_2.b_2 parametersBuilder = new d_2.b_2();
			trackSelector = new c.c.a.a.k2.f(this, parametersBuilder);
			new c.c.a.a.k2.f.e_2(this).b();
			c.c.a.a.e2.f udp = new c.c.a.a.e2.f();
			synchronized (udp) {
				udp.c_4 = true;
			}
			k0.b_2 mediaSourceBuilderOptions = new k0.b_2(dataSourceFactory);
			u1.b_2 builder1 = new u1.b_2(this, rendererFactory);
			f.i(!builder1.q);
			builder1.e = mediaSourceBuilderOptions;
			f.i(!builder1.q);
			builder1.f_3 = builder;
			builder1.b(trackSelector);
			u1 exoPlayerImpl = builder1.a();
		player = exoPlayerImpl;
			player.j(new PlayerEventListener());
			player.t(false);
			player.e(0);
        	// Acts only for automatic advance: the item must not be null, seeking must be false
        	// and the reason must be 1. Jumps made through playNext or messages 7011 and 7013 are
        	// therefore left to PlayerEventListener.n.
        	player.I(new e1() {
				@Override
				public void a(final e1.a_2 evtTime, z0 mediaItem, int rsn) {
					// playing-next
					if ((mediaItem != null) && (!(seeking)) && (rsn == 1)) {
						// The controller's total progress is the sum of the durations before the
						// new index; with durations 60000, 90000 and 30000 and index 2, that is
						// 150000 ms.
						currentIndex++;
						lastIndex = currentIndex;
						int durListSize = durationsMs.size();
						if (currentIndex < durListSize) {
							long pos = 0;
							currentDurationMs = durationsMs.get(currentIndex);
							currentUrl = urls.get(currentIndex);
							currentTitle = titles.get(currentIndex);
							if (controller != null) {
								controller.setTrack(currentIndex, currentTitle, currentDurationMs);
								controller.setProgress(0, currentDurationMs);
								controller.setTitle(currentTitle);
								if (durationsMs.size() > 1) {
									for (int durz = 0; durz < currentIndex; durz++) {
										pos += durationsMs.get(durz);
									}
									controller.setTotalProgress(pos, totalDurationMs);
								}
							}
						}else{
							if (rsn == 3) {
								lastIndex = currentIndex;
								if (currentIndex < durationsMs.size()) {
									long pos = 0;
									currentDurationMs = durationsMs.get(currentIndex);
									currentUrl = urls.get(currentIndex);
									currentTitle = titles.get(currentIndex);
									if (controller != null) {
										controller.setTrack(currentIndex, currentTitle, currentDurationMs);
										controller.setProgress(0, currentDurationMs);
										controller.setTitle(currentTitle);
										if (durationsMs.size() > 1) {
											for (int durz = 0; durz < currentIndex; durz++) {
												pos += durationsMs.get(durz);
											}
											controller.setTotalProgress(pos, totalDurationMs);
										}
									}
								}
							}
						}
					}

				}
			});


			player.S(handleAudioFocus, true);

			setContentView(R.layout.exoplayer_audio);

			playerView = (PlayerView) findViewById(R.id.player_view);
			if (playerView != null) {
				playerView.setPlayer(player);
				// The built-in PlayerView controls are turned off; PlaybackControls, anchored on
				// overlayLayout, takes their place.
				playerView.setUseController(false);
		    }
		   overlayLayout = (FrameLayout) findViewById(R.id.frameLayout);
		   // Any touch on the overlay calls controller.show(12000), as the up key and onTouchEvent
		   // do, and returning true consumes the touch.
		   overlayLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

	                if (AudioPlayerActivity.this.controller != null) {
	                	AudioPlayerActivity.this.controller.show(12000);
	                }
	                return true;
				}
			});

			controller = new PlaybackControls(context);
			controller.setMediaPlayer(player);

			if (player != null ) {
				if (controller != null ) {
					controller.setMediaPlayer(player);
					controller.setAnchorView(overlayLayout);
					controller.setTrack(currentIndex, currentTitle, currentDurationMs);
					controller.setTitle(currentTitle);
					controller.setProgress(0, currentDurationMs);
					controller.setMessenger(activityMessenger);			    

					controller.setL2R(leftToRight);

				    controller.setVideoActivity(false);

		  			int bniu = 0;
					// The controller gets the same list objects as the activity, not copies, so it
					// sees the shuffled order.
					controller.titleList = titles;
					controller.titleCount = titles.size();
					bniu = controller.titleList.size();
					controller.chapterList = chapterNames;
					bniu = controller.chapterList.size();
					controller.setDurations(durationsMs);
					// currentIndex is 0 at this point, so the initial total progress is 0 out of
					// totalDurationMs.
					if (durationsMs.size() > 1) {
						long pos = 0 ;
						for (int bnius=0; bnius<currentIndex; bnius++) {
		        			pos = pos + durationsMs.get(bnius);
		        		}
		        		controller.setTotalProgress(pos,totalDurationMs);
					}
				}
			}


			// Bounds used by ImageDownloadTask.onPostExecute when scaling each slide.
			imageMaxWidth = screenWidth-5;
			imageMaxHeight = screenHeight-20;
			imageView = (ImageView) findViewById(R.id.webviewImageDisplay);
			imageView.setOnTouchListener(new ImageTouchListener(this));
			imageView.setBackgroundColor(16777215);
			imageView.setLongClickable(true);
			imageView.setClickable(true);

			player.T(mediaItems);
			player.c();

			player.f(true);
			if (controller != null ) {
                		controller.setPlaying(true);
    			}

			// Only the first image is requested here. Each finished or failed download sends 7003,
			// which requests the next one.
			if (imageUrls.size() > 0) {
				slideshowStarted = false;
				loadedImageIndex = 0;
				imageIndex = 0;	
				new ImageDownloadTask().execute(imageUrls.get(0));
			}
			imageView.requestFocus();
		}	else {
			// Multicast branch: build a player whose single source reads the UDP group for this
			// channel, and show it in a layout with a PlayerView.
			if (( AudioPlayerActivity.multicastChannel > 3 ) && (AudioPlayerActivity.multicastChannel < 7) ) {
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				new p();
        			f.i(true);
				l0.a(2500, 0, "bufferForPlaybackMs", "0");
				l0.a(5000, 0, "bufferForPlaybackAfterRebufferMs", "0");
				l0.a(10000, 2500, "minBufferMs", "bufferForPlaybackMs");
				l0.a(10000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
				l0.a(20000, 10000, "maxBufferMs", "minBufferMs");
        			f.i(true);
				o alloc = new o(true, 65536);
				l0 builder = new l0(alloc,
						10000, 20000,
						2500, 5000,
						-1, // C.LENGTH_UNSET,
						false, 0, false);
				n0 rendererFactory = new n0(this);
				rendererFactory.b= 2;
				d_2.b_2 parametersBuilder = new d_2.b_2();
				trackSelector = new c.c.a.a.k2.f(this, parametersBuilder);
				new c.c.a.a.k2.f.e_2(this).b();
				k0.b_2 mediaSourceBuilderOptions = new k0.b_2(dataSourceFactory);
				u1.b_2 builder1 = new u1.b_2(this, rendererFactory);
				f.i(!builder1.q);
				builder1.e = mediaSourceBuilderOptions;
				f.i(!builder1.q);
				builder1.f_3 = builder;
				builder1.b(trackSelector);

				player = builder1.a();
				k.a_2 dsFactory = new k.a_2() {
					@Override
					public k a() {
						return new d0(3000, 100000);
					}
				};
				c.c.a.a.e2.f udpDataSource = new c.c.a.a.e2.f();
				// channelIndex 4, 5 or 6 picks element 0, 1 or 2 of multicastAddresses; the port
				// is fixed at 27192.
				Uri uri = Uri.parse("udp://@" +
						multicastAddresses[(channelIndex - 4)] + ":" + 27192); // the MPEG-TS multicast port is 27192
				Object extraData = c.c.a.a.e2.f.a;
				u retry = new u();
				z0.c_2 mediaItemBuilder1 = new z0.c_2();
				mediaItemBuilder1.b = uri;
				z0 mediaItem = mediaItemBuilder1.a();
				z0.g mediaItem2 = mediaItem.b;
				Uri muri = mediaItem2.a;
				Object mtag = mediaItem2.h;
				if (mtag == null) {
					mtag = null;
				}
				c.c.a.a.i2.u udpMediaSource = new c.c.a.a.i2.u(muri, dsFactory, udpDataSource, retry,
						null, 1048576, mtag);  // 1048576 is DEFAULT_CONTINUE_LOADING_CHECK_INTERVAL_BYTES

				player.O(udpMediaSource);
                		player.f(false);
				setContentView(R.layout.exoplayer_video);

				overlayLayout = (FrameLayout) findViewById(R.id.frameLayout);
				overlayLayout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (AudioPlayerActivity.this.controller != null) {
							AudioPlayerActivity.this.controller.show(12000);
						}
						return true;
					}
				});

				playerView = (PlayerView) findViewById(R.id.player_view);
				if (playerView != null) {
					playerView.setPlayer(player);
					playerView.setUseController(false);
					// The activity is passed as playback preparer; its e() override calls
					// player.c().
					playerView.setPlaybackPreparer(this);
					playerView.setErrorMessageProvider(new PlaybackErrorProvider());
					playerView.requestFocus();
				}
				player.c();
                		player.f(true);
			}
		}
	}

	/**
	 * Back releases the player and finishes, while up and down show and hide the controller; every
	 * key is still passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			releaseAndFinish();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (controller != null) {
				controller.show(12000);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (controller != null) {
				controller.hide();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reached for touches no view consumed; it shows the controller if hidden and returns false,
	 * so the event stays unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (controller != null && !controller.isShowing()) {
			controller.show(12000);
		}
		return false;
	}

	/**
	 * A Handler made with no Looper argument binds to the thread that created the activity, the
	 * main thread, so every case below runs there and can touch views and the lists without
	 * locking.
	 */
	public final Messenger activityMessenger = new Messenger(new PlaybackHandler());
	public class PlaybackHandler extends Handler {
		
	        @Override
	        public void handleMessage(Message msg) {
	        	int what = msg.what;
	            switch(what) {
						// 7002 and 7012 advance one track only when a later entry exists in
						// durationsMs.
						case 7002:
							if (currentIndex < (durationsMs.size() - 1)) {
								playNext();
							}
							break;
						// 7006 and 7007 both switch the playing state according to
						// player.isPlaying() and keep the controller's playing flag in step.
						case 7006:
						case 7007:
							if (player != null ) {
								if (player.isPlaying()) {
									player.f(false);
									controller.setPlaying(false);
								} else {
									player.f(true);
									controller.setPlaying(true);
								}
							}
							break;
	                // Example with three image URLs: after the first bitmap is added the size is
	                // 1, so imageUrls[1] is requested and, because slideshowStarted is still
	                // false, a 7004 starts the slideshow. After the third, the index equals the
	                // size of imageUrls and requesting stops; 7004 sets slideshowStarted, so the
	                // start happens once.
	                case 7003:
	                	loadedImageCount = loadedBitmaps.size();
	                	loadedImageIndex = loadedImageCount ;
	                	// loadedBitmaps.size() is the next URL index because bitmaps are appended
	                	// in request order and a failed URL is removed from imageUrls before its
	                	// 7003 is sent.
	                	if ( loadedImageIndex < imageUrls.size() ) {
							currentImageUrl = imageUrls.get(loadedImageIndex);
							new ImageDownloadTask().execute(currentImageUrl);
						}else{
							// image downloading has ended so don't download again
	                	}
						if ((loadedImageIndex==1) && (!slideshowStarted))  {
							imageIndex = 0;
	                		Message msgi = Message.obtain(null, 7004);
	                		if(activityMessenger!=null){
	                		    try{
	                			    activityMessenger.send(msgi);
							    }catch(RemoteException e1){
							        AudioPlayerActivity.this.finish();
							    }
				    	    }
						}
	                	break;
					// Shows one slide and reschedules imageRotator, which sends 7004 again, so the
					// slides loop while the activity runs. Bitmaps loaded later join the rotation
					// because the bound is read each time; with two loaded and imageIndex 2, the
					// index wraps to 0.
					case 7004:
						slideshowStarted = true;
						if (imageIndex >= loadedBitmaps.size()) {
							imageIndex = 0;
						}
						if (imageIndex >=0 && imageIndex < loadedBitmaps.size()) {
							imageView.setImageBitmap(loadedBitmaps.get(imageIndex));
							imageIndex++;
							imageView.invalidate();
							imageView.requestFocus();
							if (imageDelaySeconds != 0) {
								handler2.postDelayed(imageRotator, imageDelaySeconds * 1000);
							}
						}
						break;
					case 7010:
						String shortImageUrl = (String) (msg.obj);
						break;
					// 7005 is sent by openStream for a malformed URL; it cancels the rotation and
					// finishes the activity.
					case 7005:
						handler2.removeCallbacks(imageRotator);
						finish();
						break;
					// 7000 finishes the activity only when its obj is a String; other payloads are
					// ignored.
					case 7000:
						Object obj2 = msg.obj;
						if (obj2 != null && obj2 instanceof String){
	                		AudioPlayerActivity.this.finish();
            			}
	                	break;
					// Steps back one track only when a previous entry exists and there is more
					// than one duration. seeking is set before player.n so the e1 listener does
					// not also count the change, and PlayerEventListener.n confirms the index
					// later.
					case 7011:
	                        // go back to the previous URL
							if (currentIndex > 0) {
								if (durationsMs.size() > 1) {
									if (currentIndex > 0) {
										currentIndex--;
										seeking = true;
										if (player.isPlaying()) {
											player.f(false);
											if (controller != null) {
												controller.setPlaying(false);
											}
										}
										// seekTo in the current URL which is now the previous because we skip it
										player.n(currentIndex , 0 );
									}
									player.c();
									player.f(true);
									if (controller != null) {
										controller.setPlaying(true);
									}
								}
							}
	                	break;
					case 7012:
	                		// skip to the next URL
							if (currentIndex < (durationsMs.size() - 1)) {
								playNext();
							}
	                	break;
	
					// arg1 is the target track and arg2 the start position handed to player.n and
					// to the controller's progress. An index outside 0 to urlCount - 1, or a null
					// player, is ignored; for arg1 2 and arg2 30000, currentIndex becomes 2 and
					// the controller shows 30000 of that track's duration.
					case 7013:
	                        // make the player switch to a new URL
	                	int iUrlN = msg.arg1 ;
	                	int iUrlT = msg.arg2 ;
	                	if ( (player != null) && (iUrlN >= 0) && (iUrlN < urlCount) ) {
							currentIndex = iUrlN ;
							seeking = true;
							if (player.isPlaying()) {
								player.f(false);
								if (controller != null) {
									controller.setPlaying(false);
								}
							}
							// seekTo in the NEW current URL
							player.n(iUrlN, new Long(iUrlT));
							currentDurationMs = durationsMs.get(currentIndex);
							currentUrl = urls.get(currentIndex);
							currentTitle = titles.get(currentIndex);
							player.c();
							player.f(true);
							if (controller != null) {
								controller.setTrack(currentIndex, currentTitle, currentDurationMs);
								controller.setProgress(new Long(iUrlT), currentDurationMs);
								controller.setTitle(currentTitle);
								controller.setPlaying(true);
								controller.show(12000);
							}
						}
	                	break;
	                // Refreshes the progress display. A stored duration of 0 is replaced by
	                // player.getDuration(), and nothing is shown while the duration is 0. Total
	                // progress adds the position to the durations before currentIndex: with
	                // durations 60000 and 90000, index 1 and position 15000, it is 75000.
	                case 7008:
					if (controller != null) {
						if (player != null) {
							long newduration = player.getDuration();
							long newposition = player.getCurrentPosition();

							if (newduration != currentDurationMs) {
								if (currentDurationMs == 0) {
									currentDurationMs = newduration;
								}
							}
							if (currentDurationMs != 0) {
								controller.setProgress(newposition, currentDurationMs);
								if ((durationsMs.size() > 1)) {
									long pos = 0;
									for (int durz = 0; durz < currentIndex; durz++) {
										pos = pos + durationsMs.get(durz);
									}
									controller.setTotalProgress((pos + newposition), totalDurationMs);
								}
							}
						}
					}

	                default: break;
	            }
        }
	}

	/**
	 * Sends 7004 to this activity's own messenger; 7004 posts it again through handler2, which
	 * makes the timed slide loop.
	 */
	public Runnable imageRotator = new Runnable(){
	    public void run() {
        	Message msgi = Message.obtain(null, 7004);
        	AudioPlayerActivity.this.lastMessage = msgi;
	    	if(activityMessenger!=null){
	    	    try{
		    	    activityMessenger.send(msgi);
	    	        }catch(RemoteException e1){
	    	            AudioPlayerActivity.this.finish();
				}
	        }
	}};

	/**
	 * True only for a non-empty string made entirely of digits, so signs, spaces and dots give
	 * false; the duration parser then leaves that field at 0.
	 */
	public static boolean isNumeric(String str)  {

		if (str == null || str.length() == 0) {
			return false;
		}

		char[] chars = str.toCharArray();

		for (char c : chars) {
			if (!Character.isDigit(c)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean hadler;
		if (controller != null ) {
			hadler = (overlayLayout.dispatchKeyEvent(event) || 
				  super.dispatchKeyEvent(event) ||
				  controller.dispatchKeyEvent(event));
		} else {
			hadler = (overlayLayout.dispatchKeyEvent(event) ||
				  super.dispatchKeyEvent(event));
		}
		return hadler;
	}

	@Override
	public void e() {
		if (player != null ) {
			player.c();
		}
	}

	/**
	 * Advances only while a later URL exists; at the last track the index is unchanged, but
	 * player.c() and f(true) are still called. seeking is set so the e1 listener leaves the update
	 * to PlayerEventListener.n.
	 */
	public void playNext(){
            // make the player switch to next URL
		if (currentIndex < (urlCount - 1)) {
			currentIndex++;
			seeking = true;
			if (player.isPlaying()) {
				player.f(false);
				if (controller != null) {
					controller.setPlaying(false);
				}
			}
			// seekTo in the current URL which is now the next because we skip it
			player.n(currentIndex , 0 );
		}
		player.c();
		player.f(true);
		if (controller != null) {
			controller.setPlaying(true);
		}
	}

    /**
     * Called by onSaveInstanceState and releaseAndFinish; a null player, as after a release, makes
     * it do nothing.
     */
    public final void pausePlayback() {
        if ( player != null ) {
            player.r();
	    player.B();
            long pos = Math.max( 0, player.l());
        }
    }

	/**
	 * Can run several times, from the back key, onStop, onNewIntent and PlayerEventListener.d. The
	 * null check on player limits the release to one, while the callback removal and finish() run
	 * again each time.
	 */
	public void releaseAndFinish() {
		if (player != null) {
			pausePlayback();
			player.P();
			player=null;

			mediaItems = Collections.<z0>emptyList();
			trackSelector = null;
		}
		handler2.removeCallbacks(imageRotator);
		finish();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
        int sdkInt = f0.a;
	}

	/**
	 * The current playback is released and the activity finishes; the new intent is stored but is
	 * not played by this instance.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		releaseAndFinish();
		setIntent(intent);
		this.intent = intent;
	}

	/**
	 * Landscape gives the overlay the full parent size, and portrait a fixed height of 600 pixels;
	 * both onCreate branches set overlayLayout, so it exists by now.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:

			FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) overlayLayout.getLayoutParams();
			params2.width = FrameLayout.LayoutParams.MATCH_PARENT;
			params2.height = FrameLayout.LayoutParams.MATCH_PARENT;
			overlayLayout.setLayoutParams(params2);			
			break;
		case Configuration.ORIENTATION_PORTRAIT:

			FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) overlayLayout.getLayoutParams();
			params3.width = FrameLayout.LayoutParams.MATCH_PARENT;
			params3.height = 600;
			overlayLayout.setLayoutParams(params3);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Message 2013 is sent here and also from onStop, so the service can receive it twice for one
	 * instance.
	 */
	@Override
	public void onDestroy() {
		Message msg = Message.obtain(null, 2013);
		lastMessage = msg;
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
		}
		super.onDestroy();
	}

	/**
	 * When f0.a is above 23 the player is released and the activity finished at stop; otherwise
	 * only the message and the rotation cleanup happen.
	 */
	@Override
	public void onStop() {
		if (f0.a > 23) {
			releaseAndFinish();
		}
		Message msg = Message.obtain(null, 2013);
		lastMessage = msg;
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
		}
		// Remove any scheduled image rotation.
		if (handler2!=null){
			handler2.removeCallbacks(imageRotator);
		}
		super.onStop();
	}
	
	/**
	 * Drops the URL that was just attempted, which sits at index loadedBitmaps.size(), then sends
	 * 7003 so the chain continues. If the first of three URLs fails, it is removed and 7003
	 * computes index 0 again, which now holds the former second URL.
	 */
	private void skipFailedImage() {
		if (loadedBitmaps.size() < imageUrls.size()) {
			imageUrls.remove(loadedBitmaps.size());
		}
		Message newmsg = Message.obtain(null, 7003);
		lastMessage = newmsg;
		try {
			activityMessenger.send(newmsg);
		} catch (RemoteException e1) {
		}
	}

	/**
	 * Returns an open stream for a GET with 3000 ms connect and read timeouts and no redirect
	 * following, or null when connecting fails. A malformed URL also sends 7005, which ends the
	 * activity.
	 */
	public final InputStream openStream(String newurl) {
		URL url = null;
		InputStream istream = null;
		try {
			url = new URL(newurl);
		} catch (MalformedURLException e) {
			Message msg = Message.obtain(null, 7005);
			lastMessage = msg;
			if(activityMessenger!=null){
			    try{
				activityMessenger.send(msg);
			    }catch(RemoteException e1){
			    }
			}
		}
		try {
			// Get the connection to the remote URL
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setAllowUserInteraction(false); 
			urlConn.setInstanceFollowRedirects(false);
			urlConn.setRequestMethod("GET");
			urlConn.setConnectTimeout(3000);
			urlConn.setReadTimeout(3000);
			// Get an InputStream for reading data from the URL.
			istream = urlConn.getInputStream();
		} 
		catch (IOException e) {
			Log.v("eXport-AudioPlayer","Error connecting " + e);
		}
		return istream;
	}

	/**
	 * Each task fetches one URL. doInBackground runs off the main thread and returns the decoded
	 * bitmap or null; onPostExecute runs on the main thread, where it touches loadedBitmaps and
	 * the messenger.
	 */
	public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
		
		@Override
	    public Bitmap doInBackground(String... strings) {
			Bitmap pic = null ;
			InputStream in = null ;
			String picPath = strings[0] ;
			try {
				in = AudioPlayerActivity.this.openStream(picPath);
				if ( in != null ) {
			   		// A stream that does not decode as an image yields null, and onPostExecute
			   		// then skips that URL.
			   		pic = BitmapFactory.decodeStream(in);
			  		in.close();
				} else {
					Log.v("eXport-AudioPlayer", "DownloadImage HttpConnection failed ...");
				}
			} catch (IOException e) {
				Log.v("eXport-AudioPlayer", "DownloadImage IOException: " + e);
			} catch (OutOfMemoryError e) {
				Log.v("eXport-AudioPlayer", "DownloadImage OutOfMemoryError: " + e);
			} catch (Exception e) {
				Log.v("eXport-AudioPlayer", "DownloadImage Exception: " + e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			return pic;
		 }

		/**
		 * Fits the bitmap inside imageMaxWidth by imageMaxHeight while keeping its aspect ratio;
		 * the products are divided as ints, so Math.round gets an already truncated value.
		 * Example: a 1920x1080 screen gives bounds of 1915x1060, and an 800x600 image first scales
		 * to 1915x1436, which is too tall, so it becomes 1413x1060.
		 */
		@Override
        public void onPostExecute(Bitmap result) {
			int imageWidth = 0 ;
			int imageHeight = 0 ;
			int scaledImageWidth = 0 ;
			int scaledImageHeight = 0 ;
			if (result == null){
				skipFailedImage();
			}
			if (result != null){
				imageWidth = result.getWidth();
				imageHeight = result.getHeight();
				if (imageWidth>0 &&  imageHeight>0 ) {
					if ( imageWidth > imageHeight )  {
						// landscape thumbnail case
						if ( imageMaxWidth > imageMaxHeight ) {
							scaledImageWidth = imageMaxWidth;
							// scale height to match scaled width
							scaledImageHeight = Math.round( (imageMaxWidth * imageHeight)/imageWidth);
							if ( scaledImageHeight > imageMaxHeight ) {
								scaledImageWidth = Math.round( (imageMaxHeight * imageWidth)/imageHeight);
								scaledImageHeight = imageMaxHeight;
							}
						}else{
							scaledImageWidth = imageMaxHeight;
							scaledImageHeight = Math.round( (imageMaxHeight * imageHeight)/imageWidth);
							if ( scaledImageHeight > imageMaxWidth ) {
								scaledImageWidth = Math.round( (imageMaxWidth * imageWidth)/imageHeight);
								scaledImageHeight = imageMaxWidth;
							}
						}
					}else{
						// portrait thumbnail case
						if ( imageMaxWidth <= imageMaxHeight ) {
							scaledImageWidth = imageMaxWidth;
							// scale height to match scaled width
							scaledImageHeight = Math.round( (imageMaxWidth * imageHeight)/imageWidth);
							if ( scaledImageHeight > imageMaxHeight ) {
								scaledImageWidth = Math.round( (imageMaxHeight * imageWidth)/imageHeight);
								scaledImageHeight = imageMaxHeight;
							}
						}else{
							scaledImageWidth = imageMaxHeight;
							scaledImageHeight = Math.round( (imageMaxHeight * imageHeight)/imageWidth);
							if ( scaledImageHeight > imageMaxWidth ) {
								scaledImageWidth = Math.round( (imageMaxWidth * imageWidth)/imageHeight);
								scaledImageHeight = imageMaxWidth;
							}
						}
					}
				}
				// If either scaled size is 0, nothing is added and no 7003 is sent, so downloading
				// stops at this image.
				if (scaledImageWidth >0 &&  scaledImageHeight>0){
					Bitmap scaled = null; 
					try{
						scaled = Bitmap.createScaledBitmap(result, scaledImageWidth, scaledImageHeight, true);
					} catch (OutOfMemoryError e) {
						Log.v("eXport-AudioPlayer","Scaling bitmmap OutOfMemory "+e);
					}
					catch (Exception e) {
						Log.v("eXport-AudioPlayer","Scaling bitmmap Exception "+e);
					}
					// Only a successfully scaled bitmap is kept. A failure drops its URL and sends
					// 7003 so the next image is still fetched.
					if (scaled == null){
						skipFailedImage();
					}
					if (scaled != null){
						loadedBitmaps.add(scaled);
						Message newmsg = Message.obtain(null, 7003);
						lastMessage = newmsg;
						if(activityMessenger!=null){
							try{
								activityMessenger.send(newmsg);
							}catch(RemoteException e1){
							}
						}
					}			
				}					
			}
		}    
	}

	/**
	 * Playback is paused whenever the system saves the activity's state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		pausePlayback();
	}

	/**
	 * Registered with player.j only in the playlist branch.
	 */
	public class PlayerEventListener implements l1.a_2 {
		public PlayerEventListener() {
		}

		@Override
		public void d(int playbackState) {
			player.B();
			if (playbackState == 4 || playbackState == 1) { // ended or idle
				AudioPlayerActivity.this.releaseAndFinish();
			}
		}

		/**
		 * The only place seeking is cleared. Once a jump is pending and player.B() reports an
		 * index different from lastIndex, currentIndex is taken from the player and the controller
		 * is refreshed with that track's title, duration and total progress.
		 */
		@Override
		public void n(u0 p1, l p2) {
			player.D();
			int currentPlayerIndex = player.B();
			if ((currentPlayerIndex != lastIndex)&&(seeking)){
				currentIndex=currentPlayerIndex;
				lastIndex=currentIndex;
				seeking=false;
				// playing-next
				if (currentIndex < durationsMs.size() ) {
							currentDurationMs = durationsMs.get(currentIndex);
							currentUrl = urls.get(currentIndex);
							currentTitle = titles.get(currentIndex);
					if ( controller != null ){
							controller.setTrack(currentIndex, currentTitle, currentDurationMs);

						controller.setProgress(0, currentDurationMs);
						controller.setTitle(currentTitle);
						if (durationsMs.size() >1){
							long pos = 0 ;
							for (int durz=0; durz<currentIndex; durz++) {
								pos = pos + durationsMs.get(durz);
							}
							controller.setTotalProgress(pos,totalDurationMs);
						}
							controller.refresh();
					}
				}
			}
		}

		@Override
		public void x(o0 error) {
			player.B();
            int type = error.c_4;
			int isBehindLiveWindow = 0;
			if (type == 0) {
				f.i(type == 0);
				IOException sourceException = (IOException) error.k;
				Throwable throwable = sourceException;
				while (throwable != null ) {
					if (throwable instanceof c.c.a.a.i2.l) {
						isBehindLiveWindow = 1;
						break;
					}
                    throwable = throwable.getCause();
				}
			}
		}

		@Override
		public void E(z0 mediaItem, int reason) {
		}

		@Override
		public void P(w1 timeline, int reason){
			player.B();
		}

	}

	/**
	 * Set on the PlayerView in the multicast branch; the throwable is cast to o0, so it must be of
	 * that type.
	 */
	public class PlaybackErrorProvider implements c.c.a.a.n2.n {
		public PlaybackErrorProvider() {
		}

		@Override
    	public Pair a(Throwable throwable) {
			o0 error = (o0) throwable;
			int type = error.c_4;

			boolean bool = false;
			if (type == 1) {
				f.i(type == 1);
                Throwable c = error.k;
				Exception exception = (Exception) c;
				if (exception instanceof c.c.a.a.f2.u.a_2) {
					c.c.a.a.f2.u.a_2 exception1 = (c.c.a.a.f2.u.a_2) exception;
					if (exception1.e == null) {
						c = exception1.getCause();
						if (c instanceof c.c.a.a.f2.w.c_2) {
							bool = true;
						}
					}
				}
			}
			return Pair.create(0, "");
		}


	}

}
