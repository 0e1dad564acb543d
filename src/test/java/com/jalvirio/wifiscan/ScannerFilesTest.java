package com.jalvirio.wifiscan;

import static com.jalvirio.wifiscan.ScannerHome.TMP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The scanner's files open, and their row menu and gallery menu save, delete and detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerFilesTest {
	private ScannerHome scanner;
	private Scan scan;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		scanner = new ScannerHome();
		scan = scanner.scanner();
		list = scan.getListView();
	}

	@After
	public void tearDown() {
		scanner.close();
	}

	/** Taps name, answers ok to the download question and returns the intent the app starts. */
	private Intent download(String name) throws Exception {
		ScannerHome.tap(list, name);
		assertEquals(scan.getString(R.string.wantopen), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ScannerHome.ok();
		ScannerHome.until(() -> shadowOf(scan).peekNextStartedActivity() != null);
		return shadowOf(scan).peekNextStartedActivity();
	}

	@Test
	public void scannerFilesOpen() throws Exception {
		// A picture opens the gallery in FTP mode at that picture, fetching it when not cached.
		new File(TMP, ".b.jpg").delete();
		ScannerHome.tap(list, "b.jpg");
		Activity gallery = StartApp.follow(scan);
		assertEquals("1 b.jpg", gallery.getIntent().getStringExtra("type") + " " + gallery.getIntent().getStringExtra("img"));
		ScannerHome.until(() -> true);
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.tv_position)).getText().toString());
		assertTrue(((MyGallery) gallery.findViewById(R.id.gallery)).getSelectedView() instanceof MyImageView);
		assertEquals(new File(scanner.media, "b.jpg").length(), new File(TMP, ".b.jpg").length());
		// Back in Files the scanner's list is loaded again.
		gallery.onBackPressed();
		ScanPlus.result(scan, gallery);
		ScannerHome.thumbs(list);
		// Without a cached copy the PDF asks, downloads and opens its pages in the gallery.
		new File(TMP, ".doc.pdf").delete();
		Intent pages = download("doc.pdf");
		assertEquals(Arrays.asList("1.jpg"), pages.getStringArrayListExtra("locpdflist"));
		assertTrue(new File(TMP, "doc.pdf").exists() && new File(TMP, ".doc/1.jpg").exists());
		assertTrue(((MyGallery) StartApp.follow(scan).findViewById(R.id.gallery)).getSelectedView() instanceof MyImageView);
		// Another file asks, downloads and goes out to be viewed.
		Intent view = download("notes.txt");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(TMP, "notes.txt")), view.getData());
		assertEquals(5, new File(TMP, "notes.txt").length());
	}

	/** Opens the row menu of name and clicks its item. */
	private void menu(String name, int item) {
		View row = list.getChildAt(ScannerHome.row(list, name));
		row.findViewById(R.id.imbn_menu).performClick();
		((GridView) row.findViewById(R.id.menuGridChange)).performItemClick(null, item, item);
	}

	/** Types name into the detail screen and presses Enter. */
	private static void rename(Activity detail, String name) {
		EditText et = (EditText) detail.findViewById(R.id.et_name);
		et.setText(name);
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The detail screen shows b.jpg's name, size and date. */
	private void detailOfB(Activity detail) {
		assertEquals(Arrays.asList("b.jpg", "b", scanner.size("b.jpg"), "2024-05-02"), StartApp.texts(detail.getWindow().getDecorView()));
	}

	@Test
	public void rowMenuSavesRenamesAndDeletes() throws Exception {
		// Save: the hidden copy becomes the saved one; a file without one is downloaded.
		menu("a.jpg", 0);
		assertTrue(new File(TMP, "a.jpg").exists() && !new File(TMP, ".a.jpg").exists());
		assertEquals(scan.getString(R.string.fsaved), ShadowToast.getTextOfLatestToast());
		menu("notes.txt", 0);
		ScannerHome.until(() -> new File(TMP, "notes.txt").length() == 5);
		assertEquals(5, new File(TMP, "notes.txt").length());
		// Detail, also after the list redrew under the open menu, and Enter renames on the
		// server; a taken name is refused.
		View row = list.getChildAt(ScannerHome.row(list, "b.jpg"));
		row.findViewById(R.id.imbn_menu).performClick();
		ScannerHome.redraw(list);
		((GridView) row.findViewById(R.id.menuGridChange)).performItemClick(null, 2, 2);
		Activity detail = StartApp.follow(scan);
		detailOfB(detail);
		rename(detail, "a");
		assertEquals("The file a already exists", ShadowToast.getTextOfLatestToast());
		rename(detail, "c");
		assertTrue(new File(scanner.media, "c.jpg").exists() && !new File(scanner.media, "b.jpg").exists());
		ScanPlus.result(scan, detail);
		ScannerHome.thumbs(list);
		// A folder's detail takes its whole name as the base name, and renames it as typed.
		menu("sub", 2);
		detail = StartApp.follow(scan);
		rename(detail, "photos");
		assertTrue(new File(scanner.media, "photos/d.jpg").exists());
		ScanPlus.result(scan, detail);
		ScannerHome.thumbs(list);
		// Delete asks, deletes on the server and re-lists.
		menu("c.jpg", 1);
		ScannerHome.ok();
		ScannerHome.thumbs(list);
		assertFalse(new File(scanner.media, "c.jpg").exists());
		assertEquals(scan.getString(R.string.delsuc), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, ScannerHome.row(list, "c.jpg"));
		assertTrue(ScannerHome.row(list, "a.jpg") > 0);
	}

	@Test
	public void galleryMenuSavesDeletesAndShowsDetail() throws Exception {
		// A third picture, c.jpg, a day before a.jpg: b.jpg is the last of three.
		Files.copy(new File(scanner.media, "a.jpg").toPath(), new File(scanner.media, "c.jpg").toPath());
		new File(scanner.media, "c.jpg").setLastModified(ScannerHome.DAY1 - 86400000L);
		scan.findViewById(R.id.bn_SkyWiFi).performClick();
		ScannerHome.thumbs(list);
		ScannerHome.tap(list, "b.jpg");
		Activity gallery = StartApp.follow(scan);
		ScannerHome.until(() -> true);
		// A tap shows the menu.
		View g = gallery.findViewById(R.id.gallery);
		ScanPlus.touch(g, 100, 100);
		assertEquals(Arrays.asList("b.jpg", "Open", "Save", "Delete", "Detail"), StartApp.texts(gallery.getWindow().getDecorView()));
		GridView menu = (GridView) gallery.findViewById(R.id.menuGridChange);
		menu.performItemClick(null, 2, 2);
		detailOfB(StartApp.follow(gallery));
		menu.performItemClick(null, 0, 0);
		assertTrue(new File(TMP, "b.jpg").exists() && !new File(TMP, ".b.jpg").exists());
		menu.performItemClick(null, 1, 1);
		ScannerHome.ok();
		assertFalse(new File(scanner.media, "b.jpg").exists());
		assertEquals(scan.getString(R.string.delsuc), ShadowToast.getTextOfLatestToast());
		// The gallery steps back to a.jpg, which the next Delete takes; c.jpg is left.
		ShadowToast.reset();
		ScanPlus.touch(g, 100, 100);
		menu.performItemClick(null, 1, 1);
		ScannerHome.ok();
		assertEquals(scan.getString(R.string.delsuc), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(".c.jpg"), GalleryShow.ftppiclist);
		assertFalse(new File(scanner.media, "a.jpg").exists());
		assertEquals("", GalleryShow.tv_position.getText().toString());
		// Deleting the only picture left returns to Scan.
		ShadowToast.reset();
		ScanPlus.touch(g, 100, 100);
		menu.performItemClick(null, 1, 1);
		ScannerHome.ok();
		assertEquals(scan.getString(R.string.delsuc), ShadowToast.getTextOfLatestToast());
		assertTrue(GalleryShow.ftppiclist.isEmpty());
		Intent back = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Scan.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
	}
}
