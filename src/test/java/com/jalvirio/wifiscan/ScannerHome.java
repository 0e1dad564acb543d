package com.jalvirio.wifiscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jalvirio.scan.stub.ScannerFtpServer;
import com.jalvirio.scan.util.Util;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * For the scanner tests: the scanner's stand-in serving DCIM/100MEDIA with a.jpg (red, day 1),
 * b.jpg (green, larger, day 2), doc.pdf, notes.txt and empty.jpg (later on day 2) and sub/d.jpg,
 * and the way from the app's start to Files with the scanner's network saved in Setting.
 */
public class ScannerHome {
	/** 2024-05-01 12:00 UTC: older than six months, so LIST gives the day and year. */
	public static final long DAY1 = 1714564800000L;
	public static final long DAY2 = DAY1 + 86400000L;
	public static final File TMP = new File("/sdcard/Scan+");
	public final ScannerFtpServer server = new ScannerFtpServer();
	public final File home, media;
	public final Application app = RuntimeEnvironment.getApplication();
	public final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	public ScannerHome() throws Exception {
		ScanPlus.delete(TMP);
		home = Files.createTempDirectory("scanner").toFile();
		media = new File(home, "DCIM/100MEDIA");
		new File(media, "sub").mkdirs();
		jpg("a.jpg", Color.RED, 60, DAY1);
		jpg("b.jpg", Color.GREEN, 200, DAY2);
		jpg("sub/d.jpg", Color.BLUE, 60, DAY2);
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.addRect(10, 10, 100, 100);
		cs.fill();
		cs.close();
		doc.save(new File(media, "doc.pdf"));
		doc.close();
		new File(media, "doc.pdf").setLastModified(DAY2 + 3600000);
		Files.write(new File(media, "notes.txt").toPath(), "notes".getBytes());
		new File(media, "notes.txt").setLastModified(DAY2 + 7200000);
		new File(media, "empty.jpg").createNewFile();
		server.start(app.getString(R.string.ftp_user), app.getString(R.string.ftp_pwd), home);
	}

	private void jpg(String name, int color, int width, long time) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(media, name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		f.setLastModified(time);
	}

	/** The size Files shows for a file of the scanner's folder. */
	public String size(String name) {
		return Util.getFormatSize(new File(media, name).length());
	}

	/** Stops the stand-in and deletes its home and ftp_tmp. */
	public void close() {
		server.stop();
		ScanPlus.delete(home);
		ScanPlus.delete(TMP);
	}

	/** Connects the phone's Wi-Fi to ssid. */
	public void joined(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** From the app's start: saves the scanner's network in Setting and opens Files. */
	public Scan files() throws Exception {
		Activity setting = StartApp.click(StartApp.start(), R.id.item_setting);
		((EditText) setting.findViewById(R.id.et_rem_ssid)).setText("Scanner");
		((EditText) setting.findViewById(R.id.et_rem_pwd)).setText("secret12");
		setting.findViewById(R.id.bn_save).performClick();
		Scan scan = (Scan) StartApp.click(setting, R.id.item_file);
		until(() -> true);
		return scan;
	}

	/** Files, then the scanner button with the SD card in and on the scanner's Wi-Fi. */
	public Scan scanner() throws Exception {
		Scan scan = files();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		joined("Scanner");
		scan.findViewById(R.id.bn_SkyWiFi).performClick();
		thumbs(scan.getListView());
		return scan;
	}

	/** Waits until every picture and PDF row shows what its thread made of it. */
	public static void thumbs(ListView lv) throws Exception {
		until(() -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				View row = lv.getChildAt(i);
				String name = StartApp.texts(row).toString();
				if (name.matches(".*(jpg|pdf).*") && row.findViewById(R.id.icon).getTag() != null) {
					return false;
				}
			}
			return true;
		});
	}

	/** Idles the main looper until done holds (at most 10 s), letting the app's threads run. */
	public static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
	}

	/** Builds the list's rows again, as a scroll or a redraw does. */
	public static void redraw(ListView lv) {
		((BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of the list that shows name, or -1. */
	public static int row(ListView lv, String name) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (StartApp.texts(lv.getChildAt(i)).contains(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Answers ok in the latest confirmation (the app puts ok on the negative button). */
	public static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row that shows name. */
	public static void tap(ListView lv, String name) {
		int i = row(lv, name);
		lv.performItemClick(lv.getChildAt(i), i, i);
	}
}
