/*
 * Stand-in for Google Play Core's OnFailureListener (not served by Maven Central).
 */
package com.google.android.play.core.tasks;

public interface OnFailureListener {
	void onFailure(Exception e);
}
