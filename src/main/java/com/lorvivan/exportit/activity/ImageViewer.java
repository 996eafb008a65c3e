/*
 * Shows a full-screen slideshow of images in a translucent dialog. The images come either from
 * HTTP URLs stored in shared preferences, optionally shuffled, or from datagrams on one of three
 * multicast image channels after a request to a server on the loopback address. Background tasks
 * never touch the view: they post codes to the dialog's own Messenger. Its handler chains one
 * download after the last, appends each scaled bitmap to bitmap_table and advances the display on
 * a timer. Taps and D-pad keys step through bitmap_table, pause the timer or close, and the
 * closing paths send code 3003 to the caller's Messenger.
 */
package com.lorvivan.exportit.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvivan.exportit.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Built around the caller's Intent, which onCreate reads for MESSENGER, urlNb, MCAST_CHANNEL,
 * playURI and ImageDisplayDelay; the dialog also owns the Messenger its tasks report to.
 */
public class ImageViewer extends Dialog {

   public static final String LOGTAG = "eXport-it-ImageViewer";
   /**
    * Codes 7000 and 7001 arrive from the caller through imageviewerMessenger; 7002 to 7005 are
    * posted by this class to itself, so task results and timer ticks are handled by
    * incomingHandler in the order they arrive.
    */
   public static final int MAINACTIVITY_ASK_TO_STOP = 7000;
   public static final int MAINACTIVITY_NEXT_URL = 7001;
   public static final int LOCAL_NEXT_URL = 7002;
   public static final int LOCAL_BITMAP_ADDED = 7003;
   public static final int LOCAL_SHOW_NEXT_BITMAP = 7004;
   public static final int LOCAL_STOP = 7005;



   /**
    * Results of SendImageChannelRequest; OK always carries the HTTP status in arg1 and the channel
    * index 0 to 2 in arg2, while the ERROR sent for a non-200 status leaves both at 0.
    */
   public static final int IMAGECHANNEL_OK = 8001;
   public static final int IMAGECHANNEL_ERROR = 8002;


   /**
    * Preferences file read in onCreate: keys URL0000, URL0001 and on hold the stored URL list, and
    * ATRANDOM above zero turns shuffling on.
    */
   public static final String PREFS_CLIENT_IMAGES = "eXport-itClientImages";
   private SharedPreferences settingsIm;


   private int Width;
   private int Height;

   /**
    * First holds the ATRANDOM value, then counts keys while the URL list is read.
    */
   private int urlIndex;
   /**
    * URLs in stored order; numbers holds the order they are shown in, so
    * url_table.get(numbers.get(url_cur)) is the URL being loaded.
    */
   ArrayList<String> url_table = new ArrayList<String>();;
   ArrayList<Bitmap> bitmap_table = new ArrayList<Bitmap>();;
   /**
    * url_tot is the caller's urlNb and ends the timed show once bitmap_cur reaches it; bitmap_cur
    * is the slot the next timed step shows, and bitmap_tot is the size of bitmap_table as of the
    * last LOCAL_BITMAP_ADDED.
    */
   public int url_nb=0;
   public int url_cur=0;
   public int url_tot=0;
   public int bitmap_cur=0;
   public int bitmap_tot=0;
   Message msg;
   /**
    * Caller's Messenger from the MESSENGER extra; being static, it is replaced for every instance
    * whenever another viewer runs onCreate.
    */
   private static Messenger outMessenger;
   /**
    * Play order as indexes into url_table, filled 0..n-1 and shuffled when ATRANDOM is set.
    */
   private ArrayList<Integer> numbers = new ArrayList<Integer>();
   boolean last_reached = false;

   /**
    * The caller's channel number: 7, 8 or 9 select image channels 0, 1 or 2, and any other value
    * selects the stored URL list.
    */
   private static int MCAST_CHANNEL;
   private static int MCAST_PORT = 27192;

   private Bitmap bitmap;

   /**
    * Inbox for all local and task messages, also handed back in the Intent as
    * IMAGEVIEWERMESSENGER; the handler has no explicit Looper, so it runs on the looper of the
    * thread that builds the dialog.
    */
   public final Messenger imageviewerMessenger =  new Messenger(new incomingHandler());

   private int text_size = 3;

   private boolean onKindle = false;
   private int kindleOffset = 0;

   private String[] menuItems = {"next", "previous", "pause", "exit"};


   String playURI;
   private String url="";
	private Resources res;
	private boolean atRandom;
	private int tempCount = 0;
	private int tempIndex;
	private boolean TimerRunning = false;
	/**
	 * Seconds each image stays before the timer steps on; 0 disables the timer, and being static,
	 * the last viewer's value applies to all.
	 */
	private static int imageDisplayDelay = 4;
	/**
	 * Carries the runnable for the timed show; removeCallbacks(runnable) on this handler is how
	 * every pause and close stops it.
	 */
	private Handler   handler = new Handler();
   /**
    * Times of the last down and up touch events; more than 1000 ms between them closes the viewer.
    */
   private long TouchDownTime = 0;
   private long TouchUpTime = 0;

   // multicast channel specifications
	private static String[] MCAST_CHANNELS = new String[]{"None", "Video1",
        "Video2", "Video3", "Audio1", "Audio2", "Audio3", "Image1", "Image2", "Image3"};
	/**
	 * Multicast groups for image channels 0 to 2; a channel index indexes here, and the index plus
	 * 7 indexes MCAST_CHANNELS for its name.
	 */
	private static String[] MCAST_IMAGE_CHANNELS = {"239.255.147.131", "239.255.147.132", "239.255.147.133"};
	private static String[] MCAST_IMAGE_CHANNELS_HEADERS = {"", "", ""};
	private static String[] MCAST_IMAGE_CHANNELS_MSGS = {"", "", ""};

   //Connection to local Server
   private String localIPA = "127.0.0.1";
   /**
    * Port of the local server that SendImageChannelRequest sends its request to, together with
    * localIPA.
    */
   private int port = ServiceParams.getPortNb();
   private InetAddress localIPAddress;

   /**
    * Written by SendImageChannelRequest with the response headers and body of the last channel
    * request.
    */
   private static String IMAGE_CHANNELS_HEADERS="";
   private static String IMAGE_CHANNELS_MSG="";


   private Dialog dialog = null;

   private Intent intent;
   private Context context;
   private String URL;
   private String description;
   private String title;
   boolean readyToPlay = false;
   private String wk_zone;

   private FrameLayout frameLayout = null;

   private int ImageWidth, ImageHeight;

   private ImageView webview;

   Display currentDisplay;


   /**
    * True when images come from a multicast channel; onCreate then starts no HTTP download.
    */
   private boolean onChannel = false;
   /** The channel's receiving task, cancelled when the viewer closes. */
   private receiveMulticast channelReceiver = null;

	/**
	 * Timer tick posted after each timed image: it only posts a message, so the actual step
	 * happens in incomingHandler like every other one.
	 */
	private Runnable runnable = new Runnable()
	{
		public void run()
		{
         // E.g. url_tot 3: the first show leaves bitmap_cur 1, ticks show slots 1 and 2 leaving 3,
         // and the next tick sees 3 >= 3 and posts LOCAL_STOP.
         if (bitmap_cur >= url_tot)
			{
				msg = Message.obtain(null, LOCAL_STOP);
				if (imageviewerMessenger != null)
				 {
					try
					{
					    imageviewerMessenger.send(msg);
					} catch (RemoteException rex) {
						onStop();
						cancel();
					}
				 }
			} else {
	        msg = Message.obtain(null, LOCAL_SHOW_NEXT_BITMAP);
	        if (imageviewerMessenger != null)
		    	{
								try
								{
									imageviewerMessenger.send(msg);
								} catch (RemoteException rex) {
										onStop();
										cancel();
								}
			  	}
			}
		}
	};

   /**
    * Only stores its arguments; the Intent is read in onCreate, so it must not be null by then,
    * and the translucent no-title theme gives the dialog no frame.
    */
   public ImageViewer (Context context, String title, String description, String uri, Intent intent) {
      super(context, android.R.style.Theme_Translucent_NoTitleBar);
      dialog = this;
      this.context = context;
      this.title = title;
      this.description = description;
      this.URL = uri;
      this.intent = intent;
   }

   /**
    * Reads the caller's extras, picks the image source, sizes the image box and wires input, then
    * starts the first download or the channel request and reports the first URL to the caller with
    * code 3000.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
   	super.onCreate(savedInstanceState);
   	
   	res = context.getResources();
   	
   	DisplayMetrics displaymetrics = new DisplayMetrics();
   	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


   	settingsIm = context.getSharedPreferences(PREFS_CLIENT_IMAGES, Context.MODE_PRIVATE);
   	settingsIm.edit();
      
      
	// In channel mode this Intent URL stays the only entry of url_table.
	playURI = intent.getStringExtra("playURI");

	// Defaults to 4 seconds when the Intent lacks ImageDisplayDelay.
	imageDisplayDelay = intent.getIntExtra("ImageDisplayDelay", 4);
    url_table.add(playURI);
    url_nb++;
    // Get the Messenger to communicate back to the main activity
    Bundle myExtras = intent.getExtras();
    // The Intent must carry extras here, since getExtras returns null for an Intent without any.
    outMessenger = (Messenger)myExtras.get("MESSENGER");
    // A missing urlNb gives 0, so the first timer tick after the first image closes the viewer.
    url_tot = myExtras.getInt("urlNb");
	intent.putExtra("IMAGEVIEWERMESSENGER", imageviewerMessenger);
    // E.g. 8 sends "1" to SendImageChannelRequest, which later leads to joining the second entry
    // of MCAST_IMAGE_CHANNELS.
    MCAST_CHANNEL = myExtras.getInt("MCAST_CHANNEL");

    //Setup url to display
    
    if ( (MCAST_CHANNEL > 6) && (MCAST_CHANNEL < 10) ) {
        (new SendImageChannelRequest()).execute(Integer.toString(MCAST_CHANNEL-7));
        onChannel = true;
    } else {
        onChannel = false;
        // ATRANDOM above zero turns shuffling on; urlIndex is then reset and reused as the key
        // counter.
        urlIndex = settingsIm.getInt("ATRANDOM", 0);
        if (urlIndex > 0) { atRandom = true; } else {atRandom = false; };
        url="URL";
        // Replacing url_table drops the Intent URL added above, so only stored URLs are shown in
        // this mode.
        url_table = new ArrayList<String>();;
        urlIndex = 0;
        String keyname = "";
        // Reads keys until the first missing one, whose default "null" ends the loop; a gap hides
        // every later key, e.g. keys 0, 1 and 3 give two URLs, and a stored value equal to the
        // text null also stops it.
        while (!url.equals("null"))
        {
            keyname = "URL";
            // %04d pads to four digits: index 7 gives key URL0007.
            keyname += String.format("%04d", urlIndex);
            url = settingsIm.getString(keyname, "null");
            urlIndex++;
            if (!(url.equals("null"))) { url_table.add(url); };
        };
        url_nb = url_table.size();
        // numbers starts as the identity order, so with shuffling off url_table is played as
        // stored.
        for (int i = 0; i < url_nb; i++) { numbers.add(i); };
        if (atRandom) {Collections.shuffle(numbers, new SecureRandom());};

        // With no stored URLs, playURI keeps the Intent value but url_table stays empty, so no
        // download starts below.
        if (url_nb > 0) {playURI = url_table.get(numbers.get(0)); url_cur = 0;}
    }

    
    
	setContentView(R.layout.imageviewer);
	// Width and Height start as the full display size in pixels and become the image box after the
	// device adjustment below.
	wm.getDefaultDisplay().getMetrics(displaymetrics);
	
	Height = displaymetrics.heightPixels;
	Width = displaymetrics.widthPixels;
	
	WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	
	params.copyFrom(getWindow().getAttributes());
	
	params.width = Width;
	params.height = Height;
      String manufacturer=Build.MANUFACTURER;
      String device=Build.DEVICE;
      String model=Build.MODEL;
      // On devices whose Build.MANUFACTURER equals this string, a per-model offset comes off the
      // longer side and 20 pixels off the shorter; e.g. an unlisted model (offset 87) with an
      // 800x1280 portrait display leaves 780x1193.
      if (manufacturer.equals("Amazon")) {
         onKindle = true;
         if (model.startsWith("KFAPW")) {
            kindleOffset = 175;
         } else if (model.startsWith("KFTHW")) {
            kindleOffset = 168;
         } else if (model.startsWith("KFSOW")) {
            kindleOffset = 112;
         } else if (model.startsWith("KFJW")) {
            kindleOffset = 130;
         } else if (model.startsWith("KFTT")) {
            kindleOffset = 113;
         } else {
            kindleOffset = 87;
         }
         if (Height > Width) {
            Width -= 20;
            Height -= kindleOffset;
         } else {
            Width -= kindleOffset;
            Height -= 20;
         }
	 }
	
	params.width = Width;
	params.height = Height;
	
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // The system UI change needs the device string to match as well, while the size offset above
      // depends on the manufacturer alone.
      if (manufacturer.equals("Amazon") && device.equals("Kindle")) {
         onKindle = true;
           this.getWindow().getDecorView().setSystemUiVisibility(2);
      }
      
      // The box every downloaded or received bitmap is scaled into.
      ImageWidth = Width;
      ImageHeight = Height;
      
      frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

	 // The ImageView that all bitmaps are shown in.
	 webview = (ImageView) findViewById(R.id.webviewImageDisplay);
  	 webview.setBackgroundColor(16777215);
  
	 webview.setLongClickable(true);
	 webview.setClickable(true);

	 // A hold over a second closes the viewer; a shorter tap in the left third steps back, in the
	 // right third steps forward, and in the middle pauses a running timer or, if paused, shows
	 // the next slot and restarts it. Returning true consumes every event.
	 webview.setOnTouchListener(new View.OnTouchListener()
  	{
  	  	  @Override
  	  	  public boolean onTouch(View v, MotionEvent event)
  	  	  {
  		  		if (event.getAction() == MotionEvent.ACTION_DOWN)
			  	{
	  		  		float x = event.getX();
	  		  		float y = event.getY();
	  		  		TouchDownTime = System.currentTimeMillis();

			  	}
	  		  	else
	  		  	{
	  		  		if (event.getAction() == MotionEvent.ACTION_UP)
	  		  		{
                        TouchUpTime = System.currentTimeMillis();


                        // E.g. down at 5000 ms and up at 6200 ms gives 1200 > 1000, so the viewer
                        // closes.
                        if (TouchUpTime - TouchDownTime > 1000)
                        {
						    // Drops a pending tick before closing, so the timer cannot post
						    // another step.
						    handler.removeCallbacks(runnable);
						    if (webview != null)
		    				{
			    				webview.setImageResource(0);
			    				webview.setImageDrawable(null);
		    				}

						    msg = Message.obtain(null, 3003);
							if (ImageViewer.outMessenger != null)
							{
				    			try
								{
							    		ImageViewer.outMessenger.send(msg);
								} catch (RemoteException rex) {
									cancel();
							    }
							}
					    	onStop();
					    	cancel();
                        } else {
                            float x = event.getX();
                            float y = event.getY();


                            // Every tap step needs at least one bitmap; with none, a short tap
                            // does nothing.
                            if (bitmap_table.size() > 0) {
                                // Left third: on a 780-pixel-wide box, x below 260 steps back, and
                                // index 0 wraps to the last bitmap.
                                if (x < Width / 3)
                                {
                                    bitmap_cur--;
                                    if (bitmap_cur < 0)
                                    {
                                        bitmap_cur =
                                            bitmap_table.size() - 1;
                                    } else {
                                       // bitmap_cur can run past the list, since each timed step
                                       // increments it even when no image is shown, so it is
                                       // clamped to the last bitmap.
                                       if (bitmap_cur >= bitmap_table.size()) {
                                           bitmap_cur =
                                                  bitmap_table.size() - 1;
                                       }
                                    }

                                    if (webview != null)
                                    {
                                       webview.setImageResource(0);
                                       webview.setImageDrawable(null);
                                    }

                                    if (bitmap_cur >= 0) {
                                       webview.setImageBitmap(
                                                  bitmap_table.get(bitmap_cur) );
                                       webview.invalidate();
                                    }
                                }
                                else if (x > Width * 2 / 3)
                                {
                                    // Right third: x above 520 on a 780-pixel box steps forward,
                                    // and passing the end wraps to 0.
                                    bitmap_cur++;
                                    if (bitmap_cur >=
                                            bitmap_table.size())
                                    {
                                        bitmap_cur = 0;
                                    }

                                       if (webview != null)
                                    {
                                        webview.setImageResource(0);
                                        webview.setImageDrawable(null);
                                    }

                                    webview.setImageBitmap(
                                                 bitmap_table.get(bitmap_cur) );
                                    webview.invalidate();

                                }
                                else if (TimerRunning)
                                {
                                   // Middle third while the timer runs: pausing just drops the
                                   // pending tick.
                                   handler.removeCallbacks(runnable);
                                   TimerRunning = false;
                                }
                                else
                                {
                                   // Middle third while paused: the handler shows slot bitmap_cur
                                   // and re-arms the timer.
                                   msg = Message.obtain(null,
                                          LOCAL_SHOW_NEXT_BITMAP);
                                    if (imageviewerMessenger != null)
                                    {
                                       try
                                       {
                                            imageviewerMessenger.send(msg);
                                       } catch (RemoteException rex) {
                                            onStop();
                                           cancel();
                                       }
                                    }
                                }
                            }
                        }
			    		  
					  
						  // Resets both times so the next gesture is measured from its own down
						  // event.
						  TouchDownTime = 0;
		    			  TouchUpTime = 0;
		  		  }
	  		  	}
	  		  
	  		  return true;
  	  }
  });
  
	 
	 
	 // A playURI under five characters closes the viewer at once, after telling the caller with
	 // 3003.
	 if (playURI.length() < 5)
  	 {
		 msg = Message.obtain(null, 3003);
		 if (outMessenger != null)
		 {
			 try
			 {
			    outMessenger.send(msg);
			 } catch (RemoteException rex) {
			    onStop();
			    cancel();
		     }
		 }
		 onStop();
	     cancel();
  	 }
	
	 
	 // This download starts the chain that LOCAL_NEXT_URL continues; in channel mode images come
	 // from receiveMulticast instead.
	 if ((url_table.size() > 0) && (!onChannel)) {
		 DownloadImageTask downloadImageTask = new DownloadImageTask();
		 downloadImageTask.execute(playURI);
	 }
	 
	 // Code 3000 passes the first URL to the caller as obj.
	 msg = Message.obtain(null, 3000, 0, 0, playURI);
	 if (outMessenger != null)
	 {
		try
		{
		    outMessenger.send(msg);
		} catch (RemoteException rex) {
			onStop();
			cancel();
		}
	 }
   }

   /**
    * Each close path in this class calls this: it sends 3003 to the caller, stops the timer,
    * cancels the channel receiver and clears the view.
    */
   @Override
   protected void onStop() {
	   msg = Message.obtain(null, 3003);
	   try {
		   outMessenger.send(msg);
	   } catch (RemoteException e) {
			cancel();
	   }
	   handler.removeCallbacks(runnable);
	   TimerRunning = false;
	   // cancel(false) only sets the flag; the receive loop sees it once the current receive
	   // returns, at most the 4-second socket timeout later.
	   if (channelReceiver != null) channelReceiver.cancel(false);
	   if (webview != null)
	   {
		   webview.setImageResource(0);
		   webview.setImageDrawable(null);
		   webview.invalidate();
	   }
       super.onStop();
   }


   /**
    * Same close sequence as a long hold: stop the timer, clear the view, send 3003, then close.
    */
   @Override
   public void onBackPressed() {
       handler.removeCallbacks(runnable);
       TimerRunning = false;
       if (webview != null)
       {
    	   webview.setImageResource(0);
    	   webview.setImageDrawable(null);
       }

        msg = Message.obtain(null, 3003);
      	if (outMessenger != null)
       	{
	   		try
	   		{
	       		outMessenger.send(msg);
	   		} catch (RemoteException rex) {
     	 		onStop();
       			cancel();
	  		}
		}
		onStop();
		cancel();
   }
   
   /**
    * Up pauses, down and back close, and left and right step through bitmap_table with
    * wrap-around; false is returned for every key, so none is reported as handled.
    */
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	 switch(keyCode)
	 {
	 case KeyEvent.KEYCODE_BACK:
	 {
		if (TimerRunning)
		{
			handler.removeCallbacks(runnable);
			TimerRunning = false;
		}
		
    	if (webview != null)
    	{
    		webview.setImageResource(0);
    		webview.setImageDrawable(null);
    	}

        msg = Message.obtain(null, 3003);
        if (outMessenger != null)
        {
          try
          {
             outMessenger.send(msg);
          } catch (RemoteException rex) {
             onStop();
             cancel();
          }
       }
       onStop();
       cancel();
	    break;
	 }
	 case KeyEvent.KEYCODE_DPAD_UP:
	 {
		if (TimerRunning)
		{
			handler.removeCallbacks(runnable);
			TimerRunning = false;
		}
	    break;
	 }
	 case KeyEvent.KEYCODE_DPAD_DOWN:
	 {
	    if (TimerRunning)
	    {
        	handler.removeCallbacks(runnable);
        	TimerRunning = false;
        }

        if (webview != null)
        {
           webview.setImageResource(0);
           webview.setImageDrawable(null);
        }

        msg = Message.obtain(null, 3003);
        if (outMessenger != null)
        {
            try
            {
               outMessenger.send(msg);
            } catch (RemoteException rex) {
               cancel();
            }
        }
       onStop();
       cancel();
	    break;
	    }
	 case KeyEvent.KEYCODE_DPAD_LEFT:
	 {
        // Left steps back, and index 0 wraps to the last bitmap.
        if (bitmap_table.size() > 0) {
            bitmap_cur--;
            if (bitmap_cur < 0)
            {
                bitmap_cur = bitmap_table.size() - 1;
            }

            if (webview != null)
            {
               webview.setImageResource(0);
               webview.setImageDrawable(null);
            }

            webview.setImageBitmap( bitmap_table.get(bitmap_cur) );
            webview.invalidate();
        }
		break;
	 }	
	 case KeyEvent.KEYCODE_DPAD_RIGHT:
	 {
		if (bitmap_table.size() > 0) 
        {
            // Right steps forward, and passing the last index wraps to 0.
            bitmap_cur++;
            if (bitmap_cur >= bitmap_table.size())
            {
                bitmap_cur = 0;
            }

            if (webview != null)
            {
               webview.setImageResource(0);
               webview.setImageDrawable(null);
            }

            webview.setImageBitmap( bitmap_table.get(bitmap_cur) );
            webview.invalidate();
		}
	    break;
	 }	
     default: {
	    break;
	}
	 }
	 return false;
   }

   /**
    * Opens a plain GET with 3-second connect and read timeouts and no redirect following,
    * returning the response stream or null; failures also post LOCAL_STOP, which closes the
    * viewer, so one failed URL ends the slideshow.
    */
   private InputStream OpenHttpConnection(String urlString) 
   {
        InputStream in = null;
                
		URL url = null;

		try
		{
			url = new URL(urlString);
		}
		catch (MalformedURLException e)
		{
           msg = Message.obtain(null, LOCAL_STOP);
           if (imageviewerMessenger != null)
            {
   				try
	   			{
					imageviewerMessenger.send(msg);
				} catch (RemoteException rex) {
				}
            }
		}
		
        try
		{
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(false);
			httpConn.setRequestMethod("GET");
			httpConn.setConnectTimeout(3000);
			httpConn.setReadTimeout(3000);
			in = httpConn.getInputStream();
		}
		catch (IOException e)
		{
           msg = Message.obtain(null, LOCAL_STOP);
           if (imageviewerMessenger != null)
            {
   				try
	   			{
					imageviewerMessenger.send(msg);
				} catch (RemoteException rex) {
				}
            }
		}

        return in;
    }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      return true;
   }

     @Override
     public void onCreateContextMenu(ContextMenu menu, View v,
         ContextMenu.ContextMenuInfo menuInfo) {
     }          

   /**
    * Downloads one URL off the main thread; onPostExecute then scales it to the image box, appends
    * it and posts LOCAL_BITMAP_ADDED followed by LOCAL_NEXT_URL, which starts the next download,
    * and the handler sees them in that order.
    */
   public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> 
	{
      	protected Bitmap doInBackground(String... urls)
    	{
         	return DownloadImage(urls[0]);
      	}

      	protected void onPostExecute(Bitmap result)
    	{
     		// A null result posts nothing here, so the download chain stops; failures caught in
     		// DownloadImage have already posted LOCAL_STOP.
     		if (result != null)
     		{
     				Bitmap mbitmap = null;
   				
     				int rwidth  = 0;
	      			int rheight = 0;
	      			
	      			int owidth = result.getWidth();
	      			int oheight = result.getHeight();
	      			
	      			if ( (owidth > 0) && (oheight > 0))
	      			{
	      				// The image's long side is matched to the box's long side: a
	      				// wider-than-tall image is fitted to the box laid out landscape,
	      				// otherwise, squares included, to the box laid out portrait. E.g.
	      				// 1600x1200 into 780x1193 gives rwidth 1193 and rheight 894, and 894
	      				// exceeds 780, so rheight becomes 780 and rwidth 1040.
	      				if (owidth > oheight)
	      				{
	      					if (ImageWidth > ImageHeight)
	      					{
	      						rwidth = ImageWidth;

	      						// All int arithmetic: the quotient is already truncated, so
	      						// Math.round leaves it unchanged.
	      						rheight = Math.round(rwidth * oheight / owidth);
	      						if (rheight > ImageHeight)
	      						{
	      							rheight = ImageHeight;
	      							rwidth = Math.round(rheight * owidth / oheight);			      							
	      						}
	      					} else {
			      				rwidth = ImageHeight;
			      				rheight = Math.round(rwidth * oheight / owidth);
			      				if (rheight > ImageWidth) 
			      				{
			      					rheight = ImageWidth;
			      					rwidth = Math.round(rheight * owidth / oheight);   			      						
			      				}
	      					}
	      				} else {
	      					if (ImageWidth > ImageHeight)
	      					{
	      						rwidth = ImageHeight;
			      				rheight = Math.round(rwidth * oheight / owidth);
			      				if (rheight > ImageWidth) 
			      				{
			      					rheight = ImageWidth;
			      					rwidth = Math.round(rheight * owidth / oheight);   			      						
			      				}		      						
	      					}
	      					else
	      					{
			      				rwidth = ImageWidth;
			      				rheight = Math.round(rwidth * oheight / owidth);
			      				if (rheight > ImageHeight) 
			      				{
			      					rheight = ImageHeight;
			      					rwidth = Math.round(rheight * owidth / oheight);   			      						
			      				}		      						
	      					}
	      				} 
			            
	      			}
	
	    			// Zero sizes, from an empty bitmap or a scale that truncates to 0, skip the
	    			// rest here, LOCAL_NEXT_URL included.
	    			if ((rwidth > 0) && (rheight > 0))
	    			{
	    				
	    				mbitmap = null;
			      		// A failed scale, memory included, drops only this image; LOCAL_NEXT_URL
			      		// is still posted so the next URL loads.
			      		try
			      		{
						  mbitmap = 
							  Bitmap.createScaledBitmap( result, rwidth, rheight, true);
						} catch (OutOfMemoryError ofEx) {
							mbitmap = null;
						} catch (Exception eEx) {
							mbitmap = null;
						}
		      								
						if (mbitmap != null)
						{
						
							bitmap_table.add(mbitmap);
														
							msg = Message.obtain(null, LOCAL_BITMAP_ADDED);
							if (imageviewerMessenger != null)
							{
									try
									{
										imageviewerMessenger.send(msg);
									} catch (RemoteException rex) { }				 
							}
									
							
						} 
												
						msg = Message.obtain(null, LOCAL_NEXT_URL);
						if (imageviewerMessenger != null)
						{
									try
									{
										imageviewerMessenger.send(msg);
									} catch (RemoteException rex) {}				 
						}
						    			
	    			}
	         }
      	}
      
		/**
		 * Runs on the task's background thread and returns the decoded bitmap or null, posting
		 * LOCAL_STOP on a null stream, an exception or an OutOfMemoryError; after a failure in
		 * OpenHttpConnection this is a second LOCAL_STOP.
		 */
		private Bitmap DownloadImage(String URL)
		{
					Bitmap itBitmap =  null;
					InputStream in = null;
	        		
				    try
				    {
					    
			    		in = OpenHttpConnection(URL);
				        if (in != null)
				        {
				        	itBitmap = BitmapFactory.decodeStream(in);
				        	in.close();
				        } else { 
                           msg = Message.obtain(null, LOCAL_STOP);
                           if (imageviewerMessenger != null)
                            {
                              	try
	   		    				{
	   		    					imageviewerMessenger.send(msg);
	      						} catch (RemoteException rex) {}
                            }
				        }
		    		} catch (IOException e) {
                      msg = Message.obtain(null, LOCAL_STOP);
                      if (imageviewerMessenger != null)
                      {
                         try
                         {
                            imageviewerMessenger.send(msg);
                         } catch (RemoteException rex) {}
                      }
            } catch (OutOfMemoryError ofEx) {
                msg = Message.obtain(null, LOCAL_STOP);
                if (imageviewerMessenger != null)
                {
                    try
                    {
                        imageviewerMessenger.send(msg);
                    } catch (RemoteException rex) {}
                }
            } catch (Exception eEx) {
                        msg = Message.obtain(null, LOCAL_STOP);
                        if (imageviewerMessenger != null)
                        {
			    					try
			    		   			{
				     					   imageviewerMessenger.send(msg);
						            } catch (RemoteException rex) { }
			            }
		    		  }
				    return itBitmap;
       }
 	}		
   
   /**
    * Same scaling and posting as DownloadImageTask, but for a bitmap already decoded from a
    * datagram; doInBackground just passes it through, so the work that matters is in
    * onPostExecute.
    */
   public class DownloadImageTask2 extends AsyncTask<Bitmap, Void, Bitmap> 
	{
      	protected Bitmap doInBackground(Bitmap... bitmaps)
    	{
     	    if (bitmaps.length > 0) {
     	      return bitmaps[0];
     	    }
     	    return null;
      	}

      	protected void onPostExecute(Bitmap result)
    	{

    		    if (result != null)
     		    {
     				Bitmap mbitmap = null;

     				int rwidth  = 0;
	      			int rheight = 0;

	      			int owidth = result.getWidth();
	      			int oheight = result.getHeight();

	      			if ( (owidth > 0) && (oheight > 0))
	      			{
	      				if (owidth > oheight)
	      				{
	      					if (ImageWidth > ImageHeight)
	      					{
	      						rwidth = ImageWidth;

	      						rheight = Math.round(rwidth * oheight / owidth);
	      						if (rheight > ImageHeight)
	      						{
	      							rheight = ImageHeight;
	      							rwidth = Math.round(rheight * owidth / oheight);
	      						}
	      					} else {
			      				rwidth = ImageHeight;
			      				rheight = Math.round(rwidth * oheight / owidth);
			      				if (rheight > ImageWidth)
			      				{
			      					rheight = ImageWidth;
			      					rwidth = Math.round(rheight * owidth / oheight);
			      				}
	      					}
	      				} else {
	      					if (ImageWidth > ImageHeight)
	      					{
	      						rwidth = ImageHeight;
			      				rheight = Math.round(rwidth * oheight / owidth);
			      				if (rheight > ImageWidth)
			      				{
			      					rheight = ImageWidth;
			      					rwidth = Math.round(rheight * owidth / oheight);
			      				}
	      					}
	      					else
	      					{
			      				rwidth = ImageWidth;
			      				rheight = Math.round(rwidth * oheight / owidth);
			      				if (rheight > ImageHeight)
			      				{
			      					rheight = ImageHeight;
			      					rwidth = Math.round(rheight * owidth / oheight);
			      				}
	      					}
	      				}

	      			}

	    			if ((rwidth > 0) && (rheight > 0))
	    			{

	    				mbitmap = null;
			      		try
			      		{
						  mbitmap =
							  Bitmap.createScaledBitmap( result, rwidth, rheight, true);
						} catch (OutOfMemoryError ofEx) {
							mbitmap = null;
						} catch (Exception eEx) {
							mbitmap = null;
						}

						if (mbitmap != null)
						{

							bitmap_table.add(mbitmap);

							msg = Message.obtain(null, LOCAL_BITMAP_ADDED);
							if (imageviewerMessenger != null)
							{
									try
									{
										imageviewerMessenger.send(msg);
									} catch (RemoteException rex) { }
							}


						}

						// In channel mode url_table normally holds only the Intent URL, so this
						// LOCAL_NEXT_URL starts no download.
						msg = Message.obtain(null, LOCAL_NEXT_URL);
						if (imageviewerMessenger != null)
						{
									try
									{
										imageviewerMessenger.send(msg);
									} catch (RemoteException rex) {}
						}

	    			}
	         }
      }


 	}

   /**
    * Joins the given group on MCAST_PORT and reads datagrams: START_STREAM is ignored, any other
    * packet except STOP_STREAM is decoded as a whole image and kept, and STOP_STREAM hands the
    * kept image to DownloadImageTask2. Each image must fit in one datagram of at most 32768 bytes.
    */
   public class receiveMulticast extends AsyncTask<String, Void, Boolean>
   {
       int DGRAM_LENGTH =512;
	     int BUFFER_LENGTH = 32768;
	     InetAddress inet = null;
	     InetAddress origin = null;
	     MulticastSocket socket = null;
	     String server_url = "";
	     String url_txt = "http://";
	     String MCAST_ADDR = "";


	     URL u  = null;
	     URLConnection urlConnection = null;

	     /**
	      * Only the text before the trailing space is compared, start.length - 1 bytes, so any
	      * packet beginning with START_STREAM matches.
	      */
	     byte [] start = "START_STREAM ".getBytes(Charset.forName("UTF-8"));;
		 byte [] stop = "STOP_STREAM ".getBytes(Charset.forName("UTF-8"));;

	     /**
	      * The last decoded image persists across packets and is sent again on every STOP_STREAM
	      * until the next data packet replaces it, with null if that packet does not decode.
	      */
	     Bitmap bitmap = null;

       @Override protected Boolean doInBackground(String... params)
	     {
	         Message msg; // this task's own, not the viewer's field
	         if (params.length > 0) {
	        	 MCAST_ADDR = params[0];

	        	 try
	             {
	        		 // An unresolvable address leaves inet null, so no socket is opened and
	        		 // LOCAL_STOP follows directly.
	        		 inet = InetAddress.getByName(MCAST_ADDR);
	             } catch (UnknownHostException ubEx) {}

	        	 byte [] buffer = new byte[BUFFER_LENGTH];
	             DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

	             int nbytes = 0;

	             if (inet != null)
	             {

	                 try
	                 {
	            	     socket = new MulticastSocket(MCAST_PORT);
	                     if (socket != null) {
                      		// A channel silent for 4 seconds makes receive throw, ending reception
                      		// and so closing the viewer.
                      		socket.setSoTimeout(4000);
	            	        socket.joinGroup(inet);
	            	        nbytes = 1;

	            	        // receive until a timeout, a receive error or the viewer's close, then leave
	            	        // the group
	            	        while (nbytes > 0 && !isCancelled()) {
								try
								{
									socket.receive(packet);
									// An empty datagram gives 0 and ends reception just as a
									// timeout does.
									nbytes = packet.getLength();
								} catch (Exception udEx) {
									Log.v(LOGTAG, "receiveMulticast  " + MCAST_ADDR + " Exception " + udEx.toString());
									nbytes = 0;
								}

								if (nbytes > 0) {
									origin = packet.getAddress();
									origin.getHostAddress();


									byte[] data = packet.getData();

									if (((Arrays.equals(Arrays.copyOfRange(data, 0, start.length-1), Arrays.copyOfRange(start, 0, start.length-1)))))
									{
									}
									else if (((Arrays.equals(Arrays.copyOfRange(data, 0, stop.length-1), Arrays.copyOfRange(stop, 0, stop.length-1)))))
									{
										// Display is triggered only by STOP_STREAM, and only if a
										// kept image exists.
										if (bitmap != null)
										{
							        		DownloadImageTask2 downloadImageTask2 = new DownloadImageTask2();
											downloadImageTask2.execute(bitmap);
										}
									}
									else {
										InputStream in = null;
										try
										{
											in = new DataInputStream(new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()));
											try {
												// The stream is bounded by this packet's offset and
												// length, so bytes left over from a longer earlier
												// packet are not decoded.
												bitmap =  BitmapFactory.decodeStream(in);
											} catch (Exception ex) {
												Log.v(LOGTAG, "receiveMulticast  Bitmap decodeStream " + ex.toString());
											}

											try {
												in.close();
											} catch (Exception iex) {	}
										} catch (Exception udEx) {
										}
									}
								}
	            	        }
	            	        // Reached after a timeout, a receive error or the close ends the loop.
	            	        socket.leaveGroup(inet);
	            	        socket.close();
	                     }
	                    } catch (IOException e) {
	                        Log.v(LOGTAG, "receiveMulticast Received IOException " + e.toString());
	                        if (socket != null) socket.close();
	                    } catch (Exception ex) {
	                        Log.v(LOGTAG, "receiveMulticast Received Exception " + ex.toString());
	                    }

	             }
	         }

           // Posted on every exit, including a failed lookup or a socket error, so the viewer
           // closes whenever reception ends.
           msg = Message.obtain(null, LOCAL_STOP);
           if (imageviewerMessenger != null)
           {
			    	try
			    	{
     					imageviewerMessenger.send(msg);
		            } catch (RemoteException rex) { }
          }

	       return false;
       }
       }

    /**
     * Sends GET /ImageM?chan=N&name=... to the server on localIPA and port and reports
     * IMAGECHANNEL_OK with status, channel and body, or IMAGECHANNEL_ERROR; the handler then joins
     * the channel or closes.
     */
    public class SendImageChannelRequest extends AsyncTask<String, Void, Boolean>
    {
        int chan = 0;
        String ChanName = "Image1";
        String ChanIPAddr = "";
        URL base_url = null;
        URL url = null;
        HttpURLConnection urlConnection = null;
        String Response = "";
        int rc = 0;
        @Override
        protected Boolean doInBackground(String... params)
        {
            Message msg; // this task's own, not the viewer's field
            if (params.length > 0)
            {
                // params[0] must be "0", "1" or "2": it indexes MCAST_IMAGE_CHANNELS, and plus 7
                // it indexes MCAST_CHANNELS, giving names Image1 to Image3.
                chan = Integer.parseInt(params[0]);
                ChanIPAddr = MCAST_IMAGE_CHANNELS[chan];
                ChanName = MCAST_CHANNELS[chan + 7];
            }
              	try {
              	    url = new URL("http://" + localIPA + ":" + port + "/ImageM" + "?chan=" + chan +
             			"&name=" + ChanName);
             		urlConnection = (HttpURLConnection)url.openConnection();
             		if (urlConnection != null) {

             		    urlConnection.setRequestMethod("GET");
         		        urlConnection.setRequestProperty( "Content-Type", "text/xml; charset=utf-8" );
         		        urlConnection.setDoOutput(false);
         		        urlConnection.setDoInput(true);

         		        // Any status other than 200 reports an error, which the handler answers by
         		        // closing the viewer.
         		        if ((rc =urlConnection.getResponseCode()) != HttpURLConnection.HTTP_OK) {
         					msg = Message.obtain(null, IMAGECHANNEL_ERROR);
         					if (imageviewerMessenger != null) {
         						try { imageviewerMessenger.send(msg);
         						} catch (RemoteException rex) {}
         					}
         		        } else {
         		        	Map<String, List<String>> hdrs = urlConnection.getHeaderFields();
         		        	// A null header map reports IMAGECHANNEL_ERROR with rc and chan
         		        	// instead.
         		        	if (hdrs != null) {
         		        		IMAGE_CHANNELS_HEADERS = "";
         		        		for ( Map.Entry<String, List<String>> hdr : hdrs.entrySet() ) {
         		        			if (IMAGE_CHANNELS_HEADERS.length() > 0) {
         		        				IMAGE_CHANNELS_HEADERS = "|" + IMAGE_CHANNELS_HEADERS + hdr.getKey() + ": " + hdr.getValue();
         		        			} else IMAGE_CHANNELS_HEADERS = IMAGE_CHANNELS_HEADERS + hdr.getKey() + ": " + hdr.getValue();
         		        		}


         		        		try {
	         		        	     BufferedReader responseBuffer = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
	                               StringBuilder strBuilder = new StringBuilder();

	                               String line;
	                               while ((line = responseBuffer.readLine()) != null) {
	                                   // readLine strips line endings, so each line gets a \n
	                                   // back.
	                                   strBuilder.append(line + "\n");
	                               }
	                               responseBuffer.close();
	                               Response = strBuilder.toString();
	                               IMAGE_CHANNELS_MSG = Response;

         		        		} catch (FileNotFoundException fex) {
                                   // A missing body is only logged; IMAGECHANNEL_OK still follows
                                   // with an empty Response.
                                   Log.v(LOGTAG, "SendImageRequest Get file not found  " + fex.toString());
         		        		}


         		        	    msg = Message.obtain(null, IMAGECHANNEL_OK, rc, chan, Response);
         		        	    if (imageviewerMessenger != null)
             		        	{
         		        	    	try
         		        	    	{
                     					imageviewerMessenger.send(msg);
                     				} catch (RemoteException rex) {

               		    			}
             		        	}
         		    		} else {
         			        	msg = Message.obtain(null, IMAGECHANNEL_ERROR, rc, chan, Response);
         		    	        if (imageviewerMessenger != null)
             		        	{
         		        	    	try
         		        	    	{
                     					imageviewerMessenger.send(msg);
                     				} catch (RemoteException rex) {
             		        		}
             		        	}
         		    		}

         		        }
                    }
            } catch (Exception ex) {
                // Other failures, such as a refused connection, are only logged, and no result
                // message is posted for them.
                Log.v(LOGTAG, "SendImageRequest Exception " + ex.toString());
    		}


            return false;
        }
    }



   /**
    * Handles every message sent to imageviewerMessenger, one at a time on its looper.
    */
   public class incomingHandler extends Handler
   {
   		@Override
      	public void handleMessage(Message msg)
   		{
   			switch (msg.what)
   			{
   			// The channel request failed: the viewer tells the caller with 3003 and closes.
   			case IMAGECHANNEL_ERROR:
            {
   				int lrc = msg.arg1;
   				int chan = msg.arg2;
   				String Response = "";
   				if (msg.obj != null) {if (msg.obj instanceof String) { Response =  (String) msg.obj;} };
   				msg = Message.obtain(null, 3003);
		      	if (outMessenger != null)
		       	{
			   		try
			   		{
			       		outMessenger.send(msg);
			   		} catch (RemoteException rex) {
		     	 		onStop();
		       			cancel();
			  		}
				}
				onStop();
				cancel();



   				break;
            }
            case IMAGECHANNEL_OK:
            {
   				int lrc = msg.arg1;
   				int chan = msg.arg2;
   				String Response = "";
   				if (msg.obj != null) {if (msg.obj instanceof String) { Response =  (String) msg.obj;} };

   				// Only channels 0 to 2 start a receiver; the task is kept in channelReceiver so
   				// that onStop can cancel it.
   				if ((chan >= 0) && (chan < 3)) {
            		channelReceiver = new receiveMulticast();
        			// the pool: on the serial executor it would hold back the images it decodes
        			channelReceiver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MCAST_IMAGE_CHANNELS[chan]);
   				}
   				break;
            }
         	case MAINACTIVITY_ASK_TO_STOP:
         	{
         		// A stop request needs a String obj; one without it is ignored.
         		if ((msg.obj != null) && (msg.obj instanceof String))
         		{
         			String data = (String) msg.obj;
         			handler.removeCallbacks(runnable);
    			    TimerRunning = false;

    				if (webview != null)
    				{
    					webview.setImageResource(0);
    					webview.setImageDrawable(null);
    				}
    			    onStop();
                    cancel();
    			}
         		break;
         	}
         	case LOCAL_BITMAP_ADDED:
         	{
            // Only while bitmap_cur is still 0, so nothing has been shown yet, does an arrival
            // start the show; later arrivals wait until the timer reaches their slot.
            bitmap_tot = bitmap_table.size();

            // let's start when we have the first

            if (bitmap_cur == 0)
            {
            	msg = Message.obtain(null, LOCAL_SHOW_NEXT_BITMAP);

            	if (imageviewerMessenger != null)
    		    {
    				try
    				{
    					imageviewerMessenger.send(msg);
    				} catch (RemoteException rex) {
    					onStop();
    					cancel();
    				}
    		    }
            }

         	break;
         	}
         	case LOCAL_SHOW_NEXT_BITMAP:
         	{


			    if (webview != null)
			    {
					webview.setImageResource(0);
					webview.setImageDrawable(null);
			    }

		    	// Showing a slot re-arms the timer for imageDisplayDelay seconds, e.g. 4 gives
		    	// 4000 ms; if the slot has not arrived yet, the view stays cleared and no tick is
		    	// posted, and bitmap_cur advances either way.
		    	if ((bitmap_cur >= 0) && (bitmap_cur < bitmap_tot))
		    	{
                    webview.setImageBitmap( bitmap_table.get(bitmap_cur) );
                    webview.invalidate();


                    if (imageDisplayDelay != 0) {
                       handler.postDelayed(runnable, imageDisplayDelay * 1000);
                       TimerRunning = true;
                    }

		        }
		        bitmap_cur++;

	         	break;
         	}
         	case LOCAL_NEXT_URL:
         	{
        		// Moves to the next position in numbers; e.g. numbers [2, 0, 1] makes url_cur 1
        		// and loads url_table.get(0), and past the end nothing starts, ending the chain.
        		url_cur = url_cur + 1;
        		if (url_cur < url_table.size())
        		{
        			playURI = url_table.get(numbers.get(url_cur));
        			DownloadImageTask downloadImageTask = new DownloadImageTask();
        			downloadImageTask.execute(playURI);
        		}
    		break;
         	}
         	case MAINACTIVITY_NEXT_URL:
         	{
         		if ((msg.obj != null) && (msg.obj instanceof String))
         		{
         			String data = (String) msg.obj;
         			// Only strings over 10 characters are taken as URLs; shorter ones are ignored.
         			if (data.length() > 10)
         			{
    					playURI = data;
    				    url_table.add(playURI);
    				    // its place in numbers is after the URL now loading, which url_cur then
    				    // marks, so the chain goes on with the stored URLs still to come
    				    numbers.add(Math.min(url_cur + 1, numbers.size()), url_table.size() - 1);
    				    url_nb++;
    				    DownloadImageTask downloadImageTask = new DownloadImageTask();
    				    downloadImageTask.execute(playURI);
    				    url_cur = url_cur + 1;
         			}

         		}
         		break;
         	}
	        case LOCAL_STOP:
	        {

    		    // LOCAL_STOP comes from the timer at the end of the show and from download and
    		    // receive failures.
    		    handler.removeCallbacks(runnable);
			    TimerRunning = false;

				onStop();
                cancel();
	        	break;
	        }
   		}
   	}
   }
}
