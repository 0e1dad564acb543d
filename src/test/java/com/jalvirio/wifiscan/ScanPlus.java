package com.jalvirio.wifiscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The phone's scan folder (ftp_tmp) for the tests, and the moves a person makes in Files.
 */
public class ScanPlus {
	public static final File DIR = new File("/sdcard/Scan+");

	/** Writes a w x h JPEG of one colour into DIR, dated hours after 2023-11-15 12:06 UTC. */
	public static File picture(String name, int w, int h, int colour, int hours) throws Exception {
		DIR.mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		File f = new File(DIR, name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		f.setLastModified(1700050000000L + hours * 3600000L);
		return f;
	}

	/** Deletes f and all it holds. */
	public static void delete(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) {
			delete(in[i]);
		}
		f.delete();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds (background tasks run for real), at most 10 s. */
	public static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.call());
	}

	/** Files, reached from the start through the Dashboard's drawer. */
	public static Scan files() throws Exception {
		Scan files = (Scan) StartApp.click(StartApp.start(), R.id.item_file);
		idle();
		return files;
	}

	/** Touches v at (x, y) as a finger would: down, then up. */
	public static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Taps row i of list (a disabled row, such as a day header, ignores it). */
	public static void tap(ListView list, int i) {
		idle();
		View row = list.getChildAt(i);
		touch(list, row.getLeft() + 5, row.getTop() + row.getHeight() / 2f);
	}

	/** The row of list that shows name. */
	public static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (StartApp.texts(list.getChildAt(i)).contains(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The select-mode toolbar, a PopupWindow. */
	public static View toolbar() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Hands the result of done, which from started for a result, back to from. */
	public static void result(Activity from, Activity done) {
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	/** Asserts that pixel (x, y) of b is c, give or take JPEG's loss. */
	public static void assertColour(int c, Bitmap b, int x, int y) {
		int p = b.getPixel(x, y);
		assertEquals(0, Math.abs(Color.red(p) - Color.red(c)) / 8 + Math.abs(Color.green(p) - Color.green(c)) / 8
				+ Math.abs(Color.blue(p) - Color.blue(c)) / 8);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
