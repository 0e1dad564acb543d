package com.jalvirio.scan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi helper: the connected SSID, scans, the cipher of each scanned network and joining one.
 */
public class WifiUtil {
	private WifiManager mWifiManager;
	private ConnectivityManager mConnectivityManager;

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	public WifiUtil(Context context) {
		// The application context keeps one WifiManager for the whole app.
		Context app = context.getApplicationContext();
		mWifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public WifiManager getmWifiManager() {
		return mWifiManager;
	}

	/**
	 * The connected network's SSID without quotes, or null when there is none.
	 */
	public String getSSID() {
		String ssid = mWifiManager.getConnectionInfo().getSSID();
		if (ssid == null || ssid.equals("<unknown ssid>")) {
			return null;
		}
		return ssid.replace("\"", "");
	}

	public void StartScan() {
		mWifiManager.startScan();
	}

	/**
	 * SSID -> WifiCipherType of every network in the last scan results.
	 */
	public Map<String, Object> wifimap() {
		Map<String, Object> map = new HashMap<String, Object>();
		List<ScanResult> results = mWifiManager.getScanResults();
		for (ScanResult sr : results) {
			String cap = sr.capabilities;
			WifiCipherType type;
			if (cap.contains("WEP")) {
				type = WifiCipherType.WIFICIPHER_WEP;
			} else if (cap.contains("PSK")) {
				type = WifiCipherType.WIFICIPHER_WPA;
			} else if (cap.contains("EAP")) {
				// Enterprise networks cannot be joined with a password alone.
				type = WifiCipherType.WIFICIPHER_INVALID;
			} else {
				type = WifiCipherType.WIFICIPHER_NOPASS;
			}
			map.put(sr.SSID, type);
		}
		return map;
	}

	/**
	 * Adds the network and enables it. A null type (not in the last scan) is taken as WPA, since
	 * the callers always hold a password. true when the network was enabled.
	 */
	public boolean Connect(String ssid, String pwd, WifiCipherType type) {
		if (type == WifiCipherType.WIFICIPHER_INVALID) {
			return false;
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == WifiCipherType.WIFICIPHER_WEP) {
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (type == WifiCipherType.WIFICIPHER_NOPASS) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		int id = mWifiManager.addNetwork(config);
		return mWifiManager.enableNetwork(id, true);
	}

	/**
	 * Whether mobile data is connected.
	 */
	public boolean Is3GConnected() {
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}
}
