package gov.raldelio.fahc;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * FaHCApp
 * 
 * Our global state.  So far we only track a handle to Google Analytics.
 */

public class FaHCApp extends Application {

	private Tracker mTracker = null;
		
	/**
	 * Synchronized getTracker method.
	 * 
	 * @return The application's Tracker object.
	 */
	synchronized Tracker getTracker() {
		// Built lazily once. Synchronized so that concurrent first callers share a single Tracker.
		if (mTracker == null) {
			// Check that Google Play Services is available on first run.
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS) {
				Utility.log(Log.WARN, "FaHC App", 
						"Google Play Services not available");
			}

			// Register our Tracker w/the Analytics service.
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			
			if (Utility.inProduction()) {
				analytics.getLogger().setLogLevel(Logger.LogLevel.ERROR);
			} else {
				// Outside production, logging is verbose and dry run is on, so hits are built but
				// never sent.
				analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
						
				// Throw event data away.
				analytics.setDryRun(true);
			}
			
			// Create the Tracker object.
			mTracker = analytics.newTracker(R.xml.app_tracker);
		}

		// Hand it back.
		return mTracker;
	}
}
