/*
 * Stand-in for Google Play Core's split install manager (not served by Maven Central).
 * Only the members the app calls are declared here.
 */
package com.google.android.play.core.splitinstall;

public interface SplitInstallManager {
}
