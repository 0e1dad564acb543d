/*
 * Builds a left-side drawer menu around the settings form, fills the four fields from the "config"
 * preferences, and writes all four back on Save. Every drawer item leads to onClick, which
 * finishes this screen before starting the chosen one. Edits are kept only through Save; leaving
 * by the drawer discards them.
 */
package com.jalvirio.wifiscan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvirio.scan.util.CommonActivity;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Networks screen: the sharing network (loc_ssid, loc_pwd) and the scanner's network (rem_ssid,
 * rem_pwd), kept in the "config" preferences that Files reads.
 */
public class Setting extends CommonActivity implements View.OnClickListener {
	private MenuDrawer mMenuDrawer;
	private SharedPreferences preferences;
	private EditText et_loc_ssid;
	private EditText et_loc_pwd;
	private EditText et_rem_ssid;
	private EditText et_rem_pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must come before any content is set, so it runs before super.onCreate and before
		// the drawer's content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The menu lies behind the content and can be dragged open from anywhere in the window.
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawer.setContentView(R.layout.setting);
		mMenuDrawer.setMenuView(R.layout.menu_scrollview);
		// The cast holds only if the root of menu_scrollview is a MenuScrollView.
		MenuScrollView msv = (MenuScrollView) mMenuDrawer.getMenuView();
		msv.setOnScrollChangedListener(new MenuScrollView.OnScrollChangedListener() {
			public void onScrollChanged() {
				// The drawer redraws while the menu scrolls.
				mMenuDrawer.invalidate();
			}
		});
		// These five menu items share onClick.
		findViewById(R.id.item_dashboard).setOnClickListener(this);
		findViewById(R.id.item_file).setOnClickListener(this);
		findViewById(R.id.item_tag).setOnClickListener(this);
		findViewById(R.id.item_setting).setOnClickListener(this);
		findViewById(R.id.item_info).setOnClickListener(this);
		// imageView1 opens or closes the menu.
		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenuDrawer.toggleMenu();
			}
		});
		et_loc_ssid = (EditText) findViewById(R.id.et_loc_ssid);
		et_loc_pwd = (EditText) findViewById(R.id.et_loc_pwd);
		et_rem_ssid = (EditText) findViewById(R.id.et_rem_ssid);
		et_rem_pwd = (EditText) findViewById(R.id.et_rem_pwd);
		preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		// A key that has never been saved shows as an empty field.
		et_loc_ssid.setText(preferences.getString("loc_ssid", ""));
		et_loc_pwd.setText(preferences.getString("loc_pwd", ""));
		et_rem_ssid.setText(preferences.getString("rem_ssid", ""));
		et_rem_pwd.setText(preferences.getString("rem_pwd", ""));
		findViewById(R.id.bn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("loc_ssid", et_loc_ssid.getText().toString());
				editor.putString("loc_pwd", et_loc_pwd.getText().toString());
				editor.putString("rem_ssid", et_rem_ssid.getText().toString());
				editor.putString("rem_pwd", et_rem_pwd.getText().toString());
				// commit writes synchronously, so the toast appears only after the values are
				// stored.
				editor.commit();
				Toast.makeText(Setting.this, R.string.settings_saved, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Each drawer item finishes this screen and starts its own with CLEAR_TOP.
	 */
	public void onClick(View v) {
		// The tapped item is marked as active in the drawer.
		mMenuDrawer.setActiveView(v);
		// Views are matched by looking each id up again. A view that matches none of the five only
		// closes the menu.
		if (v.equals(findViewById(R.id.item_dashboard))) {
			Intent intent = new Intent(this, Dashboard.class);
			// CLEAR_TOP removes any existing instance of the target in the task, and every screen
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		} else if (v.equals(findViewById(R.id.item_file))) {
			Intent intent = new Intent(this, Scan.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		} else if (v.equals(findViewById(R.id.item_tag))) {
			Intent intent = new Intent(this, Tag.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		} else if (v.equals(findViewById(R.id.item_setting))) {
			// Choosing this screen again restarts it, which reloads the fields from preferences
			// and drops unsaved edits.
			Intent intent = new Intent(this, Setting.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		} else if (v.equals(findViewById(R.id.item_info))) {
			Intent intent = new Intent(this, Info.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
		}
		// This still runs after finish(), which only schedules the close.
		mMenuDrawer.closeMenu();
	}
}
