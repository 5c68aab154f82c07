/*
 * Drives the app's chat screen through Robolectric against the stub server. Each test seeds server
 * state (a signed-in asker, a question answered by doctor 1001, sometimes a tender with a chosen
 * bid), launches the app and walks from the home tab to a question's detail, then taps the reply's
 * chat button. open and back keep the shared screens map in step with the activity stack by
 * pausing, resuming and destroying its entries. messages reduces the chat list to "> " and "< "
 * strings so that whole conversations can be compared. doctorSays stands in for the IM service by
 * handing an incoming group message to RongIMClient.deliver.
 */
package com.obnovan.wzt.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.newest.RongIMManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.ChatArea;
import stubserver.ConsultArea;
import stubserver.TenderArea;

/** Chat with a doctor, opened from a question's detail or a tender's chosen bid, against the stub server. */
public class ChatTest extends AppTestBase {
	/**
	 * PHONE and PWD sign in the asking user. QUESTION is both the content that answered() posts
	 * and the text the lists are searched for, so the two must stay the same.
	 */
	static final String PHONE = "13800000008", PWD = "123456", QUESTION = "孩子发烧三十九度反复怎么办";

	/** Opens the screen the caller started; the caller goes to the background. */
	private Activity open(Activity caller) {
		// Climbs to the outermost parent because a screen inside a tab may have its start recorded
		// on its host rather than on itself, so both shadows are checked for a started intent.
		Activity top = caller;
		while (top.getParent() != null) {
			top = top.getParent();
		}
		Activity host = top;
		waitFor("a screen started", () -> shadowOf(host).peekNextStartedActivity() != null
				|| shadowOf(caller).peekNextStartedActivity() != null);
		// The host is paused, not the caller, because an embedded tab screen sits inside its host
		// and the host is the entry looked up in screens.
		Activity a = next(caller);
		screens.get(host).pause();
		return a;
	}

	/** The user pressed the chat's back button: it closes and the caller comes back. */
	private void back(Activity chat, Activity caller) {
		// The click must finish the chat. The chat is then removed from screens and taken through
		// pause, stop and destroy before the caller resumes, which is the order a real back press
		// gives.
		click(chat, R.id.nav_left);
		assertTrue(chat.isFinishing());
		screens.remove(chat).pause().stop().destroy();
		screens.get(caller).resume();
		idle();
	}

	/** Lets time pass on the main thread (the app's delayed steps) until the condition holds. */
	private static void waitPassing(String what, java.util.function.BooleanSupplier cond) {
		// Each poll moves the main looper's clock on by 100 ms before checking, so steps the app
		// posted with a delay come due. A bare waitFor would leave the clock standing still.
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	/** Signs in and lands on the main screen once the IM connection is up. */
	private TabActivity main() {
		TabActivity main = (TabActivity) next(launch());
		// Polls with waitPassing so that any delayed steps of the connect can run before the
		// status is read again.
		waitPassing("the IM connection", () -> RongIMManager.get().getConnectStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		return main;
	}

	/** The detail of my question in 儿科 that 张明 answered, opened from the home tab's list. */
	private Activity questionDetail(TabActivity main) {
		// The home tab's current activity holds the department grid. Each open() pauses the screen
		// it leaves, and the detail is returned only once doctor 1001's reply row is shown.
		Activity free = main.getCurrentActivity();
		tapRow(free.findViewById(R.id.gv_major), "儿科");
		Activity list = open(free);
		tapRow(list.findViewById(R.id.tender_listview), QUESTION);
		Activity detail = open(list);
		waitFor("the replies", () -> replyRow(detail, "张明") != null);
		return detail;
	}

	/**
	 * Scans only the rows laid out as children, so it returns null until the doctor's row has been
	 * rendered. Callers use null to mean "not yet".
	 */
	private static View replyRow(Activity detail, String doctor) {
		ViewGroup list = detail.findViewById(R.id.consul_detail_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.consul_detail_username);
			if (name != null && doctor.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the shown row (of a list or grid) holding the text. */
	private static void tapRow(View v, String text) {
		// A row matches when any visible text in it equals the text exactly. The position passed
		// on is the first visible position plus the child index; for example, child 2 with first
		// visible 4 is position 6.
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
		waitFor("row " + text, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					int pos = list.getFirstVisiblePosition() + i;
					list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
					idle();
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Collects visible TextView texts depth first. A ViewGroup that is not VISIBLE drops its whole
	 * subtree, and hidden text views are skipped.
	 */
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

	/** The chat's rows: "> " mine (right), "< " the other side's (left); a picture shows as [图片]. */
	private static List<String> messages(Activity chat) {
		// Each row is built fresh from the wrapped adapter, below the footer-adding
		// HeaderViewListAdapter, so the result follows the adapter's data rather than what is laid
		// out. A row is mine when its second child's gravity has the RIGHT bit:
		// RIGHT|CENTER_VERTICAL masked with RIGHT gives RIGHT, which yields "> ".
		ListView lv = chat.findViewById(R.id.listview);
		ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = messageRow(chat, i);
			boolean mine = (((LinearLayout) ((ViewGroup) row).getChildAt(1)).getGravity() & Gravity.RIGHT) == Gravity.RIGHT;
			TextView msg = row.findViewById(R.id.msg);
			out.add((mine ? "> " : "< ") + (msg.getVisibility() == View.VISIBLE ? msg.getText() : "[图片]"));
		}
		return out;
	}

	private static View messageRow(Activity chat, int i) {
		ListView lv = chat.findViewById(R.id.listview);
		// Passes a null convertView, so every call inflates a new row, and images load into that
		// row's own views.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
	}

	/** The width of the picture an image view shows once loaded (-1 while none). */
	private static int shownWidth(ImageView v) {
		Drawable d = v.getDrawable();
		// Returns -1 for no drawable or any non-bitmap placeholder. The tests use distinct widths
		// (7 for the avatar, 6 for the pictures) to tell which image loaded.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static byte[] png(int w, int h) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Writes an all-black RGB PNG of w by h pixels into memory; only its size is checked
			// later. An IOException becomes an AssertionError so that callers need no throws
			// clause.
			ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The doctor writes in a chat group: the IM service hands it to this device. */
	private static void doctorSays(String group, String doctorId, String text) {
		// Builds a GROUP message from doctorId to the group, with a TextMessage as its content.
		// The idle lets the app's listeners act on it on the main thread.
		Message m = new Message();
		m.setConversationType(Conversation.ConversationType.GROUP);
		m.setTargetId(group);
		m.setSenderUserId(doctorId);
		m.setContent(TextMessage.obtain(text));
		RongIMClient.deliver(m);
		idle();
	}

	private ConsultArea consult() {
		return server.area(ConsultArea.class);
	}

	/** Signs in and asks the question that 张明 (whose avatar is a 7x5 picture) answered. */
	private Session answered() {
		Session me = signIn(PHONE, PWD);
		// The 7x5 upload becomes doctor 1001's avatar, which is what the check for width 7 in the
		// chat rows relies on.
		server.catalog.doctor("1001").avatar = server.keepUpload("zhang.png", png(7, 5));
		// Major and symptom id 3 place the question under 儿科, the department the walk taps.
		consult().reply(consult().ask(me.uid, "3", "3", QUESTION).id, "1001", "多喝水，注意物理降温");
		return me;
	}

	private Activity chatFrom(Activity detail) {
		replyRow(detail, "张明").findViewById(R.id.chat).performClick();
		return open(detail);
	}

	@Test
	public void opensTheChatFromAQuestionAndFromATendersChosenBid() {
		Session me = answered();
		// The user opens a tender, doctor 1001 bids and that bid is chosen. choose must return
		// true, or the bid screen later has no chosen doctor to chat with.
		TenderArea.Tender t = server.area(TenderArea.class).open(me.uid, "1", "协和儿科专家号", "周一上午的号", "80");
		TenderArea tenders = server.area(TenderArea.class);
		assertTrue(tenders.choose(t.order, tenders.bid(t.order, "1001", "我可以帮您挂号", null).bi));
		TabActivity main = main();

		Activity chat = chatFrom(questionDetail(main));
		waitFor("the question on top", () -> text(chat, R.id.consultation_content).equals(QUESTION));
		assertEquals("男|30岁|科室:儿科|症状:发烧", String.join("|", text(chat, R.id.consultation_sex),
				text(chat, R.id.consultation_age), text(chat, R.id.consultation_major), text(chat, R.id.consultation_symptom)));
		assertEquals("张明的回答", text(chat, R.id.navi_title));
		assertEquals("追问", text(chat, R.id.send));
		// The group id joins three parts with "_" as first part, uid and doctor id; for a uid of
		// 42 it reads "1_42_1001". The tender's group at the end uses t.order as its first part.
		String group = "1_" + me.uid + "_1001";
		assertTrue(server.area(ChatArea.class).groups.containsKey(group));
		doctorSays(group, "1001", "烧了几天了？");
		waitFor("the doctor's message", () -> messages(chat).equals(Arrays.asList("< 烧了几天了？")));
		// Width 7 proves that the row's icon shows doctor 1001's uploaded avatar.
		waitFor("his avatar", () -> shownWidth(messageRow(chat, 0).findViewById(R.id.icon)) == 7);

		main.getTabHost().setCurrentTabByTag("招标");
		idle();
		Activity tab = main.getCurrentActivity();
		click(tab, R.id.haoyuan_ly);
		Activity list = open(tab);
		tapRow(list.findViewById(R.id.tender_listview), "协和儿科专家号");
		Activity detail = open(list);
		waitFor("the bid", () -> text(detail, R.id.tender_person_count).equals("回复列表（1）"));
		ListView bids = detail.findViewById(R.id.tender_detail_listview);
		// The first bid's row is built from the adapter and clicked as position 0 with id 0.
		bids.performItemClick(bids.getAdapter().getView(0, null, bids), 0, 0);
		Activity bid = open(detail);
		waitFor("the chosen bid", () -> text(bid, R.id.subject_detail_username).equals("张明"));
		// This button on the bid screen is the one that starts the chat, which open() picks up.
		click(bid, R.id.subject_detail_cancel_but1);
		Activity talk = open(bid);
		waitFor("the tender on top", () -> text(talk, R.id.tender_title).equals("协和儿科专家号"));
		assertEquals("分类:找号|酬金:80|周一上午的号", String.join("|", text(talk, R.id.tender_tag),
				text(talk, R.id.tender_price), text(talk, R.id.tender_content)));
		assertEquals("联系TA", text(talk, R.id.navi_title));
		assertTrue(server.area(ChatArea.class).groups.containsKey(t.order + "_" + me.uid + "_1001"));
	}

	@Test
	public void sentTextAndPictureShowAndShowAgainWhenTheChatIsOpenedAnew() throws IOException {
		answered();
		Activity detail = questionDetail(main());
		Activity chat = chatFrom(detail);
		type(chat, R.id.input, "退烧后第二天又烧起来了");
		click(chat, R.id.send);
		waitFor("my text", () -> messages(chat).equals(Arrays.asList("> 退烧后第二天又烧起来了")));
		assertEquals("", text(chat, R.id.input));

		click(chat, R.id.add_attatch);
		PopupWindow pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pick.getContentView().findViewById(R.id.popup_select_picture).performClick();
		File picture = new File(app().getCacheDir(), "rash.png");
		// The file is written before the result is delivered because the app reads the picked URI
		// when the result arrives.
		Files.write(picture.toPath(), png(6, 4));
		Intent gallery = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Time is advanced here, unlike for the text, so that delayed steps in showing the picture
		// can run.
		waitPassing("my picture", () -> messages(chat).equals(Arrays.asList("> 退烧后第二天又烧起来了", "> [图片]")));
		View row = messageRow(chat, 1);
		waitFor("the picture", () -> shownWidth(row.findViewById(R.id.image)) == 6);
		// Tapping the picture opens a popup that must show it at its full 6 pixels.
		row.findViewById(R.id.image_layout).performClick();
		PopupWindow big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		waitFor("the picture at full size", () -> shownWidth(big.getContentView().findViewById(R.id.image)) == 6);

		// A chat opened anew must show both messages again.
		back(chat, detail);
		Activity again = chatFrom(detail);
		waitFor("both again", () -> messages(again).equals(Arrays.asList("> 退烧后第二天又烧起来了", "> [图片]")));
		waitFor("the picture again", () -> shownWidth(messageRow(again, 1).findViewById(R.id.image)) == 6);
	}

	@Test
	public void aMessageShowsInTheOpenChatElseANotificationOpensTheMainScreen() {
		Session me = answered();
		Activity detail = questionDetail(main());
		Activity chat = chatFrom(detail);
		String group = "1_" + me.uid + "_1001";
		doctorSays(group, "1001", "烧了几天了？");
		waitFor("shown in the chat", () -> messages(chat).equals(Arrays.asList("< 烧了几天了？")));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// While the chat is open, the incoming message only shows in the list.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		back(chat, detail);
		doctorSays(group, "1001", "吃过退烧药吗？");
		// Once the chat is closed, the next message is posted as notification id 0.
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull("a notification", n);
		assertEquals("吃过退烧药吗？", n.tickerText.toString());
		assertEquals("新消息~", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The tap intent asks for a tab named 消息中心.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("消息中心", tap.getStringExtra("tab"));
		Activity opened = start(tap);
		assertTrue(opened instanceof MainActivity);
		// No tab bears that name in this version: the main screen shows its first tab.
		assertEquals("首页", ((TabActivity) opened).getTabHost().getCurrentTabTag());

		// The message received while the chat was closed appears after the first one when the chat
		// is reopened.
		Activity again = chatFrom(detail);
		waitFor("both in the chat", () -> messages(again).equals(Arrays.asList("< 烧了几天了？", "< 吃过退烧药吗？")));
	}

	@Test
	public void anotherUserReadsTheThreadFromTheServerWithoutInput() {
		Session asker = answered();
		ConsultArea.Question q = consult().questions.get(0);
		// Setting the message's uid to the asker's makes it count as the asker's own, so it shows
		// on the right as "> 三天了".
		ConsultArea.Msg mine = consult().doctorMessage(q.id, "1001", "三天了");
		mine.uid = asker.uid;
		// The reply, the asker's line and ten more messages give 12 rows: a page of 10, then 2.
		for (int i = 1; i <= 10; i++) {
			consult().doctorMessage(q.id, "1001", "第" + i + "条");
		}
		signIn("13800000009", PWD);
		Activity detail = questionDetail(main());
		Activity thread = chatFrom(detail);
		assertEquals(View.GONE, thread.findViewById(R.id.input_layout).getVisibility());
		waitFor("the first page", () -> messages(thread).size() == 10);
		// The thread runs oldest first, starting with the doctor's reply itself.
		assertEquals(Arrays.asList("< 多喝水，注意物理降温", "> 三天了", "< 第1条"), messages(thread).subList(0, 3));
		loadMore(thread);
		waitFor("the second page", () -> messages(thread).size() == 12);
		assertEquals("< 第10条", messages(thread).get(11));
		loadMore(thread);
		waitForToast("已经没有更多消息!");
		// Reading the thread as another user creates no chat group for the asker.
		assertNull(server.area(ChatArea.class).groups.get("1_" + asker.uid + "_1001"));
	}

	@Test
	public void aSessionEndedElsewhereOpensNoChatAndAnEmptyTextIsNotSent() {
		answered();
		Activity detail = questionDetail(main());
		Activity chat = chatFrom(detail);
		// Sending with an empty input must shake the input's parent and add no row.
		chat.findViewById(R.id.send).performClick();
		assertNotNull("the input shakes", ((View) chat.findViewById(R.id.input).getParent()).getAnimation());
		idle();
		assertTrue(messages(chat).isEmpty());
		back(chat, detail);

		// Signing the same user in again on the server ends the app's session, so the chat button
		// yields an error toast and starts nothing.
		server.users.signIn(server.users.byPhone(PHONE));
		replyRow(detail, "张明").findViewById(R.id.chat).performClick();
		waitForToast("服务器异常,请稍后再试!");
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** Taps the list's "加载更多" row. */
	private static void loadMore(Activity a) {
		ListView lv = a.findViewById(R.id.listview);
		// The last position of the header-wrapped adapter is the footer, and its first child must
		// read 加载更多 before it is clicked.
		ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals("加载更多", ((TextView) footer.getChildAt(0)).getText().toString());
		footer.getChildAt(0).performClick();
		idle();
	}
}
