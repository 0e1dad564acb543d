package com.jalvirio.wifiscan;

import static com.jalvirio.wifiscan.ScannerHome.TMP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Select mode on the scanner's list saves and deletes many files.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerSelectTest {
	private ScannerHome scanner;
	private Scan scan;

	@After
	public void tearDown() {
		scanner.close();
	}

	/** Enters select mode, ticks the rows named and returns the select bar. */
	private View select(String... names) throws Exception {
		scan.findViewById(R.id.bn_select).performClick();
		View bar = shadowOf(scanner.app).getLatestPopupWindow().getContentView();
		ScannerHome.until(() -> true);
		for (String name : names) {
			ScannerHome.tap(scan.getListView(), name);
			ScannerHome.until(() -> true);
		}
		return bar;
	}

	private String count() {
		return ((TextView) scan.findViewById(R.id.tv_select)).getText().toString();
	}

	@Test
	public void selectModeSavesAndDeletesMany() throws Exception {
		scanner = new ScannerHome();
		scan = scanner.scanner();
		ListView list = scan.getListView();
		View bar = select();
		assertTrue(scan.findViewById(R.id.ll_select).isShown());
		bar.findViewById(R.id.bn_sall).performClick();
		assertEquals("Selected: 5", count());
		bar.findViewById(R.id.bn_call).performClick();
		assertEquals("Selected: 0", count());
		// Save many: a progress dialog over the files; a.jpg's hidden copy is kept, notes.txt downloaded.
		bar = select("a.jpg", "notes.txt");
		assertEquals("Selected: 2", count());
		bar.findViewById(R.id.bn_savemm).performClick();
		assertEquals(2, ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());
		ScannerHome.until(() -> scan.getString(R.string.fsaved).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(TMP, "a.jpg").exists() && !new File(TMP, ".a.jpg").exists());
		assertEquals(5, new File(TMP, "notes.txt").length());
		// Delete many asks, then deletes them on the server and re-lists.
		ScannerHome.thumbs(list);
		bar = select("b.jpg", "doc.pdf");
		bar.findViewById(R.id.bn_del).performClick();
		assertEquals("Are you sure you want to delete 2 file(s) ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ScannerHome.ok();
		ScannerHome.thumbs(list);
		assertFalse(new File(scanner.media, "b.jpg").exists() || new File(scanner.media, "doc.pdf").exists());
		assertEquals(-1, ScannerHome.row(list, "b.jpg"));
		// A row ticked and unticked again counts none; cancel returns to the scanner's list.
		bar = select("a.jpg", "a.jpg");
		assertEquals("Selected: 0", count());
		bar.findViewById(R.id.bn_cel).performClick();
		ScannerHome.thumbs(list);
		assertTrue(scan.findViewById(R.id.ll_wifi).isShown() && !scan.findViewById(R.id.ll_select).isShown());
		assertTrue(list.getAdapter().getCount() > 0 && list.getChildAt(1).findViewById(R.id.imbn_menu) != null);
		// The saved a.jpg is not the scanner's any more, which is gone: its row keeps the saved copy.
		Files.write(new File(TMP, "a.jpg").toPath(), new byte[1], StandardOpenOption.APPEND);
		scanner.server.stop();
		select();
		assertTrue(StartApp.texts(list).contains("a.jpg"));
	}
}
