/*
 * Drives the Help, Info and Setting screens the way a person would: each test starts from the
 * launcher through StartApp and follows every screen a click opens. Pictures are written into DIR
 * before a test and clean() removes DIR afterwards, so no test sees another's files. The Setting
 * test types four values, saves them and reopens Setting to see them again. It then goes to Files
 * and checks that sharing joins the saved local network and sends both ticked files, first over
 * Wi-Fi and then over mobile data after the charges dialog.
 */
package com.jalvirio.wifiscan;

import static com.jalvirio.wifiscan.ScanPlus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Help, Info and Setting screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@After
	public void clean() {
		// Runs after every test, passed or failed, so pictures left in DIR never reach the next
		// test.
		delete(DIR);
	}

	@Test
	public void helpIconOpensTheTutorial() throws Exception {
		// start() follows the launcher to its first screen, and click() taps the help icon and
		// builds whatever activity that tap started.
		Activity tutorial = StartApp.click(StartApp.start(), R.id.img_help);
		assertEquals(Tutorial.class, tutorial.getClass());
		assertEquals(tutorial.getString(R.string.tutorial), text(tutorial, R.id.tv_tutorial));
	}

	@Test
	public void infoShowsTheVersionAndALongPressItsTip() throws Exception {
		Activity info = StartApp.click(StartApp.start(), R.id.item_info);
		// The expected text is read from the package manager, so the assertion follows whatever
		// versionName the build carries.
		String version = info.getPackageManager().getPackageInfo(info.getPackageName(), 0).versionName;
		// texts() walks the whole decor view and collects only TextViews that are shown and not
		// empty.
		assertTrue(StartApp.texts(info.getWindow().getDecorView()).contains("Version " + version));
		info.findViewById(R.id.tv_ver).performLongClick();
		assertEquals(info.getString(R.string.ver_tip), ShadowToast.getTextOfLatestToast());
	}

	/** The four values are saved, shown again, and Files shares over the saved sharing network. */
	@Test
	public void settingSavesTheNetworksThatFilesShareUses() throws Exception {
		picture("a.jpg", 60, 80, Color.RED, 0);
		picture("b.jpg", 60, 80, Color.BLUE, 1);
		int[] fields = { R.id.et_loc_ssid, R.id.et_loc_pwd, R.id.et_rem_ssid, R.id.et_rem_pwd };
		String[] values = { "Home", "secret", "Scanner", "scanpw" };
		Activity setting = StartApp.click(StartApp.start(), R.id.item_setting);
		for (int i = 0; i < 4; i++) {
			((EditText) setting.findViewById(fields[i])).setText(values[i]);
		}
		setting.findViewById(R.id.bn_save).performClick();
		assertEquals(setting.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
		// Opening Setting again from its own drawer builds a fresh activity, so the fields can
		// only hold what the save stored, not what was typed.
		Activity again = StartApp.click(setting, R.id.item_setting);
		for (int i = 0; i < 4; i++) {
			assertEquals(values[i], text(again, fields[i]));
		}
		Scan files = (Scan) StartApp.click(again, R.id.item_file);
		idle();
		WifiManager wifi = (WifiManager) files.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
		files.findViewById(R.id.bn_select).performClick();
		ListView list = files.getListView();
		// Rows 1 and 2 are a.jpg and b.jpg, as the share assertion below confirms.
		tap(list, 1);
		tap(list, 2);
		toolbar().findViewById(R.id.bn_share).performClick();
		// The join uses the local SSID and password. WifiConfiguration keeps both inside double
		// quotes, so "Home" is expected as \"Home\".
		WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"Home\"", joined.SSID);
		assertEquals("\"secret\"", joined.preSharedKey);
		// The started intent is a chooser whose EXTRA_INTENT holds the actual ACTION_SEND_MULTIPLE
		// intent.
		Intent share = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		// The folder name Scan+ appears as Scan%2B because the URIs are compared in their encoded
		// string form.
		assertEquals(Arrays.asList(Uri.parse("file:///sdcard/Scan%2B/a.jpg"), Uri.parse("file:///sdcard/Scan%2B/b.jpg")),
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		// Wi-Fi off, mobile data on: Yes to the charges shares them too.
		wifi.setWifiEnabled(false);
		toolbar().findViewById(R.id.bn_share).performClick();
		// In this dialog the Yes to the charges sits on the negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		share = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
	}
}
