/*
 * Stand-in for Google Play Services' old LocationClient, which no package registry serves. It
 * answers from Android's LocationManager: it counts as connected once a location is known, and
 * the last location is the newest last known location of any provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

public class LocationClient {

	private final LocationManager locationManager;
	private final ConnectionCallbacks callbacks;
	private android.location.LocationListener firstFix;

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	/** Reports onConnected later, on the main thread, as soon as a location is known. */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (getLastLocation() != null) {
					callbacks.onConnected(null);
					return;
				}
				firstFix = new android.location.LocationListener() {
					public void onLocationChanged(Location location) {
						locationManager.removeUpdates(this);
						callbacks.onConnected(null);
					}
				};
				for (String provider : locationManager.getProviders(true))
					locationManager.requestLocationUpdates(provider, 0, 0,
							firstFix, Looper.getMainLooper());
			}
		});
	}

	/** Stops waiting for a first location. */
	public void disconnect() {
		if (firstFix != null)
			locationManager.removeUpdates(firstFix);
	}

	public Location getLastLocation() {
		Location newest = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null
					&& (newest == null || location.getTime() > newest.getTime()))
				newest = location;
		}
		return newest;
	}
}
