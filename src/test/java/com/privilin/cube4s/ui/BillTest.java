/*
 * Drives the bill center and bill detail screens against the inherited test server after signing
 * in. The first test checks the paged bill list (one header row, ten bills per page, then a
 * load-more footer), its recovery from a failed load-more, and the work-statistics tab. The second
 * test opens a pending bill, cancels it, and checks that a paid bill shows no cancel button. Bill
 * rows are reached through billRow, which skips the header. The amount's colour is read from the
 * first ForegroundColorSpan in its text.
 */
package com.privilin.cube4s.ui;

import static com.privilin.cube4s.ui.PayTest.next;
import static com.privilin.cube4s.ui.PayTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privilin.cube4s.R;
import com.privilin.cube4s.ServerTestCase;
import com.privilin.cube4s.ui.bill.BillCenterActivity;
import com.privilin.cube4s.ui.bill.BillInfoActivity;
import com.privilin.cube4s.webrequset.util.MyWebSetting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Bill center: the paged bill list, work statistics, one bill's details and closing it. */
public class BillTest extends ServerTestCase {
	/**
	 * ARGB colours that amount spans are compared with. On a fresh list, row 0 is expected RED and
	 * row 1 GREY. Row 0 turns GREY once its pending bill is cancelled.
	 */
	static final int RED = 0xffe53935, GREY = 0xff666666;

	@Test
	public void billListPagesAndWorkStatisticsTabs() throws Exception {
		signIn();
		// Done before setup() so that the first page request already sees bill 3 as paid.
		server.markPaid("3");
		ActivityController<BillCenterActivity> c = Robolectric.buildActivity(BillCenterActivity.class).setup();
		BillCenterActivity a = c.get();
		ListView list = a.findViewById(R.id.bill_pull_list);
		waitFor(() -> list.getCount() == 12); // its own header + ten bills + the load-more footer
		assertEquals("¥200.00元", money(list, 0).toString());
		assertEquals(RED, color(list, 0));
		assertEquals(GREY, color(list, 1));
		assertEquals("账单编号: B202605200004", ((TextView) billRow(list, 0).findViewById(R.id.bill_number_tv)).getText().toString());
		// The footer view is kept here and clicked again for every later load-more in this test.
		View more = row(list, list.getCount() - 1);
		more.performClick();
		// The second page adds two bills: 12 + 2 = 14.
		waitFor(() -> list.getCount() == 14);
		c.pause().resume(); // back from a bill: the first page again, no row twice
		// Resume reloads only page one, so the count drops from 14 back to 12 instead of growing.
		waitFor(() -> list.getCount() == 12);
		// a load-more that fails ends its spinner, and the next one asks for the same page
		MyWebSetting.getInstance().setHost("http://127.0.0.1:1");
		more.performClick();
		waitFor(() -> "当前网络不稳定, 请您稍候再试!".equals(latestToast()));
		// The footer is back to its idle label after the failure, so the next click is not
		// blocked.
		assertEquals("查看更多", ((TextView) more).getText().toString());
		MyWebSetting.getInstance().setHost("http://127.0.0.1:" + server.port());
		more.performClick();
		// With the host restored, the same click loads page two again and reaches 14 rows.
		waitFor(() -> list.getCount() == 14);
		more.performClick();
		// Page two held only two bills, so a third request reports the last page and adds no rows.
		waitFor(() -> "已经是最后一页了".equals(latestToast()));
		assertEquals(14, list.getCount());

		// The right radio button moves the pager to page 1, the statistics tab.
		a.findViewById(R.id.oncon_btn).performClick();
		ViewPager pager = a.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> "1单".equals(text(a, R.id.bill_count_tv)));
		String month = new SimpleDateFormat("yyyy年MM月").format(new Date());
		// The period runs from the 1st of the current month to today, and today's day is not
		// zero-padded: on the 5th it reads "yyyy年MM月01日-5日".
		assertEquals(month + "01日-" + Calendar.getInstance().get(Calendar.DATE) + "日", text(a, R.id.work_time_tv));
		assertEquals("共计120.00元", text(a, R.id.total_fee_tv));
		assertEquals("张明", text(a, R.id.employee_name_tv));
		assertEquals("2", text(a, R.id.reward_pay_tv));
		a.findViewById(R.id.reward_tv).performClick();
		tap("每完成一单奖励2元", R.id.dialog_ok);
		// Moving the pager back must re-check the left radio button, which keeps tabs and pages in
		// step.
		pager.setCurrentItem(0); // a swipe back
		assertTrue(((RadioButton) a.findViewById(R.id.uncon_btn)).isChecked());
	}

	@Test
	public void pendingBillShowsCodeAndClosesPaidBillCannot() throws Exception {
		signIn();
		ActivityController<BillCenterActivity> c = Robolectric.buildActivity(BillCenterActivity.class).setup();
		ListView list = c.get().findViewById(R.id.bill_pull_list);
		waitFor(() -> list.getCount() == 12);
		// Position 1 is the first bill, because position 0 is the list header.
		list.performItemClick(null, 1, 0);
		// The detail screen is built from the intent that the row click started, as returned by
		// PayTest.next.
		BillInfoActivity info = Robolectric.buildActivity(BillInfoActivity.class, next(c.get())).setup().get();
		waitFor(() -> "B202605200004".equals(text(info, R.id.bill_number_tv)));
		assertEquals(View.VISIBLE, info.findViewById(R.id.cancel_bill_btn).getVisibility());
		assertNotNull(((ImageView) info.findViewById(R.id.pay_type_img)).getDrawable());
		assertEquals("¥200.00元", text(info, R.id.total_fee_tv));
		assertEquals("待支付", text(info, R.id.bill_type_tv));
		assertEquals("恒通汽车4S店", text(info, R.id.dept_name_tv));
		info.findViewById(R.id.cancel_bill_btn).performClick();
		// Cancelling needs a confirmation first, then a success dialog whose OK finishes the
		// detail screen.
		tap("确定取消该账单吗? 取消后不保留任何账单信息", R.id.dialog_ok);
		waitFor(() -> PayTest.dialog("取消账单成功!") != null);
		tap("取消账单成功!", R.id.dialog_ok);
		assertTrue(info.isFinishing());
		// Resuming reloads page one, and the cancelled bill's amount in row 0 then shows GREY.
		c.pause().resume();
		waitFor(() -> color(list, 0) == GREY);

		list.performItemClick(null, 3, 0); // a paid bill
		BillInfoActivity paid = Robolectric.buildActivity(BillInfoActivity.class, next(c.get())).setup().get();
		waitFor(() -> "B202605190002".equals(text(paid, R.id.bill_number_tv)));
		assertEquals(View.GONE, paid.findViewById(R.id.cancel_bill_btn).getVisibility());
		assertEquals("账单详情", text(paid, R.id.bill_type_tv));
	}

	/**
	 * Bill index i is list row i + 1 because of the single header view, so billRow(list, 0) is row
	 * 1.
	 */
	private static View billRow(ListView list, int i) {
		return row(list, i + 1);
	}

	private static Spanned money(ListView list, int i) {
		// The cast requires the amount text to be a Spanned; a plain string in the row makes it
		// throw.
		return (Spanned) ((TextView) billRow(list, i).findViewById(R.id.bill_money_tv)).getText();
	}

	private static int color(ListView list, int i) {
		Spanned s = money(list, i);
		// Takes the first ForegroundColorSpan over the whole amount. An amount without one throws
		// ArrayIndexOutOfBoundsException.
		return s.getSpans(0, s.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}
}
