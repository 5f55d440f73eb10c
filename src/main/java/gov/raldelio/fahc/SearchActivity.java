/*
 * Drives the search screen: on creation it runs a background initialization that opens the
 * health-center database, restores the last saved query or looks up the user's location, and fills
 * the radius spinner. Pressing Go or Enter starts CheckDataWarehouseThenSearchTask, whose result
 * leads to search(). search() sends coordinates or a five-digit code straight to
 * SearchDataWarehouseTask, or first geocodes free text in GeocodeTask, which may open
 * SuggestionsActivity and resume through onActivityResult. SearchDataWarehouseTask stores the
 * fetched records in the shared database handle and opens SwitchActivity when there are any. The
 * query, radii, database handle and isSearching fields are shared by these tasks and the UI
 * callbacks.
 */
package gov.raldelio.fahc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class SearchActivity extends Activity implements View.OnClickListener, View.OnTouchListener, View.OnKeyListener {

	private final static String TAG = "SearchActivity";
	private ProgressDialog mProgressDialog;
	private ProgressBar mProgressBar;
	/**
	 * Current query text, written by queryLocation, InitAppTask, the Go handler and
	 * searchDataWarehouse, and read by search().
	 */
	private String mQueryString = null;
	/**
	 * Set true by the onPreExecute of the search and geocode tasks and back to false in their
	 * onPostExecute; the Go handler drops clicks while it is true. Those methods and the click
	 * handler all run on the UI thread.
	 */
	private boolean isSearching = false;
	/**
	 * Loaded in InitAppTask's background step and null until then; onPostExecute there, search()
	 * and searchDataWarehouse all index it.
	 */
	private String[] mRadii;
	/**
	 * Opened in InitAppTask's background step, refilled by SearchDataWarehouseTask and closed in
	 * onDestroy.
	 */
	private HealthCenterDB mDbHandle = null;

	/**
	 * Preference key under which the last successful non-location query is saved and restored at
	 * startup.
	 */
	private static final String QUERY_KEY = "zip_code";

	// GA exception descriptions and event labels
	public static final String GA_DESC_NODWH = "DWH Not Available";
	public static final String GA_DESC_INITERROR = "Initialization Error";
	public static final String GA_DESC_SEARCHERROR = "Search Error";
	public static final String GA_DESC_GEOCODER = "Geocoder Error";
	public static final String GA_DESC_NONETWORK = "No Network connection";
	public static final String GA_LABEL_LOCATOR = "locator";
	public static final String GA_LABEL_SEARCH = "search";


	/*
	 * Main activity lifecycle methods 
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.searchview);

		// Instantiate GPS location manager with this Activity
		LocationMgr.getInstance(this);

		// Instantiate progress dialog widget
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("Searching for health centers...");
		mProgressDialog.setTitle("Search");

		// Kick off app initialization task
		// (loads search radii spinner control, initializes GeocodeMgr, and optionally
		// determines user's current location)
		new InitAppTask().execute();

		// Register click event handlers
		findViewById (R.id.goButton).setOnClickListener(this);

		// Clicking the background or label should both dismiss keyboard
		findViewById (R.id.bgTop).setOnClickListener(this);
		findViewById (R.id.contentLayout).setOnClickListener(this);
		findViewById (R.id.homeLayout).setOnClickListener(this);
		
		// The location icon shares onClick, which fills the query field with the current-location
		// label or shows an error.
		findViewById (R.id.currentLocation).setOnClickListener(this);

		// Touching the query field clears the default current-location text
		findViewById(R.id.query).setOnTouchListener(this);

		// Enter key should submit query
		findViewById(R.id.query).setOnKeyListener(this);
	}


	/**
	 * Asks LocationMgr for a fix and sets mQueryString to the current-location label on success or
	 * to an empty string on failure. Returns null on success and the no-location message
	 * otherwise, so callers show an alert only for a non-null result. Runs on the background
	 * thread during initialization and on the UI thread otherwise.
	 */
	private String queryLocation() {

		String msg = null;
		boolean status = LocationMgr.getInstance().getUserLocation();
		if (status) {
			mQueryString = getString(R.string.current_location);
		} else {
			mQueryString = "";
			msg = getString(R.string.no_location_msg);
		}
		return msg;
	}

	
	/**
	 * The button only closes the dialog and nothing waits for it, so code after the call keeps
	 * running at once.
	 */
	private void showAlert(String title, String msg, String btnLabel) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		dialog.show();
	}

	
	/**
	 * Only the release of Enter submits, so one press starts one search rather than one per down
	 * and up event; other keys return false and reach the field as usual.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean keyEventHandled = false;

		// Emulate clicking the Go button if user hits the enter key
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			onClick (findViewById(R.id.goButton));
			keyEventHandled = true;
		}

		return keyEventHandled;
	}

	
	/**
	 * Returns false so the touch still reaches the EditText and focuses it; only text that matches
	 * the current-location label, ignoring case, is cleared, so a typed query survives.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TextView tv = (TextView) findViewById (R.id.query);
		CharSequence text = tv.getText();
		// Clear default "Current Location" query text
		if (text.toString().equalsIgnoreCase(getString(R.string.current_location))) {
			tv.setText("");
		}
		return false;
	}

	/**
	 * Every registered view hides the soft keyboard first; the background and label views do
	 * nothing more.
	 */
	@Override
	public void onClick(View v) {

		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		if (v.getId() == R.id.currentLocation) {

			// Log Google Analytics event when location icon is clicked
			Tracker t = ((FaHCApp)getApplication()).getTracker(); 
			t.send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.ga_ui_category))
			.setAction(getString(R.string.ga_action_buttonpress))
			.setLabel(GA_LABEL_LOCATOR)
			.build());

			// Query user's current location (location icon clicked)
			String msg = queryLocation();
			((EditText)findViewById(R.id.query)).setText(mQueryString);
			if (msg != null) {
				showAlert("Error", msg, "OK");
			}
		} else if (v.getId() == R.id.goButton) {

			mQueryString = ((EditText)findViewById(R.id.query))
					.getText().toString();
			// An empty query does nothing, and a repeated tap while a search or geocode task runs
			// is logged and dropped.
			if (!mQueryString.equals("")) {
				if (isSearching == true) {
					Utility.log(Log.WARN, TAG, "Already searching:  ignoring duplicate search attempt.");
					return;
				}
				
				// Log Google Analytics event when search button is clicked
				Tracker t = ((FaHCApp)getApplication()).getTracker(); 
				t.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.ga_ui_category))
				.setAction(getString(R.string.ga_action_buttonpress))
				.setLabel(GA_LABEL_SEARCH)
				.build());

				// Spawn an AsyncTask to check whether DWH is available, and to
				// search if so
				if (HrsaDataFeed.isConnected(this)) {
					new CheckDataWarehouseThenSearchTask().execute();
				} else {
					// Offline, no task starts; the failure goes to Analytics as a non-fatal
					// exception and is shown to the user.
					t.send(new HitBuilders.ExceptionBuilder()
					.setDescription(GA_DESC_NONETWORK)
					.setFatal(false).build());
					showAlert("Error", getString(R.string.no_network_msg), "OK");
				}
			}
		}
	}

	
	/*
	 * Asynchronous tasks used to perform operations off the UI thread 
	 */

	// Async task to verify that DWH is reachable, then do search
	private class CheckDataWarehouseThenSearchTask
	extends AsyncTask<Void, Void, String> {

		/**
		 * Runs the reachability check off the UI thread and returns the warning text, or null when
		 * the data warehouse answered.
		 */
		@Override
		protected String doInBackground(Void... unused) {

			String msg = null;
			
			if (!JsonHrsaDataFeed.isReachable()) {
				msg = getString(R.string.datawarehouse_msg);
			}

			return (msg);
		}


		/**
		 * Later steps, not this task, dismiss the dialog shown here.
		 */
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}


		/**
		 * An unreachable warehouse does not cancel the search: the warning's OK button still calls
		 * search(), so the user goes on only after acknowledging it.
		 */
		protected void onPostExecute(String msg) {

			if (msg != null) {
				// Log custom exception to Google Analytics if DWH not available
				Tracker t = ((FaHCApp)getApplication()).getTracker(); 
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription(GA_DESC_NODWH)
				.setFatal(false).build());

				AlertDialog.Builder dialog = new AlertDialog.Builder(SearchActivity.this);
				dialog.setTitle("Warning");
				dialog.setMessage(msg);
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						search();
					}
				});
				dialog.show();

			} else {
				// DWH is up; do search
				search();
			}
		}

	}


	// Async task to initialize the app: opens the database, loads the saved
	// query from shared preferences and otherwise queries the user's location
	private class InitAppTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... args) {

			String msg = null;

			// Open health center database
			mDbHandle = new HealthCenterDB(SearchActivity.this);
			mDbHandle.open();

			// Get query string from prefs (if any)
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			String savedQueryString = prefs.getString(QUERY_KEY, null);
			// A saved query takes precedence: it is kept even offline, and the location lookup is
			// skipped.
			boolean hasSavedQuery = (savedQueryString != null);
			if (hasSavedQuery) {
				mQueryString = savedQueryString;
			}

			// Offline, the no-network message is returned whether or not a saved query exists.
			if (!JsonHrsaDataFeed.isConnected(SearchActivity.this)) {
				if (!hasSavedQuery) {
					mQueryString = "";
				}
				msg = getString(R.string.no_network_msg);

			} else {

				// Query user's current location 
				// as long as it's not already saved in prefs
				if (!hasSavedQuery) {
					msg = queryLocation();
				}
			}

			// Instantiate geocoder with the app-wide context
			GeocodeMgr.initContext(getApplicationContext());
			GeocodeMgr.getInstance().setMaxSuggestions(SuggestionsActivity.MAX_SUGGESTIONS);

			// onPostExecute and search() both index this array, so it must be set before the task
			// ends.
			mRadii = getResources().getStringArray(R.array.radius_int_array);

			return (msg);
		}

		/**
		 * The bar stays visible for the whole initialization and is hidden at the end of
		 * onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
			mProgressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Picks the spinner index whose radius equals DEFAULT_RADIUS, or 0 if none matches; if the
		 * array held 5, 10, 25 and the default were 10, the selection would be 1.
		 */
		protected void onPostExecute(String msg) {

			// Default to the 10 mile radius
			int selection = 0;
			for (int i = 0; i < mRadii.length; i++) {
				if (Integer.valueOf(mRadii[i]) == HrsaDataFeed.DEFAULT_RADIUS) {
					selection = i;
				}
			}
			Spinner spinner = (Spinner) findViewById(R.id.radius_spinner);
			ArrayAdapter<CharSequence> adapter = 
					ArrayAdapter.createFromResource(SearchActivity.this,
							R.array.radius_str_array, R.layout.spinnertextview);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(selection);
			((EditText)findViewById(R.id.query)).setText(mQueryString);
			
			// Either init message, no network or no location, is logged under the one init-error
			// description.
			if (msg != null) {
				// Log any exception (e.g. no network connection, location not found)
				Tracker t = ((FaHCApp)getApplication()).getTracker(); 
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription(GA_DESC_INITERROR)
				.setFatal(false).build());

				showAlert("Error", msg, "OK");
			}
			
			mProgressBar.setVisibility(View.INVISIBLE);
		}

	}


	/**
	 * Chooses one of three routes: the current-location label gets a fresh location lookup and a
	 * coordinate search; a valid five-digit code with the default radius goes straight to the zip
	 * search; anything else is geocoded first. Called with the progress dialog from the warehouse
	 * check still showing.
	 */
	private void search() {

		Spinner spinner = (Spinner) findViewById(R.id.radius_spinner);
		// The spinner position indexes mRadii, so both resource arrays must have the same length
		// and order.
		int selectedRadius = spinner.getSelectedItemPosition();
		int radiusInMiles = Integer.valueOf(mRadii[selectedRadius]);

		if (mQueryString.equalsIgnoreCase(getString(R.string.current_location))) {
			// Query user's current location
			String msg = queryLocation();
			((EditText)findViewById(R.id.query)).setText(mQueryString);
			// On location failure no task will run to dismiss the dialog, so it is dismissed here.
			if (msg != null) {
				showAlert("Error", msg, "OK");
				mProgressDialog.dismiss();
			} else {
				LocationMgr locationMgr = LocationMgr.getInstance();
				// Four parameters tell SearchDataWarehouseTask to search by coordinates.
				new SearchDataWarehouseTask().execute(mQueryString, radiusInMiles, 
						locationMgr.getLatitude(), locationMgr.getLongitude());
			}
		} else if (radiusInMiles == HrsaDataFeed.DEFAULT_RADIUS && isValidZipCode(mQueryString)) {
			// Zip code search with the default radius needs no geocoding
			new SearchDataWarehouseTask().execute(mQueryString, radiusInMiles);
		} else {
			// GeocodeTask shows no dialog of its own; the one still open from the warehouse check
			// stays up until GeocodeTask or the search that follows it dismisses it.
			new GeocodeTask().execute(mQueryString);
		}
	}


	/**
	 * Receives the index chosen in SuggestionsActivity and maps it back to the matching GeocodeMgr
	 * result, which must still hold the suggestions from the last geocode; a missing extra means
	 * index 0, and other result codes are ignored.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			int suggestionIndex = data.getIntExtra(SuggestionsActivity.EXTRA_SUGGESTION_INDEX, 0);
			searchDataWarehouse(GeocodeMgr.getInstance().getResult(suggestionIndex));
		}
	}
	

	/**
	 * The query field and mQueryString take the place's display name, so a successful search saves
	 * that name in preferences rather than the typed text.
	 */
	private void searchDataWarehouse(GeocodeResult result) {

		Spinner spinner = (Spinner) findViewById(R.id.radius_spinner);
		int selectedRadius = spinner.getSelectedItemPosition();
		int radiusInMiles = Integer.valueOf(mRadii[selectedRadius]);
		mQueryString = result.getName();
		((EditText)findViewById(R.id.query)).setText(mQueryString);
		new SearchDataWarehouseTask().execute(mQueryString, radiusInMiles, 
				result.getLatitude(), result.getLongitude());
	}


	@Override
	protected void onDestroy() {
		// The handle is null if initialization never reached the open step.
		if (mDbHandle != null) {
			mDbHandle.close();
		}
		super.onDestroy();
	}


	private void loadCannedResults() {
	}


	/**
	 * Accepts the current-location label; otherwise needs exactly five characters that parse as an
	 * int above zero. Example: "02134" parses to 2134 and passes, "00000" parses to 0 and fails,
	 * and "1234a" throws and returns false.
	 */
	private boolean isValidZipCode(String queryStr) {

		boolean status = true;
		if (!queryStr.equalsIgnoreCase(getString(R.string.current_location))) {
			if (queryStr.length() != 5) {
				status = false;
			} else {
				int zip = 0;
				try {
					zip = Integer.parseInt(queryStr);
				} catch (NumberFormatException e) {
					return false;
				}
				if (zip <= 0 || zip >= 1000000) {
					status = false;
				}
			}
		}
		return status;
	}


	// Async task container for search 
	private class SearchDataWarehouseTask
	extends AsyncTask<Object, Void, Integer> {

		/**
		 * Sets the flag before any background work, so a Go tap during the search is dropped.
		 */
		@Override
		protected void onPreExecute() {
			Utility.log(Log.DEBUG, TAG, "SearchDataWarehouseTask:onPreExecute: setting isSearching to TRUE.");
			isSearching = true;
			mProgressDialog.show();
		}

		/**
		 * Parameters are (query, radius) for a zip search or (query, radius, latitude, longitude)
		 * for a coordinate search, and their count alone picks the fetch. Returns the number of
		 * records stored, 0 for none, or -1 for any failure.
		 */
		@Override
		protected Integer doInBackground(Object... params) {

			ArrayList<HealthCenter> results = new ArrayList<HealthCenter> ();
			JsonHrsaDataFeed hrsaFeed; 
			if (Utility.usingSecureFeed()) {
				hrsaFeed = new SecureJsonHrsaDataFeed();
			} else {
				hrsaFeed = new JsonHrsaDataFeed();
			}

			String queryText = (String) params[0];
			int radiusInMiles = (Integer) params[1];

			try {

				if (params.length == 2) {
					results = hrsaFeed.fetchHealthCenterRecords(queryText);
				} else {

					double latitude = (Double) params[2];
					double longitude = (Double) params[3];

					// A positive radius is passed on; otherwise the overload without a radius is
					// used.
					if (radiusInMiles > 0) {
						results = hrsaFeed.fetchHealthCenterRecords(latitude, longitude, radiusInMiles);
					} else {
						results = hrsaFeed.fetchHealthCenterRecords(latitude, longitude);
					}
				}

				// Saved only after the fetch has not thrown; the current-location label is never
				// saved, so startup falls back to a fresh location lookup instead of restoring it.
				if (!queryText.equalsIgnoreCase(getString(R.string.current_location))) {
					// Save query string independently of hitcount results
					SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(QUERY_KEY, queryText);
					editor.commit();
				}

			} catch (Throwable t) {
				Utility.log(Log.ERROR, TAG, "Problem fetching health center records from web service: " + Log.getStackTraceString(t));
				return (-1);
			}

			// Store the results in the database
			if (results == null) {
				// A null result counts as a failure, like a thrown exception.
				return (-1);
			} else {
				try {
					// An empty result leaves the earlier records in the database and returns 0.
					if (results.size() > 0) {
						// Clearing first leaves only this search's records in the database.
						mDbHandle.clearAll();
						for (int i = 0; i < results.size(); i++) {
							mDbHandle.addHealthCenter(results.get(i));
						}
						if (!Utility.inProduction()) {
							loadCannedResults();
						}
					}
				} catch (Throwable t2) {
					Utility.log(Log.ERROR, TAG, "Problem adding results to DB: " + Log.getStackTraceString(t2));
					return (-1);
				}
				return (results.size());
			}
		}

		/**
		 * A positive count opens the results tabs, 0 shows the no-results alert, and a negative
		 * count is logged and shown as an error; every path then dismisses the dialog and clears
		 * the flag.
		 */
		protected void onPostExecute(Integer numResults) {

			if (numResults > 0) {
				Intent intent = new Intent(SearchActivity.this, SwitchActivity.class);
				startActivity(intent);
			} else if (numResults == 0) {
				showAlert("No results", getString(R.string.no_results_msg), "OK");
			} else {
				// Log exception
				Tracker t = ((FaHCApp)getApplication()).getTracker(); 
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription(GA_DESC_SEARCHERROR)
				.setFatal(false).build());

				showAlert("Search Error", getString(R.string.search_error_msg), "OK");
			}

			mProgressDialog.dismiss();
			Utility.log(Log.DEBUG, TAG, "SearchDataWarehouseTask:onPostExecute: setting isSearching to FALSE.");
			isSearching = false;
		}
	}


	// Async task container for geocode 
	private class GeocodeTask
	extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			Utility.log(Log.DEBUG, TAG, "GeocodeTask:onPreExecute: setting isSearching to TRUE.");
			// Unlike the search task, this shows no dialog; the one from the warehouse check is
			// still up.
			isSearching = true;
		}

		@Override
		protected Integer doInBackground(String... queryText) {

			// Returns the suggestion count on success and GEOCODE_FAIL otherwise; onPostExecute
			// treats any negative count as a failure.
			return (GeocodeMgr.getInstance().geocode(queryText[0]) == GeocodeMgr.GEOCODE_SUCCESS ? GeocodeMgr.getInstance().getNumResults() : GeocodeMgr.GEOCODE_FAIL);
		}

		protected void onPostExecute(Integer numSuggestions) {

			Utility.log(Log.DEBUG, TAG, "GeocodeTask:onPostExecute: setting isSearching to FALSE.");
			// Cleared before any alert, so a new search can start once the user closes it.
			isSearching = false;

			if (numSuggestions < 0) {
				// Log exception
				Tracker t = ((FaHCApp)getApplication()).getTracker(); 
				t.send(new HitBuilders.ExceptionBuilder()
				.setDescription(GA_DESC_GEOCODER)
				.setFatal(false).build());

				// The spinner goes back to the default radius, so retrying with a five-digit code
				// can take the direct zip route in search(), which needs that radius.
				showAlert(GA_DESC_GEOCODER, getString(R.string.geocode_error_msg), "OK");
				// Reset the spinner to the 10 mile radius
				int selection = 0;
				for (int i = 0; i < mRadii.length; i++) {
					if (Integer.valueOf(mRadii[i]) == HrsaDataFeed.DEFAULT_RADIUS) {
						selection = i;
					}
				}
				Spinner spinner = (Spinner) findViewById(R.id.radius_spinner);
				spinner.setSelection(selection);
			} else if (numSuggestions == 0) {
				showAlert("No results", getString(R.string.no_suggestions_msg), "OK");
			} else {
				// A single match is searched directly with no picker, except when its name is
				// "United States", which counts as no result.
				if (numSuggestions == 1) {
					// Show alert if the only geocode match
					// is "United States"
					String result = GeocodeMgr.getInstance().getResult(0).getName();
					if (result.equalsIgnoreCase("United States")) {
						showAlert("No results", getString(R.string.no_suggestions_msg), "OK");
						mProgressDialog.dismiss();
					} else {
						searchDataWarehouse(GeocodeMgr.getInstance().getResult(0));
					}
				} else {
					Intent intent = new Intent(SearchActivity.this, SuggestionsActivity.class);
					// The suggestion count serves as the request code; onActivityResult does not
					// check it.
					startActivityForResult(intent, numSuggestions);
				}
			}
			// A count of 1 either dismissed the dialog above or started a search task that
			// dismisses it in its own onPostExecute.
			if (numSuggestions != 1) {
				mProgressDialog.dismiss();
			}
		}
	}
	
}
