package gov.raldelio.fahc;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TabHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import server.StubServices;

/**
 * Shared setup: the app in Robolectric with its manifest, the stand-in services of stubs/ on the
 * proxy port that surefire names, background tasks run on demand, and the app's singletons reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.DeviceGeocoder.class, AppTestBase.FrameworkTabHost.class,
		AppTestBase.FrameworkTabSpec.class, AppTestBase.FrameworkTabActivity.class,
		AppTestBase.FrameworkActivityGroup.class, AppTestBase.NoSandboxActivities.class })
public abstract class AppTestBase {
	protected Application app;
	protected StubServices services;
	private PausedExecutorService executor;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		services = StubServices.start(Integer.getInteger("http.proxyPort"), Integer.getInteger("https.proxyPort"));
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		ReflectionHelpers.setStaticField(LocationMgr.class, "sInstance", null);
		ReflectionHelpers.setStaticField(GeocodeMgr.class, "sInstance", null);
		ReflectionHelpers.setStaticField(GeocodeMgr.class, "sContext", null);
		DeviceGeocoder.answer = null;
		// The real tab code needs the system context.
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", app.getBaseContext());
	}

	@After
	public void stopServices() {
		services.stop();
	}

	/** Opens the app as the launcher does and lets its start-up task finish. */
	protected SearchActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, launcher).setup().get();
		settle();
		return activity;
	}

	/** Runs the queued background work and the main looper until neither has more to do. */
	protected void settle() {
		do {
			shadowOf(getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	/** Types the query and presses Go. */
	protected void search(SearchActivity activity, String query) {
		((EditText) activity.findViewById(R.id.query)).setText(query);
		activity.findViewById(R.id.goButton).performClick();
		settle();
	}

	/** A launched search for the query, leaving its centers stored. */
	protected SearchActivity searched(String query) {
		SearchActivity activity = launch();
		search(activity, query);
		nextStarted();
		return activity;
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		settle();
		return activity;
	}

	/** The titles of the centers stored in the app's database, in row order. */
	protected List<String> storedTitles() {
		HealthCenterDB db = new HealthCenterDB(app).open();
		Cursor rows = db.fetchAllResults();
		List<String> titles = new ArrayList<String>();
		while (rows.moveToNext()) {
			titles.add(rows.getString(rows.getColumnIndexOrThrow(HealthCenterDB.KEY_TITLE)));
		}
		rows.close();
		db.close();
		return titles;
	}

	protected String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Every analytics hit so far, as the Tracker stand-in logged them. */
	protected String trackerHits() {
		return ShadowLog.getLogsForTag("Tracker").toString();
	}

	protected void setLocationFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The device's geocoder: it answers with answer, or fails as with no backend when that is null. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static List<Address> answer;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
			if (answer == null) {
				throw new IOException("Service not available");
			}
			return answer;
		}
	}

	/** These let the framework's own tab code run in place of Robolectric's defaults. */
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	@Implements(TabActivity.class)
	public static class FrameworkTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class FrameworkActivityGroup extends ShadowActivity {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
