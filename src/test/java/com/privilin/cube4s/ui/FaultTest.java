/*
 * Exercises the fault and maintenance screens against the test server. This covers the two-tab
 * list screen (upkeep on page 0, repair on page 1), the detail screen opened from a row, the
 * actions there that remove or keep a record, the return-to-shop time picker, and the search
 * reached from the tabs. Helpers find a tab's ListView through the fragment manager, read plates
 * from the bound FaultFragDetailBean items, and build the detail activity from the intent a row
 * click started. Actions end in succeeded, which confirms the success dialog and hands the
 * detail's result back to the tab screen so the reloaded list can be counted. The default time
 * zone is replaced before each test and restored after it.
 */
package com.privilin.cube4s.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.privilin.cube4s.R;
import com.privilin.cube4s.ServerTestCase;
import com.privilin.cube4s.app.AppApplication;
import com.privilin.cube4s.bean.FaultFragDetailBean;
import com.privilin.cube4s.ui.fault.FaultDetailActivity;
import com.privilin.cube4s.ui.fault.FaultMainActivity;
import com.privilin.cube4s.webrequset.util.MyWebSetting;

/** Faults and maintenance: the two tabs, the detail screen, its actions and the search from the tabs. */
public class FaultTest extends ServerTestCase {
	/**
	 * Set only by openMain. Tests that build a detail screen directly leave these null, so helpers
	 * that read main need openMain first.
	 */
	private ActivityController<FaultMainActivity> controller;
	private FaultMainActivity main;
	/**
	 * The zone in effect before the test, put back by zoneBack.
	 */
	private TimeZone zone;

	/** The pickers start at the current hour: the tests run where it is about noon, a working hour. */
	@Before
	public void atNoon() {
		zone = TimeZone.getDefault();
		// Replaced before setup so that every Calendar created by the screens sees the noon zone.
		TimeZone.setDefault(noon());
	}

	@After
	public void zoneBack() {
		TimeZone.setDefault(zone);
	}

	static TimeZone noon() {
		// Hours to add to the current UTC hour to reach 12, in the range 0..23. At 03 UTC, 12 - 3
		// = 9. At 20 UTC, floorMod(-8, 24) = 16.
		int off = Math.floorMod(12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
		// Offsets above 11 become negative, which keeps the zone within GMT-12..GMT+11; 16 becomes
		// -8, giving GMT-8. Minutes are kept, so local time falls between 12:00 and 12:59.
		return TimeZone.getTimeZone(String.format("GMT%+d", off > 11 ? off - 24 : off));
	}

	/** Opens the tab screen and waits for both lists (upkeep page 0, repair page 1). */
	private void openMain() throws Exception {
		signIn();
		controller = Robolectric.buildActivity(FaultMainActivity.class).setup();
		main = controller.get();
		// Both tabs must have loaded before any test reads them: 2 upkeep and 3 repair records.
		waitFor(() -> plates(0).size() == 2 && plates(1).size() == 3);
	}

	private ListView list(int page) {
		// Fragments are taken by index and expected to match pager pages 0 and 1. Both tabs use
		// the same list id.
		Fragment f = main.getSupportFragmentManager().getFragments().get(page);
		return (ListView) f.getView().findViewById(R.id.uncon_pull_list);
	}

	private List<String> plates(int page) {
		List<String> l = new ArrayList<String>();
		ListView list = list(page);
		// Starts after the header rows and collects the plate of each remaining item, in list
		// order.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			l.add(((FaultFragDetailBean) list.getItemAtPosition(i)).getPlateNum());
		}
		return l;
	}

	private View row(int page, String plate) {
		ListView list = list(page);
		// The plate's index plus the header count gives the list position. A plate that is not
		// listed gives indexOf -1, one row above the first record.
		int i = list.getHeaderViewsCount() + plates(page).indexOf(plate);
		return row(list, i);
	}

	/** Taps the row of the plate and opens the detail screen it starts, waiting for its data. */
	private FaultDetailActivity tap(int page, String plate) {
		ListView list = list(page);
		int i = list.getHeaderViewsCount() + plates(page).indexOf(plate);
		tapRow(list, i);
		// The intent is only peeked, not consumed, so succeeded can later take it with
		// getNextStartedActivityForResult to route the result.
		return detail(shadowOf(main).peekNextStartedActivityForResult().intent);
	}

	private FaultDetailActivity detail(Intent intent) {
		FaultDetailActivity d = Robolectric.buildActivity(FaultDetailActivity.class, intent).setup().get();
		// Text in the plate field shows that the detail request has answered.
		waitFor(() -> text(d, R.id.plateNum).length() > 0);
		return d;
	}


	/** Confirms the "操作成功" dialog and hands the result back to the tab screen, which reloads its lists. */
	private void succeeded(FaultDetailActivity d, int page, int rows) {
		// Waits for the newest alert dialog to carry the success message, which skips the
		// confirmation prompt shown before it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "操作成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowActivity s = shadowOf(d);
		waitFor(d::isFinishing);
		// The detail screen finishes with result code 100, which is passed back to the tab screen
		// unchanged along with the result intent.
		assertEquals(100, s.getResultCode());
		// Robolectric does not deliver results on its own, so the started-for-result intent is
		// consumed here and the result is sent to main.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 100, s.getResultIntent());
		Dialog loading = ShadowDialog.getLatestDialog();
		// The reload shows a loading dialog, and the rows are counted only after it closes.
		waitFor(() -> !loading.isShowing());
		assertEquals(rows, plates(page).size());
	}

	/** Pulls the list down past the refresh height and lets go. */
	private static void pull(ListView list) {
		// All three events share one timestamp. Moving from y 10 to y 400 drags 390 px, which the
		// test relies on to pass the refresh height.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static Dialog openDialog(Activity a, int button) {
		a.findViewById(button).performClick();
		// Returns the dialog shown most recently. Callers cast it to AlertDialog only for the
		// plain confirmation prompts.
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the picker from the return dialog, turns its wheels and presses OK; answers the time shown. */
	private static String pick(Dialog back, int dayOffset, int hour, int half) {
		back.findViewById(R.id.label_content_1).performClick();
		turnPicker(dayOffset, hour, half);
		// A refused time leaves this field empty, which pickerRefusesPastAndOutOfHoursTimes
		// checks.
		return ((TextView) back.findViewById(R.id.label_content_1)).getText().toString();
	}

	/** A working hour other than the current one (the picker refuses the current hour today). */
	private static int workHour(Dialog back) {
		back.findViewById(R.id.label_content_1).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The hour wheel's starting value is read, then the picker is cancelled without setting a
		// time.
		int now = ((NumberPicker) picker.findViewById(R.id.hour)).getValue();
		picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Returns 10, or 11 if the picker opened at 10, so the chosen hour is never the one
		// refused today.
		return now == 10 ? 11 : 10;
	}

	/** The confirmed reservations as the backend answers them. */
	private static String confirmedReservations() throws Exception {
		// POSTs state=2 with the session token to the reservation list and returns the whole
		// response body.
		HttpURLConnection c = (HttpURLConnection) new URL(MyWebSetting.getInstance().getHost() + "/reservation/getReservationList").openConnection();
		// With output enabled and a body written, HttpURLConnection sends a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(("state=2&token=" + AppApplication.getToken()).getBytes("UTF-8"));
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole stream as one token.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void tabsListUpkeepAndRepairWithFaultBadges() throws Exception {
		openMain();
		assertEquals("[京A12345, 京C34567]", plates(0).toString());
		View upkeep = row(0, "京A12345");
		assertEquals("大众迈腾", ((TextView) upkeep.findViewById(R.id.carSeries)).getText().toString());
		assertEquals("保养到期", ((TextView) upkeep.findViewById(R.id.faults)).getText().toString());
		// An upkeep row keeps its fault-count badge hidden.
		assertEquals(View.GONE, upkeep.findViewById(R.id.total).getVisibility());

		main.findViewById(R.id.oncon_btn).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("[京B23456, 京E56789, 京D45678]", plates(1).toString());
		TextView badge = (TextView) row(1, "京E56789").findViewById(R.id.total);
		// A repair record with two faults shows the count badge.
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("故障 x 2", badge.getText().toString());
	}

	@Test
	public void detailShowsCarOwnerAndListsHidingEmptySections() throws Exception {
		signIn();
		// carId and type are passed as String extras: type 2 here, and type 1 for the upkeep
		// record below.
		FaultDetailActivity d = detail(new Intent().putExtra("carId", "5").putExtra("type", "2"));
		assertEquals("故障与保养详情", ((TextView) d.findViewById(R.id.oder_detail_title).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("大众速腾", text(d, R.id.carSeries));
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_upkeep).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_repaire).getVisibility());
		assertEquals(2, ((ListView) d.findViewById(R.id.list_repaire)).getCount());
		assertEquals(1, ((ListView) d.findViewById(R.id.list_upkeep)).getCount());

		FaultDetailActivity upkeep = detail(new Intent().putExtra("carId", "1").putExtra("type", "1"));
		assertEquals("京A12345", text(upkeep, R.id.plateNum));
		assertEquals("32000", text(upkeep, R.id.mile));
		assertEquals("王伟", text(upkeep, R.id.owner));
		assertEquals("13900000001", text(upkeep, R.id.tel));
		assertEquals(View.VISIBLE, upkeep.findViewById(R.id.ll_upkeep).getVisibility());
		// Record 1 has no repair entries, so its repair section is hidden.
		assertEquals(View.GONE, upkeep.findViewById(R.id.ll_repaire).getVisibility());
	}

	@Test
	public void ignoreAndOwnerRepairsTakeTheRecordOffTheList() throws Exception {
		openMain();
		FaultDetailActivity d = tap(1, "京B23456");
		// The ignore button asks first. Confirming removes the record, so 3 repair rows become 2.
		AlertDialog ask = (AlertDialog) openDialog(d, R.id.btn_jump);
		assertEquals("忽略此条故障", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		succeeded(d, 1, 2);
		assertEquals("[京E56789, 京D45678]", plates(1).toString());

		d = tap(1, "京E56789");
		ask = (AlertDialog) openDialog(d, R.id.btn_diy);
		assertEquals("用户自己维修", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Owner-repaired also removes the record, so 2 rows become 1.
		succeeded(d, 1, 1);

		d = tap(1, "京D45678"); // the last one: the list answers no data
		((AlertDialog) openDialog(d, R.id.btn_jump)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Zero rows expected: an empty answer must clear the list rather than leave the old row in
		// place.
		succeeded(d, 1, 0);
	}

	@Test
	public void aFailedPullStopsTheRefreshOnBothTabs() throws Exception {
		openMain();
		// An invalid token makes the upkeep reload fail with the login toast.
		AppApplication.setToken("expired");
		pull(list(0));
		settled();
		assertEquals("请先登录", latestToast());
		// A header height of 0 shows that the pull-to-refresh header collapsed after the failure.
		assertEquals(0, row(list(0), 0).getLayoutParams().height);
		// Requests to this port fail, which tests the network-error path on the repair tab.
		MyWebSetting.getInstance().setHost("http://127.0.0.1:1");
		pull(list(1));
		settled();
		assertEquals("当前网络不稳定, 请您稍候再试!", latestToast());
		assertEquals(0, row(list(1), 0).getLayoutParams().height);
	}

	@Test
	public void returnForRepairUpkeptAndReturnSendTheirTimeAndText() throws Exception {
		openMain();
		FaultDetailActivity d = tap(1, "京D45678");
		Dialog back = openDialog(d, R.id.btn_back_plant_repaire);
		assertEquals("请确认返厂的信息", ((TextView) back.findViewById(R.id.title)).getText().toString());
		int h = workHour(back);
		// Tomorrow at h:30. With h = 10, the field ends with " 10:30".
		String time = pick(back, 1, h, 1);
		assertTrue(time.endsWith(String.format(" %02d:30", h)));
		((EditText) back.findViewById(R.id.label_content_2)).setText("怠速不稳");
		back.findViewById(R.id.btn_enter).performClick();
		succeeded(d, 1, 2);
		String confirmed = confirmedReservations();
		// The backend's confirmed list must hold the plate, the exact time text and the note,
		// which shows they were all sent.
		assertTrue(confirmed, confirmed.contains("京D45678") && confirmed.contains(time) && confirmed.contains("怠速不稳"));

		d = tap(0, "京A12345");
		back = openDialog(d, R.id.btn_upkeeped);
		assertEquals("保养里程:", ((TextView) back.findViewById(R.id.label_2)).getText().toString());
		// For upkeep, the second field holds the mileage instead of a note.
		pick(back, 2, h, 0);
		((EditText) back.findViewById(R.id.label_content_2)).setText("33000");
		back.findViewById(R.id.btn_enter).performClick();
		succeeded(d, 0, 1);

		d = tap(0, "京C34567");
		back = openDialog(d, R.id.btn_back_plant);
		// A plain return sends no note and removes the last upkeep record, leaving 0 rows.
		pick(back, 3, h, 0);
		back.findViewById(R.id.btn_enter).performClick();
		succeeded(d, 0, 0);
	}

	@Test
	public void undecidedTimeLaterKeepsTheRecordAndNotTakesItOff() throws Exception {
		openMain();
		FaultDetailActivity d = tap(1, "京B23456");
		openDialog(d, R.id.btn_time_not_enter).findViewById(R.id.btn_later).performClick();
		// "Later" keeps the record, so the repair tab still has 3 rows.
		succeeded(d, 1, 3);

		d = tap(1, "京B23456");
		openDialog(d, R.id.btn_time_not_enter).findViewById(R.id.btn_not).performClick();
		// "Not" removes the record, so 3 rows become 2.
		succeeded(d, 1, 2);
	}

	@Test
	public void pickerRefusesPastAndOutOfHoursTimes() throws Exception {
		signIn();
		// The detail screen is built directly, so main stays null and only dialogs and toasts are
		// used.
		Dialog back = openDialog(detail(new Intent().putExtra("carId", "4").putExtra("type", "2")), R.id.btn_back_plant);
		int h = workHour(back);
		// Yesterday is refused with the past-time toast, and the field stays empty.
		assertEquals("", pick(back, -1, h, 0));
		assertEquals("所选时间不能为过去时间! ", latestToast());
		// Both 20:00 and 07:30 are refused as outside working hours.
		assertEquals("", pick(back, 1, 20, 0));
		assertEquals("请选择工作时间! ", latestToast());
		assertEquals("", pick(back, 1, 7, 1));
		assertEquals("请选择工作时间! ", latestToast());
		// 40 days ahead is accepted at the chosen hour.
		assertTrue(pick(back, 40, h, 0).endsWith(String.format(" %02d:00", h)));
		int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY); // refused today only
		assertTrue(pick(back, 1, now, 0).endsWith(String.format(" %02d:00", now)));
	}

	@Test
	public void searchFromBothTabsMatchesAPlateAndOpensTheDetail() throws Exception {
		openMain();
		// Each case holds the search text, the expected carId and the expected type, for page 0
		// and then page 1.
		String[][] cases = { { "C345", "3", "1" }, { "E567", "5", "2" } };
		Intent open = null;
		for (int page = 0; page < 2; page++) {
			ListView list = list(page);
			tapRow(list, 1); // the search row itself opens nothing
			assertNull(shadowOf(main).getNextStartedActivity());
			row(list, 1).findViewById(R.id.lin_search).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			// The search type is the page plus 4: 4 from upkeep, 5 from repair.
			assertEquals(page + 4, intent.getIntExtra("type", 0));
			Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
			EditText edit = search.findViewById(R.id.edt_search);
			edit.setText(cases[page][0]);
			// The send action runs the search, and exactly one match is expected.
			edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
			ListView found = search.findViewById(R.id.lv_search_list);
			assertEquals(1, found.getCount());
			tapRow(found, 0);
			open = shadowOf(search).getNextStartedActivity();
			assertEquals(FaultDetailActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(cases[page][1], open.getStringExtra("carId"));
			assertEquals(cases[page][2], open.getStringExtra("type"));
		}
		// the repair found is ignored there: back on the tabs, the repair tab drops it
		((AlertDialog) openDialog(detail(open), R.id.btn_jump)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only the success dialog is awaited; no result is routed back, so the repair tab reloads
		// on resume instead.
		waitFor(() -> "操作成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		controller.pause().resume();
		waitFor(() -> plates(1).size() == 2);
		assertEquals("[京B23456, 京D45678]", plates(1).toString());
	}
}
