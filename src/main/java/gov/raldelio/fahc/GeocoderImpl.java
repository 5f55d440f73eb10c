package gov.raldelio.fahc;

import java.util.ArrayList;

/**
 * Base for geocoders. A subclass fills fResults and returns its size, and the list is kept until
 * the next request.
 */
public abstract class GeocoderImpl {
	
	public static final int DEFAULT_SUGGESTIONS = 4;
	
	public static final int GEOCODE_ERROR = -1;
	
	// Testing only --> Mock coordinates
	private static final double MOCK_LATITUDE = 38.6448;
	/**
	 * Canned results step 0.5 degrees from these values. Entry #1 is at 39.1448, -78.40967 and
	 * entry #2 at 39.6448, -77.90967.
	 */
	private static final double MOCK_LONGITUDE = -78.90967;

	// This controls whether we feed the user mock data if a network request
	// for data fails.
	private static boolean sUseCannedData = false;
	
	// Initially, set to DEFAULT_SUGGESTIONS; can be set by a calling object.
	protected int fMaxSuggestions = DEFAULT_SUGGESTIONS;
    
	/**
	 * The results of a geocode request.
	 */
	protected ArrayList<GeocodeResult> fResults = new ArrayList<GeocodeResult>();
	
	/**
	 * Does the geocoding.  The implementation is implementation-specific, and
	 * it is left to the derived class' implementation to decide how best to 
	 * use fMaxSuggestions.
	 * 
	 * @param locationDescription  A user-supplied location.  What constitutes
	 *                             a good or proper location is implementation-
	 *                             specific.
	 * @return The number of responses from the geocoder, or GEOCODE_ERROR on 
	 *                             failure.
	 */
	public abstract int geocode(String locationDescription);
	
	public ArrayList<GeocodeResult> getResults() {
		return fResults;
	}

	protected void setResults(ArrayList<GeocodeResult> results) {
		this.fResults = results;
	}

	/**
	 * Get a specific geocoding result.
	 * 
	 * @param resultIndex A zero-based index of the desired location.
	 * @return The result requested.
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public GeocodeResult getResult(int resultIndex)
			throws ArrayIndexOutOfBoundsException {

		// Only the upper bound is checked here. A negative index fails in ArrayList.get instead.
		if (resultIndex >= getResults().size()) {
			throw new ArrayIndexOutOfBoundsException();
		}

		return getResults().get(resultIndex);
	}

	/**
	 * Prepare an address for the implementation's geocoder.
	 * 
	 * @param givenAddress  The address to preprocess.
	 * @return The sanitized address with " USA" appended.
	 */
	protected String preprocess(String givenAddress) {
		// givenAddress must not be null, since trim() is called on it. The string argument lists
		// the punctuation handed to sanitize.
		String returnAddress = Utility.sanitize(givenAddress.trim(), " ,'.-", false);

		// Google Maps and the Android native geocoder perform better if the user string is
		// tacked on to "USA".
		return returnAddress + " USA";
	}

	/**
	 * Only ever used for testing purposes.  If a request to the server fails
	 * for whatever reason, and we're *not* in production, then just feed the
	 * caller some bogus data.
	 */
	protected void getCannedData() {
		// Appends to existing results rather than replacing them. This runs only outside
		// production when sUseCannedData is true, and nothing here sets it.
		if (!Utility.inProduction() && sUseCannedData == true) {
			for (int lcv = 0; lcv < 3; lcv++) {
				getResults().add(new GeocodeResult("Mock suggestion #" + lcv,
						MOCK_LATITUDE + (lcv * 0.5),
						MOCK_LONGITUDE + (lcv * 0.5)));
			}
		}
	}
	
	/**
	 * Configures the geocoder to return the given number of results (assuming 
	 * that there were a match that number of matches).
	 * 
	 * Keep in mind that this may not be supported exactly by a particular
	 * geocoding implementation class.
	 * 
	 * @param newMax  The number of results to return.
	 */
	public void setMaxSuggestions(int newMax) {
		// Zero or negative values are ignored and the previous maximum is kept.
		if (newMax > 0) {
			this.fMaxSuggestions = newMax;	
		}
	}
}
