package com.lorvivan.exportit.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/* ------------------------------------------------------------
*   alarm handler. Timeout triggered by AlarmManager
*   Sends an OK message to the service messenger passed
*		in the intent extras.
*
* ------------------------------------------------------------ */
public class AlarmReceiver extends BroadcastReceiver 
{
	private static Messenger serviceMessenger = null;
	private static Message msg = null;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		
		
		Intent myIntent = new Intent();
		 
		// Get the pending intent
		PendingIntent pintent = 
			PendingIntent.getBroadcast(context, 0, myIntent, 0);
		// If the intent or its extras carry no messenger, the exception is swallowed and the
		// static messenger kept from an earlier broadcast is used.
		if (intent != null) {try {serviceMessenger = (Messenger) intent.getExtras().get("MESSENGER");}catch (Exception e){}}

		// If we got here it is ok
		msg = Message.obtain(null,9351,0,0,"OK");
		
		// With no messenger ever received, the message is dropped.
		if (serviceMessenger != null && msg != null)
		{
       	 // Send failures are swallowed so the broadcast always completes.
       	 try{serviceMessenger.send(msg);}
    	   catch (RemoteException e) {} 
    	   catch (Exception e){}
		}
	}
}
