package gov.raldelio.fahc;

import android.content.Context;
import android.location.Geocoder;
import android.util.Log;

/**
 * GeocodeMgr
 * 
 * This singleton class manages the details of our geocoding.  It uses a
 * geocoding implementation class to actually do the work, and the code to
 * dispatch to the geocoder is loosely modeled after the GoF Bridge design 
 * pattern.
 * 
 * Our client should call initContext() first so that we will be able to 
 * dynamically determine at runtime what implementation of a geocoder to use.
 * As it currently stands, if the Android GUI app is running on a physical 
 * device, then we will use the geocoder built in to the firmware.  Otherwise, 
 * if a network connection is available, we will geocode via a call to the 
 * Google Maps API.
 *
 */

public class GeocodeMgr {

	public static final int DEFAULT_SUGGESTIONS = 4;
	/**
	 * Cap applied by setMaxSuggestions. For example, a request for 25 becomes 10.
	 */
	public static final int MAX_SUGGESTIONS = 10;

	/**
	 * Equal to GeocoderImpl.GEOCODE_ERROR (-1), so implementation counts can be compared against
	 * it directly.
	 */
	public static final int GEOCODE_FAIL = -1;
	public static final int GEOCODE_SUCCESS = 0;

	private static final String TAG = "GeocodeMgr";

	// Singleton geocoder.
	private static GeocodeMgr sInstance = null;
	
	// We delegate actual geocoding to this object.
	private static GeocoderImpl sGeocoderImpl = null;
	
	// This will need to be initialized by our client.  --> Typically set to
	// the Android app's context.
	private static Context sContext = null;

	// Number of results returned by our last geocode request.
	private int mNumResults = GEOCODE_FAIL;

	/**
	 * Private constructor for this singleton class.  The implementation of the
	 * actual code to geocode is decided at runtime; however, it is technically
	 * in another class generally called a GeocoderImpl.
	 *
	 */
	private GeocodeMgr() {
		// The implementation is chosen once, when the first instance is built. sContext must
		// already be set, because HybridGeocoder receives it. Later initContext calls do not
		// change the choice.
		if (isNativeGeocoderPresent()) {
			sGeocoderImpl = new HybridGeocoder(sContext);
		} else {
			// Fall back to geocoding via a call to the Google Maps API,
			// which needs network connectivity.
			Utility.log(Log.INFO, TAG, "No native geocoder present; using Google web-based API.");
			sGeocoderImpl = new GoogleGeocoder();
		}
	}

	/**
	 * Mandatory initialization code to pass in our app's context.  Without
	 * this step we can't decide at runtime how to geocode a given address.
	 * 
	 * @param appContext
	 */
	public static void initContext(Context appContext) {
		sContext = appContext;
	}

	/**
	 * Singleton access to this class.
	 * 
	 * @return A GeocodeMgr object for chaining method calls.
	 */
	static public GeocodeMgr getInstance() {
		// If our client hasn't yet initialized our static context variable,
		// there's nothing that we can do.
		if (sContext == null) {
			// Callers must expect null until initContext has been called.
			return null;
		}

		if (sInstance == null){
			sInstance = new GeocodeMgr();
		}

		return sInstance;
	}

	/**
	 * Does this device implement a native geocoder?
	 * 
	 * @return True if it does, or false if it does not.
	 */
	private static boolean isNativeGeocoderPresent() {
		boolean isGeocoderPresent = false;

		// Any non-emulator device should have a native geocoder.
		// Note: This feature does *not* indicate that a *network* geocoder
		// is available (see this Javadoc snippet):
		//       "Not all implementations present on the device at any given
		//        time will be able to return results. This implementation must
		//        be present, but the device may not be able to geocode
		//        addresses if, for example, it has no network connectivity."
		if (Utility.usingDevice()) {
			// It would be nice to simply call Geocoder.isPresent() here...
			// ...but that doesn't work on devices that don't support the
			// isPresent() API.
			isGeocoderPresent = true;

			// If the reflective call fails for any reason, including a missing method, the result
			// stays true. A device is then treated as having a native geocoder.
			try {
				// Indirect call to Geocoder.isPresent(), which was introduced
				// in API Level 9 (Gingerbread 2.3).
				isGeocoderPresent = 
						((Boolean) Geocoder.class.getMethod("isPresent").invoke(null)).booleanValue();
			} catch (Exception e) {
			}
		}

		return isGeocoderPresent;
	}

	/**
	 * Set the number of candidates suggested by the geocoder.
	 * 
	 * @param suggestions The max number of results returned.
	 */
	public void setMaxSuggestions(int suggestions) {
		// sGeocoderImpl has to be initialized by the constructor.
		sGeocoderImpl.setMaxSuggestions(Math.min(suggestions, MAX_SUGGESTIONS));
	}

	/**
	 * Geocode a location description.
	 * 
	 * @param locationDescription  Everything from an ad-hoc locale name
	 * to a ZIP code to an exact street address.
	 * 
	 * @return GEOCODE_SUCCESS on success or GEOCODE_FAIL on failure.
	 */
	public int geocode(String locationDescription) {
		
		int status = GEOCODE_FAIL;
		
		try {
			// If the implementation throws, GEOCODE_FAIL is returned and mNumResults keeps its
			// earlier value.
			mNumResults = sGeocoderImpl.geocode(locationDescription);
		} catch (Throwable e) {
			// sweep under the rug
			return status;
		}

		// Zero results still count as success. Only -1 is a failure.
		if (mNumResults != GEOCODE_FAIL) {
			status = GEOCODE_SUCCESS;
		}

		return status;
	}

	/**
	 * Get the number of results returned by the last geocode() request.
	 * 
	 * @return The number of suggestions provided.  If no request has been 
	 * made yet, return a negative number.
	 */
	public int getNumResults() {
		// Returns -1 until the first request has been made.
		return mNumResults >= 0 ? mNumResults : GEOCODE_FAIL; 
	}

	/**
	 * Get one of the suggestions made by the geocoder.
	 * 
	 * @param resultIndex  A zero-based index to a specific result.
	 * @return The desired geocode result, or null if resultIndex is out of
	 * bounds.
	 */
	public GeocodeResult getResult(int resultIndex) {
		GeocodeResult result = null;

		try {
			// An out-of-range index throws in GeocoderImpl and becomes null here.
			result = sGeocoderImpl.getResult(resultIndex);
		} catch (Throwable e) {
			// sweep under the rug
		}

		return result;
	}
}
