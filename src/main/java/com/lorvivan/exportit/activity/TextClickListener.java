package com.lorvivan.exportit.activity;

import android.view.View;

/**
 * A click on a list row's label ticks or unticks the row's check box (the label's id is its row
 * index).
 */
public class TextClickListener implements View.OnClickListener {

	private final ListItems items;

	public TextClickListener(ListItems items) {
		this.items = items;
	}

	@Override
	public void onClick(View v) {
		items.rowCheckBoxes[v.getId()].toggle();
	}
}
