package com.jalvirio.wifiscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Files (Scan) from the app's start on made files in ftp_tmp: pictures of two days (a1.jpg and
 * the PNG p.png on 2024-03-01, b2.jpg and c3.jpg on 2024-03-02), doc.pdf (3 pages: blue, green,
 * red; 2024-03-02), notes.txt, album/in.jpg and the empty folder empty. a1.jpg and doc.pdf carry
 * the tag "work".
 */
class LocalFiles {
	static final File DIR = new File("/sdcard/Scan+");

	static long day(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime();
	}

	/** Noise around one colour, so a bigger picture makes a bigger file. */
	static void picture(String name, int w, int h, int color, String time) throws Exception {
		Random r = new Random(w);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				b.setPixel(x, y, color ^ r.nextInt(32) * 0x10101);
			}
		}
		File f = new File(DIR, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		f.setLastModified(day(time));
	}

	static Activity files() throws Exception {
		clean();
		picture("a1.jpg", 30, 20, Color.RED, "2024-03-01 10:00");
		picture("p.png", 50, 50, Color.GREEN, "2024-03-01 11:00");
		picture("b2.jpg", 200, 150, Color.BLUE, "2024-03-02 10:00");
		picture("c3.jpg", 100, 80, Color.RED, "2024-03-02 11:00");
		picture("album/in.jpg", 30, 30, Color.RED, "2024-03-01 10:00");
		new File(DIR, "empty").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(DIR, "notes.txt"));
		out.write("notes".getBytes());
		out.close();
		PDDocument doc = new PDDocument();
		for (int c : new int[] { Color.BLUE, Color.GREEN, Color.RED }) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDPageContentStream cs = new PDPageContentStream(doc, page);
			cs.setNonStrokingColor(Color.red(c), Color.green(c), Color.blue(c));
			cs.addRect(0, 0, 612, 792);
			cs.fill();
			cs.close();
		}
		doc.save(new File(DIR, "doc.pdf"));
		doc.close();
		new File(DIR, "doc.pdf").setLastModified(day("2024-03-02 12:00"));
		Activity dashboard = StartApp.start();
		SQLiteDatabase db = db(dashboard);
		for (String name : new String[] { "a1.jpg", "doc.pdf" }) {
			db.execSQL("insert into tag_info values(null, ?, 'work', ?)", new String[] { name, DIR + "/" + name });
		}
		db.close();
		Activity scan = StartApp.click(dashboard, R.id.item_file);
		idle();
		return scan;
	}

	/** Whether a pixel is of about that colour. */
	static boolean near(int pixel, int colour) {
		return Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
				+ Math.abs(Color.blue(pixel) - Color.blue(colour)) < 100;
	}

	static SQLiteDatabase db(Context c) {
		return SQLiteDatabase.openOrCreateDatabase(c.getFilesDir() + "/" + c.getString(R.string.db), null);
	}

	/** Tag rows of a file name. */
	static int tags(Context c, String name) {
		SQLiteDatabase db = db(c);
		Cursor cursor = db.rawQuery("select count(*) from tag_info where filename = ?", new String[] { name });
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		db.close();
		return n;
	}

	static void clean() {
		ScanPlus.delete(DIR);
	}

	static void idle() {
		ScanPlus.idle();
	}

	/** Builds the screen from started last, waiting (bounded) for background work to start it. */
	static Activity started(Activity from) throws Exception {
		for (int i = 0; i < 400 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			idle();
			Thread.sleep(50);
		}
		Activity next = StartApp.follow(from);
		idle();
		return next;
	}

	static View row(Activity scan, int i) {
		ListView lv = ((Scan) scan).getListView();
		return lv.getAdapter().getView(i, null, lv);
	}

	/** What the rows show: a day header's date or a file's name. */
	static List<String> rows(Activity scan) {
		ListView lv = ((Scan) scan).getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			View v = row(scan, i);
			TextView name = (TextView) v.findViewById(R.id.file_name);
			rows.add(((TextView) (name != null ? name : v.findViewById(R.id.itemtag))).getText().toString());
		}
		return rows;
	}

	/** Taps row i. */
	static void tap(Activity scan, int i) {
		((Scan) scan).getListView().performItemClick(row(scan, i), i, i);
		idle();
	}

	/** Opens row's menu and taps its item. */
	static void menu(Activity scan, int row, int item) {
		View v = row(scan, row);
		v.findViewById(R.id.imbn_menu).performClick();
		((GridView) v.findViewById(R.id.menuGridChange)).performItemClick(null, item, item);
		idle();
	}
}
