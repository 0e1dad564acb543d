package com.jalvirio.wifiscan;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen: how to use the app with the scanner.
 */
public class Tutorial extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
	}
}
