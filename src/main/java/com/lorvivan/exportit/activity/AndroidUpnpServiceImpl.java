package com.lorvivan.exportit.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lorvivan.exportit.mediaserver.MediaServer;

import java.net.InetAddress;
import java.util.Iterator;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.ValidationException;
import org.jupnp.transport.spi.InitializationException;

/**
 * The media server's UPnP service, the server twin of AndroidUpnpClientImpl: it starts the UPnP
 * stack on the media server port of the local address, hosts MediaServer's device, hands
 * MediaServer's status (9722) on to the launcher and follows the network changes that
 * NetworkStateChanged reports (9300-9312): on a new address it starts DataUpdate, which reports
 * to the launcher.
 */
public class AndroidUpnpServiceImpl extends Service {

	private static final String LOGTAG = "eXport-UPnPService";
	private static Messenger ServiceMessenger;
	private UpnpService upnpService;
	private MediaServer mediaServer;
	private WifiManager wifiManager;

	public static Messenger getServiceMessenger() {
		return ServiceMessenger;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// MediaServer reports to the messenger ServiceParams holds, so it is set first
		ServiceMessenger = new Messenger(new activityHandler());
		ServiceParams.setServiceMessenger(ServiceMessenger);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		InetAddress localAddress = localAddress();
		ServiceParams.setLocalIPAddress(localAddress.getHostAddress());
		upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(wifiManager,
				ServiceParams.getMediaServerPort(), localAddress));
		upnpService.startup();
		ServiceParams.setUpnpService(upnpService);
		try {
			mediaServer = new MediaServer(localAddress);
			upnpService.getRegistry().addDevice(mediaServer.getDevice());
			ServiceParams.setMediaServer(mediaServer);
			ServiceParams.setMSservice(mediaServer.getService());
		} catch (ValidationException e) {
			Log.v(LOGTAG, "media server not created " + e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mediaServer != null) mediaServer.stop();
		if (upnpService != null) upnpService.shutdown();
		super.onDestroy();
	}

	/** The first address the UPnP stack binds to; loopback when there is none. */
	private InetAddress localAddress() {
		try {
			Iterator<InetAddress> addresses = new AndroidNetworkAddressFactory(wifiManager).getBindAddresses();
			if (addresses.hasNext()) return addresses.next();
		} catch (InitializationException e) {
			Log.v(LOGTAG, "no usable network " + e);
		}
		return InetAddress.getLoopbackAddress();
	}

	public class activityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 9722) {
				// MediaServer's status, shown by the launcher
				Messenger launcher = ServiceParams.getWServerMessenger();
				if (launcher != null) {
					try {
						launcher.send(Message.obtain(null, 9722, msg.arg1, msg.arg2, msg.obj));
					} catch (RemoteException e) {
						Log.v(LOGTAG, "status not sent " + e);
					}
				}
			} else if (msg.what >= 9300 && msg.what <= 9312) {
				// a network change: the device and the published URLs follow the local address
				InetAddress localAddress = localAddress();
				boolean moved = !localAddress.getHostAddress().equals(ServiceParams.getLocalIPAddress());
				ServiceParams.setLocalIPAddress(localAddress.getHostAddress());
				if (mediaServer != null) mediaServer.LocalAddressChanged(localAddress);
				if (moved) {
					ServiceParams.setDataUpdateRunning(true);
					startService(new Intent(AndroidUpnpServiceImpl.this, DataUpdate.class)
							.putExtra("MESSENGER", ServiceParams.getWServerMessenger()));
				}
			}
		}
	}
}
