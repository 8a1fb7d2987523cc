/*
 * Checks the rows MainActivity builds from a scan and the stored entries: sort order, labels,
 * icons, stored password, category and distance, and which stored entry counts when an SSID has
 * several or lies far away. The location fix arrives after start, so the rows must be rebuilt when
 * it comes in. Also checks that Refresh and the scan-results broadcast rebuild the list.
 */
package com.bridalin.hotspot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

public class ListTest extends Phone {

	private int icon(View row) {
		// Resource id the row's strength icon was created from, so it can be compared with
		// R.drawable values.
		return shadowOf(((ImageView) row.findViewById(R.id.ivStrength)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsStrongestFirstWithStoredPasswordsAndLabels() {
		// Stored at 44.8100, 20.4600; the fix below is 0.0001 degrees away in each direction.
		store(1, "Known-Net", "known-pass", "44.8100", "20.4600", "Other", 5);
		scan(net("Open-Cafe", "[ESS]", -70), net("Known-Net", "[WPA2-PSK-CCMP][ESS]", -60),
				net("Locked", "[WPA-PSK-TKIP][ESS]", -80), net("Here", "[WPA2-PSK-CCMP][ESS]", -30));
		connectTo("Here");
		MainActivity main = start();
		locate(44.8101, 20.4601);

		// Strongest first by level: -30, -60, -70, -80.
		String[] order = { "Here", "Known-Net", "Open-Cafe", "Locked" };
		for (int i = 0; i < order.length; i++)
			assertEquals(order[i], ((RowItem) list(main).getAdapter().getItem(i)).getSsid());
		assertEquals("Connected", text(row(main, "Here"), R.id.known));
		// The icon follows the label and the signal: Here at -30 gets connected_signal_06, Locked
		// at -80 tap_to_connect_signal_02.
		assertEquals(R.drawable.connected_signal_06, icon(row(main, "Here")));
		assertEquals("Known Password", text(row(main, "Known-Net"), R.id.known));
		assertEquals(R.drawable.known_password_signal_04, icon(row(main, "Known-Net")));
		assertEquals("known-pass", ((RowItem) list(main).getAdapter().getItem(1)).getPassword());
		assertEquals("Other", text(row(main, "Known-Net"), R.id.categoryName));
		// 0.0001 degrees of latitude is about 11.1 m and of longitude at this latitude about 7.9
		// m, so about 13.6 m in all, shown as 13.
		assertEquals("13", text(row(main, "Known-Net"), R.id.distance));
		assertEquals("Open Network", text(row(main, "Open-Cafe"), R.id.known));
		assertEquals(R.drawable.open_signal_03, icon(row(main, "Open-Cafe")));
		assertEquals("Tap to Connect", text(row(main, "Locked"), R.id.known));
		assertEquals(R.drawable.tap_to_connect_signal_02, icon(row(main, "Locked")));
		// No stored entry, so the meters label is hidden.
		assertEquals(View.INVISIBLE, row(main, "Locked").findViewById(R.id.meters).getVisibility());

		// The Refresh item and Wi-Fi broadcasts rebuild the list from the latest scan.
		scan(net("New-Net", "[ESS]", -50));
		// Refresh rebuilds from the new scan, leaving only New-Net.
		shadowOf(main).clickMenuItem(R.id.refresh);
		assertEquals(1, list(main).getAdapter().getCount());
		scan(net("New-Net", "[ESS]", -50), net("Later-Net", "[ESS]", -20));
		// The broadcast alone rebuilds and re-sorts: Later-Net at -20 now leads.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
		assertEquals("Later-Net", ((RowItem) list(main).getAdapter().getItem(0)).getSsid());
	}

	@Test
	public void aStoredEntryCountsOnlyWhenNearEnough() {
		// Far-Net's only entry is roughly 70 km from the fix.
		store(1, "Far-Net", "far-pass", "45.2671", "19.8335", "Other", 5);
		store(2, "Chain-Net", "chain-far", "45.2671", "19.8335", "Other", 5);
		// Chain-Net's second entry is about 123 m away (0.0009 degrees each way), its first
		// roughly 70 km.
		store(3, "Chain-Net", "chain-near", "44.8110", "20.4610", "Other", 5);
		// Both Away-Net entries are more than 1,000 km from the fix; the nearer is about 1,400 km
		// away.
		store(4, "Away-Net", "away-one", "51.5072", "-0.1276", "Other", 5);
		store(5, "Away-Net", "away-two", "48.8566", "2.3522", "Other", 5);
		scan(net("Far-Net", "[WPA2-PSK-CCMP][ESS]", -60), net("Chain-Net", "[WPA2-PSK-CCMP][ESS]", -50),
				net("Away-Net", "[WPA2-PSK-CCMP][ESS]", -70));
		MainActivity main = start();
		locate(44.8101, 20.4601);

		// A single entry more than 200 m away is not trusted; of several, the nearest wins, if it is
		// within 1,000 km.
		assertEquals("Tap to Connect", text(row(main, "Far-Net"), R.id.known));
		assertEquals("Tap to Connect", text(row(main, "Away-Net"), R.id.known));
		assertEquals("Known Password", text(row(main, "Chain-Net"), R.id.known));
		// Chain-Net, at -50, is the first row and carries the near entry's password.
		assertEquals("chain-near", ((RowItem) list(main).getAdapter().getItem(0)).getPassword());
	}
}
