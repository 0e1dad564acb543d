/*
 * Builds the list of files to tag from a single File in the "file" extra and from the paths of the
 * Uris in "uris"; either, both or neither may be present. It shows each distinct tag in tag_info
 * and, on a tap, inserts one row per file and returns to the caller. The database stays open for
 * the screen's life, since the adapter's cursor and the click handler both use it.
 */
package com.jalvirio.wifiscan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tags; the one tapped is put on the given file ("file") or files ("uris").
 */
public class AddTag extends Activity {
	private SQLiteDatabase db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtag);
		final List<File> files = new ArrayList<File>();
		Intent data = getIntent();
		if (data.hasExtra("file")) {
			files.add((File) data.getSerializableExtra("file"));
		}
		if (data.hasExtra("uris")) {
			ArrayList<Uri> uris = data.getParcelableArrayListExtra("uris");
			for (Uri u : uris) {
				files.add(new File(u.getPath()));
			}
		}
		db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString() + "/"
				+ getString(R.string.db), null);
		// The alias is needed because SimpleCursorAdapter requires a column named _id; the tag
		// text itself serves as that id.
		Cursor cursor = db.rawQuery("select distinct tag as _id from tag_info", null);
		ListView lv_tags = (ListView) findViewById(R.id.lv_tags);
		lv_tags.setAdapter(new SimpleCursorAdapter(this, R.layout.taglist, cursor,
				new String[] { "_id" }, new int[] { R.id.tagname }));
		lv_tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is read from the row's text view, which shows the _id column, that is,
				// the tag.
				String tag = ((TextView) view.findViewById(R.id.tagname)).getText().toString();
				for (File f : files) {
					// The null lets _id autoincrement; the values go in column order: file name,
					// tag, full path.
					db.execSQL("insert into tag_info values(null , ? , ?, ?)",
							new String[] { f.getName(), tag, f.getPath() });
				}
				Intent result = new Intent();
				// The caller's scroll position is passed back unchanged, or 0 if it sent none.
				result.putExtra("scrollpos", getIntent().getIntExtra("scrollpos", 0));
				setResult(0, result);
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// db is null only if onCreate failed before opening it.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
