package com.lorvivan.exportit.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Message;
import android.os.Messenger;

/**
 * A BroadcastReceiver that listens for changes in Wi-Fi P2P status
 */
public class P2pBroadcastReceiver extends BroadcastReceiver {

	private static final String LOGTAG = "eXportitP2pBrRcv";
	
	/**
	 * Static, so this is shared by every receiver instance.
	 */
	private static Messenger ServiceMessenger = null;
		
	private static Messenger outMessenger;
	
    private WifiP2pManager mManager;
    private WifiP2pManager.Channel mChannel;
    private Activity mActivity;
    
    ConnectivityManager connMgr = null;
    
    private String msg="";
    private String msg2="";
    
    private Message servicemsg;
    private Message statusmsg;
    private int status=0;
    private int status2=0;
    ServiceParams srvparms;

    /**
     * @param manager WifiP2pManager system service
     * @param channel Wifi p2p channel
     * @param activity activity associated with the receiver
     */
    public P2pBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel,
            Activity activity) {
        super();
        mManager = manager;
        mChannel = channel;
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    	// The per-broadcast fields are reset first, so nothing from an earlier broadcast carries
    	// into this one. A new ServiceParams is created on every call.
    	intent.getExtras();
    	msg="";
    	msg2="";
    	status=0;
    	status2=0;
    	srvparms = new ServiceParams();
    	
        String action = intent.getAction();
                   
        // Only the P2P state is read; peer, connection and device changes are ignored
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
        	// Returns -1 when the intent carries no state extra.
        	intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
        } else if (!WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)
        		&& !WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
        	WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action);
        }
    }
}
