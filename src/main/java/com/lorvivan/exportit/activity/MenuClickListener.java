package com.lorvivan.exportit.activity;

import android.view.View;

/**
 * ListItems' menu button: opens the menu dialog.
 */
public class MenuClickListener implements View.OnClickListener {

	private final ListItems items;

	public MenuClickListener(ListItems items) {
		this.items = items;
	}

	@Override
	public void onClick(View v) {
		items.showMenuDialog();
	}
}
