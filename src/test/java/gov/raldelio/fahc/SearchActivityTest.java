/*
 * Checks the search screen right after launch: the radius spinner holds four entries with 10 miles
 * selected, and the query text and the no-location alert depend on whether LocationManager has a
 * last known GPS fix.
 */
package gov.raldelio.fahc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

/** The search screen at launch. */
public class SearchActivityTest extends AppTestBase {

	@Test
	public void launchFillsRadiiAndAlertsWithoutLocationFix() {
		SearchActivity activity = launch();

		Spinner radius = (Spinner) activity.findViewById(R.id.radius_spinner);
		assertEquals(4, radius.getCount());
		assertEquals("10 miles", radius.getSelectedItem().toString());
		assertEquals("", ((EditText) activity.findViewById(R.id.query)).getText().toString());
		assertEquals(app.getString(R.string.no_location_msg), alertMessage());
		assertTrue(trackerHits().contains(SearchActivity.GA_DESC_INITERROR));
	}

	@Test
	public void launchWithLocationFixOffersCurrentLocation() {
		// The fix must be set before launch, since the screen reads it while starting.
		setLocationFix(39.80, -89.64);

		SearchActivity activity = launch();

		assertEquals("Current Location", ((EditText) activity.findViewById(R.id.query)).getText().toString());
		assertNull(alertMessage());
	}
}
