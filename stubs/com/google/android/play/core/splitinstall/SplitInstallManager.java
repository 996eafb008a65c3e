/*
 * Stand-in for Google Play Core's split install manager (not served by Maven Central).
 * Only the members the app calls are declared here.
 */
package com.google.android.play.core.splitinstall;

import java.util.Set;

public interface SplitInstallManager {
	/** The language codes of the language splits installed so far. */
	Set<String> getInstalledLanguages();
}
