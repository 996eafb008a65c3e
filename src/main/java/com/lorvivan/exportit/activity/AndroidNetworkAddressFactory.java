package com.lorvivan.exportit.activity;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.InitializationException;

/**
 * The interfaces and addresses the UPnP stack binds to. When Wi-Fi has an address, only that
 * address and its interface are used; otherwise the library's choice. The library's setting
 * org.jupnp.network.useInterfaces (a system property) limits the interfaces, and here an interface
 * it names is used even when it is the loopback one: runs and tests name "lo".
 */
public class AndroidNetworkAddressFactory extends NetworkAddressFactoryImpl {

	public AndroidNetworkAddressFactory(WifiManager wifiManager) throws InitializationException {
		super();
		WifiInfo wifi = wifiManager == null ? null : wifiManager.getConnectionInfo();
		int ip = wifi == null ? 0 : wifi.getIpAddress();
		if (ip != 0) {
			// the Wi-Fi address is held low byte first
			bindAddresses.removeIf(a -> a.getAddress().length != 4
					|| ByteBuffer.wrap(a.getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt() != ip);
			networkInterfaces.removeIf(iface -> Collections.disjoint(Collections.list(iface.getInetAddresses()), bindAddresses));
		}
	}

	@Override
	protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
		return iface.isLoopback() && iface.isUp() && useInterfaces.contains(iface.getName())
				|| super.isUsableNetworkInterface(iface);
	}

	@Override
	protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
		return address instanceof Inet4Address && address.isLoopbackAddress() && useInterfaces.contains(iface.getName())
				|| super.isUsableAddress(iface, address);
	}
}
