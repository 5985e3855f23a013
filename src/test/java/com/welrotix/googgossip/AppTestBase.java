package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrotix.googgossip.UV.LoginActivity;
import com.welrotix.googgossip.application.MyApplication;
import com.welrotix.googgossip.util.CommentPopupWindow;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, started fresh for each test class,
 * and drives its screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";

	private static StandInServer server;
	/** What stands in port 8080 between answer() and restore(), if anything. */
	private static HttpServer fault;
	private static boolean down;
	/** What the server prints (the captchas): System.out, copied once for the whole run. */
	private static ByteArrayOutputStream console;

	@BeforeClass
	public static void startServer() throws Exception {
		if (console == null) {
			final PrintStream out = System.out;
			console = new ByteArrayOutputStream();
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public synchronized void write(int b) {
					out.write(b);
					console.write(b);
				}
			}, true));
		}
		server = StandInServer.start(8080);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		if (fault != null) {
			fault.stop(0);
			fault = null;
		}
	}

	/**
	 * Until restore(), every request gets this body (a failure status, or one that does not parse),
	 * or, with null, finds no server at all, as when the network is down.
	 */
	public static void answer(String body) throws IOException {
		server.stop();
		down = true;
		if (body != null) {
			fault = HttpServer.create(new InetSocketAddress(8080), 0);
			fault.createContext("/", ex -> {
				byte[] data = body.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, data.length);
				ex.getResponseBody().write(data);
				ex.close();
			});
			fault.start();
		}
	}

	/** Starts the stand-in server again, with fresh state (a login must be made again). */
	public static void restore() throws IOException {
		if (fault != null) {
			fault.stop(0);
			fault = null;
		}
		server = StandInServer.start(8080);
		down = false;
	}

	/** A test that failed between answer() and restore() leaves the server up for the next. */
	@After
	public void up() throws IOException {
		if (down) {
			restore();
		}
	}

	/** Idles the main looper until the condition holds, as background requests come back. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the requests are back: no dialog shows. */
	public static void settle() {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/**
	 * Draws the screen once, as a display frame would; Robolectric draws nothing by itself, and
	 * DrawerLayout moves its drawer only while it is drawn.
	 */
	public static Bitmap draw(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Starts the activity that the manifest names MAIN/LAUNCHER, through that intent. */
	public static Activity launch() throws Exception {
		return open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.welrotix.googgossip"));
	}

	/** Starts the activity that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen an activity started last, opened. */
	public static Activity follow(Activity from, Class<? extends Activity> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(expected.getName()));
		return open(intent);
	}

	public static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The view with this id that is shown (hidden fragments hold the same ids). */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity activity, int id) {
		return (T) find(activity.getWindow().getDecorView(), id);
	}

	private static View find(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		View view = view(activity, id);
		assertTrue("no view to click", view != null);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	/** Picks a platform in the share panel and returns the text handed to the system's share sheet. */
	public static Intent share(Activity activity, int platform) {
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信", shadowOf(panel).getItems()[0]);
		assertEquals("微信朋友圈", shadowOf(panel).getItems()[1]);
		shadowOf(panel).clickOnItem(platform);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享成功", toast());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Checks that the last started activity plays the stand-in server's video. */
	public static void assertPlays(Activity activity) {
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals("http://localhost:8080/files/video.mp4", play.getDataString());
	}

	/** Writes a comment in the comment popup and sends it. */
	public static void comment(Activity activity, String text) {
		CommentPopupWindow popup = CommentPopupWindow.getInstance(activity);
		assertTrue(popup.isShowing());
		popup.editText1.setText(text);
		popup.getContentView().findViewById(R.id.button_send_comment).performClick();
	}

	/** Logs the seed user in through the login screen. */
	public static void login() throws Exception {
		login(MOBILE, PASSWORD);
	}

	/** Types a mobile and password into the login screen and sends them; the screen's toast tells the result. */
	public static Activity login(String mobile, String password) throws Exception {
		Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.editText_login_num, mobile);
		type(login, R.id.editText_login_password, password);
		ShadowToast.reset();
		click(login, R.id.button_logining);
		waitFor(() -> toast() != null);
		return login;
	}

	/** The latest captcha the server printed for this mobile. */
	public static String captcha(String mobile) {
		Matcher m = Pattern.compile("captcha for " + mobile + ": (\\d{6})")
				.matcher(new String(console.toByteArray(), StandardCharsets.UTF_8));
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	public static ListView list(Activity activity, int listId) {
		return ((PullToRefreshListView) view(activity, listId)).getRefreshableView();
	}

	/** The data rows of a pull-to-refresh list. */
	public static int rows(Activity activity, int listId) {
		ListView list = list(activity, listId);
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view of a data row that the list shows. */
	public static View row(Activity activity, int listId, int position) {
		ListView list = list(activity, listId);
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	/** Scrolls to the last row and lets the scroll come to rest, which asks for the next page. */
	public static void scrollToEnd(Activity activity, int listId) {
		ListView list = list(activity, listId);
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((AbsListView.OnScrollListener) view(activity, listId)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top and lets go, which refreshes it. */
	public static void pullToRefresh(Activity activity, int listId) {
		View ptr = view(activity, listId);
		list(activity, listId).setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 2000 }, { MotionEvent.ACTION_UP, 2000 } }) {
			MotionEvent event = MotionEvent.obtain(0, 0, step[0], 50, step[1], 0);
			ptr.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
