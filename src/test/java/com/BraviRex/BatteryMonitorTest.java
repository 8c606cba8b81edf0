/*
 * Drives the app under Robolectric by launching MainActivity, sending battery and power
 * broadcasts, and checking what the page bridge, notification, bell player, widget and started
 * services show. Battery state arrives only as the sticky broadcast that battery() builds, and the
 * main looper is then idled so receivers run before any assertion. Tests that read battery fields
 * call setupService first, so the service is running when the broadcast comes. The closeApp
 * preference is read and written directly to check that closing blocks later service starts.
 */
package com.BraviRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.*;
import android.content.*;
import android.os.BatteryManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

	/**
	 * In these tests a plugged value of 0 means running on battery.
	 */
	private static final int USB=BatteryManager.BATTERY_PLUGGED_USB;
	private final Application app=RuntimeEnvironment.getApplication();
	/**
	 * Same preference file and key that MainActivity writes when Close is chosen.
	 */
	private final SharedPreferences closeApp=app.getSharedPreferences("closeApp", Context.MODE_PRIVATE);
	private MainActivity activity;

	/** Launches MainActivity as the launcher does; returns its page's bridge. */
	private JsInterface launch() {
		// Started from the package's launcher intent, as the launcher would start it.
		Intent intent=app.getPackageManager().getLaunchIntentForPackage("com.BraviRex");
		activity=Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The page bridge is found under the same "Android" name that MainActivity registers.
		return (JsInterface) shadowOf(webView()).getJavascriptInterface("Android");
	}

	private WebView webView() {
		// MainActivity sets the WebView as its whole content view, so it is the first child of the
		// content frame.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private Intent started(Intent broadcast) {
		app.sendBroadcast(broadcast);
		// Broadcasts are only queued until the looper runs; getNextStartedService then returns
		// null when nothing was started.
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	private void assertService(Intent intent) {
		assertEquals(MyService.class.getName(), intent.getComponent().getClassName());
	}

	/** The sticky battery broadcast, temperature 31.2 degrees. */
	private void battery(int level, int plugged) {
		// Temperature is in tenths of a degree, so 312 reads back as "31.2"; being sticky, the
		// last state also reaches later registrations.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void batteryBroadcastFillsTheFieldsAndClearsCloseApp() {
		// Set first so the assertion below shows that a battery update clears it.
		closeApp.edit().putBoolean("closeApp", true).commit();
		JsInterface bridge=launch();
		Robolectric.setupService(MyService.class);
		battery(57, USB);
		assertEquals("57", bridge.getBatteryLevel());
		assertEquals("true", bridge.getIsChanrging());
		assertEquals("31.2", bridge.getBatTemp());
		assertFalse(closeApp.getBoolean("closeApp", true));
		battery(57, 0);
		assertEquals("false", bridge.getIsChanrging());
	}

	@Test
	public void launchLoadsThePageWithItsBridgeAndStartsTheService() throws Exception {
		JsInterface bridge=launch();
		assertTrue(webView().getSettings().getJavaScriptEnabled());
		assertEquals("file:///android_asset/index.html", shadowOf(webView()).getLastLoadedUrl());
		// Throws if the page asset is missing.
		app.getAssets().open("index.html").close();
		assertService(shadowOf(app).getNextStartedService());
		bridge.OpenPowerUsage();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void closeKeepsTheServiceFromStartingAgain() {
		launch();
		RoboMenu menu=new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem close=menu.findItem(R.id.close);
		assertEquals("Close", close.getTitle().toString());
		activity.onOptionsItemSelected(close);
		assertTrue(closeApp.getBoolean("closeApp", false));
		assertService(shadowOf(app).getNextStoppedService());
		assertTrue(activity.isFinishing());
		// Cleared so the null check below only sees starts made after closing.
		shadowOf(app).clearStartedServices();
		assertNull(started(new Intent(Intent.ACTION_POWER_CONNECTED)));
	}

	@Test
	public void settingsRoundTripAndTheNotificationFollowsThem() {
		JsInterface bridge=launch();
		// With no settings file yet, the read falls back to both settings off.
		assertEquals("false,false", bridge.getNotfAnsAlarmStat());
		bridge.setNotfAnsAlarmStat(true, false);
		assertEquals("true,false", bridge.getNotfAnsAlarmStat());
		Robolectric.setupService(MyService.class);
		battery(57, USB);
		ShadowNotificationManager manager=shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification notification=manager.getNotification(1);
		assertEquals("Battery: 57%, Charging", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT)!=0);
		// The last saved intent is the one the notification opens.
		Intent[] opened=shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), opened[opened.length-1].getComponent().getClassName());
		bridge.setNotfAnsAlarmStat(false, false);
		battery(57, 0);
		assertNull(manager.getNotification(1));
	}

	@Test
	public void bellRingsOnceAtFullChargeUntilUnplugged() {
		List<ShadowMediaPlayer> bells=new ArrayList<>();
		// Each source gets empty media info so the shadow players can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Each player created counts as one ring of the bell.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> bells.add(shadow));
		JsInterface bridge=launch();
		Robolectric.setupService(MyService.class);
		// Full and plugged while the alarm is off, then 99% with it on: no ring yet.
		battery(100, 0);
		battery(100, USB);
		bridge.setNotfAnsAlarmStat(false, true);
		battery(99, USB);
		assertEquals(0, bells.size());
		// Reaching 100% plugged with the alarm on rings once; a repeated 100% does not ring again.
		battery(100, USB);
		battery(100, USB);
		assertEquals(1, bells.size());
		assertEquals(R.drawable.bell, bells.get(0).getSourceResId());
		assertTrue(bells.get(0).isReallyPlaying());
		// Unplugging and plugging in again at 100% rings a second time.
		battery(100, 0);
		battery(100, USB);
		assertEquals(2, bells.size());
	}

	/** Hands the provider's views on to its widgets, as Android does. */
	@Implements(AppWidgetManager.class)
	public static class ShadowProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Hands a provider-wide update on to each of its widget ids, so getViewFor sees it.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private static int imageOf(View widget) {
		return shadowOf(((ImageView) widget.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	@Config(shadows=ShadowProviderUpdates.class)
	public void widgetShowsTheLevelAndWhetherItCharges() {
		ShadowAppWidgetManager widgets=shadowOf(AppWidgetManager.getInstance(app));
		// Returns the id of a new widget bound to WidgetManage.
		int id=widgets.createWidget(WidgetManage.class, R.layout.widget_layout);
		Robolectric.setupService(MyService.class);
		battery(57, USB);
		// 57% while charging picks the drawable with the charge suffix; unplugged picks the one
		// without it.
		assertEquals(R.drawable.battery_48x48_57_charge, imageOf(widgets.getViewFor(id)));
		battery(57, 0);
		assertEquals(R.drawable.battery_48x48_57, imageOf(widgets.getViewFor(id)));
	}

	@Test
	public void widgetUpdateBootAndPowerStartTheServiceUnlessClosed() {
		// The update broadcast reaches WidgetManage, which starts the service.
		assertService(started(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1})));
		assertService(started(new Intent(Intent.ACTION_BOOT_COMPLETED)));
		assertService(started(new Intent(Intent.ACTION_POWER_CONNECTED)));
		closeApp.edit().putBoolean("closeApp", true).commit();
		// With closeApp true no start happens; setting it back to false lets the same broadcast
		// start the service.
		assertNull(started(new Intent(Intent.ACTION_POWER_DISCONNECTED)));
		closeApp.edit().putBoolean("closeApp", false).commit();
		assertService(started(new Intent(Intent.ACTION_POWER_DISCONNECTED)));
	}
}
