/*
 * Stand-in for Google Play Core's SplitInstallException (not served by Maven Central). It is
 * unchecked, as the app catches it around calls that declare nothing. Its text ends with the error
 * code, which is where the app reads it from.
 */
package com.google.android.play.core.splitinstall;

public class SplitInstallException extends RuntimeException {

	private final int errorCode;

	public SplitInstallException(int errorCode) {
		super("split install failed with error code " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
