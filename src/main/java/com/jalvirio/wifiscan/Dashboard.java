/*
 * Home screen that shows the current connection state, with a left slide-out menu for moving to
 * the other screens. Each menu item and the help icon finish this activity and start their target.
 * A receiver registered in onStart listens for Wi-Fi scan, supplicant-state and connectivity
 * broadcasts and redraws the network icon and labels. A mobile data connection takes precedence
 * over Wi-Fi in that display.
 */
package com.jalvirio.wifiscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirio.scan.util.CommonActivity;
import com.jalvirio.scan.util.WifiUtil;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class Dashboard extends CommonActivity implements View.OnClickListener {

	private WifiReceiver receiver;
	private ImageView img_wifi;
	private TextView tv_wifi;
	private TextView tv_ssid;

	private LinearLayout ly_battery;
	private ImageView img_battery;
	
	private ImageView img_help;

	private LinearLayout ly_middle;
	private LinearLayout ly_wifi;
	private TextView tv_line;
	
	private MenuDrawer mMenuDrawer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set.
		Dashboard.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		 /* 设置菜单－MenuDrawer */
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);  
        // MenuDrawer.attach wraps the window, so content and menu layouts go through the drawer
        // rather than setContentView.
        mMenuDrawer.setContentView(R.layout.dashboard);  
        mMenuDrawer.setMenuView(R.layout.menu_scrollview);
        
        ImageView home=(ImageView)findViewById(R.id.imageView1);
        home.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mMenuDrawer.toggleMenu(); 
			}});
        // The menu layout's root must be a MenuScrollView for this cast to succeed.
        MenuScrollView msv=(MenuScrollView) mMenuDrawer.getMenuView();
        msv.setOnScrollChangedListener(new MenuScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mMenuDrawer.invalidate();    // 使得跟随滚动的图标重接到滚动动作
            }
       });
       findViewById(R.id.item_dashboard).setOnClickListener(this);
       findViewById(R.id.item_file).setOnClickListener(this);
       findViewById(R.id.item_tag).setOnClickListener(this);
       findViewById(R.id.item_setting).setOnClickListener(this);
       findViewById(R.id.item_info).setOnClickListener(this);

		img_battery = (ImageView) findViewById(R.id.img_battery);
		img_wifi = (ImageView) findViewById(R.id.img_wifi);
		tv_wifi = (TextView) findViewById(R.id.tv_wifi);
		tv_ssid = (TextView) findViewById(R.id.tv_ssid);
		img_help=(ImageView)findViewById(R.id.img_help);
	
		ly_battery=(LinearLayout)findViewById(R.id.ly_battery);
		ly_middle=(LinearLayout)findViewById(R.id.ly_middle);
		ly_wifi=(LinearLayout)findViewById(R.id.ly_wifi);
		tv_line=(TextView)findViewById(R.id.tv_line);
	
		ly_middle.setVisibility(View.VISIBLE);
		ly_wifi.setVisibility(View.VISIBLE);
		// The layout is adjusted so the middle and Wi-Fi sections show and the divider line stays
		// hidden.
		tv_line.setVisibility(View.GONE);
	
		img_help.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Dashboard.this,Tutorial.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // Finishing first keeps this screen out of the back stack once the tutorial opens.
		        finish();
				startActivity(intent);
			}
			
		});

	}
	
	/* 处理菜单的点击事件 */
    @Override
    public void onClick(View v) {
        // The tapped view is marked active, then matched against each menu item by looking it up
        // again.
        mMenuDrawer.setActiveView(v);
    	if(v.equals(findViewById(R.id.item_dashboard))){
    		// Choosing Dashboard replaces this screen with a fresh instance.
    		Intent intent=new Intent(Dashboard.this,Dashboard.class);
			finish();
			startActivity(intent);

    	}else if(v.equals(findViewById(R.id.item_file))) {
    		Intent intent=new Intent(Dashboard.this,Scan.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        finish();
			startActivity(intent);
    	}else if(v.equals(findViewById(R.id.item_tag))){
    		Intent intent=new Intent(Dashboard.this, Tag.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        finish();
			startActivity(intent);
    	}else if(v.equals(findViewById(R.id.item_setting))){
    		Intent intent=new Intent(Dashboard.this,Setting.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        finish();
			startActivity(intent);
    	}else if(v.equals(findViewById(R.id.item_info))){
    		Intent intent=new Intent(Dashboard.this,Info.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        finish();
			startActivity(intent);
    	}

       // Runs after every click, including ones that have already finished this activity.
       mMenuDrawer.closeMenu();
    }
	
	protected void onStart() {
		super.onStart();
		System.out.println("DonStart-->>");

		IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.setPriority(1000);
		// The constructor runs before the assignment, so it still sees the receiver from an
		// earlier onStart and unregisters it. This keeps at most one receiver registered.
		receiver = new WifiReceiver();
		registerReceiver(receiver, intentFilter);
	}
	
	class WifiReceiver extends BroadcastReceiver {

		public WifiReceiver() {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// A connected mobile network shows "3G/4G" and skips the Wi-Fi checks entirely.
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobNetInfo != null && mobNetInfo.isConnected()) {
				img_wifi.setImageResource(R.drawable.ic_wifi_a);
				tv_wifi.setText("3G/4G");
				tv_ssid.setTextColor(Color.BLACK);
				tv_ssid.setText(R.string.threeg);
			} else {
				tv_wifi.setText(R.string.wifi);
				WifiUtil wu = new WifiUtil(Dashboard.this);
				WifiManager wm = wu.getmWifiManager();
				WifiInfo info = wm.getConnectionInfo();
				SupplicantState state = info.getSupplicantState();
				String label = getString(R.string.Disconnect);

				// Only COMPLETED changes the label. Every other state leaves the localized
				// disconnect text.
				if (state == SupplicantState.ASSOCIATED
						|| state == SupplicantState.AUTHENTICATING
						|| state == SupplicantState.ASSOCIATING) {

				} else if (state == SupplicantState.COMPLETED) {
					if(info.getSSID()==null){
						label=null;
					}else{
						// getSSID returns the name in double quotes, so "\"Home\"" becomes Home.
						label = info.getSSID().replace("\"", "");
					}

				} else if (state == SupplicantState.DISCONNECTED
						|| state == SupplicantState.DORMANT
						|| state == SupplicantState.FOUR_WAY_HANDSHAKE
						|| state == SupplicantState.GROUP_HANDSHAKE
						|| state == SupplicantState.INACTIVE
						|| state == SupplicantState.INVALID
						|| state == SupplicantState.SCANNING
						|| state == SupplicantState.UNINITIALIZED) {

				}

				// The error extra defaults to -1 when absent. An authentication error leaves the
				// current display untouched.
				int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
				if (supl_error == WifiManager.ERROR_AUTHENTICATING) {

				} else {
					// Black with the label only when it is non-null and not the localized
					// disconnect text. Otherwise red with that text.
					if (label != null && label.equals(getString(R.string.Disconnect)) == false) {
						img_wifi.setImageResource(R.drawable.ic_wifi_a);
						tv_ssid.setTextColor(Color.BLACK);
						tv_ssid.setText(label);
					} else {
						img_wifi.setImageResource(R.drawable.ic_wifi_b);
						tv_ssid.setTextColor(Color.RED);
						tv_ssid.setText(getString(R.string.Disconnect));
					}

				}
			}
		}
	}


	protected void onDestroy() {
		super.onDestroy();
		System.out.println("-->>DonDestroy");
		// Unregistered on destroy; the field is null only if onStart never ran.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	protected void onPause() {
		super.onPause();
		System.out.println("-->>DonPause");
	}

	public String toString() {
		// Lists the receiver, the Wi-Fi views and the drawer, for debugging output.
		return "Dashboard [receiver=" + receiver + ", img_wifi=" + img_wifi
				+ ", tv_wifi=" + tv_wifi + ", tv_ssid=" + tv_ssid
				+ ", mMenuDrawer=" + mMenuDrawer + "]";
	}

}
