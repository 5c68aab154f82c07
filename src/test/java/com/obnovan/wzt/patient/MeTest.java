/*
 * Exercises the me tab and the screens under it, plus screens that are only reachable by starting
 * them directly, all against the stub server. Each test seeds data through server (users, money
 * and areas), navigates with click and next, and passes finished screens' results back by hand. It
 * then checks both the UI and the server's state. Payment outcomes are set through static testPaid
 * flags on PayTask and WXAPIFactory. Web pages are driven by calling their WebViewClient and
 * JavaScript interface directly.
 */
package com.obnovan.wzt.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obnovan.wzt.patient.custom.view.picker.DateAndTimePopWindow;
import com.obnovan.wzt.patient.listeren.JavaScriptInterface;
import com.obnovan.wzt.patient.main.me.CollectActivity;
import com.obnovan.wzt.patient.main.me.CommunityActivity;
import com.obnovan.wzt.patient.main.me.about.About_System_Notify_Details_Activity;
import com.obnovan.wzt.patient.main.me.account.dialog.AddBankDialog;
import com.obnovan.wzt.patient.main.me.account.dialog.BankCardListDialog;
import com.obnovan.wzt.patient.main.me.adapter.NoUpdateDialog;
import com.obnovan.wzt.patient.main.me.adapter.UpdateDialog;
import com.obnovan.wzt.patient.main.me.introduce.AddEducationExperienceActivity;
import com.obnovan.wzt.patient.main.me.introduce.BasicInfoActivity;
import com.obnovan.wzt.patient.main.me.model.EducationModel;
import com.obnovan.wzt.patient.pull.lib.PullToRefreshWebView;
import com.obnovan.wzt.patient.tool.DataHelper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;

import stubserver.ConsultArea;
import stubserver.LoginArea;
import stubserver.MeArea;

/** The me tab and the screens under it, from the launcher, against the stub server. */
public class MeTest extends AppTestBase {
	/**
	 * PASS and PWD are eight characters of letters and digits, the mix the withdrawal-password
	 * rules below accept. CARD is 19 digits and is accepted where an eight-digit number is not.
	 */
	static final String PHONE = "13800000009", PWD = "abc12345", CARD = "6222021234567890123", PASS = "abcd1234";

	/** Waits for the order the recharge screen asks for when it opens, which paying sends back. */
	private static void orderMade(Activity recharge) throws Exception {
		// out_trade_no is private, so it is read by reflection. A non-null value means the order
		// request has come back.
		Field f = recharge.getClass().getDeclaredField("out_trade_no");
		f.setAccessible(true);
		waitFor("the recharge order", () -> {
			try {
				return f.get(recharge) != null;
			} catch (IllegalAccessException e) {
				// This cannot happen after setAccessible, but the lambda cannot throw a checked
				// exception, so it is rethrown unchecked.
				throw new AssertionError(e);
			}
		});
	}

	/** The me tab of the main screen, reached from the launcher with a saved user. */
	private Activity meTab() throws Exception {
		// next(launch()) only reaches the tab host if a user was signed in first. The current
		// activity after switching is the me tab's own screen.
		TabActivity main = (TabActivity) next(launch());
		main.getTabHost().setCurrentTabByTag("我");
		idle();
		return main.getCurrentActivity();
	}

	private Activity account() throws Exception {
		Activity me = meTab();
		click(me, R.id.me_Account_rl);
		return next(me);
	}

	private static void fill(Activity a, Object... idText) {
		// Arguments come in id/text pairs. fill(a, id1, "x", id2, "y") types twice; an odd count
		// runs past the end of the array.
		for (int i = 0; i < idText.length; i += 2) {
			type(a, (Integer) idText[i], (String) idText[i + 1]);
		}
	}

	private static void tap(Activity a, int id, String toast) {
		// Clicks, then waits for the toast the click should raise.
		click(a, id);
		waitForToast(toast);
	}

	/** A tap on a view that acts on touch (its release). */
	private static void touch(Activity a, int id) {
		// Only a release is sent, at time 0 and point (0, 0). Every view touched this way acts on
		// ACTION_UP.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/** Hands a finished screen's result back to the one that started it. */
	private static void backInto(Activity child, Activity parent) {
		// The child's own intent is used as the request. This holds for a screen started by the
		// parent and followed with next.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Dialog dialog(Class<?> type) {
		// Dialogs appear after asynchronous replies, so this polls until the latest shown dialog
		// has the wanted type.
		waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()));
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a number picker's ▲ (up) or ▼ (down). */
	private static void spin(View picker, boolean up, int times) {
		// Child 0 raises the value and child 2 lowers it. Unlike a single tap in the base tests,
		// no idle runs between clicks.
		for (int i = 0; i < times; i++) {
			((ViewGroup) picker).getChildAt(up ? 0 : 2).performClick();
		}
	}

	/** Picks a date in the date dialog the view opens. */
	private static void pick(Activity a, int id, int year, int month, int day) {
		touch(a, id);
		// Touching the view opens a DatePickerDialog. updateDate takes a zero-based month, so 5
		// comes back as 06 in the stored end time.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String read(InputStream in) throws IOException {
		// try-with-resources on an existing variable closes the stream after the body is decoded
		// as UTF-8.
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Posts a form to the server as a web page of the app does. */
	private String post(String path, String form) throws IOException {
		// setDoOutput turns the request into a POST whose body is the raw form. getInputStream
		// throws IOException if the reply has an error status.
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return read(c.getInputStream());
	}

	/** The page's first load gets the session; then its reply link for the post tid. */
	private void webReply(WebView web, Session s, String tid) {
		// The page's finish callback is fired by hand. The app then loads a URL carrying the
		// session as JSON, and the test checks that the token is in it.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"token\":\"" + s.token + "\""));
		((JavaScriptInterface) shadowOf(web).getJavascriptInterface("android")).realy(tid, "0");
		// realy is called on the "android" interface with the post id, as the page's reply link
		// would do. This opens the reply box used next.
		idle();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter rather than taking the one on screen. Tests click
		// inside these rows, relying on listeners set in getView.
		return list.getAdapter().getView(position, null, list);
	}

	private static String row(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	/** Waits until the view shows the text. */
	private static void shows(Activity a, int id, String text) {
		// Data comes from the server asynchronously, so the text is polled rather than read once.
		waitFor(text, () -> text(a, id).equals(text));
	}

	/** Waits for the rows (with header and footer, if any). */
	private static void rows(ListView list, int count) {
		// Counts include header and footer rows. For example, two account moves give 4 rows, with
		// the first entry at position 1.
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A screen nothing in the app starts, started by the host. */
	private Activity host(Class<?> screen) {
		// Starts a screen directly with an intent aimed at the screen's class.
		return start(new Intent(app(), screen));
	}

	@Test
	public void meTabShowsTheProfileAndSavesItsEdits() throws Exception {
		Session s = signIn(PHONE, PWD);
		// The balance and coupon are seeded before the tab opens. The coupon's expiry is in
		// seconds, 30 days ahead, so it is one usable coupon.
		server.money.move(s.uid, new BigDecimal("88.50"), true, "账户充值", "8");
		server.money.addCoupon(s.uid, "20", String.valueOf(System.currentTimeMillis() / 1000 + 86400 * 30));
		server.users.get(s.uid).info.put("allergy", "青霉素"); // no birth date yet
		Activity me = meTab();
		shows(me, R.id.tvAccount, "88.50元");
		assertEquals("1", text(me, R.id.tvDaiJinQuanSum));

		click(me, R.id.me_head_rl);
		Activity info = next(me);
		shows(info, R.id.user_info_drug_history, "青霉素");
		type(info, R.id.user_info_name_et, "张三");
		click(info, R.id.user_info_sex_tv);
		View sex = popup().getContentView().findViewById(R.id.diagnose_sexpicker);
		// One step up on the sex picker gives "女". Thirty steps down on the year give an age of
		// 30, which the me tab shows after resume.
		spin(sex.findViewById(R.id.src_num), true, 1);
		sex.findViewById(R.id.tv_date_ok).performClick();
		click(info, R.id.user_info_age_et);
		View date = ((DateAndTimePopWindow) popup()).getDatePicker();
		spin(date.findViewById(R.id.date_year), false, 30);
		date.findViewById(R.id.tv_date_ok).performClick();
		String born = text(info, R.id.user_info_age_et);
		// Only the year is compared, so the day the test runs on does not matter.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 30), born.substring(0, 4));
		click(info, R.id.user_info_case_history_rl);
		Activity cases = next(info);
		type(cases, R.id.case_history_content, "高血压");
		click(cases, R.id.navi_right_tv);
		backInto(cases, info);
		click(info, R.id.user_info_drug_history_rl);
		Activity drugs = next(info);
		type(drugs, R.id.drug_content, "青霉素、头孢");
		click(drugs, R.id.navi_right_tv);
		backInto(drugs, info);
		tap(info, R.id.navi_right_tv, "保存成功");
		assertTrue(info.isFinishing());

		// Resuming the tab host makes the me screen fetch the saved profile again.
		resume(me.getParent());
		shows(me, R.id.me_name, "张三");
		assertEquals("女", text(me, R.id.me_sex));
		assertEquals("30岁", text(me, R.id.me_age));
		click(me, R.id.me_head_rl);
		Activity again = next(me);
		shows(again, R.id.user_info_drug_history, "青霉素、头孢");
		assertEquals("高血压", text(again, R.id.user_info_case_history));
		assertEquals(born, text(again, R.id.user_info_age_et));
	}

	@Test
	public void accountShowsItsHistoryAndRechargesByAlipayOrWeChat() throws Exception {
		// An income of 100 and an expense of 30 leave 70. The history lists them newest first at
		// positions 1 and 2, between header and footer.
		Session s = signIn(PHONE, PWD);
		server.money.move(s.uid, new BigDecimal("100"), true, "账户充值", "8").desc = "支付宝充值";
		server.money.move(s.uid, new BigDecimal("30"), false, "预约挂号", "3");
		Activity account = account();
		shows(account, R.id.tvYuE, "70");
		click(account, R.id.layout_balance);
		Activity history = next(account);
		ListView list = (ListView) history.findViewById(R.id.account_detail_listview);
		rows(list, 4);
		assertEquals("-30", row(list, 1, R.id.account_detail_money));
		assertEquals("+100", row(list, 2, R.id.account_detail_money));
		int[] filters = {R.id.tv_account_income, R.id.tv_account_expend, R.id.tv_account_all};
		String[] first = {"账户充值", "预约挂号", "预约挂号"};
		for (int i = 0; i < filters.length; i++) {
			click(history, R.id.ll_navi_pull);
			popup().getContentView().findViewById(filters[i]).performClick();
			// The filters show income, expense and all in turn. A filter leaves one entry plus the
			// two extra rows (3), while "all" shows both entries (4).
			assertEquals(i == 2 ? 4 : 3, list.getAdapter().getCount());
			assertEquals(first[i], row(list, 1, R.id.account_detail_name));
		}
		// Position 2 is the 100 recharge, whose detail screen shows its desc as the remark.
		list.performItemClick(null, 2, 0);
		Activity detail = next(history);
		shows(detail, R.id.tv_account_detail_remark, "支付宝充值");
		assertEquals("充值详情", text(detail, R.id.navi_title));
		assertEquals("+100", text(detail, R.id.tv_account_detail_money));

		click(account, R.id.layout_yuechongzhi);
		Activity recharge = next(account);
		orderMade(recharge);
		type(recharge, R.id.etSum, "50");
		click(recharge, R.id.ali_layout);
		// Without testPaid the Alipay step reports a user cancel. With it set, the recharge
		// succeeds and the balance goes from 70 to 120.
		tap(recharge, R.id.tvRecharge, "用户取消");
		PayTask.testPaid = true;
		tap(recharge, R.id.tvRecharge, "充值成功");
		assertTrue(recharge.isFinishing());
		resume(account);
		shows(account, R.id.tvYuE, "120");

		click(account, R.id.layout_yuechongzhi);
		Activity byWeChat = next(account);
		orderMade(byWeChat);
		// An empty amount and then 0 are refused before any payment starts.
		tap(byWeChat, R.id.tvRecharge, "请输入充值金额");
		type(byWeChat, R.id.etSum, "0");
		tap(byWeChat, R.id.tvRecharge, "充值金额需大于0");
		type(byWeChat, R.id.etSum, "30");
		click(byWeChat, R.id.wechat_layout);
		click(byWeChat, R.id.tvRecharge);
		// Without the com.tencent.mm package installed, an alert asks for WeChat. Once it is
		// installed and testPaid is set, the started WeChat screen finishes and the balance goes
		// from 120 to 150.
		assertEquals("请先安装微信客户端", shadowOf((AlertDialog) dialog(AlertDialog.class)).getMessage().toString());
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app().getPackageManager()).installPackage(weChat);
		WXAPIFactory.testPaid = true;
		click(byWeChat, R.id.tvRecharge);
		waitFor("WeChat", () -> shadowOf(byWeChat).peekNextStartedActivity() != null);
		assertTrue(next(byWeChat).isFinishing());
		waitForToast("充值成功");
		assertEquals(new BigDecimal("150"), server.money.balance(s.uid));
	}

	@Test
	public void bankCardsAreAddedListedAndDeleted() throws Exception {
		signIn(PHONE, PWD);
		Activity account = account();
		click(account, R.id.layout_yinhangka);
		Activity cards = next(account);
		// With no card, tvNone is shown. Add first refuses empty fields, then an eight-digit
		// number, then accepts CARD.
		waitFor("no card", () -> cards.findViewById(R.id.tvNone).getVisibility() == View.VISIBLE);
		click(cards, R.id.btnMore);
		Activity add = next(cards);
		tap(add, R.id.navi_right_tv, "请将信息填写完整");
		fill(add, R.id.etKaiHuMing, "张三", R.id.etYingHangKaHao, "62220212", R.id.etZhiHangXinXi, "朝阳支行");
		tap(add, R.id.navi_right_tv, "请输入正确的银行卡号");
		type(add, R.id.etYingHangKaHao, CARD);
		tap(add, R.id.navi_right_tv, "银行卡添加成功");
		assertTrue(add.isFinishing());

		resume(cards);
		ListView list = (ListView) cards.findViewById(R.id.mListView);
		rows(list, 1);
		// The listed bank name is the one that comes back for CARD.
		assertEquals("中国工商银行", row(list, 0, R.id.tvBankName2));
		assertEquals(CARD, row(list, 0, R.id.tvBankCard2));
		click(cards, R.id.btnMore);
		Activity again = next(cards);
		fill(again, R.id.etKaiHuMing, "张三", R.id.etYingHangKaHao, CARD, R.id.etZhiHangXinXi, "朝阳支行");
		// Adding the same card a second time is refused.
		tap(again, R.id.navi_right_tv, "当前账户已添加过该银行卡");

		// a tick left from a cancelled selection deletes nothing
		click(cards, R.id.navi_right_tv);
		row(list, 0).findViewById(R.id.checkBox1).performClick();
		click(cards, R.id.navi_right_tv);
		click(cards, R.id.navi_right_tv);
		tap(cards, R.id.btnDel, "请选择要删除的银行卡");
		row(list, 0).findViewById(R.id.checkBox1).performClick();
		tap(cards, R.id.btnDel, "删除成功");
		// A successful delete starts a new card screen, which must show the empty state.
		Activity after = next(cards);
		waitFor("no card", () -> after.findViewById(R.id.tvNone).getVisibility() == View.VISIBLE);
	}

	@Test
	public void withdrawalNeedsABoundPhoneAPasswordAndACard() throws Exception {
		Session s = signIn("", ""); // an account from a third-party sign-in: no phone
		server.money.move(s.uid, new BigDecimal("200"), true, "账户充值", "8");
		Activity account = account();
		// With no withdrawal password set, the row offers to set one. Withdrawing first demands a
		// bound phone.
		shows(account, R.id.textView6, "设置提现密码");
		tap(account, R.id.layout_tixian, "请绑定手机号码");
		Activity bind = next(account);
		type(bind, R.id.register_phone_et, PHONE);
		// The bind code comes from the same SMS store the login area reads.
		tap(bind, R.id.register_get_code, "验证码已发送");
		fill(bind, R.id.register_input_code, server.area(LoginArea.class).lastCode(PHONE), R.id.register_password_et, PWD,
				R.id.register_password_et_1, PWD);
		tap(bind, R.id.register_next, "手机绑定成功");
		assertTrue(bind.isFinishing());

		resume(account);
		tap(account, R.id.layout_tixian, "请设置提现密码后再提现");
		click(account, R.id.layout_tixianmima);
		Activity set = next(account);
		// Each row gives the first entry, the confirmation and the expected toast. The rows cover
		// a mismatch, four characters (below eight), letters only, and finally a valid password.
		String[][] tries = {{"abcd1234", "abcd12345", "两次密码输入不一致"}, {"abc1", "abc1", "提现密码长度为8-20位"},
				{"abcdefgh", "abcdefgh", "请输入8~20位数字与字母组合的密码"}, {PASS, PASS, "密码设置成功"}};
		for (String[] each : tries) {
			fill(set, R.id.etPwd1, each[0], R.id.etPwd2, each[1]);
			tap(set, R.id.tvSubmit, each[2]);
		}
		assertTrue(set.isFinishing());
		resume(account);
		shows(account, R.id.textView6, "修改提现密码");

		click(account, R.id.layout_tixian);
		// With no card, withdrawing offers AddBankDialog, whose submit opens the add-card screen.
		dialog(AddBankDialog.class).findViewById(R.id.add_bank_submit).performClick();
		Activity add = next(account);
		fill(add, R.id.etKaiHuMing, "张三", R.id.etYingHangKaHao, CARD, R.id.etZhiHangXinXi, "朝阳支行");
		tap(add, R.id.navi_right_tv, "银行卡添加成功");
		click(account, R.id.layout_tixian);
		// With a card, BankCardListDialog offers it by bank name before the withdrawal screen
		// opens.
		Dialog offer = dialog(BankCardListDialog.class);
		assertEquals("中国工商银行", text(offer.getWindow().getDecorView(), R.id.tvBankName));
		offer.findViewById(R.id.bank_dialog_submit).performClick();
		Activity withdraw = next(account);
		// The hint shows the whole balance of 200 as withdrawable.
		waitFor("the amount offered", () -> ((TextView) withdraw.findViewById(R.id.etMonery)).getHint().toString().equals("本次可提现200元"));
		// A wrong password and an amount over the balance are refused. A valid 0.5 is accepted and
		// leaves 199.5.
		String[][] asks = {{"0.5", "wrong123", "提现密码错误"}, {"500", PASS, "提现金额不能大于账户余额"},
				{"0.5", PASS, "您的申请已提交，请等待审核通过"}};
		for (String[] each : asks) {
			fill(withdraw, R.id.etMonery, each[0], R.id.etPwd, each[1]);
			tap(withdraw, R.id.tvSubmit, each[2]);
		}
		assertTrue(withdraw.isFinishing());

		resume(account);
		shows(account, R.id.tvYuE, "199.5");
		click(account, R.id.layout_balance);
		Activity history = next(account);
		ListView list = (ListView) history.findViewById(R.id.account_detail_listview);
		// Four rows: header, the withdrawal, the recharge and footer. The withdrawal's detail
		// shows the card number and bank.
		rows(list, 4);
		assertEquals("余额提现", row(list, 1, R.id.account_detail_name));
		assertEquals("-0.5", row(list, 1, R.id.account_detail_money));
		list.performItemClick(null, 1, 0);
		Activity detail = next(history);
		shows(detail, R.id.tv_account_detail_bank_num, CARD);
		assertEquals("中国工商银行", text(detail, R.id.tv_account_detail_bank));
	}

	@Test
	public void withdrawalPasswordChangesWithAnSmsCode() throws Exception {
		Session s = signIn(PHONE, PWD);
		server.money.move(s.uid, new BigDecimal("100"), true, "账户充值", "8");
		// Seeding a password and a card makes the row read as a change, and lets the withdrawal go
		// straight to the card list.
		server.area(MeArea.class).withdrawPass(s.uid, PASS);
		server.area(MeArea.class).card(s.uid, CARD, "张三", "朝阳支行");
		Activity account = account();
		shows(account, R.id.textView6, "修改提现密码");
		click(account, R.id.layout_tixianmima);
		Activity change = next(account);
		fill(change, R.id.etPhone1, "13900000000", R.id.etCode, "123456");
		// An unregistered phone is refused before any code is sent.
		tap(change, R.id.next, "用户未注册");
		type(change, R.id.etPhone1, PHONE);
		tap(change, R.id.get_code, "验证码已发送至该手机");
		String code = server.area(LoginArea.class).lastCode(PHONE);
		// Appending "0" makes the code wrong.
		type(change, R.id.etCode, code + "0");
		tap(change, R.id.next, "验证码不正确");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		var net = cm.getActiveNetworkInfo();
		// With no active network the app shows its offline toast. The original network info is
		// then restored for the following steps.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(change, R.id.next, "无法连接网络，点击重新加载");
		shadowOf(cm).setActiveNetworkInfo(net);
		type(change, R.id.etCode, code);
		click(change, R.id.next);
		Activity submit = next(change);
		fill(submit, R.id.etPwd1, "efgh5678", R.id.etPwd2, "efgh5678");
		tap(submit, R.id.tvSubmit, "提现密码设置成功");

		click(account, R.id.layout_tixian);
		dialog(BankCardListDialog.class).findViewById(R.id.bank_dialog_submit).performClick();
		Activity withdraw = next(account);
		fill(withdraw, R.id.etMonery, "10", R.id.etPwd, PASS);
		// After the change, the old PASS is refused and the new one withdraws 10, leaving 90.
		tap(withdraw, R.id.tvSubmit, "提现密码错误");
		type(withdraw, R.id.etPwd, "efgh5678");
		tap(withdraw, R.id.tvSubmit, "您的申请已提交，请等待审核通过");
		assertEquals(new BigDecimal("90"), server.money.balance(s.uid));
	}

	@Test
	public void couponsAreListedWithTheirUsageNote() throws Exception {
		Session s = signIn(PHONE, PWD);
		long now = System.currentTimeMillis() / 1000;
		// One coupon is valid for 30 more days and one expired two days ago, in seconds. Only the
		// first is counted on the tab, but both are listed, each with its status.
		server.money.addCoupon(s.uid, "20", String.valueOf(now + 86400 * 30));
		server.money.addCoupon(s.uid, "5", String.valueOf(now - 86400 * 2));
		Activity me = meTab();
		waitFor("the usable coupons counted", () -> "1".equals(text(me, R.id.tvDaiJinQuanSum)));
		click(me, R.id.me_daijinquan_rl);
		Activity coupons = next(me);
		ListView list = (ListView) coupons.findViewById(R.id.mListView);
		rows(list, 2);
		assertEquals("20元", row(list, 0, R.id.tvDaiJQAmount));
		assertEquals("可使用", row(list, 0, R.id.tvDaiJQStatus));
		assertEquals("已过期", row(list, 1, R.id.tvDaiJQStatus));
		click(coupons, R.id.navi_right_tv);
		Activity note = next(coupons);
		// The usage note is a local asset page.
		assertEquals("file:///android_asset/Voucher.html", shadowOf((WebView) note.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void communityPostsArePraisedRepliedOpenedAndPublished() throws Exception {
		signIn(PHONE, PWD);
		stubserver.Users.User other = server.users.add("13800000008", PWD);
		other.info.put("nickname", "李四");
		// The other user's post sits at row 1 between header and footer.
		server.area(MeArea.class).post(other.uid, "挂号流程可以更简单些");
		Activity me = meTab();
		click(me, R.id.me_community_rl);
		Activity community = next(me);
		ListView list = (ListView) community.findViewById(R.id.community_listview);
		rows(list, 3);
		View post = row(list, 1);
		assertEquals("挂号流程可以更简单些", text(post, R.id.com_content));
		assertEquals("李四", text(post, R.id.com_name));
		post.findViewById(R.id.com_iv_praise).performClick();
		waitFor("the praise", () -> text(post, R.id.com_tv_praise).equals("1"));
		// A second praise of the same post is refused.
		post.findViewById(R.id.com_iv_praise).performClick();
		waitForToast("已赞过该主题");
		post.findViewById(R.id.com_iv_comment).performClick();
		// Tapping the comment icon opens the reply box. An empty reply is refused and "同意" is
		// accepted, raising the comment count to 1.
		tap(community, R.id.community_reply_tv, "内容不能为空");
		type(community, R.id.community_reply_et, "同意");
		tap(community, R.id.community_reply_tv, "回复成功");
		assertEquals("1", text(post, R.id.com_tv_comment));

		list.performItemClick(null, 1, 0);
		Activity detail = next(community);
		ListView replies = (ListView) detail.findViewById(R.id.comment_detail_listview);
		rows(replies, 2);
		View first = row(replies, 1);
		assertEquals("同意", text(first, R.id.com_content));
		first.findViewById(R.id.com_iv_comment).performClick();
		type(detail, R.id.community_reply_et, "谢谢");
		click(detail, R.id.community_reply_tv);
		rows(replies, 3);
		// A reply to a reply is listed with the "回复" prefix and the replied-to user's phone.
		assertEquals("回复" + PHONE + ": 谢谢", row(replies, 2, R.id.com_content));

		click(community, R.id.navi_right_iv);
		Activity speech = next(community);
		((GridView) speech.findViewById(R.id.speech_add_pic)).performItemClick(null, 0, 0);
		popup().getContentView().findViewById(R.id.popup_select_picture).performClick();
		// The picture picker intent is captured so a real 4x4 PNG file can be returned as its
		// result.
		Intent pick = shadowOf(speech).getNextStartedActivity();
		var pic = new java.io.File(app().getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(speech).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		idle();
		// Publishing acts on release. Empty text is refused before the post is saved.
		touch(speech, R.id.navi_right_tv);
		waitForToast("请输入您对我们的建议");
		type(speech, R.id.speech_add_content, "希望增加夜间门诊");
		touch(speech, R.id.navi_right_tv);
		waitForToast("保存成功");

		click(me, R.id.me_community_rl);
		Activity again = next(me);
		ListView all = (ListView) again.findViewById(R.id.community_listview);
		rows(all, 4);
		View mine = row(all, 1);
		assertEquals("希望增加夜间门诊", text(mine, R.id.com_content));
		// The new post is newest, at row 1, with one picture. The other post keeps its praise, and
		// praising one's own post is refused.
		assertEquals(1, ((ViewGroup) mine.findViewById(R.id.com_img_arr_ll)).getChildCount());
		assertEquals("1", row(all, 2, R.id.com_tv_praise));
		mine.findViewById(R.id.com_iv_praise).performClick();
		waitForToast("用户不能对自己的主题点赞");
	}

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndShowsNotices() throws Exception {
		Session s = signIn(PHONE, PWD);
		MeArea.Theme notice = server.area(MeArea.class).notice("停诊通知", "春节期间停诊");
		Activity me = meTab();
		click(me, R.id.me_update_rl);
		Activity about = next(me);
		assertEquals("1.0", text(about, R.id.tvVersions));
		// Only "1.1" counts as newer than the installed "1.0", so only it raises UpdateDialog.
		server.area(ConsultArea.class).updateVersion = "0.9.9"; // older, in more parts
		click(about, R.id.updata_rl);
		assertEquals("1.0已是最新版", text(dialog(NoUpdateDialog.class).getWindow().getDecorView(), R.id.version_mes_tv));
		server.area(ConsultArea.class).updateVersion = "1.1";
		click(about, R.id.updata_rl);
		dialog(UpdateDialog.class);

		click(about, R.id.intro_rl);
		Activity intro = next(about);
		assertEquals("file:///android_asset/brief.html", shadowOf((WebView) intro.findViewById(R.id.webView1)).getLastLoadedUrl());

		click(about, R.id.system_notify_rl);
		Activity notices = next(about);
		WebView web = ((PullToRefreshWebView) notices.findViewById(R.id.community_webView)).getRefreshableView();
		assertEquals("file:///android_asset/Message.html", shadowOf(web).getLastLoadedUrl());
		// The asset page itself posts to the notice list path, so the test later posts there the
		// same way to see what the page would list.
		assertTrue(read(app().getAssets().open("Message.html")).contains("/apibase/noticeList"));
		webReply(web, s, notice.id);
		type(notices, R.id.community_reply_et, "收到");
		tap(notices, R.id.community_reply_tv, "回复成功");
		// what the page then lists
		String listed = post("/apibase/noticeList", "uid=" + s.uid + "&token=" + s.token);
		assertTrue(listed, listed.contains("\"cr_content\":\"收到\""));
	}

	@Test
	public void screensNothingStartsShowTheirDataFromTheServer() throws Exception {
		Session s = signIn(PHONE, PWD);
		MeArea area = server.area(MeArea.class);
		// The two collected ids come back from the server with doctor and hospital names, which
		// are listed in order.
		area.collect(s.uid, "1001");
		area.collect(s.uid, "1002");
		Activity collect = host(CollectActivity.class);
		ListView favourites = (ListView) collect.findViewById(R.id.collect_list);
		rows(favourites, 2);
		assertEquals("李华", row(favourites, 0, R.id.collect_list_name));
		assertEquals("人民医院", row(favourites, 0, R.id.collect_list_hospital));
		// Edit mode shows the select boxes. Deleting the first entry leaves one, and the boxes are
		// hidden again.
		touch(collect, R.id.navi_right_tv);
		row(favourites, 0).findViewById(R.id.collect_list_select).performClick();
		touch(collect, R.id.collect_bottom_delete);
		waitForToast("提交成功");
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("张明", row(favourites, 0, R.id.collect_list_name));
		assertEquals(View.GONE, row(favourites, 0).findViewById(R.id.collect_list_select).getVisibility());

		MeArea.Theme notice = area.notice("停诊通知", "春节期间停诊");
		// The details screen loads the notice by the id extra and shows its content and publish
		// time.
		Activity details = start(new Intent(app(), About_System_Notify_Details_Activity.class)
				.putExtra("id", notice.id).putExtra("title", "停诊通知"));
		shows(details, R.id.tvContent, "春节期间停诊");
		assertEquals(notice.time, text(details, R.id.tvPubTime));

		MeArea.Theme post = area.post(server.users.add("13800000008", PWD).uid, "挂号流程可以更简单些");
		Activity community = host(CommunityActivity.class);
		WebView web = ((PullToRefreshWebView) community.findViewById(R.id.community_webView)).getRefreshableView();
		// CommunityActivity loads ProductsList.html, while the reply path is checked in
		// ProductsPage.html.
		assertEquals("file:///android_asset/ProductsList.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(read(app().getAssets().open("ProductsPage.html")).contains("/Comment/index"));
		webReply(web, s, post.id);
		type(community, R.id.community_reply_et, "同意");
		tap(community, R.id.community_reply_tv, "回复成功");
		String listed = post("/Comment/index", "uid=" + s.uid + "&token=" + s.token + "&tid=" + post.id);
		assertTrue(listed, listed.contains("\"cr_content\":\"同意\""));
	}

	@Test
	public void doctorResumeScreensShowAndSaveTheirDataOnTheServer() {
		Session s = signIn(PHONE, PWD);
		Activity basic = host(BasicInfoActivity.class);
		// The mobile field is filled from the signed-in account before any edit.
		shows(basic, R.id.basic_info_mobile_et, PHONE);
		fill(basic, R.id.basic_info_real_name_et, "王芳", R.id.basic_info_hospital_et, "协和医院", R.id.basic_info_title_et, "主治医师",
				R.id.basic_info_region_et, "北京市");
		touch(basic, R.id.navi_right_tv);
		waitForToast("保存成功");
		Activity again = host(BasicInfoActivity.class);
		shows(again, R.id.basic_info_hospital_et, "协和医院");
		assertEquals("王芳", text(again, R.id.basic_info_real_name_et));
		assertEquals("主治医师", text(again, R.id.basic_info_title_et));
		assertEquals("北京市", text(again, R.id.basic_info_region_et));

		// This shared base intent selects the education form. "add" opens an empty form, and
		// "list" opens the entry passed as model.
		Intent i = new Intent(app(), AddEducationExperienceActivity.class).putExtra("where", "education");
		Activity add = start(new Intent(i).putExtra("type", "add"));
		assertEquals("添加教育经历", text(add, R.id.navi_title));
		touch(add, R.id.navi_right_tv);
		// Saving an empty form is refused, and so is an end date earlier than the start.
		waitForToast("添加失败,信息不完整");
		fill(add, R.id.education_school_et, "北京大学", R.id.education_specialty_et, "临床医学", R.id.education_education_et, "硕士");
		pick(add, R.id.education_time_tv, 2010, 8, 1);
		pick(add, R.id.add_education_time_finsh_tv, 2005, 5, 30);
		touch(add, R.id.navi_right_tv);
		waitForToast("就读结束时间必须大于开始时间");
		pick(add, R.id.add_education_time_finsh_tv, 2015, 5, 30);
		touch(add, R.id.navi_right_tv);
		waitForToast("提交成功");
		assertTrue(add.isFinishing());

		Map<String, String> e = server.area(MeArea.class).experiences(s.uid, "education").get(0);
		// Month 5 set on the picker is stored as 06, since the dialog's months are zero-based.
		assertEquals("2015-06-30", e.get("end_time"));
		// the entry as the app's JSON helper reads it
		EducationModel model = DataHelper.getInstance().parserJsonToObj("{\"id\":\"" + e.get("id") + "\",\"school\":\"北京大学\","
				+ "\"department\":\"临床医学\",\"education\":\"硕士\",\"time\":\"2010-09-01\",\"time_finsh\":\"2015-06-30\"}", EducationModel.class);
		// The model parsed from JSON carries the server's id, so saving the edited school updates
		// that same entry.
		Activity edit = start(new Intent(i).putExtra("type", "list").putExtra("model", model));
		assertEquals("北京大学", text(edit, R.id.education_school_et));
		type(edit, R.id.education_school_et, "清华大学");
		touch(edit, R.id.navi_right_tv);
		waitFor("the edit saved", edit::isFinishing);
		assertEquals("清华大学", server.area(MeArea.class).experiences(s.uid, "education").get(0).get("school"));
	}
}
