package com.obnovan.wzt.patient;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.DbUtils;
import com.obnovan.wzt.patient.main.example.ConsulationDetailActivity;
import com.obnovan.wzt.patient.main.example.ConsulationQuestionActivity;
import com.obnovan.wzt.patient.main.example.TenderBaseMessageActivity;
import com.obnovan.wzt.patient.main.example.TenderBaseMessageActivity1;
import com.obnovan.wzt.patient.main.example.TenderDetailActivity;
import com.obnovan.wzt.patient.main.example.tabhost.ConsulationActivity;
import com.obnovan.wzt.patient.main.me.adapter.CollectListAdapter;
import com.obnovan.wzt.patient.main.me.adapter.EducationListAdapter;
import com.obnovan.wzt.patient.newest.RongIMManager;
import com.obnovan.wzt.patient.tool.AsyncImageLoader;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.SharedPreHelper;
import com.obnovan.wzt.patient.tool.SysApplication;
import com.obnovan.wzt.patient.tool.cache.AppConfig;
import com.obnovan.wzt.patient.tool.cache.ImageCache;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.SMSSDK;
import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app's real screens under Robolectric against a stub server started for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	/** The screens a test started, to send them to the background, bring them back and close them. */
	protected final Map<Activity, ActivityController<Activity>> screens = new HashMap<>();

	/**
	 * Each test is a fresh start of the app, though all share one process: the statics the app and
	 * its stand-ins keep (event subscribers, SDK handlers, singletons, "current screen" fields,
	 * values one screen leaves for the next) are set back to what a new process has.
	 */
	@Before
	public void freshProcess() throws Exception {
		setStatic(EventBus.class, "defaultInstance", null);
		SMSSDK.unregisterAllEventHandler();
		((Map<?, ?>) getStatic(ShareSDK.class, "platforms")).clear();
		((Map<?, ?>) getStatic(DbUtils.class, "INSTANCES")).clear();
		((Map<?, ?>) getStatic(RongIMClient.class, "conversations")).clear();
		for (String f : new String[] {"instance", "receiveListener"}) {
			setStatic(RongIMClient.class, f, null);
		}
		for (String f : new String[] {"instance", "RongToken", "gloableMessagelistener"}) {
			setStatic(RongIMManager.class, f, null);
		}
		RongIM.init(app()); // as MyApplication.onCreate does
		for (Class<?> c : new Class<?>[] {SysApplication.class, SharedPreHelper.class, ImageCache.class,
				AsyncImageLoader.class, TenderDetailActivity.class, TenderBaseMessageActivity.class,
				TenderBaseMessageActivity1.class, ConsulationDetailActivity.class, ConsulationQuestionActivity.class}) {
			setStatic(c, "instance", null);
		}
		setStatic(AuthManager.class, "signupListener", null);
		setStatic(ConsulationActivity.class, "currentPage", 1);
		CollectListAdapter.SELECT_STATE = EducationListAdapter.SELECT_STATE = 404;
		Constant.TYPEID = Constant.SYMPTOMTYPEID = Constant.TAGTYPE = "";
		AppConfig.MAIN = null;
	}

	/** The pay stand-ins answer "unpaid" again, as they do by default. */
	@After
	public void unpaid() {
		PayTask.testPaid = WXAPIFactory.testPaid = false;
	}

	private static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Before
	public void startServer() throws Exception {
		server = new StubServer().start(0);
		System.setProperty("wzt.url", server.base());
		Constant.url = server.base();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Closes the screens a test opened, so none stays subscribed to events of later tests. */
	@After
	public void closeScreens() {
		for (ActivityController<Activity> c : screens.values()) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed with its parent
			}
		}
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves a signed-in user in "user_info" as the login screen does. */
	protected Session signIn(String phone, String pwd) {
		stubserver.Users.User u = server.users.byPhone(phone);
		if (u == null) {
			u = server.users.add(phone, pwd);
		}
		String token = server.users.signIn(u);
		app().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
				.putString("uid", u.uid).putString("token", token).putString("telphone", phone)
				.putString("pwd", pwd).putString("username", phone).commit();
		return new Session(u.uid, token);
	}

	public static class Session {
		public final String uid, token;

		Session(String uid, String token) {
			this.uid = uid;
			this.token = token;
		}
	}

	/** Starts the app as the launcher does. */
	protected Activity launch() {
		Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull("the manifest names a launcher", i);
		return start(i);
	}

	protected Activity start(Intent i) {
		ActivityController<Activity> c = Robolectric.buildActivity(activityClass(i), i);
		c.setup();
		idle();
		screens.put(c.get(), c);
		return c.get();
	}

	/** The screen comes to the front again (the one above it closed). */
	protected void resume(Activity a) {
		screens.get(a).pause().resume();
		idle();
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent i) {
		try {
			return (Class<Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows the screen the activity (or its parents, or the app) started last, once it is started. */
	protected Activity next(Activity from) {
		Intent[] i = {null};
		waitFor("a screen was started", () -> {
			for (Activity a = from; a != null && i[0] == null; a = a.getParent()) {
				i[0] = shadowOf(a).getNextStartedActivity();
			}
			if (i[0] == null) {
				i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			return i[0] != null;
		});
		return start(i[0]);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work (server calls) finish on the main looper until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + id, v);
		v.performClick();
		idle();
	}
}
