package com.lorvivan.exportit.activity;

/**
 * One row of the client's media list: an item of the catalogue with its category names as a
 * comma list ("A,B").
 */
public class MediaItem {

	public String id;
	public String fileName;
	public String filePath;
	public String url;
	public String duration;
	public String category;
	public boolean selected;

	public MediaItem(String id, String fileName, String filePath, String url, String duration, String category, boolean selected) {
		this.id = id;
		this.fileName = fileName;
		this.filePath = filePath;
		this.url = url;
		this.duration = duration;
		this.category = category;
		this.selected = selected;
	}

	public String getId() { return id; }
	public String getFileName() { return fileName; }
	public String getFilePath() { return filePath; }
	public String getUrl() { return url; }
	public String getDuration() { return duration; }
	public String getCategory() { return category; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
