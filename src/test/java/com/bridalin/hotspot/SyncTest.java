package com.bridalin.hotspot;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.Test;

public class SyncTest extends Phone {

	@Test
	public void firstStartStoresTheSharedNetworksAndListsThem() throws Exception {
		int id = shareOnServer("Sync-Cafe", "cafe2014", 44.8176, 20.4633, 2);
		scan(net("Sync-Cafe", "[WPA2-PSK-CCMP][ESS]", -55), net("Sync-Home", "[ESS]", -40));
		connectTo("Sync-Home");
		MainActivity main = start();
		locate(44.8177, 20.4634);

		assertEquals("cafe2014", stored(id).getPassword());
		assertEquals("Hotel/Restaurant/Cafe", stored(id).getCategory());
		assertTrue(main.getSharedPreferences(MainActivity.PREFS_NAME, 0).getLong("LastUpdateTime", 0) > 0);
		assertEquals("Known Password", text(row(main, "Sync-Cafe"), R.id.known));
		assertEquals("Hotel/Restaurant/Cafe", text(row(main, "Sync-Cafe"), R.id.categoryName));
		assertEquals("13", text(row(main, "Sync-Cafe"), R.id.distance));
	}

	@Test
	public void aFailedSyncKeepsTheLastSyncTime() {
		String sync = Constants.URL_SYNC_DB;
		Constants.URL_SYNC_DB = "http://127.0.0.1:9/api/?p=bydate&date=";
		try {
			connectTo("Sync-Home");
			start();
		} finally {
			Constants.URL_SYNC_DB = sync;
		}
		assertEquals(0, app.getSharedPreferences(MainActivity.PREFS_NAME, 0).getLong("LastUpdateTime", 0));
	}

	@Test
	public void syncsAgainOnlyTwelveHoursAfterTheLast() throws Exception {
		int id = shareOnServer("Sync-Later", "later2014", 44.8, 20.4, 5);
		SharedPreferences prefs = app.getSharedPreferences(MainActivity.PREFS_NAME, 0);
		connectTo("Sync-Home");
		prefs.edit().putLong("LastUpdateTime", System.currentTimeMillis() - 11 * 3600 * 1000L).commit();
		start();
		assertNull(stored(id));

		prefs.edit().putLong("LastUpdateTime", System.currentTimeMillis() - 13 * 3600 * 1000L).commit();
		launch();
		assertEquals("later2014", stored(id).getPassword());
	}
}
