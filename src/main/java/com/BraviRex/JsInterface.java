/*
 * Exposes MyService's static battery values as strings, opens the system power-usage screen, and
 * reads or writes the notification and alarm settings through SettingsOnFile, using the given
 * MainActivity as the context.
 */
package com.BraviRex;

import android.content.Intent;
import android.webkit.WebView;

public class JsInterface {

	private WebView webView;
	private MainActivity context;
	
	public JsInterface(MainActivity _context, WebView _webView){
		this.webView=_webView;
		this.context=_context;
		
	}
	
	public String getBatteryLevel() {
		return MyService.BatLevel;
	}
	
	public String getIsChanrging() {
		return String.valueOf(MyService.isCharged);
	}
	
	public String getBatTemp() {
		return String.valueOf(MyService.batteryTemp);
	}
	
	public void OpenPowerUsage() {
		Intent intent=new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		this.context.startActivity(intent);
	}
	
	/**
	 * Returns the comma-separated notification and alarm flags in the form MyService splits on
	 * each battery update.
	 */
	public String getNotfAnsAlarmStat() {
		return new SettingsOnFile().readFromFile(context);
	}
	
	public void setNotfAnsAlarmStat(boolean notfSts, boolean alramSts) {
		new SettingsOnFile().setNotifAndAlarmStatus(notfSts,alramSts,context);
	}
	
}
