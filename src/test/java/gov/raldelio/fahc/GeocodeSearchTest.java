/*
 * Runs searches that need a place name turned into coordinates, with StubServices answering for
 * the web geocoder and the search service and DeviceGeocoder for the device's geocoder. Each test
 * checks which centers end up stored, what the query field is rewritten to, and which alert or
 * screen follows.
 */
package gov.raldelio.fahc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Searches that go through the geocoders, and the suggestions screen. */
public class GeocodeSearchTest extends AppTestBase {

	/**
	 * DeviceGeocoder.answer starts null, so the device geocoder throws and the single match is
	 * expected from the web geocoder; the query field is then rewritten to that match's name.
	 */
	@Test
	public void placeWithOneMatchIsSearchedAroundIt() {
		SearchActivity activity = launch();

		search(activity, "Chatham");

		assertEquals(SwitchActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Chatham, IL 62629", query(activity));
		assertEquals(Arrays.asList("Chatham Rural Health", "Lincoln Family Clinic", "Capital Community Health Center"),
				storedTitles());
	}

	@Test
	public void zipWithWiderRadiusIsGeocodedAndSearchedAtThatRadius() {
		SearchActivity activity = launch();
		((Spinner) activity.findViewById(R.id.radius_spinner)).setSelection(3);

		// Index 3 is the last of the four radii; at it the 62701 search stores four centers, one
		// more than the default 10 miles stores in ZipSearchTest, and the ZIP itself is geocoded
		// to a named place.
		search(activity, "62701");

		assertEquals("Springfield, IL 62701", query(activity));
		assertTrue(storedTitles().contains("Decatur Community Care"));
		assertEquals(4, storedTitles().size());
	}

	@Test
	public void loneUnitedStatesMatchFindsNothing() {
		search(launch(), "United States");

		assertEquals(app.getString(R.string.no_suggestions_msg), alertMessage());
		assertNull(nextStarted());
	}

	@Test
	public void geocoderFailureAlertsAndResetsRadius() {
		SearchActivity activity = searched("Chatham");
		// Stopping the services after one good search makes the next geocode fail; the radius is
		// moved off its default so that the reset to 10 miles can be seen.
		services.stop();
		Spinner radius = (Spinner) activity.findViewById(R.id.radius_spinner);
		radius.setSelection(2);
		search(activity, "Springfield");

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals(app.getString(R.string.geocode_error_msg), alertMessage());
		assertEquals("10 miles", radius.getSelectedItem().toString());
		assertTrue(trackerHits().contains(SearchActivity.GA_DESC_GEOCODER));
	}

	@Test
	public void deviceGeocoderAnswersFirstAndGoogleWhenItFails() {
		Address village = new Address(Locale.US);
		// The device answer's lines join to "Chatham Village, IL, USA", and AndroidGeocoder cuts
		// the trailing ", USA", giving the query expected below.
		village.setAddressLine(0, "Chatham Village, IL");
		village.setAddressLine(1, "USA");
		village.setLatitude(39.6761);
		village.setLongitude(-89.7045);
		DeviceGeocoder.answer = Collections.singletonList(village);
		SearchActivity activity = launch();

		search(activity, "Chatham");
		assertEquals("Chatham Village, IL", query(activity));
		assertEquals(3, storedTitles().size());

		// With no answer the device geocoder throws, and the same query is expected to fall back
		// to the web geocoder's name for the place.
		DeviceGeocoder.answer = null;
		search(activity, "Chatham");
		assertEquals("Chatham, IL 62629", query(activity));
	}

	@Test
	public void severalMatchesAreOfferedAndTheCheckedOneIsSearched() {
		SearchActivity activity = launch();
		search(activity, "Springfield");
		// The app asks for a result from the suggestions screen; Robolectric only records that
		// start, so the test builds the screen from the recorded intent and later hands its result
		// back by hand.
		Intent offer = shadowOf(activity).getNextStartedActivityForResult().intent;
		SuggestionsActivity suggestions = start(SuggestionsActivity.class, offer);

		RadioGroup group = (RadioGroup) suggestions.findViewById(R.id.suggestionsGroup);
		assertEquals(3, group.getChildCount());
		RadioButton missouri = (RadioButton) group.getChildAt(1);
		assertEquals("Springfield, MO 65806", missouri.getText().toString());
		missouri.performClick();
		suggestions.findViewById(R.id.search_button).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(suggestions).getResultCode());
		shadowOf(activity).receiveResult(offer, Activity.RESULT_OK, shadowOf(suggestions).getResultIntent());
		settle();
		assertEquals(Arrays.asList("Ozarks Health Partners"), storedTitles());
		assertEquals("Springfield, MO 65806", query(activity));
	}

	@Test
	public void searchWithNoneCheckedOnlyPrompts() {
		search(launch(), "Springfield");
		// The screen is started without the recorded intent; with no button checked, pressing
		// search only shows the toast and leaves the screen open.
		SuggestionsActivity suggestions = start(SuggestionsActivity.class, null);

		suggestions.findViewById(R.id.search_button).performClick();

		assertEquals("If you choose not to decide, you still have made a choice", ShadowToast.getTextOfLatestToast());
		assertFalse(suggestions.isFinishing());
	}

	private static String query(Activity activity) {
		return ((EditText) activity.findViewById(R.id.query)).getText().toString();
	}
}
