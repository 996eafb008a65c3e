/*
 * Runs as an Android Service that works out which local network address to use and runs a jUPnP
 * control point bound to that address, handing it to bound clients through its Binder. onCreate
 * first collects routes, WifiInfo/DhcpInfo and interface addresses in checkAvailableConnection.
 * IpParmsSetting then picks a WiFi client, hotspot, Ethernet, mobile or loopback address, derives
 * its mask and gateway and publishes them to the shared ServiceParams. Only a nonzero result leads
 * to the UPnP service being built, started and sent an ssdp:all search. When multicast is enabled,
 * a message loop on activityHandler reruns an AsyncTask every 60 s that listens on nine fixed
 * multicast groups and records which of them carry traffic.
 */
package com.lorvivan.exportit.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.googlecode.ipv6.IPv6Address;
import com.googlecode.ipv6.IPv6NetworkMask;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.message.header.STAllHeader;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.transport.Router;

public class AndroidUpnpClientImpl extends Service {
    /**
     * Message codes: activityHandler's switch acts only on 9745 (probe the channels and re-arm the
     * timer) and 9746 (stop the loop); the 6711-6713 codes take no part in this class's handling.
     */
    public static final int MAINSERVICE_MULTICAST_CHANNEL_LIST      = 6711;
    public static final int MAINSERVICE_MULTICAST_CHANNEL_START     = 6712;
    public static final int MAINSERVICE_MULTICAST_CHANNEL_STOP      = 6713;
	public static final int MESSAGE_ACTIVE_MULTICAST_CHANNEL_NEXT_MESSAGE = 9745;
	public static final int MESSAGE_ACTIVE_MULTICAST_CHANNEL_STOP = 9746;

	/**
	 * Taken from ServiceParams in onCreate; the P2P receiver is built only when this is non-null.
	 */
	public static Activity currentActivity;
	// WiFi Direct
	public static WifiP2pManager.Channel P2pChannel;
	public static WifiP2pManager wifiP2pManager=null;
	private static P2pBroadcastReceiver P2preceiver;

	private static final String LOGTAG = "eXport-UPnPClient";
	/**
	 * Static, so the Binder, getUpnpService() and onDestroy all reach the one instance built in
	 * onCreate; it stays null when no local IPv4 address was found.
	 */
	private static UpnpService upnpService;
    /**
     * The IPv6 statics stay all-zero with a /120 mask until checkAvailableConnection finds an
     * interface address whose high and low 64 bits are both nonzero.
     */
    private static IPv6Address localIP6 = IPv6Address.fromLongs(0,0);
    private static IPv6Address externalIP6 = IPv6Address.fromLongs(0,0);
    private static IPv6NetworkMask subnet_mask6  =  IPv6NetworkMask.fromPrefixLength(120);

    private static Messenger SM, outMessenger;
	private static ServiceParams srvparms;
    private static boolean onWifiAp = false;
	/**
	 * Packed IPv4 values use pack()'s layout, with the first dotted octet in the lowest byte,
	 * matching WifiInfo.getIpAddress and DhcpInfo; 0 means "none".
	 */
	private static int localIP = 0;
	private static int subnet_mask = 0;
	private static int gateway = 0;
	private static int wifi_gateway = 0;
	private static int eth_gateway = 0;
	private static int mobil_gateway = 0;
	private static Intent ServiceIntent;

	/**
	 * Parallel to MCAST_CHANNELS_STATE: index 0 is "None", 1-3 are the video groups, 4-6 audio and
	 * 7-9 image, in the order of the three address arrays below.
	 */
	private static String[] MCAST_CHANNELS = {"None", "Video1", "Video2", "Video3", "Audio1", "Audio2", "Audio3", "Image1", "Image2", "Image3"};
	private static int[] MCAST_CHANNELS_ACTIVE = new int[0];
	private static int[] MCAST_CHANNELS_LOCAL = new int[0];
	private static int[] MCAST_CHANNELS_STATE = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private static String[] MCAST_VIDEO_CHANNELS = {"239.255.147.111", "239.255.147.112", "239.255.147.113"};
	private static String[] MCAST_AUDIO_CHANNELS = {"239.255.147.121", "239.255.147.122", "239.255.147.123"};
	private static String[] MCAST_IMAGE_CHANNELS = {"239.255.147.131", "239.255.147.132", "239.255.147.133"};
	/**
	 * Overwritten by every isMulticastRunning call, so it holds the group probed last.
	 */
	private static String MCAST_ADDR = MCAST_VIDEO_CHANNELS[0];
	private static String multicasted_URL = "";
	/**
	 * Every channel group is probed on this same UDP port.
	 */
	private static int MCAST_PORT = 27192;

	public InetAddress localIPAddress;
	public InetAddress loopBackIPAddress;
	public InetAddress wifiIPAddress;
	public InetAddress wifiApIPAddress = null;
	public InetAddress mobileIPAddress;
	public InetAddress externalIPAddress;
	public InetAddress ethIPAddress = null;
	private Inet6Address ipv6Addr = null;
	/**
	 * Returned from onBind; its getters read the static upnpService each time they are called.
	 */
	protected Binder binder = new Binder();
	private WifiManager wifiManager = null;
	private final IntentFilter intentFilter = new IntentFilter();
    private ConnectivityManager connectivityManager = null;
	private Context context = null;
	private boolean IPv6 = false;
	public String publicIPA = "";
	public String localIPA = "";
	private String localDNSname =  "";
	private String externalDNSname = "";
	private boolean onWifi = false;
	private boolean onEth= false;
	private boolean onMobile = false;
	/**
	 * Reused by runnable5 for each message it sends.
	 */
	Message msg = null;
	public Messenger ServiceMessenger = null;

	/**
	 * Packed IPv4 addresses per interface kind (WiFi, hotspot, Ethernet, mobile, loopback),
	 * refilled by checkAvailableConnection and read by IpParmsSetting.
	 */
	private int wIp = 0;
	private int wApIp = 0;
	private int ethIp = 0;
	private int mIp = 0;
	private int lIp = 0;
	private int eIp = 0;
	private int prev_wIp = 0;
	private int prev_wApIp = 0;
	private int prev_ethIp = 0;
	private int prev_mIp = 0;
	private int prev_lIp = 0;
	/**
	 * Compared with localIP at the end of IpParmsSetting to set localIP_changed.
	 */
	private int prev_localIP = 0;
    private IPv6Address wIp6 = IPv6Address.fromLongs(0,0);
    private IPv6Address ethIp6 = IPv6Address.fromLongs(0,0);
    private IPv6Address mIp6 = IPv6Address.fromLongs(0,0);
    private IPv6Address lIp6 = IPv6Address.fromLongs(0,0);
    private IPv6Address eIp6 = IPv6Address.fromLongs(0,0);
	private InetAddress subnetMask = null;
    private boolean onWifi_changed = false;
    private boolean onWifiAp_changed = false;
	private boolean onEth_changed = false;
	private boolean onMobile_changed = false;
    private boolean localIP_changed = false;
	private boolean externalIP_changed = false;
	private boolean initial_start = true;
	/**
	 * Prefix lengths taken from InterfaceAddress entries; 0 means none was found, and
	 * IpParmsSetting then falls back to a /24 mask.
	 */
	private int Wifiprefixlength = 0;
	private int WifiAPprefixlength = 0;
	private int Ethprefixlength = 0;
	private int Mobilprefixlength = 0;
	private int Loprefixlength = 0;
    private int Lo6prefixlength = 0;
	private int Wifi6prefixlength = 0;
	private int Eth6prefixlength = 0;
	private int Mobil6prefixlength = 0;
	private AndroidUpnpClientConfiguration UPnPconfig = null;
	private Router router = null;
    private AndroidClientSwitchableRouter upnprouter = null;
	/**
	 * handler5, TimerRunning5 and posttask51 make up the 60 s probe loop: the timer fires
	 * runnable5, which messages activityHandler, which starts posttask51 and posts runnable5
	 * again.
	 */
	private Handler handler5 = new Handler();
	private boolean TimerRunning5 = false;
	private ActiveMulticastChannels posttask51 = null;
	private int channel_idx = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.context = getApplicationContext();
		// START_REDELIVER_INTENT asks the system to recreate the service after it is killed and to
		// hand the last intent back to onStartCommand.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

    public static UpnpService getUpnpService() {
		return (upnpService);
	}

	public static InetAddress intToInet4(int value) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = byteOfInt(value, i);
		}
		try {
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			try {
				return InetAddress.getByAddress(new byte[]{0, 0, 0, 0});
			} catch (UnknownHostException e2) {
				return null;
			}
		}
	}

	/**
	 * Shifts by which*8 and keeps the low 8 bits, e.g. which=1 on 0x0101A8C0 gives 0xA8 (168).
	 */
	public static byte byteOfInt(int value, int which) {
		int shift = which * 8;
		return (byte) (value >> shift);
	}

	@Override
    public void onCreate() {
		super.onCreate();
        context = getApplicationContext();

		// Instantiate and initialize the Service Messenger
		ServiceMessenger = new Messenger(new activityHandler());
		// ServiceParams carries the shared state (activity, messenger, addresses, channel states)
		// that this service reads and publishes.
		srvparms = new ServiceParams();
		currentActivity = srvparms.getClientActivity();
		// The media server's service keeps the shared messenger when it runs: MediaServer and
		// NetworkStateChanged report to it (9722, 9300-9312), which this service does not handle.
		if (srvparms.getServiceMessenger() == null) srvparms.setServiceMessenger(ServiceMessenger);
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// WiFi-Direct
		wifiP2pManager = (WifiP2pManager) context.getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
		// The P2P channel runs its callbacks on the main looper; without a channel and an activity
		// no P2P receiver is created.
		if (wifiP2pManager != null && context != null) P2pChannel = wifiP2pManager.initialize(context, getMainLooper(), null);
		if (wifiP2pManager != null && currentActivity != null && P2pChannel != null)
			P2preceiver = new P2pBroadcastReceiver(wifiP2pManager, P2pChannel, currentActivity);

		// Order matters: IpParmsSetting reads the wIp/wApIp/ethIp/mIp/lIp values and prefix
		// lengths that checkAvailableConnection has just refilled.
		checkAvailableConnection();
		IpParmsSetting();
		if (localIP != 0) {
			// wifiManager may be null here, since IpParmsSetting clears it on the
			// Ethernet/mobile/loopback path.
			UPnPconfig = createConfiguration(wifiManager);
			if (UPnPconfig != null) {
				// Binds the UPnP configuration to the address IpParmsSetting chose.
				UPnPconfig.setLocalInetAddress(localIPAddress);
				upnpService = new UpnpServiceImpl(UPnPconfig) {
					@Override
					protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
						// The overridden router factory builds the switchable router on the chosen
						// local address and keeps it in upnprouter.
						upnprouter = AndroidUpnpClientImpl.this.createRouter(getConfiguration(), protocolFactory, wifiManager, connectivityManager, localIPAddress);
						AndroidUpnpClientImpl.this.router = upnprouter.getRouter();
						// The same Router object is also stored in the configuration, so both
						// refer to one router.
						return UPnPconfig.router = AndroidUpnpClientImpl.this.router;
					}
				};
				if (upnpService != null) {
					upnpService.startup();
					// An ssdp:all search asks every UPnP device and service on the network to
					// announce itself, filling the registry.
					upnpService.getControlPoint().search(new STAllHeader());
				}
			}
		}
		// WiFi-Direct
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		// The filter covers the four WiFi Direct broadcasts the P2P receiver handles.
		this.registerReceiver(P2preceiver, intentFilter);
		// runnable5.run() only queues a NEXT message, so the first probe starts when
		// activityHandler processes it on the main thread.
		if (srvparms.getEnableMulticast()) runnable5.run();
	}

	protected AndroidUpnpClientConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpClientConfiguration(wifiManager);
	}

    protected AndroidClientSwitchableRouter createRouter( UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory,
                                                          WifiManager wifiManager,  ConnectivityManager connectivityManager,  InetAddress localAddress) {
        return new AndroidClientSwitchableRouter(configuration, protocolFactory, wifiManager, connectivityManager, localAddress);
    }

	@Override
	public void onDestroy() {
		// WiFi-Direct
		if (P2preceiver != null) this.unregisterReceiver(P2preceiver);
		if (handler5 != null) {
			handler5.removeCallbacks(runnable5);
			handler5 = null;
		}
		if (posttask51 != null) posttask51.cancel(true);
		TimerRunning5 = false;
		if (UPnPconfig != null) UPnPconfig.shutdown();
		if (upnpService != null) upnpService.shutdown();
		super.onDestroy();
	}

	/**
	 * Exposes the UPnP stack to bound clients; each getter returns null while upnpService is null
	 * (no local address was found).
	 */
	public class Binder extends android.os.Binder implements AndroidUpnpService {
		@Override
		public UpnpService get() {
			return (upnpService);
		}

		 @Override
         public UpnpServiceConfiguration getConfiguration() {
			if (upnpService != null)
				return upnpService.getConfiguration();
			else return null;
		}

		@Override
		public Registry getRegistry() {
			if (upnpService != null)
				return upnpService.getRegistry();
			else return null;
		}

		@Override
		public ControlPoint getControlPoint() {
			if (upnpService != null)
				return upnpService.getControlPoint();
			else return null;
		}
	}

    /**
     * Runs on the main thread; with runnable5 it forms a loop that probes the multicast channels
     * every 60 s until a STOP message arrives or the service is destroyed.
     */
    public class activityHandler extends Handler {
         @Override
         public void handleMessage(Message msg) {
             switch (msg.what) {
				 case MESSAGE_ACTIVE_MULTICAST_CHANNEL_NEXT_MESSAGE:
					 // Cancelling the previous task resets TimerRunning5, so the repost below is
					 // armed again on every NEXT message.
					 if (posttask51 != null) {
						 posttask51.cancel(true);
						 TimerRunning5 = false;
					 }
                    // on loopback too when the client has no other address (its UPnP stack runs there)
                    if ((onWifiAp || onWifi || onEth || localIP == lIp) && srvparms.getEnableMulticast()) {
					    // check if the active channels where changed; on the pool, as the probes take 9 s or more
					    posttask51 = new ActiveMulticastChannels();
					    posttask51.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					    // handler5 is null after a STOP message; the else branch then creates a
					    // new Handler so the loop can restart.
					    if (handler5 != null && !TimerRunning5) {
						    handler5.postDelayed(runnable5, 60000);
						    TimerRunning5 = true;
					    } else {
						    handler5 = new Handler();
						    if (handler5 != null) {
							    handler5.postDelayed(runnable5, 60000);
							    TimerRunning5 = true;
						    }
					    }
                    }
					break;
				 // Removes the pending callback and drops the handler; a later NEXT message
				 // restarts the loop through the branch above that recreates the Handler.
				 case MESSAGE_ACTIVE_MULTICAST_CHANNEL_STOP:
					 if (handler5 != null) {
						 handler5.removeCallbacks(runnable5);
						 handler5 = null;
					 }
					 if (posttask51 != null) posttask51.cancel(true);
					 TimerRunning5 = false;
					 break;
             }
         }
     }

	/**
	 * Refreshes per-interface addresses, prefix lengths and gateways from three sources in turn:
	 * ConnectivityManager routes, WifiInfo/DhcpInfo, and the NetworkInterface list. Values are
	 * reset first, except the hotspot address and the on-flags, which are only overwritten or
	 * cleared further down.
	 */
	void checkAvailableConnection() {
		WifiInfo wf_info = null;
		Network[] networks = null;
		LinkProperties linkproperties = null;
		wifiIPAddress = null;
		wifiApIPAddress = null;
		ethIPAddress = null;
		mobileIPAddress = null;
		loopBackIPAddress = null;
		wIp = 0;
		ethIp =0;
		mIp =0;
		lIp =0;
		Loprefixlength = 0;
		Wifiprefixlength = 0;
		Ethprefixlength = 0;
		Mobilprefixlength = 0;
        Lo6prefixlength = 0;
		Wifi6prefixlength = 0;
		Eth6prefixlength = 0;
		Mobil6prefixlength = 0;
		subnet_mask = 0;
		gateway = 0;
		wifi_gateway = 0;
		eth_gateway = 0;
		mobil_gateway = 0;
		InetAddress wInetAddress = null;
		try {
			wInetAddress = InetAddress.getByName("0.0.0.0");
		} catch(UnknownHostException e) {
		}
		if ( context != null) {
			connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		} else connectivityManager = null;
		NetworkInfo connectivityInfoWiFi= null;
		NetworkInfo connectivityInfoMobil = null;
		NetworkInfo connectivityInfoEth = null;

		if (connectivityManager != null) {
			connectivityInfoWiFi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			connectivityInfoEth = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			connectivityInfoMobil = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// getAllNetworks needs API 21, so older devices get no route-based gateways.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) networks = connectivityManager.getAllNetworks();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) connectivityManager.getActiveNetwork();
		}

		if (networks != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				for (Network net : networks) {
					linkproperties = connectivityManager.getLinkProperties(net);
					if (linkproperties != null) {
						List<RouteInfo> routes = linkproperties.getRoutes();
						if (routes != null) {
							RouteInfo route;
							int routesize = routes.size();
							for (int i = 0; i < routesize; i++) {
								route = routes.get(i);
								if (route != null)  {
									String ifacename = route.getInterface();
									InetAddress gateway = route.getGateway();
									if (ifacename != null && gateway != null && pack(gateway.getHostAddress().toString()) != 0) {
										// Matching is by interface name: wlan, eth, or any other
										// name except p2p and lo, which counts as mobile; later
										// routes of the same kind overwrite earlier ones.
										if (ifacename.contains("wlan")) {
											wifi_gateway = pack(gateway.getHostAddress().toString());
										} else if (ifacename.contains("eth")) {
											eth_gateway = pack(gateway.getHostAddress().toString());
										} else if (!(ifacename.contains("p2p") || ifacename.contains("lo"))) {
											mobil_gateway = pack(gateway.getHostAddress().toString());
										}
									}
								}
							}
						}
					}
				}
			}
		}
			if (connectivityInfoWiFi != null) {
				if (connectivityInfoWiFi.isAvailable()) {
					// Get WiFi status
					if (context != null) {
						WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						if (wifiMgr != null) {
							wifiMgr.isWifiEnabled();
							wf_info = wifiMgr.getConnectionInfo();
							if (wf_info != null) {
								int wifiip = wf_info.getIpAddress();
								// A nonzero WifiInfo address marks WiFi as connected; DhcpInfo's
								// netmask and gateway then replace any route-derived WiFi gateway,
								// in the same packed layout.
								if (wifiip != 0) {
									wInetAddress = intToInet4(wifiip);
									onWifi = true;
									wIp = wifiip;
									DhcpInfo dhcpinfo = wifiMgr.getDhcpInfo();
									subnet_mask = dhcpinfo.netmask;
									wifi_gateway = dhcpinfo.gateway;
								}
							} else onWifi = false;
						}
					}
				}
			}
			wifiIPAddress = wInetAddress;
			if (connectivityInfoMobil != null) if (connectivityInfoMobil.isConnected())
				onMobile = true;
			if (connectivityInfoEth != null) if (connectivityInfoEth.isConnected())
				onEth = true;
			try {
				// Preset to the wildcard address, so these stay non-null if no matching interface
				// is found.
				mobileIPAddress = InetAddress.getByName("0.0.0.0");
			} catch (UnknownHostException e) {
			}
			try {
				ethIPAddress = InetAddress.getByName("0.0.0.0");
			} catch (UnknownHostException e) {
			}

        wIp6 = IPv6Address.fromLongs(0,0);
        ethIp6 = IPv6Address.fromLongs(0,0);
        mIp6 =  IPv6Address.fromLongs(0,0);
        lIp6 =  IPv6Address.fromLongs(0,0);
        localIP6 = IPv6Address.fromLongs(0,0);

		try {
			String hostIPA = "";
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				String intfname = intf.getName();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress != null) {
						Class<? extends InetAddress> theclass = inetAddress.getClass();
						// Get IPv6 address and prefix length
						if (Inet6Address.class == theclass) {
								byte[] address6 = inetAddress.getAddress();
								try {
									// Rebuilding from the raw 16 bytes gives an address without a
									// scope id, so its text has no "%interface" suffix.
									ipv6Addr = (Inet6Address) Inet6Address.getByAddress( address6 );
								} catch (UnknownHostException e) {
								}
								if (ipv6Addr != null) {
									// WiFi Direct interfaces are left out of IPv6 selection.
									if (!intf.getName().contains("p2p")) {
										if (intf.getName().contains("wlan")) {
											wIp6 = IPv6Address.fromString(ipv6Addr.getHostAddress().toString());
											// The prefix length comes from the interface's address
											// entry that matches this IPv6 address.
											List<InterfaceAddress> ifl = intf.getInterfaceAddresses();
											for (InterfaceAddress ifa : ifl) {
												// Only the entry for this very address is taken,
												// since a wlan interface can list IPv4 and several
												// IPv6 entries with different prefixes.
												if (inetAddress.equals(ifa.getAddress()))
													Wifi6prefixlength = ifa.getNetworkPrefixLength();
											}
										} else if (intf.getName().contains("eth")) {
												ethIp6 = IPv6Address.fromString(ipv6Addr.getHostAddress().toString());
												List<InterfaceAddress> ifl = intf.getInterfaceAddresses();
												if (ifl.size() > 0) {
													// For eth, lo and the rest the prefix is that of the
													// interface's first address entry.
													InterfaceAddress ifa = ifl.get(0);
													Eth6prefixlength = ifa.getNetworkPrefixLength();
												}
										} else if (intf.getName().contains("lo")) {
													lIp6 = IPv6Address.fromString(ipv6Addr.getHostAddress().toString());
													List<InterfaceAddress> ifl = intf.getInterfaceAddresses();
													if (ifl.size() > 0) {
														InterfaceAddress ifa = ifl.get(0);
														Lo6prefixlength = ifa.getNetworkPrefixLength();
													}
										} else {
											mIp6 = IPv6Address.fromString(ipv6Addr.getHostAddress().toString());
											List<InterfaceAddress> ifl = intf.getInterfaceAddresses();
											if (ifl.size() > 0) {
												InterfaceAddress ifa = ifl.get(0);
												Mobil6prefixlength = ifa.getNetworkPrefixLength();
											}
										}
								   }
								}
						} else {
							// Loopback is recorded and skipped by continue, so it never reaches
							// the interface-name branches.
							if (inetAddress.isLoopbackAddress()) {
								loopBackIPAddress = inetAddress;
								lIp = pack(loopBackIPAddress.getHostAddress().toString());
								List<InterfaceAddress> ifl = intf.getInterfaceAddresses();
								if (ifl.size() > 0) {
									InterfaceAddress ifa = ifl.get(0);
									Loprefixlength = ifa.getNetworkPrefixLength();
								}
								continue;
							}
							if (intf.getName().startsWith("wlan")) {
								// a further wlan address while WiFi is not connected is taken as access point
								if (wIp == 0)	{
									wifiIPAddress = inetAddress;
									wIp = pack(wifiIPAddress.getHostAddress().toString());
									List<InterfaceAddress> ifl = intf.getInterfaceAddresses();
									if (ifl.size() > 0) {
										InterfaceAddress ifa = ifl.get(0);
										Wifiprefixlength = ifa.getNetworkPrefixLength();
									}
								} else {
									if (!onWifi) {
										wifiApIPAddress = inetAddress;
										wApIp = pack(wifiApIPAddress.getHostAddress().toString());
										List<InterfaceAddress> ifl = intf.getInterfaceAddresses();
										if (ifl.size() > 0) {
											InterfaceAddress ifa = ifl.get(0);
											WifiAPprefixlength = ifa.getNetworkPrefixLength();
										}
										onWifiAp = true;
									}
								}
								hostIPA = inetAddress.getHostAddress().toString();
							} else if (intf.getName().startsWith("ap")) {
								wifiApIPAddress = inetAddress;
								wApIp = pack(wifiApIPAddress.getHostAddress().toString());
								List<InterfaceAddress> ifl = intf.getInterfaceAddresses();
								if (ifl.size() > 0) {
									InterfaceAddress ifa = ifl.get(0);
									WifiAPprefixlength = ifa.getNetworkPrefixLength();
								}
								onWifiAp = true;
							} else if (intf.getName().startsWith("eth")) {
								ethIPAddress = inetAddress;
								ethIp = pack(ethIPAddress.getHostAddress().toString());
								hostIPA = inetAddress.getHostAddress().toString();
								List<InterfaceAddress> ifl = intf.getInterfaceAddresses();
								if (ifl.size() > 0) {
									InterfaceAddress ifa = ifl.get(0);
									Ethprefixlength = ifa.getNetworkPrefixLength();
								}
							} else {
								mobileIPAddress = inetAddress;
								mIp = pack(mobileIPAddress.getHostAddress().toString());
								if (hostIPA.length() < 1)
									hostIPA = inetAddress.getHostAddress().toString();
								List<InterfaceAddress> ifl = intf.getInterfaceAddresses();
								if (ifl.size() > 0) {
									InterfaceAddress ifa = ifl.get(0);
									Mobilprefixlength = ifa.getNetworkPrefixLength();
								}
							}
						}
					}
				}
			}
			// These fallbacks leave every address field non-null, since IpParmsSetting calls
			// getHostAddress on them without checks.
			if (loopBackIPAddress == null) {
				try {
					loopBackIPAddress = InetAddress.getByName("0.0.0.0");
				} catch (UnknownHostException e) {
				}
			}
			if (mobileIPAddress == null) {
				try {
					mobileIPAddress = InetAddress.getByName("0.0.0.0");
				} catch (UnknownHostException e) {
				}
				onMobile = false;
			}
			if (ethIPAddress == null) {
				try {
					ethIPAddress = InetAddress.getByName("0.0.0.0");
				} catch (UnknownHostException e) {
				}
				onEth = false;
			}
			if (wifiIPAddress == null) {
				wIp = 0;
				try {
					wifiIPAddress = InetAddress.getByName("0.0.0.0");
				} catch (UnknownHostException e) {
				}
				onWifi = false;
			}
			if (wifiApIPAddress == null) {
				wApIp = 0;
				try {
					wifiApIPAddress = InetAddress.getByName("0.0.0.0");
				} catch (UnknownHostException e) {
				}
				onWifiAp = false;
			}
			// Both halves must be nonzero, so ::1 (high bits 0) never qualifies; the checks run
			// lo, mobile, eth, WiFi, so a qualifying WiFi address wins over the others.
			if (lIp6.getHighBits() !=0 && lIp6.getLowBits() != 0) {
				localIP6 = lIp6;
				if (Lo6prefixlength > 0)
					subnet_mask6 = IPv6NetworkMask.fromPrefixLength(Lo6prefixlength);
			}
			if (mIp6.getHighBits() !=0 && mIp6.getLowBits() != 0) {
				localIP6 = mIp6;
				if (Mobil6prefixlength > 0)
					subnet_mask6 = IPv6NetworkMask.fromPrefixLength(Mobil6prefixlength);
			}
			if (ethIp6.getHighBits() !=0 && ethIp6.getLowBits() != 0 ) {
				localIP6 = ethIp6;
				onEth = true;
				if (Eth6prefixlength > 0)
					subnet_mask6 = IPv6NetworkMask.fromPrefixLength(Eth6prefixlength);
			}
			if (wIp6.getHighBits() !=0 && wIp6.getLowBits() != 0 ) {
				localIP6 = wIp6;
				onWifi = true;
				if (Wifi6prefixlength > 0)
					subnet_mask6 = IPv6NetworkMask.fromPrefixLength(Wifi6prefixlength);
			}
			// Publishes the chosen IPv6 address, or the all-zero one if none qualified.
			srvparms.setLocalIP6(localIP6);
		} catch (SocketException ex) {
            Log.v(LOGTAG, "ERROR Obtaining IP address " + ex.toString());
		}
	}

	/**
	 * Picks the local IPv4 address: WiFi client when wIp is set and the hotspot is off; else the
	 * hotspot address; else a WiFi address while the hotspot is on is used as the hotspot; else
	 * Ethernet, then mobile, then loopback. It sets localIP, localIPA, subnet_mask, gateway and
	 * the on-flags, then publishes them to ServiceParams.
	 */
	public void IpParmsSetting() {
		if (wIp == 0 || isApOn(context)) {
			if (wApIp == 0) {
				if (wIp == 0 || !isApOn(context))
				{ /*
					** Analyse status of mobil and ethernet IP addresses, get interfaces
					** if neither WIFi nor AP is active
					*/
					wifiManager =null;
					onWifi = false;
					onEth = false;
					if (ethIp != 0) {
						onEth = true;
						localIP = ethIp;
						onMobile = false;
						if (IPv6) {
							if (localIP6.getHighBits() == 0 && localIP6.getLowBits() == 0)
								localIPA = ethIPAddress.getHostAddress().toString();
							else localIPA = localIP6.toString();
						} else localIPA = ethIPAddress.getHostAddress().toString();
						// Only prefixes 1-31 are turned into a mask; 0 (unknown) or 32 (e.g. a
						// single-host mobile address) fall back to 255.255.255.0.
						if (Ethprefixlength > 0 && Ethprefixlength < 32) {
							subnetMask = getIPv4LocalNetMask(ethIPAddress, Ethprefixlength);
							if (subnetMask != null) {
								subnet_mask = pack(subnetMask.getHostAddress().toString());
							}
						} else {
							try {
								subnetMask = InetAddress.getByName("255.255.255.0");
							} catch (UnknownHostException e) {
							}
							if (subnetMask != null) {
								subnet_mask = pack(subnetMask.getHostAddress().toString());
							}
						}
						// The gateway is only set when a route for this interface kind was found,
						// otherwise it stays 0 from the reset in checkAvailableConnection.
						if (eth_gateway != 0) gateway = eth_gateway;
					} else if (mIp != 0) {
						onMobile = true;
						localIP = mIp;
						if (IPv6) {
							if (localIP6.getHighBits() == 0 && localIP6.getLowBits() == 0)
								localIPA = mobileIPAddress.getHostAddress().toString();
							else localIPA = localIP6.toString();
						} else localIPA = mobileIPAddress.getHostAddress().toString();
						if (Mobilprefixlength > 0 && Mobilprefixlength < 32) {
							subnetMask = getIPv4LocalNetMask(mobileIPAddress, Mobilprefixlength);
							if (subnetMask != null) {
								subnet_mask = pack(subnetMask.getHostAddress().toString());
							}
						} else {
							try {
								subnetMask = InetAddress.getByName("255.255.255.0");
							} catch (UnknownHostException e) {
							}
							if (subnetMask != null) {
								subnet_mask = pack(subnetMask.getHostAddress().toString());
							}
						}
						if (mobil_gateway != 0) gateway = mobil_gateway;
					} else {
						onMobile = false;
						localIP = lIp;
						if (IPv6) {
							if (localIP6.getHighBits() == 0 && localIP6.getLowBits() == 0)
								localIPA = loopBackIPAddress.getHostAddress().toString();
							else localIPA = localIP6.toString();
						} else localIPA = loopBackIPAddress.getHostAddress().toString();
						try {
							subnetMask = InetAddress.getByName("255.255.255.0");
						} catch (UnknownHostException e) {
						}
						subnet_mask = pack(subnetMask.getHostAddress().toString());
					}
				} else {
					// With the hotspot reported on but no separate AP address, the wlan address is
					// reinterpreted as the hotspot address and WiFi client mode is cleared.
					localIP = wApIp = wIp;
					wIp = 0;
					onWifi = false;
					onWifiAp = true;
					wifiApIPAddress = intToInet4(localIP);
					localIPA =wifiApIPAddress.getHostAddress().toString();
					try {
							subnetMask = InetAddress.getByName("255.255.255.0");
					} catch(UnknownHostException e)  {
					}
					if (subnetMask != null) {
							subnet_mask = pack(subnetMask.getHostAddress().toString());
					}
				}
			} else {
				localIP = wApIp;
				onWifi = false;
                onWifiAp = true;
				wifiApIPAddress = intToInet4(localIP);
				localIPA =wifiApIPAddress.getHostAddress().toString();
				if (WifiAPprefixlength > 0 && WifiAPprefixlength < 32) {
						subnetMask = getIPv4LocalNetMask(wifiApIPAddress, WifiAPprefixlength);
						if (subnetMask != null) {
							subnet_mask = pack(subnetMask.getHostAddress().toString());
						}
				} else {
					try {
						subnetMask = InetAddress.getByName("255.255.255.0");
					} catch(UnknownHostException e)  {
					}
					if (subnetMask != null) {
						subnet_mask = pack(subnetMask.getHostAddress().toString());
					}
				}
			}
		} else {
			localIP = wIp;
			onWifi = true;
			onWifiAp = false;
			onMobile = false;
			if (IPv6) {
				if (localIP6.getHighBits() == 0 && localIP6.getLowBits() == 0)
					localIPA = wifiIPAddress.getHostAddress().toString();
				else localIPA = localIP6.toString();
			} else localIPA = wifiIPAddress.getHostAddress().toString();
			if (Wifiprefixlength > 0 && Wifiprefixlength < 32) {
				subnetMask = getIPv4LocalNetMask(wifiIPAddress, Wifiprefixlength);
				if (subnetMask != null) {
					subnet_mask = pack(subnetMask.getHostAddress().toString());
				}
			} else {
				try {
					subnetMask = InetAddress.getByName("255.255.255.0");
				} catch(UnknownHostException e)  {
				}
				if (subnetMask != null) {
					subnet_mask = pack(subnetMask.getHostAddress().toString());
				}
			}
			if (wifi_gateway != 0) gateway = wifi_gateway;
			// Fetched again here because the Ethernet/mobile branch may have cleared it on an
			// earlier call.
			if (wifiManager == null) {
				if (context != null)  {
					wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					if (wifiManager == null) {
						Log.v(LOGTAG, "IpParmsSetting can not get a WifiManager");
					}
				}
			}
		}
		srvparms.setwIp(wIp);
		srvparms.setwApIp(wApIp);
		srvparms.setethIp(ethIp);
		srvparms.setmIp(mIp);
		srvparms.setlIp(lIp);
		srvparms.setOnWifi(onWifi);
		srvparms.setOnWifiAp(onWifiAp);
		srvparms.setOnEth(onEth);
		srvparms.setOnMobile(onMobile);
		try {
			// localIPA is an address literal, so getByName parses it without a DNS lookup; the
			// resulting address is what the UPnP configuration binds to.
			localIPAddress = InetAddress.getByName(localIPA);
		} catch (UnknownHostException e) {
		}
		if (localIP != prev_localIP) {
			localIP_changed = true;
		} else localIP_changed = false;
	}

	int pack(String bytes) {
		int val = 0;
		String str[] = new String[4];
		str = bytes.split("\\.");
		if (str != null && str.length > 3) {
			int value[] = new int[4];
			for (int i = 0; i < 4; i++) {
				if (str[3 - i].matches("[0-9]+")) {
					value[i] = Integer.parseInt(str[3 - i]);
				} else {value[i] = 0;}
			}
			for (int i = 0; i < 4; i++) {
				val += value[i] << (24 - (i * 8));
			}
		} else val = 0;
		return val;
	}

	/**
	 * Calls WifiManager's hidden isWifiApEnabled by reflection; any failure, such as the method
	 * being absent, yields false.
	 */
	public static boolean isApOn(Context context) {
		WifiManager wifimanager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifimanager);
		}
		catch (Throwable ignored) {
		}
		return false;
	}

	public static InetAddress getIPv4LocalNetMask( InetAddress ip, int netPrefix)  {
		int mask=0x80000000;
		InetAddress inetAddress = null;
		for (int i = netPrefix-1; i>0; i--) {
            mask = mask >> 1;
        }
		try { 
            inetAddress = InetAddress.getByName( Integer.toString((mask >> 24) & 0xff ) + "." +
                    Integer.toString((mask >> 16) & 0xff)  + "." +  Integer.toString((mask >> 8) & 0xff) + "." +  
                    Integer.toString(mask & 0xff) );
        } catch (Exception e) {
				e.printStackTrace();
		}
		return inetAddress;
	}

	/*
	** Requests the next check of the active multicast channels
	*/

	private Runnable runnable5 = new Runnable() {
		@Override
		public void run() {
			// arg1 1 and the "OK" payload travel with the message; activityHandler only checks
			// what.
			msg = Message.obtain(null,MESSAGE_ACTIVE_MULTICAST_CHANNEL_NEXT_MESSAGE, 1, 0,  "OK");
			if(ServiceMessenger != null) {
				try {
					// A failed send is swallowed, and since only activityHandler re-arms the
					// timer, the 60 s loop then stops.
					ServiceMessenger.send(msg);
				} catch (RemoteException  | RuntimeException e) {
				}
			}
		}
	};


	/**
	 * Joins the group on MCAST_PORT and listens with a 1 s timeout. The loop exits at the second
	 * datagram, on a timeout, an error or an empty datagram. isRunning is set only by a datagram
	 * received inside the loop, so one lone datagram is not enough. The group address is also
	 * stored in the static MCAST_ADDR as a side effect.
	 */
	public boolean isMulticastRunning(String groupIP) {
		boolean isRunning = false;
		// Each probe overwrites the static MCAST_ADDR with the group it tests.
		MCAST_ADDR = groupIP;
		InetAddress group = null;
		try {
			group = InetAddress.getByName(MCAST_ADDR);
		} catch (UnknownHostException e) { }
		// A 32 KiB buffer; the loop below restores the packet length after each receive, because
		// receive shrinks it to the size of the datagram.
		byte[] outbuf = new byte[32768];
		DatagramPacket packet = new DatagramPacket(outbuf, outbuf.length);
		if (group != null) {
			MulticastSocket sock = null;
			try {
				sock = new MulticastSocket(MCAST_PORT);
				sock.joinGroup(group);
				// The 1 s timeout makes a silent group throw SocketTimeoutException, which the
				// catch turns into false.
				sock.setSoTimeout(1000);
				sock.receive(packet);
				int size = packet.getLength();
				while (size > 0 && !isRunning) {
					sock.receive(packet);
					size = packet.getLength();
					String addressfrom = packet.getAddress().getHostAddress();
					Log.v(LOGTAG, "isMulticastRunning Received " + packet.getLength() + " bytes from " + packet.getAddress());
					packet.setLength(outbuf.length);
					isRunning = true;
				}
				sock.leaveGroup(group);
				sock.close();
			} catch (Exception e) {
			} finally {
				// Closing again in finally covers the early exits; the socket is also closed once
				// on the normal path above.
				if (sock != null) sock.close();
			}
		}
		return (isRunning);
	}

	/**
	 * Probes all nine channel groups one after another on a pool thread and records 1 (traffic
	 * seen) or 0 per channel in a new state array, which is then handed to ServiceParams.
	 */
	public class ActiveMulticastChannels extends AsyncTask<Void, String, Boolean> {
		ArrayList<String> active_chan = new  ArrayList<>();
		String[] a_chan = new String[0];

	  protected Boolean doInBackground(Void... cmd) {
		  // A fresh array on each run, so the array handed to ServiceParams by an earlier run is
		  // not changed by this one.
		  MCAST_CHANNELS_STATE = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		  Log.v(LOGTAG, "starting ActiveMulticastChannels");
		  for (int i = 0; i < MCAST_VIDEO_CHANNELS.length; i++) {
           	  // Channel index = group position + 1 for video, + 4 for audio, + 7 for image,
           	  // matching the names in MCAST_CHANNELS; e.g. the second audio group sets index 5
           	  // ("Audio2").
           	  if (isMulticastRunning(MCAST_VIDEO_CHANNELS[i])) MCAST_CHANNELS_STATE[i + 1] = 1;
           	  else MCAST_CHANNELS_STATE[i + 1] = 0;
		  }
		  for (int i = 0; i < MCAST_AUDIO_CHANNELS.length; i++) {
           	  if (isMulticastRunning(MCAST_AUDIO_CHANNELS[i])) MCAST_CHANNELS_STATE[i + 4] = 1;
           	  else MCAST_CHANNELS_STATE[i + 4] = 0;
		  }
		  for (int i = 0; i < MCAST_IMAGE_CHANNELS.length; i++) {
           	  if (isMulticastRunning(MCAST_IMAGE_CHANNELS[i])) MCAST_CHANNELS_STATE[i + 7] = 1;
           	  else MCAST_CHANNELS_STATE[i + 7] = 0;
		  }
		  // Index 0 ("None") is never probed, so the scan starts at 1; active_chan collects the
		  // active indices as text, e.g. {"2","5"}.
		  for (int i = 1; i < 10; i++) {
			  if (MCAST_CHANNELS_STATE[i] > 0) { active_chan.add(String.valueOf(i));}
		  }
		  a_chan = new String[active_chan.size()];
		  for (int i = 0; i < active_chan.size(); i++) {
			  a_chan[i] = active_chan.get(i);
		  }
		  // Sized to the number of active channels, but its entries stay 0 here.
		  MCAST_CHANNELS_ACTIVE =  new int[a_chan.length];
          srvparms.setMcastChannelState(MCAST_CHANNELS_STATE);
          // Tells ListItems that channel states are available.
          ListItems.channelsReady = true;
          // Sends one "progress" string to onProgressUpdate on the main thread; the task always
          // returns false.
          publishProgress("progress");
          return false;
	  }

	  /**
	   * The loop starts at index 1, so with the single "progress" argument from doInBackground
	   * nothing is appended.
	   */
	  protected void onProgressUpdate(String... stage) {
	 	StringBuilder csta = new StringBuilder();
	 	for (int i = 1; i < stage.length; i++) {
	 		csta.append(stage[i]+" ");
	 	}
	  }
	}


}
