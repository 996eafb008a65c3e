package com.lorvivan.exportit.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

/**
 * Client start: loads the stored settings as the server start does, binds the UPnP control point
 * (AndroidUpnpClientImpl), loads the media catalogue with MediaListLoader and opens the media list
 * (ListItems) on it; closing the list ends it.
 */
public class eXportitClient extends Activity {

	private static final String LOGTAG = "eXport-it Client";

	/** The control point, once bound. */
	AndroidUpnpService upnpService;

	/** Receives MediaListLoader's reports (5571 loading, 5561 loaded) and ListItems' 7002 (closed). */
	public final Messenger clientMessenger = new Messenger(new incomingHandler());

	private final ServiceConnection upnpConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			upnpService = (AndroidUpnpService) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			upnpService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eXportitServer.loadSettings(getApplicationContext());
		// the control point registers its Wi-Fi Direct receiver for this activity
		ServiceParams.setClientActivity(this);
		bindService(new Intent(this, AndroidUpnpClientImpl.class), upnpConnection, BIND_AUTO_CREATE);
		new MediaListLoader(this, clientMessenger).start();
	}

	@Override
	protected void onDestroy() {
		unbindService(upnpConnection);
		super.onDestroy();
	}

	class incomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 5561: // catalogue loaded in MediaCatalog (or no database)
					Intent list = new Intent(eXportitClient.this, ListItems.class);
					list.putExtra("MESSENGER", clientMessenger);
					list.putExtra("MULTICASTSERVER", ServiceParams.getEnableMulticast().booleanValue());
					list.putExtra("DEVICE_NAME", ServiceParams.getServerName());
					startActivity(list);
					break;
				case 7002: // the list was closed
					finish();
					break;
				default:
					Log.v(LOGTAG, "message " + msg.what + " " + msg.obj);
			}
		}
	}
}
