package gov.raldelio.fahc;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

/**
 * Pins every row from fetchAllResults on the map, then centers and zooms so that all of them fit.
 */
public class GoogleMapActivity extends MapActivity {
	
	/* (non-Javadoc)
	 * @see com.google.android.maps.MapActivity#isRouteDisplayed()
	 */
	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map.
		return false;
	}
	private static final String TAG = "GoogleMapActivity";

	private HealthCenterDB mDbHandle = null;
	
    /* (non-Javadoc)
	 * @see com.google.android.maps.MapActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview);

        MapView mapView = (MapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
        // createOverlay opens mDbHandle, and onDestroy closes it.
        HCItemizedOverlay<OverlayItem> itemizedoverlay = createOverlay();

        // List of Google overlays for a map.
        List<Overlay> mapOverlays = mapView.getOverlays();

        mapOverlays.add(itemizedoverlay);

        // Have the map animate to the geocentric of all the returned health
        // centers.
        GeoPoint centerPoint = itemizedoverlay.getCenter();
        // The center and span come only from items that were actually added. Rows that failed to
        // parse do not count.
        mapView.getController().animateTo(centerPoint);
        // The spans are in microdegrees, the same unit as GeoPoint.
        mapView.getController().zoomToSpan(itemizedoverlay.getLatSpanE6(), 
        							itemizedoverlay.getLonSpanE6());
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (this.mDbHandle != null) {
			this.mDbHandle.close();
		}
		super.onDestroy();
	}

	/**
	 * Pull the health center search results from the database, add the 
	 * returned data to the HCItemizedOverlay, and return this object.
	 * 
	 * @return An ItemizedOverlay filled with GeoPoints in the locations of
	 * the health centers returned by our query.
	 */
	private HCItemizedOverlay<OverlayItem> createOverlay() {
        mDbHandle = new HealthCenterDB(this);
        mDbHandle.open();

        Cursor results = mDbHandle.fetchAllResults();
        startManagingCursor(results);
        
        results.moveToFirst();
        
        Drawable drawable = this.getResources().getDrawable(R.drawable.blue_pushpin);
        HCItemizedOverlay<OverlayItem> itemizedoverlay = 
        		new HCItemizedOverlay<OverlayItem>(drawable, this);
        
        OverlayItem overlayitem;
        double latDbl;
        double longDbl;
        int latitude;
        int longitude;
        String latStr;
        String longStr;
        String title;
        String snippet;
        int centerNumber = 0;

        Utility.log(Log.INFO, TAG, "There are " + results.getCount() +
        		" health centers returned.");
        
        // Each row is handled separately, so one bad row does not stop the rest. An empty table
        // adds no pins.
        while (results.isAfterLast() == false) {
        	centerNumber++;
        	
    		try {
	        	// Pull center lat & long out of the table
	        	latStr = results.getString(results.getColumnIndexOrThrow("latutide"));
	        	longStr = results.getString(results.getColumnIndexOrThrow("longitude"));
		        
		        // Convert strings --> doubles --> GeoPoint.
		        latDbl = Double.parseDouble(latStr);
		        longDbl = Double.parseDouble(longStr);
		        
		        // GeoPoint takes microdegrees (degrees * 1E6).
		        latitude = (int) (latDbl * 1E6);
		        // For example, 38.897676 becomes 38897676. The cast truncates toward zero, so
		        // -77.0365309 becomes -77036530.
		        longitude = (int) (longDbl * 1E6);
		        
		        GeoPoint point = new GeoPoint(latitude, longitude);
		        
		        // Create the pushpin overlay on the map for this health center
		        title = results.getString(results.getColumnIndexOrThrow("title"));
		        // The snippet carries the row's _id as text, not a description.
		        snippet = results.getString(results.getColumnIndexOrThrow("_id"));
		        overlayitem = new OverlayItem(point, title, snippet);

		        // Add to the overlay collection
		        itemizedoverlay.addOverlay(overlayitem);
    		} catch (IllegalArgumentException iae) {
    			// NumberFormatException is an IllegalArgumentException. An unparsable coordinate
    			// or a missing column skips only this center. centerNumber counts from 1.
    			Utility.log(Log.ERROR, TAG, "Couldn't add health center #" + centerNumber);
    		}

	        results.moveToNext();
        }
        
        return itemizedoverlay;
	}
}
