package com.lorvivan.exportit.activity;

import android.content.Context;
import android.widget.MediaController;

/**
 * VideoPlayer's control bar: the framework's MediaController, driven through a player interface
 * that adds stop and full screen to the framework's.
 */
public class VideoControllerView extends MediaController {

	public interface MediaPlayerControl extends MediaController.MediaPlayerControl {
		void stop();
		boolean isFullScreen();
		void toggleFullScreen();
		default int getAudioSessionId() { return 0; }
	}

	public VideoControllerView(Context context) {
		super(context);
	}

	/**
	 * A null player detaches the bar from the released player and hides it.
	 */
	@Override
	public void setMediaPlayer(MediaController.MediaPlayerControl player) {
		if (player != null) {
			super.setMediaPlayer(player);
		} else {
			hide();
		}
	}

	public void setTitle(String title) {
		setContentDescription(title);
	}
}
