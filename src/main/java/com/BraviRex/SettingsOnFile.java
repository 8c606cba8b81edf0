package com.BraviRex;

import android.content.Context;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Keeps the notification and alarm settings in a private file as "notification,alarm".
 */
public class SettingsOnFile {

	private static final String FILE_NAME="settings.txt";

	public void setNotifAndAlarmStatus(boolean notfSts, boolean alramSts, Context context) {
		try {
			OutputStreamWriter writer=new OutputStreamWriter(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			writer.write(notfSts+","+alramSts);
			writer.close();
		}
		catch (IOException e) {}
	}

	/**
	 * With no file yet, both settings are off.
	 */
	public String readFromFile(Context context) {
		try {
			BufferedReader reader=new BufferedReader(new InputStreamReader(context.openFileInput(FILE_NAME)));
			String line=reader.readLine();
			reader.close();
			return line;
		}
		catch (IOException e) {
			return "false,false";
		}
	}
}
