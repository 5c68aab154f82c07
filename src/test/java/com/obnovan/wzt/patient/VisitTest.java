/*
 * Drives the patient app's doctor screens end to end under Robolectric against the test server in
 * server: filtering and searching the doctor list, the map's markers and routes, booking and
 * paying for a visit, and cancelling and rating appointments. Each test signs in, walks from the
 * launcher through the main screen's tabs with the helpers at the bottom, and checks both the
 * screens and the server's records of visits and balances. confirmScreen is called before
 * confirmBooking, and it leaves confirmTime and slotStatus behind for the calling test to check.
 * Bookings that skip the UI go through book and post over plain HTTP.
 */
package com.obnovan.wzt.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.obnovan.wzt.patient.main.example.ExampleActivity;
import com.obnovan.wzt.patient.main.me.AppointmentDetailActivity;
import com.obnovan.wzt.patient.map.DoctorMapActivity;
import com.obnovan.wzt.patient.map.RouteInfoActivity;
import com.obnovan.wzt.patient.newest.PublicationDetailActivity;
import com.obnovan.wzt.patient.newest.VisitConfirmActivity;
import com.obnovan.wzt.patient.newest.VisitDetailActivity;
import com.obnovan.wzt.patient.newest.VisitDoctorDetailActivity;
import com.obnovan.wzt.patient.newest.VisitRoleActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.VisitArea;

/** Doctors, the map, booking a visit and the patient's appointments. */
public class VisitTest extends AppTestBase {
	/**
	 * The account every signing-in test here uses, with password 123456.
	 */
	private static final String PHONE = "13800000007";

	/**
	 * Runs after each test so the location set by the map test does not carry into the next one.
	 */
	@After
	public void resetDevice() {
		System.clearProperty("wzt.location");
	}

	/**
	 * Checks sorting, the department and hospital filters and the search screen; each waitFor
	 * polls until the list's rows take their new order or content.
	 */
	@Test
	public void doctorsTabFiltersSortsAndSearches() {
		signIn(PHONE, "123456");
		Activity example = doctorsTab();
		Activity list = ((TabActivity) example).getCurrentActivity();
		ListView lv = (ListView) list.findViewById(R.id.persentations_listview);
		waitFor("doctors", () -> rows(lv, R.id.tvName).size() == 3);
		assertEquals(Arrays.asList("张明", "李华", "王芳"), rows(lv, R.id.tvName));

		// Sorting by the second option, hospital level, reorders the same three doctors.
		click(list, R.id.sort_ly);
		pick(R.id.lv_hospital_list, 1);
		waitFor("by hospital level", () -> rows(lv, R.id.tvName).equals(Arrays.asList("张明", "王芳", "李华")));
		assertEquals("医院等级", text(list, R.id.tvSort));

		// Picking the second department narrows the list to one doctor; reopening the popup shows
		// the all-departments entry first, and picking it restores all three.
		click(list, R.id.major_ly);
		waitFor("majors", () -> popupList(R.id.lv_hospital_list) != null);
		pick(R.id.lv_hospital_list, 1);
		waitFor("内科's doctors", () -> rows(lv, R.id.tvName).equals(Arrays.asList("张明")));
		click(list, R.id.major_ly);
		waitFor("majors", () -> popupList(R.id.lv_hospital_list) != null);
		assertEquals("全部科室", rows(popupList(R.id.lv_hospital_list), R.id.tvHosptalName).get(0));
		pick(R.id.lv_hospital_list, 0);
		waitFor("all majors", () -> rows(lv, R.id.tvName).size() == 3);

		click(list, R.id.hospital_ly);
		waitFor("hospitals", () -> popupList(R.id.lv_hospital_list) != null);
		// The hospital popup lists the all-hospitals entry and then each hospital, so position 2
		// is the second hospital.
		assertEquals(Arrays.asList("全部医院", "协和医院", "人民医院"), rows(popupList(R.id.lv_hospital_list), R.id.tvHosptalName));
		pick(R.id.lv_hospital_list, 2);
		waitFor("人民医院's doctors", () -> rows(lv, R.id.tvName).equals(Arrays.asList("李华")));
		assertEquals("人民医院", text(list, R.id.tvHospital));

		click(example, R.id.iv_search);
		Activity search = next(example);
		type(search, R.id.et_search, "王");
		click(search, R.id.tv_search);
		ListView found = (ListView) search.findViewById(R.id.dorcot_detail_listview);
		waitFor("search", () -> rows(found, R.id.tvName).equals(Arrays.asList("王芳")));
		// As in confirmScreen, data row r sits at list position r + 1, so position 1 opens the
		// first found doctor.
		found.performItemClick(null, 1, 0);
		Activity doctor = next(search);
		assertTrue(doctor instanceof VisitDoctorDetailActivity);
		assertEquals("王芳", text(doctor, R.id.navi_title));
	}

	@Test
	public void filterAfterLoadMoreStartsAtTheFirstPage() {
		// Nine more doctors plus the three already listed make 12, more than the first page of 10,
		// so a second page has to be loaded before filtering.
		for (int i = 0; i < 9; i++) {
			server.catalog.doctor("医生" + i, "1", "1", "医师", 39.91, 116.40);
		}
		signIn(PHONE, "123456");
		Activity list = ((TabActivity) doctorsTab()).getCurrentActivity();
		ListView lv = (ListView) list.findViewById(R.id.persentations_listview);
		waitFor("first page", () -> rows(lv, R.id.tvName).size() == 10);
		((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
		waitFor("second page", () -> rows(lv, R.id.tvName).size() == 12);

		click(list, R.id.hospital_ly);
		waitFor("hospitals", () -> popupList(R.id.lv_hospital_list) != null);
		pick(R.id.lv_hospital_list, 2);
		// A single row after the filter shows the list was rebuilt from page one rather than the
		// filtered page being appended to the 12 rows.
		waitFor("人民医院's doctors", () -> rows(lv, R.id.tvName).equals(Arrays.asList("李华")));
	}

	@Test
	public void mapShowsNearDoctorsOpensOneAndItsRoute() throws Exception {
		// The map's location comes from this property, which resetDevice clears; the doctor added
		// next is far from it (31.23, 121.47), so only three of the four doctors get markers.
		System.setProperty("wzt.location", "39.9087,116.3975");
		server.catalog.doctor("赵强", "1", "1", "主任医师", 31.23, 121.47);
		signIn(PHONE, "123456");
		Activity example = doctorsTab();
		click(example, R.id.e_tab_tv2);
		Activity map = ((TabActivity) example).getCurrentActivity();
		assertTrue(map instanceof DoctorMapActivity);
		// field hands back the activity's own list object, so the wait sees markers the activity
		// adds to it later.
		List<Marker> markers = field(map, "markers");
		waitFor("markers", () -> markers.size() == 3);

		AMap.OnMarkerClickListener tap = (AMap.OnMarkerClickListener) map;
		View popup = map.findViewById(R.id.rl_doctor_message_popu);
		// Tapping the same marker toggles the doctor popup: shown, hidden, shown again.
		tap.onMarkerClick(markers.get(0));
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("张明", text(map, R.id.doctor));
		tap.onMarkerClick(markers.get(0));
		assertEquals(View.GONE, popup.getVisibility());
		tap.onMarkerClick(markers.get(0));
		assertEquals(View.VISIBLE, popup.getVisibility());

		click(map, R.id.rl_bottom_go);
		// A start from an activity hosted inside a TabActivity may be recorded on its parent, so
		// the route intent is looked for on the map first and then on the tab screen.
		Intent route = shadowOf(map).getNextStartedActivity();
		route = route != null ? route : shadowOf(example).getNextStartedActivity();
		assertEquals(RouteInfoActivity.class.getName(), route.getComponent().getClassName());
		// The route's target is the first marker's doctor, at 39.91, 116.40.
		assertEquals(39.91, route.getDoubleExtra("targetGeoLat", 0), 1e-9);
		assertEquals(116.40, route.getDoubleExtra("targetGeoLng", 0), 1e-9);
		Activity routeScreen = start(route);
		assertEquals("我的位置", text(routeScreen, R.id.route_start));
		assertEquals("协和医院 北京市东城区示范路1号", text(routeScreen, R.id.route_end));
		// The route minutes to the nearest doctor, compared below with a doctor farther away.
		int nearMinutes = routeMinutes(routeScreen);

		click(map, R.id.rl_bottom_order);
		Activity doctor = next(map);
		assertTrue(doctor instanceof VisitDoctorDetailActivity);
		assertEquals("张明", text(doctor, R.id.navi_title));

		// Marker 2 belongs to another doctor, whose route has to take more minutes than the first
		// one's.
		tap.onMarkerClick(markers.get(2));
		assertEquals("李华", text(map, R.id.doctor));
		click(map, R.id.rl_bottom_go);
		assertTrue(routeMinutes(next(map)) > nearMinutes);

		// Searching from the map tab opens the found doctor on a map with its popup and booking
		// button already shown, instead of on the detail screen.
		click(example, R.id.iv_search);
		Activity search = next(example);
		type(search, R.id.et_search, "李");
		click(search, R.id.tv_search);
		ListView found = (ListView) search.findViewById(R.id.dorcot_detail_listview);
		waitFor("search", () -> rows(found, R.id.tv_search_name).equals(Arrays.asList("李华")));
		found.performItemClick(null, 1, 0);
		Activity one = next(search);
		assertTrue(one instanceof DoctorMapActivity);
		assertEquals(View.VISIBLE, one.findViewById(R.id.rl_doctor_message_popu).getVisibility());
		assertEquals("李华", text(one, R.id.doctor));
		assertEquals(View.VISIBLE, one.findViewById(R.id.rl_bottom_order).getVisibility());
	}

	/** Waits for the bus route, checks its summary and rows, and gives its minutes. */
	private int routeMinutes(Activity routeScreen) {
		ListView steps = (ListView) routeScreen.findViewById(R.id.listview);
		// The route counts as loaded only once the summary reads like 约25分钟，步行300米 and at least
		// one route line row is shown.
		waitFor("route", () -> text(routeScreen, R.id.route_summary).matches("约\\d+分钟，步行\\d+米")
				&& !rows(steps, R.id.tv_line_name).isEmpty());
		// For that summary the regex keeps the digits before 分钟, giving 25.
		return Integer.parseInt(text(routeScreen, R.id.route_summary).replaceAll("约(\\d+)分钟.*", "$1"));
	}

	@Test
	public void bookAVisitPaidFromTheBalance() {
		Session me = signIn(PHONE, "123456");
		server.money.move(me.uid, new BigDecimal("150"), true, "充值", "2");
		Activity confirm = confirmScreen(2, 1);
		assertEquals("下午 14:00-16:00", confirmTime);
		waitFor("balance", () -> "150".equals(text(confirm, R.id.my_money)));
		// With 150 held against a 100 fee no online payment is needed, so its section stays
		// hidden.
		assertEquals(View.GONE, confirm.findViewById(R.id.online_layout).getVisibility());

		// The title bar's right button opens the booking rules page served by the test server.
		click(confirm, R.id.navi_right);
		Activity rules = next(confirm);
		assertTrue(rules instanceof VisitRoleActivity);
		assertEquals(server.base() + "/html/document/ruleDeclaration.html",
				shadowOf((WebView) rules.findViewById(R.id.webView1)).getLastLoadedUrl());

		confirmBooking(confirm);
		waitForToast("预约成功");
		Activity detail = next(confirm);
		assertTrue(detail instanceof AppointmentDetailActivity);
		waitFor("detail", () -> app().getString(R.string.appointment_status_success).equals(text(detail, R.id.order_status)));
		assertEquals("余额支付", text(detail, R.id.pay_type));
		// 150 minus the 100 fee leaves 50.
		assertEquals(new BigDecimal("50"), server.money.balance(me.uid));
	}

	@Test
	public void thirdPartyPaymentBooksOnlyWhenPaidAndOncePerSlot() {
		Session me = signIn(PHONE, "123456");
		server.money.move(me.uid, new BigDecimal("30"), true, "充值", "2");
		Activity confirm = confirmScreen(0, 0);
		waitFor("balance", () -> "30".equals(text(confirm, R.id.my_money)));
		// 30 held against the 100 fee leaves 70.0 to pay outside the balance.
		assertEquals("70.0", text(confirm, R.id.left_money));

		// Before testPaid is set, the outside payment ends in the user-cancelled toast, and
		// neither a visit nor a balance change may be recorded.
		confirmBooking(confirm);
		waitForToast("用户取消");
		assertTrue(server.area(VisitArea.class).visits.isEmpty());
		assertEquals(new BigDecimal("30"), server.money.balance(me.uid));

		// With testPaid set the payment goes through; the 30 is used up and the visit records
		// balance plus Alipay as its way of payment.
		PayTask.testPaid = true;
		confirmBooking(confirm);
		waitForToast("预约成功");
		assertEquals("余额+支付宝", server.area(VisitArea.class).visits.get(0).payWay);
		assertEquals(0, server.money.balance(me.uid).signum());

		// Reopening the same slot shows its status text after one booking, and booking it again
		// brings an alert saying this time slot is already booked.
		Activity again = confirmScreen(0, 0);
		assertEquals("4/5", slotStatus);
		confirmBooking(again);
		waitFor("already booked", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
		assertEquals("您已经预约过此时间段内的号源", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void myAppointmentsCancelAndRate() throws Exception {
		Session me = signIn(PHONE, "123456");
		VisitArea visits = server.area(VisitArea.class);
		// Two visits are booked over HTTP rather than through the UI; the second is finished on
		// the server so that its detail offers rating.
		String toCancel = book(me, server.catalog.doctors.get(0), 2, 0);
		String toRate = book(me, server.catalog.doctors.get(1), 2, 1);
		visits.finish(toRate);

		// The main screen's 我 tab leads through the profile screen to the appointment list.
		Activity main = next(launch());
		((TabActivity) main).getTabHost().setCurrentTabByTag("我");
		idle();
		Activity meTab = ((TabActivity) main).getCurrentActivity();
		click(meTab, R.id.me_report_rl);
		Activity my = next(meTab);
		click(my, R.id.appointment_rl);
		Activity appointments = next(my);
		ListView lv = (ListView) appointments.findViewById(R.id.listview);
		waitFor("appointments", () -> rows(lv, R.id.name).size() == 2);
		assertTrue(rows(lv, R.id.name).containsAll(Arrays.asList("张明", "李华")));

		Activity detail = openAppointment(appointments, lv, "张明");
		waitFor("booked", () -> app().getString(R.string.appointment_status_success).equals(text(detail, R.id.order_status)));
		click(detail, R.id.canel_appointment);
		Dialog cancel = ShadowDialog.getLatestDialog();
		cancel.findViewById(R.id.confirm).performClick();
		assertTrue("an empty reason keeps the dialog", cancel.isShowing());
		((TextView) cancel.findViewById(R.id.reason)).setText("临时有事");
		cancel.findViewById(R.id.confirm).performClick();
		waitForToast("取消成功");
		// Runs main-looper work scheduled within one second after the toast before the status is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("cancelled", () -> app().getString(R.string.appointment_status_canceled).equals(text(detail, R.id.order_status)));
		assertEquals("临时有事", text(detail, R.id.cancel_reason));
		assertEquals("患者", text(detail, R.id.operator));

		Activity rated = openAppointment(appointments, lv, "李华");
		waitFor("completed", () -> rated.findViewById(R.id.comment_appointment).getVisibility() == View.VISIBLE);
		click(rated, R.id.comment_appointment);
		Dialog comment = ShadowDialog.getLatestDialog();
		((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
		((TextView) comment.findViewById(R.id.comment)).setText("很耐心");
		comment.findViewById(R.id.confirm).performClick();
		waitForToast("评价成功");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("rated", () -> rated.findViewById(R.id.comment_appointment_complete).getVisibility() == View.VISIBLE);
		// A rating of 4 is stored as the text 4.0.
		assertEquals("4.0", visits.appraisals.get(0).grade);
		assertEquals("很耐心", visits.appraisals.get(0).content);
	}

	@Test
	public void publicationDetailIsDeclaredAndOpens() throws Exception {
		ComponentName c = new ComponentName(app(), PublicationDetailActivity.class);
		app().getPackageManager().getActivityInfo(c, 0);
		Activity a = start(new Intent().setComponent(c));
		click(a, R.id.nav_left);
		assertTrue(a.isFinishing());
	}

	// ---- helpers

	private String confirmTime, slotStatus;

	/** The 找医生 tab of the main screen, reached from the launcher with the saved user. */
	private Activity doctorsTab() {
		// idle lets the tab switch finish before the current activity is read.
		Activity main = next(launch());
		((TabActivity) main).getTabHost().setCurrentTabByTag("找医生");
		idle();
		Activity example = ((TabActivity) main).getCurrentActivity();
		assertTrue(example instanceof ExampleActivity);
		return example;
	}

	/** From the doctors list: the doctor at row, its last visit day, the slot; the confirm screen. */
	private Activity confirmScreen(int row, int slot) {
		// rows skips header positions while performItemClick counts them, so data row r is
		// position r + 1 and position 3 is the last of the three days.
		Activity list = ((TabActivity) doctorsTab()).getCurrentActivity();
		ListView lv = (ListView) list.findViewById(R.id.persentations_listview);
		waitFor("doctors", () -> rows(lv, R.id.tvName).size() == 3);
		lv.performItemClick(null, row + 1, 0);
		Activity doctor = next(list);
		ListView days = (ListView) doctor.findViewById(R.id.detail_listview);
		waitFor("days", () -> rows(days, R.id.tvDay).size() == 3);
		days.performItemClick(null, 3, 0);
		Activity day = next(doctor);
		assertTrue(day instanceof VisitDetailActivity);
		ListView slots = (ListView) day.findViewById(R.id.listview);
		waitFor("slots", () -> rows(slots, R.id.time).size() == 2);
		// confirmTime is always the second slot's time, whichever slot is picked; slotStatus is
		// the picked slot's.
		confirmTime = rows(slots, R.id.time).get(1);
		slotStatus = rows(slots, R.id.status).get(slot);
		// The slot's row view is clicked directly rather than through performItemClick.
		slots.getAdapter().getView(slot, null, slots).performClick();
		Activity confirm = next(day);
		assertTrue(confirm instanceof VisitConfirmActivity);
		return confirm;
	}

	/**
	 * Needs the confirm screen to show its dialog at once; the same confirm id is then clicked
	 * inside that dialog.
	 */
	private static void confirmBooking(Activity confirm) {
		click(confirm, R.id.confirm);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
	}

	/**
	 * Searches the data rows for the doctor's name and opens the first match; throws
	 * AssertionError if none matches.
	 */
	private Activity openAppointment(Activity appointments, ListView lv, String doctor) {
		ListAdapter a = lv.getAdapter();
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			View row = a.getView(i, null, lv);
			if (doctor.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				row.performClick();
				return next(appointments);
			}
		}
		throw new AssertionError("no appointment with " + doctor);
	}

	/** Books a slot as the app does: an order, then its payment from the balance. */
	private String book(Session me, stubserver.Catalog.Doctor d, int day, int slot) throws Exception {
		// Tops the balance up by the doctor's price so the payment can be taken from it in full.
		VisitArea.Slot t = server.area(VisitArea.class).days(d).get(day).slots.get(slot);
		server.money.move(me.uid, new BigDecimal(d.price), true, "充值", "2");
		String auth = "uid=" + me.uid + "&token=" + me.token;
		// Pulls out_trade_no from the JSON reply; a body without it comes back whole.
		String order = post("/Pay/createOrder", auth + "&type=3").replaceAll(".*\"out_trade_no\":\"([^\"]+)\".*", "$1");
		// The callback reports result status 9000 with the whole price from the balance and
		// nothing from outside, for the slot's vptId; the test requires msg 2 in the reply.
		String paid = post("/Pay/payCallBack", auth + "&type=4&payTool=0&resultStatus=9000&out_trade_no=" + order
				+ "&amount=" + d.price + "&cashAmount=" + d.price + "&total_fee=0&visitId=" + t.vptId);
		assertTrue(paid, paid.contains("\"msg\":\"2\""));
		return order;
	}

	/**
	 * Sends a form-encoded POST to the test server and returns the body whatever the status code.
	 */
	private String post(String path, String form) throws Exception {
		HttpRequest req = HttpRequest.newBuilder(URI.create(server.base() + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build();
		return HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body();
	}

	/**
	 * Gives null until the app's latest popup is showing, so callers poll on it.
	 */
	private static ListView popupList(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p == null || !p.isShowing() ? null : (ListView) p.getContentView().findViewById(id);
	}

	/**
	 * Requires the popup to be open; the adapter builds the row view fresh, it is passed with the
	 * click, and the main looper is then idled.
	 */
	private static void pick(int listId, int position) {
		ListView lv = popupList(listId);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
		idle();
	}

	/** The text of one view in each data row the list shows. */
	private static List<String> rows(ListView lv, int textId) {
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		// A list with no adapter yet counts as having no rows.
		if (a == null) {
			return out;
		}
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			TextView tv = (TextView) a.getView(i, null, lv).findViewById(textId);
			// A row without the view adds null in its place.
			out.add(tv == null ? null : tv.getText().toString());
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
