/*
 * Runs as a started, sticky background service that listens for Wi-Fi scan results and supplicant
 * state changes. When the device has no Wi-Fi connection or authentication fails, it tries to join
 * a visible network whose password is stored in the local networks table. The receiver registered
 * in onCreate calls checkWiFiInDB, which fills scanRes from the scan list, looks up each SSID
 * through HotSpotDataSource and hands the first usable match to connectToAP. connectToAP builds a
 * configuration for the security mode that getScanResultSecurity reads from the scan capabilities,
 * then adds, enables and saves it. The shared fields currentSSID and lastKnownSSID decide whether
 * and where the next attempt happens.
 */
package com.bridalin.hotspot;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.bridalin.hotspot.db.HotSpotDataSource;

import java.util.ArrayList;
import java.util.List;

public class MyWiFiService extends Service {
	private IntentFilter intFilt;
	private HotSpotDataSource datasource;
	private WifiManager wifiMng;
	private List<ScanResult> scanRes;
	private ArrayList<RowItem> rowItems;
	private BroadcastReceiver smsReceiver;
	private BroadcastReceiver wifiReceiver;
	/**
	 * Set by connectToAP only when addNetwork and saveConfiguration both succeed. While it is
	 * non-empty, checkWiFiInDB starts no new connection, and only the scan-results branch clears
	 * it.
	 */
	private String currentSSID = "";
	/**
	 * The SSID most recently passed to connectToAP, set before the outcome is known; checkWiFiInDB
	 * skips it, so the next attempt moves on to another stored network.
	 */
	String lastKnownSSID = "";
	private static final String TAG = "WiFI SERVICE TAG -->";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println(TAG + " Service Started");
		return START_STICKY;
	}

	@Override
	public void onCreate() {

		datasource = new HotSpotDataSource(this);
		wifiMng = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		// Scan results and supplicant state changes, whose authentication errors are retried below.
		intFilt = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intFilt.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		wifiReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				System.out.println("action :" + action);
				if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
					Log.d("WifiReceiver",
							">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
					// The switch only logs the new state; no state, COMPLETED included, leads to
					// any action.
					SupplicantState supl_state = ((SupplicantState) intent
							.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
					switch (supl_state) {
					case ASSOCIATED:
						Log.i("SupplicantState", "ASSOCIATED");
						break;
					case ASSOCIATING:
						Log.i("SupplicantState", "ASSOCIATING");
						break;
					case AUTHENTICATING:
						Log.i("SupplicantState", "Authenticating...");
						break;
					case COMPLETED:
						break;
					case DISCONNECTED:
						Log.i("SupplicantState", "Disconnected");
						break;
					case DORMANT:
						Log.i("SupplicantState", "DORMANT");
						break;
					case FOUR_WAY_HANDSHAKE:
						Log.i("SupplicantState", "FOUR_WAY_HANDSHAKE");
						break;
					case GROUP_HANDSHAKE:
						Log.i("SupplicantState", "GROUP_HANDSHAKE");
						break;
					case INACTIVE:
						Log.i("SupplicantState", "INACTIVE SERVICE");

						break;
					case INTERFACE_DISABLED:
						Log.i("SupplicantState", "INTERFACE_DISABLED");
						break;
					case INVALID:
						Log.i("SupplicantState", "INVALID");
						break;
					case SCANNING:
						Log.i("SupplicantState", "SCANNING");
						break;
					case UNINITIALIZED:
						Log.i("SupplicantState", "UNINITIALIZED");
						break;
					default:
						Log.i("SupplicantState", "Unknown");
						break;
					}

					// The extra defaults to -1 when absent, which is not ERROR_AUTHENTICATING, so
					// only a reported authentication failure triggers a new lookup.
					int supl_error = intent.getIntExtra(
							WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
					if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
						Log.i("ERROR_AUTHENTICATING",
								"ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						checkWiFiInDB();
					}
				} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					System.out.println(TAG + " Service Broadcast received");

					Log.i("SupplicantState", "Connected");
					wifiMng.getConnectionInfo();
					// Clearing currentSSID on every scan broadcast allows checkWiFiInDB to attempt
					// a connection again.
					currentSSID = "";
					Log.d("blax", "Current WiFi is : " + currentSSID);
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifiNetwork = cm
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// A null NetworkInfo or an existing Wi-Fi connection skips the lookup; only a
					// known but unconnected Wi-Fi interface leads to checkWiFiInDB.
					if (wifiNetwork != null && !wifiNetwork.isConnected()) {
						checkWiFiInDB();
					}

				}
			}
		};
		registerReceiver(wifiReceiver, intFilt);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wifiReceiver);
		System.out.println(TAG + " Service Stoped");
	}

	/**
	 * Must run before connectToAP, which searches the scanRes list filled here.
	 */
	public void checkWiFiInDB() {

		scanRes = wifiMng.getScanResults();

		datasource.open();
		for (int i = 0; i < scanRes.size(); i++) {

			// Yields "" when the SSID is not stored, so that network fails the length check below.
			// Apostrophes are doubled, as SyncDatabaseTask stores them.
			String pass = datasource.getPasswordBySsid(scanRes.get(i).SSID.replaceAll("'", "''"));
			Log.i(TAG, "password found : " + (pass.length() > 0));
			System.out.println("ssid: " + scanRes.get(i).SSID + " level: "
					+ scanRes.get(i).level);

			// Example: scan list A then B, both stored with long passwords, lastKnownSSID empty: A
			// is picked and becomes lastKnownSSID. If a later scan broadcast finds the device
			// still unconnected, currentSSID is cleared and the next pass skips A and picks B. A
			// stored password of one or two characters is also skipped.
			if (pass.length() > 2 && currentSSID.length() < 1
					&& !lastKnownSSID.equals(scanRes.get(i).SSID)) {
				Log.i(TAG, "Connecting to SSID -> " + currentSSID);
				connectToAP(scanRes.get(i).SSID, pass);
				// At most one network is tried per call, and the database is still closed after
				// the break.
				break;
			}

		}
		datasource.close();

	}

	public void connectToAP(String networkSSID, String networkPass) {
		Log.i(TAG, "* connectToAP");
		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		lastKnownSSID = networkSSID;
		Log.d(TAG, "# password ****");
		// Each scan entry with this SSID (several access points can share one) runs the branch
		// again on the same configuration object.
		for (ScanResult result : scanRes) {
			if (result.SSID.equals(networkSSID)) {
				String securityMode = getScanResultSecurity(result);
				int res;
				if (securityMode.equalsIgnoreCase("OPEN")) {

					// WifiConfiguration takes a text SSID wrapped in double quotes, e.g. Home
					// becomes "Home".
					wifiConfiguration.SSID = "\"" + networkSSID + "\"";
					wifiConfiguration.allowedKeyManagement
							.set(WifiConfiguration.KeyMgmt.NONE);
					res = wifiMng.addNetwork(wifiConfiguration);
					Log.d(TAG, "# add Network returned " + res);
					boolean b = wifiMng.enableNetwork(res, true);
					Log.d(TAG, "# enableNetwork returned " + b);
					wifiMng.setWifiEnabled(true);

				} else if (securityMode.equalsIgnoreCase("WEP")) {

					wifiConfiguration.SSID = "\"" + networkSSID + "\"";
					// A quoted WEP key is read as ASCII; only key slot 0 is filled and used for
					// transmitting.
					wifiConfiguration.wepKeys[0] = "\"" + networkPass + "\"";
					wifiConfiguration.wepTxKeyIndex = 0;
					wifiConfiguration.allowedKeyManagement
							.set(WifiConfiguration.KeyMgmt.NONE);
					wifiConfiguration.allowedGroupCiphers
							.set(WifiConfiguration.GroupCipher.WEP40);
					res = wifiMng.addNetwork(wifiConfiguration);
					Log.d(TAG, "### 1 ### add Network returned " + res);
					boolean b = wifiMng.enableNetwork(res, true);
					Log.d(TAG, "# enableNetwork returned " + b);
					wifiMng.setWifiEnabled(true);

				} else {
					// The WPA-PSK configuration, for every other security mode.
					wifiConfiguration.SSID = "\"" + networkSSID + "\"";
					// The quotes mark the key as an ASCII passphrase rather than a 64-digit hex
					// key.
					wifiConfiguration.preSharedKey = "\"" + networkPass + "\"";
					wifiConfiguration.hiddenSSID = true;
					wifiConfiguration.status = WifiConfiguration.Status.ENABLED;

					wifiConfiguration.allowedGroupCiphers
							.set(WifiConfiguration.GroupCipher.TKIP);
					wifiConfiguration.allowedGroupCiphers
							.set(WifiConfiguration.GroupCipher.CCMP);
					wifiConfiguration.allowedKeyManagement
							.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wifiConfiguration.allowedPairwiseCiphers
							.set(WifiConfiguration.PairwiseCipher.TKIP);
					wifiConfiguration.allowedPairwiseCiphers
							.set(WifiConfiguration.PairwiseCipher.CCMP);
					wifiConfiguration.allowedProtocols
							.set(WifiConfiguration.Protocol.RSN);
					wifiConfiguration.allowedProtocols
							.set(WifiConfiguration.Protocol.WPA);
					res = wifiMng.addNetwork(wifiConfiguration);
					Log.d(TAG, "### 2 ### add Network returned " + res);
					wifiMng.enableNetwork(res, true);
				}
				// addNetwork returns -1 on failure; only an added network whose configuration was
				// saved counts, and only then is currentSSID set.
				boolean changeHappen = wifiMng.saveConfiguration();
				if (res != -1 && changeHappen) {
					Log.d(TAG, "### Change happen");
					currentSSID = networkSSID;
				} else {
					Log.d(TAG, "*** Change NOT happen");
				}
				wifiMng.setWifiEnabled(true);

			}
		}

	}

	public String getScanResultSecurity(ScanResult scanResult) {
		Log.i(TAG, "* getScanResultSecurity");
		final String cap = scanResult.capabilities;
		// For example, [WPA2-PSK-CCMP][ESS] yields PSK, [WEP][ESS] yields WEP, [ESS] alone falls
		// through to OPEN, and a string holding both EAP and PSK yields EAP.
		final String[] securityModes = { "WEP", "PSK", "EAP" };
		// checked from the last entry backwards: EAP, then PSK, then WEP
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				return securityModes[i];
			}
		}

		return "OPEN";
	}

}
