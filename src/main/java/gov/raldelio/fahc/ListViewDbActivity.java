package gov.raldelio.fahc;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * ListView of health center information based on the data in the database connected to a query. It shows how to use
 * a ListView in conjunction with a database containing the information to be displayed in the ListView.
 * 
 */
public class ListViewDbActivity extends ListActivity {
	private HealthCenterDB mDbHandle = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);

		// Note that Android will re-use this same layout each time it has something to put into it.  
		// If you weren't displaying text, then you could include other Views such as buttons, controls, 
		// etc and they would operate as normal.  Hence making this a reusable component.
		setContentView(R.layout.results_list);
		fillData();
	}

	@Override
	protected void onDestroy() {
		// The null check covers onDestroy when onCreate stopped before fillData created the
		// handle.
		if (mDbHandle != null) {
			mDbHandle.close();
		}
		super.onDestroy();			
	}

	/**
	 * Use a SimpleCursorAdapter to put data from a Cursor into a ListView.
	 */
	private void fillData() {
		// The handle stays open for the activity's whole life because the managed cursor reads
		// through it. onDestroy closes it.
		mDbHandle = new HealthCenterDB(this);
		mDbHandle.open();
		
		// Get the cursor from the database
		// No option to filter (return everything in the db).
		Cursor resultsCursor = mDbHandle.fetchAllResults();

		// Allow our activity to handle the closing of this resource when our life cycle ends.  This is different from most
		// examples because we will be the sole person taking care of CRUD for the database, and therefore the keeper of this
		// object handle, so we don't have to worry about the Cursor being used for some other purpose.  This is particularly
		// important for activities that get paused and restarted throughout their life (like this one).
		startManagingCursor(resultsCursor);

		// Create an array to specify the fields we want to display in the list. Only the title is displayed.
		String[] from = new String[] { HealthCenterDB.KEY_TITLE };

		// and an array of the fields we want to bind those fields to (in this case just resulText).
		int[] to = new int[] { R.id.resulText };
		
		// Now create a simple cursor adapter and set it to display
		SimpleCursorAdapter results = 
			new SimpleCursorAdapter(this, R.layout.results_row, resultsCursor, from, to);
		// The adapter requires an "_id" column, which ALL_FIELDS supplies through KEY_ROWID. That
		// value arrives as id in onListItemClick.
		setListAdapter(results);
	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		super.onListItemClick(list, view, position, id);
		// id is the database row id rather than the list position. It is sent as a long under the
		// extra name "_id".
		Intent intent = new Intent(this, DetailsDbActivity.class);
		// NB: this is checking against the Row ID of the database; hence the _ID field from the db.
		intent.putExtra(HealthCenterDB.KEY_ROWID, id);
		startActivity(intent);
	}
}
