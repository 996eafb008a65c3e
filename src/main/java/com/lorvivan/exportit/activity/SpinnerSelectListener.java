package com.lorvivan.exportit.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * ListItems' two spinners. Kind 0, the tab spinner: shows the chosen tab (0 video, 1 audio,
 * 2 images, 3 books). Kind 1, the category spinner: shows only the tab's items filed under the
 * chosen category and makes it the categoryFilter; position 0 ("*") shows the whole tab again.
 */
public class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

	private final ListItems items;
	private final int kind;

	public SpinnerSelectListener(ListItems items, int kind) {
		this.items = items;
		this.kind = kind;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (kind == 0) {
			if (position != ListItems.selectedTab) {
				ListItems.selectedTab = position;
				items.selectTab(position);
			}
			return;
		}
		String category = position > 0 ? (String) parent.getItemAtPosition(position) : "";
		if (category.equals(ListItems.categoryFilter)) {
			return;
		}
		if (category.length() == 0) {
			items.selectTab(ListItems.selectedTab);
			return;
		}
		ListItems.categoryFilter = category;
		ArrayList shown = new ArrayList();
		for (Object item : tabItems(ListItems.selectedTab)) {
			for (String name : ((MediaItem) item).category.split(",")) {
				if (name.trim().equals(category)) {
					shown.add(item);
					break;
				}
			}
		}
		// the rows are the catalogue's own items, so no page copies are to be copied back
		ListItems.pageItems = new ArrayList();
		ListItems.groupTitleText.setText(" " + shown.size());
		items.showItems(shown);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/** The full list of a tab. */
	static ArrayList tabItems(int tab) {
		switch (tab) {
		case 1:
			return ListItems.audioItems;
		case 2:
			return ListItems.imageItems;
		case 3:
			return ListItems.bookItems;
		default:
			return ListItems.videoItems;
		}
	}
}
