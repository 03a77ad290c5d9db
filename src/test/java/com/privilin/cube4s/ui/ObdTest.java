/*
 * Robolectric tests for the customer and OBD screens, run against the test server whose port is
 * set into MyWebSetting. openMain signs in, builds OBDMainActivity and stores it in controller and
 * main, and customers(), devices() and loadMore read that screen, so openMain (or an assignment to
 * main) must come first. The tests read row text through serials and text, compare it with the
 * server's fixed customers and devices, and check the toasts and started intents. Screens that
 * Robolectric would open are built by hand from the recorded intent, through detail or openSearch.
 */
package com.privilin.cube4s.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privilin.cube4s.R;
import com.privilin.cube4s.ServerTestCase;
import com.privilin.cube4s.ui.obd.AddCustomerActivity;
import com.privilin.cube4s.ui.obd.OBDMainActivity;
import com.privilin.cube4s.ui.obd.OBDSalesActivity;
import com.privilin.cube4s.ui.obd.OBDUserInfoActivity;
import com.privilin.cube4s.webrequset.util.MyWebSetting;
import com.zxing.activity.CaptureActivity;

/** Customer information (OBD): the two tabs, the customer detail, adding a customer, the sales screen and their searches. */
public class ObdTest extends ServerTestCase {
	/**
	 * Kept so a test can pause and resume the same main screen, which makes it reload its first
	 * page.
	 */
	private ActivityController<OBDMainActivity> controller;
	private OBDMainActivity main;

	/** Opens the tab screen and waits for the first page of customers. */
	private void openMain() throws Exception {
		// Signing in comes first: the screen loads its list from the server when it is set up.
		signIn();
		controller = Robolectric.buildActivity(OBDMainActivity.class).setup();
		main = controller.get();
		// The first page holds ten customers, so ten serials means the first load has answered.
		waitFor(() -> serials(customers(), R.id.snTxt).size() == 10);
	}

	/**
	 * Reads from the current main field, so each call sees the screen most recently stored there.
	 */
	private ListView customers() {
		return (ListView) main.findViewById(R.id.userinfo_pull_list);
	}

	/** Taps the OBD tab and waits for its header row and thirteen devices. */
	private ListView devices() {
		main.findViewById(R.id.oncon_btn).performClick();
		ListView l = (ListView) main.findViewById(R.id.obdinfo_pull_list);
		// Rows 0 and 1 come before the devices, and row 1 carries the totals, so the first device
		// is row 2 and 15 rows means all thirteen devices have arrived.
		waitFor(() -> l.getCount() == 15);
		return l;
	}




	private static String title(Activity a) {
		return text(a, R.id.tv_title);
	}

	/** The text of one view in each data row (the rows after the list's own and the screen's header rows). */
	private static List<String> serials(ListView l, int id) {
		List<String> s = new ArrayList<String>();
		// Header and footer views are skipped by the bounds; rows lacking the id, such as the
		// screen's own search and totals row, are dropped by the null check. On the customer tab,
		// row 2 is the first customer.
		for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++) {
			View v = row(l, i).findViewById(id);
			if (v != null) {
				s.add(((TextView) v).getText().toString());
			}
		}
		return s;
	}

	/** Taps the list's "查看更多" footer. */
	private static void loadMore(ListView l) {
		// The footer is taken to be the last row of the list.
		row(l, l.getCount() - 1).performClick();
	}

	private static OBDUserInfoActivity detail(Intent intent) {
		OBDUserInfoActivity d = Robolectric.buildActivity(OBDUserInfoActivity.class, intent).setup().get();
		// An empty serial means the detail request has not answered yet; the caller gets the
		// screen only once it has filled in.
		waitFor(() -> text(d, R.id.sn_tv).length() > 0);
		return d;
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String submit(Activity a) {
		// Clearing the toasts first means the returned toast came from this tap and not from an
		// earlier one.
		ShadowToast.reset();
		a.findViewById(R.id.customer_submit_btn).performClick();
		return latestToast();
	}

	/** Opens the date picker, turns it to the date and presses OK. */
	private static void pickDate(Activity a, int year, int month, int day) {
		a.findViewById(R.id.customer_time_btn).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) picker.findViewById(R.id.year)).setValue(year);
		((NumberPicker) picker.findViewById(R.id.month)).setValue(month);
		((NumberPicker) picker.findViewById(R.id.day)).setValue(day);
		// OK applies the three picker values as one date.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets what OK posts settle before the caller reads
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent as the system hands it to the next screen: written to a parcel and read back. */
	private static Intent parcelled(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// Reading starts back at position 0; without this the read would begin after the written
		// data.
		p.setDataPosition(0);
		// Extras that cannot be parcelled would fail here, as they would when the system passes
		// them to another screen.
		Intent read = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return read;
	}

	private static void pull(ListView l, float from, float to) {
		// All three events share one timestamp and x 10; only y changes, so pull(l, 100, 400) is a
		// 300-pixel downward drag.
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void customerTabPagesTenAtATimeAndPlusOpensTheForm() throws Exception {
		openMain();
		ListView l = customers();
		// Row 2 is the first customer, after the two rows ahead of the list.
		View first = row(l, 2);
		assertEquals("86000000001 CB-100 京A12345 大众迈腾 王伟 13900000001", text(first, R.id.snTxt) + " " + text(first, R.id.obdTypeTxt)
				+ " " + text(first, R.id.plateNumTxt) + " " + text(first, R.id.carSeriesTxt) + " " + text(first, R.id.userNameTxt)
				+ " " + text(first, R.id.mobileTxt));

		// a load-more that fails is asked for again by the next one
		MyWebSetting.getInstance().setHost("http://127.0.0.1:1");
		loadMore(l);
		waitFor(() -> "当前网络不稳定, 请您稍候再试!".equals(latestToast()));
		MyWebSetting.getInstance().setHost("http://127.0.0.1:" + server.port());
		loadMore(l);
		// The second page adds one customer, for eleven in all; the eleventh serial is
		// 86000000013.
		waitFor(() -> serials(l, R.id.snTxt).size() == 11);
		assertEquals("86000000013", serials(l, R.id.snTxt).get(10));
		loadMore(l);
		waitFor(() -> "已经是最后一页了".equals(latestToast()));
		ShadowToast.reset();
		// On the last page the toast comes right after the tap, without waiting for the server, so
		// the assert needs no waitFor.
		loadMore(l);
		assertEquals("已经是最后一页了", latestToast());

		// coming back (from the form, say) reloads the first page and paging starts again
		controller.pause().resume();
		waitFor(() -> serials(l, R.id.snTxt).size() == 10);
		loadMore(l);
		waitFor(() -> serials(l, R.id.snTxt).size() == 11);
		ShadowToast.reset();
		loadMore(l);
		waitFor(() -> "已经是最后一页了".equals(latestToast()));

		// pulling down reloads the first page and paging starts again
		pull(l, 100, 400);
		waitFor(() -> serials(l, R.id.snTxt).size() == 10);
		loadMore(l);
		waitFor(() -> serials(l, R.id.snTxt).size() == 11);

		// right_tv is the title bar's plus button.
		main.findViewById(R.id.right_tv).performClick();
		assertEquals(AddCustomerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void obdTabShowsCountsAndDevicesAndTabsFollowSwipes() throws Exception {
		openMain();
		ListView l = devices();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Tapping the OBD tab in devices() moved the pager to page 1.
		assertEquals(1, pager.getCurrentItem());
		// 11 sold plus 2 left matches the thirteen devices listed.
		assertEquals("已销售的OBD设备11台，剩余2台", text(row(l, 1), R.id.tv_total));
		View device = row(l, 3);
		assertEquals("86000000002 CB-100", text(device, R.id.item_sn_tv) + " " + text(device, R.id.item_product_model_tv));
		assertEquals(13, serials(l, R.id.item_sn_tv).size());

		pager.beginFakeDrag();
		// A drag of 60% of the width back towards page 0 is enough for the pager to settle there,
		// and the tab radio buttons follow the page.
		pager.fakeDragBy(pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.uncon_btn)).isChecked());
	}

	@Test
	public void detailFromCustomerOrDeviceRowAsksBeforeCalling() throws Exception {
		openMain();
		ListView l = customers();
		// Row 2 is the first customer, 86000000001.
		tapRow(l, 2);
		OBDUserInfoActivity d = detail(shadowOf(main).getNextStartedActivity());
		assertEquals("客户信息管理", title(d));
		assertEquals("86000000001 CB100-A 2026-03-01 2026-05-20 09:30:00 大众迈腾 京A12345 王伟 13900000001 30000公里 2026-04-10",
				text(d, R.id.sn_tv) + " " + text(d, R.id.product_model_tv) + " " + text(d, R.id.regist_time_tv) + " "
						+ text(d, R.id.last_time_tv) + " " + text(d, R.id.models_tv) + " " + text(d, R.id.car_number_tv) + " "
						+ text(d, R.id.car_boss_tv) + " " + text(d, R.id.phone_tv) + " " + text(d, R.id.lasttime_mil_tv) + " "
						+ text(d, R.id.lasttime_time_tv));

		d.findViewById(R.id.phone_tv).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确认呼叫客户吗?", ((TextView) ask.findViewById(R.id.show_2_btn_dialog_msg_tv)).getText().toString());
		// No call intent before the dialog is answered: the tap on the number only asks.
		assertNull(shadowOf(d).getNextStartedActivity());
		ask.findViewById(R.id.dialog_rightbutton).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13900000001", call.getAction() + " " + call.getData());

		ListView o = devices();
		// Row 3 is 86000000002, the second device.
		row(o, 3).findViewById(R.id.obd_item_rl).performClick();
		OBDUserInfoActivity fromDevice = detail(shadowOf(main).getNextStartedActivity());
		assertEquals("OBD客户信息", title(fromDevice));
		assertEquals("86000000002 刘洋", text(fromDevice, R.id.sn_tv) + " " + text(fromDevice, R.id.car_boss_tv));

		row(o, 5).findViewById(R.id.obd_item_rl).performClick(); // 86000000004, not sold: no customer
		// Built directly and not through detail(), whose wait for a serial would not end for a
		// device that has no customer.
		OBDUserInfoActivity unsold = Robolectric.buildActivity(OBDUserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> "客户不存在".equals(latestToast()));
		assertEquals("", text(unsold, R.id.car_boss_tv));
	}

	@Test
	public void addCustomerChecksTheFormInOrderAndTheDeviceCountsAsSold() throws Exception {
		signIn();
		AddCustomerActivity a = Robolectric.buildActivity(AddCustomerActivity.class).setup().get();
		assertEquals("添加新客户", title(a));
		settled();

		// the scanner's result: only "11 digits|digits" is taken, its first 11
		a.findViewById(R.id.btnRight).performClick();
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// A result without "|" is refused and the field keeps its value.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "86000000004"));
		assertEquals("该二维码不合格, 请重新扫描", latestToast());
		a.findViewById(R.id.btnRight).performClick();
		scan = shadowOf(a).getNextStartedActivityForResult().intent;
		// "86000000004|2016" passes, and the field takes the first 11 characters, 86000000004.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "86000000004|2016"));
		assertEquals("86000000004", text(a, R.id.customer_code_et));

		// the maintenance date: no future date; any earlier year is fine
		int year = Calendar.getInstance().get(Calendar.YEAR);
		pickDate(a, year + 1, 1, 1);
		assertEquals("保养时间不能为过去时间, 请重新设置", latestToast());
		pickDate(a, year - 1, 12, 31);
		// December 31 of last year is in the past and is kept, written as year-12-31.
		assertEquals((year - 1) + "-12-31", text(a, R.id.customer_time_btn));

		// From here each submit returns the toast of the first field that fails, from the serial
		// down to the phone number.
		type(a, R.id.customer_code_et, "");
		assertEquals("请输入序列号", submit(a));
		// Ten digits fail the format; 86099999999 has eleven and passes it, but the server does
		// not know it (see below).
		type(a, R.id.customer_code_et, "8600000000");
		assertEquals("序列号格式不正确", submit(a));
		type(a, R.id.customer_code_et, "86099999999");
		assertEquals("请选择车型", submit(a));
		a.findViewById(R.id.customer_cartype_btn).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		NumberPicker series = (NumberPicker) wheel.findViewById(com.lorvetia.bopan.R.id.win_single_wheel_left);
		// Six car series are offered, and index 2 is 大众途观.
		assertEquals(6, series.getDisplayedValues().length);
		series.setValue(2);
		wheel.findViewById(com.lorvetia.bopan.R.id.win_single_wheel_complete_button).performClick();
		assertEquals("大众途观", text(a, R.id.customer_cartype_btn));
		assertEquals("请输入车牌号", submit(a));
		type(a, R.id.customer_number_et, "京G88888");
		assertEquals("请输入车辆上次保养里程", submit(a));
		// a scan keeps what was typed and picked
		a.findViewById(R.id.btnRight).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "86099999999|2016"));
		// The second scan replaced only the serial; plate, car type and date stay as they were.
		assertEquals("京G88888 大众途观 " + (year - 1) + "-12-31", text(a, R.id.customer_number_et) + " "
				+ text(a, R.id.customer_cartype_btn) + " " + text(a, R.id.customer_time_btn));
		type(a, R.id.customer_mil_et, "5000");
		assertEquals("请输入车主姓名", submit(a));
		type(a, R.id.customer_name_et, "郑华");
		assertEquals("请输入车主手机号", submit(a));
		type(a, R.id.customer_phone_et, "1390000");
		assertEquals("手机号格式不正确", submit(a));
		type(a, R.id.customer_phone_et, "13900000099");
		submit(a);
		// The server's answer comes later, hence waitFor: the serial passes every local check but
		// is not one the server has.
		waitFor(() -> "序列号不存在".equals(latestToast()));
		type(a, R.id.customer_code_et, "86000000004");
		submit(a);
		waitFor(() -> "提交成功".equals(latestToast()));
		// A successful submit closes the form.
		assertTrue(a.isFinishing());

		// A fresh main screen, stored in main so that customers() and devices() read it, now holds
		// the new customer.
		main = Robolectric.buildActivity(OBDMainActivity.class).setup().get();
		waitFor(() -> serials(customers(), R.id.snTxt).size() == 10);
		loadMore(customers());
		// Twelve customers now, one more than before the form.
		waitFor(() -> serials(customers(), R.id.snTxt).size() == 12);
		// Row 13 is the twelfth customer: two rows ahead, then index 11.
		View added = row(customers(), 13);
		assertEquals("86000000004 京G88888 郑华", text(added, R.id.snTxt) + " " + text(added, R.id.plateNumTxt) + " "
				+ text(added, R.id.userNameTxt));
		// The added customer's device now counts as sold: 12 sold and 1 left.
		assertEquals("已销售的OBD设备12台，剩余1台", text(row(devices(), 1), R.id.tv_total));
	}

	@Test
	public void salesScreenListsSoldDevicesUnderItsTitleAndAddsCustomers() throws Exception {
		signIn();
		OBDSalesActivity s = Robolectric.buildActivity(OBDSalesActivity.class, new Intent()).setup().get();
		assertEquals("OBD销售管理", title(s));
		ListView l = (ListView) s.findViewById(R.id.lv_obdsaleslist);
		// The totals row is row 1 and the first device row 2.
		waitFor(() -> l.getCount() == 12);
		assertEquals("已销售的OBD设备11台，剩余2台", text(row(l, 1), R.id.tv_total));
		row(l, 1).findViewById(R.id.lin_search).performClick(); // before any row is tapped
		assertEquals(Search.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		View device = row(l, 2);
		assertEquals("86000000001 CB-100 大众迈腾", text(device, R.id.item_sn_tv) + " " + text(device, R.id.item_product_model_tv)
				+ " " + text(device, R.id.item_car_model_tv));
		device.findViewById(R.id.obd_item_rl).performClick();
		// The sales row opens the same detail screen, loaded with that device's customer.
		assertEquals("王伟", text(detail(shadowOf(s).getNextStartedActivity()), R.id.car_boss_tv));

		assertEquals("+添加", text(s, R.id.btnRight));
		s.findViewById(R.id.btnRight).performClick();
		// On the sales screen the add button is btnRight, labelled "+添加".
		assertEquals(AddCustomerActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/** Types the text into the search box, sends it and answers the search list. */
	private static ListView search(Search s, String text) {
		((EditText) s.findViewById(R.id.edt_search)).setText(text);
		((EditText) s.findViewById(R.id.edt_search)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The caller reads the list right after the send.
		return (ListView) s.findViewById(R.id.lv_search_list);
	}

	private static Search openSearch(Intent intent) {
		Search s = Robolectric.buildActivity(Search.class, intent).setup().get();
		// The search screen is built from the intent the tapped search row started.
		settled();
		return s;
	}

	@Test
	public void searchesMatchSerialModelOrPlateAndOpenTheDetail() throws Exception {
		openMain();
		// Row 1 of the customer list holds the search box.
		row(customers(), 1).findViewById(R.id.lin_search).performClick();
		Search users = openSearch(shadowOf(main).getNextStartedActivity());
		// Seven customers have plates containing 京F.
		assertEquals(7, serials(search(users, "京F"), R.id.plateNumTxt).size());
		ListView found = search(users, "86000000002");
		// A serial finds the one customer with that device, whose plate is 京B23456.
		assertEquals("[京B23456]", serials(found, R.id.plateNumTxt).toString());
		tapRow(found, 0);
		Intent open = shadowOf(users).getNextStartedActivity();
		assertEquals(OBDUserInfoActivity.class.getName() + " UserInfoFraBean 86000000002",
				open.getComponent().getClassName() + " " + open.getStringExtra("type") + " " + open.getStringExtra("sn"));

		row(devices(), 1).findViewById(R.id.lin_search).performClick();
		// Passed through a parcel, so the search screen gets the intent's extras in the form
		// another screen would receive them.
		Search obds = openSearch(parcelled(shadowOf(main).getNextStartedActivity()));
		// Two devices match the model CB-200.
		assertEquals(2, serials(search(obds, "CB-200"), R.id.item_sn_tv).size());
		found = search(obds, "86000000012");
		assertEquals("[86000000012]", serials(found, R.id.item_sn_tv).toString());
		tapRow(found, 0);
		open = shadowOf(obds).getNextStartedActivity();
		// A device result opens the detail with type OBDSales and passes the device id as well as
		// its serial; a customer result passes no id.
		assertEquals(OBDUserInfoActivity.class.getName() + " OBDSales 86000000012 12", open.getComponent().getClassName() + " "
				+ open.getStringExtra("type") + " " + open.getStringExtra("sn") + " " + open.getStringExtra("id"));
	}
}
