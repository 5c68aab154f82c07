/*
 * Tests the home tab, the question lists and filter, asking, replies, accepting and paging against
 * the stub server's ConsultArea. Each test seeds area() data, signs in, launches the app and moves
 * between screens with open and back, which pause and resume entries in screens. back hands
 * activity results to the caller through receiveResult. Lists are read as their laid-out rows
 * (rows, contents), with item() dropping headers and footers, and are tapped by text. The
 * qualifier w400dp-h2400dp gives a tall screen, so more rows are laid out as children for these
 * helpers to read.
 */
package com.obnovan.wzt.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.main.example.ConsulationQuestionActivity;
import com.obnovan.wzt.patient.main.example.tabhost.ConsulationActivity;
import com.obnovan.wzt.patient.main.me.adapter.MyUpdateDialog;
import com.obnovan.wzt.patient.newest.ConversationActivity;
import com.obnovan.wzt.patient.newest.Free_Consultaion_Activity;
import com.obnovan.wzt.patient.newest.MajorActivity;
import com.obnovan.wzt.patient.newest.SymptomActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import io.rong.imlib.RongIMClient;
import stubserver.ConsultArea;

/** The home tab and the free consultations, run from the launcher against the stub server. */
@Config(qualifiers = "w400dp-h2400dp")
public class ConsultTest extends AppTestBase {
	private ConsultArea area() {
		return server.area(ConsultArea.class);
	}

	/** Opens the screen the caller started, the caller going to the background. */
	private Activity open(Activity caller) {
		// A caller that screens does not track, such as a screen embedded in a tab, is left as it
		// is.
		Activity a = next(caller);
		if (screens.containsKey(caller)) {
			screens.get(caller).pause();
		}
		return a;
	}

	/** The child has finished: its result (when asked for) goes to the caller, which comes back. */
	private void back(Activity caller, Activity child, Intent asked) {
		// The result is delivered with the very Intent the caller asked with, so it matches the
		// caller's request. A null asked skips delivery, for screens not started for a result.
		assertTrue("finished", child.isFinishing());
		if (asked != null) {
			shadowOf(caller).receiveResult(asked, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		}
		screens.get(caller).resume();
		idle();
	}

	private static Intent asked(Activity a) {
		// Peeks instead of taking the intent, so it stays queued for open() to start.
		return shadowOf(a).peekNextStartedActivityForResult().intent;
	}

	/** Signs in and lands on the home tab. */
	private Activity home(String phone) {
		signIn(phone, "123456");
		// Fails unless the launched tab screen starts on the free consultation screen.
		Activity free = ((TabActivity) next(launch())).getCurrentActivity();
		assertTrue(free instanceof Free_Consultaion_Activity);
		return free;
	}

	/** Home → a major → its question list → 提问. */
	private Activity[] askFrom(Activity free, String major) {
		// Returns the question list and the ask screen, in that order. The head navigation's right
		// text is the ask control.
		tap(list(free, R.id.gv_major), major);
		Activity list = open(free);
		((HeadNavigation) list.findViewById(R.id.consulation_head_navigation)).getRightText().performClick();
		return new Activity[] {list, open(list)};
	}

	/** Picks a row in the department or symptom picker that AddConsulation opens. */
	private void pick(Activity add, int field, String name) {
		// The picker is started for a result; tapping a row finishes it, and back passes its
		// result to the ask screen.
		click(add, field);
		Intent asked = asked(add);
		Activity picker = open(add);
		tap(list(picker, R.id.consulation_type_listview), name);
		back(add, picker, asked);
	}

	/** Signs in, asks a question in 儿科 that two doctors answered, and opens it from the list. */
	private Activity[] answeredQuestion(String phone) {
		// Doctors 1001 and 1002 reply to the same question. The returned pair is the 儿科 list and
		// the question's detail.
		Session me = signIn(phone, "123456");
		ConsultArea.Question q = area().ask(me.uid, "3", "3", "孩子发烧三十九度反复怎么办");
		area().reply(q.id, "1001", "多喝水，注意物理降温");
		area().reply(q.id, "1002", "建议查一下血常规");
		if (RongIMClient.getInstance() != null) {
			RongIMClient.getInstance().disconnect(); // an earlier test's IM session
		}
		Activity free = ((TabActivity) next(launch())).getCurrentActivity();
		tap(list(free, R.id.gv_major), "儿科");
		Activity list = open(free);
		tap(list(list, R.id.tender_listview), "孩子发烧三十九度反复怎么办");
		return new Activity[] {list, open(list)};
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static AdapterView<?> list(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/** The row's item, or null for headers, footers and rows whose data has just gone. */
	private static Object item(AdapterView<?> list, int pos) {
		try {
			return list.getItemAtPosition(pos);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/** The shown rows of a list or grid, each as its texts joined by "|". */
	private static List<String> rows(AdapterView<?> list) {
		// Idles first so pending adapter changes are laid out. Each row is its visible texts
		// joined by "|"; a row showing "感冒" over an empty text reads "感冒|".
		idle();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (item(list, list.getFirstVisiblePosition() + i) != null) {
				out.add(String.join("|", texts(list.getChildAt(i))));
			}
		}
		return out;
	}

	/** The shown row holding the text, once there is one. */
	private static View row(AdapterView<?> list, String text) {
		// The row can vanish between the wait and the scan, hence the AssertionError.
		waitFor("row " + text, () -> rows(list).stream().anyMatch(r -> r.contains(text)));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (item(list, list.getFirstVisiblePosition() + i) != null
					&& String.join("|", texts(list.getChildAt(i))).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the row holding the text, as an item of its list. */
	private static void tap(AdapterView<?> list, String text) {
		View row = row(list, text);
		// Asks the list for the position, so header rows are counted as they are in
		// performItemClick.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		idle();
	}

	/** The contents of the questions a list shows. */
	private static String contents(Activity a) {
		// Only rows with a content view and real data count. List.toString gives the "[a, b]" form
		// the assertions compare.
		List<String> out = new ArrayList<>();
		AdapterView<?> list = list(a, R.id.tender_listview);
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.consul_item_content);
			if (t != null && item(list, list.getFirstVisiblePosition() + i) != null) {
				out.add(t.getText().toString());
			}
		}
		return out.toString();
	}

	/** Clicks the shown text (such as a list's footer). */
	private static void clickText(View root, String text) {
		// Every matching text view in the tree is clicked, not just the first, since the recursion
		// goes on past a match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
			idle();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	private static byte[] png(int w, int h) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns -1 while the view holds no bitmap.
	 */
	private static int shownWidth(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	@Test
	public void homeShowsBannerMajorsAndSymptomsFromTheServer() {
		// Three banners, of which the middle one has no picture and the last a link. Only the
		// pictures of widths 8 and 5 are expected among the pager's views.
		area().banner("1", server.keepUpload("a.png", png(8, 3)), "");
		area().banner("1", "", server.base() + "/nopic.html");
		area().banner("1", server.keepUpload("b.png", png(5, 3)), server.base() + "/b.html");
		Activity free = home("13800000001");
		ViewGroup pager = (ViewGroup) free.findViewById(R.id.viewpager);
		List<Integer> shown = new ArrayList<>();
		waitFor("banners a and b", () -> {
			shown.clear();
			for (int i = 0; i < pager.getChildCount(); i++) {
				shown.add(shownWidth((ImageView) pager.getChildAt(i)));
			}
			return shown.containsAll(Arrays.asList(8, 5));
		});
		pager.getChildAt(shown.indexOf(5)).performClick();
		Intent opened = shadowOf(free).getNextStartedActivity();
		// The start may be recorded on the tab host instead of the home screen.
		opened = opened != null ? opened : shadowOf(free.getParent()).getNextStartedActivity();
		assertEquals(server.base() + "/b.html", opened.getDataString());
		((ViewPager) pager).setCurrentItem(1, false);
		// Moving to page 1 without animation should leave pages 0, 1 and 2 each holding a view.
		idle();
		assertTrue("pages 0, 1 and 2 each keep a view", pager.getChildCount() >= 3);
		AdapterView<?> majors = list(free, R.id.gv_major);
		// Six entries, the first being 全部; both grids list the same six as their full screens.
		waitFor("majors", () -> rows(majors).size() == 6);
		assertEquals("[全部, 内科, 外科, 儿科, 妇产科, 眼科]", rows(majors).toString());
		assertEquals("[全部, 感冒, 骨折, 发烧, 孕检, 近视]", rows(list(free, R.id.gv_symptom)).toString());

		click(free, R.id.disAll_major);
		Activity all = next(free);
		assertTrue(all instanceof MajorActivity);
		assertEquals("全部科室", text(all, R.id.navi_title));
		assertEquals(6, rows(list(all, R.id.gridView1)).size());
		click(free, R.id.disAll_sytom);
		Activity allSymptoms = next(free);
		assertTrue(allSymptoms instanceof SymptomActivity);
		assertEquals("[全部, 感冒, 骨折, 发烧, 孕检, 近视]", rows(list(allSymptoms, R.id.gridView1)).toString());
	}

	@Test
	public void majorOpensItsQuestionsSearchAndFilterNarrowThem() {
		// Questions come from another user: two in major 1, one in 2 and one in 3.
		String other = server.users.add("13900000002", "x").uid;
		area().ask(other, "1", "1", "头痛三天伴有低烧怎么办");
		area().ask(other, "1", "1", "咳嗽一周不见好转怎么办");
		area().ask(other, "2", "2", "摔倒后手腕肿痛要拍片吗");
		area().ask(other, "3", "3", "孩子发烧三十九度怎么办");
		Activity free = home("13800000002");
		tap(list(free, R.id.gv_major), "内科");
		Activity list = open(free);
		assertTrue(list instanceof ConsulationActivity);
		assertEquals("内科", text(list, R.id.textView2));
		// The two major-1 questions are listed newest first.
		waitFor("内科", () -> contents(list).equals("[咳嗽一周不见好转怎么办, 头痛三天伴有低烧怎么办]"));

		type(list, R.id.consult_search_context, "咳嗽");
		click(list, R.id.consult_search);
		waitFor("search", () -> contents(list).equals("[咳嗽一周不见好转怎么办]"));

		type(list, R.id.consult_search_context, "");
		click(list, R.id.layout_search);
		Intent asked = asked(list);
		Activity filter = open(list);
		AdapterView<?> symptoms = null, majors = null;
		// The two pages are not assumed to be in any order; a page with a "感冒|" row is the symptom
		// list.
		for (int i = 0; i < 2; i++) {
			View page = ((ViewGroup) filter.findViewById(R.id.viewpager)).getChildAt(i);
			AdapterView<?> l = (AdapterView<?>) page.findViewById(R.id.listview);
			waitFor("attention lists", () -> rows(l).size() == 6);
			if (rows(l).contains("感冒|")) {
				symptoms = l;
			} else {
				majors = l;
			}
		}
		// The list's own major comes ticked, so clicking it next unticks it. With symptom 3 and
		// major 2 ticked, the filter yields the questions of majors 3 and 2.
		assertTrue("the list's major comes ticked", ((CheckBox) row(majors, "内科").findViewById(R.id._item_cb)).isChecked());
		row(symptoms, "发烧").performClick();
		row(majors, "内科").performClick();
		row(majors, "外科").performClick();
		idle();
		click(filter, R.id.navi_right_tv);
		back(list, filter, asked);
		assertEquals("筛 选", text(list, R.id.textView2));
		waitFor("filtered", () -> contents(list).equals("[孩子发烧三十九度怎么办, 摔倒后手腕肿痛要拍片吗]"));
	}

	@Test
	public void askAQuestionWithAPictureKeepingTheDraftUntilSent() throws Exception {
		area().ask(server.users.add("13900000003", "x").uid, "2", "2", "脚踝扭伤需要冰敷多久");
		Activity free = home("13800000003");
		Activity[] s = askFrom(free, "外科");
		Activity list = s[0], add = s[1];
		assertEquals("我要提问", text(add, R.id.navi_title));
		// Sending an empty form must be refused with the length message.
		click(add, R.id.navi_right_tv);
		waitForToast("详细描述不能少于10个字");

		type(add, R.id.etContent, "手腕摔伤后一直肿痛，活动受限");
		type(add, R.id.etAge, "35");
		pick(add, R.id.consult_departments, "外科");
		pick(add, R.id.consult_symptom, "骨折");
		// Backing out keeps the draft but sends nothing; the server still has only the seeded
		// question.
		click(add, R.id.navi_back);
		assertTrue(add.isFinishing());
		assertEquals("nothing sent", 1, area().questions.size());

		((HeadNavigation) list.findViewById(R.id.consulation_head_navigation)).getRightText().performClick();
		// This intent is the one the sent result is later delivered with.
		Intent asked = asked(list);
		Activity again = open(list);
		assertEquals("the draft is back", "手腕摔伤后一直肿痛，活动受限", text(again, R.id.etContent));
		assertEquals("35", text(again, R.id.etAge));
		assertEquals("外科", text(again, R.id.tvDepartments));
		assertEquals("骨折", text(again, R.id.tvSymptom));
		click(again, R.id.add_pic);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_select_picture).performClick();
		File picture = new File(app().getCacheDir(), "wrist.png");
		Files.write(picture.toPath(), png(6, 4));
		// asked(again) is the gallery intent that the picture popup started.
		shadowOf(again).receiveResult(asked(again), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idle();
		// The picked picture adds one thumbnail.
		assertEquals("a thumbnail", 1, ((ViewGroup) again.findViewById(R.id.center_hl)).getChildCount());
		click(again, R.id.navi_right_tv);
		waitFor("sent", () -> again.isFinishing());
		back(list, again, asked);
		waitFor("listed", () -> contents(list).equals("[手腕摔伤后一直肿痛，活动受限, 脚踝扭伤需要冰敷多久]"));
		ConsultArea.Question q = area().questions.get(1);
		// Fields read "major|symptom|age|pictures": 外科 and 骨折 map to ids 2 and 2, the age is 35
		// and there is one picture.
		assertEquals("2|2|35|1", q.majorId + "|" + q.symptomId + "|" + q.old + "|" + q.pics.size());

		// The home screen's parent is the tab activity, used to switch to the 我 tab.
		TabActivity main = (TabActivity) free.getParent();
		main.getTabHost().setCurrentTabByTag("我");
		idle();
		Activity me = main.getCurrentActivity();
		click(me, R.id.me_report_rl);
		Activity my = open(me);
		click(my, R.id.layout_question);
		Activity mine = open(my);
		waitFor("in 我的提问", () -> contents(mine).equals("[手腕摔伤后一直肿痛，活动受限]"));
		click(mine, R.id.btnAddConsulatiion);
		Activity fresh = open(mine);
		// After sending, the ask form opens empty.
		assertEquals("the draft went with the question", "", text(fresh, R.id.etContent));
	}

	@Test
	public void openAQuestionReadItsRepliesFollowUpAndAcceptOne() {
		Activity detail = answeredQuestion("13800000004")[1];
		AdapterView<?> replies = list(detail, R.id.consul_detail_listview);
		// Each reply row shows its doctor's hospital and answer.
		assertTrue(String.join("|", texts(row(replies, "张明"))).contains("协和医院|多喝水，注意物理降温"));
		assertTrue(String.join("|", texts(row(replies, "李华"))).contains("人民医院|建议查一下血常规"));
		assertTrue(texts(replies).containsAll(List.of("孩子发烧三十九度反复怎么办", "回答(2)")));

		row(replies, "张明").findViewById(R.id.btn_Question).performClick();
		waitFor("the chat", () -> shadowOf(detail).peekNextStartedActivity() != null);
		Activity chat = open(detail);
		assertTrue(chat instanceof ConversationActivity);
		type(chat, R.id.input, "退烧后第二天又烧起来了");
		click(chat, R.id.send);
		waitFor("follow-up shown", () -> texts(chat.findViewById(R.id.listview)).contains("退烧后第二天又烧起来了"));
		// Finished by hand because back asserts that the child is finishing.
		chat.finish();
		back(detail, chat, null);

		// Accepting doctor 1002's reply marks it best, hides the other reply's medal and contact
		// controls, and records 1002 on the server.
		row(replies, "李华").findViewById(R.id.btn_Accept).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.accept_sure).performClick();
		waitFor("best", () -> row(replies, "李华").findViewById(R.id.consul_detail_accept_medal).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(replies, "张明").findViewById(R.id.consul_detail_accept_medal).getVisibility());
		assertEquals("no more accepting", View.GONE, row(replies, "张明").findViewById(R.id.contact_layout).getVisibility());
		assertEquals("1002", area().questions.get(0).adoptUid);
	}

	@Test
	public void aQuestionReadOnceShowsAsRead() {
		Activity[] s = answeredQuestion("13800000005");
		Activity list = s[0];
		// Asked by the same user as the first question, and never opened.
		area().ask(area().questions.get(0).uid, "3", "3", "孩子咳嗽有痰需要吃药吗");
		click(s[1], R.id.navi_back);
		back(list, s[1], null);
		AdapterView<?> rows = list(list, R.id.tender_listview);
		waitFor("both", () -> rows(rows).size() == 2);
		TextView read = (TextView) row(rows, "孩子发烧三十九度反复怎么办").findViewById(R.id.consul_item_content);
		TextView unread = (TextView) row(rows, "孩子咳嗽有痰需要吃药吗").findViewById(R.id.consul_item_content);
		// The opened question is drawn in 0xFF808080, the unopened one in 0xFF515151.
		assertEquals(0xFF808080, read.getCurrentTextColor());
		assertEquals(0xFF515151, unread.getCurrentTextColor());
	}

	@Test
	public void theThreadScreenShowsTheThreadAndPostsAReply() {
		Session me = signIn("13800000006", "123456");
		ConsultArea.Question q = area().ask(me.uid, "1", "1", "感冒一周了还在咳嗽");
		ConsultArea.Reply reply = area().reply(q.id, "1001", "可以吃点止咳糖浆");
		area().doctorMessage(q.id, "1001", "咳嗽有痰吗？");
		// The thread screen is started directly with the extras it reads, including the question
		// and the reply's text.
		Activity thread = start(new Intent(app(), ConsulationQuestionActivity.class)
				.putExtra("doctorId", "1001").putExtra("infoId", q.id).putExtra("id", reply.id)
				.putExtra("doctorName", "张明").putExtra("status", "2").putExtra("patientId", me.uid)
				.putExtra("nickName", "我").putExtra("publish_uid", me.uid)
				.putExtra("question", q.content).putExtra("doctor_reply", reply.message));
		AdapterView<?> msgs = list(thread, R.id.consult_question_listview);
		waitFor("the thread", () -> rows(msgs).size() == 2);
		assertTrue(rows(msgs).get(0).contains("张明|可以吃点止咳糖浆"));
		assertTrue(rows(msgs).get(1).contains("咳嗽有痰吗？"));
		// The right-hand title reads 采纳回答.
		assertEquals("采纳回答", text(thread, R.id.navi_right_tv));

		click(thread, R.id.consult_question_send);
		waitForToast("请输入咨询信息");
		type(thread, R.id.consult_question_content, "有黄痰，晚上咳得厉害");
		click(thread, R.id.consult_question_send);
		// Sending with no text is refused with a toast first; a real reply becomes the third row,
		// clears the input and adds a third message on the server.
		waitFor("my reply", () -> rows(msgs).size() == 3 && rows(msgs).get(2).contains("有黄痰，晚上咳得厉害"));
		assertEquals("", text(thread, R.id.consult_question_content));
		assertEquals(3, area().thread(q.id, "1001").size());
	}

	@Test
	public void anUpdateIsOfferedOnlyForANewerVersion() {
		area().updateVersion = "0.9.9"; // older, in more parts
		Activity free = home("13800000007");
		waitFor("majors", () -> rows(list(free, R.id.gv_major)).size() == 6);
		// Set after the first visit, so the offer can only come when the home tab is shown again.
		area().updateVersion = "1.1";
		TabHost tabs = ((TabActivity) free.getParent()).getTabHost();
		tabs.setCurrentTabByTag("我");
		idle();
		tabs.setCurrentTab(0);
		idle();
		waitFor("the offer", () -> ShadowDialog.getLatestDialog() instanceof MyUpdateDialog);
		// Exactly one update dialog was shown in the whole test.
		long offers = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyUpdateDialog).count();
		assertEquals("neither the app's own version 1.0 nor the older 0.9.9 was offered", 1, offers);
	}

	@Test
	public void refusedOrFailedQuestionsShowTheScreensMessagesAndSendNothing() {
		Session me = signIn("13800000008", "123456");
		area().ask(me.uid, "2", "2", "手腕摔伤后一直肿痛活动受限");
		area().blockedWords.add("偏方");
		// The seeded question sets up the duplicate and similarity checks below.
		Activity add = askFrom(((TabActivity) next(launch())).getCurrentActivity(), "外科")[1];
		type(add, R.id.etContent, "请问骨折以后多久可以拆石膏");
		click(add, R.id.navi_right_tv);
		waitForToast("请将信息填写完整");
		type(add, R.id.etAge, "40");
		pick(add, R.id.consult_departments, "外科");
		pick(add, R.id.consult_symptom, "骨折");
		// Opens the department picker again only to back out of it.
		click(add, R.id.consult_departments);
		Intent asked = asked(add);
		Activity picker = open(add);
		((HeadNavigation) picker.findViewById(R.id.consulation_type_head_navigation)).getBack()
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The ACTION_UP at (0,0) was dispatched straight to the picker's back view.
		back(add, picker, asked);
		assertEquals("backing out of the picker keeps the choice", "外科", text(add, R.id.tvDepartments));

		// Each pair is an input and the toast expected for it. The second input repeats the seeded
		// question; the third differs from it by one character.
		String[][] refused = {{"my wrist still hurts after the fall", "咨询内容不能全为英文"},
				{"手腕摔伤后一直肿痛活动受限", "两小时内不能发布内容相同的咨询"},
				{"手腕摔伤后一直肿痛活动很受限", "同用户连续两条咨询的相似度不能大于60%"},
				{"听说有治骨折的偏方可以试试吗", "此内容已被屏蔽，请等待系统审核"}};
		for (String[] r : refused) {
			type(add, R.id.etContent, r[0]);
			click(add, R.id.navi_right_tv);
			waitForToast(r[1]);
			assertFalse(add.isFinishing());
		}
		assertEquals(1, area().questions.size());
		// With the server stopped, the next send must fail with a toast and leave no progress
		// dialog showing.
		server.stop();
		type(add, R.id.etContent, "拆石膏以后还需要做康复训练吗");
		click(add, R.id.navi_right_tv);
		waitForToast("发布失败，请重试");
		assertFalse("no spinner left", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRefusedAcceptShowsTheScreensMessage() {
		Activity detail = answeredQuestion("13800000009")[1];
		AdapterView<?> replies = list(detail, R.id.consul_detail_listview);
		row(replies, "张明").findViewById(R.id.btn_Accept).performClick();
		// Set after the dialog opens but before confirming, so the server refuses the accept.
		area().questions.get(0).resolved = true; // accepted meanwhile on another device
		ShadowDialog.getLatestDialog().findViewById(R.id.accept_sure).performClick();
		waitForToast("采纳失败，请重试！");
		assertEquals(View.GONE, row(replies, "张明").findViewById(R.id.consul_detail_accept_medal).getVisibility());
	}

	@Test
	public void theListPagesUntilTheLastPage() {
		String other = server.users.add("13900000010", "x").uid;
		for (int i = 1; i <= 12; i++) {
			// Asked in order 1 to 12, so the list's newest-first order puts 近视1 last.
			area().ask(other, "5", "5", "近视" + i + "百度需要配眼镜吗");
		}
		Activity free = home("13800000010");
		tap(list(free, R.id.gv_major), "眼科");
		AdapterView<?> rows = list(open(free), R.id.tender_listview);
		// The first page holds 10; the footer loads the remaining 2, and a further load brings the
		// 已是最新内容 toast.
		waitFor("page 1", () -> rows(rows).size() == 10);
		clickText(rows, "加载更多");
		waitFor("page 2", () -> rows(rows).size() == 12);
		assertTrue(rows(rows).get(11).contains("近视1百度需要配眼镜吗"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's own 1 s stop of loading
		clickText(rows, "加载更多");
		waitForToast("已是最新内容");
	}
}
