package com.lorvivan.exportit.activity;

/**
 * Reads a video page of ExternalURL's Vimeo links: the same page reading as YouTubeDownloadInfo
 * (title, first media link and its type).
 */
public class VimeoDownloadInfo {

	public static ExtUrl extractLinks(String pageUrl) {
		return YouTubeDownloadInfo.getUrl(pageUrl);
	}
}
