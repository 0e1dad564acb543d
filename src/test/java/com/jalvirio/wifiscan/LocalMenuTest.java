/*
 * Checks the row menu of Files' local list, the gallery's menu and the detail screen's rename. In
 * both menus item 0 shares, 1 deletes, 2 opens AddTag and 3 opens Attribute, each with the file as
 * its "file" extra. Sharing needs a network saved in Setting that the phone can see; with Wi-Fi
 * off it asks about charges first. Deleting removes the file, its tag rows and its cached
 * thumbnail and page folder. Rename is done by pressing Enter in the name field: it keeps the
 * extension and the tags, refuses a taken name and ignores an empty or unchanged one.
 */
package com.jalvirio.wifiscan;

import static com.jalvirio.wifiscan.LocalFiles.DIR;
import static com.jalvirio.wifiscan.LocalFiles.menu;
import static com.jalvirio.wifiscan.LocalFiles.rows;
import static com.jalvirio.wifiscan.LocalFiles.started;
import static com.jalvirio.wifiscan.LocalFiles.tags;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvirio.scan.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The local row menu and gallery menu, and the detail screen's rename.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMenuTest {

	@After
	public void clean() {
		LocalFiles.clean();
	}

	/** The screen from started last, checked to be of that class. */
	private static Intent next(Activity from, Class<?> screen, String file) {
		// Takes the next started intent and checks both its target class and that its "file" extra
		// is DIR/file.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(new File(DIR, file), next.getSerializableExtra("file"));
		return next;
	}

	/** The file that from shared, through the chooser. */
	private static Uri shared(Activity from) {
		// Sharing goes through a chooser, so the ACTION_SEND intent sits inside EXTRA_INTENT and
		// its EXTRA_STREAM is the shared Uri.
		Intent send = shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	/** Answers OK to the question asked last. */
	private static String ok() {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// OK is the negative button here; the question's text is returned so the caller can check
		// what was asked.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		LocalFiles.idle();
		return shadowOf(ask).getMessage().toString();
	}

	private static void enter(Activity detail, String name) {
		EditText field = (EditText) detail.findViewById(R.id.et_name);
		field.setText(name);
		// The rename happens on Enter's key-up; no button is pressed.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void rowAndGalleryMenusShareDeleteTagAndShowDetail() throws Exception {
		Activity scan = LocalFiles.files();
		// Row 3 is a1.jpg: before any network is saved, sharing shows the pci toast and starts
		// nothing.
		menu(scan, 3, 0);
		assertEquals(scan.getString(R.string.pci), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scan).getNextStartedActivity());
		// Save the sharing network in Setting; the phone sees it.
		Activity setting = StartApp.click(scan, R.id.item_setting);
		((EditText) setting.findViewById(R.id.et_loc_ssid)).setText("Home");
		((EditText) setting.findViewById(R.id.et_loc_pwd)).setText("secret");
		// Saving here stores the network; returning to Files gives a screen that reads it.
		setting.findViewById(R.id.bn_save).performClick();
		scan = StartApp.click(setting, R.id.item_file);
		LocalFiles.idle();
		WifiManager wifi = (WifiManager) scan.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A scan result with the saved SSID and a WPA2 capability lets the phone see the network.
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		home.capabilities = "[WPA2-PSK-CCMP]";
		shadowOf(wifi).setScanResults(Arrays.asList(home));
		menu(scan, 3, 0);
		assertEquals(Uri.fromFile(new File(DIR, "a1.jpg")), shared(scan));
		// The enabled network's configuration holds the SSID in double quotes, as
		// WifiConfiguration stores it.
		assertEquals("\"Home\"", shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID);
		// Wi-Fi off, mobile data on: Yes to the charges shares.
		wifi.setWifiEnabled(false);
		// Row 6 is b2.jpg; with Wi-Fi off the charges question is answered OK before the share
		// goes out.
		menu(scan, 6, 0);
		assertEquals(scan.getString(R.string.dcharges), ok());
		assertEquals(Uri.fromFile(new File(DIR, "b2.jpg")), shared(scan));
		wifi.setWifiEnabled(true);
		// Items 2 and 3 open AddTag and Attribute for b2.jpg.
		menu(scan, 6, 2);
		next(scan, AddTag.class, "b2.jpg");
		menu(scan, 6, 3);
		next(scan, Attribute.class, "b2.jpg");
		// Delete takes the PDF's tags, thumbnail and rendered pages along.
		LocalFiles.tap(scan, 8);
		// doc.pdf is opened once and its screen built before it is deleted.
		started(scan);
		menu(scan, 8, 1);
		assertEquals("Are you sure you want to delete doc.pdf?", ok());
		// The 2024-03-02 header stays because b2.jpg and c3.jpg remain under it.
		assertEquals(Arrays.asList("album", "empty", "2024-03-01", "a1.jpg", "p.png", "2024-03-02", "b2.jpg", "c3.jpg"), rows(scan));
		for (String gone : new String[] { "doc.pdf", ".thumbdoc.jpg", ".doc" }) {
			assertFalse(gone, new File(DIR, gone).exists());
		}
		assertEquals(0, tags(scan, "doc.pdf"));
		// The gallery's menu, on the picture shown.
		LocalFiles.tap(scan, 3);
		Activity gallery = started(scan);
		// A touch on the gallery brings up its menu grid, whose items act on the picture shown.
		ScanPlus.touch(gallery.findViewById(R.id.gallery), 100, 100);
		GridView grid = (GridView) gallery.findViewById(R.id.menuGridChange);
		grid.performItemClick(null, 0, 0);
		assertEquals(Uri.fromFile(new File(DIR, "a1.jpg")), shared(gallery));
		wifi.setWifiEnabled(false);
		grid.performItemClick(null, 0, 0);
		assertEquals(scan.getString(R.string.dcharges), ok());
		assertEquals(Uri.fromFile(new File(DIR, "a1.jpg")), shared(gallery));
		grid.performItemClick(null, 2, 2);
		next(gallery, AddTag.class, "a1.jpg");
		grid.performItemClick(null, 3, 3);
		next(gallery, Attribute.class, "a1.jpg");
		grid.performItemClick(null, 1, 1);
		assertEquals("Are you sure you want to delete a1.jpg?", ok());
		assertFalse(new File(DIR, "a1.jpg").exists());
		assertEquals(0, tags(scan, "a1.jpg"));
		// Three pictures remain after a1.jpg (p.png, b2.jpg, c3.jpg), and the gallery shows the
		// first of them.
		assertEquals("1/3", ((TextView) gallery.findViewById(R.id.tv_position)).getText().toString());
		// Past the last picture the gallery wraps round to the first, which Delete takes.
		((Gallery) gallery.findViewById(R.id.gallery)).setSelection(3);
		LocalFiles.idle();
		ScanPlus.touch(gallery.findViewById(R.id.gallery), 100, 100);
		grid.performItemClick(null, 1, 1);
		assertEquals("Are you sure you want to delete p.png?", ok());
		assertFalse(new File(DIR, "p.png").exists());
		assertEquals("1/2", ((TextView) gallery.findViewById(R.id.tv_position)).getText().toString());
	}

	@Test
	public void detailShowsThePdfAndRenamesItWithItsTags() throws Exception {
		Activity scan = LocalFiles.files();
		File album = new File(DIR, "album");
		// Row 0 is album, and item 3 opens its details: name, name without extension (the same for
		// a folder), size and day.
		menu(scan, 0, 3);
		Activity folder = started(scan);
		assertEquals(Arrays.asList("album", "album", Util.getFormatSize(album.length()),
				new SimpleDateFormat("yyyy-MM-dd").format(album.lastModified())),
				StartApp.texts(folder.getWindow().getDecorView()));
		// A folder has no extension: it takes the typed name as it is, unless that is taken.
		enter(folder, "empty");
		assertEquals("The file empty already exists", ShadowToast.getTextOfLatestToast());
		enter(folder, "trips");
		// The rename moves the whole folder, with in.jpg inside it.
		assertTrue(new File(DIR, "trips/in.jpg").exists() && !album.exists());
		menu(scan, 8, 3);
		Activity detail = started(scan);
		// For the PDF the details add a page count, 3 here, and give the size as 1.21KB.
		assertEquals(Arrays.asList("doc.pdf", "doc", "Pages: ", "3", "1.21KB", "2024-03-02"),
				StartApp.texts(detail.getWindow().getDecorView()));
		enter(detail, "report");
		// "report" keeps the .pdf extension, the detail screen finishes and the single tag row
		// moves to report.pdf.
		assertTrue(detail.isFinishing());
		assertFalse(new File(DIR, "doc.pdf").exists());
		assertEquals(1, tags(scan, "report.pdf"));
		// Handing the detail's result back to Files refreshes the list, so row 8 shows the new
		// name.
		ScanPlus.result(scan, detail);
		assertEquals("report.pdf", rows(scan).get(8));
	}

	@Test
	public void renameRefusesAnExistingNameAndIgnoresAnEmptyOrUnchangedOne() throws Exception {
		Activity scan = LocalFiles.files();
		// Row 7 is c3.jpg; "b2" is refused because b2.jpg already exists.
		menu(scan, 7, 3);
		Activity detail = started(scan);
		enter(detail, "b2");
		assertEquals("The file b2 already exists", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// An empty name and the unchanged name "c3" both show no toast at all.
		enter(detail, "");
		enter(detail, "c3");
		assertEquals(0, ShadowToast.shownToastCount());
		// A rename the file system refuses (a name too long) is reported, not shown as done.
		enter(detail, "c".repeat(300));
		assertEquals(detail.getString(R.string.renfail), ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		// Sorting the folder's names shows all eight are unchanged, so no rename took place.
		assertEquals(Arrays.asList("a1.jpg", "album", "b2.jpg", "c3.jpg", "doc.pdf", "empty", "notes.txt", "p.png"),
				new ArrayList<String>(new TreeSet<String>(Arrays.asList(DIR.list()))));
	}
}
