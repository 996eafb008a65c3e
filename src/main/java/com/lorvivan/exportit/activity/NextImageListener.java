package com.lorvivan.exportit.activity;

import android.view.View;

import java.util.ArrayList;

/**
 * Pages a tab of more than 100 items: keeps the shown page's selection in the full list, then
 * shows copies of the next 100 items (PrevImageListener: the previous 100).
 */
public class NextImageListener implements View.OnClickListener {

	private final ListItems items;
	private final int step;

	public NextImageListener(ListItems items) {
		this(items, 100);
	}

	NextImageListener(ListItems items, int step) {
		this.items = items;
		this.step = step;
	}

	@Override
	public void onClick(View v) {
		ArrayList list = SpinnerSelectListener.tabItems(ListItems.selectedTab);
		int offset = items.pageOffset + step;
		if (ListItems.pageItems.size() == 0 || offset < 0 || offset >= list.size()) {
			return;
		}
		for (int k = 0; k < ListItems.pageItems.size(); k++) {
			((MediaItem) list.get(items.pageOffset + k)).selected = ((MediaItem) ListItems.pageItems.get(k)).selected;
		}
		items.pageOffset = offset;
		ListItems.pageItems = new ArrayList();
		for (int k = offset; k < list.size() && k < offset + 100; k++) {
			MediaItem item = (MediaItem) list.get(k);
			ListItems.pageItems.add(new MediaItem(item.id, item.fileName, item.filePath, item.url, item.duration, item.category, item.selected));
		}
		items.showItems(ListItems.pageItems);
	}
}
