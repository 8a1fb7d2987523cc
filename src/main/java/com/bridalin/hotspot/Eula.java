/*
 * Shows the licence dialog each time show() is called until the user accepts once. The acceptance
 * flag is kept in the app's private preferences file named by MainActivity.PREFS_NAME, so every
 * other reader of that file sees it too.
 */
package com.bridalin.hotspot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * The licence agreement. It is shown until the user accepts it; the acceptance is kept in the
 * preferences, and refusing it closes the activity.
 */
public class Eula {

	/**
	 * Preference key of the acceptance flag; a missing key reads as not accepted.
	 */
	private static final String PREF_EULA_ACCEPTED = "eula.accepted";
	private Activity mActivity;

	public Eula(Activity context) {
		mActivity = context;
	}

	public void show() {
		final SharedPreferences prefs = mActivity.getSharedPreferences(
				MainActivity.PREFS_NAME, Activity.MODE_PRIVATE);
		// Already accepted: no dialog at all, so show() can be called on every launch.
		if (prefs.getBoolean(PREF_EULA_ACCEPTED, false))
			return;

		// Not cancelable, so Back or a touch outside cannot close it without one of the two
		// answers.
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.eula_title)
				.setMessage(R.string.eula)
				.setCancelable(false)
				.setPositiveButton(R.string.eula_accept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// commit() writes at once and returns after the write, so the flag
								// is set before the dialog closes.
								prefs.edit().putBoolean(PREF_EULA_ACCEPTED, true)
										.commit();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.eula_refuse,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Refusing leaves the flag false, so the dialog comes back on the
								// next show().
								mActivity.finish();
							}
						}).show();
	}
}
