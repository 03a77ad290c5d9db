/*
 * The tests drive OrderMainActivity, whose pager holds the unconfirmed reservations on page 0 and
 * the confirmed ones on page 1, and read each page's rows as UnconFragDetailBean plates. openMain
 * must run first, since every helper reads main. detail records the intent it opened, and returned
 * later hands that same intent back to main with result 100, as the system would when the detail
 * closes. Confirm, cancel and finish are checked on screen and, through count, by asking the
 * backend how many reservations are in a given state. Each test runs in the default time zone that
 * FaultTest.noon() gives, and the previous zone is put back afterwards.
 */
package com.privilin.cube4s.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.privilin.cube4s.R;
import com.privilin.cube4s.ServerTestCase;
import com.privilin.cube4s.app.AppApplication;
import com.privilin.cube4s.bean.UnconFragDetailBean;
import com.privilin.cube4s.ui.order.OrderDetailActivity;
import com.privilin.cube4s.ui.order.OrderMainActivity;
import com.privilin.cube4s.webrequset.util.MyWebSetting;

/** Reservations: the unconfirmed/confirmed tabs, the detail's confirm and cancel, the confirmed rows, and Search. */
public class ReservationTest extends ServerTestCase {
	/**
	 * Set by openMain; list, plates, detail and search all read it, so any of them called before
	 * openMain throws a NullPointerException.
	 */
	private OrderMainActivity main;
	/**
	 * The intent of the last detail opened; returned needs this same intent for receiveResult.
	 */
	private Intent opened;
	/**
	 * The zone in force before the test, restored in zoneBack so later tests do not inherit the
	 * changed default.
	 */
	private TimeZone zone;

	@Before
	public void atNoon() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(FaultTest.noon());
	}

	@After
	public void zoneBack() {
		TimeZone.setDefault(zone);
	}

	private void openMain() throws Exception {
		signIn();
		main = Robolectric.buildActivity(OrderMainActivity.class).setup().get();
		// The counts every test starts from are three unconfirmed and two confirmed; the counts
		// later passed to returned and to plates(1) are relative to these.
		waitFor(() -> plates(0).size() == 3 && plates(1).size() == 2);
	}

	private ListView list(int page) {
		// The fragment at index page is taken as that page's fragment; both pages' lists share the
		// id uncon_pull_list, so only the fragment decides which list is read.
		return (ListView) main.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.uncon_pull_list);
	}

	private List<String> plates(int page) {
		List<String> l = new ArrayList<String>();
		ListView list = list(page);
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			// Every data row must hold an UnconFragDetailBean, or the cast throws
			// ClassCastException.
			l.add(((UnconFragDetailBean) list.getItemAtPosition(i)).getPlateNum());
		}
		return l;
	}

	private View row(int page, String plate) {
		ListView list = list(page);
		// A plate not on the page gives indexOf -1, so this returns the row just before the first
		// data row instead of failing.
		return row(list, list.getHeaderViewsCount() + plates(page).indexOf(plate));
	}


	/** Taps the unconfirmed row of the plate and opens the detail screen it starts. */
	private OrderDetailActivity detail(String plate) {
		ListView list = list(0);
		int i = list.getHeaderViewsCount() + plates(0).indexOf(plate);
		tapRow(list, i);
		opened = shadowOf(main).getNextStartedActivity();
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, opened).setup().get();
		// The detail fills its fields after setup, so a non-empty plate number marks it as loaded.
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.plateNum).length() > 0);
		return d;
	}

	/** Confirms the "操作成功" dialog. */
	private static void succeeded() {
		// The latest dialog is polled until it has the confirm button, so a dialog shown before
		// the success dialog does not end the wait.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.show_dialog_confirm_btn) != null);
		Dialog ok = ShadowDialog.getLatestDialog();
		assertEquals("操作成功", text(ok.getWindow().getDecorView(), R.id.show_dialog_msg_tv));
		ok.findViewById(R.id.show_dialog_confirm_btn).performClick();
	}

	/** The detail closes with result 100, which the tab hands to its fragment: the unconfirmed list reloads. */
	private void returned(OrderDetailActivity d, int unconfirmed) {
		// isFinishing and result 100 are checked only after the success dialog has been confirmed.
		succeeded();
		assertTrue(d.isFinishing());
		assertEquals(100, shadowOf(d).getResultCode());
		// Robolectric does not route the result back by itself, so it is handed to main with the
		// intent detail opened; the unconfirmed page must then reload to the given count.
		shadowOf(main).receiveResult(opened, 100, shadowOf(d).getResultIntent());
		waitFor(() -> plates(0).size() == unconfirmed);
	}

	/** Turns the picker's wheels to today + days at hour:half*30 and presses OK; answers the time shown. */
	private static String pick(OrderDetailActivity d, int days, int hour, int half) {
		// Opens the picker by tapping the time field; turnPicker then sets the wheels and presses
		// OK.
		d.findViewById(R.id.submitTime).performClick();
		turnPicker(days, hour, half);
		// Read after OK: a refused time leaves the field as it was, so the caller sees the old
		// text.
		return text(d.getWindow().getDecorView(), R.id.submitTime);
	}

	/** Reservations in the state, asked of the backend directly. */
	private static int count(String state) throws Exception {
		// The token is the app's own, from AppApplication.getToken, so the answer is the signed-in
		// user's view of the data.
		URL url = new URL(MyWebSetting.getInstance().getHost() + "/reservation/getReservationList?state=" + state + "&token="
				+ AppApplication.getToken());
		// The \A delimiter makes the Scanner read the whole body as one token.
		JSONArray data = new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next()).optJSONArray("data");
		return data == null ? 0 : data.length(); // none: data null
	}

	private Search search(int page) {
		ListView list = list(page);
		// Row 1 is the search row, which comes right after the list's own header at 0.
		row(list, 1).findViewById(R.id.lin_search).performClick();
		Search s = Robolectric.buildActivity(Search.class, shadowOf(main).getNextStartedActivity()).setup().get();
		settled();
		return s;
	}

	private static ListView find(Search s, String keyword) {
		EditText edit = s.findViewById(R.id.edt_search);
		edit.setText(keyword);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Returned right after sending; callers read the list without waiting any further.
		return s.findViewById(R.id.lv_search_list);
	}

	@Test
	public void tabsSwitchByTapAndSwipe() throws Exception {
		openMain();
		assertEquals("[京A12345, 京B23456, 京C34567]", plates(0).toString());
		View r = row(0, "京A12345");
		assertEquals("王伟", text(r, R.id.tv_owner));
		assertEquals("13900000001", text(r, R.id.tv_tel));
		assertEquals("2026-05-25 09:00", text(r, R.id.reservationTime));
		assertEquals("[京D45678, 京E56789]", plates(1).toString());
		// A row shows its fault codes as one comma-separated string.
		assertEquals("P0420,P0171", text(row(1, "京E56789"), R.id.stoppageCodes));

		ViewPager pager = main.findViewById(R.id.pager);
		// A tap on the confirmed button moves the pager to page 1, and moving the pager back to 0
		// checks the unconfirmed button, so the two stay in step both ways.
		main.findViewById(R.id.oncon_btn).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) main.findViewById(R.id.uncon_btn)).isChecked());
	}

	@Test
	public void detailConfirmsAtAPickedWorkingTimeAndCallsAfterAsking() throws Exception {
		openMain();
		OrderDetailActivity d = detail("京A12345");
		View v = d.getWindow().getDecorView();
		assertEquals("确认车辆保养预约", text(d.findViewById(R.id.oder_detail_title), R.id.tv_title));
		assertEquals("大众迈腾", text(v, R.id.carSeries));
		assertEquals("王伟", text(v, R.id.owner));
		assertEquals("2026-05-25 09:00", text(v, R.id.submitTime));

		// The first call prompt is declined with the left button, which starts nothing; the second
		// is accepted with the right button, which starts ACTION_CALL on a tel: URI.
		d.findViewById(R.id.tel).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(text(ask.getWindow().getDecorView(), R.id.show_2_btn_dialog_msg_tv).endsWith("13900000001"));
		ask.findViewById(R.id.dialog_leftbutton).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
		d.findViewById(R.id.tel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbutton).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());

		d.findViewById(R.id.submitTime).performClick();
		// The picker is opened once only to read the hour wheel's starting value, then closed with
		// the negative button.
		int now = ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.hour)).getValue();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// An hour other than the one on the wheel, so turning to it really changes the wheel: a
		// wheel at 10 gives 11, and any other hour gives 10.
		int h = now == 10 ? 11 : 10;
		// days -1 is yesterday, which is refused with a toast while the field keeps the
		// reservation's time.
		assertEquals("2026-05-25 09:00", pick(d, -1, h, 0));
		assertEquals("所选时间不能为过去时间! ", latestToast());
		// 20:00 is outside working time and is refused; the field still holds the old time.
		pick(d, 1, 20, 0);
		assertEquals("请选择工作时间! ", latestToast());
		d.findViewById(R.id.btn_finish).performClick(); // the refused times are not sent
		assertEquals("请选择确认保养时间", latestToast());
		assertTrue(pick(d, 1, now, 0).endsWith(String.format(" %02d:00", now))); // refused today only
		// half 1 sets the half hour, so the field ends in :30, e.g. " 10:30" when h is 10.
		String time = pick(d, 1, h, 1);
		assertTrue(time.endsWith(String.format(" %02d:30", h)));
		((EditText) d.findViewById(R.id.remark)).setText("请准时到店");
		d.findViewById(R.id.btn_finish).performClick();
		// Three unconfirmed rows drop to two once this one is confirmed.
		returned(d, 2);
		// the confirmed tab shows it after a pull to refresh
		ListView list = list(1);
		// All three events carry the same time t and go through dispatchTouchEvent, making a
		// 390-pixel downward drag from y 10 to y 400.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		// The confirmed page grows from two rows to three.
		waitFor(() -> plates(1).size() == 3);
		View confirmed = row(1, "京A12345");
		// The confirmed row shows exactly the text the picker wrote, and the remark with it.
		assertEquals(time, text(confirmed, R.id.reservationTime));
		assertEquals("请准时到店", text(confirmed, R.id.remark));
	}

	@Test
	public void detailCancelsWithTheReasonChosen() throws Exception {
		openMain();
		OrderDetailActivity d = detail("京B23456");
		assertEquals("确认车辆维修预约", text(d.findViewById(R.id.oder_detail_title), R.id.tv_title));
		d.findViewById(R.id.btn_cancel).performClick();
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing the diy reason and pressing enter sends the cancel; count below shows this
		// reservation ended in state 7.
		reason.findViewById(R.id.diy).performClick();
		reason.findViewById(R.id.btn_enter).performClick();
		returned(d, 2);
		// count asks the backend, so the state is checked where it is stored, not only on screen.
		assertEquals(1, count("7"));

		d = detail("京C34567");
		d.findViewById(R.id.btn_cancel).performClick();
		reason = ShadowAlertDialog.getLatestAlertDialog(); // a reason chosen, then closed, is not sent
		reason.findViewById(R.id.diy).performClick();
		reason.findViewById(R.id.btn_cancel).performClick();
		// The cancel dialog is opened again and entered with no reason chosen; this cancel ends in
		// state 4, unlike the state 7 of the cancel with diy above.
		d.findViewById(R.id.btn_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_enter).performClick();
		// Each cancel removed one of the three unconfirmed rows, leaving one.
		returned(d, 1);
		assertEquals(1, count("4"));
	}

	@Test
	public void confirmedRowsCancelAndFinishAfterAsking() throws Exception {
		openMain();
		// Each case holds a plate, the question its button asks and the state it must end in;
		// buttons is paired with cases by index.
		String[][] cases = { { "京D45678", "是否取消该订单？", "4" }, { "京E56789", "是否确认该订单已完成？", "5" } };
		int[] buttons = { R.id.btn_cancel, R.id.btn_finish };
		for (int i = 0; i < 2; i++) {
			row(1, cases[i][0]).findViewById(buttons[i]).performClick();
			Dialog ask = ShadowDialog.getLatestDialog();
			assertEquals(cases[i][1], text(ask.getWindow().getDecorView(), R.id.show_2_btn_dialog_msg_tv));
			ask.findViewById(R.id.dialog_rightbutton).performClick();
			succeeded();
			// Two confirmed rows, one removed per pass: one is left after the cancel and none
			// after the finish. The value is copied into a local because the lambda needs an
			// effectively final one.
			int left = 1 - i;
			waitFor(() -> plates(1).size() == left);
			assertEquals(1, count(cases[i][2]));
		}
	}

	@Test
	public void searchFromBothTabsFindsByOwnerOrPlateAndActsOnResults() throws Exception {
		openMain();
		Search s = search(0);
		// "京" is in every plate, so all three unconfirmed reservations are found; "王" then finds
		// one by owner.
		assertEquals(3, find(s, "京").getCount());
		ListView found = find(s, "王");
		assertEquals(1, found.getCount());
		tapRow(found, 0);
		// Search opens the detail for a result and passes reserveId and type as strings.
		Intent open = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("reserveId"));
		assertEquals("1", open.getStringExtra("type"));

		// The questions here end in an ASCII question mark, unlike the full-width one the
		// confirmed rows ask with.
		String[][] cases = { { "赵磊", "是否取消该订单?", "4" }, { "京E", "是否确认该订单已完成?", "5" } };
		int[] buttons = { R.id.btn_cancel, R.id.btn_finish };
		for (int i = 0; i < 2; i++) {
			// A fresh Search is opened on each pass, as the previous one finishes after acting.
			Search confirmed = search(1);
			found = find(confirmed, cases[i][0]);
			assertEquals(1, found.getCount());
			row(found, 0).findViewById(buttons[i]).performClick();
			Dialog ask = ShadowDialog.getLatestDialog();
			assertEquals(cases[i][1], text(ask.getWindow().getDecorView(), R.id.show_2_btn_dialog_msg_tv));
			ask.findViewById(R.id.dialog_rightbutton).performClick();
			// Here success comes as an AlertDialog whose message is read and which is confirmed
			// with its positive button, not the dialog that succeeded handles.
			waitFor(() -> "操作成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settled();
			// Acting on a result closes Search with result 100, the same code the detail uses.
			assertTrue(confirmed.isFinishing());
			assertEquals(100, shadowOf(confirmed).getResultCode());
			assertEquals(1, count(cases[i][2]));
		}
	}

	@Test
	public void searchHistoryIsKeptPerTypeSearchedAgainAndCleared() throws Exception {
		openMain();
		Search s = search(0);
		// An empty history shows only a toast, and the delete button stays hidden.
		assertEquals("无搜索历史记录信息", latestToast());
		assertEquals(View.GONE, s.findViewById(R.id.del_tv).getVisibility());
		find(s, "陈");
		// After two searches, the second of which finds nothing, position 0 holds the keyword
		// itself.
		ListView l = find(s, "无此车");
		assertEquals("无此车", l.getItemAtPosition(0));
		settled();
		assertEquals(View.VISIBLE, s.findViewById(R.id.del_tv).getVisibility());

		// A new Search on the same tab lists both keywords, the latest first.
		ListView history = search(0).findViewById(R.id.lv_search_list);
		assertEquals(2, history.getCount());
		assertEquals("无此车", history.getItemAtPosition(0));
		// Tapping a history entry searches again. The no-match keyword leaves the not-found dialog
		// second from the end of the shown dialogs, and the older keyword replaces the history
		// with its one result.
		tapRow(history, 0);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals("没有您要搜索的数据", shadowOf((AlertDialog) shown.get(shown.size() - 2)).getMessage());
		tapRow(history, 1);
		assertEquals("京C34567", ((UnconFragDetailBean) history.getItemAtPosition(0)).getPlateNum());

		// The confirmed tab's Search has no history, so history is kept per tab type.
		search(1);
		assertEquals("无搜索历史记录信息", latestToast());
		// Page 0's two entries are still there after the other tab's Search.
		Search again = search(0);
		assertEquals(2, ((ListView) again.findViewById(R.id.lv_search_list)).getCount());
		again.findViewById(R.id.del_tv).performClick();
		// The adapter is dropped at once; the delete button hides only later, once the clearing
		// has been answered.
		assertNull(((ListView) again.findViewById(R.id.lv_search_list)).getAdapter());
		waitFor(() -> again.findViewById(R.id.del_tv).getVisibility() == View.GONE);
		// After clearing, a new Search on the same tab again finds no history.
		search(0);
		assertEquals("无搜索历史记录信息", latestToast());
	}
}
