/*
 * Stand-in for the Google Maps v1 add-on's MapController (com.google.android.maps): it keeps the
 * centre and span that the map was sent to.
 */
package com.google.android.maps;

public class MapController {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mLatSpanE6;
	int mLonSpanE6;

	public void animateTo(GeoPoint point) {
		mCenter = point;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mLatSpanE6 = latSpanE6;
		mLonSpanE6 = lonSpanE6;
	}
}
