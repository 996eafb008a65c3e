/*
 * Plays video full screen in a dialog through a MediaPlayer drawing on a SurfaceView, from one
 * URI, from a playlist stored in shared preferences, or from a multicast video channel. onCreate
 * reads the intent extras, builds the play order, reports to the caller through outMessenger and
 * starts asynchronous preparation; onPrepared fits the surface to the video's aspect ratio,
 * attaches an optional SubRip subtitle (local, already saved, or fetched by DownLoadUrl) and
 * starts playback. Completion and errors post LOCAL_NEXT_URL to the dialog's own incomingHandler,
 * which reuses the same MediaPlayer for the next entry and closes the dialog after the last one.
 * In channel mode SendVideoChannelRequest queries the local server, then receiveMulticast listens
 * on the channel's group until it goes quiet. Background tasks report only through messengers, so
 * player and view changes run in handleMessage rather than on worker threads.
 */
package com.lorvivan.exportit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvivan.exportit.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * One object serves as every MediaPlayer listener, the surface callback and the controller's
 * MediaPlayerControl; onCreate registers it with the player and later hands it to mediaController
 * as mPlayer.
 */
public class VideoPlayer extends Dialog implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnTimedTextListener, VideoControllerView.MediaPlayerControl{
	public static final String LOGTAG = "eXport-it-VideoPlayer";
	private eXportitClient parentActivity;

    private Context context;
	String playURI;
	private Intent intent;
	Message msg;
	/**
	 * Taken from the intent's "MESSENGER" extra; every status report to the caller (connecting
	 * started, start errors, end of play, download errors) is sent here. It is static, so it is
	 * shared by all instances of the dialog.
	 */
	private static Messenger outMessenger;
	/**
	 * Set in onCreate; onPrepared and the configuration-change message resize its buffer to match
	 * the fitted video size.
	 */
	private static SurfaceHolder surfaceHolder;
	private TextView txtDisplay = null;
	private int width = 0;
	private int height = 0;
	private int surfacewidth = 0;
	private int surfaceheight = 0;
	private int videoWidth = 0;
	private int videoHeight = 0;
	private Timer timer;
	DisplayMetrics metrics;
	boolean readyToPlay = false;
	/**
	 * Codes handled by incomingHandler. MAINACTIVITY_ASK_TO_STOP is also posted by
	 * receiveMulticast when the channel ends.
	 */
	public static final int MAINACTIVITY_ASK_TO_STOP			= 7000;
    public static final int MAINACTIVITY_NEXT_URL    			= 7001;
    public static final int MAINACTIVITY_CONFIGURATION_CHANGE	= 7009;
    /**
     * Posted to this dialog's own handler by onCompletion and onError to advance the play order.
     */
    public static final int LOCAL_NEXT_URL                      = 7002;
    
    /**
     * Seeks to desiredPos, but only when it lies strictly between 0 and duration.
     */
    public static final int LOCAL_CHANGE_POSITION               = 7007;
    
    /**
     * DOWNLOAD_COMPLETE goes to vplayerMessenger with the byte and kilobyte counts;
     * ENCOUNTERED_ERROR goes to outMessenger with the exception's class name as its object.
     */
    public static final int MESSAGE_DOWNLOAD_COMPLETE			= 8001;
    public static final int MESSAGE_ENCOUNTERED_ERROR			= 8002;
	
    /**
     * Results of SendVideoChannelRequest, delivered to incomingHandler.
     */
    public static final int VIDEOCHANNEL_OK						= 6001;
    public static final int VIDEOCHANNEL_ERROR					= 6002;

	// VPLAYER_CONNECTING_STARTED is to track it's been successfully called for connecting
	public static final int VPLAYER_CONNECTING_STARTED			= 2000;
	// VPLAYER_SHOW_COMPLETE is to track it's been successfully called for showing
	public static final int VPLAYER_SHOW_COMPLETE				= 2001;
	/**
	 * Sent to outMessenger with playURI whenever setDataSource, prepareAsync or start throws, just
	 * before the dialog cancels.
	 */
	public static final int VPLAYER_ENDING_WITH_ERROR			= 2002;

    private Display currentDisplay;
    private InetAddress localIPAddress;
    /**
     * Screen size in pixels, read in onCreate and refreshed on a configuration change; this is the
     * box the video is fitted into.
     */
    private int Height, Width;
    private MediaPlayer mediaPlayer;
    private VideoPlayer vp;
    private AudioManager audioManager = null;
    
    /**
     * Parallel lists: entry k of each belongs to the same playlist item. In channel mode only
     * url_table is filled, with the single intent URI, and subtitle_table stays empty.
     */
    ArrayList <String> url_table = new ArrayList<String>();
	ArrayList <String> subtitle_table = new ArrayList<String>();
	
	/**
	 * url_nb counts the entries in url_table; url_cur is a position in numbers, not in url_table.
	 */
	public int url_nb = 0;
	public int url_cur = 0;
	public int url_tot = 0;
	/**
	 * Play order as indices into url_table, 0..url_nb-1, shuffled when ATRANDOM is set;
	 * LOCAL_NEXT_URL walks it with url_cur.
	 */
	private ArrayList<Integer> numbers = new ArrayList<Integer>();
	boolean last_reached = false;
	private int loop = 0;
	
	/**
	 * Scratch fields reused by onCreate, onPrepared and handleMessage for parsing and title
	 * building, so their values do not survive between those uses.
	 */
	private int l = 0, i = 0, j = 0;
	
	private int display_mode = 0;

	private boolean stopinprogress = false;

	private boolean playingwitharrows = false;
	
	private StringBuilder resultStr = new StringBuilder();
	private String wk_zone = "";
	/**
	 * Wraps incomingHandler, so messages sent here are handled on the thread that built the
	 * dialog; onCreate also stores it in the intent as "VPLAYERMESSENGER".
	 */
	public final Messenger vplayerMessenger = new Messenger(new incomingHandler());
	String texttitle = "";
	String filename = ""; 
	
	private boolean showing_buttons = false;
	private int density = 0;
	
	private boolean onKindle = false;

	private SharedPreferences settingsVi;
    public static final String PREFS_CLIENT_VIDEO = "eXport-itClientVideo";
	/**
	 * From the intent; only values 1 to 3 select a video channel. SendVideoChannelRequest receives
	 * MCAST_CHANNEL - 1 and names it MCAST_CHANNELS[chan + 1]: for example 2 gives chan 1,
	 * "Video2" and group MCAST_VIDEO_CHANNELS[1].
	 */
	private static int MCAST_CHANNEL = 0;
	private static String[] MCAST_CHANNELS = {"None","Video1","Video2","Video3","Audio1","Audio2","Audio3","Image1","Image2","Image3"};
	/**
	 * Group addresses indexed by chan 0 to 2; the VIDEOCHANNEL_OK case picks one using arg2.
	 */
	private static String[] MCAST_VIDEO_CHANNELS = {"239.255.147.111", "239.255.147.112", "239.255.147.113"};

	private boolean TimerRunning = false;
	private long TouchDownTime = 0;
	private long TouchUpTime = 0;
	
	private boolean atRandom = false;
	private String url = "";
	
	// position information
	private int duration = 0;
	/**
	 * Position and duration are in milliseconds; the HH, MM and SS fields and the text fields hold
	 * their split and formatted forms, set in onPrepared.
	 */
	private int currentPos = 0;
	private int currentPosHH = 0;
	private int currentPosMM = 0;
	private int currentPosSS = 0;
	private String currentPosTxt = "0:00:00";
	
	/**
	 * Target of LOCAL_CHANGE_POSITION, in milliseconds.
	 */
	private int desiredPos = 0;
	
	private int durationHH = 0;
	private int durationMM = 0;
	private int durationSS = 0;
	private String durationTxt = "0:00:00"; 
	
	// for video positioning and timing
	int sec = 0;
	int sec2 = 0;

	
	// MediaController
	private VideoControllerView mediaController = null;
	// player control handed to the media controller
	private VideoControllerView.MediaPlayerControl mPlayer = null;
	private String subtitleUrl = "";
	
	private String subtitleFileName = "";
	private String downloadedFile = "";
	private Uri TextUri = null;
	
	private boolean onLocalServer = false;
	/**
	 * Overwritten by the "ExtStorageDir" extra in onCreate; together with saved_files_dir it names
	 * the folder where subtitles are looked for and saved.
	 */
	private String ExtStorageDir = "/mnt/sdcard";
	private String saved_files_dir = "/saved_files";
	
	private String URL = "";
	private String FN = "";
	
	private String title;
	private String description;
	
	// local server address and port
	private String localIPA = "127.0.0.1";
	/**
	 * Overwritten from ServiceParams in onCreate; SendVideoChannelRequest builds its request URL
	 * from these.
	 */
	private int port = 8192;
	
	private ServiceParams srvparms;
	private boolean onChannel = false;
	/** The channel's receiving task, cancelled when the player closes. */
	private receiveMulticast channelReceiver = null;
	/**
	 * UDP port that receiveMulticast binds before joining the channel's group.
	 */
	private static int MCAST_PORT = 27192;
	/**
	 * Filled by SendVideoChannelRequest: the response headers joined with "|" and the response
	 * body.
	 */
	private static String VIDEO_CHANNELS_HEADERS = "";
	private static String VIDEO_CHANNELS_MSG = "";
	private static String[] MCAST_VIDEO_CHANNELS_HEADERS = {"", "", ""};
	private static String[] MCAST_VIDEO_CHANNELS_MSGS = {"", "", ""};
	
	private static SurfaceView surfaceView;
	private static FrameLayout frameLayout;

	/**
	 * Only stores its arguments; all setup waits for onCreate, which needs the intent to carry
	 * "playURI", "MESSENGER", "urlNb", "LOCALSERVER", "ExtStorageDir" and "MCAST_CHANNEL".
	 */
	public VideoPlayer(Context context, String title, String description, String url, Intent intent){
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.title  = title;
        this.description = description;
        this.URL = url;
        this.intent = intent; 
    }
	
	
	@Override	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		context.getResources();
		
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		window.getDefaultDisplay().getMetrics(metrics);
		Height = metrics.heightPixels; 
		Width = metrics.widthPixels;
		srvparms = new ServiceParams();
		localIPA = ServiceParams.getLocalIPAddress();
		port = ServiceParams.getPortNb();
        
		setContentView(R.layout.videoplayer);

	    Activity activity = ((Activity)context);

		WindowManager.LayoutParams lp= new android.view.WindowManager.LayoutParams();
		metrics = new DisplayMetrics();
		window.getDefaultDisplay().getMetrics(metrics);
		density = metrics.densityDpi;

		display_mode = context.getResources().getConfiguration().orientation;
		lp.copyFrom(getWindow().getAttributes());
		lp.width = Width;
		lp.height = Height;
		width = Width;
		height = Height;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String manufacturer = Build.MANUFACTURER;
		String device = Build.DEVICE;
		String model = Build.MODEL;
		// Needs an exact match on both manufacturer and device; on such devices the navigation bar
		// is hidden and the surface is later narrowed by 40 pixels.
		if ((manufacturer.equals("Amazon") && device.equals("Kindle"))) {
			onKindle = true;
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		}

		// The intent's URI becomes the first table entry, so url_nb starts at 1.
		playURI = intent.getStringExtra("playURI");
		url_table.add(playURI);
		url_nb++;
        Bundle extra = this.intent.getExtras();
        outMessenger = (Messenger) extra.get("MESSENGER");
        url_tot = extra.getInt("urlNb");
        onLocalServer = extra.getBoolean("LOCALSERVER");
        
        ExtStorageDir = intent.getStringExtra("ExtStorageDir");

        // Places this dialog's messenger into the same intent object, so whoever holds the intent
        // can send messages to incomingHandler.
        intent.putExtra("VPLAYERMESSENGER", vplayerMessenger);
        
        MCAST_CHANNEL = extra.getInt("MCAST_CHANNEL");
        // Channel mode: the HTTP request runs off the main thread and its answer comes back as
        // VIDEOCHANNEL_OK or VIDEOCHANNEL_ERROR; numbers stays empty, so the first completion ends
        // the dialog.
        if (MCAST_CHANNEL > 0 && MCAST_CHANNEL < 4) {
        	SendVideoChannelRequest task = new SendVideoChannelRequest();
        	task.execute(new String[] { Integer.toString(MCAST_CHANNEL - 1) });
        }
        // we are not on a video channel, so let us play file lists
        else {
			settingsVi = context.getSharedPreferences(PREFS_CLIENT_VIDEO, Context.MODE_PRIVATE);
			settingsVi.edit();
			// Any stored value above 0 turns on shuffled play.
			i = settingsVi.getInt("ATRANDOM", 0);
			if (i > 0)
				atRandom = true;
			else
				atRandom = false;
            url = "URL";
			// The tables are replaced, so the intent's URI is dropped from url_table in this mode;
			// playURI keeps it only when the preferences hold no entries.
			url_table = new ArrayList<String>();
			subtitle_table = new ArrayList<String>();
			i = 0;
			// Reads keys URL0000, URL0001 and so on until the first key that is missing; the
			// default "null" doubles as the terminator, so a gap in the numbering ends the list.
			while (!url.equals("null")) {
				String key = "URL" + String.format("%04d", i);
				url = settingsVi.getString(key, "null");
				i++;
				if (!url.equals("null")) {
                   // We split big string in URL and Subtitle strings
					int separator = url.indexOf("|");
					String entryUrl;
					String entrySubtitle;
					if (separator > 0 && separator < url.length()) {
						entryUrl = url.substring(0, separator);
						entrySubtitle = url.substring(separator + 1);
					}
					else {
						entryUrl = url;
						entrySubtitle = settingsVi.getString("SUBTITLE" + String.format("%04d", i - 1), "");
					}
					url_table.add(entryUrl);
					subtitle_table.add(entrySubtitle);
				}
			}
			url_nb =url_table.size();
			for (int k = 0; k < url_nb; k++) {
				numbers.add(k); 
			}
			// Shuffles only the index list, so url_table and subtitle_table stay paired.
			if (atRandom) Collections.shuffle(numbers, new SecureRandom());

			// Loads the first item in play order; with no stored entries playURI and subtitleUrl
			// keep their earlier values.
			if (url_nb > 0) {
				playURI = url_table.get(numbers.get(0));
				subtitleUrl = subtitle_table.get(numbers.get(0));
				// we set url_cur to 0 because we have loaded first file
				url_cur = 0;
			}
        }
		// Notify eXport-it that we receive the URL.
		msg = Message.obtain(null, VPLAYER_CONNECTING_STARTED, 0, 0, playURI);
	    try {
			outMessenger.send(msg);
		} catch (RemoteException e) {
			cancel();
		}
        // Check if filename is OK
	    if (playURI.length() < 5){
			Log.v(LOGTAG, "playURI is certainly too short : " + playURI);
            cancel();
	    } 
	    // The title is the decoded last path segment, for example ".../My%20Film.mp4" gives "My
	    // Film.mp4".
	    filename = playURI.substring(playURI.lastIndexOf('/') + 1);
	    texttitle = URLFragmentDecode(filename);
 
		frameLayout  = (FrameLayout) findViewById(R.id.frameLayout);

        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        txtDisplay = (TextView) findViewById(R.id.txtDisplay);
        surfaceView = (SurfaceView) findViewById(R.id.videoView);

        if (onKindle) {
           width = width - 40;
        }
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // a touch on the video shows or hides the controller
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
        	public boolean onTouch(View v, MotionEvent event) {
        	   if (event.getAction() == MotionEvent.ACTION_DOWN)
        	   {
        		   float x = event.getX();
        		   float y = event.getY();
        		   if (y > 80) {
	        		   if (showing_buttons) {
	        			   if (mediaController != null)
	        				   mediaController.hide();
	        			   showing_buttons = false;
	        		   }
	        		   else {
	        			   if (mediaController != null)
	        				   mediaController.show();
	        			   showing_buttons = true;
	        		   }
        		   }
        		   TouchDownTime = System.currentTimeMillis();
        	   }
        	   else if (event.getAction() == MotionEvent.ACTION_UP)
        	   {
        	      // Clock the time of TouchUp
        	      TouchUpTime = System.currentTimeMillis();   
        	      long seconds = TouchUpTime - TouchDownTime;
        	      // Reset the touch time to 0
        	      TouchDownTime = 0;
        	   }
			return true;       
            }
        });

        // surfaceCreated attaches the display to the player; the full-screen fixed size set here
        // is replaced by the fitted size in onPrepared.
        surfaceHolder = surfaceView.getHolder();    
        
        surfaceHolder.addCallback(this);
        surfaceHolder.setFixedSize(Width, Height);

        mediaPlayer = new MediaPlayer();

        vp=this;
        
        // Every callback goes to this dialog; the timed-text listener is registered only from API
        // 16, the level where it exists.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);  
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        if (Build.VERSION.SDK_INT >= 16)
          mediaPlayer.setOnTimedTextListener(this);
             
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);              
        // mPlayer is this dialog; onPrepared hands it to the controller.
        mediaController = new VideoControllerView(context);
        mPlayer = this;
        
        // trap the IllegalStateException
        try {
            // prepareAsync returns at once and onPrepared continues the work. Each of the three
            // catches reports VPLAYER_ENDING_WITH_ERROR to the caller and cancels.
            mediaPlayer.setDataSource(playURI);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
        	msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
    	    try {
    			outMessenger.send(msg);
    		} catch (RemoteException except) {
    			cancel();
    		}
        	Log.v(LOGTAG,e.getMessage());
        	cancel();
        } catch (IllegalStateException e) {
        	msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
    	    try {
    			outMessenger.send(msg);
    		} catch (RemoteException except) {
    			cancel();
    		}
        	Log.v(LOGTAG,e.getMessage());
        	cancel();
        } catch (IOException e) {
        	msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
    	    try {
    			outMessenger.send(msg);
    		} catch (RemoteException except) {
    			cancel();
    		}
        	Log.v(LOGTAG,e.getMessage());
        	cancel();
        }
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
    protected void onStop(){
    	super.onStop();
    	if (channelReceiver != null) channelReceiver.cancel(false);

    	try{
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
			}
    	} catch (Exception e){}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//capture the back button, stop activity
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			surfaceHolder.removeCallback(this);
			cancel();
			return false;
		}
		else {
			// in case we press the UP or DOWN key, we show/hide the controller
			switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if (mediaController != null)
					mediaController.show();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (mediaController != null)
					mediaController.hide();
				break;
			}	
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mediaController != null)
			mediaController.show();

		return false;
	}
    
    @Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k){}
	
    @Override
	public void surfaceCreated(SurfaceHolder surfaceHolder){	
		mediaPlayer.setDisplay(surfaceHolder);
	}
    
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) { }

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {
		// just restart the playing
		mediaPlayer.start();
	}

    @Override
	public void onTimedText(MediaPlayer mediaPlayer, TimedText text){
		if(Build.VERSION.SDK_INT < 16)
			return;
		if(text != null){
			int vPosition = mediaPlayer.getCurrentPosition() / 1000;
			txtDisplay.setText("[" + secondsToDuration(vPosition) + "] " + text.getText());
		}
		else Log.d(LOGTAG,"TimedTextListener subtitle NULL");
    }

	@Override
	public void onPrepared(MediaPlayer mp) {
	    // read the video size and duration
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
	    duration = mp.getDuration();
		currentPos = 0;
		sec = currentPos / 1000;
		currentPosHH = sec / 3600;
		sec2 = sec - currentPosHH * 3600;
		currentPosMM = sec2 / 60;
		currentPosSS = sec2 - currentPosMM * 60;
		currentPosTxt = String.format("%02d" , currentPosHH) + ":" + String.format("%02d" , currentPosMM) + ":" + String.format("%02d" , currentPosSS);
		
		sec = duration / 1000;
		durationHH = sec / 3600;
		sec2 = sec - durationHH * 3600;
		durationMM = sec2 / 60;
		durationSS = sec2 - durationMM * 60;
		durationTxt = String.format("%02d" , durationHH) + ":" + String.format("%02d" , durationMM) + ":" + String.format("%02d" , durationSS);
		
		{
		  ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		  int currentworkingWidth = Width;
		  int currentworkingHeight = Height;
		  float videoProportion = (float) videoWidth / (float) videoHeight;
		  float screenProportion = (float) currentworkingWidth / (float) currentworkingHeight;

		  if (videoProportion > screenProportion) {
        	lp.width = currentworkingWidth;
			lp.height = (int) (currentworkingWidth / videoProportion);
		  } else {
      	    lp.width = (int) (currentworkingHeight  * videoProportion);
			lp.height = currentworkingHeight;
		  }
		  
    	  FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(lp.width, lp.height , Gravity.CENTER);
      	  surfaceView.setLayoutParams(lParams);
      	  surfaceHolder.setFixedSize(lp.width, lp.height);
		}
	    surfaceView.setVisibility(View.VISIBLE);
        
        // Rebinding on each prepare keeps the controller's title in step with the current item.
        if (mPlayer != null && mediaController != null)
        {          
		     mediaController.setMediaPlayer(mPlayer);
		     mediaController.setAnchorView(frameLayout);
		     mediaController.setTitle(texttitle);
        }

		// Subtitles are used only when the entry is longer than 5 characters and the API level is
		// 16 or higher; only the part before any '|' is kept.
		if (subtitleUrl.length() > 5 && Build.VERSION.SDK_INT >= 16) {
			int separator = subtitleUrl.indexOf("|");
			if (separator > 0) {
				subtitleUrl = subtitleUrl.substring(0,separator);
			}
			subtitleUrl = subtitleUrl.trim();
			
			subtitleFileName = "";
			if (onLocalServer) {
				l = subtitleUrl.lastIndexOf(':');
				FN = subtitleUrl.substring(l + 1);
				l = FN.indexOf('/');
				subtitleFileName = FN.substring(l);
				try {
					subtitleFileName = URLDecoder.decode(subtitleFileName,"UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
			else {
				l = subtitleUrl.lastIndexOf('/');
				if (l >= 0) {
					FN = subtitleUrl.substring(l + 1);
					try {
						FN = URLDecoder.decode(FN,"UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					subtitleFileName = ExtStorageDir + saved_files_dir + "/" + FN;
					File file = new File(subtitleFileName);
					if(!file.exists())
						subtitleFileName = "";
				}
			}
			
			// Names of three characters or fewer count as no subtitle. The SubRip file is added
			// and the first timed-text track selected; failures are only logged, so the video
			// still starts without subtitles.
			if (subtitleFileName.length() > 3) {
			    TextUri = Uri.parse(subtitleFileName);
				
				if(Build.VERSION.SDK_INT >= 16 && TextUri !=null){
					  try {
						  mp.addTimedTextSource(subtitleFileName, "application/x-subrip");
						  // Only called if Android level >= 16
						  try {
							  MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
							  if (trackInfo != null) {
								  int TimedTrackIndex = findTrackIndexFor(
								  MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, trackInfo);
								  if (TimedTrackIndex >= 0) {
									  mp.selectTrack(TimedTrackIndex);
								  }
							  }
						  }
						  catch (Exception e) {
							  Log.d(LOGTAG, "timed text TrackIndex exception: " + e.toString());
						  }
					  }
					  catch(IOException e) {
						  Log.d(LOGTAG, "timed text IOexcetion: " + e.toString());
					  }
					  catch(IllegalArgumentException e) {
						  Log.d(LOGTAG, "timed text IllegalArgumentException: " + e.toString());
					  }
					  catch(IllegalStateException e) {
						  Log.d(LOGTAG, "timed text IllegalStateException: " + e.toString());
					  }						
					  catch(Exception e) {
						  Log.d(LOGTAG, "timed text exception: " + e.toString());
					  }
				}
				vp.show();
				// trap the IllegalStateException
		        try {
		        	mp.start();
		        } catch (IllegalArgumentException e) {
		        	msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
		    	    try {
		    			outMessenger.send(msg);
		    		} catch (RemoteException except) {
		    			cancel();
		    		}
		        	Log.v(LOGTAG, "mediaPlayer start error " + e.getMessage());
		        	cancel();
		        } catch (IllegalStateException e) {
		        	msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
		    	    try {
		    			outMessenger.send(msg);
		    		} catch (RemoteException except) {
		    			cancel();
		    		}
		        	Log.v(LOGTAG, "mediaPlayer start error " + e.getMessage());
		        	cancel();
		        }
			}
			else {
				// Playback is not started here: the handler starts it when
				// MESSAGE_DOWNLOAD_COMPLETE arrives.
				new DownLoadUrl(subtitleUrl).execute();
			}
		}
		else {
		    // No subtitle to attach, so the dialog is shown and playback starts at once.
		    vp.show();
	        // trap the IllegalStateException
	        try {
	        	mp.start();
	        } catch (IllegalArgumentException e) {
	        	msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
	    	    try {
	    			outMessenger.send(msg);
	    		} catch (RemoteException except) {
	    			cancel();
	    		}
	        	Log.v(LOGTAG, "mediaPlayer start error " + e.getMessage());
	        	cancel();
	        } catch (IllegalStateException e) {
	        	msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
	    	    try {
	    			outMessenger.send(msg);
	    		} catch (RemoteException except) {
	    			cancel();
	    		}
	        	Log.v(LOGTAG, "mediaPlayer start error " + e.getMessage());
	        	cancel();
	        }
		}
	}
	

	@Override	
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
        	Log.v(LOGTAG, "Media Info, Media Info Bad Interleaving " + extra);
        }
        else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
        	Log.v(LOGTAG, "Media Info, Media Info Not Seekable " + extra);
        }
        else if (what == MediaPlayer.MEDIA_INFO_UNKNOWN) {
        	Log.v(LOGTAG, "Media Info, Media Info Unknown " + extra);
        }
        else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
        	Log.v(LOGTAG, "MediaInfo, Media Info Video Track Lagging " + extra);
        }
        else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
        	Log.v(LOGTAG, "MediaInfo, Media Info Metadata Update " + extra);
        }
        return false;
    }
    

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}

	
	@Override
	public void onCompletion(MediaPlayer mp) {
    	msg = Message.obtain(null, LOCAL_NEXT_URL);
	    if (vplayerMessenger != null) {
	    	try {
				vplayerMessenger.send(msg);
			} catch (RemoteException e) {
				cancel();
			}
	    }
	}

	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
        	Log.v(LOGTAG, "Media Error, Server Died " + extra);
        }
        else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
        	Log.v(LOGTAG, "Media Error, Error Unknown " + extra);
        }
    	msg = Message.obtain(null, LOCAL_NEXT_URL);
	    if (vplayerMessenger != null) {
	    	try {
				vplayerMessenger.send(msg);
			} catch (RemoteException e) {
				cancel();
			}
	    }

        return true;
	}

	@Override
	public int getCurrentPosition() {
		int position = 0;
		try {
			position = mediaPlayer.getCurrentPosition();
		} catch(Exception e){}
		return position;
	}

	@Override
	public int getDuration() {
		int total = 0;
		try {
			total = mediaPlayer.getDuration();
		} catch(Exception e){}
		return total;
	}

	@Override
	public boolean isPlaying() {
		boolean playing = false;
		try {
			playing = mediaPlayer.isPlaying();
		} catch(Exception e){}
		return playing;
	}

	
    /**
     * Saves a subtitle to the saved-files folder, then posts MESSAGE_DOWNLOAD_COMPLETE to this
     * dialog, which attaches it and starts playback.
     */
    public class DownLoadUrl extends AsyncTask <Void,String, Boolean> {   	
    	String downloadFile="";
    	String saved_file_name = "";
    	String fileName = "";
    	int lastSlash = 0;
    	URL url = null;
    	FileOutputStream fileStream = null;
    	File outFile = null;
    	int DOWNLOAD_BUFFER_SIZE = 8192;

    	public DownLoadUrl(String downloadFile){
	    	this.downloadFile = downloadFile;
    	}
    	
 	    /**
 	     * Names the file after the URL's last segment, decoded, for example
 	     * ".../subs/Film%20A.srt" gives "Film A.srt"; an empty segment becomes "file.bin".
 	     */
 	    protected Boolean doInBackground(Void... outparms) {
    	  Message msg; // this task's own, not the dialog's field
    	  HttpURLConnection urlConnection = null;
          try {
        	  url = new URL(downloadFile);

        	  if (downloadFile.length() > 1) {
            	  lastSlash = url.toString().lastIndexOf('/');
        		  fileName = "file.bin";
            	  if (lastSlash >= 0)
            		  fileName = url.toString().substring(lastSlash + 1);
            	  if (fileName.equals(""))
            		  fileName = "file.bin";
        		  try {
					fileName = URLDecoder.decode(fileName,"UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
        		  // keep the download inside the saved files directory
        		  fileName = new File(fileName).getName();
        	  }

        	  // Writes to the dialog's field, which the handler later overwrites with the
        	  // message's path.
        	  downloadedFile = ExtStorageDir + saved_files_dir + "/" + fileName;
	    	  
	    	  outFile = new File(downloadedFile);
	    	  // Any older copy is deleted first, and the output stream is opened before
	    	  // connecting, so an empty file exists even when the request fails.
	    	  outFile.getParentFile().mkdirs();
	    	  if(outFile.exists()){
	    	        outFile.delete();
	    	  }
	    	  fileStream = new FileOutputStream(outFile);

              // Open a connection to the URL and execute the Request
        	  url = new URL(downloadFile);
        	  try {
        		  urlConnection =  (HttpURLConnection)url.openConnection();
              } catch (IOException e)
              {
      	          Log.v(LOGTAG, "Download urlConnection exception: " + e);
     	       }

        	  // Redirects are not followed, so a 3xx reply falls outside 200/201 and nothing is
        	  // written; connect and read each time out after 3 seconds.
        	  int responseCode = 0;
        	  if(urlConnection != null) {
        		  urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
      			  urlConnection.setAllowUserInteraction(false); 
      			  urlConnection.setInstanceFollowRedirects(false);
        		  urlConnection.setRequestMethod("GET");
        		  urlConnection.setConnectTimeout(3000);
        		  urlConnection.setReadTimeout(3000);
        		  responseCode = urlConnection.getResponseCode();
        	  }
        	  int transferred = 0;
        	  int kbtransferred = 0;
        	  if (responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK) {                  	  
	        	  InputStream is = urlConnection.getInputStream();
	        	  byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
	        	  int c;
	        	  // Copies in 8192-byte blocks until end of stream; kilobytes are truncated, so
	        	  // 10000 bytes count as 9.
	        	  while ( ( c = is.read(buffer, 0, buffer.length) ) >= 0 ) {
	        		  fileStream.write(buffer, 0, c);
    	              transferred += c;
    	              kbtransferred = transferred /1024;
	        	  }
	    	      // Close the streams
	    	      fileStream.flush();
	    		  fileStream.close();
	    		  is.close();
        	  }

	    	  // Sent whether or not the response was 200/201; a failed request reports 0 bytes and
	    	  // the empty file.
	    	  msg = Message.obtain(null, MESSAGE_DOWNLOAD_COMPLETE, transferred, kbtransferred, downloadedFile);
	    	  if (vplayerMessenger != null) {
	    		  try {
	    			  vplayerMessenger.send(msg);
	    		  } catch (RemoteException e) {
	    		          return false;
	    		  }
	    	  }
	    	  else 
	    		  return false;
  		  } catch(MalformedURLException e) {
  			  msg = Message.obtain(null, MESSAGE_ENCOUNTERED_ERROR, 0, 0, "MalformedURLException");
  			  if (outMessenger != null) {
  				  try {
  					  outMessenger.send(msg);
	    			  } catch (RemoteException e1) {
	    			          return false;
	    			  }
  			  }
  			  else
  				  return false;
          } catch(FileNotFoundException e) {
  			  msg = Message.obtain(null, MESSAGE_ENCOUNTERED_ERROR, 0, 0, "FileNotFoundException");
  			  if (outMessenger != null) {
  				  try {
  					  outMessenger.send(msg);
	    			  } catch (RemoteException e2) {
	    			          return false;
	    			  }
  			  }  
  			  else
  				  return false;
          } catch (Exception e) {
  			  msg = Message.obtain(null, MESSAGE_ENCOUNTERED_ERROR, 0, 0, "Exception");
  			  if (outMessenger != null) {
  				  try {
  					  outMessenger.send(msg);
	    			  } catch (RemoteException e3) {
	    			          return false;
	    			  }
  			  }
  			  else
  				  return false;
          } finally {
              // Runs after the success path too; closing a FileOutputStream that is already closed
              // has no effect.
              if (fileStream != null) {
                  try {
                      fileStream.close();
                  } catch (IOException e4) {
                  }
              }
          }
    		  
    	  return false;
  	}
  	    
  }

 	/**
 	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
 	 * that built the dialog; all later player control after onCreate passes through here or
 	 * through the listeners.
 	 */
 	public class incomingHandler extends Handler {	
		@Override
		public void handleMessage(Message msg) {
           	String str = "";
			int arg1 = 0;
			int arg2 = 0;
           	Message Msg6;

			switch (msg.what) {
			// arg2 carries chan from SendVideoChannelRequest. The multicast task runs on the
			// thread pool, so its long receive loop does not block other AsyncTasks.
			case VIDEOCHANNEL_OK:
				arg1 = msg.arg1;
				arg2 = msg.arg2;
				if (msg.obj != null)
					if (msg.obj instanceof String)
						str = (String)msg.obj;
				// listen on the multicast address of the channel
				if (arg2 >= 0 && arg2 < 3) {
					// the pool: on the serial executor it would hold back every other task
					channelReceiver = new receiveMulticast();
					channelReceiver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { MCAST_VIDEO_CHANNELS[arg2] });
				}
				break;

			// The subtitle is added and the first timed-text track selected when possible; the
			// dialog is shown and playback starts even if adding failed.
			case MESSAGE_DOWNLOAD_COMPLETE:
				arg1 = msg.arg1;
				arg2 = msg.arg2;
				downloadedFile = "";
				if (msg.obj != null)
					if(msg.obj instanceof String)
						downloadedFile = (String)msg.obj;
				if (downloadedFile.length() > 3) {
					TextUri = Uri.parse(downloadedFile);
					if(Build.VERSION.SDK_INT >= 16){
			    		if(downloadedFile != null){
						  try {
							  mediaPlayer.addTimedTextSource(downloadedFile, "application/x-subrip");
							  // Only called if Android level >= 16
							  try {
								  MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
								  if (trackInfo != null) {
									  int TimedTrackIndex = findTrackIndexFor(
									  MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, trackInfo);
									  if (TimedTrackIndex >= 0) {
										  mediaPlayer.selectTrack(TimedTrackIndex);
									  } else {
											Log .v(LOGTAG, "Cannot find text track!");
									  }
								  }
							  }
							  catch (Exception e) {
								  Log.d(LOGTAG, "timed text TrackIndex exception: " + e.toString());
							  }
						  }
						  catch(IOException e) {
							  Log.d(LOGTAG, "timed text IOexcetion: " + e.toString());
						  }
						  catch(IllegalArgumentException e) {
							  Log.d(LOGTAG, "timed text IllegalArgumentException: " + e.toString());
						  }
						  catch(IllegalStateException e) {
							  Log.d(LOGTAG, "timed text IllegalStateException: " + e.toString());
						  }						
						  catch(Exception e) {
							  Log.d(LOGTAG, "timed text exception: " + e.toString());
						  }
			    		}
					}
				}

						vp.show();
				        // trap the IllegalStateException
				        try {
				        	mediaPlayer.start();
				        } catch (IllegalArgumentException e) {
				        	msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
				    	    try {
				    			outMessenger.send(msg);
				    		} catch (RemoteException except) {
				    			cancel();
				    		}
				        	Log.v(LOGTAG, "mediaPlayer start error " + e.getMessage());
				        	cancel();
				        } catch (IllegalStateException e) {
				        	msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
				    	    try {
				    			outMessenger.send(msg);
				    		} catch (RemoteException except) {
				    			cancel();
				    		}
				        	Log.v(LOGTAG, "mediaPlayer start error " + e.getMessage());
				        	cancel();
				        }

					
				break;
			
			// Sends code 2003 to the caller, then releases the player through onStop and closes
			// the dialog.
			case VIDEOCHANNEL_ERROR:
				arg1 = msg.arg1;
				arg2 = msg.arg2;
				str = "";
				if (msg.obj != null)
					if (msg.obj instanceof String)
						str = (String)msg.obj;

	            Msg6 = Message.obtain(null, 2003);
				if (outMessenger != null) {
					try {
						outMessenger.send(Msg6);
					} catch (RemoteException e) {
							onStop();
							cancel();
					}
				}		
				onStop();
				cancel();
			
			break;
			
			// Repeats the fit from onPrepared with the new screen size, using the last known video
			// dimensions.
			case MAINACTIVITY_CONFIGURATION_CHANGE:
		        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			    DisplayMetrics metrics = new DisplayMetrics();
			    window.getDefaultDisplay().getMetrics(metrics);
			    Height = metrics.heightPixels;
			    Width = metrics.widthPixels;
			    ViewGroup.LayoutParams lp;
			    if (surfaceView != null)
			    	lp = surfaceView.getLayoutParams();
			    int currentworkingWidth = Width;
			    int currentworkingHeight = Height;
			    float videoProportion = (float) videoWidth / (float) videoHeight;
			    float screenProportion = (float) currentworkingWidth / (float) currentworkingHeight;
			    int w = 0;
			    int h = 0;
			    if (videoProportion > screenProportion) {
        	      w = currentworkingWidth;
        	      h = (int) ((float)currentworkingWidth / (float)videoProportion);
			    } else {
        	      w = (int) ((float)currentworkingHeight * (float)videoProportion);
        	      h = currentworkingHeight;
			    }
        	    FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(w, h , Gravity.CENTER);
        	    surfaceView.setLayoutParams(lParams);
			    surfaceHolder.setFixedSize(w, h);
			break;
			
			// Stops only when the message carries a String, as receiveMulticast's "OK" does;
			// messages without one are ignored.
			case MAINACTIVITY_ASK_TO_STOP:
				arg1 = msg.arg1;
				arg2 = msg.arg2;
				
				if (msg.obj != null) {
					if(msg.obj instanceof String) {
						str = (String)msg.obj;
				    	//stop the current media, then exit
						try {
							mediaPlayer.stop();
							mediaPlayer.release();
						} catch (Exception e) {}
						cancel();
					}
				}
				break;

			case LOCAL_CHANGE_POSITION:
		        if (mediaPlayer != null && desiredPos > 0 && desiredPos < duration) {
		          mediaPlayer.seekTo(desiredPos);
		        }
				break;
				
			// The caller pushes a new URI; strings of 10 characters or fewer are ignored. The
			// title replaces only "%20" escapes, so "my%20clip.mp4" becomes "my clip.mp4".
			case MAINACTIVITY_NEXT_URL:
				arg1 = msg.arg1;
				arg2 = msg.arg2;
				
				if (msg.obj != null) {
					if(msg.obj instanceof String) {
                    str = (String)msg.obj;
                    if (str.length() > 10) {
                      playingwitharrows = false;

                      playURI = str;

					  filename = playURI.substring(playURI.lastIndexOf('/') + 1);
					  
					  // build the title, replacing %20 by spaces
					  resultStr = new StringBuilder();
					  char[] tab = filename.toCharArray();
					  j = filename.length();
					  for (i=0; i< j - 2; i++)
					  {
					    if (tab[i] == '%' && tab[i+1] == '2' && tab[i+2] == '0')
					    {
					    	resultStr.append(' ');
					    	i++; i++;
					     }
					     else resultStr.append(tab[i]); 
					  }
					  resultStr.append(tab[j - 2]);	
					  resultStr.append(tab[j - 1]);	
					  
		                
					  texttitle =resultStr.toString();
					  duration = 0;
					  currentPos = 0;
	                  loop=0;

		      	      try {
		      	    	   // reset returns the player to Idle, which setDataSource requires; if
		      	    	   // setDataSource still throws IllegalStateException, the player is reset
		      	    	   // and tried once more.
		      	    	   mediaPlayer.reset();
		      	    	   mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // state = Idle
		      	       }
		      	       catch(IllegalStateException e){
		      	         //cannot reset
		      	       }
	                  // reusing the mediaPlayer now changing the playURI
	                  try {
	                    mediaPlayer.setDataSource(playURI);		  
	                  } catch (IllegalArgumentException e) {		        	
	        	          msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
	        	          try {
		    			     outMessenger.send(msg);
		                  } catch (RemoteException except) {
		    			     cancel();
	        	          }
	        	          Log.v(LOGTAG, "mediaPlayer setDataSource error");
	        	          cancel();
	                  } catch (IllegalStateException e) {
	                	  mediaPlayer.reset();
	                	  try {
		    		         mediaPlayer.setDataSource(playURI);		
		    		      } catch (IOException e1) {
		    		    	  // data source is not set, close
		    		    	  cancel();
		    		      } catch (IllegalStateException e1) {
		    		    	  // data source is not set, close
		    		    	  cancel();
		    		      }
	                  } catch (IOException e) {
	        	          msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
	        	          try {
		    			        outMessenger.send(msg);
		                  } catch (RemoteException except) {
		    			        cancel();
	        	          }

	        	          Log.v(LOGTAG, e.getMessage());	        	          
	        	          cancel();
	                  }
	                  vp.show();

	                  // The pushed URI is appended to url_table and url_cur advances; prepareAsync
	                  // leads back to onPrepared, which starts playback.
	                  url_table.add(playURI);
	                  url_nb ++;
	                  url_cur ++;
	                  try {
	                      mediaPlayer.prepareAsync();
	                  } catch (IllegalStateException e) {
	                      cancel();
	                  }
                    }
				  }
                }
				
				break;
			// Moves to the next position in the play order. With numbers [2, 0, 1], url_cur
			// becoming 1 plays url_table[0]; an index past the table is clamped to its last entry.
			case LOCAL_NEXT_URL:
				url_cur ++;
                duration = 0;
                currentPos = 0;
		        if (url_cur < numbers.size()) {
		          // we have another file to play
		          j = numbers.get(url_cur);
		          if (j >= url_table.size())
		        	  j = url_table.size() -1;
                  playURI = url_table.get(j);
                  
		            subtitleUrl = subtitle_table.get(j);
					  filename = playURI.substring(playURI.lastIndexOf('/') + 1);
					  
					  // build the title, replacing %20 by spaces
					  resultStr = new StringBuilder();
					  char[] tab = filename.toCharArray();
					  j = filename.length();
					  for (i=0; i< j - 2; i++)
					  {
					    if (tab[i] == '%' && tab[i+1] == '2' && tab[i+2] == '0')
					    {
					    	resultStr.append(' ');
					    	i++; i++;
					     }
					     else resultStr.append(tab[i]); 
					  }
					  resultStr.append(tab[j - 2]);	
					  resultStr.append(tab[j - 1]);	

                      texttitle =resultStr.toString();
                      loop=0;
		      	      // Same reset, load and prepare sequence as the pushed-URI case, with the
		      	      // entry's subtitleUrl handled by onPrepared.
		      	      mediaPlayer.reset();
		      	      try {
		      	    	   mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // state = Idle
		      	       }
		      	       catch(IllegalStateException e){
		      	    	 Log.v(LOGTAG, "new mediaPlayer setup error");
		      	       }
                  // reusing the mediaPlayer
                  try {
	         	      mediaPlayer.setDataSource(playURI);		  
	         		  // grab the first buffer asynch. 
	                  mediaPlayer.prepareAsync();		            
                  } catch (IllegalArgumentException e) {		        	
        	          msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
        	          try {
	    			     outMessenger.send(msg);
	                  } catch (RemoteException except) {
	    			     cancel();
        	          }
        	          Log.v(LOGTAG, "mediaPlayer setDataSource error");
        	          cancel();
                  } catch (IllegalStateException e) {
        	          msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
        	          try {
	    			     outMessenger.send(msg);
	                  } catch (RemoteException except) {
	    			     cancel();
        	          }
        	          Log.v(LOGTAG, "mediaPlayer setDataSource error " + e.getMessage());
        	          cancel();
                  } catch (IOException e) {
        	          msg = Message.obtain(null, VPLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
        	          try {
	    			     outMessenger.send(msg);
	                  } catch (RemoteException except) {
	    			     cancel();
        	          }
        	          Log.v(LOGTAG, "mediaPlayer setDataSource error " + e.getMessage());
        	          cancel();
                  }
		        }
		        else {

		          // End of the play order: the controller is detached, the player released, code
		          // 2003 is sent to the caller and the dialog closes.
		          if(mediaController != null)
		          {
				     mediaController.setMediaPlayer(null);
				     mediaController.setTitle("");
		          }

		          if(mediaPlayer != null){
					 mediaPlayer.release();
		          }
		          //stop now the player and notify MainActivity
		    	  msg = Message.obtain(null, 2003);
		    	  try {
					outMessenger.send(msg);
				  } catch (RemoteException e) {
	  				  cancel();
				  }

		          cancel();
		        }
			
			break;
		}
			
		}
	}
	
	@Override
	public void seekTo(int pos) {
		try {
			mediaPlayer.seekTo(pos);
		} catch(Exception e){}
	}
	
	@Override
	public void pause(){
		try {
			mediaPlayer.pause();
		} catch(Exception e){}
	}
	
	@Override
	public void start(){
		try {
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		} catch(Exception e){}
	}
	
	@Override
	public void stop(){
		msg = Message.obtain(null, 2003);
	    try {
			outMessenger.send(msg);
		} catch (RemoteException e) {
			cancel();
		}

		if(mediaController != null)
		{
			try{
			   mediaController.setMediaPlayer(null);
			   mediaController.setTitle("");
			} catch(Exception e){}  
		}

		if(mediaPlayer != null){
			try{
			   mediaPlayer.stop();
			   mediaPlayer.reset();
			   mediaPlayer.release();
			} catch(Exception e){}  
		}
		
		surfaceView.setVisibility(View.GONE);
		
		try {
			cancel();
		} catch(Exception e){}
	}
	
	/**
	 * Returns an empty string if UTF-8 is unsupported. URLDecoder also turns '+' into a space, so
	 * "a+b%21" becomes "a b!".
	 */
	public String URLFragmentDecode(String url) {
		String decodedURL = "";
	    try {
	        decodedURL = java.net.URLDecoder.decode(url,"UTF-8");
	    }
	    catch (UnsupportedEncodingException uee) {
        	Log.v(LOGTAG, "URLdecoder Unsupported Encoding");
	    }
		return decodedURL;
	}

	/**
	 * Returns the first track of the requested type, or -1; below API 16 the loop condition fails
	 * at once, so it returns -1.
	 */
	private int findTrackIndexFor(int trackType, MediaPlayer.TrackInfo[] infos) {
		for (int index = 0; index < infos.length && Build.VERSION.SDK_INT >= 16; index++) {
			if (infos[index].getTrackType() == trackType) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * 3725 seconds gives "01:02:05"; hours are not capped, so 100 hours prints as "100:00:00".
	 */
	public String secondsToDuration(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60, Locale.US);
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void toggleFullScreen() {
	}

    /**
     * Joins the channel's group on MCAST_PORT and receives datagrams until one is empty, a receive
     * fails, or the task is cancelled. It then posts MAINACTIVITY_ASK_TO_STOP "OK", which stops
     * the player and closes the dialog.
     */
    public class receiveMulticast extends AsyncTask <String, Void, Boolean> {   	
    	int DGRAM_LENGTH = 512;
    	int BUFFER_LENGTH = 32768;  
    	String MCAST_ADDR = "";
    	InetAddress inet = null;
    	InetAddress origin = null;

    	MulticastSocket socket = null;
    	String server_url = "";
    	String url_txt = "http://";
    	java.net.URL u = null;
    	URLConnection urlConnection = null;
        /**
         * Marker prefixes, each with a trailing space; a packet is a marker when its leading bytes
         * equal one of them.
         */
        byte[] start   =  "START_STREAM ".getBytes(Charset.forName("UTF-8"));
        byte[] stop   =  "STOP_STREAM ".getBytes(Charset.forName("UTF-8"));

 	    protected Boolean doInBackground(String... multiCastadr) {
 	      Message msg; // this task's own, not the dialog's field
 	      byte[] incomingBytes = null;
          if (multiCastadr.length > 0) {
     	    MCAST_ADDR = multiCastadr[0];
            Log .v(LOGTAG, "receiveMulticast starting " + MCAST_ADDR);
            int n = 0;
            try {
			    inet = InetAddress.getByName(MCAST_ADDR);
		    } catch (UnknownHostException e) {
		    }
		    byte[] message = new byte[BUFFER_LENGTH];
		    DatagramPacket packet = new DatagramPacket(message, message.length);
		    // If the address cannot be resolved, nothing is received and the stop message is
		    // posted at once.
		    if (inet != null) {
			  try {
  				  socket = new MulticastSocket(MCAST_PORT);
  				  // With the 2000 ms timeout, a first receive that times out throws
  				  // SocketTimeoutException, an IOException; the catch below closes the socket and
  				  // the stop message still follows. Any silence of 2 seconds therefore ends the
  				  // session.
  				  if (socket != null) {
  				        // set socket timeout of 2000 ms
  					socket.setSoTimeout(2000);
  				        // join the multicast group
  					socket.joinGroup(inet);
  					socket.receive(packet);
  					n = packet.getLength();
  					while (n > 0 && !isCancelled()) {
  					  try {
  						socket.receive(packet);
   					    n = packet.getLength();
  					  } catch (Exception e) { 	 
  						Log.v(LOGTAG, "receiveMulticast  " + MCAST_ADDR + " Exception " + e.toString());
  						n = 0;
  					  }
   					  origin = packet.getAddress();
                      origin.getHostAddress();
   					  // getData returns the whole 32768-byte buffer, so only the first bytes are
   					  // compared against the markers.
   					  incomingBytes = packet.getData();
   					  if (n > 0
   					      && !Arrays.equals(Arrays.copyOfRange(incomingBytes, 0, start.length), start)
   					      && !Arrays.equals(Arrays.copyOfRange(incomingBytes, 0, stop.length), stop)) {
   						  try {
  							DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()));
  						  } catch (Exception e) {
  						  }
 					  }
     			  }
     			  socket.leaveGroup(inet);
     			  socket.close();
   		      }
		      } catch (IOException e) {
				 Log.v(LOGTAG, "receiveMulticast Received IOException");
				 if (socket != null) socket.close();
			  }
	        }
          }
      
          msg = Message.obtain(null, MAINACTIVITY_ASK_TO_STOP, 0, 0, "OK");
		    if (vplayerMessenger != null) {
		    	try {
					vplayerMessenger.send(msg);
				} catch (RemoteException e) {
				}
		    }

    	  return false;
    	  
 	    }  	    
    }
    
    // ----------------------------------------------------------
    // SendVideoChannelRequest
    // ----------------------------------------------------------
    public class SendVideoChannelRequest extends AsyncTask <String, Void, Boolean> {   	
    	int chan = 0;
    	String ChanName = "Video1";
    	
 	    protected Boolean doInBackground(String... channel) {
 	    	Message msg; // this task's own, not the dialog's field
 	    	URL base_url = null;
 	    	URL url = null;
 	    	HttpURLConnection urlConnection = null;
 	    	String Response = "";
 	    	int rc = 0;
 	    	
 	    	if (channel.length > 0) {
 	    		chan = Integer.parseInt(channel[0]);
 	    		ChanName = MCAST_CHANNELS[chan + 1];
 	    	}
            try
            {
            	url = new URL("http://" + localIPA + ":" + port + "/VideoM?" + "chan=" + chan +"&name=" + ChanName);
            	Log.v(LOGTAG, "VideoM? Request Get  " + ChanName);
                urlConnection = (HttpURLConnection) url.openConnection();

        	    if (urlConnection != null) {
		    	  urlConnection.setRequestMethod("GET");
		     	  urlConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		     	  urlConnection.setDoInput(true);
        	    }

        	     // getResponseCode sends the request; the later calls return the same stored code.
        	     rc = urlConnection.getResponseCode();

        	     // Both 200 and 404 count as the server answering; any other code reports
        	     // VIDEOCHANNEL_ERROR.
        	     if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK && urlConnection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
        	  	     Log.v(LOGTAG, "SendVideoRequest Failed to connect RC= " + urlConnection.getResponseCode());
           	         msg = Message.obtain(null, VIDEOCHANNEL_ERROR);
         		     if (vplayerMessenger != null) {
         		    	try {
         					vplayerMessenger.send(msg);
         			    } catch (RemoteException e) {
         				}
         		     }
        	
                }
	            else {
	            	 Log.v(LOGTAG, "SendVideoRequest Get RC= " + urlConnection.getResponseCode());
	            	 Map<String, List<String>> list = urlConnection.getHeaderFields();
	            	 String VALUE = "";
	            	 if (list != null) {
	            		// Headers are joined as "Name: [values]" with "|" between them;
	            		// HttpURLConnection lists the status line under a null key.
	            		VIDEO_CHANNELS_HEADERS = "";         
	            		for (Map.Entry<String, List<String>> entry : list.entrySet()) {
	            		    //concatenate the header fields
	            		    if (VIDEO_CHANNELS_HEADERS.length() > 0)
	            		    	VIDEO_CHANNELS_HEADERS = VIDEO_CHANNELS_HEADERS + "|" + entry.getKey() + ": " + entry.getValue();
	            		    else
	            		    	VIDEO_CHANNELS_HEADERS = VIDEO_CHANNELS_HEADERS + entry.getKey() + ": " + entry.getValue();
	            		}
	            		
	            		//DURATION parameters
	            		if (list.get("DURATION") != null) {
		            		// Only the first value of a DURATION header is taken.
		            		VALUE = list.get("DURATION").get(0);
	            		}
		            	// read the response body
					    try {
						BufferedReader reader = new BufferedReader(new InputStreamReader (urlConnection.getInputStream()));
						StringBuilder sbuilder = new StringBuilder();
						String line = null;
						while (( line = reader.readLine()) != null)
						{
						    sbuilder.append(line + "\n");
						}
						reader.close();
						Response = sbuilder.toString();
						VIDEO_CHANNELS_MSG = Response;
					    } catch (FileNotFoundException e1) {
				  	     Log.v(LOGTAG, "SendVideoRequest Get file not found  " + e1.toString());
	                    }
	            		
	            	 }

           	         // arg1 carries the HTTP code and arg2 the channel index, which the handler
           	         // uses to pick the multicast group.
           	         msg = Message.obtain(null, VIDEOCHANNEL_OK, rc, chan, Response);
         		     if (vplayerMessenger != null) {
         		    	try {
         					vplayerMessenger.send(msg);
         			    } catch (RemoteException e) {
         				}
         		     }        		     
	            }
            }
            catch(Exception e) {
				// Any other failure, including a refused connection, sends VIDEOCHANNEL_ERROR,
				// which makes the handler close the dialog.
				Log.v(LOGTAG,"SendDialRequest Exception " + e.toString());
				msg = Message.obtain(null, VIDEOCHANNEL_ERROR);
				if (vplayerMessenger != null) {
					try {
						vplayerMessenger.send(msg);
					} catch (RemoteException e1) {
					}
				}
            }
						    
 	        return false;
 	    }  	    
    }
}
