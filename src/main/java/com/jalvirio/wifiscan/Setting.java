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
	private static final String[] KEYS = { "loc_ssid", "loc_pwd", "rem_ssid", "rem_pwd" };
	private static final int[] FIELDS = { R.id.et_loc_ssid, R.id.et_loc_pwd, R.id.et_rem_ssid, R.id.et_rem_pwd };
	private static final int[] ITEMS = { R.id.item_dashboard, R.id.item_file, R.id.item_tag, R.id.item_setting, R.id.item_info };
	private static final Class<?>[] SCREENS = { Dashboard.class, Scan.class, Tag.class, Setting.class, Info.class };
	private MenuDrawer mMenuDrawer;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, 1);
		mMenuDrawer.setContentView(R.layout.setting);
		mMenuDrawer.setMenuView(R.layout.menu_scrollview);
		MenuScrollView msv = (MenuScrollView) mMenuDrawer.getMenuView();
		msv.setOnScrollChangedListener(new MenuScrollView.OnScrollChangedListener() {
			public void onScrollChanged() {
				mMenuDrawer.invalidate();
			}
		});
		for (int item : ITEMS) {
			findViewById(item).setOnClickListener(this);
		}
		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenuDrawer.toggleMenu();
			}
		});
		preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		for (int i = 0; i < KEYS.length; i++) {
			((EditText) findViewById(FIELDS[i])).setText(preferences.getString(KEYS[i], ""));
		}
		findViewById(R.id.bn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = preferences.edit();
				for (int i = 0; i < KEYS.length; i++) {
					editor.putString(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString());
				}
				editor.commit();
				Toast.makeText(Setting.this, R.string.settings_saved, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Each drawer item finishes this screen and starts its own with CLEAR_TOP.
	 */
	public void onClick(View v) {
		mMenuDrawer.setActiveView(v);
		for (int i = 0; i < ITEMS.length; i++) {
			if (v.getId() == ITEMS[i]) {
				Intent intent = new Intent(this, SCREENS[i]);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(intent);
			}
		}
		mMenuDrawer.closeMenu();
	}
}
