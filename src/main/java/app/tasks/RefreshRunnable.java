package app.tasks;

import com.lorvivan.exportit.activity.ListItems;

/**
 * Redraws the rows ListItems shows (kind 16, its only kind); run on the UI thread.
 */
public class RefreshRunnable implements Runnable {

	private final ListItems items;

	public RefreshRunnable(int kind, ListItems items) {
		this.items = items;
	}

	@Override
	public void run() {
		items.showItems(items.rowItems);
	}
}
