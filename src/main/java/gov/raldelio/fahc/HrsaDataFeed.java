package gov.raldelio.fahc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Encapsulation of an HRSA Data Web Service call.  This abstract base class is intended to establish the
 * structure for concrete implementations in various formats.
 */
public abstract class HrsaDataFeed
{
	private static final String BASE_URL     = "http://datawarehouse.raldelio.gov/HGDWDataWebService/HGDWDataService.aspx";
	protected static final String FORMAT_NAME_RSS  = "RSS";
	protected static final String FORMAT_NAME_JSON = "JSON";

	/** Default search radius */
	public static final int DEFAULT_RADIUS = 10;
	/** Radii greater than this fall back to the default radius */
	protected static final int MAX_RADIUS = 500;

	private static final String TAG = "HrsaDataFeed";
	
	/** Last known context, for purposes of loading canned content in a test build */
	private static Context mContext = null;
	
	/** In debug builds, should we use canned data if we can't hit the web service? */
	private static boolean mUseCannedData = false;
	
	/** Resource ID for canned data. */
	private static final int CANNED_RAW_RESOURCE = -1;

	/** HOSTNAME is the hostname for the server used by the Web Service */
	private static final String HOSTNAME = "datawarehouse.raldelio.gov";
	
	/** Application ID used for queries against the server in production builds. */
	private static final String PRODUCTION_CLIENT_ID = "Android";
	
	/** Default application ID used for queries against the server in debug builds. */
	private static final String TESTING_CLIENT_ID = "Testing";
	
	/** Application ID used for queries against the server */
	private static final String sClientID = (Utility.inProduction() ? PRODUCTION_CLIENT_ID : TESTING_CLIENT_ID);
	
	public HrsaDataFeed()
	{
		super();
	}
	
	/**
	 * Fetch data from the HRSA Data service for health centers near a given zip code, within a specified radius.
	 * 
	 * @param zipCode Zip code around which to search for health centers.
	 * @param radius Search radius.  Values above MAX_RADIUS are replaced by DEFAULT_RADIUS.
	 * @return An ArrayList of health centers matching the query.
	 */
	public ArrayList<HealthCenter> fetchHealthCenterRecords(String zipCode, int radius)
	{
		// Radius above MAX_RADIUS becomes DEFAULT_RADIUS: 600 gives 10, while 500 stays 500. Zero
		// and negative values pass through unchanged. zipCode is inserted as given.
		String queryURLtext = getBaseURL() + 
			"?service=HC" + 
			"&zip=" + zipCode + 
			"&radius=" + ((radius > MAX_RADIUS) ? DEFAULT_RADIUS : radius) + 
			"&format=" + getFormatName() +
			"&clientID=" + sClientID + 
			getExtraParams();
		Utility.log(Log.DEBUG, TAG, "URL=" + queryURLtext);
		
		// A null reply falls back to getCannedData, which is itself null unless its conditions
		// hold, so parse must accept null.
		String queryResult = Utility.sendQuery(queryURLtext);
		if (queryResult == null) {
			queryResult = getCannedData();
		}
		return parse(queryResult);
	}
	
	/**
	 * Fetch data from the HRSA Data service for health centers near a given location, within a specified radius.
	 * 
	 * @param latitude Latitude around which to search for health centers.
	 * @param longitude Longitude around which to search for health centers.
	 * @param radius Search radius.  Values above MAX_RADIUS are replaced by DEFAULT_RADIUS.
	 * @return An ArrayList of health centers matching the query.
	 */
	public ArrayList<HealthCenter> fetchHealthCenterRecords(double latitude, double longitude, int radius)
	{
		String queryURLtext = getBaseURL() + 
			"?service=HC" + 
			"&lat=" + latitude + 
			"&lon=" + longitude + 
			"&radius=" + ((radius > MAX_RADIUS) ? DEFAULT_RADIUS : radius) +
			"&format=" + getFormatName() +
			"&clientID=" + sClientID + 
			getExtraParams();
		Utility.log(Log.DEBUG, TAG, "URL=" + queryURLtext);
		
		String queryResult = Utility.sendQuery(queryURLtext);
		if (queryResult == null) {
			queryResult = getCannedData();
		}
		return parse(queryResult);
	}
	
	/** 
	 * Allow subclasses to override the base URL, for tests and so on.
	 */
	protected String getBaseURL() {
		return BASE_URL;
	}

	/**
	 * Allow subclasses to tag on any extra parameters, for tests and so on.
	 */
	protected String getExtraParams() {
		// Whatever is returned is appended right after clientID, so a non-empty value must start
		// with "&".
		return "";
	}

	/**
	 * Fetch data from the HRSA Data service for health centers near a given zip code, within the default radius.
	 * 
	 * @param zipCode Zip code around which to search for health centers.
	 * @return An ArrayList of health centers matching the query.
	 */
	public ArrayList<HealthCenter> fetchHealthCenterRecords(String zipCode)
	{
		return fetchHealthCenterRecords(zipCode, DEFAULT_RADIUS);
	}
	
	/**
	 * Fetch data from the HRSA Data service for health centers near a given latitude and longitude.
	 * 
	 * @param latitude Latitude around which to search for health centers.
	 * @param longitude Longitude around which to search for health centers.
	 * @return An ArrayList of health centers matching the query.
	 */	
	public ArrayList<HealthCenter> fetchHealthCenterRecords(double latitude, double longitude)
	{
		return fetchHealthCenterRecords(latitude, longitude, DEFAULT_RADIUS);
	}
	
	/**
	 * Check to see if the application has a functioning Internet connection.
	 */
	public static boolean isConnected(Context ctx) {
		// Recording the application context here is what lets getCannedData read resources later.
		// Without a prior isConnected or isReachable(Context) call, canned data is never used.
		mContext = ctx.getApplicationContext();
		boolean connected = false;
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any exception while inspecting networks leaves connected false.
		try {
			NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();
			for (int i = 0 ; i < netInfo.length ; i++) {
				connected = connected || netInfo[i].isConnected();
			}
		} catch (Throwable t) {
			Utility.log(Log.ERROR, TAG, "Could not verify connectivity status of all networks.");
		}
		return connected;
	}
	
	/**
	 * Check to see if the HRSA data web service is available.  Uses the ConnectivityManager to check for
	 * a route to the DB server to determine reachability.
	 */
	public static boolean isReachable(Context ctx) {
		mContext = ctx.getApplicationContext();
		boolean reachable = false;
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// requestRouteToHost takes the address as an int. lookupHost returns -1 for an
			// unresolved name, and any exception means unreachable.
			reachable = connMgr.requestRouteToHost(connMgr.getNetworkPreference(), HrsaDataFeed.lookupHost(HOSTNAME));
		} catch (Throwable t) {
			Utility.log(Log.WARN, TAG, "Could not verify connection to " + HOSTNAME + "; assuming unreachable.");
		}
		return reachable;
	}

	/** Probe the web service to see if we can grab the top page. */
	public static boolean isReachable() {
		URL url;
		try {
			// Only a 200 response counts. Other codes, a connect taking over 5000 ms, and I/O
			// errors all return false.
			url = new URL(BASE_URL);
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.setRequestProperty("User-Agent", "Android Application:1.0");
			urlc.setRequestProperty("Connection", "close");
			urlc.setConnectTimeout(5000);
			urlc.connect();
			int responseCode = urlc.getResponseCode();
			urlc.disconnect();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				return true;
			}
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Get the IPv4 address if the given hostname in host-native format.
	 * 
	 * @param hostname Hostname
	 * @return Return the address as a 32bit integer in host-native order, or -1 if the hostname can't be resolved.
	 */
	private static int lookupHost(String hostname) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			return -1;
		}
		byte[] address_bytes = inetAddress.getAddress();
		// Convert the byte[] to an int.  Need the byte-mask because Java doesn't do unsigned.
		int address = (
			((address_bytes[3] & 0xFF) << 24) | 
			((address_bytes[2] & 0xFF) << 16) | 
			((address_bytes[1] & 0xFF) << 8) |
			(address_bytes[0] & 0xFF) 
		);
		return address;
	}
	
	/** 
	 * Retrieve locally stored canned data.
	 */
	private String getCannedData()
	{
		String queryResult = null;
		
		// Canned data is read only outside production, after a context was recorded, and with
		// mUseCannedData set. Otherwise the result is null.
		if (!Utility.inProduction() && (mContext != null) && mUseCannedData) {
		    byte[] buffer = null;
		    try {
				// If we couldn't get data from the server, and we're in debug mode, use a local file resource.
				Utility.log(Log.WARN, TAG, "Couldn't reach web service; using canned data.");
		        InputStream is = mContext.getResources().openRawResource(CANNED_RAW_RESOURCE);
		        buffer = new byte[is.available()];
		        while (is.read(buffer) != -1);
		        queryResult = new String(buffer);
				Utility.log(Log.INFO, TAG, "Canned queryResult=" + queryResult);
		        is.close();
			} catch (IOException ioe) {
				Utility.log(Log.ERROR, TAG, "Error w/file: " + ioe.getMessage());
			}
		    if (buffer != null) {
		    	queryResult = new String(buffer);
		    }
		}
		return queryResult;
	}

	/**
	 * Parses returned data into an ArrayList of health centers.
	 */
	protected abstract ArrayList<HealthCenter> parse(String queryResult);

	/**
	 * Returns "RSS" or "JSON".
	 */
	protected abstract String getFormatName();
}
