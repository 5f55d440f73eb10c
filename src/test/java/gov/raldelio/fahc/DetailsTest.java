/*
 * Drives the location search and the details screen of a stored center through Robolectric, using
 * AppTestBase's launch, search and settle helpers and the centers StubServices returns. Most tests
 * reach the details screen through firstCenterDetails, then click views and check the started
 * intent, the latest alert and the logged analytics hits.
 */
package gov.raldelio.fahc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The search by the phone's location, and the details screen. */
public class DetailsTest extends AppTestBase {

	@Test
	public void currentLocationSearchUsesTheFix() {
		SearchActivity activity = launch();
		// Launching without a fix already raised the no-location alert; dismissing it means the
		// isShowing check below passes only if this click raises a new one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		activity.findViewById(R.id.currentLocation).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app.getString(R.string.no_location_msg), alertMessage());

		// With a fix set, the same button fills the query with the "Current Location" marker and
		// logs the locator hit, and Go searches around those coordinates, which stores one center.
		setLocationFix(39.8403, -88.9548);
		activity.findViewById(R.id.currentLocation).performClick();
		assertEquals("Current Location", ((EditText) activity.findViewById(R.id.query)).getText().toString());
		assertTrue(trackerHits().contains("label=" + SearchActivity.GA_LABEL_LOCATOR));
		activity.findViewById(R.id.goButton).performClick();
		settle();

		assertEquals(SwitchActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(Arrays.asList("Decatur Community Care"), storedTitles());
	}

	@Test
	public void detailsShowTheCenterAndDialItsPhone() {
		DetailsDbActivity details = firstCenterDetails();

		assertEquals("Capital Community Health Center", text(details, R.id.centerName));
		assertEquals("( about 0.4 miles away )", text(details, R.id.distanceFrom));
		assertEquals("http://www.capitalhealth.example/", text(details, R.id.homepageValue));
		assertEquals("100 Monroe St", text(details, R.id.addressValue));
		assertEquals("Springfield, IL 62701", text(details, R.id.citystatezipValue));

		// The phone row opens the dialer with the stored number without placing the call, and the
		// details activity finishes after starting it.
		details.findViewById(R.id.phoneRow).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:217-555-0101"), dial.getData());
		assertTrue(trackerHits().contains("label=" + DetailsDbActivity.GA_LABEL_PHONE));
		assertTrue(details.isFinishing());
	}

	@Test
	public void homepageOpensWhereAnAppCanElseAlerts() {
		DetailsDbActivity details = firstCenterDetails();
		// No activity is registered yet for the site's view intent, so the click only alerts and
		// the screen stays open.
		details.findViewById(R.id.homepageValue).performClick();
		assertEquals(app.getString(R.string.website_error), alertMessage());
		assertNull(nextStarted());
		assertFalse(details.isFinishing());

		Uri homepage = Uri.parse("http://WWW.CapitalHealth.example/");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Browser";
		// The resolver is registered for exactly this Uri; the assertion below expects the opened
		// data to be this mixed-case Uri, not the lower-case text shown on screen.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, homepage), browser);
		details.findViewById(R.id.homepageRow).performClick();

		assertEquals(homepage, nextStarted().getData());
		assertTrue(details.isFinishing());
	}

	@Test
	public void addressAndDirectionsOpenMaps() {
		DetailsDbActivity details = firstCenterDetails();

		details.findViewById(R.id.addressValue).performClick();
		assertEquals("http://maps.google.com/maps?q=100+Monroe+St+Springfield+IL", nextStarted().getDataString());

		details.findViewById(R.id.directionsButton).performClick();
		assertEquals(app.getString(R.string.no_location_msg), alertMessage());
		assertNull(nextStarted());

		setLocationFix(39.75, -89.5);
		// Under the German locale a default-formatted decimal would use a comma; the expected
		// saddr keeps dots and six decimals, so 39.75 gives 39.750000 and -89.5 gives -89.500000.
		Locale.setDefault(Locale.GERMANY);
		details.findViewById(R.id.directionsButton).performClick();
		assertEquals("http://maps.google.com/maps?daddr=100+Monroe+St+Springfield+IL&saddr=39.750000,-89.500000",
				nextStarted().getDataString());
	}

	private DetailsDbActivity firstCenterDetails() {
		searched("62701");
		// Column 0 of the first stored row is taken as its row id, the value the details screen
		// reads under KEY_ROWID.
		Cursor rows = new HealthCenterDB(app).open().fetchAllResults();
		rows.moveToFirst();
		Intent intent = new Intent(app, DetailsDbActivity.class).putExtra(HealthCenterDB.KEY_ROWID, rows.getLong(0));
		return start(DetailsDbActivity.class, intent);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
