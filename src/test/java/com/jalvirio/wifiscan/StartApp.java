package com.jalvirio.wifiscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: launches what the manifest's MAIN/LAUNCHER resolves to, as Android would,
 * follows it to the screen it opens and prints that screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Starts the launcher and returns the screen it opens. */
	public static Activity start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return follow(Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get());
	}

	/** Creates and shows the screen that from started last, as Android would. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/** Clicks a view of from and returns the screen that the click opens. */
	public static Activity click(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return follow(from);
	}

	/** The texts a screen shows, in layout order. */
	public static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void launcherOpensDashboardShowingTheNetwork() throws Exception {
		Activity screen = start();
		System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
		assertEquals(Dashboard.class, screen.getClass());
		TextView ssid = (TextView) screen.findViewById(R.id.tv_ssid);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data is connected by default.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3G/4G", ((TextView) screen.findViewById(R.id.tv_wifi)).getText().toString());
		assertEquals(screen.getString(R.string.threeg), ssid.getText().toString());
		// Wi-Fi joined, mobile data off: the SSID in black.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Office");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Office", ssid.getText().toString());
		assertEquals(Color.BLACK, ssid.getCurrentTextColor());
		// Wi-Fi lost: Disconnect in red.
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.Disconnect), ssid.getText().toString());
		assertEquals(Color.RED, ssid.getCurrentTextColor());
	}
}
