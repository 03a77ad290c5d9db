/*
 * Checks that the running application is AppApplication and that launching the app opens
 * LoginActivity with its login button. launch finds the launcher activity through the package
 * manager rather than naming it. When the start.show system property is true, print then lists the
 * first screen's visible view tree.
 */
package com.privilin.cube4s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privilin.cube4s.app.AppApplication;
import com.privilin.cube4s.ui.login.LoginActivity;

/**
 * The start: the real AppApplication with its stand-ins, then the manifest's launcher activity.
 * Run alone with -Dstart.show=true it prints what the first screen holds (the README's start command).
 */
public class StartTest extends ServerTestCase {

	@Test
	public void applicationStartsAndLauncherOpensLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(AppApplication.class, app.getClass());
		// Waits until the latest toast matches the baidukey string resource, showing the
		// application's start-up got that far.
		waitFor(() -> app.getString(R.string.baidukey).equals(latestToast()));

		Activity first = launch(app);
		assertEquals(LoginActivity.class, first.getClass());
		assertNotNull(first.findViewById(R.id.login_btn));
		if (Boolean.getBoolean("start.show")) {
			System.out.println("backend stand-in: " + server.port() + ", first screen:");
			print(first.getWindow().getDecorView().findViewById(android.R.id.content), "");
		}
	}

	/** Starts the activity the package manager names for MAIN/LAUNCHER. */
	static Activity launch(Application app) throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first match is taken; with no launcher activity, get(0) throws.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// The intent is given the resolved component, and setup takes the activity through create,
		// start and resume.
		return Robolectric.buildActivity(type, main.setClassName(app, launcher.activityInfo.name)).setup().get();
	}

	static void print(View v, String indent) {
		// Only ids above 0 are looked up by resource name; a TextView adds its text and, when set,
		// its hint.
		String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (v instanceof TextView && ((TextView) v).getHint() != null) {
			text += " (" + ((TextView) v).getHint() + ")";
		}
		System.out.println(indent + v.getClass().getName() + id + text);
		// Each level is indented by two more spaces, and invisible or gone children are skipped
		// along with their subtrees.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View child = ((ViewGroup) v).getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				print(child, indent + "  ");
			}
		}
	}
}
