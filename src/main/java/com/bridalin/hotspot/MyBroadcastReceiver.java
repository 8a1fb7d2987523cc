/*
 * Starts MyWiFiService for every broadcast delivered here, without checking the intent's action or
 * extras.
 */
package com.bridalin.hotspot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent startServiceIntent = new Intent(context, MyWiFiService.class);
		context.startService(startServiceIntent);
	}

}
