/*
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay (com.google.android.maps). populate()
 * collects the items through createItem and size; the centre and spans are worked out from them.
 * A tap at an item's point lands in onTap(int). It draws no marker.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private int mMinLat, mMaxLat, mMinLon, mMaxLon;

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		mMinLat = mMinLon = Integer.MAX_VALUE;
		mMaxLat = mMaxLon = Integer.MIN_VALUE;
		for (int i = 0; i < size(); i++) {
			Item item = createItem(i);
			mItems.add(item);
			GeoPoint p = item.getPoint();
			mMinLat = Math.min(mMinLat, p.getLatitudeE6());
			mMaxLat = Math.max(mMaxLat, p.getLatitudeE6());
			mMinLon = Math.min(mMinLon, p.getLongitudeE6());
			mMaxLon = Math.max(mMaxLon, p.getLongitudeE6());
		}
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	/** The middle of the box that holds every item. */
	public GeoPoint getCenter() {
		return new GeoPoint((mMinLat + mMaxLat) / 2, (mMinLon + mMaxLon) / 2);
	}

	public int getLatSpanE6() {
		return mMaxLat - mMinLat;
	}

	public int getLonSpanE6() {
		return mMaxLon - mMinLon;
	}

	/** A tap on the map at point p: the item standing there gets it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		for (int i = 0; i < mItems.size(); i++) {
			GeoPoint itemPoint = mItems.get(i).getPoint();
			if (itemPoint.getLatitudeE6() == p.getLatitudeE6() && itemPoint.getLongitudeE6() == p.getLongitudeE6()) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
