package com.lorvivan.exportit.activity;

import android.view.View;

/**
 * The close icon of ListItems' menu dialog.
 */
public class MenuCloseClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if (ListItems.menuDialog != null) {
			ListItems.menuDialog.dismiss();
		}
	}
}
