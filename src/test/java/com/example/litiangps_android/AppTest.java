/*
 * Base class for the Robolectric tests. Before each test it restarts GpsWebService with fresh data
 * and clears recorded toasts, and it offers helpers that log in, open screens and wait. The app
 * does its work on background threads and posts results to the main looper, so every wait pumps
 * that looper and polls a condition instead of asserting at once.
 */
package com.example.litiangps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.example.stub.GpsWebService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Starts the web-service stand-in with fresh data and waits on the app's worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void startService() throws Exception {
		GpsWebService.start();
		ShadowToast.reset();
	}

	/** The stand-in's stored settings of the vehicle at that place in its data. */
	static JSONObject settings(int car) throws Exception {
		return GpsWebService.data().getJSONArray("cars").getJSONObject(car).getJSONObject("settings");
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void until(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms make up the ten seconds. The looper is idled each round so that
		// results posted from worker threads, such as toasts, arrive before the check.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	static void untilToast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Clearing the toast after a match stops a later wait for the same text from passing on
		// this one.
		ShadowToast.reset();
	}

	static void untilText(final TextView view, final String text) throws Exception {
		try {
			until(new Callable<Boolean>() {
				public Boolean call() {
					return view.getText().toString().contains(text);
				}
			});
		} catch (AssertionError e) {
			// Replaces the bare timeout message with the text the view actually holds.
			fail("timed out waiting for " + text + " in " + view.getText());
		}
	}

	/** The next screen the activity starts, waited for. */
	static Intent next(final Activity activity) throws Exception {
		// getNextStartedActivity removes the intent it returns, so the first non-null one is kept
		// in the array for the caller.
		final Intent[] next = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The device's GPS reports a position, as the platform's LocationManager hands it on. */
	static void deviceAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Both the wall-clock time and the elapsed-realtime stamp are set so that the platform
		// treats the fix as complete.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in, taps the vehicle at that row of the list and opens the map screen the list starts. */
	static CarWz openCar(String user, String password, final int row) throws Exception {
		logIn(user, password);
		final CarListView list = open(CarListView.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the list has a row at the requested index before clicking it.
				return list.carListView.getAdapter() != null && list.carListView.getCount() > row;
			}
		});
		list.carListView.performItemClick(null, row, row);
		// CarWz is built from the intent the list started, so it receives the same extras the app
		// passed.
		return Robolectric.buildActivity(CarWz.class, next(list)).setup().get();
	}

	/** Opens the screen that a click on the view starts from the given screen. */
	static <T extends Activity> T follow(Activity from, int viewId, Class<T> screen) throws Exception {
		from.findViewById(viewId).performClick();
		return Robolectric.buildActivity(screen, next(from)).setup().get();
	}

	/** Logs in as a user of the stand-in, as Login does, so that Globle holds the user and list. */
	static void logIn(String user, String password) throws Exception {
		Login login = open(Login.class);
		((TextView) login.findViewById(com.example.litiangpsw_android.R.id.start)).setText(user);
		((TextView) login.findViewById(com.example.litiangpsw_android.R.id.end)).setText(password);
		login.findViewById(com.example.litiangpsw_android.R.id.button1).performClick();
		// Returning only after Login starts another screen means the sign-in call has finished.
		next(login);
	}
}
