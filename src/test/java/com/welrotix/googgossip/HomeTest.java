/*
 * Drives the home activity through Robolectric. Each test launches it, acts through tab clicks,
 * the drawer's menu rows or key events, and then checks the views, toasts and started activities
 * that follow. Several tests repeat a step before and after login() to compare the signed-out and
 * signed-in drawer. backTwiceExits swaps the JVM security manager for one key press, so that the
 * exit call becomes an exception the test can catch.
 */
package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrotix.googgossip.UV.HomeActivity;
import com.welrotix.googgossip.UV.KeepActivity;
import com.welrotix.googgossip.UV.LoginActivity;
import com.welrotix.googgossip.UV.RepseActivity;
import com.welrotix.googgossip.UV.SettingActivity;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1, 6 and 15: the start, the home screen's tabs, drawer and back key, and settings. */
public class HomeTest extends AppTestBase {

	@Test
	public void startShowsFirstPageOfHeadlines() throws Exception {
		Activity home = launch();
		assertTrue(home instanceof HomeActivity);
		waitFor(() -> rows(home, R.id.listView_fragment_home) > 0);
		// The wait needs only one row, and the exact count is asserted afterwards. The first page
		// must therefore arrive as one batch of ten, with the known headline in row 0.
		assertEquals(10, rows(home, R.id.listView_fragment_home));
		assertEquals("新片定档暑期，主演首度合体亮相",
				((TextView) row(home, R.id.listView_fragment_home, 0).findViewById(R.id.item_video_title)).getText());
	}

	@Test
	public void tabsHideOneFragmentAndShowAnother() throws Exception {
		Activity home = launch();
		click(home, R.id.radioButton3);
		// textView_num belongs only to the third tab's layout, so finding it marks that tab as
		// shown. After switching back, view() must find item_video_title and no longer find
		// textView_num.
		waitFor(() -> view(home, R.id.textView_num) != null);
		click(home, R.id.radioButton1);
		assertTrue(view(home, R.id.item_video_title) != null);
		assertTrue(view(home, R.id.textView_num) == null);
	}

	@Test
	public void menuButtonOpensAndClosesDrawerWhichShowsTheUser() throws Exception {
		HomeActivity home = (HomeActivity) launch();
		click(home, R.id.radioButton2);
		click(home, R.id.button_opmenu);
		waitFor(() -> drawn(home) && home.dl.isDrawerOpen(GravityCompat.START));
		assertEquals("未登录", ((TextView) home.findViewById(R.id.textView_user_name)).getText());
		click(home, R.id.button_opmenu);
		waitFor(() -> drawn(home) && !home.dl.isDrawerOpen(GravityCompat.START));

		// login() runs while the activity stays open, so the drawer's name and its login row must
		// follow the new state without a relaunch.
		login();
		click(home, R.id.button_opmenu);
		waitFor(() -> drawn(home) && home.dl.isDrawerOpen(GravityCompat.START));
		assertEquals("演示用户", ((TextView) home.findViewById(R.id.textView_user_name)).getText());
		assertEquals(home.getString(R.string.home_activity_drawerlay_menu_outlogin),
				((TextView) home.findViewById(R.id.menu_text_islogin)).getText());
	}

	@Test
	public void recreatedHomeShowsOneTab() throws Exception {
		// setup() runs create, start and resume, so the tab click lands on a visible activity
		// before recreate() imitates a rotation.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		click(controller.get(), R.id.radioButton3);
		// A rotation: one tab's fragment is shown, and tabs still switch.
		HomeActivity home = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shownTabs(home));
		click(home, R.id.radioButton2);
		assertEquals(1, shownTabs(home));
	}

	/**
	 * Counts the direct children of home_main_content that are VISIBLE; GONE and INVISIBLE
	 * children both count as not shown. For example, three tab fragments with one visible give 1.
	 */
	private static int shownTabs(Activity home) {
		ViewGroup tabs = home.findViewById(R.id.home_main_content);
		int shown = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	/**
	 * Draws the activity for its side effect and always returns true, so it can lead a && inside a
	 * waitFor condition and redraw on each poll.
	 */
	private static boolean drawn(Activity activity) {
		draw(activity);
		return true;
	}

	@Test
	public void favouritesAndProfileNeedLogin() throws Exception {
		Activity home = launch();
		home.findViewById(R.id.menu_keep).performClick();
		assertEquals(home.getString(R.string.toast_login), toast());
		home.findViewById(R.id.menu_repse).performClick();
		assertEquals(home.getString(R.string.toast_login), toast());
		// While signed out, neither menu row may start an activity; each one only shows the login
		// toast.
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		login();
		home.findViewById(R.id.menu_keep).performClick();
		follow(home, KeepActivity.class);
		home.findViewById(R.id.menu_repse).performClick();
		follow(home, RepseActivity.class);
	}

	@Test
	public void lastItemLogsInThenOut() throws Exception {
		Activity home = launch();
		home.findViewById(R.id.menu_out).performClick();
		follow(home, LoginActivity.class);
		login();
		home.findViewById(R.id.menu_out).performClick();
		assertFalse(app().isLogin());
		assertEquals(home.getString(R.string.toast_out_login_success), toast());
		assertEquals(home.getString(R.string.home_activity_drawerlay_menu_login),
				((TextView) home.findViewById(R.id.menu_text_islogin)).getText());
	}

	@Test
	public void settingsOpensAndGoesBack() throws Exception {
		Activity home = launch();
		home.findViewById(R.id.menu_set).performClick();
		Activity settings = follow(home, SettingActivity.class);
		assertEquals("设置", ((TextView) settings.findViewById(R.id.simple_title_text)).getText());
		click(settings, R.id.simple_title_button_back);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void backTwiceExits() throws Exception {
		Activity home = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed (true) and only shows the exit toast; the activity keeps
		// running.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(home.getString(R.string.toast_exit), toast());
		assertFalse(home.isFinishing());
		SecurityManager none = System.getSecurityManager();
		// This manager allows every permission check, so restoring the old manager and the rest of
		// the test still work. It turns System.exit into a SecurityException that carries the
		// status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second press returns without calling System.exit.
			throw new AssertionError("did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Puts back the manager saved before the swap, which may be null, even when an
			// assertion above fails.
			System.setSecurityManager(none);
		}
		// The second press must also have finished the activity, not only asked to exit.
		assertTrue(home.isFinishing());
	}
}
