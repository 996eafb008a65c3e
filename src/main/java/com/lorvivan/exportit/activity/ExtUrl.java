package com.lorvivan.exportit.activity;

/**
 * One external media URL of ExternalURL's lists and of the external tables: its group, title,
 * URL, the type, encoding and length its server gave, its access category and whether it is
 * served.
 */
public class ExtUrl {

	public String group;
	public String title;
	public String url;
	public String mime;
	public String encoding;
	public int length;
	public int category;
	public boolean selected;

	public ExtUrl(String group, String title, String url, String mime, String encoding, int length, int category, boolean selected) {
		this.group = group;
		this.title = title;
		this.url = url;
		this.mime = mime;
		this.encoding = encoding;
		this.length = length;
		this.category = category;
		this.selected = selected;
	}

	public String getTitle() { return title; }
	public String getUrl() { return url; }
	public String getMime() { return mime; }
	public String getEncoding() { return encoding; }
	public int getLength() { return length; }
	public int getCategory() { return category; }
	public boolean isSelected() { return selected; }

	public void setSelected(boolean selected) { this.selected = selected; }
}
