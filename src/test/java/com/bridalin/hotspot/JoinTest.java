/*
 * Checks how MainActivity joins networks and reacts to supplicant broadcasts. A tap on a row
 * configures and enables the network; an authentication error after a tap offers a password
 * correction, and without a tap moves on to the next stored network; a completed connection
 * without internet is dropped. The dialogs for typing a password and picking a stored SSID are
 * checked too, and the shadow below lets the drop be seen.
 */
package com.bridalin.hotspot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

@Config(shadows = JoinTest.DisconnectingWifiManager.class)
public class JoinTest extends Phone {

	/** Records the app's disconnect, which Robolectric's WifiManager does not. */
	@Implements(WifiManager.class)
	public static class DisconnectingWifiManager extends ShadowWifiManager {
		/**
		 * Static, so it keeps its value across tests; a test that reads it must clear it first.
		 */
		static boolean disconnected;

		@Implementation
		protected boolean disconnect() {
			disconnected = true;
			// Reports success, so the app carries on as if the link was dropped.
			return true;
		}
	}

	/**
	 * First configuration whose SSID matches once quoted, or null if none.
	 */
	private WifiConfiguration configured(String ssid) {
		WifiConfiguration found = null;
		for (WifiConfiguration c : wifi.getConfiguredNetworks())
			if (c.SSID.equals("\"" + ssid + "\"") && found == null)
				found = c;
		return found;
	}

	@Test
	public void tapOnAnOpenNetworkJoinsIt() {
		scan(net("Open-Cafe", "[ESS]", -60));
		MainActivity main = start();
		tap(main, "Open-Cafe");

		// A progress dialog titled with the SSID shows while joining.
		assertEquals("Connecting to Open-Cafe", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(1, wifi.getConfiguredNetworks().size());
		WifiConfiguration open = configured("Open-Cafe");
		// An open network is configured with no key management and enabled.
		assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertTrue(shadowOf(wifi).isNetworkEnabled(open.networkId));
	}

	@Test
	public void tapOnAKnownNetworkJoinsWithItsKeyAndAWrongKeyOffersAChange() {
		store(4, "Wep-Net", "it'sakey1234", "44.81", "20.46", "Home", 1);
		scan(net("Wep-Net", "[WEP][ESS]", -60));
		MainActivity main = start();
		// A fix at the stored coordinates lets the stored entry match, so the tap uses its key.
		locate(44.81, 20.46);
		tap(main, "Wep-Net");
		// Phone.store always records a WPA2 auth type, so the scan's [WEP] capabilities decide
		// that the key, apostrophe included, goes into WEP slot 0.
		assertEquals("\"it'sakey1234\"", configured("Wep-Net").wepKeys[0]);

		// A disconnect carrying an authentication error after a tap counts as a wrong password.
		supplicant(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
		Dialog wrong = ShadowDialog.getLatestDialog();
		assertEquals("Wrong Password", ((TextView) wrong.findViewById(R.id.title)).getText().toString());
		wrong.findViewById(R.id.connect).performClick();
		Intent change = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), change.getComponent().getClassName());
		// Correcting opens ShareActivity in password mode with the SSID and the stored entry's id
		// 4.
		assertTrue(change.getBooleanExtra("changePass", false));
		assertEquals("Wep-Net", change.getStringExtra("name"));
		assertEquals(4, change.getIntExtra("shareId", 0));
	}

	@Test
	public void aFailedKeyWithoutATapTriesTheNextStoredNetwork() {
		store(5, "Auto-A", "auto-a-pass", "44.81", "20.46", "Home", 1);
		store(6, "Auto-B", "auto-b-pass", "44.81", "20.46", "Home", 1);
		scan(net("Auto-A", "[WPA2-PSK-CCMP][ESS]", -50), net("Auto-B", "[WPA2-PSK-CCMP][ESS]", -60));
		// No tap and no location fix: the join starts on its own.
		start();
		// Each authentication failure must leave the next stored network configured: Auto-A after
		// the first, Auto-B after the second.
		supplicant(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
		assertEquals("\"auto-a-pass\"", configured("Auto-A").preSharedKey);
		supplicant(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
		assertEquals("\"auto-b-pass\"", configured("Auto-B").preSharedKey);
	}

	@Test
	public void tapOnTheConnectedNetworkWithoutAPasswordSaysSo() {
		scan(net("Here", "[WPA2-PSK-CCMP][ESS]", -40));
		// Connected to Here, which has no stored entry, so there is no password to show.
		connectTo("Here");
		tap(start(), "Here");
		assertEquals("Password is not available.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCompletedConnectionWithoutInternetIsDropped() {
		// Reset because the flag is static and may carry a value from an earlier test.
		DisconnectingWifiManager.disconnected = false;
		scan(net("Here", "[ESS]", -40));
		start();
		connectTo("Here");
		// The connection completes but nothing confirms internet, so the app must disconnect.
		supplicant(SupplicantState.COMPLETED, -1);
		assertTrue(DisconnectingWifiManager.disconnected);
	}

	@Test
	public void authenticatingIsNotCalledAWrongPassword() {
		start();
		supplicant(SupplicantState.AUTHENTICATING, -1);
		// A progress state gives only this notice, not the wrong-password dialog.
		assertEquals("Authenticating...please wait", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectDialogJoinsWithTheTypedPassword() {
		scan(net("Dialog-Net", "[WPA2-PSK-CCMP][ESS]", -40));
		remember("Dialog-Net");
		connectTo("Dialog-Net");
		MainActivity main = start();
		// Dialog 0 is the connect dialog, filled with the network currently connected.
		main.showDialog(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Dialog-Net", ((TextView) dialog.findViewById(R.id.connectSsid)).getText().toString());
		((EditText) dialog.findViewById(R.id.connectPass)).setText("typed-pass");
		// The typed key replaces the remembered configuration's, and the network is enabled.
		dialog.findViewById(R.id.bttnOK).performClick();

		WifiConfiguration joined = configured("Dialog-Net");
		assertEquals("\"typed-pass\"", joined.preSharedKey);
		assertTrue(shadowOf(wifi).isNetworkEnabled(joined.networkId));
	}

	@Test
	public void selectSsidDialogListsTheEntriesLastLoaded() {
		store(7, "Pick-Net", "pick-one", "44.81", "20.46", "Home", 1);
		store(8, "Pick-Net", "pick-two", "44.90", "20.50", "Home", 1);
		scan(net("Other-Net", "[ESS]", -40), net("Pick-Net", "[WPA2-PSK-CCMP][ESS]", -60));
		AlertDialog pick = (AlertDialog) start().selectSSIDDialog();
		// Built from what the list loaded at start; two items are expected, the second being
		// Pick-Net.
		assertEquals(2, pick.getListView().getAdapter().getCount());
		assertEquals("Pick-Net", pick.getListView().getAdapter().getItem(1));
	}
}
