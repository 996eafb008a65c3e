package com.lorvivan.exportit.activity;

/**
 * One served media row (video, audio, image, book or subtitle) with its numeric access category,
 * as held in Elementtable and in the item tables.
 */
public class Listelement {

	public String id;
	public String title;
	public String path;
	public String url;
	public String duration;
	public int category;
	public boolean selected;

	public Listelement(String id, String title, String path, String url, String duration, int category, boolean selected) {
		this.id = id;
		this.title = title;
		this.path = path;
		this.url = url;
		this.duration = duration;
		this.category = category;
		this.selected = selected;
	}

	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getPath() { return path; }
	public String getUrl() { return url; }
	public String getDuration() { return duration; }
	public int getCategory() { return category; }
	public boolean isSelected() { return selected; }

	public void setUrl(String url) { this.url = url; }
	public void setCategory(int category) { this.category = category; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
