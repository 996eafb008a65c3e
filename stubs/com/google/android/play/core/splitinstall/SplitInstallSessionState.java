/*
 * Stand-in for Google Play Core's SplitInstallSessionState (not served by Maven Central): one step
 * of an install session, as the stand-in store reports it to the registered listeners.
 */
package com.google.android.play.core.splitinstall;

public class SplitInstallSessionState {

	private final int sessionId;
	private final int status;
	private final int errorCode;

	SplitInstallSessionState(int sessionId, int status, int errorCode) {
		this.sessionId = sessionId;
		this.status = status;
		this.errorCode = errorCode;
	}

	/** One of the SplitInstallSessionStatus values. */
	public int status() {
		return status;
	}

	public int sessionId() {
		return sessionId;
	}

	/** 0, or the code the session failed with. */
	public int errorCode() {
		return errorCode;
	}
}
