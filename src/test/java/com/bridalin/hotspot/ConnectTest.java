/*
 * Drives ConnectActivity through a join with a typed password while the phone already holds an
 * older configuration for the network and is connected elsewhere. Checks that one configuration
 * remains, with the new key and enabled, that only a completed connection to this very network
 * produces a toast, and that the network is then saved locally with its capabilities and time.
 */
package com.bridalin.hotspot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.widget.EditText;

import com.bridalin.hotspot.model.Network;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ConnectTest extends Phone {

	@Test
	public void joinsAndStoresANewNetwork() {
		scan(net("Other", "[ESS]", -30), net("Connect-Net", "[WPA2-PSK-CCMP][ESS]", -50));
		Intent intent = new Intent(app, ConnectActivity.class).putExtra("ssid", "Connect-Net");
		ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class, intent).setup();
		ConnectActivity connect = controller.get();
		// The licence dialog also appears on this screen and must be accepted first.
		answerEula(AlertDialog.BUTTON_POSITIVE);
		// The phone knows the network with an older key. It completes a connection to another network
		// before OK, and the screen is paused once.
		remember("Connect-Net");
		connectTo("Other");
		supplicant(SupplicantState.COMPLETED, -1);
		controller.pause().resume();
		((EditText) connect.findViewById(R.id.connectPass)).setText("connect-pass");
		connect.findViewById(R.id.bttnOK).performClick();

		// The remembered configuration was replaced or updated, not duplicated: one entry only.
		assertEquals(1, wifi.getConfiguredNetworks().size());
		WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"connect-pass\"", joined.preSharedKey);
		assertTrue(shadowOf(wifi).isNetworkEnabled(joined.networkId));
		// Authentication in progress must not count as a wrong password.
		supplicant(SupplicantState.AUTHENTICATING, -1);
		assertFalse(ShadowToast.showedToast("Wrong password, please try again."));
		connectTo("Connect-Net");
		// Counted from here so that only the toast caused by completing this connection is
		// measured.
		int toasts = ShadowToast.shownToastCount();
		supplicant(SupplicantState.COMPLETED, -1);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		// The new row is read back under id 0.
		Network saved = stored(0);
		// The saved SSID keeps the quotes of the connection info, unlike rows stored by the sync.
		assertEquals("\"Connect-Net\"", saved.getSsid());
		assertEquals("connect-pass", saved.getPassword());
		assertEquals("[WPA2-PSK-CCMP][ESS]", saved.getAuthType());
		assertTrue(saved.getDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
