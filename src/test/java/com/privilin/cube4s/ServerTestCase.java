package com.privilin.cube4s;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privilin.cube4s.app.AppApplication;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.webrequset.DataUtil;
import com.privilin.cube4s.webrequset.util.MyWebSetting;

import stubserver.StubServer;

/** Robolectric test against a fresh backend stand-in, which the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	public static final String STAFF_MOBILE = "13800000001";
	public static final String STAFF_PWD = "123456";

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		MyWebSetting.getInstance().setHost("http://127.0.0.1:" + server.port());
	}

	/** A request or image load still running would answer in the next test: it ends first. */
	@After
	public void stopServer() throws Exception {
		settled();
		Object engine = field(ImageLoader.getInstance(), "engine");
		if (engine != null) {
			drained(engine, "taskDistributor", "taskExecutor", "taskExecutorForCachedImages");
		}
		server.stop();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Waits until the named thread pools of owner (an object, or a class for static ones) have run all they were given. */
	public static void drained(Object owner, String... pools) throws Exception {
		List<ThreadPoolExecutor> l = new ArrayList<ThreadPoolExecutor>();
		for (String name : pools) {
			l.add((ThreadPoolExecutor) field(owner, name));
		}
		waitFor(() -> l.stream().allMatch(p -> p.getCompletedTaskCount() == p.getTaskCount()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs the seeded staff member in as LoginActivity does: token, user id and password saved. */
	protected void signIn() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(MyWebSetting.getInstance().getHost() + "/app/login").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("mobile=" + STAFF_MOBILE + "&pwd=" + URLEncoder.encode(STAFF_PWD, "UTF-8")).getBytes("UTF-8"));
		}
		String body;
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			body = s.useDelimiter("\\A").next();
		}
		JSONObject data = new JSONObject(body).getJSONObject("data");
		AppApplication.setToken(data.getString("token"));
		DataUtil.putSP(RuntimeEnvironment.getApplication(), BaseActivity.SP_NAME, "_user_id", data.getString("userId"));
		DataUtil.putSP(RuntimeEnvironment.getApplication(), BaseActivity.SP_NAME, "_user_pwd", DataUtil.digest(STAFF_PWD));
	}

	/** Runs the main looper until done holds; fails after thirty seconds. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until no loading dialog shows, that is until every request has answered. */
	public static void settled() {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** Turns the open date-time picker to its day + days at hour:half*30 and presses OK. */
	public static void turnPicker(int days, int hour, int half) {
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker y = picker.findViewById(R.id.year), m = picker.findViewById(R.id.month), d = picker.findViewById(R.id.day);
		Calendar c = new GregorianCalendar(y.getValue(), m.getValue() - 1, d.getValue());
		c.add(Calendar.DAY_OF_MONTH, days);
		y.setValue(c.get(Calendar.YEAR));
		m.setValue(c.get(Calendar.MONTH) + 1);
		d.setValue(c.get(Calendar.DAY_OF_MONTH));
		((NumberPicker) picker.findViewById(R.id.hour)).setValue(hour);
		((NumberPicker) picker.findViewById(R.id.min)).setValue(half);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The view the list's adapter makes for the row at position. */
	public static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row at position as a user does. */
	public static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, 0);
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
