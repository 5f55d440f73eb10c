package gov.raldelio.fahc;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GoogleGeocoder
 * 
 * Implementation of a geocoder based on a remote call to the Google Maps API.
 * 
 * If for whatever reason we need to run on devices that are incapable of 
 * geocoding native, this is the way to go.
 *
 */

public class GoogleGeocoder extends GeocoderImpl{

	private static final String TAG = "GoogleGeocoder";
	
	// We always restrict our requests to the US
	private static final String US_REGION = "us";
	
	// Response format requested from the geocode API
	private static final String JSON_OUTPUT = "json";
	
	// This is the base URL for a geocode request; the bits unique to this
	// request are detailed in the JavaDoc for geocode() directly below.
	private static final String BASE_URL = "http://maps.googleapis.com/maps/api/geocode/";
	
	/**
	 * Send a request to Google to geocode a given string.  The request is
	 * made in the form:
	 * 
	 *     http://maps.googleapis.com/maps/api/geocode/json?address=<X>&region=us&sensor=true
	 *  
	 *  Where X is the requested location.  \--> This can be a summary like
	 *  Washington DC, or an exact street address, e.g. 1600 Pennsylvania Ave. 
	 * 
	 * @param locationDescription  A description of the location that we are 
	 * to geocode.
	 * 
	 * @return The number of results returned by Google Maps.  Zero is a valid
	 * number of results --> it means that Google couldn't and probably never
	 * will geocode what we said.
	 */
	@Override
	public int geocode(String locationDescription) {
		
		// For a preprocessed address "Washington+DC+USA", the URL is BASE_URL +
		// "json?&address=Washington+DC+USA&region=us&sensor=true".
		String query = 
				BASE_URL + 
				JSON_OUTPUT + 
				"?" +
				"&address=" + preprocess(locationDescription) +
				"&region=" + US_REGION +
				"&sensor=" + true;
		
		// A null reply skips parsing and drops the earlier results; with no canned data it is a
		// GEOCODE_ERROR. Otherwise parse() rebuilds fResults from the reply.
		String queryResult = Utility.sendQuery(query);
		if (queryResult != null) {
			// Parse out the details into this.fResults
			parse(queryResult);
		} else {
			getResults().clear();
			// Normally this won't do anything, but for testing purposes, 
			// if something stupid happens and we want some results to be 
			// returned, edit sUseCannedData.
			getCannedData();
			if (getResults().isEmpty()) {
				return GEOCODE_ERROR;
			}
		}

		// parse caps the count at fMaxSuggestions. A status other than "OK" leaves the list empty,
		// which returns 0, and GeocodeMgr treats 0 as success.
		return getResults().size();
	}

	/**
	 * Enforce requirements on location description that are specific to 
	 * Google's geocoder.
	 * 
	 * @see gov.raldelio.fahc.GeocoderImpl#preprocess(java.lang.String)
	 */
	@Override
	protected String preprocess(String givenAddress) {
		/*
		 * Tests suggest that Google finds addresses easier if spaces are
		 * represented by '+' instead of just spaces.
		 */
		return super.preprocess(givenAddress).replace(' ', '+');
	}
	
	/**
	 * Parse the response from Google Maps.
	 * 
	 * @param jsonString
	 */
	private void parse(String jsonString) {

		/* Sample JSON returned by Google:

    {
        "results": [
            {
                "address_components": [
                    {
                        "long_name": "1600",
                        "short_name": "1600",
                        "types": [
                            "street_number"
                        ]
                    },
                    {
                        "long_name": "Pennsylvania Avenue Northwest",
                        "short_name": "Pennsylvania Ave NW",
                        "types": [
                            "route"
                        ]
                    },
                    {
                        "long_name": "Northwest Washington",
                        "short_name": "Northwest Washington",
                        "types": [
                            "neighborhood",
                            "political"
                        ]
                    },
                    {
                        "long_name": "Washington",
                        "short_name": "Washington",
                        "types": [
                            "locality",
                            "political"
                        ]
                    },
                    {
                        "long_name": "District of Columbia",
                        "short_name": "DC",
                        "types": [
                            "administrative_area_level_1",
                            "political"
                        ]
                    },
                    {
                        "long_name": "United States",
                        "short_name": "US",
                        "types": [
                            "country",
                            "political"
                        ]
                    },
                    {
                        "long_name": "20500",
                        "short_name": "20500",
                        "types": [
                            "postal_code"
                        ]
                    }
                ],
                "formatted_address": "1600 Pennsylvania Avenue Northwest, Washington, DC 20500, USA",
                "geometry": {
                    "bounds": {
                        "northeast": {
                            "lat": 38.8977259,
                            "lng": -77.0365731
                        },
                        "southwest": {
                            "lat": 38.8973219,
                            "lng": -77.0368495
                        }
                    },
                    "location": {
                        "lat": 38.897676,
                        "lng": -77.03653
                    },
                    "location_type": "ROOFTOP",
                    "viewport": {
                        "northeast": {
                            "lat": 38.8990249802915,
                            "lng": -77.0352000197085
                        },
                        "southwest": {
                            "lat": 38.8963270197085,
                            "lng": -77.0378979802915
                        }
                    }
                },
                "types": [
                    "street_address"
                ]
            }
        ],
        "status": "OK"
    }
		 */
		
		getResults().clear();
		
		// The list was cleared just above, so results from an earlier request never mix with
		// these.
		try {
			JSONObject completeJsonObject = new JSONObject(jsonString);

			// Did the geocode attempt succeed?
			if (completeJsonObject.getString("status").equals("OK")) {
				
				// This is reached only when status is "OK". Any other status, such as
				// "ZERO_RESULTS", leaves the list empty.
				JSONArray jsonArray = completeJsonObject.getJSONArray("results");
				// jsonArray.length() tells us how many results; however, we're only willing
				// to display a max of fMaxSuggestions results to the user.
				int numResults = Math.min(jsonArray.length(), this.fMaxSuggestions);
				
				// Only the first results are kept. For example, 7 results with fMaxSuggestions of
				// 4 keep entries 0 to 3.
				for (int resultLCV = 0; resultLCV < numResults; resultLCV++) {
					JSONObject jsonObject = jsonArray.getJSONObject(resultLCV);

					// Google appends ", USA" to each address, but we want just the local address.
					String address = jsonObject.getString("formatted_address").replaceFirst(", USA$", "");
					// ", USA" is removed only at the end, so "..., DC 20500, USA" becomes "..., DC
					// 20500". Coordinates come from geometry.location, not from bounds or
					// viewport.
					getResults().add(
							new GeocodeResult(address,
									jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lat"),
									jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lng")
									));

				}
			}

		} catch (JSONException jse) {
			Utility.log(Log.ERROR, TAG, "Error w/JSON: " + jse.getMessage());
			// Rethrown unchecked, and GeocodeMgr.geocode turns it into GEOCODE_FAIL. Entries added
			// before the bad one stay in the list.
			throw new RuntimeException("JSON Exception:  " + jse.getMessage(), jse);
		}
	}
}
