/*
 * Starts GpsWebService, builds the activity named by the package's launch intent through
 * Robolectric, and prints its title and then the text of each visible TextView found walking down
 * from the decor view.
 */
package com.example.litiangps_android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.stub.GpsWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start command (see README): the web-service stand-in, then the launcher screen, printed. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Started first so that requests the activity makes while it is being set up have a server
		// to reach.
		GpsWebService.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// what is printed is the layout as shown.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view also skips its whole subtree, since its children are not shown either.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Only an EditText with a hint adds it, e.g. an empty field hinted Name prints
			// "EditText:  [Name]".
			String hint = view instanceof EditText && text.getHint() != null ? " [" + text.getHint() + "]" : "";
			System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + hint);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
