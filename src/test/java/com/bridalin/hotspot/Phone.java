/*
 * Base class for the Robolectric tests: sets up the phone before each test and gives helpers for
 * Wi-Fi, scans, location, the licence dialog, supplicant broadcasts, local rows and the server.
 * Most helpers change shadow state or send a broadcast and then call idle(), so the app's
 * main-thread reactions have run before the test checks anything. The server helpers talk to the
 * server directly over HTTP, bypassing the app, to set up or read what another client sees.
 */
package com.bridalin.hotspot;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalin.hotspot.db.HotSpotDataSource;
import com.bridalin.hotspot.model.Network;

import hotspot.HotspotServer;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** Plays the phone for the tests: Wi-Fi, scans, location, broadcasts, and the user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {

	/**
	 * Both are fetched again before each test, since each test gets a fresh application.
	 */
	protected Application app;
	protected WifiManager wifi;

	@Before
	public void setUpPhone() throws IOException {
		// The hotspot server stand-in, started once on the port the build reserved.
		if (System.getProperty("hotspot.started") == null) {
			// Guarded by a JVM-wide system property because this runs before every test: the
			// server is started once and later tests reuse it on the same port.
			HotspotServer.start(Integer.parseInt(System.getProperty("hotspot.port")));
			System.setProperty("hotspot.started", "true");
		}
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Background work runs at once; its results reach the main thread on idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Empty scan list, so a test sees only the networks it scans itself.
		scan();
		// Location on, as a phone has it: both providers.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	protected static ScanResult net(String ssid, String capabilities, int level) {
		// The BSSID ends in the level's digits, e.g. -60 gives "02:00:00:00:00:60", so results
		// with different levels differ and two with the same level share one.
		return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:" + (-level), capabilities, level, 2412);
	}

	protected void scan(ScanResult... results) {
		shadowOf(wifi).setScanResults(Arrays.asList(results));
	}

	/**
	 * Sets both the Wi-Fi connection info and the connectivity state, so app code sees the link
	 * whichever it reads.
	 */
	protected void connectTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		// Wi-Fi type, connected, used both as the Wi-Fi network info and as the active network.
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
		shadowOf(cm).setActiveNetworkInfo(connected);
	}

	/** The phone already knows a network, as it knows one that it has joined before. */
	protected void remember(String ssid) {
		WifiConfiguration known = new WifiConfiguration();
		// Quoted, as configured SSIDs are; no key is set.
		known.SSID = "\"" + ssid + "\"";
		wifi.addNetwork(known);
	}

	protected void locate(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Stamped with the current time so the fix counts as fresh.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Location updates reach the app on the main looper, so idle() lets it use the fix before
		// this returns.
		idle();
	}

	/** Starts the app as the launcher does. */
	protected ActivityController<MainActivity> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start, post-create, resume and visible in one go.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		idle();
		return main;
	}

	/** Starts the app and accepts the licence agreement. */
	protected MainActivity start() {
		ActivityController<MainActivity> main = launch();
		// After launch the licence dialog is the latest alert; its accept button is pressed.
		answerEula(AlertDialog.BUTTON_POSITIVE);
		return main.get();
	}

	protected void answerEula(int button) {
		// Takes whichever alert dialog came last, so it must be called while the licence dialog is
		// that one.
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		eula.getButton(button).performClick();
		idle();
	}

	protected void supplicant(SupplicantState state, int error) {
		Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state);
		// A negative error means no error extra at all, as for a plain state change.
		if (error >= 0)
			intent.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error);
		app.sendBroadcast(intent);
		idle();
	}

	protected void store(int id, String ssid, String password, String lat, String lon, String category, int catId) {
		HotSpotDataSource db = new HotSpotDataSource(app);
		db.open();
		// Every row gets the same date-time and auth type; the SSID goes in as given, so callers
		// double apostrophes where the sync would.
		db.create(new Network(id, ssid, password, lat, lon, category, "2014-01-01 10:00:00", "[WPA2-PSK-CCMP]", catId));
		db.close();
	}

	protected ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.WiFiList);
	}

	protected View row(MainActivity main, String ssid) {
		ListView list = list(main);
		// Returns a fresh view built with nothing to reuse, or null when no row has the SSID.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((RowItem) list.getAdapter().getItem(i)).getSsid().equals(ssid))
				return list.getAdapter().getView(i, null, list);
		return null;
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected void tap(MainActivity main, String ssid) {
		ListView list = list(main);
		// Clicks every row with the SSID, not just the first.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((RowItem) list.getAdapter().getItem(i)).getSsid().equals(ssid))
				list.performItemClick(null, i, i);
		idle();
	}

	protected Network stored(int id) {
		HotSpotDataSource db = new HotSpotDataSource(app);
		db.open();
		// null when no row has that id.
		Network network = db.getNetworkById(id);
		db.close();
		return network;
	}

	/** Another user shares a network with the server; answers its id there. */
	protected static int shareOnServer(String ssid, String password, double lat, double lng, int categoryId)
			throws IOException, JSONException {
		// Uses a fixed WPA2 auth type and another user's token, and answers the id from the
		// server's reply.
		return new JSONObject(get("p=add&ssid=" + URLEncoder.encode(ssid, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8") + "&auth_type=%5BWPA2-PSK-CCMP%5D&lat=" + lat + "&lng="
				+ lng + "&category_id=" + categoryId + "&user_token=other")).getInt("id");
	}

	/** The server's record of a network, or null. */
	protected static JSONObject onServer(String ssid) throws IOException, JSONException {
		// The date is before any record, so every record comes back; the first with the SSID is
		// returned.
		JSONArray all = new JSONArray(get("p=bydate&date=2000-01-01-00:00:00"));
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("ssid").equals(ssid))
				return all.getJSONObject(i);
		return null;
	}

	private static String get(String query) throws IOException {
		// Base address comes from the "hotspot.server" property; the fixed token goes first in the
		// query.
		URL url = new URL(System.getProperty("hotspot.server") + "/api/?token=API_TOKEN&" + query);
		try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
			// "\\A" makes next() read the whole body; an empty body throws instead of giving "".
			return in.useDelimiter("\\A").next();
		}
	}

	protected static void idle() {
		// Runs every task queued on the main looper, including broadcast deliveries and posted
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
