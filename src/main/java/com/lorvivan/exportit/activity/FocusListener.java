package com.lorvivan.exportit.activity;

import android.graphics.Color;
import android.view.View;

/**
 * Colours ListItems' focused row: kinds 1 and 2 are a list row's label and check box, kind 4 a
 * menu row (each view's id is its row index). The tables (3, 5) and the menu's close icon (6) keep
 * their colour.
 */
public class FocusListener implements View.OnFocusChangeListener {

	private final ListItems items;
	private final int kind;

	public FocusListener(ListItems items, int kind) {
		this.items = items;
		this.kind = kind;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int k = v.getId();
		if ((kind == 1 || kind == 2) && k >= 0 && k < items.rows.length && items.rows[k] != null) {
			boolean selected = ((MediaItem) items.rowItems.get(k)).selected;
			items.rows[k].setBackgroundColor(Color.parseColor(hasFocus ? "#e0ffe0" : selected ? "#f8d0ff" : "#ececec"));
		} else if (kind == 4 && k >= 0 && k < items.menuRows.length && items.menuRows[k] != null) {
			items.menuRows[k].setBackgroundColor(Color.parseColor(hasFocus ? "#e0ffe0" : "#ececec"));
		}
	}
}
