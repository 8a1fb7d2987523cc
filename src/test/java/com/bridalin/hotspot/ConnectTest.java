package com.bridalin.hotspot;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.widget.EditText;

import com.bridalin.hotspot.model.Network;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConnectTest extends Phone {

	@Test
	public void joinsAndStoresANewNetwork() {
		scan(net("Other", "[ESS]", -30), net("Connect-Net", "[WPA2-PSK-CCMP][ESS]", -50));
		Intent intent = new Intent(app, ConnectActivity.class).putExtra("ssid", "Connect-Net");
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
		answerEula(AlertDialog.BUTTON_POSITIVE);
		((EditText) connect.findViewById(R.id.connectPass)).setText("connect-pass");
		connect.findViewById(R.id.bttnOK).performClick();
		connectTo("Connect-Net");
		supplicant(SupplicantState.COMPLETED, -1);

		Network saved = stored(0);
		assertEquals("\"Connect-Net\"", saved.getSsid());
		assertEquals("connect-pass", saved.getPassword());
		assertEquals("[WPA2-PSK-CCMP][ESS]", saved.getAuthType());
		assertTrue(saved.getDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
