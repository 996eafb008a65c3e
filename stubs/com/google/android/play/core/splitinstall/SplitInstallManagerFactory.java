/*
 * Stand-in for Google Play Core's SplitInstallManagerFactory (not served by Maven Central).
 * There is no app store here: a manager accepts a request at once (its task holds the session id)
 * and then, on the main thread, installs the language, reporting each step of the session to its
 * listeners. It knows the language splits installed through it (none at
 * first), by language tag. Only the members the app calls are declared here, and failNextRequest,
 * with which a test makes the store refuse.
 */
package com.google.android.play.core.splitinstall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SplitInstallManagerFactory {

	/** Installed language tags, shared by every manager as the device's splits are. */
	static final Set<String> installedLanguages = new HashSet<String>();
	private static int lastSessionId = 0;
	/** Error code the next install or uninstall request fails with; 0: it succeeds. */
	private static int nextFailure = 0;

	public static SplitInstallManager create(Context context) {
		return new Manager();
	}

	/** For tests only: the next install or uninstall request fails with errorCode. */
	public static synchronized void failNextRequest(int errorCode) {
		nextFailure = errorCode;
	}

	private static synchronized int takeFailure() {
		int code = nextFailure;
		nextFailure = 0;
		return code;
	}

	private static class Manager implements SplitInstallManager {

		private final Set<SplitInstallStateUpdatedListener> listeners = new LinkedHashSet<SplitInstallStateUpdatedListener>();

		@Override
		public Set<String> getInstalledLanguages() {
			synchronized (installedLanguages) {
				return new HashSet<String>(installedLanguages);
			}
		}

		@Override
		public void registerListener(SplitInstallStateUpdatedListener listener) {
			listeners.add(listener);
		}

		@Override
		public void unregisterListener(SplitInstallStateUpdatedListener listener) {
			listeners.remove(listener);
		}

		private void report(int sessionId, int status, int errorCode) {
			for (SplitInstallStateUpdatedListener listener : new ArrayList<SplitInstallStateUpdatedListener>(listeners))
				listener.onStateUpdate(new SplitInstallSessionState(sessionId, status, errorCode));
		}

		@Override
		public Task<Integer> startInstall(final SplitInstallRequest request) {
			int sessionId;
			synchronized (SplitInstallManagerFactory.class) {
				sessionId = ++lastSessionId;
			}
			int failure = takeFailure();
			if (failure != 0) {
				report(sessionId, SplitInstallSessionStatus.FAILED, failure);
				return new Task<Integer>(null, new SplitInstallException(failure));
			}
			final int session = sessionId;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					report(session, SplitInstallSessionStatus.PENDING, 0);
					report(session, SplitInstallSessionStatus.DOWNLOADING, 0);
					report(session, SplitInstallSessionStatus.DOWNLOADED, 0);
					report(session, SplitInstallSessionStatus.INSTALLING, 0);
					synchronized (installedLanguages) {
						for (Locale language : request.getLanguages())
							installedLanguages.add(language.toLanguageTag());
					}
					report(session, SplitInstallSessionStatus.INSTALLED, 0);
				}
			});
			return new Task<Integer>(sessionId, null);
		}

		@Override
		public Task<Void> deferredLanguageUninstall(List<Locale> languages) {
			int failure = takeFailure();
			if (failure != 0)
				return new Task<Void>(null, new SplitInstallException(failure));
			synchronized (installedLanguages) {
				for (Locale language : languages)
					installedLanguages.remove(language.toLanguageTag());
			}
			return new Task<Void>(null, null);
		}

		/** A session here ends in the step that installs it: none is left to cancel. */
		@Override
		public Task<Void> cancelInstall(int sessionId) {
			return new Task<Void>(null, new SplitInstallException(-4));
		}
	}
}
