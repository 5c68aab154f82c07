/*
 * Drives the app's sign-in flows under Robolectric against a stub server. Each test launches the
 * app, types into fields, taps views and follows each screen that gets started. It then checks
 * what the server recorded and what the app wrote to the "user_info" preferences. The helpers
 * build on each other: logIn submits the form and waits through nextWhenStarted, and edit passes
 * an editor's result back to its host by hand with receiveResult. WeChat and QQ accounts are
 * supplied as system properties, which the @After method clears.
 */
package com.obnovan.wzt.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovan.wzt.patient.custom.view.CheckUserDialog;
import com.obnovan.wzt.patient.custom.view.TagDialog;
import com.obnovan.wzt.patient.login.ForgetPasswordActivity;
import com.obnovan.wzt.patient.login.LoginActivity;
import com.obnovan.wzt.patient.login.PasswordResetActivity;
import com.obnovan.wzt.patient.login.RegisterActivity;
import com.obnovan.wzt.patient.login.UserInfoPerfectActivity;
import com.obnovan.wzt.patient.main.me.MeActivity;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubserver.ConsultArea;
import stubserver.LoginArea;
import stubserver.Users;

/** Sign-in, registration, password reset, third-party sign-in, "129" and logout, from the launcher. */
public class LoginTest extends AppTestBase {
	/**
	 * Eleven digits, the length the login form accepts; the ten-digit variant in
	 * loginRefusesBadInputAndWrongAccounts is refused before anything is sent.
	 */
	private static final String PHONE = "13912345678";

	/**
	 * Runs after every test, so a WeChat or QQ account set by one test is not seen by later tests
	 * in the same JVM.
	 */
	@After
	public void forgetThirdPartyAccount() {
		System.clearProperty("sharesdk.account.Wechat");
		System.clearProperty("sharesdk.account.QQ");
	}

	/**
	 * This is the preferences file where the tests find the app's saved uid, token, telphone, pwd,
	 * username, channel and isReLogin values.
	 */
	private SharedPreferences prefs() {
		return app().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/**
	 * The stub server's login area, which the tests use to read install reports, issued SMS codes
	 * and account roles, and to create accounts with a given role.
	 */
	private LoginArea area() {
		return server.area(LoginArea.class);
	}

	/** A finger tap (down, up) for the views that act in onTouch. */
	private static void tap(View v) {
		assertNotNull(v);
		// Both events carry the same down time t and so form one gesture. This path is needed
		// because performClick does not reach a listener that acts in onTouch.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Lets handlers posted by the touch run before the caller checks anything.
		idle();
	}

	private static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/**
	 * Tests read this before and after a refused submit; an unchanged count is taken to mean that
	 * no request went out.
	 */
	private static int dialogsShown() {
		return ShadowDialog.getShownDialogs().size();
	}

	/** Waits until the activity (or a parent) has started a screen, then follows it. */
	private Activity nextWhenStarted(Activity a) {
		// A screen may be started by the activity, by its TabActivity parent or by the
		// application, so all three are polled before next(a) follows the started screen.
		waitFor("a screen started by " + a.getClass().getSimpleName(), () -> {
			for (Activity x = a; x != null; x = x.getParent()) {
				if (shadowOf(x).peekNextStartedActivity() != null) {
					return true;
				}
			}
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		return next(a);
	}

	private Activity loginForm() {
		// Only a launch that lands on LoginActivity passes, so this asserts no signed-in user is
		// carried into the test.
		Activity login = launch();
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	private Activity logIn(Activity login, String phone, String pwd) {
		// The reply arrives asynchronously, so nextWhenStarted waits for the screen the login
		// starts (MainActivity on success) instead of reading it at once.
		type(login, R.id.login_phone_numb, phone);
		type(login, R.id.login_password, pwd);
		click(login, R.id.loging_submit);
		return nextWhenStarted(login);
	}

	private static void getCode(Activity screen, int phoneId, String phone, int codeButton) {
		// The register and forgot-password screens both use this. Their code buttons act in
		// onTouch, which is why tap is used here rather than click.
		type(screen, phoneId, phone);
		tap(screen, codeButton);
	}

	/** Opens a history editor from its row, saves the text and hands the result back. */
	private void edit(Activity host, int row, int content, String text) {
		click(host, row);
		Activity editor = next(host);
		// The intent that started the editor is kept so that receiveResult can route the editor's
		// answer back to the request.
		Intent request = editor.getIntent();
		type(editor, content, text);
		click(editor, R.id.navi_right_tv);
		// Saving must finish the editor; without that, the result code and intent read below would
		// not hold the edit.
		assertTrue(editor.isFinishing());
		// The editor's result code and data are passed to the host here, which is how the host's
		// onActivityResult runs.
		shadowOf(host).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		idle();
	}

	private static PopupWindow popup() {
		// The sex and date pickers open as PopupWindows, so the latest one is taken from the
		// application shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the arrow (0 up, 2 down) of the NumberPicker with the id inside the picker view. */
	private static void arrow(View picker, int numberPicker, int arrow) {
		((ViewGroup) picker.findViewById(numberPicker)).getChildAt(arrow).performClick();
		// Lets the picker's change handler run before OK is pressed.
		idle();
	}

	/**
	 * Signs in with phone and password. Prefs must then hold the stub user's uid, token and phone,
	 * the server must have one install report with platform "1", and the channel flag must be set.
	 */
	@Test
	public void phoneLoginLandsOnTheTabs() {
		Users.User u = server.users.add(PHONE, "secret1");
		Activity main = logIn(loginForm(), PHONE, "secret1");
		assertTrue(main instanceof MainActivity);
		assertEquals(u.uid, prefs().getString("uid", null));
		assertEquals(u.token, prefs().getString("token", null));
		assertEquals(PHONE, prefs().getString("telphone", null));
		assertEquals("1", area().installs().get(0).get("platform"));
		assertTrue(prefs().getBoolean("channel", false));
	}

	@Test
	public void loginRefusesBadInputAndWrongAccounts() {
		server.users.add(PHONE, "secret1");
		Activity login = loginForm();
		// This count is taken before three submits that fail local checks: a ten-digit phone, an
		// empty password and a five-character password (below six).
		int shown = dialogsShown();
		type(login, R.id.login_phone_numb, "1391234567");
		type(login, R.id.login_password, "secret1");
		click(login, R.id.loging_submit);
		waitForToast("请输入11位的手机号");
		type(login, R.id.login_phone_numb, PHONE);
		type(login, R.id.login_password, "");
		click(login, R.id.loging_submit);
		waitForToast("请输入密码");
		type(login, R.id.login_password, "12345");
		click(login, R.id.loging_submit);
		waitForToast("请输入6-20位的密码");
		assertEquals("nothing was sent", shown, dialogsShown());

		// These two attempts do reach the server: a wrong password, then an unknown phone. After
		// both, uid stays empty and the login screen stays open.
		type(login, R.id.login_password, "secret2");
		click(login, R.id.loging_submit);
		waitForToast("用户名或密码错误");
		type(login, R.id.login_phone_numb, "13900000000");
		click(login, R.id.loging_submit);
		waitForToast("账号不存在，请注册帐号");
		assertEquals("", prefs().getString("uid", ""));
		assertFalse(login.isFinishing());
	}

	/**
	 * The account is created with role "2" only. Logging in raises CheckUserDialog, and confirming
	 * it must add role "1" on the server and then sign in.
	 */
	@Test
	public void doctorAccountTakesThePatientRoleAndSignsIn() {
		Users.User u = area().addAccount(PHONE, "secret1", "2");
		Activity login = loginForm();
		type(login, R.id.login_phone_numb, PHONE);
		type(login, R.id.login_password, "secret1");
		click(login, R.id.loging_submit);
		waitFor("the role question", () -> ShadowDialog.getLatestDialog() instanceof CheckUserDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		tap(d.findViewById(R.id.check_user_submit));
		Activity main = nextWhenStarted(login);
		assertTrue(main instanceof MainActivity);
		assertTrue(area().roles(u).contains("1"));
		assertEquals(u.token, prefs().getString("token", null));
	}

	@Test
	public void registerFillsTheProfileAndLandsOnTheTabs() {
		Activity login = loginForm();
		click(login, R.id.login_register_user);
		Activity reg = next(login);
		assertTrue(reg instanceof RegisterActivity);
		getCode(reg, R.id.register_phone_et, PHONE, R.id.register_get_code);
		waitForToast("获取验证码成功，请稍后");
		// The code button is disabled once a code has been issued.
		assertTrue(!reg.findViewById(R.id.register_get_code).isEnabled());
		type(reg, R.id.register_password_et, "secret1");
		// lastCode reads the code the stub server issued for the phone, so the right code can be
		// typed.
		type(reg, R.id.register_input_code, area().lastCode(PHONE));
		tap(reg, R.id.register_next);
		Activity uip = nextWhenStarted(reg);
		assertTrue(uip instanceof UserInfoPerfectActivity);
		// The account and its token already exist after the first register step, before the
		// profile form is submitted.
		Users.User u = server.users.byPhone(PHONE);
		assertEquals(u.token, prefs().getString("token", null));

		type(uip, R.id.user_perfect_name_et, "张三");
		tap(uip, R.id.user_perfect_sex_tv);
		View sex = popup().getContentView().findViewById(R.id.diagnose_sexpicker);
		// One up-arrow tap on the sex picker moves the selection to "女", which the row then shows.
		arrow(sex, R.id.src_num, 0);
		sex.findViewById(R.id.tv_date_ok).performClick();
		idle();
		assertEquals("女", text(uip, R.id.user_perfect_sex_tv));
		click(uip, R.id.user_perfect_nickname_et);
		View date = popup().getContentView().findViewById(R.id.diagnose_datepicker);
		// The expected date is today minus 30 years, and the picker is moved 30 steps down in
		// years. The two only agree if the picker opens on today's date.
		Calendar born = Calendar.getInstance();
		for (int i = 0; i < 30; i++) {
			arrow(date, R.id.date_year, 2);
		}
		born.add(Calendar.YEAR, -30);
		date.findViewById(R.id.tv_date_ok).performClick();
		idle();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String bornText = day.format(born.getTime());
		assertEquals(bornText, text(uip, R.id.user_perfect_nickname_et));
		edit(uip, R.id.user_perfect_case_history_rl, R.id.case_history_content, "高血压");
		edit(uip, R.id.user_perfect_drug_rl, R.id.drug_content, "青霉素");
		assertEquals("高血压", text(uip, R.id.tvIllhistory));

		click(uip, R.id.user_perfect_submit);
		Activity main = nextWhenStarted(uip);
		assertTrue(main instanceof MainActivity);
		assertEquals("张三", u.info.get("real_name"));
		assertEquals("女", u.info.get("sex"));
		String stored = String.valueOf(u.info.get("born_time"));
		// born_time may be stored either as digits or as text. Digits are read as seconds and
		// multiplied by 1000 before formatting; for example, "86400" becomes 86400000 ms. Either
		// way the result is compared as yyyy-MM-dd.
		assertEquals(bornText, stored.matches("\\d+") ? day.format(new Date(Long.parseLong(stored) * 1000)) : stored);
		assertEquals("高血压", u.info.get("illhistory"));
		assertEquals("青霉素", u.info.get("allergy"));
	}

	@Test
	public void registerRefusesKnownPhoneWrongCodeEarlyResendAndNoAgreement() {
		server.users.add("13800000001", "secret1");
		Activity login = loginForm();
		click(login, R.id.login_register_user);
		Activity reg = next(login);
		getCode(reg, R.id.register_phone_et, "13800000001", R.id.register_get_code);
		// A phone that already has an account is refused when the code is requested.
		waitForToast("该手机已经注册");

		// Each step opens a fresh register screen from the still-open login screen.
		click(login, R.id.login_register_user);
		reg = next(login);
		getCode(reg, R.id.register_phone_et, PHONE, R.id.register_get_code);
		waitForToast("获取验证码成功，请稍后");
		type(reg, R.id.register_password_et, "secret1");
		// Prefixing "x" makes the code wrong whatever was issued, so no user may be created.
		type(reg, R.id.register_input_code, "x" + area().lastCode(PHONE));
		tap(reg, R.id.register_next);
		waitForToast("验证码错误");
		assertNull(server.users.byPhone(PHONE));

		((CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(false);
		// After the agreement box is unticked, the next tap must show no new dialog.
		int shown = dialogsShown();
		tap(reg, R.id.register_next);
		assertEquals("nothing was sent without the agreement", shown, dialogsShown());

		// A third code request for PHONE soon after the earlier one is refused with the
		// retry-later toast.
		click(login, R.id.login_register_user);
		reg = next(login);
		getCode(reg, R.id.register_phone_et, PHONE, R.id.register_get_code);
		waitForToast("请2分钟后再试");
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneSignsIn() {
		Users.User u = server.users.add(PHONE, "oldpass1");
		Activity login = loginForm();
		click(login, R.id.login_forget_password);
		Activity fgt = next(login);
		assertTrue(fgt instanceof ForgetPasswordActivity);
		getCode(fgt, R.id.forget_phone_et, PHONE, R.id.forget_get_code);
		waitForToast("获取验证码成功，请稍等");
		type(fgt, R.id.forget_input_code, area().lastCode(PHONE));
		tap(fgt, R.id.forget_next);
		Activity rst = nextWhenStarted(fgt);
		assertTrue(rst instanceof PasswordResetActivity);
		// The intent is kept so the reset screen's result can be handed back to the
		// forgot-password screen further down.
		Intent request = rst.getIntent();

		type(rst, R.id.password_reset_password, "newpass1");
		type(rst, R.id.password_reset_password_age, "newpass2");
		tap(rst, R.id.password_reset_next);
		// Mismatched entries are refused on the reset screen itself.
		waitForToast("两次输入密码必须一致");
		type(rst, R.id.password_reset_password_age, "newpass1");
		tap(rst, R.id.password_reset_next);
		waitFor("reset done", rst::isFinishing);
		// A successful reset stores the new password in prefs under "pwd".
		assertEquals("newpass1", prefs().getString("pwd", null));
		// Once given the reset result, the forgot-password screen finishes. The original login
		// screen is still there for the next step.
		shadowOf(fgt).receiveResult(request, shadowOf(rst).getResultCode(), shadowOf(rst).getResultIntent());
		idle();
		assertTrue(fgt.isFinishing());

		// The token is the same as before because it is still the same stub user.
		Activity main = logIn(login, PHONE, "newpass1");
		assertTrue(main instanceof MainActivity);
		assertEquals(u.token, prefs().getString("token", null));
	}

	@Test
	public void forgottenPasswordRefusesUnknownPhoneAndWrongCode() {
		server.users.add(PHONE, "oldpass1");
		Activity login = loginForm();
		click(login, R.id.login_forget_password);
		Activity fgt = next(login);
		getCode(fgt, R.id.forget_phone_et, "13900000000", R.id.forget_get_code);
		waitForToast("用户未注册");

		click(login, R.id.login_forget_password);
		fgt = next(login);
		getCode(fgt, R.id.forget_phone_et, PHONE, R.id.forget_get_code);
		waitForToast("获取验证码成功，请稍等");
		type(fgt, R.id.forget_input_code, "x" + area().lastCode(PHONE));
		tap(fgt, R.id.forget_next);
		waitForToast("请输入正确的验证码");
		// The wrong code must leave the server-side password unchanged.
		assertEquals("oldpass1", server.users.byPhone(PHONE).pwd);
	}

	@Test
	public void weChatSignInCreatesTheAccountAndLandsOnTheTabs() {
		// The value has three comma-separated fields. The second is the nickname the test expects
		// on the server and in prefs, and the third points at the stub server's upload path.
		System.setProperty("sharesdk.account.Wechat", "wx-42,微信用户," + server.base() + "/upload/icon.png");
		Activity login = loginForm();
		click(login, R.id.login_wiexin_img_ly);
		Activity main = nextWhenStarted(login);
		assertTrue(main instanceof MainActivity);
		// The uid saved by the app identifies the account the server created for this sign-in.
		Users.User u = server.users.get(prefs().getString("uid", null));
		assertEquals("微信用户", u.info.get("nickname"));
		assertEquals(u.token, prefs().getString("token", null));
		assertEquals("微信用户", prefs().getString("username", null));
	}

	@Test
	public void signedInElsewhereShowsTheReLoginDialog() {
		signIn(PHONE, "secret1");
		// signIn leaves a saved session, so the screen started by the launcher is the tab host.
		TabActivity main = (TabActivity) next(launch());
		// Signing the same user in again on the server leaves the app holding an older token.
		// Opening the me tab then shows the re-login TagDialog.
		server.users.signIn(server.users.byPhone(PHONE));
		main.getTabHost().setCurrentTabByTag("我");
		waitFor("the re-login dialog", () -> ShadowDialog.getLatestDialog() instanceof TagDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您的账号已在其他设备登录，是否重新登录？", ((TextView) d.findViewById(R.id.tag_dialog_tv)).getText().toString());
		tap(d.findViewById(R.id.tag_sure));
		// Confirming stores isReLogin as "yes" and opens the login screen.
		assertEquals("yes", prefs().getString("isReLogin", null));
		Activity again = next(main);
		assertTrue(again instanceof LoginActivity);
		// uid is kept, so the login screen goes straight back to the tabs (ConsulationActivity then
		// signs in again through isReLogin)
		assertTrue(again.isFinishing());

		// Switching away and back raises a new dialog, checked by identity against d. Cancelling
		// it clears uid and opens a login screen that shows the form.
		main.getTabHost().setCurrentTabByTag("首页");
		main.getTabHost().setCurrentTabByTag("我");
		waitFor("the dialog again", () -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog() instanceof TagDialog);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tag_cancel));
		assertEquals("", prefs().getString("uid", null));
		Activity login = next(main);
		assertTrue(login instanceof LoginActivity);
		assertNotNull(login.findViewById(R.id.login_phone_numb));
	}

	@Test
	public void refusedReLoginOfAThirdPartyUserStillLoadsTheQuestions() {
		// A question by another user, which must appear in the list later.
		server.area(ConsultArea.class).ask(server.users.add("13900000002", "x").uid, "1", "1", "头痛三天伴有低烧怎么办");
		System.setProperty("sharesdk.account.QQ", "qq-7,QQ用户," + server.base() + "/upload/icon.png");
		Activity login = loginForm();
		click(login, R.id.login_qq_img_ly);
		TabActivity main = (TabActivity) nextWhenStarted(login);
		// Same stale-token setup as above, this time for an account made by a QQ sign-in.
		server.users.signIn(server.users.get(prefs().getString("uid", null)));
		main.getTabHost().setCurrentTabByTag("我");
		waitFor("the re-login dialog", () -> ShadowDialog.getLatestDialog() instanceof TagDialog);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tag_sure));
		// Consumes the login screen started by confirming the dialog.
		next(main);

		main.getTabHost().setCurrentTabByTag("首页");
		AdapterView<?> majors = (AdapterView<?>) main.getCurrentActivity().findViewById(R.id.gv_major);
		waitFor("majors", () -> majors.getCount() > 0);
		// Position 1 of the majors grid opens the list titled "内科".
		majors.performItemClick(null, 1, 1);
		Activity list = next(main.getCurrentActivity());
		assertEquals("内科", text(list, R.id.textView2));
		// The test waits until isReLogin has been removed and the list holds more than two
		// entries; only then is row 1 read.
		waitFor("the list asked for again", () -> prefs().getString("isReLogin", null) == null
				&& ((AdapterView<?>) list.findViewById(R.id.tender_listview)).getCount() > 2);
		View row = ((AdapterView<?>) list.findViewById(R.id.tender_listview)).getAdapter().getView(1, null, null);
		assertEquals("头痛三天伴有低烧怎么办", ((TextView) row.findViewById(R.id.consul_item_content)).getText().toString());
	}

	@Test
	public void logoutFromTheMeTabShowsTheLoginForm() {
		signIn(PHONE, "secret1");
		TabActivity main = (TabActivity) next(launch());
		main.getTabHost().setCurrentTabByTag("我");
		idle();
		Activity me = main.getCurrentActivity();
		assertTrue(me instanceof MeActivity);
		click(me, R.id.me_quit);
		// Logging out clears uid at once and opens the login screen with the phone already filled
		// in.
		assertEquals("", prefs().getString("uid", null));
		Activity login = next(me);
		assertTrue(login instanceof LoginActivity);
		assertEquals(PHONE, text(login, R.id.login_phone_numb));
	}
}
