/*
 * Each test starts RescueActivity with an int "type" extra and reads its list through rows, which
 * turns every row after the list's header views into either a group's date or a rescue's plate. A
 * tap on a rescue row or on a search result must start RescueDetailsActivity. That intent is then
 * either fed straight into a new details activity or checked for its extras. Pull to refresh, the
 * missing-network case and Search for both types all use the same ServerTestCase helpers.
 */
package com.privilin.cube4s.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cube4s.R;
import com.privilin.cube4s.ServerTestCase;
import com.privilin.cube4s.bean.VehicleBean;

/** Rescue requests (type 0) and on-site rescue (type 9): the grouped lists, the details screen and the search. */
public class RescueTest extends ServerTestCase {

	/**
	 * Returns only after the list holds at least one row past its header views, so callers can
	 * read rows at once; signIn runs before the activity is built.
	 */
	private RescueActivity open(int type) throws Exception {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RescueActivity.class).putExtra("type", type);
		RescueActivity a = Robolectric.buildActivity(RescueActivity.class, intent).setup().get();
		waitFor(() -> list(a).getCount() > list(a).getHeaderViewsCount());
		return a;
	}

	/**
	 * Static and looked up again on each call, so it serves any activity that holds
	 * R.id.rescuelist.
	 */
	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.rescuelist);
	}

	/** What each row shows: the date of a header row, the plate of a rescue row. */
	private static List<String> rows(Activity a) {
		ListView list = list(a);
		List<String> l = new ArrayList<String>();
		// Starting at getHeaderViewsCount skips the list's own header rows, so index 0 of the
		// result is the first group's date.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = row(list, i);
			TextView date = (TextView) row.findViewById(R.id.tv_date_time);
			// A row with tv_date_time is a group header and gives its date; any other row must
			// have tv_vehicleNum, or getText is called on null and throws a NullPointerException.
			l.add((date != null ? date : (TextView) row.findViewById(R.id.tv_vehicleNum)).getText().toString());
		}
		return l;
	}


	@Test
	public void requestListGroupsByDateAndRowOpensDetails() throws Exception {
		RescueActivity a = open(0);
		assertEquals("救援请求列表", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(Arrays.asList("2026-05-20", "京A12345", "京B23456", "2026-05-19", "京C34567"), rows(a));

		ListView list = list(a);
		// Two past the headers is the second rescue row of the first group: rows() gives the date
		// at 0, the first plate at 1 and 京B23456 at 2, which is why the details below show that
		// plate.
		int i = list.getHeaderViewsCount() + 2;
		tapRow(list, i);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RescueDetailsActivity.class.getName(), next.getComponent().getClassName());

		// Built from the very intent the tap started, so the details read the extras the list put
		// in it.
		Activity d = Robolectric.buildActivity(RescueDetailsActivity.class, next).setup().get();
		assertEquals("车型：大众帕萨特", text(d, R.id.tv_car_series));
		assertEquals("车牌号：京B23456", text(d, R.id.tv_vehicleNum));
		assertEquals("电话：13900000002", text(d, R.id.tv_phone));
		assertEquals("地址：北京市海淀区中关村大街27号", text(d, R.id.tv_address));
		assertEquals("位置：116.310，39.992", text(d, R.id.tv_vehiclepos));
		ImageView photo = (ImageView) d.findViewById(R.id.img_vehicle);
		// Drawables made from the same resource share one ConstantState, so a different one means
		// the placeholder in img_vehicle has been replaced by the loaded photo.
		Drawable.ConstantState placeholder = d.getResources().getDrawable(R.drawable.defaults).getConstantState();
		waitFor(() -> photo.getDrawable().getConstantState() != placeholder);
	}

	@Test
	public void onSiteListAsksType2() throws Exception {
		RescueActivity a = open(9);
		assertEquals("车辆救援列表", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(Arrays.asList("2026-05-20", "京D45678", "2026-05-18", "京E56789"), rows(a));

		// pull to refresh: the list's own header row shows the refresh until the answer comes
		ListView list = list(a);
		// Position 0 is the list's own header row, a TextView whose text and height show the
		// refresh state; the cast fails if that row is anything else.
		TextView header = (TextView) row(list, 0);
		// A 400-pixel downward drag from y 100 to y 500, fed to onTouchEvent directly rather than
		// through dispatch.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 500, 0));
		// Read right after ACTION_UP, before the answer can arrive.
		assertEquals("正在刷新...", header.getText().toString());
		// The refresh counts as over once the header has collapsed to height 0.
		waitFor(() -> header.getLayoutParams().height == 0);
		// The same rows as before: the reloaded answer replaces the list rather than being
		// appended, which would show every row twice.
		assertEquals(Arrays.asList("2026-05-20", "京D45678", "2026-05-18", "京E56789"), rows(a));
	}

	@Test
	public void noNetworkSendsNoRequest() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Built without signIn and without a type extra, so the network check alone must stop the
		// request.
		RescueActivity a = Robolectric.buildActivity(RescueActivity.class).setup().get();
		assertTrue(ShadowToast.showedToast("网络异常"));
		// no request: no loading dialog, no list
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(list(a).getAdapter());
	}

	@Test
	public void searchFindsPlateAndOpensDetails() throws Exception {
		// Both types run in one test, one after the other, so the second Search sees whatever
		// history the first left.
		for (int type : new int[] {0, 9}) {
			RescueActivity a = open(type);
			String plate = type == 0 ? "京C34567" : "京E56789";
			a.findViewById(R.id.lin_search).performClick();
			// Cleared here so the toast check below only sees a toast raised by Search, not one
			// left by the list screen.
			ShadowToast.reset();
			Search s = Robolectric.buildActivity(Search.class, shadowOf(a).getNextStartedActivity()).setup().get();
			ListView found = (ListView) s.findViewById(R.id.lv_search_list);
			// the search history (shared by both types) has answered: a list or a toast
			waitFor(() -> found.getAdapter() != null || latestToast() != null);
			EditText edit = (EditText) s.findViewById(R.id.edt_search);
			// Drops the first three characters, so only part of the plate is searched: 京C34567
			// gives 34567.
			edit.setText(plate.substring(3));
			// Sending IME_ACTION_SEND runs the search as the keyboard's send key would.
			edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
			// Exactly one row, and that row a VehicleBean, so a list still showing something else
			// does not end the wait.
			waitFor(() -> found.getCount() == 1 && found.getItemAtPosition(0) instanceof VehicleBean);
			tapRow(found, 0);
			Intent next = shadowOf(s).getNextStartedActivityForResult().intent;
			assertEquals(RescueDetailsActivity.class.getName(), next.getComponent().getClassName());
			// The plate arrives as "car_num" and the list's type survives the trip through Search;
			// the default -1 tells a missing extra apart from type 0.
			assertEquals(plate, next.getStringExtra("car_num"));
			assertEquals(type, next.getIntExtra("type", -1));
		}
	}
}
