package com.jalvirio.wifiscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		Activity launcher = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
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
	public void launcherOpensDashboard() throws Exception {
		Activity screen = start();
		List<String> texts = texts(screen.getWindow().getDecorView());
		System.out.println(screen.getClass().getSimpleName() + ": " + texts);
		assertEquals(Dashboard.class, screen.getClass());
		assertTrue(texts.contains(screen.getString(R.string.wifi)) || texts.contains("3G/4G"));
	}
}
