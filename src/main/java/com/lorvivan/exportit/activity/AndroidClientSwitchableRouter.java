package com.lorvivan.exportit.activity;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.Router;
import org.jupnp.transport.RouterException;
import org.jupnp.transport.RouterImpl;

/**
 * The client's UPnP router: the library's router, which is switched on and off with enable and
 * disable, holding the Wi-Fi multicast lock while it is on (Wi-Fi drops SSDP multicast without it).
 * The addresses it binds to come from the configuration's AndroidNetworkAddressFactory.
 */
public class AndroidClientSwitchableRouter extends RouterImpl {

	private final WifiManager.MulticastLock multicastLock;

	public AndroidClientSwitchableRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory,
			WifiManager wifiManager, ConnectivityManager connectivityManager, InetAddress localAddress) {
		super(configuration, protocolFactory);
		multicastLock = wifiManager == null ? null : wifiManager.createMulticastLock("eXport-UPnPClient");
	}

	public Router getRouter() {
		return this;
	}

	@Override
	public boolean enable() throws RouterException {
		if (multicastLock != null && !multicastLock.isHeld()) multicastLock.acquire();
		return super.enable();
	}

	@Override
	public boolean disable() throws RouterException {
		if (multicastLock != null && multicastLock.isHeld()) multicastLock.release();
		return super.disable();
	}
}
