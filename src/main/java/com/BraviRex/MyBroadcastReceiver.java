/*
 * Starts MyService whenever a broadcast this receiver is registered for arrives, and keeps the
 * start intent in a public static field.
 */
package com.BraviRex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver
{
    public static Intent startServiceIntent = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        startServiceIntent = new Intent(context, MyService.class);
        context.startService(startServiceIntent);
    }
}
