package com.bridalin.hotspot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends Phone {

	@Test
	public void firstStartShowsTheLicenceThenTheList() {
		scan(net("Cafe", "[ESS]", -50));
		ActivityController<MainActivity> main = launch();

		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		assertEquals(app.getString(R.string.eula_title), shadowOf(eula).getTitle());
		answerEula(AlertDialog.BUTTON_POSITIVE);
		assertFalse(eula.isShowing());

		assertEquals(1, list(main.get()).getAdapter().getCount());
		assertEquals("Open Network", text(row(main.get(), "Cafe"), R.id.known));

		// Accepted once, the agreement is not asked again.
		launch();
		assertNotEquals(app.getString(R.string.eula_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void declineClosesTheApp() {
		MainActivity main = launch().get();
		answerEula(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void searchesForTheLocationUntilAFixAndSavesIt() {
		ActivityController<MainActivity> controller = launch();
		answerEula(AlertDialog.BUTTON_POSITIVE);
		MainActivity main = controller.get();
		ProgressDialog searching = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				searching = (ProgressDialog) d;
		assertEquals("Searching for your location...", shadowOf(searching).getMessage());
		assertTrue(searching.isShowing());

		locate(44.8, 20.46);
		assertFalse(searching.isShowing());
		assertEquals("44.8", main.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("lat", null));
		assertEquals("20.46", main.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("lon", null));

		// Back in the app after leaving it, new fixes are followed again.
		controller.pause().stop().restart().start().resume();
		locate(45.25, 19.84);
		assertEquals("45.25", main.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("lat", null));
	}

	@Test
	public void wifiOffShowsTheWifiErrorWhoseButtonOpensSettings() {
		wifi.setWifiEnabled(false);
		MainActivity main = launch().get();
		Dialog error = ShadowDialog.getLatestDialog();
		error.findViewById(R.id.close).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void gpsOffShowsTheGpsAlert() {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		launch();
		boolean shown = false;
		for (Dialog d : ShadowDialog.getShownDialogs())
			shown |= d instanceof AlertDialog && app.getString(R.string.disabled_gps)
					.equals(shadowOf((AlertDialog) d).getMessage());
		assertTrue(shown);
	}
}
