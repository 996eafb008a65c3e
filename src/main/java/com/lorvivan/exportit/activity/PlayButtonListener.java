package com.lorvivan.exportit.activity;

import android.view.View;

/**
 * ListItems' play button: plays the selection of the current tab.
 */
public class PlayButtonListener implements View.OnClickListener {

	private final ListItems items;

	public PlayButtonListener(ListItems items) {
		this.items = items;
	}

	@Override
	public void onClick(View v) {
		items.playSelectedItems();
	}
}
