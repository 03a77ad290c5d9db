/*
 * Tests the home screen and the coupon flow behind its scan tile, against the test server after
 * sign-in. The first test covers the shop header and its cached copies, the unread badges, the
 * screen and extras each of the eight tiles opens, exit on a double back press, and a second staff
 * login that sees two tiles. The second test feeds scan results back to home, then redeems a
 * coupon, refuses a scan that is not a coupon number, checks codes typed into the manual entry
 * screen, and tries to redeem a code that is not found.
 */
package com.privilin.cube4s.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.privilin.cube4s.R;
import com.privilin.cube4s.ServerTestCase;
import com.privilin.cube4s.app.AppApplication;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.ui.bill.BillCenterActivity;
import com.privilin.cube4s.ui.fault.FaultMainActivity;
import com.privilin.cube4s.ui.obd.OBDMainActivity;
import com.privilin.cube4s.ui.order.OrderMainActivity;
import com.privilin.cube4s.ui.user.UserInfoActivity;
import com.privilin.cube4s.webrequset.DataUtil;
import com.privilin.cube4s.webrequset.util.MyWebSetting;
import com.zxing.activity.CaptureActivity;

/** Home: tiles by role, shop header, badges, where each tile leads, exit; the coupon center behind tile 5. */
public class HomeCouponTest extends ServerTestCase {

	private static GridView grid(Activity home, int tiles) {
		// Polls until the grid holds the expected number of tiles; the count follows the signed-in
		// user's roles.
		waitFor(() -> ((GridView) home.findViewById(R.id.home_gridView)).getCount() == tiles);
		return (GridView) home.findViewById(R.id.home_gridView);
	}



	private static Intent tap(HomeActivity home, int position) {
		// Waits for all 8 tiles, so this helper only fits the eight-tile user.
		GridView g = grid(home, 8);
		tapRow(g, position);
		// Consumes the intent the tile started, so the next check sees only later launches.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeShowsToolsOfTheRolesAndOpensThem() throws Exception {
		signIn();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		GridView g = grid(home, 8);
		assertEquals("恒通汽车4S店", text(home, R.id.home_dept_name));
		assertEquals("恒通汽车4S店", DataUtil.getSP(home, BaseActivity.SP_NAME, "_dept_name", ""));
		// The header data is also cached in shared preferences under BaseActivity.SP_NAME.
		assertTrue(((String) DataUtil.getSP(home, BaseActivity.SP_NAME, "_top_img", "")).endsWith("/img/top.png"));
		// badges from /app/corner: 3 unconfirmed reservations, none for customers
		waitFor(() -> "3".equals(text(row(g, 0), R.id.unreadCountTxt)));
		// Tile 4's badge view is hidden.
		assertEquals(View.GONE, row(g, 4).findViewById(R.id.unreadCountTxt).getVisibility());

		// The expected screen for each tile position. Tiles 2 and 3 both open RescueActivity and
		// are told apart by the type extra checked below.
		Class<?>[] screens = { OrderMainActivity.class, FaultMainActivity.class, RescueActivity.class, RescueActivity.class,
				OBDMainActivity.class, CaptureActivity.class, Scancode.class, BillCenterActivity.class };
		for (int i = 0; i < 8; i++) {
			Intent next = tap(home, i);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		assertEquals(0, tap(home, 2).getIntExtra("type", -1));
		assertEquals(9, tap(home, 3).getIntExtra("type", -1));
		// Tile 5 opens the scanner with type "youhui".
		assertEquals("youhui", tap(home, 5).getStringExtra("type"));
		home.findViewById(R.id.btn_back).performClick();
		assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the cached shop name is shown again on resume
		DataUtil.putSP(home, BaseActivity.SP_NAME, "_dept_name", "新门店");
		c.pause().resume();
		// Resume reads the shop name from preferences, so the value just written appears without a
		// reload.
		assertEquals("新门店", text(home, R.id.home_dept_name));

		// the first back press only warns, the second within 2 s sends the exit broadcast
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", latestToast());
		// Idling the main looper runs pending tasks, and the activity is still alive after the
		// first press.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		waitFor(home::isFinishing);

		// another staff member sees only the tools of the roles
		InputStream in = new URL(MyWebSetting.getInstance().getHost() + "/app/login?mobile=13800000002&pwd=123456").openStream();
		AppApplication.setToken(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data")
				.getString("token"));
		HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView g2 = grid(other, 2);
		// This user gets two tiles, with the fault and upkeep tile second.
		assertEquals("故障与保养", text(row(g2, 1), R.id.msg));
	}

	@Test
	public void scannedCouponRedeemsAndManualEntryChecksTheCode() throws Exception {
		signIn();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent scan = tap(home, 5);
		// A RESULT_OK carrying the scanned text is delivered to home as if the scanner had
		// finished.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "20260002"));
		// A valid coupon number makes home start the coupon info screen with a code extra.
		Intent info = shadowOf(home).getNextStartedActivity();
		assertEquals("20260002", info.getStringExtra("code"));
		CouponsInfo coupon = Robolectric.buildActivity(CouponsInfo.class, info).setup().get();
		waitFor(() -> text(coupon, R.id.coupon_name_tv).length() > 0);
		assertEquals("100元代金券", text(coupon, R.id.coupon_name_tv));
		assertEquals("2026-01-01至2099-12-31", text(coupon, R.id.valid_time_tv));
		assertEquals("代金券", text(coupon, R.id.coupon_type_tv));
		assertEquals("未使用", text(coupon, R.id.coupon_state_tv));
		coupon.findViewById(R.id.exchange_btn).performClick();
		waitFor(() -> "已使用".equals(text(coupon, R.id.coupon_state_tv)));
		// After redeeming, the redeem button hides and a use time is filled in.
		assertEquals(View.GONE, coupon.findViewById(R.id.exchange_btn).getVisibility());
		assertTrue(text(coupon, R.id.user_time_tv).length() > 0);

		// a scan that is not a coupon number is refused
		shadowOf(home).receiveResult(tap(home, 5), Activity.RESULT_OK, new Intent().putExtra("result", "http://x"));
		assertEquals("该二维码不合格, 请重新扫描", latestToast());
		// A refused scan starts no screen.
		assertNull(shadowOf(home).getNextStartedActivity());

		// the scanner's manual button: the code typed is checked first
		shadowOf(home).receiveResult(tap(home, 5), 3, null);
		Intent manual = shadowOf(home).getNextStartedActivity();
		PreferentialCenter center = Robolectric.buildActivity(PreferentialCenter.class, manual).setup().get();
		EditText code = center.findViewById(R.id.preferential_info_et);
		center.findViewById(R.id.verify_preferential_btn).performClick();
		// An empty code is refused with a toast.
		assertEquals("请输入优惠码!", latestToast());
		code.setText("99999999");
		center.findViewById(R.id.verify_preferential_btn).performClick();
		// An unknown code is refused by the server.
		waitFor(() -> "优惠券不存在".equals(latestToast()));
		code.setText("20250005");
		center.findViewById(R.id.verify_preferential_btn).performClick();
		// A known code finishes the entry screen and starts its info screen; this one is an
		// expired exchange coupon.
		waitFor(center::isFinishing);
		CouponsInfo expired = Robolectric.buildActivity(CouponsInfo.class, shadowOf(center).getNextStartedActivity()).setup().get();
		waitFor(() -> "已过期".equals(text(expired, R.id.coupon_state_tv)));
		assertEquals("兑换券", text(expired, R.id.coupon_type_tv));
		// An expired coupon offers no redeem button.
		assertEquals(View.GONE, expired.findViewById(R.id.exchange_btn).getVisibility());

		// a code the lookup does not find: redeeming sends nothing and says so
		CouponsInfo none = Robolectric.buildActivity(CouponsInfo.class, new Intent().putExtra("code", "99999999")).setup().get();
		// Lets the lookup finish before the redeem click.
		settled();
		none.findViewById(R.id.exchange_btn).performClick();
		// With no coupon loaded, redeeming shows a no-information dialog.
		assertEquals("暂时没有信息", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.show_dialog_msg_tv)).getText().toString());
	}
}
