package com.lorvivan.exportit.activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a video page (ExternalURL's YouTube links) for the entry it adds: the page's title and the
 * media link of its first video, audio or source tag, with that tag's type (else the type the
 * link's name gives). A page that cannot be read, or has no such link, gives an empty URL, which
 * ExternalURL reports as not found.
 */
public class YouTubeDownloadInfo {

	private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
	private static final Pattern MEDIA_TAG = Pattern.compile("<(video|audio|source)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern SRC = Pattern.compile("\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
	private static final Pattern TYPE = Pattern.compile("\\stype\\s*=\\s*[\"']([^\"';]+)", Pattern.CASE_INSENSITIVE);

	public static ExtUrl getUrl(String pageUrl) {
		String title = "";
		String link = "";
		String mime = "";
		try {
			URL page = new URL(pageUrl);
			InputStream in = page.openConnection().getInputStream();
			String html;
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) >= 0; ) {
					body.write(buffer, 0, n);
				}
				html = body.toString("UTF-8");
			} finally {
				in.close();
			}
			Matcher m = TITLE.matcher(html);
			if (m.find()) {
				title = m.group(1).trim();
			}
			m = MEDIA_TAG.matcher(html);
			while (link.length() == 0 && m.find()) {
				Matcher src = SRC.matcher(m.group());
				if (src.find()) {
					link = new URL(page, src.group(1)).toString();
					Matcher type = TYPE.matcher(m.group());
					mime = type.find() ? type.group(1).trim() : URLConnection.guessContentTypeFromName(link);
				}
			}
		} catch (IOException e) {
			link = "";
		}
		return new ExtUrl("", title, link, mime == null ? "" : mime, "", 0, 0, true);
	}
}
