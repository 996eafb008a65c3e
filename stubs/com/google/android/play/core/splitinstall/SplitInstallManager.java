/*
 * Stand-in for Google Play Core's split install manager (not served by Maven Central).
 * Only the members the app calls are declared here.
 */
package com.google.android.play.core.splitinstall;

import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface SplitInstallManager {
	/** The language tags of the language splits installed so far. */
	Set<String> getInstalledLanguages();

	void registerListener(SplitInstallStateUpdatedListener listener);

	void unregisterListener(SplitInstallStateUpdatedListener listener);

	/** Installs the request's languages; the task's result is the session id. */
	Task<Integer> startInstall(SplitInstallRequest request);

	Task<Void> deferredLanguageUninstall(List<Locale> languages);

	Task<Void> cancelInstall(int sessionId);
}
