package gov.raldelio.fahc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The health center pins on the map. Each item's snippet carries its row's _id, so tapping a pin
 * opens that center's details.
 */
public class HCItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final ArrayList<Item> mOverlays = new ArrayList<Item>();
	private final Context mContext;

	public HCItemizedOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker);
		mContext = context;
	}

	public void addOverlay(Item overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected Item createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		Intent intent = new Intent(mContext, DetailsDbActivity.class);
		intent.putExtra(HealthCenterDB.KEY_ROWID, Long.parseLong(getItem(index).getSnippet()));
		mContext.startActivity(intent);
		return true;
	}
}
