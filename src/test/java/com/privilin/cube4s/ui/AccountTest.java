/*
 * Drives the login, registration, password-recovery and user-center screens through Robolectric
 * against the server that ServerTestCase starts for each test. Each test types and taps with
 * enter. It then asserts a toast at once for checks a screen makes before any request, or waits
 * for a toast, a started activity or a finishing screen after the server answers. Saved
 * preferences are read back through sp. Each flow that changes a credential ends by logging in
 * with the new one, which shows the server kept the change.
 */
package com.privilin.cube4s.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.privilin.cube4s.R;
import com.privilin.cube4s.ServerTestCase;
import com.privilin.cube4s.app.AppApplication;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.ui.login.FindPassword;
import com.privilin.cube4s.ui.login.LoginActivity;
import com.privilin.cube4s.ui.login.RegistActivity;
import com.privilin.cube4s.ui.login.SetPwdActivity;
import com.privilin.cube4s.ui.user.ChangePwdActivity;
import com.privilin.cube4s.ui.user.ResetPhoneOneActivity;
import com.privilin.cube4s.ui.user.ResetPhoneThreeActivity;
import com.privilin.cube4s.ui.user.ResetPhoneTwoActivity;
import com.privilin.cube4s.ui.user.UserInfoActivity;
import com.privilin.cube4s.utils.img.SmartImageView;
import com.privilin.cube4s.webrequset.DataUtil;

/** Account screens end to end: login, register, find password, user center, password, phone. */
public class AccountTest extends ServerTestCase {
	/**
	 * A number other than the seeded staff mobile, used for the registered account and as the new
	 * phone in changePhone.
	 */
	private static final String NEW_MOBILE = "17700000009";

	private static <T extends Activity> T open(Class<T> c) {
		// setup takes the activity through create, start and resume, so its views and listeners
		// exist.
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Types the texts into the fields (id, text pairs), then taps the view; toasts shown before are forgotten. */
	private static void enter(Activity a, int tap, Object... fields) {
		// Resetting first makes latestToast report only what this tap shows. fields must alternate
		// a view id and a string, so its length must be even; fields not named keep the text they
		// had.
		ShadowToast.reset();
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		a.findViewById(tap).performClick();
	}

	private static void waitToast(String text) {
		// Server answers arrive after the tap returns, so these toasts are polled rather than
		// asserted at once.
		waitFor(() -> text.equals(latestToast()));
	}

	/** Waits for the activity to start c and returns the intent. */
	private static Intent started(Activity a, Class<?> c) {
		// The start follows an asynchronous response, so it is polled; getNextStartedActivity then
		// removes the intent from the queue, so each start is checked only once.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static <T extends Activity> T next(Activity a, Class<T> c) {
		// Building with the started intent carries its extras into the next screen.
		return Robolectric.buildActivity(c, started(a, c)).setup().get();
	}


	private static String sp(String key) {
		return (String) DataUtil.getSP(AppApplication.getContext(), BaseActivity.SP_NAME, key, "");
	}

	/** Logs in through the login screen and waits for it to open the home screen. */
	private static void logsIn(String mobile, String pwd) {
		LoginActivity a = open(LoginActivity.class);
		enter(a, R.id.login_btn, R.id.login_phone_et, mobile, R.id.login_pwd_et, pwd);
		started(a, HomeActivity.class);
	}

	@Test
	public void login() {
		LoginActivity a = open(LoginActivity.class);
		// Ten digits: refused by the screen itself, so the toast is there right after the tap.
		enter(a, R.id.login_btn, R.id.login_phone_et, "1380000000", R.id.login_pwd_et, STAFF_PWD);
		assertEquals("请输入正确的手机号！", latestToast());
		// Passwords of five and of thirteen characters are each refused before any request.
		for (String pwd : new String[] { "12345", "1234567890123" }) {
			enter(a, R.id.login_btn, R.id.login_phone_et, STAFF_MOBILE, R.id.login_pwd_et, pwd);
			assertEquals("密码格式不正确！", latestToast());
		}
		// Only the password changes; the phone field still holds STAFF_MOBILE from the last call,
		// and the server refuses this password.
		enter(a, R.id.login_btn, R.id.login_pwd_et, "654321");
		waitToast("手机号或密码错误");

		logsIn(STAFF_MOBILE, STAFF_PWD);
		assertFalse(AppApplication.getToken().isEmpty());
		// The seeded staff member has user id 1, and only the password's digest is stored.
		assertEquals("1", sp(BaseActivity.KEY_USER_ID));
		assertEquals(DataUtil.digest(STAFF_PWD), sp(BaseActivity.KEY_USER_PWD));
	}

	@Test
	public void register() {
		RegistActivity r = open(RegistActivity.class);
		// The server refuses 111111 typed into regist_pwd_et; 888888 passes and opens
		// SetPwdActivity.
		enter(r, R.id.regist_btn, R.id.regist_phone_et, NEW_MOBILE, R.id.regist_pwd_et, "111111");
		waitToast("邀请码不正确");
		enter(r, R.id.regist_btn, R.id.regist_pwd_et, "888888");
		SetPwdActivity s = next(r, SetPwdActivity.class);
		// A mismatch and a five-character password are refused locally; a matching six-character
		// one is sent, and the screen finishes.
		enter(s, R.id.submit, R.id.enter_pwd_et, "abc123", R.id.confirm_pwd_et, "abc124");
		assertEquals("两次输入密码不一致!", latestToast());
		enter(s, R.id.submit, R.id.enter_pwd_et, "abc12", R.id.confirm_pwd_et, "abc12");
		assertEquals("请输入6~12位密码!", latestToast());
		enter(s, R.id.submit, R.id.enter_pwd_et, "abc123", R.id.confirm_pwd_et, "abc123");
		waitFor(s::isFinishing);
		assertEquals(DataUtil.digest("abc123"), sp(BaseActivity.KEY_USER_PWD));

		logsIn(NEW_MOBILE, "abc123");
	}

	@Test
	public void findPassword() {
		FindPassword f = open(FindPassword.class);
		enter(f, R.id.get_verif, R.id.phoneNum, STAFF_MOBILE);
		// A label starting with "(" marks the running countdown, and the button is then not
		// clickable.
		waitFor(() -> text(f, R.id.get_verif).startsWith("("));
		assertFalse(f.findViewById(R.id.get_verif).isClickable());
		// server.smsCode gives the code the server made for that number; appending a digit turns
		// it into a wrong code.
		String code = server.smsCode(STAFF_MOBILE);
		enter(f, R.id.submit, R.id.verif_code, code + "0");
		waitToast("验证码错误");
		enter(f, R.id.submit, R.id.verif_code, code);
		SetPwdActivity s = next(f, SetPwdActivity.class);
		// The reset screen gets the staff member's id 1 as its employeeId extra.
		assertEquals(1, s.getIntent().getIntExtra("employeeId", 0));
		enter(s, R.id.submit, R.id.enter_pwd_et, "abcdef", R.id.confirm_pwd_et, "abcdef");
		waitFor(s::isFinishing);

		logsIn(STAFF_MOBILE, "abcdef");
	}

	/** Opens the user center of the signed-in staff member and waits for the profile. */
	private UserInfoActivity userCenter() throws Exception {
		// signIn runs first, so the profile request carries a token the server knows.
		signIn();
		UserInfoActivity u = open(UserInfoActivity.class);
		waitFor(() -> text(u, R.id.info_username_tv).equals("张明"));
		// Each profile answer downloads the head image in the background: wait until all are shown.
		settled();
		// SmartImageView's pool is static, so the class itself is passed to drained.
		drained(SmartImageView.class, "threadPool");
		return u;
	}

	@Test
	public void userCenter_headImage_logout() throws Exception {
		UserInfoActivity u = userCenter();
		assertEquals("职位: 服务经理", text(u, R.id.info_userpost_tv));
		assertEquals("手机号: " + STAFF_MOBILE, text(u, R.id.info_userphone_tv));

		// head image: action sheet -> gallery -> crop -> upload
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		u.findViewById(R.id.info_head_iv).performClick();
		// The action sheet's second button starts the gallery pick.
		ShadowDialog.getLatestDialog().findViewById(R.id.popwin_double_btn_button2_bt).performClick();
		Intent pick = shadowOf(u).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://gallery/images/7");
		List<String> columns = Arrays.asList("_id", "_display_name", MediaStore.Images.Media.DATA);
		String[] row = { "7", "7.jpg", "/sdcard/DCIM/7.jpg" };
		// A minimal cursor answers the activity's query for the picked photo: moveToFirst always
		// succeeds and columns are found by name, so the _data column gives the file path.
		shadowOf(u.getContentResolver()).setCursor(photo, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String name) {
				return columns.indexOf(name);
			}

			@Override
			public String getString(int column) {
				return row[column];
			}

			@Override
			public void close() {
			}
		});
		shadowOf(u).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals("/sdcard/DCIM/7.jpg", sp(BaseActivity.KEY_USER_HEAD));
		Intent crop = shadowOf(u).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// A 200 px square bitmap returned as the crop's data extra is uploaded and then shown.
		shadowOf(u).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitToast("上传成功");
		ImageView head = (ImageView) u.findViewById(R.id.info_head_iv);
		// A width of 200 shows that the head view holds the cropped bitmap itself.
		assertEquals(200, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

		u.findViewById(R.id.exit).performClick();
		// Confirming the exit dialog returns to login and clears both the token and the saved
		// mobile.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbutton).performClick();
		started(u, LoginActivity.class);
		assertEquals("", AppApplication.getToken());
		assertEquals("", sp(BaseActivity.KEY_MOBILE));
	}

	@Test
	public void changePassword() throws Exception {
		signIn();
		ChangePwdActivity c = open(ChangePwdActivity.class);
		// Each row holds the old, new and repeated password and the expected toast; every row is
		// refused before any request, so the toast is read at once.
		Object[][] refused = { { "111111", "abcdef", "abcdef", "旧密码输入有误!" },
				{ STAFF_PWD, "abcde", "abcde", "请输入6~12位密码!" }, { STAFF_PWD, "abcdef", "abcdeg", "两次密码输入不一致!" } };
		for (Object[] r : refused) {
			enter(c, R.id.change_pwd_submit, R.id.old_pwd_et, r[0], R.id.new_pwd_et, r[1], R.id.renew_pwd_et, r[2]);
			assertEquals(r[3], latestToast());
		}
		// Only the repeat field changes: old and new still hold STAFF_PWD and abcdef from the last
		// row, so all three now agree.
		enter(c, R.id.change_pwd_submit, R.id.renew_pwd_et, "abcdef");
		waitFor(c::isFinishing);
		assertEquals(DataUtil.digest("abcdef"), sp(BaseActivity.KEY_USER_PWD));

		logsIn(STAFF_MOBILE, "abcdef");
	}

	@Test
	public void changePhone() throws Exception {
		UserInfoActivity u = userCenter();
		u.findViewById(R.id.change_phone_rl).performClick();
		ResetPhoneOneActivity one = next(u, ResetPhoneOneActivity.class);
		enter(one, R.id.reset_phone_one_next, R.id.reset_phone_one_et, "000000");
		// A wrong login password is refused on this screen with an immediate toast.
		assertEquals("您输入的登录密码不正确!", latestToast());
		enter(one, R.id.reset_phone_one_next, R.id.reset_phone_one_et, STAFF_PWD);

		ResetPhoneTwoActivity two = next(one, ResetPhoneTwoActivity.class);
		// Step two sends a code to the current number and step three to the new one; each
		// following step opens only after its code is accepted.
		enter(two, R.id.change_phone_two_get_verif, R.id.change_phone_two_phoneNum, STAFF_MOBILE);
		waitFor(() -> !two.findViewById(R.id.change_phone_two_get_verif).isClickable());
		enter(two, R.id.change_phone_two_next, R.id.change_phone_two_verif_code, server.smsCode(STAFF_MOBILE));

		ResetPhoneThreeActivity three = next(two, ResetPhoneThreeActivity.class);
		enter(three, R.id.change_phone_three_get_verif, R.id.change_phone_three_phoneNum, NEW_MOBILE);
		waitFor(() -> !three.findViewById(R.id.change_phone_three_get_verif).isClickable());
		enter(three, R.id.change_phone_three_submit, R.id.change_phone_three_verif_code, server.smsCode(NEW_MOBILE));
		waitFor(three::isFinishing);
		// The new number replaces the saved mobile, and logging in with it and the old password
		// works.
		assertEquals(NEW_MOBILE, sp(BaseActivity.KEY_MOBILE));

		logsIn(NEW_MOBILE, STAFF_PWD);
	}

	/** Opens step two of the phone change and asks for a code; waits for the countdown to start. */
	private static ResetPhoneTwoActivity codeAsked() {
		ResetPhoneTwoActivity a = open(ResetPhoneTwoActivity.class);
		enter(a, R.id.change_phone_two_get_verif, R.id.change_phone_two_phoneNum, STAFF_MOBILE);
		waitFor(() -> !a.findViewById(R.id.change_phone_two_get_verif).isClickable());
		return a;
	}

	/** Leaving step two during the countdown, coming back and asking for a code again: the new countdown ends. */
	@Test
	public void changePhone_codeAgainAfterLeaving() throws Exception {
		signIn();
		// The saved mobile is set to the staff number before step two is opened directly.
		DataUtil.putSP(AppApplication.getContext(), BaseActivity.SP_NAME, BaseActivity.KEY_MOBILE, STAFF_MOBILE);
		// The first screen is finished while its countdown is still running.
		codeAsked().finish();
		ResetPhoneTwoActivity a = codeAsked();
		// Right after a tick of the new countdown, two seconds are left (so the test waits seconds, not a minute).
		String shown = text(a, R.id.change_phone_two_get_verif);
		// Waiting for the label to change lands just after a tick.
		waitFor(() -> !text(a, R.id.change_phone_two_get_verif).equals(shown));
		Field count = ResetPhoneTwoActivity.class.getDeclaredField("repeat_count");
		count.setAccessible(true);
		// repeat_count is a static field, hence the null owner.
		count.setInt(null, 2);
		waitFor(() -> a.findViewById(R.id.change_phone_two_get_verif).isClickable());
		// Once the count ends, the button is clickable again and offers a new request.
		assertEquals("重新获取", text(a, R.id.change_phone_two_get_verif));
	}
}
