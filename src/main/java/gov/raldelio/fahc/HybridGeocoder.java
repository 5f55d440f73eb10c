package gov.raldelio.fahc;

import android.content.Context;
import android.util.Log;

/**
 * Geocoder that combines multiple geocoding methods.  Tries to use the native Android geocoder
 * first, and falls back to hitting Google if that fails.
 * 
 */
public class HybridGeocoder extends GeocoderImpl
{
	private GoogleGeocoder fGoogleGeocoder;
    private AndroidGeocoder fAndroidGeocoder;

	private static final String TAG = "HybridGeocoder";
	
	/** Simple query that can almost certainly be geocoded. */
	private static final String TEST_QUERY = "Maryland";
	
	/** 
	 * Create both geocoders, disabling the native one if it fails a simple test query.
	 */
	public HybridGeocoder(Context context)
	{
		// Construction runs a real geocode of TEST_QUERY. Zero results or any exception disables
		// the native geocoder for the life of this instance.
		fGoogleGeocoder = new GoogleGeocoder();
		fAndroidGeocoder = new AndroidGeocoder(context);
		
		boolean success = testNativeGeocoder();
		if (!success) {
			fAndroidGeocoder = null;
			Utility.log(Log.INFO, TAG, "Disabling native Android geocoder because it failed a simple geocode test.");
		}
	}
	
	private boolean testNativeGeocoder() {
		int numResults = 0;
		try {
			numResults = fAndroidGeocoder.geocode(TEST_QUERY);
		} catch (Throwable t) {
		}
		return (numResults > 0);
	}
	
	@Override
	public void setMaxSuggestions(int numSuggestions) {
		// Forwarded to both geocoders so whichever one answers honours the same limit.
		super.setMaxSuggestions(numSuggestions);
		fGoogleGeocoder.setMaxSuggestions(numSuggestions);
		if (fAndroidGeocoder != null) {
			fAndroidGeocoder.setMaxSuggestions(numSuggestions);
		}
	}

	@Override
	public int geocode(String query) {
		int numResults;
		if (fAndroidGeocoder == null) {
			numResults = fGoogleGeocoder.geocode(query);
			setResults(fGoogleGeocoder.getResults());
		} else {
			// Try the native Android geocoder first.
			numResults = fAndroidGeocoder.geocode(query);
			// Only -1 triggers the fallback. Zero results from the native geocoder are returned
			// as-is without asking Google.
			if (numResults != GEOCODE_ERROR) {
				setResults(fAndroidGeocoder.getResults());
			} else {
				Utility.log(Log.WARN, TAG, "Error using native Android geocoder; using Google geocoder.");
				// Native Android geocoder backed up; fall back to Google.
				numResults = fGoogleGeocoder.geocode(query);
				setResults(fGoogleGeocoder.getResults());
			}
		}
		return numResults;
	}

}
