/*
 * Tracks the battery in the background. onCreate registers a receiver for battery-changed
 * broadcasts, and onDestroy unregisters it and removes the notification. Each broadcast refreshes
 * the static level, charging and temperature fields that other classes read, and redraws the
 * home-screen widget. It then shows or removes an ongoing notification and may play a bell once
 * per charge, based on the "notification,alarm" settings read from SettingsOnFile each time.
 */
package com.BraviRex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

public class MyService extends Service {

    /**
     * Static, so readers such as JsInterface see the latest values without binding. They keep
     * these defaults until the first battery broadcast arrives.
     */
    public static String     BatLevel     = "1";
    public static boolean    isCharged    = false;
    public static float      batteryTemp  = 0;
    /**
     * Set when the bell plays, and cleared on any broadcast that shows the device unplugged.
     */
    public static boolean    isAlramPlayedOnce=false;
    public static boolean    isSoundPlayedOnce=false;
    
    /**
     * Notification title rebuilt on each broadcast, for example "Battery: 57%, Charging".
     */
    String myText     = "";

    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    
                    // The extra is in tenths of a degree Celsius, so 312 becomes 31.2.
                    batteryTemp=((float)intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
                    
                    BatLevel=String.valueOf(level);
                    // Any nonzero plug type, whether AC, USB or wireless, counts as charging.
                    if (plugged != 0)
                        isCharged=true;
                    else
                        isCharged=false;
                    
                    myText="Battery: "+level+"%";
                    if (isCharged) {
                        myText+=", Charging";
                    }
                    
                    updateWidget();
                    
                    // The settings are "notification,alarm". The bell rings once at 100% while
                    // charging, and again only after the charger was unplugged.
                    String[] stat=new SettingsOnFile().readFromFile(MyService.this).split(",");
                    // Boolean.parseBoolean returns true only for "true", ignoring case, so any
                    // other text turns the feature off.
                    if (Boolean.parseBoolean(stat[0]))
                        createNotifiation();
                    else
                        cancelNotifiation();
                    if (Boolean.parseBoolean(stat[1]) && level==100 && isCharged && !isAlramPlayedOnce) {
                        isAlramPlayedOnce=true;
                        setMusicOn(MyService.this);
                    }
                    if (!isCharged)
                        isAlramPlayedOnce=false;
                    
                    // Clearing closeApp on every update lets MyBroadcastReceiverBattery start the
                    // service again on its next broadcast; commit writes synchronously.
                    SharedPreferences settings= getSharedPreferences("closeApp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("closeApp", false);
                    editor.commit();
                    
                    
                }
            };
            
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Battery-changed is a sticky broadcast, so the receiver also gets the current state right
        // after registering and the widget fills in at once.
        this.registerReceiver(this.batteryInfoReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    

    public void updateWidget() {
    	RemoteViews updateViews = new RemoteViews(getPackageName(),R.layout.widget_layout);
    	
    	// Builds the resource name from the level; for example, level 57 while charging gives
    	// "battery_48x48_57_charge", which MainActivity.getResId turns into an id.
    	int imageId=MainActivity.getResId("battery_48x48_"+BatLevel);
    	if (isCharged)
    		imageId=MainActivity.getResId("battery_48x48_"+BatLevel+"_charge");
    	
		updateViews.setImageViewResource(R.id.imageView1, imageId);
		ComponentName thisWidget = new ComponentName(this, WidgetManage.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// Updating by the provider's ComponentName applies the same views to every placed instance
		// of the WidgetManage widget.
		manager.updateAppWidget(thisWidget, updateViews);
    }
    
    public void createNotifiation() {
	    int imageId=MainActivity.getResId("battery_48x48_"+BatLevel);
	    if (isCharged)
	    	imageId=MainActivity.getResId("battery_48x48_"+BatLevel+"_charge");
        
    	NotificationCompat.Builder mBuilder =
    	        new NotificationCompat.Builder(this)
    	        .setSmallIcon(imageId)
    	        .setContentTitle(myText)
    	        .setContentText("");
    	// Creates an Intent for the Activity
    	Intent resultIntent = new Intent(this, MainActivity.class);
    	// Builds a back stack for the Activity
    	TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    	stackBuilder.addParentStack(MainActivity.class);
    	stackBuilder.addNextIntent(resultIntent);
    	// Creates the PendingIntent
    	PendingIntent resultPendingIntent =
    	        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    	// Puts the PendingIntent into the notification builder
    	mBuilder.setContentIntent(resultPendingIntent);
    	// Notifications are issued by sending them to the
    	// NotificationManager system service.
    	NotificationManager mNotificationManager =
    	    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	// Builds an anonymous Notification object from the builder, and
    	// passes it to the NotificationManager
    	Notification myNotification=mBuilder.build();
    	// This assignment replaces any flags the builder set; the ongoing flag keeps the user from
    	// swiping the notification away.
    	myNotification.flags = Notification.FLAG_ONGOING_EVENT;
    	// The fixed id 1 makes each call replace the same notification and lets cancelNotifiation
    	// remove it.
    	mNotificationManager.notify(1,myNotification);                        
    }
    
    public void cancelNotifiation() {
    	NotificationManager mNotificationManager =
    		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
    }

    public void setMusicOn(Context context) {
    	// Creates a fresh player for each alarm; the completion listener stops and releases it
    	// after its single non-looping play.
    	MediaPlayer mp=MediaPlayer.create(context,R.drawable.bell);
    	mp.setLooping(false);
    	mp.start();

    	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    	public void onCompletion(MediaPlayer mediaPlayer) {
	    		mediaPlayer.stop();
	    		mediaPlayer.release();
	    		}
    	});
    }
    
    @Override
    public void onDestroy() {
        this.cancelNotifiation();
        // Must pair with the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        this.unregisterReceiver(this.batteryInfoReceiver);
        super.onDestroy();
    }
}
