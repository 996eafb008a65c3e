package com.lorvivan.exportit.activity;

import android.graphics.Color;
import android.os.Message;
import android.os.RemoteException;
import android.widget.CompoundButton;

/**
 * A list row's check box (kind 1, its only kind; the box's id is its row index): sets the item's
 * selected flag and the row's colour, unticks select-all when a row is unticked, and posts 7501
 * (something selected) or 7502 (nothing selected) to ListItems' eventMessenger.
 */
public class CheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {

	private final ListItems items;

	public CheckedChangeListener2(int kind, ListItems items) {
		this.items = items;
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean checked) {
		int k = box.getId();
		((MediaItem) items.rowItems.get(k)).selected = checked;
		items.rows[k].setBackgroundColor(Color.parseColor(checked ? "#f8d0ff" : "#ececec"));
		ListItems.checkedCount += checked ? 1 : -1;
		if (!checked && ListItems.isGroupSelected()) {
			ListItems.clearGroupSelected();
			ListItems.selectAllBox.setChecked(false);
		}
		try {
			items.eventMessenger.send(Message.obtain(null, ListItems.checkedCount > 0 ? 7501 : 7502, 0, 0, "OK"));
		} catch (RemoteException e) {
		}
	}
}
