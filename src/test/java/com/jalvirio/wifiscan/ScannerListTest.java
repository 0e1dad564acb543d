package com.jalvirio.wifiscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirio.scan.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The scanner button lists the scanner's folder like the local list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerListTest {
	private ScannerHome scanner;

	@After
	public void tearDown() {
		scanner.close();
	}

	@Test
	public void scannerButtonListsTheScannerFolder() throws Exception {
		scanner = new ScannerHome();
		Scan scan = scanner.scanner();
		assertEquals("Wi-Fi : Scanner", ((TextView) scan.findViewById(R.id.tv_ssid)).getText().toString());
		ListView list = scan.getListView();
		// Day headers, then by date; the empty file is left out; the folder last (its date is now).
		List<String> all = StartApp.texts(list);
		assertEquals(Arrays.asList("2024-05-01", "a.jpg", "2024-05-01   | ", scanner.size("a.jpg"),
				"2024-05-02", "b.jpg", "2024-05-02   | ", scanner.size("b.jpg"), "doc.pdf", "2024-05-02   | ", scanner.size("doc.pdf"),
				"notes.txt", "2024-05-02   | ", scanner.size("notes.txt"), "sub"), all);
		// Thumbnails are made from hidden copies: a.jpg's is red, the PDF's its first page.
		assertTrue(new File(ScannerHome.TMP, ".a.jpg").exists() && new File(ScannerHome.TMP, ".thumb.doc.jpg").exists());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.icon)).getDrawable()).getBitmap();
		assertEquals(Util.dip2px(scan, 45), thumb.getHeight());
		assertTrue(Color.red(thumb.getPixel(10, 10)) > 200 && Color.green(thumb.getPixel(10, 10)) < 50);
		// The filters re-list the scanner's folder.
		scan.findViewById(R.id.imbn_sort).performClick();
		View tools = shadowOf(scanner.app).getLatestPopupWindow().getContentView();
		assertEquals(Arrays.asList("2024-05-02", "doc.pdf"), filter(tools, R.id.imbn_pdf, list));
		assertEquals(Arrays.asList("2024-05-01", "a.jpg", "2024-05-02", "b.jpg"), filter(tools, R.id.imbn_jpg, list));
		filter(tools, R.id.imbn_all, list);
		assertEquals(all, StartApp.texts(list));
		// Ten more presses, a file renamed on the scanner before each: each lists it, and no
		// login is left open (the stand-in refuses an eleventh).
		File notes = new File(scanner.media, "notes.txt");
		for (int i = 0; i < 10; i++) {
			File renamed = new File(scanner.media, "notes" + i + ".txt");
			assertTrue(notes.renameTo(renamed));
			notes = renamed;
			scan.findViewById(R.id.bn_SkyWiFi).performClick();
			ScannerHome.thumbs(list);
			assertTrue(StartApp.texts(list).contains(notes.getName()));
		}
		// The folder opens on a tap.
		ScannerHome.tap(list, "sub");
		ScannerHome.thumbs(list);
		assertEquals(Arrays.asList("2024-05-02", "d.jpg"), names(list));
		assertTrue(new File(ScannerHome.TMP, ".d.jpg").exists());
	}

	@Test
	public void noCardWifiComingUpOrLoginFailing() throws Exception {
		scanner = new ScannerHome();
		Scan scan = scanner.files();
		View button = scan.findViewById(R.id.bn_SkyWiFi);
		button.performClick();
		assertEquals(scan.getString(R.string.eSDcard), ShadowToast.getTextOfLatestToast());
		// Wi-Fi off and still coming up: the not-connected panel instead of the list.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		scanner.wifi.setWifiEnabled(false);
		shadowOf(scanner.wifi).setWifiState(WifiManager.WIFI_STATE_ENABLING);
		button.performClick();
		assertTrue(scan.findViewById(R.id.ll_conn).isShown() && !scan.getListView().isShown());
		// On another network the login fails: the app joins the scanner's network.
		scanner.wifi.setWifiEnabled(true);
		scanner.joined("Home");
		ScanResult in = new ScanResult();
		in.SSID = "Scanner";
		in.capabilities = "[WPA2-PSK-CCMP]";
		shadowOf(scanner.wifi).setScanResults(Arrays.asList(in));
		scanner.server.stop();
		button.performClick();
		WifiConfiguration joined = scanner.wifi.getConfiguredNetworks().get(0);
		assertEquals("\"Scanner\" \"secret12\"", joined.SSID + " " + joined.preSharedKey);
		assertTrue(shadowOf(scanner.wifi).isNetworkEnabled(joined.networkId));
	}

	/** Clicks a filter of the sort panel and returns the headers and names listed. */
	private static List<String> filter(View tools, int id, ListView list) throws Exception {
		tools.findViewById(id).performClick();
		ScannerHome.thumbs(list);
		return names(list);
	}

	/** Headers and names of the list's rows. */
	private static List<String> names(ListView list) {
		List<String> names = StartApp.texts(list);
		names.removeIf(t -> t.contains("|") || t.endsWith("B"));
		return names;
	}
}
