/*
 * Obtains a single location fix and publishes it in the static thisLocation field, seeded with the
 * last known GPS or network position. registerListener shows a cancellable progress dialog, posts
 * the provider check that requests updates, and schedules the optional userCancel runnable 30
 * seconds later. The first non-null fix stores the location, runs callBack and tears everything
 * down through unregisterListener.
 */
package ssh.project.metrorex.sensors;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import ssh.project.metrorex.utils.LanguagePack;

public class MyGPS {
	public static Location thisLocation = null;

	private LocationManager locManager;
	private LocationListener locListener;

	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	Context ctx;
	Handler handler;
	Runnable callBack;
	Runnable runnable;
	Runnable cancel;
	private ProgressDialog pd;

	Runnable userCancel;

	public MyGPS(Context ctx, Runnable callBack, final Runnable alert,
			Runnable userCancel, Runnable cancel) {
		this.locListener = new MyLocationListener();

		this.ctx = ctx;
		this.callBack = callBack;
		this.cancel = cancel;
		this.userCancel = userCancel;

		locManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		thisLocation = locManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Punem si un get dupa Network Provider. Ca sa nu am nevoie sa le
		// verific pe amanduoua...
		if (thisLocation == null)
			thisLocation = locManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Handler binds to the constructing thread's Looper, so the object must be built on such a
		// thread; every posted runnable runs there.
		handler = new Handler();

		runnable = new Runnable() {

			public void run() {
				try {
					gps_enabled = locManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception ex) {
				}
				try {
					network_enabled = locManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} catch (Exception ex) {
				}

				// GPS is preferred over network; updates come with no minimum time and a minimum
				// move of 100 metres.
				if (gps_enabled) {
					locManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 100, locListener);
				} else if (network_enabled) {
					locManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 100,
							locListener);
				} else if (gpsDisabled() && alert != null) {
					alert.run();
				}
			}

		};

	}

	public MyGPS(Context ctx, Runnable callBack) {
		this(ctx, callBack, null, null, null);
	}

	public boolean gpsDisabled() {
		return !gps_enabled && !network_enabled;
	}

	public void registerListener() {
		pd = ProgressDialog.show(ctx,
				LanguagePack.languageGPSSearching.get(LanguagePack.language),
				LanguagePack.languageGPSHint.get(LanguagePack.language), true,
				true, new DialogInterface.OnCancelListener() {

					// Cancelling the dialog clears pd so a later unregisterListener does not
					// dismiss it again.
					public void onCancel(DialogInterface dialog) {
						pd = null;
						handler.post(cancel);
					}
				});

		handler.post(runnable);
		if (userCancel != null)
			handler.postAtTime(userCancel,
					SystemClock.uptimeMillis() + 30000L);
	}

	/**
	 * Dismisses the dialog if still shown, drops the 30-second timeout and stops location updates.
	 */
	public void unregisterListener() {

		if (pd != null)
			pd.dismiss();

		if (userCancel != null)
			handler.removeCallbacks(userCancel);

		locManager.removeUpdates(locListener);
	}

	private class MyLocationListener implements LocationListener {

		/**
		 * Updates are removed before callBack runs, so only the first fix is delivered.
		 */
		public void onLocationChanged(Location location) {
			Log.d("done", "done");
			if (location != null) {
				locManager.removeUpdates(locListener);
				thisLocation = location;
				callBack.run();
				Log.d("Location", "found " + location.getLatitude() + " "
						+ location.getLongitude());
				unregisterListener();

				if (userCancel != null)
					handler.removeCallbacks(userCancel);

			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}
}
