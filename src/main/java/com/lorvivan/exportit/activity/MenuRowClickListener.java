package com.lorvivan.exportit.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lorvivan.exportit.R;

/**
 * A row of ListItems' menu (the row's id is its index in menuEntries): closes the menu and runs
 * the entry's action: 1 opens the settings dialog, 2 (shutdown) closes the list as back does (7002
 * to the starter), 3 starts the certificate command, which replies 9737 to eventMessenger, and
 * 4 shows the copyright notice.
 */
public class MenuRowClickListener implements View.OnClickListener {

	private final ListItems items;

	public MenuRowClickListener(ListItems items) {
		this.items = items;
	}

	@Override
	public void onClick(View v) {
		ApplicationMenuItem entry = (ApplicationMenuItem) items.menuEntries.get(v.getId());
		ListItems.menuDialog.dismiss();
		switch (entry.getAction()) {
		case 1:
			new Configure(items, items.getString(R.string.config_title), "", "", items.getIntent()).show();
			break;
		case 2:
			items.onBackPressed();
			break;
		case 3:
			items.startService(new Intent(items, GetCertificateForDomain.class).putExtra("MESSENGER", items.eventMessenger));
			break;
		case 4:
			items.dialogBuilder = new AlertDialog.Builder(items);
			items.dialogBuilder.setTitle(R.string.option_menu_copyright).setMessage(R.string.copyright).setPositiveButton(android.R.string.ok, null).show();
			break;
		default:
			break;
		}
	}
}
