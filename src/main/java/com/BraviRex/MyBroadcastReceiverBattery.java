/*
 * Starts MyService on a broadcast unless the stored closeApp flag is true.
 */
package com.BraviRex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class MyBroadcastReceiverBattery extends BroadcastReceiver
{
    public static Intent startServiceIntent = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	SharedPreferences settings= context.getSharedPreferences("closeApp", Context.MODE_PRIVATE);
    	// Defaults to starting the service when the preference is missing or cannot be read;
    	// MyService writes false back on every battery update.
    	boolean closeApp=false;
    	try {
    		closeApp=settings.getBoolean("closeApp", false);
    	}
    	catch (Exception e) {}
    	
    	if (closeApp==false) {
	        startServiceIntent = new Intent(context, MyService.class);
	        context.startService(startServiceIntent);
    	}
    }
}
