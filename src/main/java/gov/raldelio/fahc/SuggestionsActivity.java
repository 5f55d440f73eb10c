/*
 * Lists every current GeocodeMgr result as a radio button and returns the chosen position to the
 * caller. onCreate reuses the layout's first radio button for result 0 and copies its layout
 * params and text colors onto new buttons for the rest, so button order matches result order.
 * onClick finds the checked button and finishes with RESULT_OK and that index in
 * EXTRA_SUGGESTION_INDEX, which SearchActivity maps back to a GeocodeMgr result. Result 0 is read
 * unconditionally, so at least one result must exist.
 */
package gov.raldelio.fahc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class SuggestionsActivity extends Activity implements View.OnClickListener {

	/**
	 * Passed to GeocodeMgr.setMaxSuggestions during SearchActivity's initialization.
	 */
	public static final int MAX_SUGGESTIONS = 6;
	public final static String EXTRA_SUGGESTION_INDEX = "gov.raldelio.fahc.SUGGESTION_INDEX";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.suggestionsview);

		GeocodeMgr geocode = GeocodeMgr.getInstance();
		
	    RadioGroup rGroup = (RadioGroup) findViewById (R.id.suggestionsGroup);
	    
	    // Reuse the first child as the template for the others
	    RadioButton r = (RadioButton) rGroup.getChildAt(0);
	    ViewGroup.LayoutParams params = r.getLayoutParams();
	    ColorStateList textColor = r.getTextColors();
	    r.setText(geocode.getResult(0).getName());
	    r.setSelected(true);
	    // Removing all children drops any other views the layout placed in the group, leaving the
	    // template as the only child.
	    rGroup.removeAllViews();
	    rGroup.addView(r, params);
	    
	    // Create the remaining children from the first 
	    int numResults = geocode.getNumResults();
	    for (int i = 1; i < numResults; i++) {
	    	r = new RadioButton(this);
	    	r.setLayoutParams(params);
	    	r.setTextColor(textColor);
	    	r.setText(geocode.getResult(i).getName());
	    	rGroup.addView(r);
	    }

		findViewById (R.id.search_button).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	    RadioGroup rGroup = (RadioGroup) findViewById (R.id.suggestionsGroup);
	    // With nothing checked, a toast appears and the activity stays open.
	    if (rGroup.getCheckedRadioButtonId() == View.NO_ID)
	    {
	        // no radio buttons are checked
	    	Toast.makeText(this, "If you choose not to decide, you still have made a choice", Toast.LENGTH_SHORT).show();
	    }
	    else
	    {
	        // one of the radio buttons is checked
	    	int selection = -1;
	        int count = rGroup.getChildCount();
	        // A child's position equals its result index, because the buttons were added in result
	        // order.
	        for (int i = 0; i < count; i++) {
	            RadioButton radioButton = (RadioButton) rGroup.getChildAt(i);
	            if (radioButton.isChecked())
	            {
	            	selection = i;
	            }
	        }
	        
	        if (selection >= 0) {
		        Intent data = new Intent();
		        data.putExtra(EXTRA_SUGGESTION_INDEX, selection);
		        setResult(RESULT_OK, data);
		        finish();
	        }
	    }
	}
	
}
