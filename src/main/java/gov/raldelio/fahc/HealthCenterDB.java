package gov.raldelio.fahc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.security.InvalidParameterException;

/**
 * Data access object for the database table of health centers.  Note that this does not contain any data manipulation logic except for basic CRUD; it is
 * assumed that anyone using this class will have run the query and should know what they're doing with the results.  Note, too, that this implementation
 * does not provide any protection for simultaneous access by multiple threads.
 */
public class HealthCenterDB {
	/**
	 * Column names are shared by DATABASE_CREATE, ALL_FIELDS and the list adapter. Renaming one
	 * changes the schema, so DATABASE_VERSION must be raised with it.
	 */
	public static final String KEY_HEALTHCENTERID = "id";
	public static final String KEY_TITLE          = "title";
	public static final String KEY_PHONE          = "tel";
	public static final String KEY_WEBSITE        = "link";
	public static final String KEY_STREETADDRESS  = "address";
	public static final String KEY_CITY           = "locality";
	public static final String KEY_STATE          = "region";
	public static final String KEY_ZIP            = "zip";
	public static final String KEY_DISTANCE       = "distance";
	public static final String KEY_LATITUDE       = "latutide";
	public static final String KEY_LONGITUDE      = "longitude";
	public static final String KEY_ROWID		  = "_id";

	/**
	 * Every column except KEY_HEALTHCENTERID is listed, so cursors from fetchAllResults never
	 * carry the service's own id. KEY_ROWID must stay because SimpleCursorAdapter needs a column
	 * named "_id".
	 */
	private static final String[] ALL_FIELDS = {
		// We leave the _ID in place for database management, but we don't want to take it in and out of the HealthCenter class.
		KEY_ROWID, KEY_TITLE, KEY_PHONE, KEY_WEBSITE,
		KEY_STREETADDRESS, KEY_CITY, KEY_STATE, KEY_ZIP,
		KEY_DISTANCE, KEY_LATITUDE, KEY_LONGITUDE,
	};

	private static final String TAG = "HealthCenterDB";

	/*
	 * Database creation sql statement
	 */
	private static final String DATABASE_NAME = "fahcDB";
	private static final String DATABASE_TABLE = "healthcenters";
	/**
	 * Every column is text not null, distance and coordinates included. A HealthCenter with any
	 * null field is rejected by insert, and stored values compare as strings.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + 
		" (" + KEY_ROWID + " integer primary key autoincrement," 
		+ " " + KEY_HEALTHCENTERID + " text not null,"
		+ " " + KEY_TITLE + " text not null,"
		+ " " + KEY_PHONE + " text not null,"
		+ " " + KEY_WEBSITE + " text not null,"
		+ " " + KEY_STREETADDRESS + " text not null,"
		+ " " + KEY_CITY + " text not null,"
		+ " " + KEY_STATE + " text not null,"
		+ " " + KEY_ZIP + " text not null,"
		+ " " + KEY_DISTANCE + " text not null,"
		+ " " + KEY_LATITUDE + " text not null,"
		+ " " + KEY_LONGITUDE + " text not null"
		+ ");";

	/**
	 * Any change here runs onUpgrade, which discards every stored row. Raise it whenever
	 * DATABASE_CREATE changes.
	 */
	private static final int DATABASE_VERSION = 2;

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Utility.log(Log.WARN, TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
			// The drop must come first because DATABASE_CREATE has no "if not exists" and would
			// fail on an existing table.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}	/* end of DatabaseHelper */

	public HealthCenterDB(Context ctx) {
		if (ctx == null) {
			throw new InvalidParameterException("HealthCenterDB(): context must be non-null.");
		}
		mCtx = ctx;
	}

	/**
	 * Must be called before any other method, since mDb stays null until then.
	 */
	public HealthCenterDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
	
	public void clearAll() {
		int numDeleted;
		// Where clause "1" matches every row and makes delete report how many went. On
		// IllegalStateException the database is reopened once through the same helper and the
		// delete retried. A second failure is logged and nothing is deleted.
		try {
			// Delete returns # entries deleted - who knew?
			numDeleted = mDb.delete(DATABASE_TABLE, "1", null);
		} catch (IllegalStateException e) {
			Utility.log(Log.WARN, TAG, "Attempt to write to closed database.  Reopening.");
			try {
				mDb = mDbHelper.getWritableDatabase();
				numDeleted = mDb.delete(DATABASE_TABLE, "1", null);
			} catch (Throwable t) {
				Utility.log(Log.ERROR, TAG, "Could not re-open closed database.");
				return;
			}
		}
		Utility.log(Log.DEBUG, TAG, "Deleted " + numDeleted + " entries.");
	}

	/**
	 * Create a new health center record using the details provided.
	 * 
	 * @param healthCenter The HealthCenter instance detailing the data.
	 * @return rowId of the inserted health center record, or -1 if an error occurred.
	 */
	public long addHealthCenter(HealthCenter healthCenter) {
		ContentValues dbValues = new ContentValues();
		dbValues.put(KEY_HEALTHCENTERID, healthCenter.getHealthCenterId());
		dbValues.put(KEY_TITLE, healthCenter.getTitle());
		dbValues.put(KEY_PHONE, healthCenter.getPhone());
		dbValues.put(KEY_WEBSITE, healthCenter.getWebsite());
		dbValues.put(KEY_STREETADDRESS, healthCenter.getStreetAddress());
		dbValues.put(KEY_CITY, healthCenter.getCity());
		dbValues.put(KEY_STATE, healthCenter.getState());
		dbValues.put(KEY_ZIP, healthCenter.getZip());
		dbValues.put(KEY_DISTANCE, healthCenter.getDistance());
		dbValues.put(KEY_LATITUDE, healthCenter.getLatitude());
		dbValues.put(KEY_LONGITUDE, healthCenter.getLongitude());

		// Returns -1 when the insert fails, for example when a not null column gets null.
		return mDb.insert(DATABASE_TABLE, null, dbValues);
	}

	/** 
	 * Returns a cursor for all results in the database. 
	 * @return Cursor over all results 
	 */
	public Cursor fetchAllResults() {
		return mDb.query(DATABASE_TABLE, ALL_FIELDS, null, null, null, null, null);
	}

	/**
	 * Return a Cursor positioned at the result that matches the given rowId
	 * @param rowId id of health center result to retrieve
	 * @return Cursor positioned to matching result, if found
	 * @throws SQLException if the query could not be run
	 */
	public Cursor fetchResult(long rowId) throws SQLException {
		// Null columns returns every column, KEY_HEALTHCENTERID included. With no matching row the
		// cursor is empty and moveToFirst leaves it unpositioned, so callers must check
		// getCount().
		Cursor cursor = mDb.query(true, DATABASE_TABLE, null,
			KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Update the result using the details provided. The result to be updated is
	 * specified using the rowId, and it is altered to use the title and address
	 * values passed in
	 * 
	 * @param rowId id of result to update
	 * @param title value to set title to
	 * @param address value to set address to
	 * @return true if the result was successfully updated, false otherwise
	 */
	public boolean updateResult(long rowId, String title, String address) {
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_STREETADDRESS, address);

		// Only title and street address change. True when at least one row with that rowId was
		// updated.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
}
