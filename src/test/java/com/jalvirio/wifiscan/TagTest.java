/*
 * Tags are made in Tag, put on files through AddTag and found again through the search box in
 * Files. add() types a name and presses add. pick() follows the AddTag screen that Files has just
 * started, taps one tag and hands the result back to Files. marked() and shown() read the effect.
 * The second test covers the rules for empty and duplicate tag names, narrowing by prefix, and
 * deleting a tag, which also removes it from the files that carried it.
 */
package com.jalvirio.wifiscan;

import static com.jalvirio.wifiscan.ScanPlus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Tags made in Tag, put on files through AddTag, found through Files' search box.
 */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
	@After
	public void clean() {
		// Removes the pictures after each test so tag marks are checked only on files made by that
		// test.
		delete(DIR);
	}

	private static void add(Activity tag, String name) {
		((EditText) tag.findViewById(R.id.et_addtag)).setText(name);
		tag.findViewById(R.id.bn_addtag).performClick();
		idle();
	}

	/** Picks tag number pick in the AddTag screen that files opened, and goes back to files. */
	private static void pick(Scan files, int pick) throws Exception {
		// Files must have started AddTag just before this call. follow() consumes that started
		// intent to build the screen.
		Activity addTag = StartApp.follow(files);
		idle();
		tap((ListView) addTag.findViewById(R.id.lv_tags), pick);
		// Hands AddTag's outcome back to files, as a return from AddTag would.
		result(files, addTag);
	}

	private static boolean marked(ListView list, String name) {
		// A file counts as tagged only when its row shows the tag icon.
		return row(list, name).findViewById(R.id.img_tag).isShown();
	}

	private static List<String> shown(ListView list) {
		// Idles before reading so the list has rebuilt after the last change.
		idle();
		return StartApp.texts(list);
	}

	@Test
	public void aTagGoesOnAFileFromItsMenuAndTheSearchListsIt() throws Exception {
		picture("a.jpg", 60, 80, Color.RED, 0);
		picture("b.jpg", 60, 80, Color.BLUE, 1);
		Activity tag = StartApp.click(StartApp.start(), R.id.item_tag);
		add(tag, "work");
		Scan files = (Scan) StartApp.click(tag, R.id.item_file);
		idle();
		ListView list = files.getListView();
		View row = row(list, "a.jpg");
		row.findViewById(R.id.imbn_menu).performClick();
		idle();
		GridView menu = (GridView) row.findViewById(R.id.menuGridChange);
		// Item 2 of the row's grid menu is the one that starts AddTag, which pick() on the next
		// line follows.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		pick(files, 0);
		assertTrue(marked(list, "a.jpg"));
		assertFalse(marked(list, "b.jpg"));
		// A touch on the search box lists tags as rows, and tapping a tag row then lists that
		// tag's files.
		touch(files.findViewById(R.id.ac_search), 5, 5);
		assertEquals(Arrays.asList("work"), shown(list));
		tap(list, 0);
		assertTrue(shown(list).contains("a.jpg"));
		assertFalse(shown(list).contains("b.jpg"));
	}

	/** Empty ignored, duplicate refused, prefix search, a tag lists its files, delete. */
	@Test
	public void tagRules() throws Exception {
		picture("a.jpg", 60, 80, Color.RED, 0);
		picture("b.jpg", 60, 80, Color.GREEN, 1);
		picture("c.jpg", 60, 80, Color.BLUE, 2);
		Activity tag = StartApp.click(StartApp.start(), R.id.item_tag);
		ListView tags = (ListView) tag.findViewById(R.id.lv_addtag);
		add(tag, "");
		// An empty name adds nothing.
		assertEquals(0, tags.getCount());
		add(tag, "work");
		add(tag, "wonder");
		add(tag, "home");
		// A second "work" is refused with the tagexist dialog, and the list keeps its three tags
		// in the order they were added.
		add(tag, "work");
		assertEquals(tag.getString(R.string.tagexist),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Arrays.asList("work", "wonder", "home"), shown(tags));
		// Select mode: "work" on a and b, then "wonder" on b.
		Scan files = (Scan) StartApp.click(tag, R.id.item_file);
		idle();
		ListView list = files.getListView();
		// On the pass with pick 0, rows 2 and 1 (b and a) are ticked and given tag 0, "work". On
		// the pass with pick 1, only row 2 (b) is ticked and given tag 1, "wonder". Select mode is
		// entered again on each pass.
		for (int pick = 0; pick < 2; pick++) {
			files.findViewById(R.id.bn_select).performClick();
			tap(list, 2);
			if (pick == 0) {
				tap(list, 1);
			}
			toolbar().findViewById(R.id.bn_tag).performClick();
			pick(files, pick);
		}
		assertTrue(marked(list, "a.jpg"));
		assertFalse(marked(list, "c.jpg"));
		// The search box: a touch lists every tag, typing narrows to the tags on files.
		EditText search = (EditText) files.findViewById(R.id.ac_search);
		touch(search, 5, 5);
		assertEquals(Arrays.asList("work", "wonder", "home"), shown(list));
		// Typing keeps only tags on files that start with the text. "wo" gives work and wonder,
		// but "h" gives nothing, because home is on no file.
		search.setText("wo");
		assertEquals(Arrays.asList("work", "wonder"), shown(list));
		search.setText("h");
		assertEquals(Arrays.asList(), shown(list));
		search.setText("wor");
		assertEquals(Arrays.asList("work"), shown(list));
		// Row 0 is "work", which lists a.jpg and b.jpg.
		tap(list, 0);
		assertTrue(shown(list).containsAll(Arrays.asList("a.jpg", "b.jpg")));
		assertFalse(shown(list).contains("c.jpg"));
		// Delete "work" from the delete list; its marks go with it.
		tag = StartApp.click(files, R.id.item_tag);
		tags = (ListView) tag.findViewById(R.id.lv_addtag);
		tag.findViewById(R.id.bn_deltag).performClick();
		idle();
		// Child 0 is "work".
		tags.getChildAt(0).findViewById(R.id.imv_deltag).performClick();
		idle();
		assertEquals(Arrays.asList("wonder", "home"), shown(tags));
		tag.findViewById(R.id.bn_deltag).performClick();
		idle();
		assertNull(tags.getChildAt(0).findViewById(R.id.imv_deltag));
		files = (Scan) StartApp.click(tag, R.id.item_file);
		idle();
		// Deleting "work" unmarks a.jpg, but b.jpg stays marked because it still carries "wonder".
		assertFalse(marked(files.getListView(), "a.jpg"));
		assertTrue(marked(files.getListView(), "b.jpg"));
	}
}
