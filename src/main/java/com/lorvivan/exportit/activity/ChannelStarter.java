package com.lorvivan.exportit.activity;

import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the media server to start a multicast channel: posts ListItems' "KEY value|" list to the
 * server's /startVideoChannel or /startAudioChannel address on a worker thread. Once the server has
 * started it, the list opens the player of the channel it took: the video player on a video
 * channel, the audio player on an audio channel and the image viewer on its image channel. The
 * player asks the server for its channel and receives it.
 */
public class ChannelStarter {

	private final ListItems items;

	public ChannelStarter(ListItems items, int kind) {
		this.items = items;
	}

	/** params: the address, then the list. */
	public void start(final String[] params) {
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(params[0]).openConnection();
					connection.setConnectTimeout(3000);
					connection.setReadTimeout(3000);
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					try {
						out.write(params[1].getBytes("UTF-8"));
					} finally {
						out.close();
					}
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						items.runOnUiThread(new Runnable() {
							public void run() {
								openPlayer();
							}
						});
					}
				} catch (IOException e) {
					Logger.logException("Channel start ", e, "eXportClListItems");
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	private void openPlayer() {
		Intent intent = new Intent();
		intent.putExtra("playURI", items.playUri);
		intent.putExtra("MESSENGER", items.eventMessenger);
		if (ListItems.getMulticastImageChannel() > 0) {
			// the audio channel's player, beside the viewer of its image channel
			ListItems.audioDialog = new AudioPlayer(items, "", "", items.playUri,
					new Intent(intent).putExtra("MCAST_CHANNEL", ListItems.getMulticastVideoChannel()));
			ListItems.audioDialog.show();
			intent.putExtra("MCAST_CHANNEL", ListItems.getMulticastImageChannel());
			intent.putExtra("urlNb", ListItems.imageTotal);
			// the pace at which the server sends the images
			intent.putExtra("ImageDisplayDelay", ServiceParams.getImageDisplayDelay());
			ListItems.imageDialog = new ImageViewer(items, "", "", items.playUri, intent);
			ListItems.imageDialog.show();
		} else {
			intent.putExtra("MCAST_CHANNEL", ListItems.getMulticastVideoChannel());
			intent.putExtra("urlNb", ListItems.selectedCount);
			intent.putExtra("ExtStorageDir", ListItems.externalStoragePath);
			ListItems.videoDialog = new VideoPlayer(items, "", "", items.playUri, intent);
			ListItems.videoDialog.show();
		}
	}
}
