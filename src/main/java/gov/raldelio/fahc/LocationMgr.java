package gov.raldelio.fahc;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * A process-wide singleton that keeps the last latitude and longitude, from its own updates or
 * from getLastKnownLocation. Nothing here is synchronized.
 */
public class LocationMgr implements LocationListener
{
	private static final String TAG = "LocationMgr";
	private static LocationMgr sInstance = null;
	private LocationManager mLocMgr = null;  
	private String mProvider = null;
	private double mLatitude = 0.0;
	private double mLongitude = 0.0;
	
	/** Mock provider and location used when not running on an actual device. */
	private static final String MOCK_PROVIDER_NAME = "network";
	private static final double MOCK_LATITUDE = 38.6448;
	private static final double MOCK_LONGITUDE = -78.90967;
	// TODO: this should probably be an environment variable instead of just being hard-coded into the software.

	/** Instantiate a new LocationMgr.  Initialization happens in getInstance(). */
	private LocationMgr()
	{
		super();
	}
	
	/**
	 * Only the first call's context matters. If the first call passes null, as getInstance() does,
	 * the instance keeps no LocationManager and later calls with a context do not initialize it.
	 */
	public static LocationMgr getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new LocationMgr();
			sInstance.initialize(ctx);
		}
		return sInstance;
	}
	
	public static LocationMgr getInstance() {
		return getInstance(null);
	}
	
	private final void initialize(Context ctx) {
		if (ctx == null) {
			mLocMgr = null;
	        Utility.log(Log.WARN, TAG, "Attempt to initialize with a null context.");
	        return;
		}
		
		if (mLocMgr == null) {
			mLocMgr = (LocationManager) ctx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			
			// Set a provider.  If we're on the actual device (GPS working) then we want 
			// to use the most reliable service.  If we're on an emulator, then GPS
			// won't be active, and we want to ask for a mock location.
			if (Utility.usingDevice()) {
				// With enabledOnly true this returns null when no provider is enabled, and then no
				// updates are requested.
				mProvider = mLocMgr.getBestProvider(new Criteria(), true);
			} else {
				setMockLocation();
			}
	
			// Updates come at most every 100000 ms (100 s) and after at least 5000 m of movement.
			// Each one overwrites the stored coordinates through onLocationChanged.
			if (mProvider != null) {
				// Request updates at startup
				mLocMgr.requestLocationUpdates(mProvider, 100000, 5000, this);
			}
			
		}
	}
	
	/** Set a mock location into the location manager to prevent the application from crashing on the emulator. */
	private void setMockLocation()
	{
		if (mLocMgr == null) {
			Utility.log(Log.ERROR, TAG, "LocationMgr not initialized.");
		} else {
			// Setting mProvider here makes initialize request updates from the mock provider.
			mProvider = MOCK_PROVIDER_NAME; 
			mLocMgr.addTestProvider(mProvider, 
					true,   // boolean requiresNetwork, 
					false,  // boolean requiresSatellite, 
					false,  // boolean requiresCell, 
					false,  // boolean hasMonetaryCost, 
					false,  // boolean supportsAltitude, 
					false,  // boolean supportsSpeed, 
					false,  // boolean supportsBearing, 
					Criteria.POWER_LOW, // int powerRequirement, 
					Criteria.ACCURACY_FINE  // int accuracy
			);
	
			mLocMgr.setTestProviderEnabled(mProvider, true); 
			mLocMgr.setTestProviderStatus(mProvider, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
	
			// Need to generate a location to go with the mock provider to make it look like GPS.
			// Initializing against the mock provider name allows us to pick up the source / provider from the
			// actual location instead of having to reset them (or not reset them and thereby effectively
			// overwriting the latitude and longitude).
			Location location = new Location(mProvider);
	
			// The fix is stamped with the current time and 500 m accuracy so it reads as a fresh
			// location.
			location.setLatitude(MOCK_LATITUDE);
			location.setLongitude(MOCK_LONGITUDE);
			location.setTime(System.currentTimeMillis());
			location.setAccuracy(500.0f);
			
			// Work-around: mark the location as complete where the platform provides makeComplete().
			try
			{
			    // Looked up by reflection so the code still runs where makeComplete does not
			    // exist. Any failure is ignored and the location is set as built.
			    Method locationJellyBeanFixMethod = Location.class.getMethod("makeComplete");
			    if (locationJellyBeanFixMethod != null) {
			        locationJellyBeanFixMethod.invoke(location);			    	
			    }
			}
			catch(Exception ex)
			{
				// ignore errors
			}
			
			mLocMgr.setTestProviderLocation(mProvider, location); 
		}
	}
			
	/**
	 * Make a best guess to the device's location.
	 */
	public boolean getUserLocation() {
		if (mLocMgr == null) {
			Utility.log(Log.ERROR, TAG, "LocationMgr not initialized.");
			return false;
		} else {
			boolean ret = true;
			try
			{
				// A null last location makes the next line throw NullPointerException, which is
				// caught below and leaves the earlier values in place.
				Location currentLoc = mLocMgr.getLastKnownLocation(mProvider);
				mLatitude = currentLoc.getLatitude();
				mLongitude = currentLoc.getLongitude();
			}
			catch (Throwable t)
			{
				// TODO: maybe add retries?
				// lastKnownLocation null or some other error; fall back to any previously received location
				Utility.log(Log.WARN, TAG, "Unable to determine last known location");
				// Failure is reported when either stored coordinate is exactly 0.0, the initial
				// value. Stored values such as (38.64, -78.91) from an earlier update still return
				// true.
				if ((mLatitude == 0.0) || (mLongitude == 0.0))
				{
					ret = false;
				}
			}
			return ret;
		}
	}

	/**
	 * Get the last known latitude estimate.
	 * @return User's latitude, or +0.0 if no location is known.
	 */
	public double getLatitude() {
		// TODO: should this test that mLocMgr != null?
		return mLatitude;
	}

	/**
	 * Get the last known longitude estimate.
	 * @return User's longitude, or +0.0 if no location is known.
	 */
	public double getLongitude() {
		// TODO: should this test that mLocMgr != null?
		return mLongitude;
	}

	/** ------------------------------------------------------
	 * LocationListener hooks 
	 * ------------------------------------------------------ */
	
	@Override
	public void onLocationChanged(Location loc) {
		// Called by the LocationManager for the updates requested in initialize.
		mLatitude = loc.getLatitude();
		mLongitude = loc.getLongitude();
        Utility.log(Log.DEBUG, TAG, "Got a location: (" + mLatitude + ", " + mLongitude + ")");
	}
	
	@Override
	public void onProviderDisabled(String provider) {
        Utility.log(Log.WARN, TAG, "Provider [" + provider + "] disabled.");
	}
	
	@Override
	public void onProviderEnabled(String provider) {
        Utility.log(Log.DEBUG, TAG, "Provider [" + provider + "] enabled.");
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
        Utility.log(Log.DEBUG, TAG, "Provider [" + provider + "] status change: " + status);
	}
}
