/*
 * Shows nearby Wi-Fi scan results in a list and matches each SSID against hotspot records in
 * HotSpotDataSource, so stored passwords, categories and distances can be attached. The user can
 * then connect to a network or share it. onCreate restores the last saved coordinates and starts
 * location updates. onResume syncs the local database from the server through SyncDatabaseTask
 * when it has never synced or is more than 12 hours old, registers WifiReceiver for supplicant,
 * scan and network-state broadcasts, and rebuilds the list. refreshList does the rebuild and is
 * called from almost every callback. Its shared state is scanRes, rowItems, currentSSID and
 * datasource, with inConnecting holding refreshes back. connectToAP writes a WifiConfiguration
 * chosen by the scan result's security mode; after a completed connection, CheckInternetTask
 * probes a URL and disconnects if the probe fails.
 */
package com.bridalin.hotspot;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalin.hotspot.db.HotSpotDataSource;
import com.bridalin.hotspot.model.Network;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Set from WifiInfo.getSSID, which may include surrounding double quotes, so comparisons below
	 * accept both the quoted and bare form. It is reset to "" on DISCONNECTED, and checkWiFiInDB
	 * auto-connects only while it is empty.
	 */
	private String currentSSID = "";
	/**
	 * Latest scan results, filled by refreshList or CheckWiFiInDBTask. connectToAP and
	 * checkWiFiInDB iterate it, so a refresh must have run before either is called.
	 */
	private List<ScanResult> scanRes;
	/**
	 * Rows currently shown, in signal order after sorting. The item-click handlers and
	 * onCreateDialog index it by list position.
	 */
	private ArrayList<RowItem> rowItems;
	private ListView lv;

	private String convertToDate;
	/**
	 * Epoch milliseconds of the last successful sync, read from the "LastUpdateTime" preference; 0
	 * means no sync has completed yet.
	 */
	public long lastUpdateTime;
	private HotSpotDataSource datasource;

	private LocationManager locationManager;
	private Location mCurrentLocation;
	private LocationClient mLocationClient;
	private ProgressDialog dialogLocation;

	/**
	 * A value of 0 is treated as "no position known" by refreshList when choosing among several
	 * records and when computing row distances.
	 */
	private double currentLat = 0, currentLon = 0;

	private final static String TAG = "Main";
	/**
	 * Overwritten for every scanned SSID in refreshList, so after a refresh it holds the records
	 * of the last SSID looked up; selectSSIDDialog lists these.
	 */
	private ArrayList<Network> networks;

	private RowItem item;
	private String ssid, currentCapability, pass = "", password = "",
			securityMode, user_token;
	private int num, id;
	private SharedPreferences prefs;
	String distLat, distLon;

	static final int DATE_DIALOG_ID = 0;
	public static final String PREFS_NAME = "MyPrefsFile";
	SharedPreferences.Editor editor;

	private int currentPosition;

	private EditText connectPass;
	private TextView connectSsid;
	private String connPass = "", connectPassString = "";
	private boolean isSync = false;
	private WifiManager wifiMng;

	private NetworkInfo mWifi;
	private Dialog dialog;
	private ProgressDialog progress;
	/**
	 * Captured when the user taps a not-connected row that has a stored password, so
	 * changePasswordDialog can pass them to ShareActivity if authentication then fails.
	 */
	private String shareName, sharePass, shareAuthType;
	/**
	 * Refreshed from the current connection info on every broadcast; it is the id removed from the
	 * saved networks on INVALID or an authentication error.
	 */
	private int shareId, networkId;
	ArrayList<String> allSSID;
	boolean isOpen = false;
	/**
	 * True after a list tap and reset on COMPLETED. On an authentication error it selects the
	 * change-password dialog (user-initiated) over an automatic retry from the database.
	 */
	boolean isClick = false;
	private boolean isWiFiErrorDialogOpen = false;
	private BroadcastReceiver WifiReceiver;
	private IntentFilter con_change_filter;
	/**
	 * Holds the one pending 10-second dismissal of the connecting dialog; each new connect tap
	 * cancels the previous timer before scheduling a new one.
	 */
	private Timer myTimer;
	private boolean inConnecting = false;
	private IntentFilter intFilt;
	
	/**
	 * Set by connectToAP to the SSID it was last asked to join; checkWiFiInDB skips this SSID, so
	 * after an authentication failure it moves on to another stored network.
	 */
	String lastKnownSSID = "";

	/**
	 * Sets the flag before showing the dialog so refreshList does not open another one. The close
	 * button dismisses the dialog and opens the system Wi-Fi settings screen.
	 */
	public void showWiFiErrorDialogBox() {
		isWiFiErrorDialogOpen = true;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.wifi_error_dialog);

		Button connectBttn = (Button) dialog.findViewById(R.id.close);
		connectBttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});

		dialog.show();
	}

	/**
	 * Uses a custom ActionBar title view and takes user_token from ANDROID_ID; that token is sent
	 * with syncs and shares. Saved coordinates are restored before any fix arrives. Location
	 * updates and the LocationClient are started only when the GPS provider is enabled; otherwise
	 * an alert points to the location settings.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ActionBar bar = getActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.title);
		bar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#0e243a")));

		wifiMng = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		user_token = Settings.Secure.getString(getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		networks = new ArrayList<Network>();

		prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Coordinates are stored as strings written with Double.toString by the location
		// callbacks; the "0.0" defaults parse to 0, which means no position.
		String latStr = prefs.getString("lat", "0.0");
		String lonStr = prefs.getString("lon", "0.0");

		currentLat = Double.parseDouble(latStr);
		currentLon = Double.parseDouble(lonStr);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			// A minimum time and distance of 0 deliver every fix. Each fix runs onLocationChanged,
			// which persists the position and rebuilds the list.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, this);

			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, this);

			mLocationClient = new LocationClient(this, this, this);
			mLocationClient.connect();
			// A non-cancelable progress dialog created only here. Whichever location callback runs
			// first cancels it.
			dialogLocation = new ProgressDialog(this);
			dialogLocation.setMessage("Searching for your location...");
			dialogLocation.setCancelable(false);
			dialogLocation.show();

		} else {
			showGPSDisabledAlertToUser();

		}

	}

	/**
	 * Does all Wi-Fi work only while Wi-Fi is enabled: it shows the EULA, reloads the database,
	 * decides whether to sync, replaces and registers the broadcast receiver, and refreshes the
	 * list. When Wi-Fi is off it shows the error dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
		}
		if (wifiMng.isWifiEnabled()) {

			Eula eula = new Eula(this);
			eula.show();
			mWifi = ((ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// A new data source is made on every resume; refreshList and the tasks open and close
			// it around each use.
			datasource = new HotSpotDataSource(this);
			datasource.open();
			datasource.findAll();
			datasource.close();
			lastUpdateTime = prefs.getLong("LastUpdateTime", 0);
			// onStop starts MyWiFiService, so it is stopped here while the activity is in the
			// foreground.
			stopService(new Intent(getBaseContext(), MyWiFiService.class));

			// No successful sync yet: a fixed starting timestamp is used as the since-date sent to
			// the server.
			if (lastUpdateTime == 0) {

				long currTime = 1357060636672L;
				// The date is formatted by getDate in the device's default time zone as, for
				// example, "yyyy-MM-dd-HH:mm:ss" with a hyphen between date and time.
				convertToDate = getDate(currTime, "yyyy-MM-dd-HH:mm:ss");

				// Syncing is attempted only on a Wi-Fi connection. Otherwise nothing is stored,
				// and the next resume checks again.
				if (isWiFiConnected()) {
					new SyncDatabaseTask().execute();
				}

			} else if ((System.currentTimeMillis() - lastUpdateTime) > 1000 * 60 * 60 * 12) {
				// Reached only when more than 12 hours (43,200,000 ms) have passed: a sync 13
				// hours ago gives 46,800,000 > 43,200,000, so it syncs from lastUpdateTime itself.
				// A sync 11 hours ago causes no request.
				convertToDate = getDate(lastUpdateTime, "yyyy-MM-dd-HH:mm:ss");

				if (isWiFiConnected()) {
					new SyncDatabaseTask().execute();
				}

			}

			datasource.close();
			Log.d(TAG, "App Started");
			int wifiState = wifiMng.getWifiState();
			Log.d(TAG, "Wifi State is: " + wifiState);
			// A pause without a stop leaves the previous receiver registered.
			try {
				if (WifiReceiver != null)
					unregisterReceiver(WifiReceiver);
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "WifiReceiver is already unregistered");
			}
			// Reads the connection info on every broadcast. Supplicant-state broadcasts are
			// switched on their new state and then checked for an authentication error.
			// Network-state and scan-result broadcasts only rebuild the list.
			WifiReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context c, Intent intent) {
					String action = intent.getAction();

					System.out.println("action :" + action);

					WifiInfo connectionInfo = wifiMng.getConnectionInfo();

					networkId = connectionInfo.getNetworkId();

					if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

						Log.d("WifiReceiver",
								">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
						// EXTRA_NEW_STATE carries the SupplicantState the supplicant moved to.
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
							Toast.makeText(MainActivity.this,
									"Authenticating...please wait",
									Toast.LENGTH_LONG).show();
							// inConnecting is true while CheckWiFiInDBTask runs. List refreshes
							// are held back during that time so scanRes is not replaced mid-loop.
							if (!inConnecting)
								refreshList(MainActivity.this);

							Log.i("SupplicantState", "Authenticating...");

							break;
						case COMPLETED:
							// Connection finished: closes the connecting dialog, records the SSID,
							// clears isClick, and starts the internet check. That check
							// disconnects Wi-Fi if the probe request fails.
							if (progress != null && progress.isShowing()) {
								progress.dismiss();
							}
							Log.i("SupplicantState", "Connected");

							currentSSID = connectionInfo.getSSID();
							Log.d(TAG, "Current WiFi is : " + currentSSID);
							
							if(!inConnecting)
								refreshList(MainActivity.this);

							isClick = false;

							new CheckInternetTask().execute();

							break;
						case DISCONNECTED:
							Log.i("SupplicantState", "Disconnected");
							// Clearing it lets checkWiFiInDB auto-connect again, since it acts
							// only while currentSSID is empty.
							currentSSID = "";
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
							Log.i("SupplicantState", "INACTIVE MAIN");
							break;
						case INTERFACE_DISABLED:
							Log.i("SupplicantState", "INTERFACE_DISABLED");
							break;
						case INVALID:
							if (progress != null && progress.isShowing()) {
								progress.dismiss();
							}
							Log.i("SupplicantState", "INVALID");

							// Removes the saved configuration for the network id read from the
							// current connection info.
							wifiMng.removeNetwork(networkId);
							
							if(!inConnecting)
								refreshList(MainActivity.this);
							break;
						case SCANNING:
							Log.i("SupplicantState", "SCANNING");
							break;
						case UNINITIALIZED:
							Log.i("SupplicantState", "UNINITIALIZED");
							break;
						default:
							Log.i("SupplicantState", "Unknown");
							// Unlike the other branches, this refresh is not held back by
							// inConnecting.
							refreshList(getApplicationContext());
							break;

						}

						// -1 is the default when the broadcast has no error extra. Only
						// ERROR_AUTHENTICATING is handled; the saved configuration with the
						// rejected key is removed first.
						int supl_error = intent.getIntExtra(
								WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
						if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
							if (progress != null && progress.isShowing()) {
								progress.dismiss();
							}
							Log.i("ERROR_AUTHENTICATING",
									"ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

							wifiMng.removeNetwork(networkId);

							// For a tapped row, the receiver is unregistered while the
							// change-password dialog is up, and that dialog's buttons register it
							// again. For an automatic connect, checkWiFiInDB tries the next stored
							// network, skipping lastKnownSSID.
							if (isClick) {
								try {
									if (WifiReceiver != null)
										unregisterReceiver(WifiReceiver);
								} catch (IllegalArgumentException e) {
									Log.i(TAG, "WifiReceiver is already unregistered");
									WifiReceiver = null;
								}

								changePasswordDialog();

							} else {
								checkWiFiInDB();
							}
							refreshList(MainActivity.this);

							if(!inConnecting)
								refreshList(MainActivity.this);
						}
					} else if (action
							.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
						System.out.println("Blaki Connection changed...");
						if(!inConnecting)
							refreshList(MainActivity.this);
					} else {
						if(!inConnecting)
							refreshList(MainActivity.this);
					}

				}
			};

			// SCAN_RESULTS_AVAILABLE_ACTION has no branch of its own in onReceive and falls into
			// the final else, which refreshes the list with the new scan.
			intFilt = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

			con_change_filter = new IntentFilter();
			con_change_filter
					.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

			IntentFilter onWifiConnected = new IntentFilter();
			onWifiConnected.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

			// One receiver is registered three times with different filters; a single
			// unregisterReceiver call removes all of its registrations.
			registerReceiver(WifiReceiver, con_change_filter);
			registerReceiver(WifiReceiver, intFilt);
			registerReceiver(WifiReceiver, onWifiConnected);

			if(!inConnecting)
				refreshList(this);
		} else {

			showWiFiErrorDialogBox();

		}

	}

	/**
	 * Current local time as "yyyy-MM-dd HH:mm:ss" with a space, unlike the hyphenated form getDate
	 * produces for the sync date.
	 */
	private String getDateTime() {
		SimpleDateFormat dateFormat;

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());

		Date date = new Date();
		return dateFormat.format(date);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {

		case R.id.refresh:
			refreshList(this);
			handled = true;
			break;

		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Opens the data source and walks scanRes in scan order. For each SSID it looks up the stored
	 * password, with single quotes doubled to match how SyncDatabaseTask stored them. It connects
	 * to the first network that qualifies, so connectToAP is called at most once per call.
	 */
	public void checkWiFiInDB() {
		datasource.open();

		for (int i = 0; i < scanRes.size(); i++) {

			String pass = datasource.getPasswordBySsid(scanRes.get(i).SSID
					.replaceAll("'", "''"));
			Log.i(TAG, "password found : " + (pass.length() > 0));
			System.out.println("ssid: " + scanRes.get(i).SSID + " level: "
					+ scanRes.get(i).level);
			
			// A password must be longer than two characters ("ab" is skipped), the device must not
			// be connected, and the SSID must differ from the one last tried.
			if (pass.length() > 2 && currentSSID.length() < 1 && !lastKnownSSID.equals(scanRes.get(i).SSID)) {
				Log.i(TAG, "Connecting to SSID -> " + currentSSID);
				connectToAP(scanRes.get(i).SSID, pass);
				break;
			}

		}
		datasource.close();

	}

	/**
	 * Linear search for the record closest to currentLat/currentLon, with distances in meters from
	 * Location.distanceBetween. The strict comparison keeps the first of equally distant records.
	 * For records 300 m and 5 km away, the 300 m one is returned. Record coordinates are parsed
	 * from strings, so a non-numeric lat or lon throws NumberFormatException.
	 */
	public Network findNearestSSID(ArrayList<Network> networks) {
		Network resultNetwork = null;
		float res = 1000000;

		for (Network n : networks) {

			float currentRes;
			// results[0] receives the distance in meters; the array has room for the bearing as
			// well.
			float[] results = new float[2];
			Location.distanceBetween(currentLat, currentLon,
					Double.parseDouble(n.getLat()),
					Double.parseDouble(n.getLon()), results);

			currentRes = results[0];

			if (currentRes < res) {
				res = currentRes;
				resultNetwork = n;
			}
		}

		return resultNetwork;
	}

	/**
	 * The Context argument is not read; the adapter and views use this activity. Hidden networks
	 * with an empty SSID are skipped. For each other network the matching records are looked up,
	 * one is accepted by distance, a RowItem is built and marked connected, and its distance is
	 * set. Rows are then sorted strongest first and bound to a new adapter with a new click
	 * listener.
	 */
	public void refreshList(Context c) {

		if (wifiMng.isWifiEnabled()) {

			System.out.println("refresh list");

			scanRes = wifiMng.getScanResults();

			rowItems = new ArrayList<RowItem>();

			// May return the SSID wrapped in quotes, hence the two-form comparison below.
			currentSSID = wifiMng.getConnectionInfo().getSSID();

			datasource.open();

			boolean distanceOK;

			int connCounter = 0;

			for (int i = 0; i < scanRes.size(); i++) {

				if (scanRes.get(i).SSID.length() > 0) {

					// Single quotes are doubled to match the form in which SyncDatabaseTask stored
					// the SSID.
					networks = datasource
							.getNetworksBySsid(scanRes.get(i).SSID.replaceAll(
									"'", "''"));

					float[] results = new float[2];

					Network currentNetwork = null;

					distanceOK = false;

					if (networks != null) {
						num = networks.size();

						// A single record is accepted only within 200 m of the current position:
						// 150 m attaches its password, 250 m does not. Without a fix the distance
						// is measured from 0,0 and is normally far beyond 200 m.
						if (num == 1) {
							currentNetwork = networks.get(0);
							id = networks.get(0).getId();

							Location.distanceBetween(currentLat, currentLon,
									Double.parseDouble(currentNetwork.getLat()),
									Double.parseDouble(currentNetwork.getLon()),
									results);

							if (results[0] < 200)
								distanceOK = true;

						} else if (currentLat != 0 && currentLon != 0) {

							// None is near enough when every entry is over 1,000 km away.
							currentNetwork = findNearestSSID(networks);
							// Multiple records are considered only when a position is known
							// (neither coordinate 0). In that case distanceOK follows whether
							// findNearestSSID returned a record, and without a position no record
							// is attached.
							distanceOK = currentNetwork != null;
							if (distanceOK)
								id = currentNetwork.getId();
						}
					}

					item = new RowItem(scanRes.get(i).SSID,
							scanRes.get(i).capabilities, scanRes.get(i).level);

					// Stored details are copied only from the accepted record; otherwise the row
					// gets an empty password, which selects the no-password branches on click.
					if (networks != null && distanceOK) {

						item.setPassword(currentNetwork.getPassword());
						item.setCategoryName(currentNetwork.getCategory());
						item.setCategoryID(currentNetwork.getCatId());
						item.setLatitude(currentNetwork.getLat());
						item.setLongitude(currentNetwork.getLon());
						item.setId(currentNetwork.getId());

					} else
						item.setPassword("");

					// When several access points broadcast the connected SSID, connCounter lets
					// only the first matching row be marked connected.
					if (isWiFiConnected()
							&& (currentSSID.equals("\"" + scanRes.get(i).SSID
									+ "\"")
									|| currentSSID.equals(scanRes.get(i).SSID))) {

						if (connCounter < 1) {
							item.setConnected(true);
							connCounter++;
						}

					} else
						item.setConnected(false);

					float[] results2 = new float[2];

					// A distance is shown only for rows whose latitude is neither "0.000000" nor
					// empty, and only when a position is known; the meters are truncated to an
					// int.
					if (!item.getLatitude().equals("0.000000")
							&& !item.getLatitude().equals("")
							&& currentLat != 0) {
						Location.distanceBetween(currentLat, currentLon,
								Double.parseDouble(item.getLatitude()),
								Double.parseDouble(item.getLongitude()),
								results2);
						item.setDistance((int) results2[0]);
						System.out.println("current results " + item.getDistance());
					}

					rowItems.add(item);

					System.out.println("ssid sa poznatim capatibility"
							+ scanRes.get(i).SSID + " "
							+ scanRes.get(i).level + " "
							+ scanRes.get(i).capabilities);

				}
			}

			// The findAll result is not used here.
			datasource.findAll();
			datasource.close();

			lv = (ListView) findViewById(R.id.WiFiList);
			// SignalComparator sorts by level, strongest first; the click positions below refer to
			// this sorted order.
			Collections.sort(rowItems, new SignalComparator());

			CustomBaseAdapter adapter = new CustomBaseAdapter(this, rowItems);
			lv.setAdapter(adapter);

			// Five branches pick the action from Wi-Fi state, whether the row is connected,
			// whether a password is stored and the row's capabilities; when Wi-Fi is off, the
			// error dialog is shown.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View v,
						final int position, long index) {

					isClick = true;

					// Open network (capabilities contain no WPA, PSK or WEP), not connected and
					// with no stored password: connect right away with an empty password.
					if (wifiMng.isWifiEnabled()
							&& !rowItems.get(position).isConnected()
							&& rowItems.get(position).getPassword().length() == 0
							&& !rowItems.get(position).getCapabilities()
									.contains("WPA")
							&& !rowItems.get(position).getCapabilities()
									.contains("WPA2")
							&& !rowItems.get(position).getCapabilities()
									.contains("PSK")
							&& !rowItems.get(position).getCapabilities()
									.contains("WEP")) {

						progress = ProgressDialog.show(MainActivity.this,
								"Connecting to "
										+ rowItems.get(position).getSsid(),
								"Please wait...", true);
						connectToAP(rowItems.get(position).getSsid(),
								rowItems.get(position).getPassword());

						// If neither a COMPLETED nor an INVALID broadcast has dismissed the
						// progress dialog within 10 seconds, the timer does. Timer runs on its own
						// thread, so the dismissal is posted to the UI thread.
						if (myTimer != null)
							myTimer.cancel();
						myTimer = new Timer();
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (progress != null && progress.isShowing()) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											progress.dismiss();
										}
									});
								}
							}
						}, 10000);

					}

					else if (wifiMng.isWifiEnabled()
							&& !rowItems.get(position).isConnected()
							&& rowItems.get(position).getPassword().length() == 0) {

						// Secured, not connected and no stored password: offers to open
						// ShareActivity with changeCat false, so the user can enter and share the
						// password.
						final Dialog dialog = new Dialog(MainActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.connect_dialog);

						Button connectBttn = (Button) dialog
								.findViewById(R.id.connect);
						if (rowItems.get(position).isConnected()) {

							connectBttn.setText("Share");

						}
						connectBttn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent connect = new Intent(MainActivity.this,
										ShareActivity.class);
								connect.putExtra("name", rowItems.get(position)
										.getSsid());
								connect.putExtra("password", rowItems.get(
										position).getPassword());
								connect.putExtra("authType", rowItems.get(
										position).getCapabilities());
								connect.putExtra("changeCat", false);
								connect.putExtra("user_token", user_token);
								startActivity(connect);
								dialog.dismiss();
							}
						});

						Button cancelBttn = (Button) dialog
								.findViewById(R.id.cancel);
						cancelBttn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						dialog.show();

					}

					else if (wifiMng.isWifiEnabled()
							&& rowItems.get(position).isConnected()
							&& rowItems.get(position).getPassword().length() == 0) {
						// Connected, but no stored record was accepted for this row.
						Toast.makeText(getApplicationContext(),
								"Password is not available.",
								Toast.LENGTH_LONG).show();
					}

					else if (wifiMng.isWifiEnabled()
							&& !rowItems.get(position).isConnected()
							&& rowItems.get(position).getPassword().length() > 0) {

						// Not connected with a stored password: the row's details are kept in the
						// share fields first, so an authentication failure can offer the
						// change-password dialog, and then the connection starts.
						shareName = rowItems.get(position).getSsid();
						if (shareName.equals(""))
							shareName = currentSSID;
						sharePass = rowItems.get(position).getPassword();
						shareAuthType = rowItems.get(position).getCapabilities();
						shareId = rowItems.get(position).getId();

						progress = ProgressDialog.show(MainActivity.this,
								"Connecting to "
										+ rowItems.get(position).getSsid(),
								"Please wait...", true);
						connectToAP(rowItems.get(position).getSsid(),
								rowItems.get(position).getPassword());

						if (myTimer != null)
							myTimer.cancel();
						myTimer = new Timer();
						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (progress != null && progress.isShowing()) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											progress.dismiss();
										}
									});
								}
							}
						}, 10000);

					}

					else if (wifiMng.isWifiEnabled()
							&& rowItems.get(position).isConnected()
							&& rowItems.get(position).getPassword().length() > 0) {
						// Connected with a stored password: the dialog opens ShareActivity with
						// changeCat true, the record id and its current category, so the category
						// can be changed.
						final Dialog dialog = new Dialog(MainActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.connect_dialog);

						TextView view = (TextView) dialog
								.findViewById(R.id.title);
						view.setText("Change Category?");

						Button changeBttn = (Button) dialog
								.findViewById(R.id.connect);
						changeBttn.setText("Change");
						changeBttn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent connect = new Intent(MainActivity.this,
										ShareActivity.class);
								connect.putExtra("name", rowItems.get(position)
										.getSsid());
								connect.putExtra("id", rowItems.get(position)
										.getId());
								connect.putExtra("password",
										rowItems.get(position).getPassword());
								connect.putExtra("authType", rowItems.get(
										position).getCapabilities());
								connect.putExtra("changeCat", true);
								connect.putExtra("catIndex", rowItems.get(
										position).getCategoryID());
								connect.putExtra("catName", rowItems.get(
										position).getCategoryName());
								connect.putExtra("user_token", user_token);

								startActivity(connect);
								dialog.dismiss();
							}
						});
						Button cancelBttn = (Button) dialog
								.findViewById(R.id.cancel);
						cancelBttn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();

					} else {
						showWiFiErrorDialogBox();
					}
				}
			});
		} else {
			// The flag is set by showWiFiErrorDialogBox, so repeated refreshes do not stack error
			// dialogs.
			if (!isWiFiErrorDialogOpen)
				showWiFiErrorDialogBox();
		}

	}

	/**
	 * Downloads the networks added or changed since convertToDate through MyJsonParser, writes
	 * each into the local database, and records the sync time. A non-cancelable dialog stays up
	 * until onPostExecute.
	 */
	private class SyncDatabaseTask extends
			AsyncTask<String, String, JSONArray> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected JSONArray doInBackground(String... args) {

			MyJsonParser jParser = new MyJsonParser();

			JSONArray jNetwork = null;

			try {
				// Any exception leaves jNetwork null, so onPostExecute writes no timestamp and the
				// same since-date is used on the next attempt.
				jNetwork = jParser.getJSONSyncDatabase(convertToDate,
						user_token);
			} catch (Exception e) {
				System.out.println("Fake network!!! ");
			}

			return jNetwork;
		}

		protected void onPostExecute(JSONArray jNetworks) {

			datasource.open();

			int cat_id;
			Network n;
			ArrayList<Network> networksList = new ArrayList<Network>();

			if (jNetworks != null) {

				for (int i = 0; i < jNetworks.length(); i++) {

					try {
						JSONObject network = jNetworks.getJSONObject(i);
						// getString returns the text "null" for a JSON null, so both that and a
						// missing value fall back to category id 1.
						if (network.getString("category_id") != null
								&& !network.getString("category_id").equals(
										"null")) {
							cat_id = Integer.parseInt(network
									.getString("category_id"));
						} else
							cat_id = 1;

						// Single quotes in the SSID are doubled before storing, the same change
						// refreshList and checkWiFiInDB make before their lookups.
						n = new Network(Integer.parseInt(network
								.getString("id")), network.getString("ssid")
								.replaceAll("'", "''"), network
								.getString("password"),
								network.getString("lat"),
								network.getString("lng"),
								network.getString("category"),
								network.getString("add_date"),
								network.getString("auth_type"), cat_id);

						networksList.add(n);
						datasource.create(n);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// The timestamp is written only when the download succeeded, so a failed one is
				// tried again from the same date.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("LastUpdateTime", System.currentTimeMillis());
				editor.commit();
			} else
				System.out.println("Fake network onPostExecute");

			datasource.findAll();
			pDialog.dismiss();
			datasource.close();
			
			// Rebuilds the list so rows pick up any passwords just downloaded.
			if(!inConnecting)
				refreshList(MainActivity.this);

		}

	}

	/**
	 * Adds a WPA-style configuration with a quoted pre-shared key, then finds the first saved
	 * configuration whose SSID matches in quoted or bare form. It disconnects, enables that entry
	 * and returns the result of reconnect(). It returns false when no saved entry matches.
	 */
	private boolean connectToNetwork(String networkSSID, String networkPass) {
		WifiConfiguration conf = new WifiConfiguration();
		conf.SSID = "\"" + networkSSID + "\"";

		conf.preSharedKey = "\"" + networkPass + "\"";

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The id returned by addNetwork is not kept; the id used is the one from the
		// configured-networks list.
		wifiManager.addNetwork(conf);

		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration i : list) {
			if (i.SSID != null
					&& (i.SSID.equals("\"" + networkSSID + "\"") || i.SSID
							.equals(networkSSID))) {
				wifiManager.disconnect();

				// When already on this SSID, the saved entry is removed and re-added so the new
				// key takes effect; the re-added entry is the one enabled.
				if (currentSSID.equals(conf.SSID)
						|| currentSSID.equals(networkSSID)) {
					System.out.println("remove");

					wifiManager.removeNetwork(i.networkId);
					i.networkId = wifiManager.addNetwork(conf);

					currentSSID = "";
				}

				wifiManager.enableNetwork(i.networkId, true);
				return wifiManager.reconnect();
			}
		}

		return false;
	}

	/**
	 * The dialog id is used as a row position in rowItems. The OK button passes the typed
	 * password, initially prefilled from the password field, to connectToNetwork.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {

		dialog = new Dialog(this);
		dialog.setContentView(R.layout.connect_dialog);

		connectPass = (EditText) dialog.findViewById(R.id.connectPass);
		connectPass.setText(password);

		currentPosition = id;

		connectSsid = (TextView) dialog.findViewById(R.id.connectSsid);
		connectSsid.setText(rowItems.get(id).getSsid());
		Button ok = (Button) dialog.findViewById(R.id.bttnOK);

		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				connPass = connectPass.getText().toString();
				connectToNetwork(rowItems.get(id).getSsid(), connPass);

				dialog.cancel();
			}
		});

		Button cancel = (Button) dialog.findViewById(R.id.bttnCancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		dialog.setCancelable(true);
		dialog.setTitle("Connect");

		return dialog;
	}

	/**
	 * Falls back to the LocationClient's last known location, ignoring any exception, and closes
	 * the location dialog. Unlike onConnected, it neither saves the position nor refreshes the
	 * list.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

		try {

			mCurrentLocation = mLocationClient.getLastLocation();

		} catch (Exception ex) {

		}

		if (mCurrentLocation != null) {
			currentLat = mCurrentLocation.getLatitude();
			currentLon = mCurrentLocation.getLongitude();

		}

		if (dialogLocation.isShowing()) {
			dialogLocation.cancel();
		}

	}

	/**
	 * Takes the last known location, closes the location dialog, saves the coordinates for the
	 * next onCreate and rebuilds the list with the new distances.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		try {
			mCurrentLocation = mLocationClient.getLastLocation();
		} catch (Exception ex) {

		}

		if (mCurrentLocation != null) {
			currentLat = mCurrentLocation.getLatitude();
			currentLon = mCurrentLocation.getLongitude();

		}

		if (dialogLocation.isShowing()) {
			dialogLocation.cancel();
		}

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lat", Double.toString(currentLat));
		editor.putString("lon", Double.toString(currentLon));
		editor.commit();

		refreshList(getApplicationContext());

	}

	@Override
	public void onDisconnected() {
	}

	/**
	 * Orders by level in descending order, so stronger (less negative) dBm values come first. For
	 * left -70 and right -40, -70 < -40 returns 1 and right sorts before left.
	 */
	public class SignalComparator implements Comparator<RowItem> {
		@Override
		public int compare(RowItem left, RowItem right) {

			if (left.getLevel() < right.getLevel()) {
				return 1;

			} else if (left.getLevel() > right.getLevel()) {

				return -1;
			}
			return 0;

		}
	}

	public static String getDate(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified format.
		DateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		// Formatted with the default time zone of the device.
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * @return true if there network connection is available and false if there
	 *         is no network connection
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}

		return true;
	}

	/**
	 * Checks only the Wi-Fi network's connected state, whatever network is active.
	 */
	private boolean isWiFiConnected() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return ni.isConnected();

	}

	/**
	 * Location updates are removed. Then the receiver is unregistered and MyWiFiService is
	 * started; if unregistering throws, for example because Wi-Fi was off at resume, the service
	 * start is skipped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		locationManager.removeUpdates(this);

		try {
			unregisterReceiver(WifiReceiver);

			startService(new Intent(getBaseContext(), MyWiFiService.class));

		} catch (Exception e) {

		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The updates that onCreate requested and onStop removed start again.
		if (mLocationClient != null) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, this);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null)
			mLocationClient.disconnect();
	}

	/**
	 * Haversine distance on a sphere with a radius of 3958.75 miles, converted at 1609 m per mile
	 * and passed through a Float. Example: points 1 degree of latitude apart give c ≈ 0.017453
	 * rad, about 69.09 miles, about 111,170 m.
	 */
	public double distance(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		double earthRadius = 3958.75;
		double latDiff = Math.toRadians(lat_b - lat_a);
		double lngDiff = Math.toRadians(lng_b - lng_a);
		double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2)
				+ Math.cos(Math.toRadians(lat_a))
				* Math.cos(Math.toRadians(lat_b)) * Math.sin(lngDiff / 2)
				* Math.sin(lngDiff / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double distance = earthRadius * c;

		int meterConversion = 1609;

		return new Float(distance * meterConversion).floatValue();

	}

	/**
	 * The Location passed in is not read; the coordinates come from the LocationClient's last
	 * known location, are saved, and the list is rebuilt.
	 */
	@Override
	public void onLocationChanged(Location location) {

		try {

			mCurrentLocation = mLocationClient.getLastLocation();

		} catch (Exception ex) {

		}

		if (mCurrentLocation != null) {
			currentLat = mCurrentLocation.getLatitude();
			currentLon = mCurrentLocation.getLongitude();

		}

		if (dialogLocation.isShowing()) {
			dialogLocation.cancel();
		}

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lat", Double.toString(currentLat));
		editor.putString("lon", Double.toString(currentLon));
		editor.commit();

		refreshList(getApplicationContext());

	}

	/**
	 * Only refreshes the coordinates from the last known location and closes the location dialog;
	 * nothing is saved or refreshed.
	 */
	@Override
	public void onProviderDisabled(String provider) {

		try {
			mCurrentLocation = mLocationClient.getLastLocation();
		} catch (Exception ex) {

		}

		if (mCurrentLocation != null) {
			currentLat = mCurrentLocation.getLatitude();
			currentLon = mCurrentLocation.getLongitude();

		}

		if (dialogLocation.isShowing()) {
			dialogLocation.cancel();
		}

	}

	@Override
	public void onProviderEnabled(String provider) {
		try {
			mCurrentLocation = mLocationClient.getLastLocation();
		} catch (Exception ex) {

		}

		if (mCurrentLocation != null) {
			currentLat = mCurrentLocation.getLatitude();
			currentLon = mCurrentLocation.getLongitude();

		}

		if (dialogLocation.isShowing()) {
			dialogLocation.cancel();
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		try {
			mCurrentLocation = mLocationClient.getLastLocation();
		} catch (Exception ex) {

		}

		if (mCurrentLocation != null) {
			currentLat = mCurrentLocation.getLatitude();
			currentLon = mCurrentLocation.getLongitude();

		}

		if (dialogLocation.isShowing()) {
			dialogLocation.cancel();
		}

	}

	/**
	 * method for showing gps disabled message and going to change settings
	 */

	private void showGPSDisabledAlertToUser() {
		// Non-cancelable alert: the positive button opens the location source settings, and the
		// negative button only closes the alert.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage(getResources().getString(R.string.disabled_gps))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.enable_gps),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent callGPSSettingIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						});
		alertDialogBuilder.setNegativeButton(
				getResources().getString(R.string.odustani),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	

	/**
	 * Background form of checkWiFiInDB without the lastKnownSSID check. While it runs,
	 * inConnecting is true, so broadcast-driven refreshes do not replace scanRes during the loop.
	 */
	private class CheckWiFiInDBTask extends AsyncTask<String, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(
				MainActivity.this);

		// can use UI thread here
		protected void onPreExecute() {
			inConnecting = true;
			
			this.dialog.setMessage("Loading..");
			this.dialog.show();
		}

		@Override
		protected String doInBackground(final String... args) {

			scanRes = wifiMng.getScanResults();

			datasource.open();

			for (int i = 0; i < scanRes.size(); i++) {

				String pass = datasource.getPasswordBySsid(scanRes.get(i).SSID
						.replaceAll("'", "''"));
				Log.i(TAG, "password found : " + (pass.length() > 0));
				System.out.println("ssid: " + scanRes.get(i).SSID + " level: "
						+ scanRes.get(i).level);
				if (pass.length() > 2 && currentSSID.length() < 1) {
					Log.i(TAG, "Connecting to SSID -> " + currentSSID);
					connectToAP(scanRes.get(i).SSID, pass);
					break;
				}

			}
			datasource.close();

			return null;
		}

		// can use UI thread here
		protected void onPostExecute(final String success) {
			// inConnecting is cleared only after the loop and any connectToAP call have finished.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			
			inConnecting = false;
		}

	}
	
	/**
	 * Checks internet access over the new Wi-Fi connection with a GET request and 4-second
	 * timeouts. Any IOException, including a timeout or an unreachable host, disconnects Wi-Fi and
	 * returns false; onPostExecute only closes the dialog.
	 */
	private class CheckInternetTask extends AsyncTask<String, String, Boolean> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			URL urlObject;

			try {
				urlObject = new URL("http://google.com");
				executeReq(urlObject);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				System.out.println("blax puko google call");

				wifiMng.disconnect();

				return false;
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("blax puko google call 2");

				wifiMng.disconnect();

				return false;
			}

			return true;
		}

		protected void onPostExecute(final Boolean res) {
			pDialog.dismiss();
		}

	}

	/**
	 * Builds a configuration for every scan result whose SSID matches exactly. Several access
	 * points with one SSID each get addNetwork called on the same WifiConfiguration object. The
	 * configuration type comes from getScanResultSecurity. enableNetwork with true disables the
	 * other saved networks, and saveConfiguration persists the change. currentSSID is set to the
	 * bare SSID only when addNetwork did not return -1 and the save succeeded.
	 */
	public void connectToAP(String networkSSID, String networkPass) {
		Log.i(TAG, "* connectToAP");
		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		
		// Set before any matching, so checkWiFiInDB skips this SSID even if no configuration could
		// be added.
		lastKnownSSID = networkSSID;

		Log.d(TAG, "# password set: " + (networkPass != null && networkPass.length() > 0));

		for (ScanResult result : scanRes) {
			if (result.SSID.equals(networkSSID)) {
				String securityMode = getScanResultSecurity(result);
				int res;
				if (securityMode.equalsIgnoreCase("OPEN")) {

					// Open networks get only the quoted SSID and no key management.
					wifiConfiguration.SSID = "\"" + networkSSID + "\"";

					wifiConfiguration.allowedKeyManagement
							.set(WifiConfiguration.KeyMgmt.NONE);

					res = wifiMng.addNetwork(wifiConfiguration);
					Log.d(TAG, "# add Network returned " + res);
					boolean b = wifiMng.enableNetwork(res, true);
					Log.d(TAG, "# enableNetwork returned " + b);

					wifiMng.setWifiEnabled(true);

				}

				else if (securityMode.equalsIgnoreCase("WEP")) {
					wifiConfiguration.SSID = "\"" + networkSSID + "\"";
					// The quotes mark the WEP key as an ASCII string; it is put in slot 0, with
					// WEP40 as the allowed group cipher.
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
				}

				else {
					// Both PSK and EAP modes end here and are configured as WPA-PSK with the given
					// key, allowing TKIP and CCMP ciphers over both WPA and RSN. hiddenSSID lets
					// the network be probed for even when it does not broadcast.
					wifiConfiguration.SSID = "\"" + networkSSID + "\"";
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

				boolean changeHappen = wifiMng.saveConfiguration();
				if (res == -1 || !changeHappen) {
					Log.d(TAG, "*** Change NOT happen");
				} else {
					Log.d(TAG, "### Change happen");
					currentSSID = networkSSID;
				}

				wifiMng.setWifiEnabled(true);
			}
		}
	}

	/**
	 * Opens a GET connection with 4-second connect and read timeouts, logs the response code and
	 * reads the whole body. Any IOException is passed to the caller, which treats it as no
	 * internet.
	 */
	private void executeReq(URL urlObject) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) urlObject
				.openConnection();
		conn.setReadTimeout(4000);
		conn.setConnectTimeout(4000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();

		System.out.println("blax response code is: "
				+ conn.getResponseCode());

		String response = convertStreamToString(conn.getInputStream());

		Log.d("Response:", response);

	}

	/**
	 * Reads the stream line by line as UTF-8, adds "\n" after each line, and closes the stream in
	 * the finally block. A read error returns whatever was read before it.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Checks EAP first, then PSK, then WEP, and returns the first contained: "[WPA2-EAP-CCMP]"
	 * gives EAP, "[WPA2-PSK-CCMP][ESS]" gives PSK, and "[ESS]" gives OPEN.
	 */
	public String getScanResultSecurity(ScanResult scanResult) {
		Log.i(TAG, "* getScanResultSecurity");
		final String cap = scanResult.capabilities;
		final String[] securityModes = { "WEP", "PSK", "EAP" };
		for (int i = securityModes.length - 1; i >= 0; i--) {
			if (cap.contains(securityModes[i])) {
				return securityModes[i];
			}
		}
		return "OPEN";
	}

	/**
	 * Shown after an authentication failure on a tapped row. Change opens ShareActivity with the
	 * saved share fields and changePass true, so a new password can be entered. Both buttons
	 * register WifiReceiver again after the receiver removed itself.
	 */
	public void changePasswordDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.connect_dialog);

		TextView view = (TextView) dialog.findViewById(R.id.title);
		view.setText("Wrong Password");

		Button changeBttn = (Button) dialog.findViewById(R.id.connect);
		changeBttn.setText("Change");
		changeBttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent connect = new Intent(MainActivity.this,
						ShareActivity.class);
				connect.putExtra("name", shareName);
				connect.putExtra("password", sharePass);
				connect.putExtra("authType", shareAuthType);
				connect.putExtra("changePass", true);
				connect.putExtra("user_token", user_token);
				connect.putExtra("shareId", shareId);
				startActivity(connect);
				// Only supplicant-state broadcasts are registered again; scan-result and
				// network-state broadcasts resume at the next onResume.
				registerReceiver(WifiReceiver, con_change_filter);
				dialog.dismiss();
			}
		});
		Button cancelBttn = (Button) dialog.findViewById(R.id.cancel);
		cancelBttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				registerReceiver(WifiReceiver, con_change_filter);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Sets isOpen and lists the SSIDs in the networks field; choosing an entry does nothing beyond
	 * closing the dialog, and Cancel dismisses it.
	 */
	public Dialog selectSSIDDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(
				MainActivity.this);
		builderSingle.setTitle("Current location unknown, select SSID");

		isOpen = true;
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				MainActivity.this, android.R.layout.select_dialog_item);

		for (int i = 0; i < networks.size(); i++) {

			arrayAdapter.add(networks.get(i).getSsid());
		}

		builderSingle.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		return builderSingle.show();

	}

	/**
	 * Adds each element to a HashSet and returns the last element that was already present, cast
	 * to String, or "" when there is no duplicate. For [a, b, a, b] it returns "b".
	 */
	public static String checkDub(ArrayList list) {
		String duplicate = "";
		HashSet set = new HashSet();
		for (int i = 0; i < list.size(); i++) {
			if (!set.add(list.get(i))) {
				System.out.println("Duplicate Element is : " + list.get(i));
				duplicate = (String) list.get(i);
			}
		}
		return duplicate;
	}

	/**
	 * Returns null when Wi-Fi is not connected or no connection info is available; otherwise the
	 * SSID as WifiInfo reports it, possibly quoted.
	 */
	public static String getCurrentSsid(Context context) {
		String ssid = null;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo.isConnected()) {
			final WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if (connectionInfo != null) {
				ssid = connectionInfo.getSSID();
			}
		}
		return ssid;
	}

}
