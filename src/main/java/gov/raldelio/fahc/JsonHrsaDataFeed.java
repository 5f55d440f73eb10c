/*
 * Parses the HRSA web service's JSON reply into HealthCenter objects. The base class builds the
 * query URL using the format name returned here and hands the response, or canned data, which may
 * be null, to parse. Each array element becomes one HealthCenter: a nested "address" object
 * supplies street, city, state and zip, and a space-separated "location" string supplies latitude
 * and longitude.
 */
package gov.raldelio.fahc;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulation of an HRSA Data Web Service call that returns its data in JSON format.
 */
public class JsonHrsaDataFeed extends HrsaDataFeed
{
	private static final String TAG = "JsonHrsaDataFeed";

	public JsonHrsaDataFeed() {
		super();
	}
		
	@Override
	protected ArrayList<HealthCenter> parse(String queryResult)
	{
		ArrayList<HealthCenter> results;
		// A null reply means neither the service nor canned data produced anything, and callers
		// get null rather than an empty list.
		if (queryResult == null) {
			// error
			Utility.log(Log.ERROR, TAG, "Unable to parse null data.");
			results = null;
		} else {
			// success, continue parsing
			results = new ArrayList<HealthCenter>();
			try {
				JSONArray entries = new JSONArray(queryResult);
		
				Utility.log(Log.INFO, TAG, "JSON parsed.\nThere are [" + entries.length() + "] health centers.\n\n");
				for (int hcLCV=0; hcLCV < entries.length(); hcLCV++) {
					HealthCenter healthCenter = new HealthCenter();
					JSONObject healthCenterJSON = entries.getJSONObject(hcLCV);
			
					healthCenter.setHealthCenterId(healthCenterJSON.getString("id"));
					healthCenter.setTitle(healthCenterJSON.getString("title"));
					healthCenter.setPhone(healthCenterJSON.getString("tel"));
					healthCenter.setWebsite(healthCenterJSON.getString("link"));
			
					JSONObject address = healthCenterJSON.getJSONObject("address");
					healthCenter.setAddress(address.getString("street-address"));
					healthCenter.setCity(address.getString("locality"));
					healthCenter.setState(address.getString("region"));
					healthCenter.setZip(address.getString("postal-code"));
			
					healthCenter.setDistance(healthCenterJSON.getString("distance"));
			
					// Location comes back as "latitude longitude"
					String[] latlong = healthCenterJSON.getString("location").split(" ", 2);
					// The split limit of 2 turns "38.64 -78.90" into ["38.64", "-78.90"]; any
					// further spaces stay in the longitude part.
					healthCenter.setLatitude(latlong[0]);
					healthCenter.setLongitude(latlong[1]);
					results.add(healthCenter);
				}
		        return results;
			} catch (JSONException jse) {
				// A missing key or malformed JSON in any element aborts the whole parse, so no
				// partial list is returned.
				Utility.log(Log.ERROR, TAG, "Error w/JSON: " + jse.getMessage());
				// TODO: need to handle this more gracefully than just passing it up to the caller.
				throw new RuntimeException("JSON Exception:  " + jse.getMessage(), jse);
			}
		}
		return results;
	}
	
	@Override
	protected String getFormatName() {
		// Sent as the format= query parameter.
		return FORMAT_NAME_JSON;
	}
}
