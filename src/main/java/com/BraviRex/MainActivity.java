package com.BraviRex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView=new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsInterface(this, webView), "Android");
		webView.loadUrl("file:///android_asset/index.html");
		setContentView(webView);
		// The service fills the battery fields that the page reads.
		startService(new Intent(this, MyService.class));
	}

	/**
	 * The id of the drawable with this name, or -1 when there is none.
	 */
	public static int getResId(String name) {
		try {
			return R.drawable.class.getField(name).getInt(null);
		}
		catch (Exception e) {
			return -1;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()!=R.id.close)
			return super.onOptionsItemSelected(item);
		// MyBroadcastReceiverBattery starts nothing while "closeApp" is true.
		getSharedPreferences("closeApp", Context.MODE_PRIVATE).edit().putBoolean("closeApp", true).commit();
		stopService(new Intent(this, MyService.class));
		finish();
		return true;
	}
}
