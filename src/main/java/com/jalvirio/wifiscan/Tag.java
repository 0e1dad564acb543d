/*
 * A screen that keeps a list of distinct tags in the tag_info table of an SQLite file in the app's
 * files directory, with a left slide-out menu for moving between screens. The add button checks
 * that the typed tag is not already stored, inserts it and reloads the list. The delete button
 * switches the same ListView between a plain adapter and one whose rows carry a delete icon. Each
 * database helper opens the file, runs its statement and closes it again, reassigning the shared
 * db field each time. onDestroy closes whatever connection that field last held, if it is still
 * open.
 */
package com.jalvirio.wifiscan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirio.scan.util.CommonActivity;
import com.jalvirio.wifiscan.MenuScrollView.OnScrollChangedListener;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class Tag extends CommonActivity implements OnClickListener {
	private MenuDrawer mMenuDrawer;
	private EditText et_addtag;
	private Button bn_add;
	private Button bn_del;
	/**
	 * Reassigned by every helper below, so it always refers to the most recently opened
	 * connection.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Press counter for the delete button; its parity picks the next adapter, e.g. 0 installs the
	 * deletable list, 1 restores the plain one.
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_1);
		super.onCreate(savedInstanceState);
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
		// The layout is set through the drawer rather than the activity, so the content sits
		// inside the drawer's container.
		mMenuDrawer.setContentView(R.layout.tag);
		mMenuDrawer.setMenuView(R.layout.menu_scrollview);
		MenuScrollView msv = (MenuScrollView) mMenuDrawer.getMenuView();
		// Invalidates the drawer on every menu scroll so it is redrawn with the new scroll offset.
		msv.setOnScrollChangedListener(new OnScrollChangedListener() {
			public void onScrollChanged() {
				mMenuDrawer.invalidate();
			}
		});

		// All five menu items are routed to this activity's onClick below.
		findViewById(R.id.item_dashboard).setOnClickListener(this);
		findViewById(R.id.item_file).setOnClickListener(this);
		findViewById(R.id.item_tag).setOnClickListener(this);
		findViewById(R.id.item_setting).setOnClickListener(this);
		findViewById(R.id.item_info).setOnClickListener(this);
		// Filled before the buttons are wired, so existing tags show at once; on a first run the
		// failed query here creates the table.
		inflateList();

		et_addtag = (EditText) findViewById(R.id.et_addtag);
		bn_add = (Button) findViewById(R.id.bn_addtag);
		bn_del = (Button) findViewById(R.id.bn_deltag);
		ImageView home = (ImageView) findViewById(R.id.bn_home);
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuDrawer.toggleMenu();
			}
		});

		bn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String tag = et_addtag.getText().toString();
				// Empty input is ignored without a message; text is not trimmed, so
				// whitespace-only tags are stored.
				if (!tag.equals("")) {
					// A duplicate tag gets a dialog instead of a second row.
					if (!isexist(tag)) {
						insertData(tag);
						inflateList();
						// The normal list is shown again, so the next delete press opens the
						// delete list.
						count = 0;
						et_addtag.setText("");
					} else {
						new AlertDialog.Builder(Tag.this)
								.setMessage(R.string.tagexist)
								.setNegativeButton(getString(R.string.Cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										}).show();
					}
				}
			}
		});

		bn_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// alternate between the deletable list and the normal list
				if (count++ % 2 == 0) {
					// count is incremented after the test, so the first press (0) shows the
					// deletable list and the second (1) brings back the plain one.
					inflatedelList();
				} else {
					inflateList();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view with that item's view found again by id; the tag
		// item starts a new instance of this same screen.
		mMenuDrawer.setActiveView(v);
		if (v.equals(findViewById(R.id.item_dashboard))) {
			Intent intent = new Intent(Tag.this, Dashboard.class);
			startActivity(intent);
		} else if (v.equals(findViewById(R.id.item_file))) {
			Intent intent = new Intent(Tag.this, Scan.class);
			startActivity(intent);
		} else if (v.equals(findViewById(R.id.item_tag))) {
			Intent intent = new Intent(Tag.this, Tag.class);
			startActivity(intent);
		} else if (v.equals(findViewById(R.id.item_setting))) {
			Intent intent = new Intent(Tag.this, Setting.class);
			startActivity(intent);
		} else if (v.equals(findViewById(R.id.item_info))) {
			Intent intent = new Intent(Tag.this, Info.class);
			startActivity(intent);
		}
		mMenuDrawer.closeMenu();
	}

	private void inflateList() {
		ListView lv_tag = (ListView) findViewById(R.id.lv_addtag);

		try {
			// Each tag is listed once and aliased to _id, because CursorAdapter needs a column
			// named _id.
			db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()
					+ "/" + getString(R.string.db), null);
			Cursor cursor = db.rawQuery(
					"select distinct tag as _id from tag_info", null);
			NormalCursorAdapter adapter = new NormalCursorAdapter(this, cursor);
			lv_tag.setAdapter(adapter);
		} catch (SQLiteException e) {
			db.execSQL("create table tag_info("
					+ "_id integer primary key autoincrement, "
					+ "filename varchar(50), " + "tag varchar(255), "
					+ "filepath  varchar(255))");
		}
		db.close();
	}

	/**
	 * Runs the same query as inflateList, but the rows get the layout that has a delete icon.
	 */
	private void inflatedelList() {
		ListView lv_tag = (ListView) findViewById(R.id.lv_addtag);

		try {
			db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString()
					+ "/" + getString(R.string.db), null);
			Cursor cursor = db.rawQuery(
					"select distinct tag as _id from tag_info", null);
			DelListCursorAdapter adapter = new DelListCursorAdapter(this, cursor);
			lv_tag.setAdapter(adapter);
		} catch (SQLiteException e) {
			db.execSQL("create table tag_info("
					+ "_id integer primary key autoincrement, "
					+ "filename varchar(50), " + "tag varchar(255), "
					+ "filepath  varchar(255))");
		}
		db.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	private void insertData(String tag) {
		db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString() + "/"
				+ getString(R.string.db), null);
		// Passing null for _id lets autoincrement assign it; filename and filepath stay null for
		// rows added here.
		db.execSQL("insert into tag_info(_id,tag) " + "values(null , ?)",
				new String[] { tag });
		db.close();
	}
	
	private void deleteData(String tag) {
		db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString() + "/"
				+ getString(R.string.db), null);
		// Removes every row carrying this tag, matching how the list shows each tag only once.
		db.delete("tag_info"," tag = ?",new String[] { tag });
		db.close();
	}

	private boolean isexist(String tag) {
		boolean flag = false;
		db = SQLiteDatabase.openOrCreateDatabase(getFilesDir().toString() + "/"
				+ getString(R.string.db), null);
		String sql = "select count(*) from tag_info where tag = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { tag });
		// count(*) always yields one row; any value above zero means the tag is already stored.
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				flag = true;
			}
		}
		cursor.close();
		db.close();
		return flag;
	}

	/**
	 * Shows each distinct tag as plain text, read from the _id alias.
	 */
	class NormalCursorAdapter extends CursorAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public NormalCursorAdapter(Context context, Cursor c) {
			super(context, c);
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tagName = (TextView) view.findViewById(R.id.tagname);
			tagName.setText(cursor.getString(cursor.getColumnIndex("_id")));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.taglist, parent, false);
		}
	}
	
	/**
	 * Each row's delete icon stores its tag name as the view tag, so the click handler knows which
	 * tag to remove.
	 */
	class DelListCursorAdapter extends CursorAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public DelListCursorAdapter(Context context, Cursor c) {
			super(context, c);
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tagName = (TextView) view.findViewById(R.id.tagname);
			tagName.setText(cursor.getString(cursor.getColumnIndex("_id")));
			ImageView imv_deltag = (ImageView)view.findViewById(R.id.imv_deltag);
			imv_deltag.setTag(cursor.getString(cursor.getColumnIndex("_id")));
			// A fresh listener is set on every bind, since rows are recycled and the stored tag
			// changes.
			imv_deltag.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String tag = v.getTag().toString();
					deleteData(tag);
					// Reloading the delete list keeps the screen in delete mode, so count's parity
					// still matches what is shown.
					inflatedelList();
				}
			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.tagdellist, parent, false);
		}
	}
}
