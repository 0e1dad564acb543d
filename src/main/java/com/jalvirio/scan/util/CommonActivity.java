package com.jalvirio.scan.util;

import android.app.Activity;
import android.os.Bundle;

import com.jalvirio.wifiscan.Main;

/**
 * Base of the app's screens: each one registers itself in Main.activityList when created.
 */
public class CommonActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Main.activityList.add(this);
	}
}
