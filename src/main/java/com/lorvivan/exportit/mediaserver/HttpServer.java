package com.lorvivan.exportit.mediaserver;

import android.database.Cursor;

import com.lorvivan.exportit.activity.AndroidNetworkAddressFactory;
import com.lorvivan.exportit.activity.ContentItem;
import com.lorvivan.exportit.activity.GetCertificateForDomain;
import com.lorvivan.exportit.activity.ItemTree;
import com.lorvivan.exportit.activity.ServiceParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.InclusiveByteRange;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.IO;
import org.jupnp.transport.spi.InitializationException;

/**
 * The HTTP server that serves the published media. A published URL is
 * http://host:port/ followed by the percent-encoded path of the file (DataCollection), so the
 * decoded request path is the file path. Only the files of the items in the content tree
 * (ItemTree) and of the rows of table subtitle are served, and the ACME http-01 answers of the
 * certificate command; any other path gets 404. It also starts the multicast channels a list asks
 * for (/startVideoChannel, /startAudioChannel) and tells the players where a channel is sent
 * (/VideoM, /AudioM, /ImageM): ChannelStreamer sends them.
 * Jetty does the HTTP work.
 */
public class HttpServer {

	/** Where an ACME server reads the http-01 answers of GetCertificateForDomain. */
	private static final String ACME_CHALLENGE = "/.well-known/acme-challenge/";
	/** The players' channel requests, in the order of the channels' kinds: 1-3, 4-6, 7-9. */
	private static final List<String> CHANNEL_PATHS = Arrays.asList("/VideoM", "/AudioM", "/ImageM");

	private final Server server;

	/**
	 * Listens on all addresses, IPv6 ones too when ipv6 is set, so the URLs still reach it after
	 * the host address changes; on loopback alone when the UPnP stack's addresses are loopback
	 * (runs and tests set it to "lo").
	 */
	public HttpServer(int port, boolean ipv6) throws Exception {
		InetAddress address = InetAddress.getByName(ipv6 ? "::" : "0.0.0.0");
		try {
			Iterator<InetAddress> upnp = new AndroidNetworkAddressFactory(null).getBindAddresses();
			if (upnp.hasNext() && upnp.next().isLoopbackAddress()) address = InetAddress.getLoopbackAddress();
		} catch (InitializationException e) {
			// no network yet: all addresses
		}
		server = new Server(new InetSocketAddress(address, port));
		server.setHandler(new AbstractHandler() {
			@Override
			public void handle(String target, Request baseRequest, HttpServletRequest request,
					HttpServletResponse response) throws IOException {
				baseRequest.setHandled(true);
				synchronized (HttpServer.class) {
					ServiceParams.setHttpSrvRequestNb(ServiceParams.getHttpSrvRequestNb() + 1);
				}
				if (target.startsWith(ACME_CHALLENGE)) sendChallenge(target.substring(ACME_CHALLENGE.length()), response);
				else if (target.equals("/startVideoChannel") || target.equals("/startAudioChannel")) {
					if (!ChannelStreamer.start(IO.toString(request.getInputStream(), "UTF-8"), target.equals("/startVideoChannel"))) {
						response.sendError(HttpServletResponse.SC_NOT_FOUND);
					}
				} else if (CHANNEL_PATHS.contains(target)) sendChannel(CHANNEL_PATHS.indexOf(target), request.getParameter("chan"), response);
				else sendFile(target, request, response);
			}
		});
		try {
			server.start();
		} catch (Exception e) {
			server.stop(); // a port in use leaves Jetty's threads running
			throw e;
		}
		ServiceParams.setHttpSrvStartTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
	}

	public void stop() throws Exception {
		ChannelStreamer.stopAll();
		server.stop();
	}

	/** Channel chan (0-2) of a kind: its group and port while it sends, else 404. */
	private static void sendChannel(int kind, String chan, HttpServletResponse response) throws IOException {
		String group = null;
		try {
			int number = Integer.parseInt(chan);
			if (number >= 0 && number < 3) group = ChannelStreamer.onAir(3 * kind + 1 + number);
		} catch (NumberFormatException e) {
			// no channel
		}
		if (group == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("text/plain");
		response.getWriter().write(group);
	}

	private static void sendChallenge(String token, HttpServletResponse response) throws IOException {
		String content = GetCertificateForDomain.challengeTokens.get(token);
		if (content == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("text/plain");
		response.getWriter().write(content);
	}

	/**
	 * Sends the file, or the one byte range asked for (206). A range beyond the end of the file
	 * gets 416; several ranges get the whole file.
	 */
	private static void sendFile(String path, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String type = publishedType(path);
		File file = new File(path);
		if (type == null || !file.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		long first = 0;
		long size = file.length();
		if (request.getHeader("Range") != null) {
			List<InclusiveByteRange> ranges = InclusiveByteRange.satisfiableRanges(request.getHeaders("Range"), size);
			if (ranges == null || ranges.isEmpty()) {
				response.setHeader("Content-Range", InclusiveByteRange.to416HeaderRangeString(size));
				response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
				return;
			}
			if (ranges.size() == 1) {
				response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
				response.setHeader("Content-Range", ranges.get(0).toHeaderRangeString(size));
				first = ranges.get(0).getFirst();
				size = ranges.get(0).getSize();
			}
		}
		response.setContentType(type);
		response.setHeader("Accept-Ranges", "bytes");
		response.setContentLengthLong(size);
		if (request.getMethod().equals("HEAD")) return;
		try (InputStream in = new FileInputStream(file)) {
			in.skip(first);
			IO.copy(in, response.getOutputStream(), size);
		}
	}

	/** The content type of the published file at path, or null when nothing publishes it. */
	private static String publishedType(String path) {
		for (ContentItem entry : ItemTree.getHashmap().values()) {
			if (entry.isValid() && path.equals(entry.extra)) {
				return entry.getItem().getFirstResource().getProtocolInfo().getContentFormat();
			}
		}
		try (Cursor c = ServiceParams.getDbW().rawQuery("SELECT subtitle_id FROM subtitle WHERE subtitle_path = ?",
				new String[] {path})) {
			return c.moveToFirst() ? "text/plain" : null;
		}
	}
}
