/*
 * Checks the list and map tabs of SwitchActivity over the three centers a 62701 search stores,
 * over a row altered in the database and over an empty database. The list tab is current when the
 * tabs start; showMap switches to the map tab by its tag and idles the main looper before reading
 * the MapView.
 */
package gov.raldelio.fahc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The results tabs over the centers a ZIP search stored. */
public class ResultsTest extends AppTestBase {

	@Test
	public void listShowsOneRowPerCenterAndOpensItsDetails() {
		searched("62701");
		SwitchActivity tabs = start(SwitchActivity.class, null);

		ListView list = ((ListViewDbActivity) tabs.getCurrentActivity()).getListView();
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		assertEquals("Lincoln Family Clinic",
				((TextView) rows.getView(1, null, list).findViewById(R.id.resulText)).getText().toString());

		// The item id the adapter reports for a row is the value the details intent is expected to
		// carry as its row id.
		list.performItemClick(null, 1, rows.getItemId(1));
		Intent details = nextStarted();
		assertEquals(DetailsDbActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(rows.getItemId(1), details.getLongExtra(HealthCenterDB.KEY_ROWID, -1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mapPinsEachCenterCentresOnThemAndOpensDetails() {
		searched("62701");
		SwitchActivity tabs = start(SwitchActivity.class, null);
		long now = SystemClock.uptimeMillis();
		// A touch on the second tab's view shows the progress toast; the tests then switch tabs
		// through showMap.
		tabs.getTabWidget().getChildTabViewAt(1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("Generating map...", ShadowToast.getTextOfLatestToast());

		MapView map = showMap(tabs);

		HCItemizedOverlay<OverlayItem> pins = (HCItemizedOverlay<OverlayItem>) map.getOverlays().get(0);
		assertEquals(3, pins.size());
		// Centers from 39.677 to 39.800 north and 89.704 to 89.648 west.
		assertEquals(39738500, map.getMapCenter().getLatitudeE6(), 1);
		assertEquals(-89676000, map.getMapCenter().getLongitudeE6(), 1);
		// The spans are the extents of the pins: 39.800 - 39.677 = 0.123 degrees gives 123000, and
		// 89.704 - 89.648 = 0.056 gives 56000, while the centre above is the midpoint, (39.677 +
		// 39.800) / 2 = 39.7385; the delta of 1 allows for rounding.
		assertEquals(123000, map.getLatitudeSpan(), 1);
		assertEquals(56000, map.getLongitudeSpan(), 1);

		OverlayItem pin = pins.getItem(2);
		pins.onTap(pin.getPoint(), map);
		assertEquals(Long.parseLong(pin.getSnippet()), nextStarted().getLongExtra(HealthCenterDB.KEY_ROWID, -1));
	}

	@Test
	public void mapSkipsRowWithoutCoordinates() {
		searched("62701");
		ContentValues noLatitude = new ContentValues();
		// A latitude that is not a number, written straight into the app's fahcDB table, is
		// expected to drop that row's pin; the other pins keep row order, so Chatham Rural Health
		// moves to index 1.
		noLatitude.put(HealthCenterDB.KEY_LATITUDE, "unknown");
		app.openOrCreateDatabase("fahcDB", Context.MODE_PRIVATE, null)
				.update("healthcenters", noLatitude, HealthCenterDB.KEY_TITLE + " = ?", new String[] { "Lincoln Family Clinic" });

		MapView map = showMap(start(SwitchActivity.class, null));

		HCItemizedOverlay<?> pins = (HCItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(2, pins.size());
		assertEquals("Chatham Rural Health", pins.getItem(1).getTitle());
	}

	@Test
	public void mapOfNoStoredCentersHasNoPins() {
		MapView map = showMap(start(SwitchActivity.class, null));

		// Even with nothing stored, the pin overlay is still added, only with no items.
		assertEquals(0, ((HCItemizedOverlay<?>) map.getOverlays().get(0)).size());
	}

	private MapView showMap(SwitchActivity tabs) {
		tabs.getTabHost().setCurrentTabByTag("mapTab");
		// Idling runs the main-thread work of the tab switch before the MapView is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return (MapView) tabs.getCurrentActivity().findViewById(R.id.mapview);
	}
}
