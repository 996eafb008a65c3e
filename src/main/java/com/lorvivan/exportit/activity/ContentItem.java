package com.lorvivan.exportit.activity;

import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * One entry of the content tree (ItemTree): a container, or a published item with the path of
 * its file.
 */
public class ContentItem {

	private String id;
	private Container container;
	private Item item;
	public boolean hasExtra;
	public String extra;

	public ContentItem(String id, Container container) {
		this.id = id;
		this.container = container;
	}

	public ContentItem(String id, Item item, String path) {
		this.id = id;
		this.item = item;
		this.hasExtra = path != null;
		this.extra = path;
	}

	public String getId() { return id; }
	public Container getContainer() { return container; }
	public Item getItem() { return item; }

	/** An entry is valid when it holds an item. */
	public boolean isValid() { return item != null; }
}
