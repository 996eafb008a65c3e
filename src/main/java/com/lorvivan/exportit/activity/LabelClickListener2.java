package com.lorvivan.exportit.activity;

import android.view.View;

/**
 * ListItems' status label only shows the channel streamer state: a click on it changes nothing.
 */
public class LabelClickListener2 implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
