/*
 * Exercises the video detail screen for item 1 against the local server on port 8080. It covers
 * opening the screen from the headline list, playing and sharing, and what favourite, comment and
 * like do with and without a login. It also covers the comment tab's pages across failed answers,
 * resumes and likes. Tests that pause and resume the screen keep its ActivityController from
 * film(), while the rest open it plainly and wait for the detail. A last test drives the comment
 * adapter directly to check that a reused row drops an old avatar.
 */
package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;
import com.welrotix.googgossip.UV.FilmActivity;
import com.welrotix.googgossip.adapter.FragmentFilm2Adapter;
import com.welrotix.googgossip.data.bean.RoodDataFilmCommentListData;
import com.welrotix.googgossip.util.CommentPopupWindow;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the video detail, its two tabs, and what needs a login there. */
public class FilmTest extends AppTestBase {
	/**
	 * The title the server gives item 1; the detail shows it both in the title bar and in its
	 * body.
	 */
	private static final String TITLE = "新片定档暑期，主演首度合体亮相";

	/**
	 * A failure answer whose message the screens toast, so tests wait for that text.
	 */
	private static final String BAD = "{\"status\":-1,\"message\":\"坏\"}";

	/**
	 * Keeps the controller so a test can pause and resume the screen, which asks for the detail
	 * again.
	 */
	private static ActivityController<FilmActivity> film() {
		return Robolectric.buildActivity(FilmActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FilmActivity.class).putExtra("id", 1)).setup();
	}

	/**
	 * view() finds only shown views, and the share button being shown is taken as the sign that
	 * the detail has loaded.
	 */
	private static Activity openFilm() throws Exception {
		Activity film = open(new Intent(RuntimeEnvironment.getApplication(), FilmActivity.class).putExtra("id", 1));
		waitFor(() -> view(film, R.id.shear) != null);
		return film;
	}

	@Test
	public void headlineOpensDetailThatPlaysAndShares() throws Exception {
		// The headline tab shows first on launch, and its first row opens item 1.
		Activity home = launch();
		waitFor(() -> rows(home, R.id.listView_fragment_home) > 0);
		row(home, R.id.listView_fragment_home, 0).findViewById(R.id.item_video_layout).performClick();
		Activity film = follow(home, FilmActivity.class);
		waitFor(() -> view(film, R.id.shear) != null);
		assertEquals(TITLE, text(film, R.id.simple_title_text));
		assertEquals(TITLE, text(film, R.id.textView1));
		assertTrue(text(film, R.id.textView2).startsWith("播放："));
		assertTrue(text(film, R.id.textView3).contains("来源：好娱乐头条"));
		click(film, R.id.button_play_video);
		assertPlays(film);
		click(film, R.id.shear);
		// Index 0 picks the first share item.
		Intent shared = share(film, 0);
		assertEquals(TITLE, shared.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void favouriteCommentAndLikeNeedLogin() throws Exception {
		Activity film = openFilm();
		click(film, R.id.keep);
		assertEquals("请登录", toast());
		click(film, R.id.comment);
		// A lone space counts as empty, so the content check comes before the login check.
		comment(film, " ");
		assertEquals("请填写内容", toast());
		comment(film, "好看");
		assertEquals("请登录", toast());
		click(film, R.id.film_radio1);
		// The comment tab loads without a login, but a like there ends in the failure toast rather
		// than the login toast.
		waitFor(() -> rows(film, R.id.listView_film_comment) >= 3);
		row(film, R.id.listView_film_comment, 0).findViewById(R.id.button_click_a_like).performClick();
		waitFor(() -> "点赞失败".equals(toast()));
	}

	@Test
	public void loggedInUserKeepsCommentsAndLikes() throws Exception {
		login();
		Activity film = openFilm();
		click(film, R.id.keep);
		waitFor(() -> "收藏成功".equals(toast()));
		click(film, R.id.comment);
		comment(film, "好看");
		waitFor(() -> "提交成功".equals(toast()));
		// A sent comment clears the popup's box.
		assertEquals("", CommentPopupWindow.getInstance(film).editText1.getText().toString());

		click(film, R.id.film_radio1);
		// Three comments come with the server's data, so the one sent above makes four, and it
		// shows first.
		waitFor(() -> rows(film, R.id.listView_film_comment) == 4);
		TextView first = (TextView) row(film, R.id.listView_film_comment, 0).findViewById(R.id.item_fragment_film2_comment);
		assertEquals("好看", first.getText());
		row(film, R.id.listView_film_comment, 0).findViewById(R.id.button_click_a_like).performClick();
		waitFor(() -> "1".equals(((TextView) row(film, R.id.listView_film_comment, 0).findViewById(R.id.like_count)).getText()));
		assertEquals("点赞成功", toast());
		row(film, R.id.listView_film_comment, 0).findViewById(R.id.button_click_a_like).performClick();
		waitFor(() -> "您已经点过赞啦".equals(toast()));
		scrollToEnd(film, R.id.listView_film_comment);
		waitFor(() -> "没有更多的内容".equals(toast()));
		pullToRefresh(film, R.id.listView_film_comment);
		waitFor(() -> rows(film, R.id.listView_film_comment) == 4);
	}

	@Test
	public void tabsAndPlayWaitForTheDetail() throws Exception {
		answer(BAD);
		ActivityController<FilmActivity> c = film();
		Activity film = c.get();
		waitFor(() -> "坏".equals(toast()));
		click(film, R.id.film_radio1);
		click(film, R.id.button_play_video);
		// With the detail failed, neither the tab nor play starts anything.
		assertNull(shadowOf(film).getNextStartedActivity());
		restore();
		// Pausing and resuming asks for the detail again; this time it loads and the comment tab
		// fills.
		c.pause().resume();
		waitFor(() -> view(film, R.id.shear) != null);
		click(film, R.id.film_radio1);
		waitFor(() -> rows(film, R.id.listView_film_comment) == 3);
		answer(BAD);
		ShadowToast.reset();
		// A failed reload keeps the detail already shown, so play still works.
		c.pause().resume();
		waitFor(() -> "坏".equals(toast()));
		click(film, R.id.button_play_video);
		assertPlays(film);
		restore();
	}

	@Test
	public void commentPagesSurviveFailuresResumeAndLikes() throws Exception {
		ActivityController<FilmActivity> c = film();
		Activity film = c.get();
		waitFor(() -> view(film, R.id.shear) != null);
		// The detail loaded before the failures, so only the comment tab's first load and refresh
		// fail; the refresh must still stop its spinner.
		answer(BAD);
		click(film, R.id.film_radio1);
		waitFor(() -> "坏".equals(toast()));
		ShadowToast.reset();
		pullToRefresh(film, R.id.listView_film_comment);
		waitFor(() -> "坏".equals(toast()));
		assertFalse(((PullToRefreshListView) view(film, R.id.listView_film_comment)).isRefreshing());
		// The fresh server holds the three seeded comments, and eight more make eleven, at ten to
		// a page.
		restore();
		login();
		click(film, R.id.film_radio0);
		for (int i = 0; i < 8; i++) {
			click(film, R.id.comment);
			ShadowToast.reset();
			comment(film, "好看" + i);
			waitFor(() -> "提交成功".equals(toast()));
		}
		click(film, R.id.film_radio1);
		scrollToEnd(film, R.id.listView_film_comment);
		// The failed first load left the list empty, yet the scroll asks for page two, which holds
		// only the eleventh comment: one row.
		waitFor(() -> rows(film, R.id.listView_film_comment) == 1);
		pullToRefresh(film, R.id.listView_film_comment);
		waitFor(() -> rows(film, R.id.listView_film_comment) == 10);
		scrollToEnd(film, R.id.listView_film_comment);
		waitFor(() -> rows(film, R.id.listView_film_comment) == 11);
		c.pause().resume();
		// Resuming must not reset the appended rows; settle() waits for any request to come back
		// before the count is checked.
		settle();
		assertEquals(11, rows(film, R.id.listView_film_comment));
		list(film, R.id.listView_film_comment).setSelection(0);
		waitFor(() -> row(film, R.id.listView_film_comment, 0) != null);
		row(film, R.id.listView_film_comment, 0).findViewById(R.id.button_click_a_like).performClick();
		// A like reloads from page one, so the count drops to 10 as the new like shows.
		waitFor(() -> rows(film, R.id.listView_film_comment) == 10
				&& "1".equals(((TextView) row(film, R.id.listView_film_comment, 0).findViewById(R.id.like_count)).getText()));
		scrollToEnd(film, R.id.listView_film_comment);
		waitFor(() -> rows(film, R.id.listView_film_comment) == 11);
	}

	@Test
	public void reusedCommentRowWithoutAvatarShowsThePlaceholder() throws Exception {
		// Row 0 has an avatar URL and row 1 has none.
		List<RoodDataFilmCommentListData> data = new Gson().fromJson(
				"[{\"user\":{\"avatar\":\"http://localhost:8080/files/cover.png\"}},{\"user\":{}}]",
				new TypeToken<List<RoodDataFilmCommentListData>>() {}.getType());
		FragmentFilm2Adapter adapter = new FragmentFilm2Adapter(openFilm(), null);
		adapter.setData(data);
		View row = adapter.getView(0, null, null);
		ImageView avatar = row.findViewById(R.id.imageView_film_comment_hand);
		waitFor(() -> avatar.getDrawable() instanceof RoundedDrawable);
		// Reusing row 0's view for row 1 must drop the loaded round avatar rather than leave it
		// showing.
		adapter.getView(1, row, null);
		assertFalse(avatar.getDrawable() instanceof RoundedDrawable);
	}
}
