package com.lorvivan.exportit.activity;

import java.util.ArrayList;

/**
 * The client's catalogue, one list per kind, filled from the server's tables by MediaListLoader
 * and shown by ListItems.
 */
public class MediaCatalog {
	public static ArrayList<MediaItem> videos = new ArrayList<MediaItem>();
	public static ArrayList<MediaItem> audios = new ArrayList<MediaItem>();
	public static ArrayList<MediaItem> images = new ArrayList<MediaItem>();
	public static ArrayList<MediaItem> books = new ArrayList<MediaItem>();
	public static ArrayList<MediaItem> subtitles = new ArrayList<MediaItem>();
}
