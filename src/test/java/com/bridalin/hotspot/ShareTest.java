/*
 * Covers ShareActivity end to end: opening it from a dialog in MainActivity, picking a category,
 * joining the network with a typed password, sending the share, category change or password change
 * to the server, and leaving through an exit intent to MainActivity. Results are read back both
 * from the server with onServer and from the local database with stored. Category positions reach
 * the server as ids one higher in these tests: position 0 gives "1", 1 gives "2", 2 gives "3".
 */
package com.bridalin.hotspot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends Phone {

	private ShareActivity open(Intent intent) {
		// setup() then idle(), so the category request's result has reached the list before the
		// test uses it.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		idle();
		return share;
	}

	private void join(ShareActivity share, String ssid, String password) {
		((EditText) share.findViewById(R.id.password)).setText(password);
		// This click must join: a configuration with the typed key must exist afterwards.
		share.findViewById(R.id.cancelBttn).performClick();
		boolean keyed = false;
		// Accepts the key either as a WPA key or in WEP slot 0, so one helper serves both kinds.
		for (WifiConfiguration c : wifi.getConfiguredNetworks())
			keyed |= c.SSID.equals("\"" + ssid + "\"") && (("\"" + password + "\"").equals(c.preSharedKey)
					|| ("\"" + password + "\"").equals(c.wepKeys[0]));
		assertTrue(keyed);
		// The connection then completes without internet, which the activity reports with a toast.
		connectTo(ssid);
		supplicant(SupplicantState.COMPLETED, -1);
		assertTrue(ShadowToast.showedToast("Connected but problem with internet."));
	}

	private void assertExits(ShareActivity share) {
		Intent exit = shadowOf(share).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("EXIT", false));
		// Masked, since the intent may carry other flags too.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A MainActivity given the exit intent must finish at once.
		assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
	}

	@Test
	public void shareANewNetwork() throws Exception {
		scan(net("Share-Net", "[WPA2-PSK-CCMP][ESS]", -45));
		MainActivity main = start();
		// Share-Net has a key and no stored entry, so the tap offers sharing; the dialog's connect
		// button starts ShareActivity.
		tap(main, "Share-Net");
		ShadowDialog.getLatestDialog().findViewById(R.id.connect).performClick();
		ShareActivity share = open(shadowOf(main).getNextStartedActivity());

		share.findViewById(R.id.btnCategory).performClick();
		ListView categories = (ListView) share.findViewById(R.id.lv);
		// Five categories from the server.
		assertEquals(5, categories.getAdapter().getCount());
		// Position 1 must arrive on the server as category_id "2".
		categories.performItemClick(null, 1, 1);
		join(share, "Share-Net", "s3cret-pass");
		// Once joined, the connect button sends the share.
		share.findViewById(R.id.connect).performClick();
		idle();

		Dialog shared = ShadowDialog.getLatestDialog();
		assertEquals("Shared HotSpot", text(shared.getWindow().getDecorView(), R.id.title));
		JSONObject record = onServer("Share-Net");
		assertEquals("s3cret-pass", record.getString("password"));
		assertEquals("2", record.getString("category_id"));
		// The full capabilities text is sent as the auth type.
		assertEquals("[WPA2-PSK-CCMP][ESS]", record.getString("auth_type"));

		shared.findViewById(R.id.close).performClick();
		idle();
		// Only closing the result dialog writes the local row, under the id the server gave.
		assertEquals("s3cret-pass", stored(record.getInt("id")).getPassword());
		assertExits(share);
	}

	@Test
	public void sharingAHomeNetworkSavesIt() throws Exception {
		scan(net("Home-Net", "[WEP][ESS]", -45));
		start();
		// Started directly with an empty password and WEP capabilities, not through MainActivity's
		// dialog.
		ShareActivity share = open(new Intent(app, ShareActivity.class).putExtra("name", "Home-Net")
				.putExtra("password", "").putExtra("authType", "[WEP][ESS]"));
		((ListView) share.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		// Picking position 0 must turn the button's label into "Save".
		assertEquals("Save", ((Button) share.findViewById(R.id.connect)).getText().toString());
		join(share, "Home-Net", "home-pass");
		// Joining with the typed key leaves one configuration only.
		assertEquals(1, wifi.getConfiguredNetworks().size());
		share.findViewById(R.id.connect).performClick();
		idle();
		assertEquals("Saved HotSpot", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
		// Position 0 reaches the server as category_id "1".
		assertEquals("1", onServer("Home-Net").getString("category_id"));
	}

	@Test
	public void categoriesFetchedAsTheNetworkDropsComeFromTheCache() {
		start();
		// Only created: the category request is under way but its result is not delivered yet.
		ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class,
				new Intent(app, ShareActivity.class).putExtra("name", "Any").putExtra("password", "")).create();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network goes away before idle() delivers the result, yet five categories must
		// still be listed.
		shadowOf(cm).setActiveNetworkInfo(null);
		idle();
		assertEquals(5, ((ListView) share.get().findViewById(R.id.lv)).getAdapter().getCount());
	}

	@Test
	public void withoutCategoriesAPasswordCanStillBeChanged() {
		start();
		String categories = Constants.URL_CATEGORIES;
		// Points category requests elsewhere so they fail; restored in finally, since the static
		// field would otherwise carry over to later tests.
		Constants.URL_CATEGORIES = "http://127.0.0.1:9/";
		try {
			ShareActivity share = open(new Intent(app, ShareActivity.class).putExtra("name", "Pass-Net")
					.putExtra("password", "").putExtra("changePass", true));
			// Empty password: the press must only ask for one, even with no categories loaded.
			share.findViewById(R.id.connect).performClick();
		} finally {
			Constants.URL_CATEGORIES = categories;
		}
		assertEquals("Insert password.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeTheCategoryOfTheConnectedNetwork() throws Exception {
		// Shared by another user with category 2, so the app learns of it only from the server.
		int id = shareOnServer("Cat-Net", "cat-pass-1", 44.81, 20.46, 2);
		scan(net("Cat-Net", "[WPA2-PSK-CCMP][ESS]", -40));
		connectTo("Cat-Net");
		MainActivity main = start();
		// A fix at the shared coordinates lets the entry match the connected row.
		locate(44.81, 20.46);
		tap(main, "Cat-Net");
		Dialog ask = ShadowDialog.getLatestDialog();
		// Tapping the connected network that has an entry offers a category change.
		assertEquals("Change Category?", text(ask.getWindow().getDecorView(), R.id.title));
		ask.findViewById(R.id.connect).performClick();
		ShareActivity share = open(shadowOf(main).getNextStartedActivity());

		ListView categories = (ListView) share.findViewById(R.id.lv);
		// The list starts at the entry's current category, the name for id 2.
		assertEquals("Hotel/Restaurant/Cafe", ((CategoryAdapter) categories.getAdapter()).getCurrentCategory());
		// Position 2 maps to id 3, "Hospital" locally.
		categories.performItemClick(null, 2, 2);
		Button change = (Button) share.findViewById(R.id.connect);
		assertEquals("Change Category", change.getText().toString());
		change.performClick();
		idle();

		// Server and local row both change; the local row keeps the server's id.
		assertEquals("3", onServer("Cat-Net").getString("category_id"));
		assertEquals("Hospital", stored(id).getCategory());
		assertEquals(3, stored(id).getCatId());
		assertExits(share);
	}

	@Test
	public void correctAWrongPassword() throws Exception {
		int id = shareOnServer("Pass-Net", "old-pass-1", 44.81, 20.46, 5);
		scan(net("Pass-Net", "[WPA2-PSK-CCMP][ESS]", -50), net("Pass-Home", "[ESS]", -70));
		// Connected to another network, so the tap on Pass-Net starts a join with the old key.
		connectTo("Pass-Home");
		MainActivity main = start();
		locate(44.81, 20.46);
		tap(main, "Pass-Net");
		// The authentication error after the tap brings up the wrong-password dialog.
		supplicant(SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
		Dialog wrong = ShadowDialog.getLatestDialog();
		assertEquals("Wrong Password", text(wrong.getWindow().getDecorView(), R.id.title));
		wrong.findViewById(R.id.connect).performClick();
		ShareActivity share = open(shadowOf(main).getNextStartedActivity());

		join(share, "Pass-Net", "new-pass-2");
		Button save = (Button) share.findViewById(R.id.connect);
		// In password mode the button reads "Save Changes".
		assertEquals("Save Changes", save.getText().toString());
		save.performClick();
		idle();

		// The new key must be on the server and in the local row alike.
		assertEquals("new-pass-2", onServer("Pass-Net").getString("password"));
		assertEquals("new-pass-2", stored(id).getPassword());
		assertExits(share);
	}
}
