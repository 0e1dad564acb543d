/*
 * Drives the combine flow with three generated pictures: choose all of them in Files' select mode,
 * open DragList, and read its list and its thumbnails. One entry is deleted, and a name typed in
 * the dialog must produce DIR/NAME.pdf with one page per remaining picture, in list order. A
 * second test types an empty name and then a name already taken; both must be refused, the dialog
 * must stay open and nothing may be written.
 */
package com.jalvirio.wifiscan;

import static com.jalvirio.wifiscan.ScanPlus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DragList combines the pictures chosen in Files' select mode into ftp_tmp/NAME.pdf.
 */
@RunWith(RobolectricTestRunner.class)
public class CombineTest {
	/**
	 * Index i matches the i-th picture made in combine, so the i-th thumbnail can be checked
	 * against COLOURS[i].
	 */
	private static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE };

	@After
	public void clean() {
		// Clears DIR after each test, so a PDF left by one test cannot count as an existing name
		// in the next.
		delete(DIR);
	}

	/** Makes a.jpg, b.jpg and c.jpg (60x80, 40x30, 50x50), chooses all and opens DragList. */
	private static Activity combine() throws Exception {
		picture("a.jpg", 60, 80, COLOURS[0], 0);
		picture("b.jpg", 40, 30, COLOURS[1], 1);
		picture("c.jpg", 50, 50, COLOURS[2], 2);
		Scan files = files();
		files.findViewById(R.id.bn_select).performClick();
		toolbar().findViewById(R.id.bn_sall).performClick();
		// Background tasks are queued in loading instead of run, so DragList opens while its
		// pictures are still unloaded; the queue runs only after the first tap on combine.
		List<Runnable> loading = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		toolbar().findViewById(R.id.bn_combine).performClick();
		Activity drag = StartApp.follow(files);
		// A tap on combine while the pictures still load finds none yet.
		drag.findViewById(R.id.bn_combine).performClick();
		assertEquals(drag.getString(R.string.nodocuments), ShadowToast.getTextOfLatestToast());
		// Restores the normal executor before running the queued loads, so any task they start
		// runs at once.
		ShadowPausedAsyncTask.overrideExecutor(null);
		loading.forEach(Runnable::run);
		ListView list = (ListView) drag.findViewById(R.id.MyListView);
		// The adapter appears only after the background load ends; idle then lets the rows be laid
		// out for reading.
		until(() -> list.getAdapter() != null);
		idle();
		return drag;
	}

	/** Opens the name dialog. */
	private static AlertDialog ask(Activity drag) {
		drag.findViewById(R.id.bn_combine).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types name into the name dialog and presses OK. */
	private static void name(AlertDialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.pdf_name)).setText(name);
		// In this dialog OK is the negative button; idle lets its toast or its PDF writing finish
		// before the caller checks.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	@Test
	public void chosenPicturesBecomeOnePdfPageEachInTheListedOrder() throws Exception {
		Activity drag = combine();
		ListView list = (ListView) drag.findViewById(R.id.MyListView);
		// Each row gives two texts, its 1-based position and then the file name, so three pictures
		// yield six strings.
		assertEquals(Arrays.asList("1", "a.jpg", "2", "b.jpg", "3", "c.jpg"), StartApp.texts(list));
		for (int i = 0; i < 3; i++) {
			ImageView thumb = (ImageView) list.getChildAt(i).findViewById(R.id.item_image);
			// Samples pixel (10, 10) of each thumbnail, which must show that picture's own colour.
			assertColour(COLOURS[i], ((BitmapDrawable) thumb.getDrawable()).getBitmap(), 10, 10);
		}
		// Deletes the second entry (b.jpg) and confirms; the numbers close up, so c.jpg becomes
		// "2".
		list.getChildAt(1).findViewById(R.id.del_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("1", "a.jpg", "2", "c.jpg"), StartApp.texts(list));
		name(ask(drag), "scans");
		// The activity finishes once the PDF is written, so waiting for that makes the file safe
		// to open.
		until(() -> drag.isFinishing());
		PDDocument pdf = PDDocument.load(new File(DIR, "scans.pdf"));
		assertEquals(2, pdf.getNumberOfPages());
		// Page heights follow the pictures: 80 for a.jpg, then 50 for c.jpg; no 30-high page means
		// the deleted b.jpg was left out.
		assertEquals(80, (int) pdf.getPage(0).getMediaBox().getHeight());
		assertEquals(50, (int) pdf.getPage(1).getMediaBox().getHeight());
		pdf.close();
	}

	@Test
	public void anEmptyOrExistingNameIsRefusedAndTheDialogStays() throws Exception {
		Activity drag = combine();
		AlertDialog dialog = ask(drag);
		// An empty name gives the fgreater toast and leaves the dialog showing.
		name(dialog, "");
		assertEquals(drag.getString(R.string.fgreater), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		File taken = new File(DIR, "x.pdf");
		// An empty x.pdf exists beforehand; its length still being 0 afterwards shows the name was
		// refused without overwriting.
		taken.createNewFile();
		name(dialog, "x");
		assertEquals(drag.getString(R.string.filename) + "x" + drag.getString(R.string.exists),
				ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(0, taken.length());
		assertFalse(drag.isFinishing());
	}
}
