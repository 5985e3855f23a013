package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welrotix.googgossip.UV.EntertainmentActivity;
import com.welrotix.googgossip.UV.FilmActivity;
import com.welrotix.googgossip.UV.HomeActivity;
import com.welrotix.googgossip.UV.MVActivity;
import com.gb.networkpackage.network.Network;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 5: the four home tabs' lists, their refresh and pages, and the screen a row opens. */
public class HomeListsTest extends AppTestBase {
	private static final int LIST = R.id.listView_fragment_home;

	/** Shows the tab, checks its first page, one more page, a refresh, and what its first row opens. */
	private static void checkList(Activity home, int tab, int firstPage, int twoPages, int rowView,
			Class<? extends Activity> opens, int id) throws Exception {
		click(home, tab);
		// The list keeps the last tab's rows until the new answer comes, so wait for its first row.
		waitFor(() -> rows(home, LIST) > 0 && firstRowOpens(home, rowView).getIntExtra("id", 0) == id);
		assertEquals(firstPage, rows(home, LIST));
		assertEquals(opens.getName(), firstRowOpens(home, rowView).getComponent().getClassName());
		scrollToEnd(home, LIST);
		waitFor(() -> rows(home, LIST) == twoPages);
		pullToRefresh(home, LIST);
		waitFor(() -> rows(home, LIST) == firstPage);
	}

	/** Clicks the first row and returns the intent that it starts. */
	private static Intent firstRowOpens(Activity home, int rowView) {
		row(home, LIST, 0).findViewById(rowView).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void headlinesOriginalAndInterviewListsOpenFilm() throws Exception {
		Activity home = launch();
		checkList(home, R.id.fragment_home1_radio1, 10, 20, R.id.item_video_layout, FilmActivity.class, 1);
		checkList(home, R.id.fragment_home1_radio2, 10, 12, R.id.item_video_layout, FilmActivity.class, 26);
		checkList(home, R.id.fragment_home1_radio0, 10, 12, R.id.item_video_layout, FilmActivity.class, 38);
	}

	@Test
	public void videoNewsOpensEntertainment() throws Exception {
		Activity home = launch();
		checkList(home, R.id.radioButton2, 10, 12, R.id.item_video_layout, EntertainmentActivity.class, 50);
	}

	@Test
	public void musicListsOpenMv() throws Exception {
		Activity home = launch();
		checkList(home, R.id.radioButton3, 10, 12, R.id.item_fragment_rl, MVActivity.class, 1001);
		click(home, R.id.fragment_home3_radio1);
		waitFor(() -> rows(home, LIST) == 4 && firstRowOpens(home, R.id.item_fragment_rl).getIntExtra("id", 0) == 1013);
		click(home, R.id.fragment_home3_radio0);
		waitFor(() -> rows(home, LIST) == 4 && firstRowOpens(home, R.id.item_fragment_rl).getIntExtra("id", 0) == 1017);
	}

	@Test
	public void rebroadcastOpensFilm() throws Exception {
		Activity home = launch();
		checkList(home, R.id.radioButton4, 10, 12, R.id.item_video_layout, FilmActivity.class, 62);
	}

	@Test
	public void pagesAppendUntilAnEmptyPageThenRefreshStartsAgain() throws Exception {
		Activity home = launch();
		waitFor(() -> rows(home, LIST) == 10);
		scrollToEnd(home, LIST);
		waitFor(() -> rows(home, LIST) == 20);
		scrollToEnd(home, LIST);
		waitFor(() -> rows(home, LIST) == 25);
		scrollToEnd(home, LIST);
		waitFor(() -> "没有更多的内容".equals(toast()));
		assertEquals(25, rows(home, LIST));
		pullToRefresh(home, LIST);
		waitFor(() -> rows(home, LIST) == 10);
	}

	/**
	 * Shows the tab with no server, so its first load fails; then a refresh and a page that fail
	 * in each way must stop the spinner and keep the page, and the next page must append.
	 */
	private static void checkFailures(int tab, int secondPage) throws Exception {
		answer(null);
		Activity home = launch();
		if (tab != 0) {
			click(home, tab);
		}
		waitFor(() -> ShadowToast.shownToastCount() == (tab == 0 ? 1 : 2));
		restore();
		for (String body : new String[] { null, "{\"status\":-1,\"message\":\"坏\"}", "{\"status\":0,\"message\":\"零\"}" }) {
			answer(body);
			ShadowToast.reset();
			pullToRefresh(home, LIST);
			waitFor(() -> toast() != null);
			assertFalse(((PullToRefreshListView) view(home, LIST)).isRefreshing());
			scrollToEnd(home, LIST);
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			restore();
		}
		scrollToEnd(home, LIST);
		waitFor(() -> rows(home, LIST) == secondPage);
	}

	@Test
	public void headlineFailuresStopTheSpinnerAndKeepThePage() throws Exception {
		checkFailures(0, 10);
	}

	@Test
	public void videoNewsFailuresStopTheSpinnerAndKeepThePage() throws Exception {
		checkFailures(R.id.radioButton2, 2);
	}

	@Test
	public void musicFailuresStopTheSpinnerAndKeepThePage() throws Exception {
		checkFailures(R.id.radioButton3, 2);
	}

	@Test
	public void rebroadcastFailuresStopTheSpinnerAndKeepThePage() throws Exception {
		checkFailures(R.id.radioButton4, 2);
	}

	@Test
	public void anAnswerAfterTheScreenIsDestroyedIsDropped() throws Exception {
		answer(null);
		// Takes the first load's request and holds it until the screen is gone, then fails it.
		ServerSocket hold = new ServerSocket(8080);
		Robolectric.buildActivity(HomeActivity.class).setup().destroy();
		hold.close();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof Network) {
				t.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		restore();
	}
}
