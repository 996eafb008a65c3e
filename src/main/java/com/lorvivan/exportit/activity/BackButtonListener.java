package com.lorvivan.exportit.activity;

import android.view.View;

/**
 * ListItems' back button: closes the list as the back key does.
 */
public class BackButtonListener implements View.OnClickListener {

	private final ListItems items;

	public BackButtonListener(ListItems items) {
		this.items = items;
	}

	@Override
	public void onClick(View v) {
		items.onBackPressed();
	}
}
