package com.lorvivan.exportit.activity;

import java.util.Comparator;

/**
 * One category of ConfigUsers' list: its name, its id and whether it is ticked in the list.
 */
public class CatElem {

	private String name;
	private int category;
	private boolean selected;

	public CatElem(String name, int category, boolean selected) {
		this.name = name;
		this.category = category;
		this.selected = selected;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getCategory() { return category; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }

	/** Orders categories by id, as ConfigUsers renumbers them in that order when it saves. */
	public static class CatComparator implements Comparator<CatElem> {
		@Override
		public int compare(CatElem a, CatElem b) {
			return Integer.compare(a.getCategory(), b.getCategory());
		}
	}
}
