/*
 * Exercises the tender flows end to end against the stub server: listing and filtering, the
 * publish form and its checks, paying by payment app, coupon and balance, and choosing,
 * cancelling, paying and rating from the detail screens. Each test seeds state through area() and
 * server.money, signs in, and walks the screens by clicking views and taking next() as the screen
 * just started. It then asserts both on-screen text and the stub's records. Results from finished
 * child screens are fed back by hand with backInto. Asynchronous loads are awaited with waitFor or
 * waitForToast rather than read at once.
 */
package com.obnovan.wzt.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.custom.view.picker.DateAndTimePicker;
import com.obnovan.wzt.patient.custom.view.picker.DateAndTimePopWindow;
import com.obnovan.wzt.patient.custom.view.picker.NumberPicker;
import com.obnovan.wzt.patient.main.example.ConnectionActivity;
import com.obnovan.wzt.patient.main.example.ContactTActivity;
import com.obnovan.wzt.patient.main.example.TenderDemandDetailActivity;
import com.obnovan.wzt.patient.main.example.TenderBaseMessageActivity;
import com.obnovan.wzt.patient.main.example.TenderMessageActivity;
import com.obnovan.wzt.patient.main.example.dialog.MsgPicDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.Catalog;
import stubserver.Money;
import stubserver.TenderArea;

/** The tenders (悬赏): browse, publish and pay, bids, choosing, paying and rating, from the launcher. */
public class TenderTest extends AppTestBase {
	/**
	 * Every test signs in with these credentials, and the same password is reused for the other
	 * users the tests add.
	 */
	static final String PHONE = "13800000006", PWD = "abc12345";
	/**
	 * Long enough for the description screen's check. publishFormChecksItsInput shows that check
	 * rejecting a 4-character text, with 20 characters as the minimum.
	 */
	static final String DESC = "需要一位儿科专家的号，孩子发烧三天不退，希望尽快就诊";

	/**
	 * The tender part of the stub server, where tests seed tenders, bids, messages and ratings and
	 * read back their status.
	 */
	private TenderArea area() {
		return server.area(TenderArea.class);
	}

	/** Hands a finished screen's result back to the one that started it, which comes to the front. */
	private void backInto(Activity child, Activity parent) {
		// A child that has not finished would not be returning a result, so the test fails here
		// instead of resuming the parent with nothing.
		assertTrue(child.isFinishing());
		// The child's starting intent is passed as the request intent, and its result code and
		// data reach the parent as onActivityResult would deliver them. resume then brings the
		// parent to the front so it can act on them.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		resume(parent);
	}

	/** The main screen's tab with this tag, reached from the launcher with a saved user. */
	private Activity tab(String tag) {
		// Each call launches the app anew. next yields the main screen the launcher forwarded to,
		// which needs a user saved by signIn.
		TabActivity main = (TabActivity) next(launch());
		main.getTabHost().setCurrentTabByTag(tag);
		// Idling lets the tab's embedded activity be created before getCurrentActivity reads it.
		idle();
		return main.getCurrentActivity();
	}

	/**
	 * The newest popup window shown anywhere in the app, which is how the tag, type, picker and
	 * report popups are reached.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static HeadNavigation head(Activity a, int id) {
		return (HeadNavigation) a.findViewById(id);
	}

	/** The texts of one view in every row of a list (headers have none). */
	private static List<String> rows(Activity a, int list, int id) {
		ListView l = (ListView) a.findViewById(list);
		List<String> out = new ArrayList<>();
		ListAdapter ad = l.getAdapter();
		// A missing adapter gives an empty list rather than an error, so waitFor can keep polling
		// while the list is still loading. Header rows are skipped because they lack the view.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			// Each row view is built fresh from the adapter with no convert view, so the texts
			// reflect the adapter's current data rather than what is laid out on screen.
			TextView t = (TextView) ad.getView(i, null, l).findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** Taps a row of a list (position counts the header rows). */
	private static void tapRow(Activity a, int list, int position) {
		ListView l = (ListView) a.findViewById(list);
		// The adapter-built row view is passed with the position as both position and id, for item
		// click listeners that read them.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		idle();
	}

	/** Taps ▼ on a number picker until it shows the value. */
	private static void spinTo(View picker, int value) {
		// Child 2 is the ▼ button of the comment above. The loop is bounded, so a value it never
		// reaches ends the spinning quietly with the picker on another value.
		for (int i = 0; i < 62 && ((NumberPicker) picker).getValue() != value; i++) {
			((ViewGroup) picker).getChildAt(2).performClick();
		}
	}

	/** The tenders list of one type, from the tenders tab's tile. */
	private Activity tenders(int tile) {
		// The tab tagged 招标 holds one tile per tender type. For example, haoyuan_ly opens the list
		// headed 找号 in the first test.
		Activity tab = tab("招标");
		click(tab, tile);
		return next(tab);
	}

	/**
	 * Opens the publish form from the tenders list and fills it in: a title, the type 找号, the
	 * deadline the picker proposes, the description (on its own screen) and the amount.
	 */
	private Activity form(Activity list, String title, String money) {
		// The header's right text is the way into publishing. With a saved user it opens the form;
		// aVisitorSignsInFromThePublishButtonAndGetsTheForm shows that without one it opens the
		// login screen.
		head(list, R.id.tender_head_navigation).getRightText().performClick();
		Activity f = next(list);
		// The amount field shows the account balance loaded after the form opens; the coupon test
		// reads it as 100. Waiting for it means the form's first load is done before any field is
		// filled.
		waitFor("the balance", () -> !text(f, R.id.tender_basic_amount_et).isEmpty());
		type(f, R.id.tender_basic_title_et, title);
		click(f, R.id.tender_basic_tag_tv);
		// Picking the type takes two taps in the tag popup, the option and then its confirm; the
		// pay screen later shows the choice as 找号.
		popup().getContentView().findViewById(R.id.tag_pop_doctor_ly).performClick();
		popup().getContentView().findViewById(R.id.tag_pop_sure).performClick();
		// The deadline picker opens on its proposed value, and tapping its OK button accepts that
		// value unchanged.
		click(f, R.id.tender_basic_time_tv);
		((DateAndTimePopWindow) popup()).getDateAndTimePicker().findViewById(R.id.tv_date_ok).performClick();
		click(f, R.id.tender_basic_description_et);
		// The description has its own screen. Its header's right text saves the text and finishes
		// that screen, and backInto returns the text to the form.
		Activity d = next(f);
		type(d, R.id.tender_description_message, DESC);
		head(d, R.id.tender_description_head_navigation).getRightText().performClick();
		backInto(d, f);
		type(f, R.id.tender_basic_money_et, money);
		return f;
	}

	@Test
	public void browsesTendersByTypeAndBySearchText() {
		AppTestBase.Session me = signIn(PHONE, PWD);
		String other = server.users.add("13900000001", PWD).uid;
		// Three tenders from another user and one of the signed-in user's own, of types 1, 2 and
		// 3, so each filter below keeps a different subset.
		area().open(other, "1", "协和儿科专家号", "周一上午的号", "80");
		area().open(other, "1", "人民医院骨科号", "周二下午的号", "60");
		area().open(other, "2", "陪诊做胃镜", "周三上午", "100");
		area().open(me.uid, "3", "问一问体检报告", "周四", "30");
		// The type-1 list shows both type-1 tenders, with the one opened second above the one
		// opened first.
		Activity list = tenders(R.id.haoyuan_ly);
		assertEquals("找号", text(list, R.id.tender_pull_content));
		waitFor("the 找号 tenders", () -> rows(list, R.id.tender_listview, R.id.tender_item_title)
				.equals(Arrays.asList("人民医院骨科号", "协和儿科专家号")));

		// The type drop-down is opened anew for each change; choosing 找陪诊 keeps only the type-2
		// tender.
		click(list, R.id.tender_search_pull_ry);
		popup().getContentView().findViewById(R.id.tender_type_couch).performClick();
		assertEquals("找陪诊", text(list, R.id.tender_pull_content));
		waitFor("the 找陪诊 tender", () -> rows(list, R.id.tender_listview, R.id.tender_item_title)
				.equals(Arrays.asList("陪诊做胃镜")));

		click(list, R.id.tender_search_pull_ry);
		popup().getContentView().findViewById(R.id.tender_type_all).performClick();
		waitFor("all tenders", () -> rows(list, R.id.tender_listview, R.id.tender_item_title).size() == 4);
		type(list, R.id.tender_search_context, "上午");
		// The search runs on an Enter key release. 协和儿科专家号 and 陪诊做胃镜 carry 上午 only in their
		// descriptions, so the match covers descriptions as well as titles, leaving two of the
		// four.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		waitFor("the tenders of 上午", () -> rows(list, R.id.tender_listview, R.id.tender_item_title)
				.equals(Arrays.asList("陪诊做胃镜", "协和儿科专家号")));
		// Row 1 is 协和儿科专家号, opened with 80 and shown with the 酬金 prefix and 元 suffix.
		assertEquals("酬金: 80 元", rows(list, R.id.tender_listview, R.id.tender_item_money).get(1));
	}

	@Test
	public void publishesAndPaysWithAlipayAfterAnUnpaidTry() {
		signIn(PHONE, PWD);
		Activity list = tenders(R.id.haoyuan_ly);
		Activity f = form(list, "协和儿科专家号", "50");
		// Publishing leads to the pay screen, which echoes the title, the type and the full 50
		// still to pay.
		click(f, R.id.bt_publish);
		Activity pay = next(f);
		assertEquals("协和儿科专家号", text(pay, R.id.tvTitel));
		assertEquals("找号", text(pay, R.id.tvTag));
		assertEquals("50", text(pay, R.id.tvSurplus));

		// Without PayTask.testPaid the payment reports a cancel. The tender is already stored by
		// then, with status 0.
		click(pay, R.id.tvPayment);
		waitForToast("用户取消");
		assertEquals(1, area().tenders.size());
		assertEquals("0", area().tenders.get(0).status);
		// Once the flag is set the same pay screen succeeds. The count staying at 1 shows the
		// retry paid the stored tender rather than adding another; the status becomes 2 and both
		// the pay screen and the form finish.
		PayTask.testPaid = true;
		click(pay, R.id.tvPayment);
		waitForToast("发布成功");
		assertTrue(pay.isFinishing() && f.isFinishing());
		assertEquals(1, area().tenders.size());
		assertEquals("2", area().tenders.get(0).status);
		// The list is resumed by hand, since nothing else here brings it forward, and the paid
		// tender then appears in it.
		resume(list);
		waitFor("the new tender listed", () -> rows(list, R.id.tender_listview, R.id.tender_item_title)
				.equals(Arrays.asList("协和儿科专家号")));
	}

	@Test
	public void couponsAndBalanceCoverThePaymentWithoutThePaymentApps() {
		AppTestBase.Session me = signIn(PHONE, PWD);
		// Seeds a balance of 100 and a 20 coupon that expires a day from now, given in epoch
		// seconds.
		server.money.move(me.uid, new BigDecimal("100"), true, "账户充值", "8");
		Money.Coupon coupon = server.money.addCoupon(me.uid, "20", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
		Activity list = tenders(R.id.haoyuan_ly);
		Activity f = form(list, "协和儿科专家号", "50");
		assertEquals("100", text(f, R.id.tender_basic_amount_et));
		click(f, R.id.bt_publish);
		Activity pay = next(f);
		click(pay, R.id.layout_4);
		Activity coupons = next(pay);
		waitFor("the coupons", () -> rows(coupons, R.id.mListView, R.id.tvDaiJQAmount).equals(Arrays.asList("20元")));
		click(coupons, R.id.selectAll);
		click(coupons, R.id.navi_right_tv);
		backInto(coupons, pay);
		// The 20 coupon leaves 50 − 20 = 30 to pay.
		assertEquals("30", text(pay, R.id.tvSurplus));
		click(pay, R.id.layout_5);
		// Turning on the balance covers those 30 from the 100, leaving 0, so no payment app is
		// involved.
		assertEquals("0", text(pay, R.id.tvSurplus));

		click(pay, R.id.tvPayment);
		waitForToast("发布成功");
		assertTrue(pay.isFinishing() && f.isFinishing());
		assertEquals("2", area().tenders.get(0).status);
		// The balance ends at 100 − 30 = 70, and the coupon's status becomes 2. compareTo ignores
		// scale, so 70 and 70.00 both match.
		assertEquals(0, new BigDecimal("70").compareTo(server.money.balance(me.uid)));
		assertEquals("2", coupon.status);
	}

	@Test
	public void balanceChosenBeforeTheCouponPaysOnlyWhatTheCouponLeaves() {
		AppTestBase.Session me = signIn(PHONE, PWD);
		server.money.move(me.uid, new BigDecimal("100"), true, "账户充值", "8");
		server.money.addCoupon(me.uid, "20", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
		Activity f = form(tenders(R.id.haoyuan_ly), "协和儿科专家号", "50");
		click(f, R.id.bt_publish);
		Activity pay = next(f);
		// Here the balance is switched on while the full 50 is still due, and the coupon is
		// applied after it.
		click(pay, R.id.layout_5);
		click(pay, R.id.layout_4);
		Activity coupons = next(pay);
		waitFor("the coupons", () -> rows(coupons, R.id.mListView, R.id.tvDaiJQAmount).size() == 1);
		click(coupons, R.id.selectAll);
		click(coupons, R.id.navi_right_tv);
		backInto(coupons, pay);
		// The amount still ends at 0, and the balance later ends at 70, so the balance paid only
		// the 30 the coupon left, not the 50 due when it was switched on.
		assertEquals("0", text(pay, R.id.tvSurplus));

		click(pay, R.id.tvPayment);
		waitForToast("发布成功");
		assertEquals(0, new BigDecimal("70").compareTo(server.money.balance(me.uid)));
	}

	@Test
	public void aVisitorSignsInFromThePublishButtonAndGetsTheForm() {
		signIn(PHONE, PWD);
		Activity list = tenders(R.id.haoyuan_ly);
		// signed out meanwhile, as the re-login dialog's back key does
		app().getSharedPreferences("user_info", 0).edit().putString("uid", "").commit();
		// The list is resumed after the uid is cleared, and its publish entry then opens the login
		// screen instead of the form.
		resume(list);
		head(list, R.id.tender_head_navigation).getRightText().performClick();
		Activity login = next(list);
		shadowOf(login).setIsTaskRoot(false); // it opens above the tenders list
		type(login, R.id.login_phone_numb, PHONE);
		type(login, R.id.login_password, PWD);
		click(login, R.id.loging_submit);
		waitForToast("登录成功");
		// The login screen finishes after success, and its result, handed back to the list, sends
		// the list on to the publish form.
		backInto(login, list);
		assertTrue(next(list) instanceof TenderBaseMessageActivity);
	}

	@Test
	public void publishFormChecksItsInput() {
		signIn(PHONE, PWD);
		Activity list = tenders(R.id.haoyuan_ly);
		// A 2-character title and an amount of 3 both break rules. The amount check fires first,
		// and the title check only once the amount is 50.
		Activity f = form(list, "协和", "3");
		click(f, R.id.bt_publish);
		waitForToast("服务费(含挂号费)不能小于5元");
		type(f, R.id.tender_basic_money_et, "50");
		click(f, R.id.bt_publish);
		waitForToast("标题不能少于4个字");
		type(f, R.id.tender_basic_title_et, "协和儿科专家号");

		Calendar today = Calendar.getInstance();
		// The picker starts at tomorrow and has no year wheel, so on a year's last day every
		// deadline it offers is in the next year: a past one can be picked on all other days.
		if (today.get(Calendar.DAY_OF_YEAR) < today.getActualMaximum(Calendar.DAY_OF_YEAR)) {
			click(f, R.id.tender_basic_time_tv);
			DateAndTimePicker picker = ((DateAndTimePopWindow) popup()).getDateAndTimePicker();
			// Spinning month, day, hour and minute to today at 0:00 gives a deadline earlier than
			// the publish time, which the form rejects.
			spinTo(picker.findViewById(R.id.date_month), today.get(Calendar.MONTH));
			spinTo(picker.findViewById(R.id.date_day), today.get(Calendar.DAY_OF_MONTH));
			spinTo(picker.findViewById(R.id.time_hours_right), 0);
			spinTo(picker.findViewById(R.id.time_minutes_right), 0);
			picker.findViewById(R.id.tv_date_ok).performClick();
			click(f, R.id.bt_publish);
			waitForToast("需求截止时间应大于发布时间");
		}

		// This check runs on the description screen itself: 孩子发烧 has 4 characters, under 20, so
		// the screen stays open.
		click(f, R.id.tender_basic_description_et);
		Activity d = next(f);
		type(d, R.id.tender_description_message, "孩子发烧");
		head(d, R.id.tender_description_head_navigation).getRightText().performClick();
		waitForToast("描述不能少于20个字");
		assertFalse(d.isFinishing());
		// No failed check let a tender reach the server.
		assertTrue(area().tenders.isEmpty());
	}

	@Test
	public void opensATenderChoosesABidAndSeesTheDoctor() {
		AppTestBase.Session me = signIn(PHONE, PWD);
		TenderArea.Tender t = area().open(me.uid, "1", "协和儿科专家号", "周一上午的号", "80");
		Catalog.Doctor zhang = server.catalog.doctor("1001");
		// The doctor record is edited in place, so the profile screen later shows these fields.
		zhang.adept = "小儿发热";
		zhang.resume = "从医二十年";
		// Two bids, one with a contact phone and one without; the phone is what the detail list
		// masks.
		area().bid(t.order, "1001", "我可以帮您挂到周一的号", "13711112222");
		area().bid(t.order, "1002", "我也可以", null);
		// A rating for doctor 1001 from another user, which the chosen bid's ratings screen lists.
		area().appraise("100999", "1", server.users.add("13900000001", PWD).uid, "1001", "5", "挂号很快", false);
		Activity list = tenders(R.id.haoyuan_ly);
		waitFor("the tender", () -> rows(list, R.id.tender_listview, R.id.tender_item_title).size() == 1);
		// Position 1 is the only tender, past the list's one header row.
		tapRow(list, R.id.tender_listview, 1);
		Activity detail = next(list);
		waitFor("the bids", () -> text(detail, R.id.tender_person_count).equals("回复列表（2）"));
		waitFor("the process", () -> text(detail, R.id.tender_detail_process).equals("应标"));
		// 13711112222 shows as 137******22: the first three and last two digits are kept, and the
		// six in between are starred.
		assertEquals("137******22", rows(detail, R.id.tender_detail_listview, R.id.tender_detail_item_phone).get(0));
		click(detail, R.id.tender_order_process_ly);
		Activity process = next(detail);
		waitFor("the process steps", () -> text(process, R.id.tender_process_text2).equals("应标"));

		// The bid list has no header, so position 0 is the first bid, doctor 1001's.
		tapRow(detail, R.id.tender_detail_listview, 0);
		Activity bid = next(detail);
		waitFor("the bid", () -> text(bid, R.id.subject_select_username).equals("张明"));
		assertEquals("我可以帮您挂到周一的号", text(bid, R.id.subject_select_des));
		click(bid, R.id.subject_select_but);
		// Choosing needs a confirm in the dialog. After that the tender's status is 3 and its
		// chosen bid is doctor 1001's.
		ShadowDialog.getLatestDialog().findViewById(R.id.education_bottom_confirm1).performClick();
		waitForToast("选标成功");
		backInto(bid, detail);
		waitFor("the chosen step", () -> text(detail, R.id.tender_detail_process).equals("公示"));
		assertEquals("3", t.status);
		assertEquals("1001", t.chosen.doctorId);

		// The same row now opens the chosen-bid screen, with its subject_detail views, instead of
		// the selection screen.
		tapRow(detail, R.id.tender_detail_listview, 0);
		Activity chosen = next(detail);
		waitFor("the chosen bid", () -> text(chosen, R.id.subject_detail_username).equals("张明"));
		click(chosen, R.id.avg_rl);
		Activity ratings = next(chosen);
		waitFor("the doctor's ratings", () -> rows(ratings, R.id.mListView, R.id.tvContent).equals(Arrays.asList("挂号很快")));
		assertEquals("评价(1)", text(ratings, R.id.navi_title));

		ListView bids = (ListView) detail.findViewById(R.id.tender_detail_listview);
		// The head image in a bid row has its own click, separate from the row click, and it opens
		// the doctor's profile.
		bids.getAdapter().getView(0, null, bids).findViewById(R.id.consul_detail_item_head).performClick();
		Activity doctor = next(detail);
		waitFor("the doctor", () -> text(doctor, R.id.tvName).equals("张明"));
		// Hospital, department and title are not set by the test, so they come from the stub's
		// record for doctor 1001; they are joined with spaces for one comparison.
		assertEquals("协和医院 内科 主任医师", text(doctor, R.id.tvHospital) + " " + text(doctor, R.id.tvMajor) + " "
				+ text(doctor, R.id.tvTitle));
		assertEquals("小儿发热", text(doctor, R.id.tvAdept));
		assertEquals("从医二十年", text(doctor, R.id.tvResume));
	}

	@Test
	public void aTenderChosenMeanwhileRefusesTheChoiceAndTheCancel() {
		AppTestBase.Session me = signIn(PHONE, PWD);
		TenderArea.Tender t = area().open(me.uid, "1", "协和儿科专家号", "周一上午的号", "80");
		area().bid(t.order, "1001", "我可以", null);
		TenderArea.Bid other = area().bid(t.order, "1002", "我也可以", null);
		Activity list = tenders(R.id.haoyuan_ly);
		waitFor("the tender", () -> rows(list, R.id.tender_listview, R.id.tender_item_title).size() == 1);
		tapRow(list, R.id.tender_listview, 1);
		Activity detail = next(list);
		waitFor("the bids", () -> text(detail, R.id.tender_person_count).equals("回复列表（2）"));
		// The cancel button is shown while the tender is still open.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tendre_order_cancel).getVisibility());
		// Doctor 1002's bid is chosen on the server after the detail has loaded, so what the app
		// shows is out of date.
		assertTrue(area().choose(t.order, other.bi));

		tapRow(detail, R.id.tender_detail_listview, 0);
		Activity bid = next(detail);
		waitFor("the bid", () -> text(bid, R.id.subject_select_username).equals("张明"));
		click(bid, R.id.subject_select_but);
		ShadowDialog.getLatestDialog().findViewById(R.id.education_bottom_confirm1).performClick();
		// The server refuses the app's choice of doctor 1001 with this message, and the cancel
		// that follows is refused as well.
		waitForToast("该订单已完成选标");
		click(detail, R.id.tendre_order_cancel);
		waitForToast("操作失败");
		assertEquals("1002", t.chosen.doctorId);
		assertEquals("3", t.status);
	}

	@Test
	public void cancelsATenderRatesTheChosenDoctorAndSeesThemUnderMe() {
		AppTestBase.Session me = signIn(PHONE, PWD);
		area().open(me.uid, "2", "陪诊做胃镜", "周三上午", "100");
		TenderArea.Tender t = area().open(me.uid, "1", "协和儿科专家号", "周一上午的号", "80");
		// The type-1 tender gets a bid that is chosen at once, so it awaits payment. The type-2
		// tender stays open and can be cancelled.
		assertTrue(area().choose(t.order, area().bid(t.order, "1001", "我可以", null).bi));
		Activity meTab = tab("我");
		click(meTab, R.id.me_report_rl);
		Activity my = next(meTab);
		click(my, R.id.layout_publish);
		Activity mine = next(my);
		waitFor("my tenders", () -> rows(mine, R.id.tender_listview, R.id.tender_item_title)
				.equals(Arrays.asList("协和儿科专家号", "陪诊做胃镜")));

		// Position 2 is 陪诊做胃镜, the second tender after the header. After it is cancelled, the
		// balance equals its 100.
		tapRow(mine, R.id.tender_listview, 2);
		Activity cancel = next(mine);
		waitFor("the cancel button", () -> cancel.findViewById(R.id.tendre_order_cancel).getVisibility() == View.VISIBLE);
		click(cancel, R.id.tendre_order_cancel);
		waitForToast("操作成功");
		assertTrue(cancel.isFinishing());
		assertEquals(0, new BigDecimal("100").compareTo(server.money.balance(me.uid)));
		resume(mine);

		// Position 1 is the chosen tender, whose detail offers 确认付款 for the chosen bid.
		tapRow(mine, R.id.tender_listview, 1);
		Activity detail = next(mine);
		waitFor("the tender and its bid", () -> text(detail, R.id.tender_person_count).equals("回复列表（1）"));
		assertEquals("确认付款", text(detail, R.id.subject_detail_contact_1));
		click(detail, R.id.subject_detail_cancel_but2);
		ShadowDialog.getLatestDialog().findViewById(R.id.education_bottom_confirm1).performClick();
		waitForToast("付款成功");
		assertTrue(detail.isFinishing());
		// Confirming the payment leaves doctor 1001's balance at the tender's 80.
		assertEquals(0, new BigDecimal("80").compareTo(server.money.balance("1001")));
		resume(mine);

		tapRow(mine, R.id.tender_listview, 1);
		Activity rate = next(mine);
		// After payment the same tender's detail shows the mutual-rating row.
		waitFor("the rating button", () -> rate.findViewById(R.id.shuangfanghuping).getVisibility() == View.VISIBLE);
		click(rate, R.id.ib_PJ);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Empty content is rejected first, then a rating of 0 stars. Each rejection leaves the
		// dialog open for the next try.
		dialog.findViewById(R.id.education_bottom_confirm).performClick();
		waitForToast("请输入评价内容");
		((RatingBar) dialog.findViewById(R.id.rating)).setRating(0);
		dialog.findViewById(R.id.education_bottom_confirm).performClick();
		waitForToast("至少选择一颗星");
		((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
		((TextView) dialog.findViewById(R.id.evaluation_content)).setText("挂号很快，谢谢");
		dialog.findViewById(R.id.education_bottom_confirm).performClick();
		waitForToast("评价成功");
		assertEquals("1", t.isAppraise);

		click(my, R.id.layout_evaluate);
		Activity report = next(my);
		// The report filter opens on a touch release rather than a click, so an ACTION_UP event is
		// dispatched to it directly. Choosing report_send_ly then lists this rating.
		report.findViewById(R.id.me_report_pop).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		popup().getContentView().findViewById(R.id.report_send_ly).performClick();
		waitFor("my rating", () -> rows(report, R.id.me_report_list, R.id.me_report_list_content)
				.equals(Arrays.asList("挂号很快，谢谢")));
		assertEquals("张明", rows(report, R.id.me_report_list, R.id.me_report_list_name).get(0));
		ListView reports = (ListView) report.findViewById(R.id.me_report_list);
		// Position 1 skips one header row. The aa view in the row opens the rating's detail, which
		// also shows the tender's title.
		reports.getAdapter().getView(1, null, reports).findViewById(R.id.aa).performClick();
		Activity comment = next(report);
		waitFor("the rating's detail", () -> text(comment, R.id.my_comment).equals("挂号很快，谢谢"));
		waitFor("the tender's detail", () -> text(comment, R.id.detail_title).equals("协和儿科专家号"));
	}

	@Test
	public void tenderMessageScreensShowTheirDataWhenStartedWithTheirExtras() {
		AppTestBase.Session me = signIn(PHONE, PWD);
		TenderArea.Tender t = area().open(me.uid, "1", "协和儿科专家号", "周一上午的号", "80");
		area().message(t.order, "1001", me.uid, "孩子几岁了？", "");
		// Two doctor messages, one with text only and one with only a picture URL under the stub
		// server's base.
		area().message(t.order, "1001", me.uid, "", server.base() + "/upload/report.jpg");
		// The extras name the tender, patient and doctor, and the same set starts both
		// conversation screens.
		Intent i = new Intent().putExtra("info_Id", t.order).putExtra("patientId", me.uid).putExtra("doctorId", "1001");
		Activity contact = start(new Intent(i).setClassName(app(), ContactTActivity.class.getName()));
		waitFor("the doctor's message", () -> rows(contact, R.id.consult_question_listview, R.id.consul_request_content_patient)
				.contains("孩子几岁了？"));
		ListView l = (ListView) contact.findViewById(R.id.consult_question_listview);
		// Adapter positions include the headers, so first is the text message, which has no
		// picture, and first + 1 is the picture message.
		int first = l.getHeaderViewsCount();
		View picture = l.getAdapter().getView(first + 1, null, l).findViewById(R.id.ivPic_patient);
		assertEquals(View.GONE, l.getAdapter().getView(first, null, l).findViewById(R.id.ivPic_patient).getVisibility());
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof MsgPicDialog);
		// A reply that is typed and sent appears as one of the user's own rows.
		type(contact, R.id.consult_question_content, "三岁");
		click(contact, R.id.consult_question_send);
		waitFor("my message", () -> rows(contact, R.id.consult_question_listview, R.id.consul_reply_content_my).contains("三岁"));

		Activity talk = start(new Intent(i).setClassName(app(), ConnectionActivity.class.getName()));
		waitFor("both messages", () -> rows(talk, R.id.tender_connection_listview, R.id.left_reply_text).contains("孩子几岁了？")
				&& rows(talk, R.id.tender_connection_listview, R.id.right_reply_text).contains("三岁"));
		((ConnectionActivity) talk).onRefresh(); // a pull with every message on the one page
		// Idling the main looper for a second lets delayed work from the refresh run before the
		// toast is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForToast("已是最新内容");

		// Started with no extras, these two screens are checked only for their header titles.
		Activity message = start(new Intent().setClassName(app(), TenderMessageActivity.class.getName()));
		assertEquals("投标", head(message, R.id.tender_message_navigation).getText().getText().toString());
		Activity demand = start(new Intent().setClassName(app(), TenderDemandDetailActivity.class.getName()));
		assertEquals("需求详情", head(demand, R.id.tender_demand_head_navigation).getText().getText().toString());
	}
}
