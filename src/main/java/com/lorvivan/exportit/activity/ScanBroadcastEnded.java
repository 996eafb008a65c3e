/*
 * Logs at verbose level when the media scanner starts or finishes, matching the broadcast action
 * strings; other actions are ignored.
 */
package com.lorvivan.exportit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class ScanBroadcastEnded extends
	BroadcastReceiver{
	
	public static final String LOGTAG = "eXport-it-ScanBroadcastEnded";
	
	IntentFilter filter = new IntentFilter();
	
	/**
	 * Expects an intent with an action; a null action throws on the first equals call.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// MEDIA_SCANNER_STARTED , MEDIA_SCANNER_FINISHED
		if(intent.getAction().equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
			Log.v(LOGTAG, "broadcast scan FINISHED");
		}else if(intent.getAction().equals("android.intent.action.MEDIA_SCANNER_STARTED")){
			Log.v(LOGTAG, "broadcast scan STARTED");
		}
	}
}
