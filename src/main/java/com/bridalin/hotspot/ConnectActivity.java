/*
 * Joins a Wi-Fi network chosen elsewhere, whose SSID and list position come in as intent extras,
 * using a password typed on this screen. The OK button stores a pre-shared-key configuration,
 * enables it and closes the screen. While Wi-Fi is on, onResume registers a receiver that reports
 * supplicant states. When the connection completes, the receiver saves the network with the typed
 * password to HotSpotDataSource if no password is stored for it yet. onPause unregisters that
 * receiver, so it only listens between onResume and onPause.
 */
package com.bridalin.hotspot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalin.hotspot.db.HotSpotDataSource;
import com.bridalin.hotspot.model.Network;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConnectActivity extends Activity {

	private EditText connectPass;
	private TextView connectSsid;
	/**
	 * Stays empty until OK is pressed, and the receiver saves a network only when it is non-empty.
	 */
	private String connPass = "";
	/**
	 * The SSID from the intent; connectToNetwork clears it after its first replacement of a stored
	 * entry.
	 */
	private String name;
	private WifiManager wifiMng;
	private NetworkInfo mWifi;
	
	private HotSpotDataSource datasource;
	private BroadcastReceiver WifiReceiver;
	private IntentFilter intFilt;
	private static final String TAG = "Conect Activity";
	private String lat;
	private String lon;
	private Location mCurrentLocation;
	private double currentLat;
	private double currentLon;
	private int position;
	private ArrayList<RowItem> rowItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
			
		wifiMng = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		Intent intent = getIntent();
		name = intent.getStringExtra("ssid");
		// Defaults to 0 when the extra is missing, and later picks the auth type out of rowItems.
		position = intent.getIntExtra("position", 0);
		// The scan results of this SSID, one row per access point.
		rowItems = new ArrayList<RowItem>();
		// The match is exact and case-sensitive, so a missing ssid extra leaves the list empty.
		for (ScanResult result : wifiMng.getScanResults())
			if (result.SSID.equals(name))
				rowItems.add(new RowItem(result.SSID, result.capabilities, result.level));

		connectPass = (EditText) findViewById(R.id.connectPass);
		connectSsid = (TextView) findViewById(R.id.connectSsid);
		connectSsid.setText(name);

		Button connect = (Button) findViewById(R.id.bttnOK);
		connect.setOnClickListener(new View.OnClickListener() {
			private static final String TAG = "Main";

			@Override
			public void onClick(View v) {
				// Copied into a field so the receiver can save it once the connection completes.
				connPass = connectPass.getText().toString();

				connectToNetwork(name, connPass);
				
				// Runs right after the connection is requested, without waiting for the result.
				finish();

			}
		});

		Button cancel = (Button) findViewById(R.id.bttnCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

	}

	public boolean connectToNetwork(String networkSSID, String networkPass) {

		// WifiConfiguration takes SSID and key as quoted strings, so SSID home becomes "home" with
		// the quote marks included.
		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"" + networkSSID + "\""; // Please note the quotes.
		conf.preSharedKey = "\"" + networkPass + "\"";

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiManager.addNetwork(conf);
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		// Matches the quoted or the bare form of the SSID. Only the first match is handled, and
		// the method returns reconnect() for it, or false when no configured network matches.
		for (WifiConfiguration i : list) {
			if (i.SSID != null
					&& (i.SSID.equals("\"" + networkSSID + "\"") || i.SSID
							.equals(networkSSID))) {
				wifiManager.disconnect();
				// When called from the connect button, name equals networkSSID, so the stored
				// entry is replaced with the new password, and the new entry is the one enabled.
				// Clearing name limits this to the first call.
				if (name.equals(conf.SSID) || name.equals(networkSSID)) {
					System.out.println("remove");
					wifiManager.removeNetwork(i.networkId);
					i.networkId = wifiManager.addNetwork(conf);
					name = "";
				}
				wifiManager.enableNetwork(i.networkId, true);
				return wifiManager.reconnect();
			}
		}
		return false;

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Nothing is registered while Wi-Fi is off, which is why onPause checks WifiReceiver for
		// null.
		if (wifiMng.isWifiEnabled()){
			new Eula(ConnectActivity.this).show();
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			datasource = new HotSpotDataSource(ConnectActivity.this);

			Log.d(TAG, "App Started");

			int wifiState = wifiMng.getWifiState();
			Log.d(TAG, "Wifi State is: " + wifiState);

			WifiReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context c, Intent intent) {

					String action = intent.getAction();

					System.out.println("action :" + action);

					if (action
							.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
						Log.d("WifiReceiver",
								">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");

						SupplicantState supl_state = ((SupplicantState) intent
								.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
						switch (supl_state) {
						case AUTHENTICATING:

							Toast.makeText(ConnectActivity.this, "Authenticating...please wait",
									Toast.LENGTH_LONG).show();

							Log.i("SupplicantState", "Authenticating...");
							break;
						case COMPLETED:
							Log.i("SupplicantState", "Connected");
							
							WifiInfo wi = wifiMng.getConnectionInfo();
							// getSSID returns the name in double quotes when it decodes as UTF-8,
							// so the name saved below can include those quotes. It is kept apart
							// from the SSID that this screen joins.
							String name = wi.getSSID();
							Log.d(TAG, "Current WiFi is : " + name);

							Toast.makeText(ConnectActivity.this, "Connected to " + name,
									Toast.LENGTH_LONG).show();

							datasource.open();
							
							// The lookup gets the name with each single quote doubled, while the
							// saved record keeps the name as returned. An empty result means no
							// password is stored for it.
							if ((datasource
									.getPasswordBySsid(name.replaceAll("'", "''")).length() == 0)
									&& (connPass.length() > 0)) {

								Network n = new Network();

								n.setSsid(name);
								n.setPassword(connPass);
								n.setLat(String.valueOf(currentLat));
								n.setLon(String.valueOf(currentLon));
								n.setDateTime(getDateTime());
								// position must be a valid index into rowItems, which holds only
								// this SSID's scan rows, or get throws IndexOutOfBoundsException.
								n.setAuthType(rowItems.get(position).getCapabilities());
								
								datasource.create(n);
								datasource.findAll();

							}
							// close() follows open() in this branch whether or not a record was
							// created.
							datasource.close();

							break;
						case INVALID:
							Log.i("SupplicantState", "INVALID");
							// INVALID is also reported to the user as a wrong password.
							Toast.makeText(ConnectActivity.this, "Wrong password, please try again.",
									Toast.LENGTH_LONG).show();
							break;
						default:
							break;

						}
						// -1 is the default when the extra is absent.
						int supl_error = intent.getIntExtra(
								WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
						if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
							Log.i("ERROR_AUTHENTICATING",
									"ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

							Toast.makeText(ConnectActivity.this, "Wrong password, please try again.",
									Toast.LENGTH_LONG).show();
						}

					}
				}
			};

			intFilt = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

			IntentFilter con_change_filter = new IntentFilter();
			con_change_filter
					.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

			// One receiver serves both filters; onReceive handles only supplicant state changes,
			// and scan-result broadcasts only reach the print. onPause unregisters it.
			registerReceiver(WifiReceiver, con_change_filter);
			registerReceiver(WifiReceiver, intFilt);

		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (WifiReceiver != null) {
			// One call removes both registrations made in onResume. Clearing the field stops a
			// later onPause from unregistering a receiver that is no longer registered, which
			// would throw IllegalArgumentException.
			unregisterReceiver(WifiReceiver);
			WifiReceiver = null;
		}
	}
	
	
	// get the current date and time
	private String getDateTime() {
		// Gives year-month-day followed by 24-hour hours:minutes:seconds, with the device's
		// default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}


}
