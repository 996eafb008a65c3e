/*
 * Stand-in for Google Play Core's SplitInstallRequest (not served by Maven Central): the languages
 * one install asks for. Only the members the app and the stand-in manager call are declared here.
 */
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplitInstallRequest {

	private final List<Locale> languages;

	private SplitInstallRequest(List<Locale> languages) {
		this.languages = languages;
	}

	public List<Locale> getLanguages() {
		return languages;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final List<Locale> languages = new ArrayList<Locale>();

		public Builder addLanguage(Locale language) {
			languages.add(language);
			return this;
		}

		public SplitInstallRequest build() {
			return new SplitInstallRequest(new ArrayList<Locale>(languages));
		}
	}
}
