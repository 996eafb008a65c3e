package com.lorvivan.exportit.mediaserver;

import android.util.Log;

import com.lorvivan.exportit.activity.AndroidNetworkAddressFactory;
import com.lorvivan.exportit.activity.MediaCatalog;
import com.lorvivan.exportit.activity.MediaItem;
import com.lorvivan.exportit.activity.ServiceParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jupnp.transport.spi.InitializationException;

/**
 * The server's multicast channels, numbered as the clients number them: 1-3 video, 4-6 audio and
 * 7-9 images, each on its group, UDP port 27192. A channel sends its list once, then a datagram of
 * no bytes that ends it, and is free again. Each file goes out as a "START_STREAM name" datagram,
 * its bytes and a "STOP_STREAM name" datagram: a video or audio file in pieces of 8 KiB spread
 * over its duration, an image whole in one datagram (the players read at most 32 KiB, so a larger
 * image is left out) and then one display delay (setting ImageDisplayDelay) before the next. For
 * one delay before its first file, so that the players opened by the request are listening, and
 * between images, the channel repeats "START_STREAM" with its name every half second: the players
 * (2-4 s) and the clients' scan (1 s) never find it silent.
 * It sends on the interface the UPnP stack uses (AndroidNetworkAddressFactory: "lo" in runs and
 * tests), else where the route of the group leads.
 */
public class ChannelStreamer extends Thread {

	private static final String LOGTAG = "eXport-it Channels";
	public static final int PORT = 27192;
	private static final String[] NAMES = {"None", "Video1", "Video2", "Video3", "Audio1", "Audio2", "Audio3", "Image1", "Image2", "Image3"};
	private static final String[] GROUPS = {"", "239.255.147.111", "239.255.147.112", "239.255.147.113", "239.255.147.121",
			"239.255.147.122", "239.255.147.123", "239.255.147.131", "239.255.147.132", "239.255.147.133"};
	private static final int PIECE = 8192;
	private static final int IMAGE_MAX = 32768;
	private static final ChannelStreamer[] channels = new ChannelStreamer[10];

	private final int channel;
	private final List<MediaItem> items;
	private MulticastSocket socket;
	private InetAddress group;

	private ChannelStreamer(int channel, List<MediaItem> items) {
		this.channel = channel;
		this.items = items;
	}

	/**
	 * Starts the channels of a list's request, its "KEY value|" entries: MCAST_CHANNEL with the
	 * items SELECTEDITEMnnnn (positions in the catalogue's videos or audios, the list the request
	 * came from) and, on an audio request, MCAST_IMAGECHANNEL with imageNb images: those whose
	 * categories hold CATEGORY, or all when none does, as the list picks them. False when the
	 * request names no channel of its kind.
	 */
	static synchronized boolean start(String request, boolean video) {
		Map<String, String> values = new HashMap<String, String>();
		for (String entry : request.split("\\|")) {
			int space = entry.indexOf(' ');
			if (space > 0) values.put(entry.substring(0, space), entry.substring(space + 1));
		}
		int channel = number(values.get("MCAST_CHANNEL"));
		if (channel < (video ? 1 : 4) || channel > (video ? 3 : 6)) return false;
		List<MediaItem> list = video ? MediaCatalog.videos : MediaCatalog.audios;
		List<MediaItem> items = new ArrayList<MediaItem>();
		for (int k = 0; values.containsKey(String.format("SELECTEDITEM%04d", k)); k++) {
			int position = number(values.get(String.format("SELECTEDITEM%04d", k)));
			if (position >= 0 && position < list.size()) items.add(list.get(position));
		}
		play(channel, items);
		int imageChannel = number(values.get("MCAST_IMAGECHANNEL"));
		if (!video && imageChannel > 6 && imageChannel < 10) {
			String category = values.containsKey("CATEGORY") ? values.get("CATEGORY") : "";
			List<MediaItem> images = new ArrayList<MediaItem>();
			for (MediaItem image : MediaCatalog.images) {
				if (category.length() > 0 && image.getCategory().contains(category)) images.add(image);
			}
			if (images.isEmpty()) images.addAll(MediaCatalog.images);
			play(imageChannel, images.subList(0, Math.max(0, Math.min(number(values.get("imageNb")), images.size()))));
		}
		return true;
	}

	/** The group and port of a channel that is sending, else null. */
	static synchronized String onAir(int channel) {
		return channel > 0 && channel < 10 && channels[channel] != null ? GROUPS[channel] + ":" + PORT : null;
	}

	static synchronized void stopAll() {
		for (ChannelStreamer streamer : channels) {
			if (streamer != null) streamer.interrupt();
		}
	}

	/** A channel started again stops sending its former list. */
	private static void play(int channel, List<MediaItem> items) {
		if (channels[channel] != null) channels[channel].interrupt();
		channels[channel] = new ChannelStreamer(channel, items);
		channels[channel].start();
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** A catalogue duration in milliseconds, as the scan stores MediaStore's; 0 when it is none. */
	private static long duration(MediaItem item) {
		try {
			return Long.parseLong(item.getDuration().trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	@Override
	public void run() {
		boolean images = channel > 6;
		long delay = ServiceParams.getImageDisplayDelay() * 1000L;
		try (MulticastSocket socket = new MulticastSocket()) {
			this.socket = socket;
			try {
				Iterator<NetworkInterface> upnp = new AndroidNetworkAddressFactory(null).getNetworkInterfaces();
				if (upnp.hasNext()) socket.setNetworkInterface(upnp.next());
			} catch (InitializationException e) {
				// no network of the UPnP stack: the group's route
			}
			group = InetAddress.getByName(GROUPS[channel]);
			announce(delay);
			for (MediaItem item : items) {
				File file = new File(item.getFilePath());
				if (!file.isFile() || images && file.length() > IMAGE_MAX) continue;
				int piece = images ? (int) file.length() : PIECE;
				// at most about 800 KiB a second when the duration is unknown
				long pause = Math.max(10, duration(item) * piece / Math.max(1, file.length()));
				send("START_STREAM " + item.getFileName());
				try (InputStream in = new FileInputStream(file)) {
					byte[] buffer = new byte[piece];
					for (int n; (n = in.readNBytes(buffer, 0, piece)) > 0; Thread.sleep(images ? 0 : pause)) {
						send(buffer, n);
					}
				}
				send("STOP_STREAM " + item.getFileName());
				if (images) announce(delay);
			}
			send(new byte[0], 0);
		} catch (IOException | InterruptedException e) {
			Log.v(LOGTAG, NAMES[channel] + " ended: " + e);
		}
		synchronized (ChannelStreamer.class) {
			if (channels[channel] == this) channels[channel] = null;
		}
	}

	/** Repeats "START_STREAM" with the channel's name every half second for the time given. */
	private void announce(long time) throws IOException, InterruptedException {
		for (long end = System.currentTimeMillis() + time; System.currentTimeMillis() < end; Thread.sleep(500)) {
			send("START_STREAM " + NAMES[channel]);
		}
	}

	private void send(String marker) throws IOException {
		byte[] data = marker.getBytes(StandardCharsets.UTF_8);
		send(data, data.length);
	}

	private void send(byte[] data, int length) throws IOException {
		socket.send(new DatagramPacket(data, length, group, PORT));
	}
}
