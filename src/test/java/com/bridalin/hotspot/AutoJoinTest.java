/*
 * Checks joining without the main screen: the boot broadcast starts MyWiFiService, and on a
 * scan-results broadcast the service configures the stored network that is in range. Also checks
 * the hand-over, where MainActivity starts the service when it stops and stops it when it comes
 * back.
 */
package com.bridalin.hotspot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AutoJoinTest extends Phone {

	@Test
	public void bootStartsTheServiceWhichJoinsAStoredNetwork() {
		// idle() delivers the boot broadcast, so the receiver has started the service before the
		// check.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(MyWiFiService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Stored as the sync stores it, with the apostrophe doubled.
		store(9, "Joe''s-Net", "joes-pass", "44.81", "20.46", "Hotel/Restaurant/Cafe", 2);
		// Only Joe's-Net has a stored entry; the open network must not be configured, hence
		// exactly one configuration below.
		scan(net("Open-Cafe", "[ESS]", -40), net("Joe's-Net", "[WPA2-PSK-CCMP][ESS]", -60));
		// The service is created and started before the broadcast, so it is listening when the
		// scan results arrive.
		Robolectric.buildService(MyWiFiService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();

		assertEquals(1, wifi.getConfiguredNetworks().size());
		WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
		// Configured SSIDs and keys are wrapped in double quotes, and the stored doubled
		// apostrophe must come out single.
		assertEquals("\"Joe's-Net\"", joined.SSID);
		assertEquals("\"joes-pass\"", joined.preSharedKey);
	}

	@Test
	public void theServiceJoinsAWepNetworkWithOneConfiguration() {
		store(10, "Wep-Home", "wep-pass", "44.81", "20.46", "Home", 1);
		scan(net("Wep-Home", "[WEP][ESS]", -50));
		// Only created, with no start command: creation alone must be enough for the service to
		// act on the broadcast.
		Robolectric.buildService(MyWiFiService.class).create();
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
		assertEquals(1, wifi.getConfiguredNetworks().size());
		// A WEP key goes into key slot 0, quoted, and one configuration only shows that no second
		// one is made.
		assertEquals("\"wep-pass\"", wifi.getConfiguredNetworks().get(0).wepKeys[0]);
	}

	@Test
	public void mainActivityHandsOverToTheServiceWhenItStops() {
		ActivityController<MainActivity> main = launch();
		// Stopping the screen hands over to the service; restarting it takes back over and stops
		// the service.
		main.pause().stop();
		assertEquals(MyWiFiService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		main.restart().start().resume();
		assertEquals(MyWiFiService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
