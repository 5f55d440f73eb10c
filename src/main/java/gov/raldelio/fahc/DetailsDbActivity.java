package gov.raldelio.fahc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * Shows one health center row, chosen by the "_id" extra. Address rows open a map, phone rows open
 * the dialer, and homepage rows open a browser. Each of these actions sends a Google Analytics
 * event.
 */
public class DetailsDbActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "DetailsDbActivity";

	// Google Analytics labels
	public static final String GA_LABEL_DIRECTIONS = "directions";
	public static final String GA_LABEL_HOMEPAGE = "center website";
	public static final String GA_LABEL_MAP_ADDRESS = "map center address";
	public static final String GA_LABEL_PHONE = "dial center";

	/**
	 * Boxed so that "no row selected" can be told apart from a real id. populateFields only logs
	 * an error while this is null.
	 */
	private Long mRowID = null;

	// Our database handle
	private HealthCenterDB mDbHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailsview);

		// Opened here and closed in onDestroy. The click handlers query it again later, so it must
		// stay open for the activity's whole lifetime.
		mDbHandle = new HealthCenterDB(this);
		mDbHandle.open();

		// View Selected Item
		if (mRowID == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Bundle.getLong returns 0 when the key is absent, so non-null extras without
				// "_id" give row 0 rather than null.
				mRowID = extras.getLong("_id");
			}
		}

		// Must run after open(), since it reads the row through mDbHandle.
		populateFields();

		findViewById(R.id.directionsButton).setOnClickListener(this); 
		findViewById(R.id.addressValue).setOnClickListener(this);
		findViewById(R.id.citystatezipRow).setOnClickListener(this);
		findViewById(R.id.citystatezipValue).setOnClickListener(this);
		findViewById(R.id.countryRow).setOnClickListener(this);
		findViewById(R.id.countryValue).setOnClickListener(this);
		findViewById(R.id.homepageValue).setOnClickListener(this);
		findViewById(R.id.homepageRow).setOnClickListener(this);
		findViewById(R.id.phoneValue).setOnClickListener(this);
		findViewById(R.id.phoneRow).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (mDbHandle != null) {
			mDbHandle.close();
		}
		super.onDestroy();
	}

	/**
	 * Fetch the name, address, etc. of the selected center & populate the
	 * appropriate fields in our layout.
	 */
	private void populateFields() {
		if (mRowID == null) {
			Utility.log(Log.ERROR, TAG, "onCreate: could not get health center details.");
		} else {
			Cursor healthCenter = mDbHandle.fetchResult(mRowID);
			// Ties the cursor to the activity lifecycle. goToAddress and getDirections do the same
			// with their own cursors.
			startManagingCursor(healthCenter);

			// Center name.
			String value = healthCenter.getString(
					healthCenter.getColumnIndexOrThrow("title"));
			TextView centerNameView = (TextView) this.findViewById(R.id.centerName);
			centerNameView.setText(value);

			// Distance displayed w/center name.
			value = healthCenter.getString(
					healthCenter.getColumnIndexOrThrow("distance"));
			// For example, a distance of "2.5" displays as "( about 2.5 miles away )".
			value = "( about " + value + " miles away )";
			TextView distanceView = (TextView) this.findViewById(R.id.distanceFrom);
			distanceView.setText(value);

			// Phone number.
			value = healthCenter.getString(
					healthCenter.getColumnIndexOrThrow("tel"));
			TextView phoneView = (TextView) this.findViewById(R.id.phoneValue);
			phoneView.setText(value);

			// Homepage.
			value = healthCenter.getString(
					healthCenter.getColumnIndexOrThrow("link"));
			TextView homepageView = (TextView) this.findViewById(R.id.homepageValue);
			// The text is lowercased for display only. The URL as stored is kept in the view's tag,
			// and onClick opens that one.
			homepageView.setText(value.toLowerCase());
			homepageView.setTag(value);
			homepageView.setOnClickListener(this);

			// Address.
			value = healthCenter.getString(
					healthCenter.getColumnIndexOrThrow("address"));
			TextView addressView = (TextView) this.findViewById(R.id.addressValue);
			addressView.setText(value);

			// City, state, & ZIP code --- all one field.
			value = healthCenter.getString(
					healthCenter.getColumnIndexOrThrow("locality")) + ", " +
					healthCenter.getString(healthCenter.getColumnIndexOrThrow("region")) + " " +
					healthCenter.getString(healthCenter.getColumnIndexOrThrow("zip"));
			// Locality, region and zip are joined as "City, ST 12345". A null column appears as
			// the text "null".
			TextView cityView = (TextView) this.findViewById(R.id.citystatezipValue);
			cityView.setText(value);

			// NOTE:  The country currently isn't populated, so we don't try.
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		String urlString;
		String phoneNumber;

		switch(v.getId()) {
		case R.id.directionsButton:
			// The directions event is sent before getDirections runs, so it is logged even when no
			// location is available.
			Tracker t = ((FaHCApp) getApplication()).getTracker();

			// Tell Google Analytics to log the event.
			t.send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.ga_ui_category))
			.setAction(getString(R.string.ga_action_buttonpress))
			.setLabel(GA_LABEL_DIRECTIONS)
			.build());

			getDirections();
			break;

		case R.id.phoneValue:
		case R.id.phoneRow:
			// The number comes from the displayed text, not from the database.
			phoneNumber = (String) ((TextView) findViewById(R.id.phoneValue)).getText();
			if (phoneNumber != null && !phoneNumber.isEmpty()) {
				
				Utility.log(Log.INFO, TAG, "Dialing center: " + phoneNumber);
				// ACTION_DIAL only fills in the dialer and does not place the call.
				intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phoneNumber));

				try {
					startActivity(intent);

					// Successfully dialed phone.  Log an event.
					t = ((FaHCApp) getApplication()).getTracker();

					t.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_ui_category))
					.setAction(getString(R.string.ga_action_buttonpress))
					.setLabel(GA_LABEL_PHONE)
					.build());
					
					// The event and finish() run only if startActivity did not throw. After that,
					// the details screen is closed.
					finish();
				} catch (ActivityNotFoundException e) {
					Utility.log(Log.WARN, TAG, getString(R.string.phone_error) + ": " + phoneNumber);
					showAlert("Error", getString(R.string.phone_error), "OK");
				}
			}
			break;

		case R.id.homepageValue:
		case R.id.homepageRow:
			// This reads the URL as stored, which populateFields kept in the tag.
			urlString = (String) findViewById(R.id.homepageValue).getTag();

			if (urlString != null && !urlString.trim().isEmpty()) {
				Utility.log(Log.INFO, TAG, "Visiting homepage: " + urlString);
				Uri webpage = Uri.parse(urlString);

				intent = new Intent(Intent.ACTION_VIEW, webpage);

				// Check to make sure that there's an application that can 
				// actually handle opening a web URL.
				if (intent.resolveActivity(getPackageManager()) != null) {
					try {
						startActivity(intent);

						// Success!  Log an event.
						t = ((FaHCApp) getApplication()).getTracker();

						t.send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.ga_ui_category))
						.setAction(getString(R.string.ga_action_buttonpress))
						.setLabel(GA_LABEL_HOMEPAGE)
						.build());

						finish();
					} catch (ActivityNotFoundException e) {
						/*
						 * Uh oh -- the system couldn't find the app needed to
						 * handle opening a URL.
						 */
						Utility.log(Log.WARN, TAG, getString(R.string.website_error) + ": " + urlString);
						showAlert("Error", getString(R.string.website_error), "OK");
					}
				} else {
					/*
					 *  The system couldn't find an application to open a web
					 *  URL for us.  Pop up an error message.
					 */
					Utility.log(Log.WARN, TAG, getString(R.string.website_error) + ": " + urlString);
					showAlert("Error", getString(R.string.website_error), "OK");
				}
			}
			break;

		case R.id.addressValue:
		case R.id.citystatezipRow:
		case R.id.citystatezipValue:
		case R.id.countryRow:
		case R.id.countryValue:
			// Both the row and its value view are registered, so a tap anywhere on an address line
			// maps it.
			goToAddress();
			break;

		default:

		}

	}

	/**
	 * Map the address of the selected health center.
	 */
	private void goToAddress() {
		// The row is fetched again instead of reading the views. The zip is not part of the map
		// query.
		Cursor healthCenter = mDbHandle.fetchResult(mRowID);
		startManagingCursor(healthCenter);

		String address = healthCenter.getString(
				healthCenter.getColumnIndexOrThrow("address"));
		String city = healthCenter.getString(
				healthCenter.getColumnIndexOrThrow("locality"));
		String state = healthCenter.getString(
				healthCenter.getColumnIndexOrThrow("region"));

		// For example, "12 Main St", "Springfield", "IL" gives q=12+Main+St+Springfield+IL. Spaces
		// inside each field become '+' too, and other reserved characters such as '#' and '&' are
		// percent-encoded.
		String uri = String.format("http://maps.google.com/maps?q=%s+%s+%s", Uri.encode(address, " "),
				Uri.encode(city, " "), Uri.encode(state, " ")).replace(' ', '+');

		Utility.log(Log.DEBUG, TAG, "goToAddress uri:" + uri);

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		// There is no finish() here, so the user returns to the details screen afterward.
		startActivity(intent);

		// Log an event to Google Analytics.
		Tracker t = ((FaHCApp) getApplication()).getTracker();

		// Tell Google Analytics to log the event.
		t.send(new HitBuilders.EventBuilder()
		.setCategory(getString(R.string.ga_ui_category))
		.setAction(getString(R.string.ga_action_buttonpress))
		.setLabel(GA_LABEL_MAP_ADDRESS)
		.build());
	}

	/**
	 * Get driving directions from the user's location to the selected center.
	 */
	private void getDirections() {

		LocationMgr locMgr = LocationMgr.getInstance(DetailsDbActivity.this);
		// If no location is obtained, only an alert is shown and no map is opened.
		boolean success = locMgr.getUserLocation();

		if (!success) {
			showAlert("Error", getString(R.string.no_location_msg), "OK");
		} else {
			Cursor healthCenter = mDbHandle.fetchResult(mRowID);
			startManagingCursor(healthCenter);

			String address = healthCenter.getString(
					healthCenter.getColumnIndexOrThrow("address"));
			String city = healthCenter.getString(
					healthCenter.getColumnIndexOrThrow("locality"));
			String state = healthCenter.getString(
					healthCenter.getColumnIndexOrThrow("region"));

			/*
			 * Specify the user position in the format latitude,longitude
			 * (in degrees, not E6 geopoints).
			 */
			String uri = String.format(Locale.US, "http://maps.google.com/maps" +
					"?daddr=%s+%s+%s&saddr=%f,%f", Uri.encode(address, " "), Uri.encode(city, " "), Uri.encode(state, " "),
					locMgr.getLatitude(), locMgr.getLongitude()).replace(' ', '+');

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse(uri));
			startActivity(intent);
		}
	}

	/**
	 * Single-button dialog. The button only dismisses it.
	 */
	private void showAlert(String title, String msg, String button) {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		AlertDialog alert;

		alertBuilder.setTitle(title);
		alertBuilder.setMessage(msg);
		alertBuilder.setPositiveButton(button, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		});

		alert = alertBuilder.create();
		alert.show();
	}

}
