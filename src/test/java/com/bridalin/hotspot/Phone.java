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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;

import com.bridalin.hotspot.db.HotSpotDataSource;
import com.bridalin.hotspot.model.Network;

import java.util.Arrays;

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

	protected Application app;
	protected WifiManager wifi;

	@Before
	public void setUpPhone() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Background work runs at once; its results reach the main thread on idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		scan();
		// Location on, as a phone has it: both providers.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	protected static ScanResult net(String ssid, String capabilities, int level) {
		return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:" + (-level), capabilities, level, 2412);
	}

	protected void scan(ScanResult... results) {
		shadowOf(wifi).setScanResults(Arrays.asList(results));
	}

	protected void connectTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
		shadowOf(cm).setActiveNetworkInfo(connected);
	}

	protected void locate(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	/** Starts the app as the launcher does. */
	protected ActivityController<MainActivity> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		idle();
		return main;
	}

	/** Starts the app and accepts the licence agreement. */
	protected MainActivity start() {
		ActivityController<MainActivity> main = launch();
		answerEula(AlertDialog.BUTTON_POSITIVE);
		return main.get();
	}

	protected void answerEula(int button) {
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		eula.getButton(button).performClick();
		idle();
	}

	protected void supplicant(SupplicantState state, int error) {
		Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state);
		if (error >= 0)
			intent.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error);
		app.sendBroadcast(intent);
		idle();
	}

	protected void store(int id, String ssid, String password, String lat, String lon, String category, int catId) {
		HotSpotDataSource db = new HotSpotDataSource(app);
		db.open();
		db.create(new Network(id, ssid, password, lat, lon, category, "2014-01-01 10:00:00", "[WPA2-PSK-CCMP]", catId));
		db.close();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
