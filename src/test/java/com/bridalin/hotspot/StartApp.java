package com.bridalin.hotspot;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app here, as the README says: the phone has Wi-Fi on and joined to one of a few
 * networks, and a location; MainActivity is launched and what its screen shows is printed.
 */
public class StartApp extends Phone {

	@Test
	public void showFirstScreen() {
		scan(net("HomeNet", "[WPA2-PSK-CCMP][ESS]", -40), net("Cafe Free", "[ESS]", -60),
				net("Office", "[WEP][ESS]", -85));
		connectTo("HomeNet");
		MainActivity main = launch().get();
		locate(44.8176, 20.4633);

		StringBuilder screen = new StringBuilder("\n==== " + main.getTitle() + " ====\n");
		ListView list = list(main);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			screen.append(String.format("%-12s %-15s %s%n", text(row, R.id.ssid), text(row, R.id.known),
					text(row, R.id.categoryName)));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) dialog;
				screen.append("---- dialog: ").append(shadowOf(alert).getTitle()).append(" ----\n")
						.append(shadowOf(alert).getMessage()).append("\n[")
						.append(alert.getButton(AlertDialog.BUTTON_POSITIVE).getText()).append("] [")
						.append(alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText()).append("]\n");
			}
		}
		System.out.println(screen);
	}
}
