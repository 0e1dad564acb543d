/*
 * Shows the info screen inside a left-side sliding MenuDrawer whose menu holds five items. Tapping
 * a menu item clears back to that screen, or for Info itself opens another Info on top, and then
 * closes the menu. Long-pressing the version text shows a centred toast, and tapping the top-left
 * image toggles the menu.
 */
package com.jalvirio.wifiscan;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirio.scan.util.CommonActivity;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class Info extends CommonActivity implements View.OnClickListener {
	private MenuDrawer mMenuDrawer;
	private TextView tv_ver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Called before super.onCreate and before any content is set, as requestWindowFeature
    	// requires.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The menu lies behind the content on the left edge. Content and menu are given through
        // the drawer, not through setContentView.
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        mMenuDrawer.setContentView(R.layout.info);
        mMenuDrawer.setMenuView(R.layout.menu_scrollview);
        MenuScrollView msv = (MenuScrollView) mMenuDrawer.getMenuView();
        msv.setOnScrollChangedListener(new MenuScrollView.OnScrollChangedListener() {
            public void onScrollChanged() {
                // Repaints the drawer as the menu content scrolls.
                mMenuDrawer.invalidate();
            }
        });
		findViewById(R.id.item_dashboard).setOnClickListener(this);
		findViewById(R.id.item_file).setOnClickListener(this);
		findViewById(R.id.item_tag).setOnClickListener(this);
		findViewById(R.id.item_setting).setOnClickListener(this);
		findViewById(R.id.item_info).setOnClickListener(this);
		tv_ver=(TextView)findViewById(R.id.tv_ver);
		tv_ver.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Toast toast=Toast.makeText(Info.this,Info.this.getString(R.string.ver_tip), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		ImageView home=(ImageView)findViewById(R.id.imageView1);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMenuDrawer.toggleMenu();
			}
		});
    }

    public void onClick(View v) {
        // Marks the tapped item as the drawer's active view before navigating.
        mMenuDrawer.setActiveView(v);
        if (v.equals(findViewById(R.id.item_dashboard))) {
        	Intent intent=new Intent(this,Dashboard.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        	// finish ends this Info, and CLEAR_TOP removes any activities above an existing
        	// instance of the target.
        	finish();
        	startActivity(intent);
        } else if (v.equals(findViewById(R.id.item_file))) {
        	Intent intent=new Intent(this,Scan.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        	finish();
        	startActivity(intent);
        } else if (v.equals(findViewById(R.id.item_tag))) {
        	Intent intent=new Intent(this,Tag.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        	finish();
        	startActivity(intent);
        } else if (v.equals(findViewById(R.id.item_setting))) {
        	Intent intent=new Intent(this,Setting.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        	finish();
        	startActivity(intent);
        } else if (v.equals(findViewById(R.id.item_info))) {
        	// No flags and no finish here, so each tap on Info adds one more Info to the back
        	// stack.
        	Intent intent=new Intent(this,Info.class);
        	startActivity(intent);
        }
        // Runs after every branch, including a view that matches no item.
        mMenuDrawer.closeMenu();
    }
}
