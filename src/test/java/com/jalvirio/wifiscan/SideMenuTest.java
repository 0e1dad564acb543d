package com.jalvirio.wifiscan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each drawer item opens its screen, from the Dashboard and from Files, Tag and Info.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	private static final int[] ITEMS = { R.id.item_dashboard, R.id.item_file, R.id.item_tag, R.id.item_setting, R.id.item_info };
	private static final Class<?>[] SCREENS = { Dashboard.class, Scan.class, Tag.class, Setting.class, Info.class };

	/** Clicks the drawer item of a fresh copy of screen and returns the screen it opens. */
	private static Activity open(Intent screen, int item) throws Exception {
		return StartApp.click(Robolectric.buildActivity(
				Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get(), item);
	}

	@Test
	public void everyDrawerItemOpensItsScreen() throws Exception {
		Activity dashboard = StartApp.start();
		for (int from = 0; from < 5; from++) {
			if (from == 3) {
				continue;
			}
			// Reach the screen from the Dashboard's drawer, as a person would.
			Intent screen = open(dashboard.getIntent(), ITEMS[from]).getIntent();
			for (int i = 0; i < ITEMS.length; i++) {
				assertEquals(SCREENS[i], open(screen, ITEMS[i]).getClass());
			}
		}
	}
}
