package gov.raldelio.fahc;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * AndroidGeocoder
 * 
 * Implementation of a geocoder based on the geocoder built in to the
 * device's firmware (android.location.Geocoder).
 *
 */

public class AndroidGeocoder extends GeocoderImpl {

	private static final String TAG = "AndroidGeocoder";

	private Geocoder fGeocoder;

	public AndroidGeocoder(Context context) {
		fGeocoder = new Geocoder(context);
	}

	/**
	 * Ask the native geocoder for at most fMaxSuggestions matches.
	 * 
	 * @return The number of results, or GEOCODE_ERROR when the native
	 * geocoder can't answer (no backend service or no network).
	 */
	@Override
	public int geocode(String locationDescription) {

		getResults().clear();

		List<Address> addresses;
		try {
			addresses = fGeocoder.getFromLocationName(preprocess(locationDescription), fMaxSuggestions);
		} catch (IOException e) {
			Utility.log(Log.WARN, TAG, "Native geocoder failed: " + e.getMessage());
			return GEOCODE_ERROR;
		}

		for (Address address : addresses) {
			// Name the result from its address lines, as Google formats it, without the
			// trailing ", USA".
			StringBuilder name = new StringBuilder();
			for (int line = 0; line <= address.getMaxAddressLineIndex(); line++) {
				if (line > 0) {
					name.append(", ");
				}
				name.append(address.getAddressLine(line));
			}
			getResults().add(new GeocodeResult(name.toString().replaceFirst(", USA$", ""),
					address.getLatitude(), address.getLongitude()));
		}

		return getResults().size();
	}
}
