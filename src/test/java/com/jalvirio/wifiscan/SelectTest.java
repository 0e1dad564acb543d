/*
 * Tests select mode in Files on three pictures laid out as the class comment lists. select()
 * creates the pictures and opens Files once per test. On every call it enters select mode and taps
 * the given rows. press() clicks a toolbar button and checks that the started screen receives
 * a.jpg then b.jpg in its "uris" extra. Both helpers share the files and list fields, so select()
 * must run before press() or the count checks.
 */
package com.jalvirio.wifiscan;

import static com.jalvirio.wifiscan.ScanPlus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import com.jalvirio.drag.DragList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * Select mode in Files (share many is in ScreensTest, with the saved sharing network).
 * Rows: 0 day header, 1 a.jpg, 2 b.jpg, 3 day header, 4 c.jpg.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectTest {
	/**
	 * Null until the first select() of a test. JUnit builds a new instance for each test, so every
	 * test makes its own pictures.
	 */
	private Scan files;
	private ListView list;

	@After
	public void clean() {
		delete(DIR);
	}

	private void select(int... rows) throws Exception {
		if (files == null) {
			picture("a.jpg", 60, 80, Color.RED, 0);
			picture("b.jpg", 60, 80, Color.GREEN, 1);
			picture("c.jpg", 60, 80, Color.BLUE, 24);
			files = files();
			list = files.getListView();
		}
		// Select mode is entered on every call, because a cancel or a delete before the call has
		// left it.
		files.findViewById(R.id.bn_select).performClick();
		for (int row : rows) {
			// A tap toggles a row's tick. The header rows 0 and 3 can be tapped, but as the count
			// test shows they are never counted.
			tap(list, row);
		}
	}

	private Intent press(int button, Class<?> opens) {
		toolbar().findViewById(button).performClick();
		Intent started = shadowOf(files).getNextStartedActivity();
		assertEquals(opens.getName(), started.getComponent().getClassName());
		// Every caller ticks rows 1 and 2 before pressing, so the expected list is fixed to a.jpg
		// then b.jpg.
		assertEquals(Arrays.asList(Uri.fromFile(new File(DIR, "a.jpg")), Uri.fromFile(new File(DIR, "b.jpg"))),
				started.getParcelableArrayListExtra("uris"));
		return started;
	}

	@Test
	public void selectModeTagsDeletesAndCombinesTheTickedRows() throws Exception {
		select(1, 2);
		press(R.id.bn_tag, AddTag.class);
		toolbar().findViewById(R.id.bn_cel).performClick();
		idle();
		// After cancel the select bar must hide and each row's own menu button must come back.
		assertFalse(files.findViewById(R.id.ll_select).isShown());
		assertTrue(row(list, "a.jpg").findViewById(R.id.imbn_menu).isShown());
		select(4);
		toolbar().findViewById(R.id.bn_del).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The message is built as suredel + count + documents + "?", so ticking only c.jpg gives a
		// count of 1.
		assertEquals(files.getString(R.string.suredel) + 1 + files.getString(R.string.documents) + "?",
				shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(new File(DIR, "c.jpg").exists());
		assertEquals(files.getString(R.string.delsuc), ShadowToast.getTextOfLatestToast());
		assertFalse(StartApp.texts(list).contains("c.jpg"));
		select(1, 2);
		press(R.id.bn_combine, DragList.class);
		// A folder (no dot in its name) is listed in select mode too.
		new File(DIR, "album").mkdir();
		toolbar().findViewById(R.id.bn_cel).performClick();
		// With no rows, select() only re-enters select mode, which lists the new folder after the
		// screen idles.
		select();
		idle();
		assertTrue(StartApp.texts(list).contains("album"));
	}

	@Test
	public void selectedCountCountsTickedFilesButNeverHeaders() throws Exception {
		// Rows 0 and 3 are headers, so ticking 0, 1, 4 and 3 counts two files: a.jpg and c.jpg.
		select(0, 1, 4, 3);
		String count = files.getString(R.string.sfile);
		assertEquals(count + 2, text(files, R.id.tv_select));
		tap(list, 1);
		assertEquals(count + 1, text(files, R.id.tv_select));
		tap(list, 4);
		// Unticking goes 2 → 1 → 0. A zero reached this way still shows sfile + 0, while clear-all
		// below shows the separate sfile0 text.
		assertEquals(count + 0, text(files, R.id.tv_select));
		toolbar().findViewById(R.id.bn_sall).performClick();
		// Select all ticks only the three file rows.
		assertEquals(count + 3, text(files, R.id.tv_select));
		toolbar().findViewById(R.id.bn_call).performClick();
		assertEquals(files.getString(R.string.sfile0), text(files, R.id.tv_select));
		idle();
		// Child 2 of the list view is row 2 (b.jpg) while the list sits at the top. Its checkbox
		// ticks the row just as a row tap does.
		list.getChildAt(2).findViewById(R.id.checkBox).performClick();
		assertEquals(count + 1, text(files, R.id.tv_select));
	}
}
