/*
 * Turns each connectivity broadcast into a series of messages sent to the messenger returned by
 * ServiceParams.getServiceMessenger(). Wifi and mobile each send a connected or not-connected
 * code, but only when that network is available. The wifi state (9302) and cellular data state
 * (9312) are sent on every pass, and an ethernet code (9306) only when ethernet is connected.
 * Every send is skipped when the messenger is null, and remote failures are swallowed. Nothing at
 * all is sent when there is no ConnectivityManager.
 */
package com.lorvivan.exportit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

/*
 * ----------------------------------------------------------
 * Receives network state changes and reports the state of
 * the wifi, mobile and ethernet connections to the service
 * messenger
 *---------------------------------------------------------------
 */

public class NetworkStateChanged extends BroadcastReceiver
{
	private static final String LOGTAG = "eXportitNetworkStateChanged";
	
	private static Messenger outMessenger = null;
	/**
	 * Static, so it is shared by all instances of this receiver; it is reloaded on every broadcast
	 * before any send.
	 */
	private static Messenger ServiceMessenger = null;
	
	ConnectivityManager connMgr =  null;
	WifiManager wifiMgr = null;
	NetworkInfo wifi = null;
	NetworkInfo  eth = null;
	NetworkInfo mobile = null;
	private Message statusmsg = null;
	private Message servicemsg = null;
	private ServiceParams srvparms = null;
	private String msg = "";
	private String msg2 = "";
	private int status = 0;
	private int status2 = 0;
	private String activNetwork  = "";
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		
		intent.getExtras(); 
		
		// These per-broadcast values are reset first because a default switch branch below leaves
		// them untouched, and the reset values are then what gets sent.
		msg = ""; msg2 = ""; status = 0; status2 = 0;
		srvparms = new ServiceParams();
		connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		if (connMgr != null)
		{
			connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    	NetworkInfo ain =connMgr.getActiveNetworkInfo(); 
	    	// activNetwork is not reset above, so when there is no active network it keeps the
	    	// type name from an earlier broadcast.
	    	if (ain != null) {activNetwork = ain.getTypeName();}
    	
			// get service messenger
			if (srvparms != null) {ServiceMessenger = ServiceParams.getServiceMessenger();}
	   	
			wifi = null; eth = null;  mobile = null;
			if  (connMgr != null)
			{
				wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		  	
				eth  = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
	    	
				mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			}
		
			// An unavailable wifi network sends neither 9300 nor 9301, only the state message
			// further down.
			if (wifi != null && wifi.isAvailable()) 
			{
	    	
				if (wifi.isConnected())	
				{
					// send wifi available message to ActivityService
					if (ServiceMessenger != null)
					{
						servicemsg = Message.obtain(null,9301,0,0, "WIFI");
						try{ServiceMessenger.send(servicemsg);}
						catch (DeadObjectException e){}
						catch (RemoteException e) {} 
					}
				}
		      
				// if not connected tell ActivityService
				else
				{
					// send wifi failure message to ActivityService
					if (ServiceMessenger != null)
					{
						servicemsg = Message.obtain(null,9300,0,0,"WIFI");
						try{ServiceMessenger.send(servicemsg);}
						catch (DeadObjectException e){}
						catch (RemoteException e) {} 
					}
				}
			}
		
			// A broadcast without this extra falls back to WIFI_STATE_UNKNOWN, which yields msg
			// "UNKNOWN" and status 4 in message 9302.
			int istate  = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_UNKNOWN);
		
			// The status values 0 to 4 are this receiver's own numbering rather than the
			// WifiManager constants, so readers of arg1 must use this mapping.
			switch (istate)
			{
			case WifiManager.WIFI_STATE_DISABLED:
				msg = "DISABLED"; status = 0;
				break;
				
			case WifiManager.WIFI_STATE_DISABLING:
				msg = "DISABLING"; status = 1;
				break;
				
			case WifiManager.WIFI_STATE_ENABLED:
				msg = "ENABLED"; status = 2;
				break;
				
			case WifiManager.WIFI_STATE_ENABLING:
				msg = "ENABLING"; status = 3;
				break;
				
			case WifiManager.WIFI_STATE_UNKNOWN:
				msg = "UNKNOWN"; status = 4;
				break;
							
			default:break;
			}
		
			// send wifi state change message to ActivityService
			if (ServiceMessenger != null)
			{
				// Sent whether or not wifi is available, with the numeric status in arg1 and the
				// text in obj.
				servicemsg = Message.obtain(null,9302,status,0,msg);
				try{ServiceMessenger.send(servicemsg);}
				catch (DeadObjectException e){}
				catch (RemoteException e) {} 
			}
		
			// mobile network state
			if (mobile != null && mobile.isAvailable()) 
			{
	    	
				if (mobile.isConnected())
				{
					// send mobile available message to ActivityService
					if (ServiceMessenger != null)
					{
						servicemsg = Message.obtain(null,9311,0,0, "MOBILE");
						try{ServiceMessenger.send(servicemsg);}
						catch (DeadObjectException e){}
						catch (RemoteException e) {} 
					}
				}
		      
				// if not connected tell ActivityService
				else
				{
					// send mobile failure message to ActivityService
					if (ServiceMessenger != null)
					{
						servicemsg = Message.obtain(null,9310,0,0, "MOBILE");
						try{ServiceMessenger.send(servicemsg);}
						catch (DeadObjectException e){}
						catch (RemoteException e) {} 
					}
				}
		    }
			
			
			// With no TelephonyManager, or an unlisted data state, 9312 goes out with status2 0
			// and an empty string.
			TelephonyManager tMgr =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tMgr != null)
			{
				switch (tMgr.getDataState())
				{
					case TelephonyManager.DATA_CONNECTED:
						msg2 = "CONNECTED"; status2 = 2;
						break;
						
					case TelephonyManager.DATA_CONNECTING:
						msg2 = "CONNECTING"; status2 = 1;
						break;
						
					case TelephonyManager.DATA_DISCONNECTED:
						msg2 = "DISCONNECTED"; status2 = 0;
						break;
						
					case TelephonyManager.DATA_SUSPENDED:
						msg2 = "SUSPENDED"; status2 = 3;
						break;
									
					default:break;
				}
			}
	
			// status change for mobile network , cellular data
			if (ServiceMessenger != null)
			{
				servicemsg = Message.obtain(null,9312,status2,0,msg2);
				try{ServiceMessenger.send(servicemsg);}
				catch (DeadObjectException e){}
				catch (RemoteException e) {} 
			}
    	
			// ethernet connected
			if (eth != null && eth.isAvailable())
			{
				if (eth.isConnected())
				{
					
						// send ethernet connected message to ActivityService
					if (ServiceMessenger != null)
					{
						servicemsg = Message.obtain(null,9306,0,0, "ETHERNET");
						try{ServiceMessenger.send(servicemsg);}
						catch (DeadObjectException e){}
						catch (RemoteException e) {} 
					}
				}
			}
       } // connmgr not null
	}
}
