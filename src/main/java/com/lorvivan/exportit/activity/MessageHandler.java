package com.lorvivan.exportit.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lorvivan.exportit.R;

/**
 * ListItems' event handler (kind 10, its only kind): 7501 and 7502 mark the play button as having
 * or not having a selection; a player's end or error report (video 2002/2003, audio 2012/2013,
 * images 3003, books 4003) gives the play button back its play icon and drops the closed viewer;
 * the certificate command's answer 9737 shows in the list's status line.
 */
public class MessageHandler extends Handler {

	private final ListItems items;

	public MessageHandler(int kind, ListItems items) {
		super(Looper.getMainLooper());
		this.items = items;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 7501:
		case 7502:
			if (ListItems.getImageButton() != null) {
				ListItems.getImageButton().setSelected(msg.what == 7501);
			}
			break;
		case 2002:
		case 2003:
		case 2012:
		case 2013:
		case 3003:
		case 4003:
			if (msg.what == 3003) {
				ListItems.clearImageDialogOpen(items);
				ListItems.clearImageDialog();
			} else if (msg.what == 4003) {
				ListItems.clearEbookDialog();
			}
			ListItems.setPlayState(0);
			if (ListItems.getImageButton() != null) {
				ListItems.getImageButton().setImageResource(ListItems.isLtrLayout() ? R.drawable.skip_243 : R.drawable.skip_back);
			}
			break;
		case 9737: // the certificate command: arg1 1 when the certificate was issued, else obj says why
			ListItems.statusText.setText(msg.arg1 == 1 ? items.getString(R.string.certificate_obtained)
					: items.getString(R.string.certificate_failed, msg.obj));
			ListItems.statusText.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
