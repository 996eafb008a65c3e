package com.lorvivan.exportit.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * MediaListLoader's hand-off: on the main thread, where ListItems reads them, it copies the five
 * lists the loader read into MediaCatalog, then tells the loader's client that the catalogue is
 * loaded (5561, arg1 the item count). Like an AsyncTask's result it comes after the main thread's
 * earlier messages, but it waits for no other background task (the multicast scan takes seconds).
 */
public class MediaListTask implements Runnable {

	private final MediaListLoader loader;

	public MediaListTask(MediaListLoader loader) {
		this.loader = loader;
	}

	/** Hands the lists over on the main thread; the parameters are not used. */
	public void execute(String... params) {
		new Handler(Looper.getMainLooper()).post(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		// the lists keep their identity: ListItems holds them
		MediaCatalog.videos.clear();
		MediaCatalog.videos.addAll(loader.videoItems);
		MediaCatalog.audios.clear();
		MediaCatalog.audios.addAll(loader.audioItems);
		MediaCatalog.images.clear();
		MediaCatalog.images.addAll(loader.imageItems);
		MediaCatalog.books.clear();
		MediaCatalog.books.addAll(loader.ebookItems);
		MediaCatalog.subtitles.clear();
		MediaCatalog.subtitles.addAll(loader.subtitleItems);
		Messenger client = MediaListLoader.getClientMessenger();
		if (client != null) {
			try {
				client.send(Message.obtain(null, 5561, loader.totalCount, 0, "OK"));
			} catch (RemoteException e) {
			}
		}
	}
}
