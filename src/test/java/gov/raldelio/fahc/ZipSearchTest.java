/*
 * Runs searches from the search screen against StubServices and checks what follows: the results
 * tabs and the stored centers on success, and on each failure its alert and the exception hit the
 * Tracker logged. Network state is set on Robolectric's ConnectivityManager shadow after launch,
 * so only the search itself sees it.
 */
package gov.raldelio.fahc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A search from the search screen, its errors and their analytics hits. */
public class ZipSearchTest extends AppTestBase {

	@Test
	public void zipSearchStoresCentersOpensResultsAndIsRemembered() {
		search(launch(), "62701");

		assertEquals(SwitchActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(Arrays.asList("Capital Community Health Center", "Lincoln Family Clinic", "Chatham Rural Health"),
				storedTitles());
		assertTrue(trackerHits().contains("label=" + SearchActivity.GA_LABEL_SEARCH));
		// A fresh launch shows the last query in the field, so the query outlives the activity.
		assertEquals("62701", ((EditText) launch().findViewById(R.id.query)).getText().toString());
	}

	@Test
	public void emptyQueryIsIgnored() {
		// A fix is set so that launch raises no alert of its own; any alert seen afterwards would
		// then have come from the empty search.
		setLocationFix(39.80, -89.64);

		search(launch(), "");

		assertNull(nextStarted());
		assertNull(alertMessage());
		assertFalse(trackerHits().contains("label=" + SearchActivity.GA_LABEL_SEARCH));
	}

	@Test
	public void offlineSearchAlerts() {
		SearchActivity activity = launch();
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));

		search(activity, "62701");

		assertEquals(app.getString(R.string.no_network_msg), alertMessage());
		assertTrue(trackerHits().contains(SearchActivity.GA_DESC_NONETWORK));
		assertNull(nextStarted());
	}

	@Test
	public void anyConnectedNetworkCountsAsOnline() {
		SearchActivity activity = launch();
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		// Mobile stays disconnected, yet the single connected Ethernet network is expected to let
		// the search go ahead.
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, true));

		search(activity, "62701");

		assertEquals(SwitchActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void unreachableServiceWarnsThenSearchesOnOk() {
		// With the services stopped before launch, the search first warns that the service can't
		// be reached; pressing OK still searches, which then fails with the search error and logs
		// both hits.
		services.stop();
		SearchActivity activity = launch();
		search(activity, "62701");
		assertEquals(app.getString(R.string.datawarehouse_msg), alertMessage());

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals(app.getString(R.string.search_error_msg), alertMessage());
		assertTrue(trackerHits().contains(SearchActivity.GA_DESC_NODWH));
		assertTrue(trackerHits().contains(SearchActivity.GA_DESC_SEARCHERROR));
	}

	@Test
	public void zipWithNoCentersAlerts() {
		// This ZIP yields no centers from StubServices, so the search ends in the no-results alert
		// and no results screen is started.
		search(launch(), "89049");

		assertEquals(app.getString(R.string.no_results_msg), alertMessage());
		assertNull(nextStarted());
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
