package com.lorvivan.exportit.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Leaves every touch on ListItems' list to the scroll view itself.
 */
public class ScrollTouchListener implements View.OnTouchListener {

	public ScrollTouchListener(int kind) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
