/*
 * Plays a list of audio URLs in a dialog with MediaPlayer, shows a live waveform of the output,
 * and can join an audio multicast channel. onCreate loads the URLs stored under keys URL0000,
 * URL0001 and onward in SharedPreferences into url_table, builds a play order in numbers (shuffled
 * when ATRANDOM is set) and starts async preparation; onPrepared starts playback. Each completion
 * posts LOCAL_NEXT_URL to the dialog's own messenger, and incomingHandler then loads the next
 * entry or, past the last one, releases the player, notifies the owner and dismisses. The owner's
 * Messenger comes in the intent, gets status codes, and may push MAINACTIVITY_NEXT_URL to play and
 * append a URL. For channels 4 to 6, SendAudioChannelRequest asks the local server, and an OK
 * reply starts receiveMulticast on one of three multicast groups.
 */
package com.lorvivan.exportit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvivan.exportit.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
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
import java.util.Map;

public class AudioPlayer extends Dialog implements
		
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, 
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback,
		MediaController.MediaPlayerControl  {

	
	public static final String LOGTAG = "eXport-it-AudioPlayer";

	/**
	 * APLAYER_CONNECTING_STARTED and APLAYER_ENDING_WITH_ERROR are sent to outMessenger with the
	 * current playURI as obj.
	 */
	public static final int APLAYER_CONNECTING_STARTED = 2010;
	public static final int APLAYER_SHOW_COMPLETE = 2011;
	public static final int APLAYER_ENDING_WITH_ERROR = 2012;
	
	/**
	 * Replies that SendAudioChannelRequest posts to aplayerMessenger; incomingHandler acts on
	 * them.
	 */
	public static final int AUDIOCHANNEL_OK = 6001;
	public static final int AUDIOCHANNEL_ERROR = 6002;
	
	private static final float VISUALIZER_HEIGHT_DIP = 50f;
	
	/**
	 * Codes handled by incomingHandler: ASK_TO_STOP comes from receiveMulticast, NEXT_URL from the
	 * owner, LOCAL_NEXT_URL from onCompletion.
	 */
	public static final int MAINACTIVITY_ASK_TO_STOP = 7000;
	public static final int MAINACTIVITY_NEXT_URL = 7001;
	public static final int LOCAL_NEXT_URL = 7002;
	
	/**
	 * The owner's Messenger, taken from the intent's "MESSENGER" extra in onCreate. Being static,
	 * one value is shared by every instance, and the last dialog created sets it.
	 */
	private static Messenger outMessenger;
	/**
	 * The handler is created while the dialog is constructed, so it binds to that thread's looper;
	 * the background tasks post here to get their results back onto that thread.
	 */
	public final Messenger aplayerMessenger = new Messenger( new incomingHandler() );
	
	/**
	 * Preferences file holding ATRANDOM and the URL list read in onCreate.
	 */
	public static final String PREFS_CLIENT_MUSIC = "eXport-itClientMusic";

	/**
	 * Static, so every instance drives the same player; onCreate replaces it with a new one.
	 */
	private static MediaPlayer mediaPlayer;
	
	private AudioManager audioManager = null;
	private SeekBar volumeSeekbar = null;
	
	private LinearLayout mLinearLayout;
	private Visualizer mVisualizer;
	private Equalizer mEqualizer;
	private VisualizerView mVisualizerView;

	String playURI;
	String texttitle="";
	String filename="";
	
	/**
	 * url_nb counts entries, url_cur is a position in numbers (not in url_table), and url_tot is
	 * copied from the "urlNb" extra.
	 */
	public int url_nb;
	public int url_cur;
	public int url_tot;
	ArrayList<String> url_table = new ArrayList<String>();
	/**
	 * Play order: each element is an index into url_table, so numbers.get(url_cur) picks the entry
	 * to play.
	 */
	private ArrayList<Integer> numbers = new  ArrayList<Integer>() ;
	boolean last_reached=false;
	
	private int display_mode=0;
	
	private ImageButton mPlay;
	private ImageButton mPause;
	private ImageButton mReset;
	private ImageButton mStop;
	private ImageButton arrowLeft;
	private ImageButton arrowRight;
	private Button closeButton;
	private TextView TitleText;
	/**
	 * Scratch values reused by the title loops; index first holds the ATRANDOM setting, then the
	 * preference key counter.
	 */
	private int index;
	private int cursor;
	private int count;
	private boolean stopinprogress = false;
	
	/**
	 * Set when the reset button steps back, cleared when the owner pushes a new URL.
	 */
	private boolean playingwitharrows = false;
	private StringBuilder resultStr = new StringBuilder();
	private String wk_zone ="";
	

	private LinearLayout a0LinearLayout;
	private int audioSessionId=0;
	
	private boolean atRandom = false;
	
	Display currentDisplay;
	DisplayMetrics metrics ;
	MediaController mediaController;
	SurfaceHolder surfaceHolder;
	SurfaceView surfaceView;
	private int Height;
	private int Width;

	/**
	 * Lets the anonymous listeners and the handler call show() on this dialog.
	 */
	private AudioPlayer ap;

	private boolean onChannel = false;
	/** The channel's receiving task, cancelled when the player closes. */
	private receiveMulticast channelReceiver = null;

	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Sends what 2013 with playURI to the owner, then disables and releases the visualizer before
	 * the player it listens to, and cancels the channel receiver. incomingHandler also calls this
	 * directly on AUDIOCHANNEL_ERROR.
	 */
	protected void onStop() {
		
		msg = Message.obtain(null, 2013, 0, 0, playURI);
		try { outMessenger.send(msg); }
		catch (RemoteException e) { cancel(); }
		
		if (mVisualizer != null)
			try {
				mVisualizer.setEnabled(false);
				mVisualizer.release();
			} catch (Exception e) {}
		// Nulled so a second call skips the visualizer release.
		mVisualizer = null;
		
		if (mediaPlayer != null)
			try {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
			} catch (Exception e) {}
		// cancel(false) does not interrupt a blocked receive; the receiver sees isCancelled at its
		// next loop test, and its 2000 ms socket timeout bounds that wait.
		if (channelReceiver != null) channelReceiver.cancel(false);
		try { cancel(); }
		catch (Exception e) {}
	}

	/**
	 * Back stops and releases the player and cancels the dialog; returning false leaves the key
	 * unconsumed for any further handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if  (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mediaPlayer != null)
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				
			} catch (Exception e) {}
			cancel();
		}
		return false;
	}
	
	/**
	 * Shared by the UI listeners and the dialog methods; each send first replaces it with a
	 * freshly obtained Message.
	 */
	Message msg;
	
	private SharedPreferences settingsAu;
	private String url=""; 
	/**
	 * Defaults until onCreate reads the local server's address and port from ServiceParams;
	 * SendAudioChannelRequest builds its URL from them.
	 */
	private String localIPA = "127.0.0.1";
	private int port = 8192;
	
	/**
	 * Only stores the arguments; the window, player and views are built in onCreate, which reads
	 * the intent's extras.
	 */
	public AudioPlayer(Context context, String title, String text, String URL, Intent intent) {
		super(context);
		this.context = context;
		this.title = title;
		this.description = text;
		this.URL = URL;
		this.intent = intent;
	}

	private Context context;
	private String title;
	private String description;
	private String URL;
	private Intent intent;
	private eXportitClient parentActivity;
	
	
    /**
     * Dialog window size in pixels, derived from density in onCreate.
     */
    private int width = 0;
    private int height = 0;
    private int surfacewidth = 0;
    private int surfaceheight = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    
    
    boolean readyToPlay = false;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context.getResources();
		// Screen size in pixels is read into Height and Width.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		Height = metrics.heightPixels;
		Width = metrics.widthPixels;

		srvparms = new ServiceParams();
		localIPA = srvparms.getLocalIPAddress();
		port = srvparms.getPortNb(); 

		
		setContentView(R.layout.audioplayer);

		DisplayMetrics density_metrics = new DisplayMetrics(); 
		wm.getDefaultDisplay().getMetrics(density_metrics);
		
		density_DPI = density_metrics.densityDpi;
		// Converts dp to pixels with integer math: at 320 dpi the window is 370*320/160 = 740 px
		// wide and 150*320/160 = 300 px high.
		this.width = density_DPI*370/160;	
		this.height = density_DPI*150/160;	

		WindowManager.LayoutParams a0_lp = new WindowManager.LayoutParams();
		
		display_mode = context.getResources().getConfiguration().orientation; 
		// The current attributes are copied first so only width and height change.
		a0_lp.copyFrom(this.getWindow().getAttributes());
		a0_lp.width = this.width; 
		a0_lp.height = this.height;
		this.getWindow().setAttributes(a0_lp);

		// The intent's URL is added first, but url_table is rebuilt from preferences below; it
		// then survives only in playURI when no stored URL exists.
		playURI = intent.getStringExtra("playURI");
		url_table.add(playURI);
		url_nb++;
		Bundle b = intent.getExtras();
		outMessenger = (Messenger)b.get("MESSENGER");
		url_tot = b.getInt("urlNb");
		// Places aplayerMessenger in the intent under "APLAYERMESSENGER".
		intent.putExtra("APLAYERMESSENGER", aplayerMessenger);
		MCAST_CHANNEL = b.getInt("MCAST_CHANNEL");
		// Channels 4..6 are the audio entries of MCAST_CHANNELS, and the task gets a zero-based
		// index: MCAST_CHANNEL 5 sends "1", which maps to "Audio2".
		if (MCAST_CHANNEL > 3 && MCAST_CHANNEL < 7) {
			new SendAudioChannelRequest().execute(Integer.toString(MCAST_CHANNEL - 4));
		}
		
		settingsAu = context.getSharedPreferences(PREFS_CLIENT_MUSIC, 0);
		settingsAu.edit(); 
		
		// Any ATRANDOM value above 0 turns on shuffled play order.
		index = settingsAu.getInt("ATRANDOM", 0);
		if (index>0) atRandom = true; 
		else atRandom = false;
		
		//load all URLs
		url= "URL";
		url_table = new ArrayList<String>();
		index=0;
		// Reads keys URL0000, URL0001 and onward until the first missing key, whose default "null"
		// ends the loop. With URL0000 and URL0001 stored, index goes 0, 1, 2, the read of URL0002
		// returns "null", and url_nb becomes 2. A gap in the numbering stops loading there.
		while (!url.equals("null")) {
			String indexString = String.format("%04d", index);
			url = settingsAu.getString("URL"+indexString, "null");
			index++;
			if (!url.equals("null")) url_table.add(url);
		}
		url_nb = url_table.size();
		
		// numbers holds the play order as indexes into url_table: 0..url_nb-1, shuffled when
		// atRandom is set. Each URL the owner adds later is appended at the end.
		for ( int i=0; i < url_nb; i++) {
			numbers.add(i);
		}
		if (atRandom) 
			Collections.shuffle(numbers, new SecureRandom());
		

		if (url_nb>0) {
			playURI = url_table.get((int) numbers.get(0)); 
		}
		
		// Starts at the first position of the play order, which in shuffled mode may be any stored
		// entry.
		if (url_nb>0) {
			playURI = url_table.get((int) numbers.get(0)); 
			url_cur = 0;
		}
		
		// Tells the owner which URL is about to load.
		msg = Message.obtain(null, APLAYER_CONNECTING_STARTED, 0, 0, playURI);
		try { outMessenger.send(msg); } 
		catch (RemoteException e) { cancel(); }
		
		// cancel() only dismisses the dialog; the method carries on with the same playURI.
		if (playURI.length()<5) {
			Log.v(LOGTAG,"playURI is certainly too short : "+playURI);
			cancel();
		}
			
		// The title is the text after the last '/', fully URL-decoded here (percent escapes and
		// '+'), whereas the track-switch paths below only turn %20 into spaces.
		filename= playURI.substring(playURI.lastIndexOf('/')+1);	
		
		texttitle = URLFragmentDecode(filename);
		
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager==null) Log.v(LOGTAG,"audioManager can NOT be get from context");
		
		// Volume keys adjust the music stream while this dialog has focus.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		a0LinearLayout = (LinearLayout) this.findViewById(R.id.a0Layout);
		
		a0LinearLayout.setOnKeyListener(keyListener);
		a0LinearLayout.setOnTouchListener(viewTouchListener);
		a0LinearLayout.setOnFocusChangeListener(focusChangeListener);
      
        volumeSeekbar = (SeekBar)findViewById(R.id.avolume);
        // The bar spans 0 to the music stream's maximum volume and starts at its current level;
        // each change is applied with flags 0, so no system volume UI is shown.
        volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}});
		
        mediaPlayer = new MediaPlayer();
		
		ap = this;
		
		if (mediaPlayer != null) {

			try {
					// Completion advances to the next track through the handler and prepared
					// starts playback; errors and info are only logged.
					mediaPlayer.setOnCompletionListener(AudioPlayer.this);
					mediaPlayer.setOnErrorListener(this);
					mediaPlayer.setOnInfoListener(this);
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnSeekCompleteListener(this);
			} catch (Exception e) {}
		}

		LinearLayout mButtonLayout = (LinearLayout) findViewById(R.id.abuttonLayout);
		mPlay =  (ImageButton) findViewById(R.id.aplay);
		mPause =  (ImageButton) findViewById(R.id.apause);
		mReset =  (ImageButton) findViewById(R.id.areset);
		mStop =  (ImageButton) findViewById(R.id.astop);
		
		mPlay.setOnClickListener(new View.OnClickListener()   {
			public void onClick(View v)  {
				// Exceptions are swallowed, so pressing play in a state that cannot start does
				// nothing.
				try {mediaPlayer.start();}
	        	catch (Exception e) {}
			}    

		});

		mPause.setOnClickListener(new View.OnClickListener()  {
			public void onClick(View v)  {
				if (mediaPlayer != null)
	        	try {mediaPlayer.pause();} 
	        	catch (Exception e) {}
			}    
		});

		mReset.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)  {
				
				// Steps back one entry while one is left; on the first entry it only rewinds. It
				// maps url_cur through the numbers order.
				if (url_cur>0) {
					
					playingwitharrows = true;

					url_cur--;
					playURI = url_table.get((int) numbers.get(url_cur));
					filename= playURI.substring(playURI.lastIndexOf('/')+1);	
					resultStr = new StringBuilder();
					// Needs a filename of at least two characters. Example: "a%20b.mp3" (length 9)
					// loops while index < 7, appends 'a', turns positions 1 to 3 into a space,
					// appends 'b', '.', 'm', and the last two characters are then appended, giving
					// "a b.mp3".
					char[] strChar = filename.toCharArray();
					cursor = filename.length();
					index =0;
					while (index < cursor-2) // turn each %20 into a space
					{
						if (strChar[index]=='%' && strChar[index+1]=='2' && strChar[index+2]=='0') {
							resultStr.append(' ');  
							index =index+2;
						}
						else resultStr.append(strChar[index]);  
						index++;
					} 
					resultStr.append(strChar[cursor-2]);  
					resultStr.append(strChar[cursor-1]);  
					texttitle = resultStr.toString();
					TitleText.setText(texttitle);
					
					
					// reset returns the player to idle, which setDataSource requires; on
					// IllegalStateException it resets once more and retries, cancelling the dialog
					// if that fails too.
					mediaPlayer.reset();
					
					try {
						
						mediaPlayer.setDataSource(playURI);
						
					} catch (IllegalArgumentException e) {
						Log.v(LOGTAG,"mediaPlayer setDataSource error IllegalArgumentException " + e.getMessage());
					} catch (IllegalStateException e) {
						Log.v(LOGTAG,"mediaPlayer setDataSource error IllegalStateException " + e.getMessage());
						mediaPlayer.reset();
						try {
							
							mediaPlayer.setDataSource(playURI);
							
						} catch (IOException e2) {cancel();} 
						catch (IllegalStateException e2) {cancel();}
						
					} catch (IOException e) {
						Log.v(LOGTAG,e.getMessage());
					}
					try {
						// Preparation is asynchronous; onPrepared starts the new track.
						mediaPlayer.prepareAsync();

					} catch (IllegalStateException e) {Log.v(LOGTAG,"mediaPlayer prepareAsync error " + e.getMessage());}

					ap.show();
					
				}
				else { 
					// On the first entry there is nothing to go back to, so the current track
					// restarts.
					if (mediaPlayer != null) mediaPlayer.seekTo(0); 
				}
			}
		});
		mStop.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (mediaPlayer != null) { mediaPlayer.stop(); }

				// Unlike onStop, this 2013 message carries no URL in obj.
				msg = Message.obtain(null, 2013);
				try {outMessenger.send(msg);}
				catch (RemoteException e) {cancel();}

				cancel();
			}
		});
		
		TitleText = (TextView) findViewById(R.id.atitletext);
		TitleText.setText(texttitle);

		// Stream type is set before setDataSource, and the session id is kept for
		// getAudioSessionId and the visualizer.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		audioSessionId = mediaPlayer.getAudioSessionId();
		
		try {
			// No surface: audio only.
			mediaPlayer.setSurface(null);
			mediaPlayer.setDataSource(playURI);
			
		} catch (IllegalArgumentException e) {
			
			// Each data-source failure tells the owner APLAYER_ENDING_WITH_ERROR with the URL and
			// cancels; prepareAsync below is still called and its IllegalStateException only
			// logged.
			msg = Message.obtain(null, APLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
			try { outMessenger.send(msg); }
			catch (RemoteException e1) { cancel(); }
			
			cancel();
		} catch (IllegalStateException e) {
			
			msg = Message.obtain(null, APLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
			try { outMessenger.send(msg); }
			catch (RemoteException e1) { cancel(); }
			
			cancel();
			
		} catch (IOException e) {
			
			msg = Message.obtain(null, APLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
			try { outMessenger.send(msg); }
			catch (RemoteException e1) { cancel(); }
			
			cancel();
		}

		try {
			mediaPlayer.prepareAsync();

		} catch (IllegalStateException e) {Log.v(LOGTAG,"mediaPlayer prepareAsync error " + e);}
		// Must come after the player exists, since the Visualizer attaches to its audio session.
		setupVisualizerFxAndUI();

	}
    

    @SuppressWarnings("deprecation")
	@Override
    public void surfaceCreated(SurfaceHolder holder) {
    	
		// On any failure to start preparation the owner gets APLAYER_ENDING_WITH_ERROR with the
		// URL and the dialog cancels.
		try {
			mediaPlayer.prepareAsync();
		
		} catch (IllegalStateException e) {
			 
			msg = Message.obtain(null, APLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
			try { outMessenger.send(msg); }
			catch (RemoteException e1) { cancel(); }
			
			cancel();
		} catch (Exception e) {
			msg = Message.obtain(null, APLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
			try { outMessenger.send(msg); }
			catch (RemoteException e1) { cancel(); }
			
			cancel();
		}
    }
    
    /**
     * Returns the id captured in onCreate; it is not read again after a reset.
     */
    public int getAudioSessionId() { return audioSessionId; }
    
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
    }

	@Override
	public void onPrepared(MediaPlayer arg0) {
		// Starts playback as soon as any prepareAsync finishes, for the first track and for every
		// switch.
		arg0.start();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer arg0, int arg1, int arg2) {
	}
	
	@Override
	public boolean onInfo(MediaPlayer arg0, int what, int extra) {

		switch (what) {
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			Log.v(LOGTAG,"Media Info, Media Info Bad Interleaving " + extra);
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			Log.v(LOGTAG,"Media Info, Media Info Not Seekable " + extra);
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			Log.v(LOGTAG,"Media Info, Media Info Unknown " + extra);
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			Log.v(LOGTAG,"MediaInfo, Media Info Video Track Lagging " + extra);
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			Log.v(LOGTAG,"MediaInfo, Media Info Metadata Update " + extra);
			break;
		}
		// Returning false means the info is not marked as handled.
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer arg0) {
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Posts through the messenger rather than calling the handler, so the switch runs as a
		// separate message after this callback returns.
		msg = Message.obtain(null, LOCAL_NEXT_URL);
		if (aplayerMessenger!= null)
			try {aplayerMessenger.send(msg);}
			catch (RemoteException e) {cancel();}
        

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.v(LOGTAG,"Media Error, Server Died " + extra);
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Log.v(LOGTAG,"Media Error, Error Unknown " + extra);
			break;
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion and playback does not advance to the next URL.
		return true;
	}


	@Override
	public boolean canPause() {
		// MediaPlayerControl answers: pausing and seeking always allowed, buffer percentage always
		// 0.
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
	public int getCurrentPosition() {
		// Reports 0 when the player throws, for example after it has been released.
		int pos =0;
		try { 
			pos = mediaPlayer.getCurrentPosition();
		} catch (Exception e) {}
		return pos;
	}

	@Override
	public int getDuration() {
		int pos =0;
		try { 
			pos = mediaPlayer.getDuration();
		} catch (Exception e) {}
		return pos;
	}

	@Override
	public boolean isPlaying() {
		boolean playing =false;
		try { 
			playing = mediaPlayer.isPlaying();
		} catch (Exception e) {}
		
		return playing;
	}

	@Override
	public void pause() {
		if (mediaPlayer.isPlaying()) {
			try { mediaPlayer.pause(); }
			catch (Exception e) {}
		}
	}

	@Override
	public void seekTo(int arg0) {
		try { mediaPlayer.seekTo(arg0); }
		catch (Exception e) {}
	}

	@Override
	public void start() {
		try { mediaPlayer.start(); }
		catch (Exception e) {}
	}

    /**
     * Runs every message posted to aplayerMessenger, whether from the owner, onCompletion or the
     * two background tasks, on the dialog's thread.
     */
    public class incomingHandler extends Handler {
    	int arg1;
    	int arg2;
    	
    	public void handleMessage(Message msg) 
    	{
    		// For AUDIOCHANNEL_OK, arg1 is the HTTP status and arg2 the channel index.
    		arg1 = msg.arg1;
    		arg2 = msg.arg2;
    		
    		switch (msg.what) {
    		
    		case AUDIOCHANNEL_OK:
    			
    			if (msg.obj != null && msg.obj instanceof String) {
    				String message = (String) msg.obj;
    			}
    			//start listening for subscribe channel
    			if (arg2>=0 && arg2 <3 ) {
    				
    				channelReceiver = new receiveMulticast();
    				// on the pool: it runs until the channel ends, and the image viewer's tasks queue on the serial executor
    				channelReceiver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MCAST_AUDIO_CHANNELS[arg2]);
    			}
    			break;
    			
    		case AUDIOCHANNEL_ERROR:
    			
    			if (msg.obj != null && msg.obj instanceof String) {
    				String message = (String) msg.obj;
    			}
    			// The owner first gets 2013 without a URL, then onStop sends 2013 again with
    			// playURI, so two notices go out.
    			msg = Message.obtain(null, 2013);
    			if (outMessenger != null)
    				try { outMessenger.send(msg); }
    				catch (RemoteException e) {
    					onStop();
    					cancel();
    				}
    			onStop();
    			cancel();
    			break;
    			
			case MAINACTIVITY_ASK_TO_STOP:
				
				// receiveMulticast always sends the String "OK", which meets this test.
				if (msg.obj != null && msg.obj instanceof String) {
    				mediaPlayer.release();
    				cancel();
    			}
				break;

			case MAINACTIVITY_NEXT_URL:
				
				if (msg.obj != null && msg.obj instanceof String) {
    				String message = (String) msg.obj;
    				// A URL longer than 10 characters replaces the current track at once; it is
    				// not queued behind it.
    				if (message.length()>10) 
    				{
    					playingwitharrows = false;
    					playURI = message;
    					filename= playURI.substring(playURI.lastIndexOf('/')+1);	
    					resultStr = new StringBuilder();
    					char[] strChar = filename.toCharArray();
    					cursor = filename.length();
    					index =0;
    					while (index < cursor-2) // turn each %20 into a space
    					{
    						if (strChar[index]=='%' && strChar[index+1]=='2' && strChar[index+2]=='0') {
    							resultStr.append(' ');  
    							index =index+2;
    						}
    						else resultStr.append(strChar[index]);  
    						index++;
    					} 
    					resultStr.append(strChar[cursor-2]);  
    					resultStr.append(strChar[cursor-1]);  
    					texttitle = resultStr.toString();
    					TitleText.setText(texttitle);
    					
    					// reset before loading, and the stream type is set again before
    					// setDataSource.
    					mediaPlayer.reset();

    					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    					try {
    						mediaPlayer.setDataSource(playURI);
    					} catch (IllegalArgumentException e) {
    						msg = Message.obtain(null, APLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
    						try { outMessenger.send(msg); }
    						catch (RemoteException e1) { cancel(); }
    						
    						
    						cancel();
    					} catch (IllegalStateException e) {
    						mediaPlayer.reset();
    						try {
    							mediaPlayer.setDataSource(playURI);
    						} catch (IOException e2) {cancel();}
    						catch (IllegalStateException e2) {cancel();}
    					} catch (IOException e) {
    						msg = Message.obtain(null, APLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
    						try { outMessenger.send(msg); }
    						catch (RemoteException e1) { cancel(); }
												
    						Log.v(LOGTAG,e.getMessage());
    						cancel();
    					}
    					
    					try {mediaPlayer.prepareAsync();} 
    					catch (IllegalStateException e) {Log.v(LOGTAG,"mediaPlayer prepareAsync error " + e);}
							
    					ap.show();
    					// The new URL gets the next url_table slot, and its index is appended to
    					// numbers.
    					url_table.add(playURI);
    					numbers.add(url_table.size() - 1);
						url_nb++;
						url_cur++;
                
    				}
    			}
    			
				
				break;
				
			case LOCAL_NEXT_URL: 
				// Advance first, then test: with 3 entries and url_cur at 2, it becomes 3, fails
				// the bound and takes the end branch.
				url_cur++;
				
				if (url_cur < url_table.size()) { 
					
					cursor = (int) numbers.get(url_cur);
					// Clamps an index from numbers that points past url_table to the last entry.
					if (cursor >= url_table.size()) cursor= url_table.size()-1; 
					
					playURI = url_table.get(cursor); 
					filename = playURI.substring(playURI.lastIndexOf('/') + 1);
					resultStr = new StringBuilder();
					char[] strChar = filename.toCharArray();
					cursor = filename.length();
					index = 0;
					while (index < cursor - 2) // turn each %20 into a space
					{
						if (strChar[index] == '%' && strChar[index + 1] == '2'&& strChar[index + 2] == '0') {
							resultStr.append(' ');
							index = index + 2;
						} else
							resultStr.append(strChar[index]);
						index++;
					}
					resultStr.append(strChar[cursor - 2]);
					resultStr.append(strChar[cursor - 1]);
					texttitle = resultStr.toString();
					TitleText.setText(texttitle);			
				
					mediaPlayer.reset();
					
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					
					try {
						mediaPlayer.setDataSource(playURI);
					} catch (IllegalArgumentException e) {
						msg = Message.obtain(null, APLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
						try { outMessenger.send(msg); }
						catch (RemoteException e1) { cancel(); }
						
						cancel();
					} catch (IllegalStateException e) {
						mediaPlayer.reset();
						try {
							mediaPlayer.setDataSource(playURI);
						} catch (IOException e2) {cancel();}
						catch (IllegalStateException e2) {cancel();}
					} catch (IOException e) {
						msg = Message.obtain(null, APLAYER_ENDING_WITH_ERROR, 0, 0, playURI);
						try { outMessenger.send(msg); }
						catch (RemoteException e1) { cancel(); }
												
						cancel();
					}
		
					try {
						mediaPlayer.prepareAsync();
		
					} catch (IllegalStateException e) {
						Log.v(LOGTAG,"mediaPlayer prepareAsync error " + e);
					}
					
					ap.show();
					
					
				
				} else {
					
					// End of the list: the player is stopped and released, the owner gets 2013,
					// and the dialog is dismissed.
					if (mediaPlayer != null){
						mediaPlayer.stop();
						mediaPlayer.release();
					}
					
					msg = Message.obtain(null, 2013);
					try { outMessenger.send(msg); }
					catch (RemoteException e) { cancel(); }
					
					ap.dismiss();
					cancel();
				}
				
    			break;
    		}
			
			
    	}
    }// incomingHandler
    
    /**
     * DPAD center focuses and selects the view, moves focus to a TextView held in its tag if any,
     * and consumes the key; other keys are logged and left unconsumed.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (v != null) {
                	boolean hasFocus = true;
                	v.requestFocus();
                    v.setSelected(hasFocus); 
                	
                	TextView dataView = (TextView) v.getTag();
                    if(dataView != null) {
                    	dataView.requestFocus();
                    	String url = dataView.getText().toString();
                    }
                    return true;
                }
            }
            Log.v(LOGTAG, "on key listener: " + (char) event.getUnicodeChar());

            return false;
        }   
    };
    
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()  {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.v(LOGTAG,"onFocusChangeListener: ");
            // A non-null window token means the layout is attached; gaining focus then triggers
            // its click handling.
            if(hasFocus && a0LinearLayout.getWindowToken() != null) {
            	a0LinearLayout.performClick();
            }
        }
    };
    
    View.OnTouchListener viewTouchListener = new View.OnTouchListener() 
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.v(LOGTAG, "on TOUCH listener: " + event.getAction());
			// Returning false leaves touch events to the rest of the view hierarchy.
			return false;
		} 
    };
    
    /**
     * Adds a VisualizerView of 198 by 82 dp to the graphic layout and attaches a Visualizer to the
     * player's session. If the Visualizer cannot be created, the failure is logged and the view
     * stays blank. The capture size is the smallest supported and the rate the highest; only
     * waveform data is drawn.
     */
    @SuppressWarnings("deprecation")
	private void setupVisualizerFxAndUI() {

    	
    	mLinearLayout = (LinearLayout) findViewById(R.id.a2graphicLayout);
        mVisualizerView = new VisualizerView(context);
        
        mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(
				density_DPI*198/160, density_DPI*82/160));
        mLinearLayout.addView(mVisualizerView);
        try {
				mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
			} catch (UnsupportedOperationException e) {
				Log.v(LOGTAG,"mVisualizer Unsupported Operation: " + e.getMessage());
			} catch (RuntimeException e) {
				Log.v(LOGTAG,"mVisualizer Runtime Exception: " + e.getMessage());
			} catch (Exception e) {
				
				Log.v(LOGTAG,"mVisualizer can NOT be started " + e.getMessage());
			}
        
        if (mVisualizer != null) {
        	try {
        		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            	mVisualizer.setDataCaptureListener(
            		new Visualizer.OnDataCaptureListener() {
            			public void onWaveFormDataCapture(Visualizer visualizer,
            				byte[] bytes, int samplingRate) {
            				// Hands each waveform capture to the view, which redraws from it.
            				mVisualizerView.updateVisualizer(bytes);
            			}
            			public void onFftDataCapture(Visualizer visualizer,
            					byte[] bytes, int samplingRate) {}
            			}, Visualizer.getMaxCaptureRate(), true, true);
            	
            	mVisualizer.setEnabled(true);
        	}
        	catch (Exception e) {
				
			}
        	
        }
    	
    	
    }

    /**
     * Draws the latest waveform capture as connected line segments.
     */
    class VisualizerView extends View {
		
    	private byte[] mBytes;
    	private float[] mPoints;
    	private Rect mRect = new Rect();
    	
    	private Paint mForePaint = new Paint();
    	
    	public VisualizerView(Context applicationContext) {
			super(applicationContext);
			init();
			
		}
    	private void init() {
			mBytes = null;
			mForePaint.setStrokeWidth(1f);
			mForePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mForePaint.setAntiAlias(true);
			mForePaint.setColor(Color.rgb(0, 128, 255));
		}
    	
    	public void updateVisualizer(byte[] bytes) {
			// Keeps only the newest array; onDraw reads it later, after invalidate.
			mBytes = bytes;
			invalidate();
		}
    	
    	@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if (mBytes == null) {return;}

			// Four floats (x0, y0, x1, y1) per segment; the array is reallocated only when a
			// longer capture arrives.
			if (mPoints == null || mPoints.length < mBytes.length * 4) {
				mPoints = new float[mBytes.length * 4];
			}

			// Drawing area of 198 by 80 dp at the top left of the view.
			mRect.set(0, 0, density_DPI*198/160, density_DPI*80/160);

			// Waveform bytes are unsigned with 128 as silence; adding 128 and casting to byte
			// centres them on 0. With height 100: raw 0x80 gives 0, so y = 50; raw 0xFF gives 127,
			// so y = 50 + 127*50/128 = 99; raw 0x00 gives -128, so y = 0.
			for (int i = 0; i < mBytes.length - 1; i++) {
				// Samples are spread evenly across the width: sample i sits at width*i/(n-1), so
				// the last sample reaches the right edge.
				mPoints[i * 4] = mRect.width() * i / (mBytes.length - 1);
				mPoints[i * 4 + 1] = mRect.height() / 2 +
					((byte) (mBytes[i] + 128)) * (mRect.height() / 2) / 128;
				mPoints[i * 4 + 2] = mRect.width() * (i + 1) / (mBytes.length - 1);
				mPoints[i * 4 + 3] = mRect.height() / 2 +
					((byte) (mBytes[i + 1] + 128)) * (mRect.height() / 2) / 128;
			}

			// drawLines takes the points four at a time, one segment each.
			canvas.drawLines(mPoints, mForePaint);
		}
    	
    }
    
	/**
	 * Decodes percent escapes as UTF-8 and turns '+' into spaces; returns "" if UTF-8 is
	 * unsupported. A malformed escape throws IllegalArgumentException to the caller.
	 */
	public String URLFragmentDecode(String fragment) {
		
		String decode ="";
		
		try {
			decode = URLDecoder.decode(fragment, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.v(LOGTAG,"URLdecoder Unsupported Encoding");
		}
		
		return decode;
    }
	
    /**
     * Joins one audio multicast group on MCAST_PORT and reads datagrams until one arrives empty
     * or a receive fails.
     * It always ends by posting MAINACTIVITY_ASK_TO_STOP to this dialog.
     */
    @SuppressWarnings("null")
	public class receiveMulticast extends AsyncTask<String, Void, Boolean> {
    	
    	int DGRAM_LENGTH = 512;
    	/**
    	 * Receive buffer size; longer datagrams are truncated to it.
    	 */
    	int BUFFER_LENGTH = 32768;
	    
    	InetAddress inet = null;
    	InetAddress origin = null;
	    MulticastSocket socket = null;
	    
	    String server_url = "";
	    String url_txt = "http://";
	    String MCAST_ADDR="";
	    
	    URL u = null;
	    URLConnection urlConnection = null;
	    /**
	     * Datagrams that begin with these markers are control messages, not payload.
	     */
	    byte[] start = (new String("START_STREAM ")).getBytes(Charset.forName("UTF-8")); 
	    byte[] stop = (new String("STOP_STREAM ")).getBytes(Charset.forName("UTF-8"));
	    
		@Override
		protected Boolean doInBackground(final String... params) {
			
			if (params.length>0) {
				
				MCAST_ADDR = params[0];
				Log.v(LOGTAG,"receiveMulticast starting "+MCAST_ADDR);
				
				try {
					// If the group address does not resolve, inet stays null and the task goes
					// straight to the stop message.
					inet = InetAddress.getByName(MCAST_ADDR);
				} catch (final UnknownHostException e1) {
				}

				int length = 0;
				byte[] buffer = new byte[BUFFER_LENGTH];
				final DatagramPacket packet = new DatagramPacket(buffer,buffer.length);
		       
				if (inet != null) {
			       
					try 
					{
						socket = new MulticastSocket( MCAST_PORT );
					
						if (socket != null) {
							// With a 2000 ms timeout, a silent group makes the first receive
							// throw; the outer catch closes the socket and the stop message is
							// still sent.
							socket.setSoTimeout(2000);
							socket.joinGroup(inet);
							socket.receive(packet);
							length = packet.getLength();
						
							// Runs while the last datagram had data and the task is not cancelled;
							// a failed receive inside breaks out so the group is left and the
							// socket closed.
							while (length >0 && !isCancelled())
							{
								try {
									socket.receive(packet);
								} catch (final Exception e) {
									Log.v(LOGTAG,"receiveMulticast  " + MCAST_ADDR + " Exception "+e.toString());
									break;
								}

								length = packet.getLength();
								origin = packet.getAddress();
								final String originaddr = origin.getHostAddress();
								final byte[] data = packet.getData();
								// copyOfRange reads from the full receive buffer, so this prefix
								// test works even for datagrams shorter than the markers.
								if (length > 0 && !Arrays.equals(Arrays.copyOfRange(data, 0, start.length),start)
										&& !Arrays.equals(Arrays.copyOfRange(data, 0, stop.length),stop))
								{
									try {
										final DataInputStream dataInputStream = new DataInputStream ( new ByteArrayInputStream( 
												packet.getData(), packet.getOffset (), packet.getLength() ));
									} catch (final Exception e) {
									}
								}
							}

							socket.leaveGroup(inet);
							socket.close();

							
						}
						
					} catch (final IOException e) {
						if (socket != null) socket.close();
						Log.v(LOGTAG,"receiveMulticast Received IOException"); 
					}

					
				}
			
			}
			
			
			// The String obj is what lets the handler release the player and close.
			Message msg = Message.obtain(null, MAINACTIVITY_ASK_TO_STOP, 0, 0 ,"OK");
			if (aplayerMessenger != null)
				try { aplayerMessenger.send(msg); }
				catch (RemoteException e) {}
				
			return false;
		}
	}
    
    /**
     * Set from the intent in onCreate; values 4 to 6 select the audio entries of MCAST_CHANNELS.
     */
    private static int MCAST_CHANNEL=0;
	private static String[] MCAST_CHANNELS =  { "None", "Video1", "Video2", "Video3", "Audio1","Audio2", "Audio3", "Image1", "Image2","Image3" };
	/**
	 * The multicast groups, indexed by the channel number returned in AUDIOCHANNEL_OK's arg2.
	 */
	private static String[] MCAST_AUDIO_CHANNELS =  { 	"239.255.147.121", "239.255.147.122", "239.255.147.123" };
	private static String[] MCAST_AUDIO_CHANNELS_HEADERS =  { 	"", "", "" };
	private static String[] MCAST_AUDIO_CHANNELS_MSGS =  { 	"", "", "" }; 
	private static int MCAST_PORT = 27192; 
	/**
	 * Hold the last server reply: headers joined with "|" and the body text.
	 */
	private static String AUDIO_CHANNELS_HEADERS = "";
	private static String AUDIO_CHANNELS_MSG = "";
    
	public class SendAudioChannelRequest extends AsyncTask<String, Void, Boolean> {

		int chan = 0;
		String ChanName = MCAST_CHANNELS[4];
		URL base_url = null;
		URL url = null;
		HttpURLConnection urlConnection = null;
		String Response = "";
		int rc =0;
		
		@Override
		protected Boolean doInBackground(final String... params) 
		{	
			Message msg; // this task's own, not the dialog's field
			
			if (params.length > 0) { 
				chan = Integer.parseInt( params[0] ); 
				ChanName = MCAST_CHANNELS[chan+4]; 
			}
			
			try {
				url = new URL("http://" + localIPA + ":" + port + "/" + "AudioM?chan=" + chan + "&name=" + ChanName);
				
				Log.v(LOGTAG, "VideoM? Request Get  " + ChanName);

				urlConnection = (HttpURLConnection) url.openConnection();
				
				if (urlConnection != null) {
					urlConnection.setRequestMethod("GET");
					urlConnection.setRequestProperty("Content-Type","text/xml; charset=utf-8");
					urlConnection.setDoInput(true);
				}

				// getResponseCode sends the request and waits for the status.
				rc = urlConnection.getResponseCode();
			
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK || urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					Log.v(LOGTAG, "SendVideoRequest Get RC= "+ urlConnection.getResponseCode());
					String headervalue="";
					
					Map<String, List<String>> map = urlConnection.getHeaderFields();
					if (map != null) {
						
						AUDIO_CHANNELS_HEADERS = "";
						
						for (Map.Entry<String, List<String>> entry : map.entrySet()) {
							// Each header becomes "Key: [values]", with "|" between them; the
							// status line appears under a null key.
							if ( AUDIO_CHANNELS_HEADERS.length() > 0 ) AUDIO_CHANNELS_HEADERS = AUDIO_CHANNELS_HEADERS+"|"+entry.getKey() + ": " + entry.getValue();
							else AUDIO_CHANNELS_HEADERS = AUDIO_CHANNELS_HEADERS+entry.getKey() + ": " + entry.getValue();
						}
						
						if (map.get("DURATION") != null) headervalue = map.get("DURATION").get(0);
						
						try {
						BufferedReader in;
						StringBuilder responseStrBuilder = new StringBuilder();
						in = new BufferedReader( new InputStreamReader( urlConnection.getInputStream() )); 

						String inputStr;
						while ((inputStr = in.readLine()) != null) {
							responseStrBuilder.append(inputStr + "\n");
						}
						in.close();
						Response = responseStrBuilder.toString();
						AUDIO_CHANNELS_MSG = Response;

						} catch (final FileNotFoundException e) {
							Log.v(LOGTAG, "SendVideoRequest Get file not found  " + e.toString());
						}	
					}
					// arg1 carries the HTTP status and arg2 the channel, whose group in
					// MCAST_AUDIO_CHANNELS the AUDIOCHANNEL_OK handler joins.
					msg = Message.obtain(null, AUDIOCHANNEL_OK, rc, chan, Response );
					if (aplayerMessenger != null)
					
					try { aplayerMessenger.send(msg); }
					catch (RemoteException e) {}
					
				}
				else
				{
					Log.v(LOGTAG, "SendVideoRequest Failed to connect RC= " + urlConnection.getResponseCode());
					
					msg = Message.obtain(null, AUDIOCHANNEL_ERROR );
					if (aplayerMessenger != null)
						try { aplayerMessenger.send(msg); }
						catch (RemoteException e) {}
				}
			} catch (final Exception e) {
				Log.v(LOGTAG, "SendDialRequest Exception " + e.toString());
			}
			return false;
		}
	}
	
	/**
	 * Source of the local server address and port, read once in onCreate.
	 */
	private ServiceParams srvparms;
	
	/*
	 * Display density of the physical screen in dpi.
	 */
	private int density_DPI = 0;
}
