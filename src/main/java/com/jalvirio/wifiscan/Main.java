package com.jalvirio.wifiscan;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: prepares the tag table and the PDF library, then opens the Dashboard.
 */
public class Main extends Activity {
	/**
	 * The app's open screens, added as each is created.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screens reach the scanner's FTP server from the main thread; Android stops an app
		// that does so (targetSdkVersion 11 and up) unless the thread policy allows it.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		// Files queries tag_info before the Tag screen may ever have created it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()
				+ "/" + getString(R.string.db), null);
		db.execSQL("create table if not exists tag_info("
				+ "_id integer primary key autoincrement, "
				+ "filename varchar(50), " + "tag varchar(255), "
				+ "filepath  varchar(255))");
		db.close();
		PDFBoxResourceLoader.init(getApplicationContext());
		startActivity(new Intent(this, Dashboard.class));
		finish();
	}
}
