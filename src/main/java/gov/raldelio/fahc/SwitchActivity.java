package gov.raldelio.fahc;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

/**
 * Tab container for the text list and map activities. The text tab is shown first.
 */
public class SwitchActivity extends TabActivity implements View.OnTouchListener {

	/**
	 * Applied directly as a LayoutParams height, so it is in raw pixels and not scaled for
	 * density.
	 */
	private static final int TAB_HEIGHT = 90;
	private static final String TEXT_TABNAME = "textTab";
	private static final String MAP_TABNAME = "mapTab";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		int tabIndex;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchview);


		TabHost tabHost = getTabHost();

		// Add text tab host to nested intent
		Intent intent = new Intent(this, ListViewDbActivity.class);
		TabHost.TabSpec spec = 
				tabHost.newTabSpec(TEXT_TABNAME).setIndicator(getString(R.string.text_button_label)).setContent(intent);
		tabHost.addTab(spec);
		tabIndex = 0;
		tabHost.getTabWidget().getChildAt(tabIndex).getLayoutParams().height = TAB_HEIGHT;


		// Add Google maps tab host to nested intent
		intent = new Intent(this, GoogleMapActivity.class);
		spec =  tabHost.newTabSpec(MAP_TABNAME).setIndicator(getString(R.string.map_button_label)).setContent(intent);
		tabHost.addTab(spec);
		tabIndex = 1;
		tabHost.getTabWidget().getChildAt(tabIndex).getLayoutParams().height = TAB_HEIGHT;

		// Select text tab host by default and set touch listener
		tabHost.setCurrentTabByTag (TEXT_TABNAME);
		// Only the map tab, index 1, gets the listener. The toast appears only when that tab is
		// pressed while the text tab is current.
		tabHost.getTabWidget().getChildTabViewAt(1).setOnTouchListener(this);
	}


	@Override
	public boolean onTouch(View v, MotionEvent currentEvent) {
		// Checking for ACTION_DOWN only gives one toast per press.
		if (currentEvent.getAction() == MotionEvent.ACTION_DOWN &&
				getTabHost().getCurrentTabTag().equals(TEXT_TABNAME)) {
				Toast.makeText(this, "Generating map...", Toast.LENGTH_SHORT).show();
		}
		// Returning false here means we're not consuming the event;
		// it will propagate to next higher-level view
		return false;   
	}
}
