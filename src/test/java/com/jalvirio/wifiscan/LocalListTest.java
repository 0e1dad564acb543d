/*
 * Checks the local list of Files on the files made by LocalFiles. Folders come first with no
 * header, then one date header per day, each followed by its files. Rows show date, size, a tag
 * mark and a thumbnail. The sort panel sorts by size or date and filters to pictures, PDFs or all.
 * Headers are disabled rows, and the panel acts on whichever folder is shown.
 */
package com.jalvirio.wifiscan;

import static com.jalvirio.wifiscan.LocalFiles.DIR;
import static com.jalvirio.wifiscan.LocalFiles.rows;
import static com.jalvirio.wifiscan.LocalFiles.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The local list of Files, its day headers, sort order and filters.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalListTest {
	/**
	 * notes.txt never appears, being neither picture nor PDF; the two folders lead without a
	 * header.
	 */
	private static final List<String> BY_DATE = Arrays.asList("album", "empty",
			"2024-03-01", "a1.jpg", "p.png", "2024-03-02", "b2.jpg", "c3.jpg", "doc.pdf");
	// By size a day's header comes where the day first shows: p.png sits under 2024-03-02.
	private static final List<String> BY_SIZE = Arrays.asList("album", "empty",
			"2024-03-01", "a1.jpg", "2024-03-02", "doc.pdf", "c3.jpg", "p.png", "b2.jpg");

	@After
	public void clean() {
		LocalFiles.clean();
	}

	/** The thumbnail's middle pixel. */
	private static int thumb(View row) {
		// The middle pixel avoids any border and is compared with near, so JPEG noise does not
		// matter.
		Bitmap b = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the sort panel. */
	private static View panel(Activity scan) {
		scan.findViewById(R.id.imbn_sort).performClick();
		// The sort panel is a PopupWindow, so its view is taken from the application's latest
		// popup and not from the activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void press(View tools, int... ids) {
		for (int id : ids) {
			tools.findViewById(id).performClick();
		}
		// Idles once after all the clicks, so the list is rebuilt before it is read.
		LocalFiles.idle();
	}

	@Test
	public void filesListsFoldersThenDaysWithThumbnailsAndTagMarks() throws Exception {
		Activity scan = LocalFiles.files();
		assertEquals(BY_DATE, rows(scan));
		View a1 = LocalFiles.row(scan, 3);
		// Time and size fields each end in " | "; a1.jpg's size is shown as its byte count
		// followed by "B".
		assertEquals("2024-03-01   | ", text(a1, R.id.file_time));
		assertEquals(new File(DIR, "a1.jpg").length() + "B | ", text(a1, R.id.file_size));
		// Row 3 is a1.jpg, tagged "work", so its mark shows; row 6 is b2.jpg, untagged, so its
		// mark is gone.
		assertEquals(View.VISIBLE, a1.findViewById(R.id.img_tag).getVisibility());
		assertEquals(View.GONE, LocalFiles.row(scan, 6).findViewById(R.id.img_tag).getVisibility());
		assertTrue(LocalFiles.near(thumb(a1), Color.RED));
		// The PDF's thumbnail is its first page, cached beside it.
		assertTrue(LocalFiles.near(thumb(LocalFiles.row(scan, 8)), Color.BLUE));
		assertTrue(new File(DIR, ".thumbdoc.jpg").exists());
		// The empty folder gives a toast and the list stays; the other opens.
		tap(scan, 1);
		assertEquals("当前路径不可访问或该路径下没有文件", ShadowToast.getTextOfLatestToast());
		assertEquals(BY_DATE, rows(scan));
		tap(scan, 0);
		assertEquals(Arrays.asList("2024-03-01", "in.jpg"), rows(scan));
	}

	@Test
	public void sortPanelResortsAndFilters() throws Exception {
		Activity scan = LocalFiles.files();
		View tools = panel(scan);
		press(tools, R.id.imbn_size);
		assertEquals(BY_SIZE, rows(scan));
		// The PDF filter applies on top of the size order, leaving only doc.pdf under its day and
		// dropping the folders.
		press(tools, R.id.imbn_pdf);
		assertEquals(Arrays.asList("2024-03-02", "doc.pdf"), rows(scan));
	}

	@Test
	public void dayHeadersAreNotClickableAndFollowTheSortOrder() throws Exception {
		Activity scan = LocalFiles.files();
		ListAdapter list = ((Scan) scan).getListView().getAdapter();
		for (int i = 0; i < BY_DATE.size(); i++) {
			// A row is disabled exactly when its text is a date, so headers ignore taps while
			// folders and files take them.
			assertEquals(!BY_DATE.get(i).startsWith("2024-"), list.isEnabled(i));
		}
		View tools = panel(scan);
		// Size then date gives back BY_DATE, so sorting keeps no trace of the earlier order.
		press(tools, R.id.imbn_size, R.id.imbn_date);
		assertEquals(BY_DATE, rows(scan));
		// The panel sorts the folder shown.
		tap(scan, 0);
		press(tools, R.id.imbn_size);
		assertEquals(Arrays.asList("2024-03-01", "in.jpg"), rows(scan));
	}

	@Test
	public void filtersKeepPicturesOrPdfsOrAllThroughSorting() throws Exception {
		Activity scan = LocalFiles.files();
		View tools = panel(scan);
		// The picture filter keeps the PNG along with the JPEGs and drops folders, notes.txt and
		// doc.pdf.
		press(tools, R.id.imbn_jpg);
		assertEquals(Arrays.asList("2024-03-01", "a1.jpg", "p.png", "2024-03-02", "b2.jpg", "c3.jpg"), rows(scan));
		// The filter stays on when the sort changes: by size, p.png moves under 2024-03-02.
		press(tools, R.id.imbn_size);
		assertEquals(Arrays.asList("2024-03-01", "a1.jpg", "2024-03-02", "c3.jpg", "p.png", "b2.jpg"), rows(scan));
		press(tools, R.id.imbn_pdf, R.id.imbn_date);
		assertEquals(Arrays.asList("2024-03-02", "doc.pdf"), rows(scan));
		// "All" gives back the full date list, folders included.
		press(tools, R.id.imbn_all);
		assertEquals(BY_DATE, rows(scan));
	}
}
