package com.lorvivan.exportit.activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the media server to start a multicast channel: posts ListItems' "KEY value|" list to the
 * server's /startVideoChannel or /startAudioChannel address on a worker thread.
 */
public class ChannelStarter {

	public ChannelStarter(ListItems items, int kind) {
	}

	/** params: the address, then the list. */
	public void start(final String[] params) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
					connection.setConnectTimeout(3000);
					connection.setReadTimeout(3000);
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(params[1].getBytes("UTF-8"));
					out.close();
					connection.getResponseCode();
					connection.disconnect();
				} catch (IOException e) {
					Logger.logException("Channel start ", e, "eXportClListItems");
				}
			}
		}).start();
	}
}
