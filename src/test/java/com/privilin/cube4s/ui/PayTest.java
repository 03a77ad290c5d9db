/*
 * Robolectric tests for settling a bill: Scancode checks the amount and opens either Verification
 * for vouchers or GatheringActivity with a payment code. Verification checks vouchers, shows them
 * in VerifieHas, and passes what is left to StillneedPay. Starts are read back with next, and
 * CustomDialog prompts are found and answered by their message through dialog and tap. Tests that
 * open GatheringActivity cancel its clockTimer and run ClockTasks by hand, so each poll of the
 * bill happens only when the test asks.
 */
package com.privilin.cube4s.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cube4s.R;
import com.privilin.cube4s.ServerTestCase;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Scan-to-settle: amount rules, voucher bills, the rest paid by a payment code, the payment code's polling. */
public class PayTest extends ServerTestCase {

	@Test
	public void scancodeAmountRulesAndPaymentChoices() throws Exception {
		signIn();
		Scancode a = Robolectric.setupActivity(Scancode.class);
		EditText amount = a.findViewById(R.id.ed_amountmoneys);
		// the field trims as typed: two decimals, a leading point or zero, the 9999999.99 cap
		String[][] typed = {{"12.345", "12.34"}, {".5", "."}, {"05", "0"}, {"12345678", "1234567"}, {"0.00", "0.00"}, {"00.123", "0"}};
		for (String[] t : typed) {
			amount.setText(t[0]);
			assertEquals(t[1], amount.getText().toString());
		}
		// a pasted amount over the cap is cut back as a typed one is
		amount.setText("");
		((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "123456789"));
		// The paste goes through the same trimming as typing: nine pasted digits are cut to seven.
		amount.onTextContextMenuItem(android.R.id.paste);
		assertEquals("1234567", amount.getText().toString());
		// An empty field, a lone point and a zero amount are each refused before any bill is made.
		String[][] refused = {{"", "请输入金额！"}, {".", "请输入合法金额！"}, {"0.00", "请输入合法金额！"}};
		for (String[] r : refused) {
			amount.setText(r[0]);
			a.findViewById(R.id.ln_vouchers).performClick();
			assertEquals(r[1], latestToast());
		}
		// the field never holds more than 10 characters, so the length rule is asked directly
		assertFalse(a.verificationamount("12345678.90"));
		assertEquals("请输入小于10位数字的金额！", latestToast());

		amount.setText("50");
		a.findViewById(R.id.ln_vouchers).performClick();
		// next waits, since Scancode starts Verification only after its bill request answers.
		Intent voucher = next(a);
		assertEquals(Verification.class.getName(), voucher.getComponent().getClassName());
		assertNotNull(voucher.getStringExtra("billId"));
		assertEquals("50", voucher.getStringExtra("inputamount"));
		// The view ids go into the table as strings and are parsed back when clicked.
		String[][] pays = {{"" + R.id.ln_weixin, "WEIXIN"}, {"" + R.id.ln_alipay, "ALIPAY"}};
		for (String[] p : pays) {
			a.findViewById(Integer.parseInt(p[0])).performClick();
			Intent code = next(a);
			assertEquals(GatheringActivity.class.getName(), code.getComponent().getClassName());
			assertEquals(p[1], code.getStringExtra("payType"));
			// The amount typed as "50" is sent with two decimals.
			assertEquals("50.00", code.getStringExtra("payFee"));
			// Each payment choice makes a bill of its own, with an id that differs from the
			// voucher bill's.
			assertFalse(voucher.getStringExtra("billId").equals(code.getStringExtra("billId")));
		}
		// When the voucher screen returns cancelled, the amount field is cleared.
		shadowOf(a).receiveResult(voucher, Activity.RESULT_CANCELED, null);
		assertEquals("", amount.getText().toString());
	}

	@Test
	public void manualVouchersToggledInVerifieHasThenSettled() throws Exception {
		signIn();
		Verification v = Robolectric.buildActivity(Verification.class, voucherBill("50")).setup().get();
		// btn_manual switches to typing the voucher code and phone digits in place of scanning.
		v.findViewById(R.id.btn_manual).performClick();
		EditText code = v.findViewById(R.id.ed_verificationcode), phone = v.findViewById(R.id.ed_phone);
		View verify = v.findViewById(R.id.bt_verification);
		verify.performClick();
		assertEquals("请输入代金券验证码", latestToast());
		code.setText("600001");
		verify.performClick();
		assertEquals("请输入手机后4位", latestToast());
		phone.setText("9999");
		verify.performClick();
		// Code 600001 with the wrong last four digits is refused by the server.
		waitFor(() -> dialog("代金券验证失败") != null);
		phone.setText("0001");
		verify.performClick();
		// A 50 voucher on a 50 bill leaves ¥0.0 to pay; this screen writes one decimal here.
		waitFor(() -> "¥0.0元".equals(text(v, R.id.tv_Stillneedpay)));
		assertNotNull(dialog("代金券验证成功"));
		assertEquals("1张代金券", text(v, R.id.tv_usevouchers));
		assertEquals("减   ¥50.0元", text(v, R.id.tv_totalvouchers));
		assertTrue(v.findViewById(R.id.bt_next).isClickable());

		// 已验证: the list of the bill's vouchers, each tick flips its use
		v.findViewById(R.id.btnRight).performClick();
		// VerifieHas is built from the intent Verification started from btnRight.
		ActivityController<VerifieHas> has = Robolectric.buildActivity(VerifieHas.class, next(v)).setup();
		ListView lv = has.get().findViewById(R.id.lv_mycoupon);
		waitFor(() -> lv.getAdapter() != null);
		// The first pass expects the voucher ticked and unticks it; the second expects it unticked
		// and ticks it back.
		for (boolean used : new boolean[] {true, false}) {
			Object before = lv.getAdapter();
			View row = row(lv, 0);
			assertEquals("¥\t50元", ((TextView) row.findViewById(R.id.tv_amountmoney)).getText().toString());
			assertEquals(used, ((CheckBox) row.findViewById(R.id.cb_box)).isChecked());
			row.findViewById(R.id.cb_box).performClick();
			// Each tap makes a new adapter, so a changed adapter object means the tap's reload has
			// come back.
			waitFor(() -> lv.getAdapter() != before);
		}
		has.pause().stop().destroy();
		// Once VerifieHas is destroyed, Verification reloads its totals and now writes two
		// decimals.
		waitFor(() -> "¥0.00元".equals(text(v, R.id.tv_Stillneedpay)));
		assertEquals("减   ¥50.00元", text(v, R.id.tv_totalvouchers));

		// nothing left to pay: 下一步 settles the bill with the vouchers
		v.findViewById(R.id.bt_next).performClick();
		// With nothing left, 下一步 asks for confirmation and then settles the bill.
		tap("本次工时费总额：50元，代金券支付：50.0元，还需支付：0元，请仔细核对", R.id.dialog_ok);
		waitFor(() -> dialog("结算成功！") != null);
		tap("结算成功！", R.id.dialog_ok);
		assertTrue(v.isFinishing());
	}

	@Test
	public void scannedVoucherCountedInTotals() throws Exception {
		signIn();
		Verification v = Robolectric.buildActivity(Verification.class, voucherBill("80")).setup().get();
		// The scan button lives in a fragment, but the scanner's result goes to the activity.
		v.findViewById(R.id.ln_home_scanning).performClick();
		Intent scan = next(v);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// the fragment started the scanner; the activity hands its answer on to the fragment
		shadowOf(v).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "600001"));
		// 80 less the 50 voucher leaves ¥30.00.
		waitFor(() -> "¥30.00元".equals(text(v, R.id.tv_Stillneedpay)));
		assertNotNull(dialog("代金券验证成功"));
		assertEquals("1张代金券", text(v, R.id.tv_usevouchers));
		assertEquals("减   ¥50.00元", text(v, R.id.tv_totalvouchers));
		assertTrue(v.findViewById(R.id.bt_next).isClickable());
	}

	@Test
	public void restPaidByWeChatCancelClosesAndBackAbandons() throws Exception {
		signIn();
		Verification v = Robolectric.buildActivity(Verification.class, voucherBill("80")).setup().get();
		v.findViewById(R.id.btn_manual).performClick();
		((EditText) v.findViewById(R.id.ed_verificationcode)).setText("600001");
		((EditText) v.findViewById(R.id.ed_phone)).setText("0001");
		v.findViewById(R.id.bt_verification).performClick();
		waitFor(() -> "¥30.0元".equals(text(v, R.id.tv_Stillneedpay)));
		v.findViewById(R.id.bt_next).performClick();
		Intent rest = next(v);
		// The rest, 30.0, is what StillneedPay is started with.
		assertEquals("30.0", rest.getStringExtra("payFee"));

		StillneedPay p = Robolectric.buildActivity(StillneedPay.class, rest).setup().get();
		assertEquals("¥\t30.0元", text(p, R.id.tv_stillneedpay));
		p.findViewById(R.id.ln_weixin).performClick();
		String confirm = "本次工时费总额:80.00元,代金券支付:50.00元,还需支付:30.00元,请仔细核对";
		waitFor(() -> dialog(confirm) != null);
		tap(confirm, R.id.dialog_ok);
		// WeChat opens the payment code for the 30.00 left after the voucher.
		Intent code = next(p);
		assertEquals(GatheringActivity.class.getName(), code.getComponent().getClassName());
		assertEquals("30.00", code.getStringExtra("payFee"));
		// The pay screen closes with result 102; fed back below, that result closes Verification
		// too.
		assertEquals(102, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
		shadowOf(v).receiveResult(rest, 102, null);
		assertTrue(v.isFinishing());

		// cancel on the pay screen closes the bill; its payment code then reads closed
		StillneedPay again = Robolectric.buildActivity(StillneedPay.class, rest).setup().get();
		again.findViewById(R.id.bt_cancel).performClick();
		tap("确认取消本次结算吗？取消后不保留账单信息", R.id.dialog_ok);
		waitFor(again::isFinishing);
		assertEquals(102, shadowOf(again).getResultCode());
		ActivityController<GatheringActivity> g = Robolectric.buildActivity(GatheringActivity.class, code).setup();
		// With the timer stopped, only the hand-run ClockTasks polls the bill.
		g.get().clockTimer.cancel();
		g.get().new ClockTasks().run();
		waitFor(() -> dialog("账单已关闭，请联系管理员") != null);
		g.pause().stop().destroy();

		// back on the voucher screen abandons its bill
		Verification w = Robolectric.buildActivity(Verification.class, voucherBill("20")).setup().get();
		// Back on Verification abandons the bill and closes the screen.
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(w::isFinishing);
	}

	@Test
	public void paymentCodePollsUntilPaidAndAsksAfterLongWait() throws Exception {
		signIn();
		Scancode s = Robolectric.setupActivity(Scancode.class);
		((EditText) s.findViewById(R.id.ed_amountmoneys)).setText("66");
		s.findViewById(R.id.ln_weixin).performClick();
		Intent code = next(s);
		ActivityController<GatheringActivity> c = Robolectric.buildActivity(GatheringActivity.class, code).setup();
		GatheringActivity g = c.get();
		// The timer is stopped so only the test's ClockTasks runs poll.
		g.clockTimer.cancel();
		assertNotNull(((ImageView) g.findViewById(R.id.img_erwei)).getDrawable());
		assertEquals("微信支付", text(g, R.id.tv_paymentmethod));
		assertEquals("恒通汽车4S店", text(g, R.id.tv_beneficiaryparty));
		assertEquals("¥66.00元", text(g, R.id.tv_totalbill));
		assertEquals("减   ¥0.00元", text(g, R.id.tv_voucherdeduction));
		assertEquals("¥66.00元", text(g, R.id.tv_stillneedpay));

		// unpaid: the tick asks and keeps waiting
		g.new ClockTasks().run();
		// Each poll shows a ProgressDialog and dismisses it when the server answers; the bill is
		// unpaid, so the screen stays open.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(g.isFinishing());

		// after 20 ticks the timer stops and asks whether to go on; going on restarts the count
		g.pollCount = 20;
		g.new ClockTasks().run();
		waitFor(() -> dialog("等待时间较长，需要继续吗") != null);
		tap("等待时间较长，需要继续吗", R.id.dialog_ok);
		// Going on resets the count to 0 and starts the timer again, which the next line cancels.
		assertEquals(0, g.pollCount);
		g.clockTimer.cancel();

		// pull to refresh restarts polling
		g.pollCount = 7;
		// onRefresh also resets the count and starts the timer.
		g.onRefresh();
		assertEquals(0, g.pollCount);
		g.clockTimer.cancel();

		// back asks before leaving
		g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// dialog_quite dismisses the question and keeps the payment code open.
		tap("确认关闭收款码吗？关闭后请到账单中心查看", R.id.dialog_quite);
		assertFalse(g.isFinishing());

		// The test server marks the bill paid, so the next poll finds it paid.
		server.markPaid(code.getStringExtra("billId"));
		g.new ClockTasks().run();
		// Only the start of the message is matched, since dialog checks with contains.
		waitFor(() -> dialog("您账户【恒通汽车4S店】于") != null);
		tap("入账付款，人民币66.00元", R.id.dialog_ok);
		assertTrue(g.isFinishing());
		c.pause().stop().destroy();
	}

	/** A voucher bill made through Scancode: the intent it opens Verification with. */
	private static Intent voucherBill(String amount) {
		Scancode s = Robolectric.setupActivity(Scancode.class);
		((EditText) s.findViewById(R.id.ed_amountmoneys)).setText(amount);
		s.findViewById(R.id.ln_vouchers).performClick();
		return next(s);
	}

	/** The next activity the screen starts, once its request has answered. */
	static Intent next(Activity a) {
		Intent[] i = new Intent[1];
		// The one-element array lets the lambda keep the intent it found.
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}


	/** The showing CustomDialog whose message holds the text, or null. */
	static Dialog dialog(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only dialogs still showing are checked, and a dialog with no R.id.message view is
			// passed over.
			TextView m = d.isShowing() ? d.findViewById(R.id.message) : null;
			if (m != null && m.getText().toString().contains(message)) {
				return d;
			}
		}
		return null;
	}

	/** Taps a button (dialog_ok or dialog_quite) of the showing dialog with that message. */
	static void tap(String message, int button) {
		// A dialog with that message must be showing.
		dialog(message).findViewById(button).performClick();
		waitFor(() -> true);
	}
}
