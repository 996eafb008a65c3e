/*
 * Stand-in for Google Play Core's SplitInstallManagerFactory (not served by Maven Central).
 * There is no app store here: a manager knows the language splits installed through it, none at
 * first. Only the members the app calls are declared here.
 */
package com.google.android.play.core.splitinstall;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class SplitInstallManagerFactory {

	/** Installed language codes, shared by every manager as the device's splits are. */
	static final Set<String> installedLanguages = new HashSet<String>();

	public static SplitInstallManager create(Context context) {
		return new SplitInstallManager() {
			@Override
			public Set<String> getInstalledLanguages() {
				return new HashSet<String>(installedLanguages);
			}
		};
	}
}
