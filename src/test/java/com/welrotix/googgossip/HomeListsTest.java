package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welrotix.googgossip.UV.EntertainmentActivity;
import com.welrotix.googgossip.UV.FilmActivity;
import com.welrotix.googgossip.UV.MVActivity;

import org.junit.Test;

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
}
