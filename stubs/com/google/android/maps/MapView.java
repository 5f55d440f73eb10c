/*
 * Stand-in for the Google Maps v1 add-on's MapView (com.google.android.maps). It draws no map: it
 * holds its overlays, and its controller keeps where the map was sent.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mController.mCenter;
	}

	public int getLatitudeSpan() {
		return mController.mLatSpanE6;
	}

	public int getLongitudeSpan() {
		return mController.mLonSpanE6;
	}
}
