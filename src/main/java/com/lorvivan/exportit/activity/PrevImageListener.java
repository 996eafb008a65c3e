package com.lorvivan.exportit.activity;

/**
 * Shows the previous page of 100 items of a long tab (see NextImageListener).
 */
public class PrevImageListener extends NextImageListener {

	public PrevImageListener(ListItems items) {
		super(items, -100);
	}
}
