package com.lorvivan.exportit.activity;

/**
 * Base of the services' workers (DataCollection, DataUpdate, SaveDB, RestoreDB,
 * DownLoaderService): execute runs doInBackground on a new thread and returns at once.
 */
public abstract class BackgroundTask<P> {

	@SuppressWarnings("unchecked")
	public abstract void doInBackground(P... p);

	@SafeVarargs
	public final void execute(final P... p) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doInBackground(p);
			}
		}).start();
	}
}
