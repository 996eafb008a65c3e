/*
 * Stand-in for Google Play Core's OnSuccessListener (not served by Maven Central).
 */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
	void onSuccess(T result);
}
