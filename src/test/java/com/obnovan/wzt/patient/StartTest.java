/*
 * Drives the app from its launcher activity and checks which screen comes up, with and without a
 * saved user. With a user, the main screen's tab host must hold four tabs, and each tab must show
 * its expected activity with the main screen as its parent.
 */
package com.obnovan.wzt.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.TabHost;

import com.obnovan.wzt.patient.login.LoginActivity;
import com.obnovan.wzt.patient.main.example.ExampleActivity;
import com.obnovan.wzt.patient.main.me.MeActivity;
import com.obnovan.wzt.patient.main.tabhost.MainActivity;
import com.obnovan.wzt.patient.newest.Charging_For_Activity;
import com.obnovan.wzt.patient.newest.Free_Consultaion_Activity;

import org.junit.Test;

/** The app starts from the manifest's launcher. */
public class StartTest extends AppTestBase {
	@Test
	public void noSavedUserShowsTheLoginScreen() {
		Activity a = launch();
		assertTrue(a instanceof LoginActivity);
		assertNotNull(a.findViewById(R.id.login_phone_numb));
	}

	@Test
	public void savedUserLandsOnTheFourTabs() {
		// The session saved by signIn is what sends the launcher past the login screen; the first
		// test shows where it stops without one.
		signIn("13800000001", "123456");
		Activity main = next(launch());
		assertTrue(main instanceof MainActivity);
		TabHost host = ((TabActivity) main).getTabHost();
		assertEquals(4, host.getTabWidget().getTabCount());
		Class<?>[] screens = {Free_Consultaion_Activity.class, ExampleActivity.class, Charging_For_Activity.class, MeActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// Tabs are switched by index, so the screens array must follow the tab order. Idling
			// lets the embedded activity start before getCurrentActivity reads it.
			host.setCurrentTab(i);
			idle();
			Activity tab = ((TabActivity) main).getCurrentActivity();
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(tab));
			assertSame(main, tab.getParent());
		}
	}
}
