/*
 * Exercises the MV detail screen, mostly for music 1001: the header, the play, share, keep and
 * comment buttons, and tabs mv_radio0 to mv_radio2 with their comment and artist lists. Tests that
 * need fixed data install a body with answer() and call restore() in a finally block, so the
 * restore runs even when an assertion fails. The paging tests expect pages of ten rows and check
 * that loaded pages survive pause and resume, likes and failed refreshes. The static helpers mv,
 * refreshFails, post and pic are shared by these tests.
 */
package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotix.googgossip.UV.MVActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the MV detail and its three tabs. */
public class MVTest extends AppTestBase {

	@Test
	public void musicRowOpensMvThatPlaysSharesKeepsAndComments() throws Exception {
		Activity home = launch();
		click(home, R.id.radioButton3);
		waitFor(() -> rows(home, R.id.listView_fragment_home) > 0);
		// The title is read from the list row before the detail opens. It is then compared with
		// the header, the first text and the share subject.
		String title = ((TextView) row(home, R.id.listView_fragment_home, 0).findViewById(R.id.textView_music_name)).getText().toString();
		row(home, R.id.listView_fragment_home, 0).findViewById(R.id.item_fragment_rl).performClick();
		Activity mv = follow(home, MVActivity.class);
		waitFor(() -> view(mv, R.id.textView_author) != null);
		assertEquals(title, text(mv, R.id.simple_title_text));
		assertEquals(title, text(mv, R.id.textView1));
		assertTrue(text(mv, R.id.textView2).startsWith("播放："));
		assertTrue(text(mv, R.id.textView_author).length() > 0);
		click(mv, R.id.button_play_video);
		assertPlays(mv);
		click(mv, R.id.shear);
		assertEquals(title, share(mv, 0).getStringExtra(Intent.EXTRA_SUBJECT));
		click(mv, R.id.keep);
		// Before login, keep does not call the server and only shows 请登录.
		assertEquals("请登录", toast());

		login();
		click(mv, R.id.keep);
		waitFor(() -> "收藏成功".equals(toast()));
		click(mv, R.id.comment);
		comment(mv, "好听");
		waitFor(() -> "提交成功".equals(toast()));
	}

	@Test
	public void commentsLikesAndTheArtistsOtherMusic() throws Exception {
		login();
		Activity mv = open(new Intent(RuntimeEnvironment.getApplication(), MVActivity.class).putExtra("id", 1001));
		waitFor(() -> view(mv, R.id.textView_author) != null);
		click(mv, R.id.mv_radio1);
		waitFor(() -> rows(mv, R.id.listView_film_comment) >= 2);
		TextView likes = (TextView) row(mv, R.id.listView_film_comment, 0).findViewById(R.id.like_count);
		// The count is kept as text and compared with before + 1, so "3" must become "4". A second
		// press on the same row must be refused with its own toast rather than counted again.
		String before = likes.getText().toString();
		row(mv, R.id.listView_film_comment, 0).findViewById(R.id.button_click_a_like).performClick();
		waitFor(() -> "点赞成功".equals(toast()));
		waitFor(() -> String.valueOf(Integer.parseInt(before) + 1).equals(((TextView) row(mv, R.id.listView_film_comment, 0)
				.findViewById(R.id.like_count)).getText()));
		row(mv, R.id.listView_film_comment, 0).findViewById(R.id.button_click_a_like).performClick();
		waitFor(() -> "您已经点过赞啦".equals(toast()));

		click(mv, R.id.mv_radio2);
		waitFor(() -> rows(mv, R.id.listView_mv_data) > 0);
		assertTrue(text(mv, R.id.textView1).startsWith("相关歌手："));
		row(mv, R.id.listView_mv_data, 0).findViewById(R.id.linlay_play_mv).performClick();
		assertPlays(mv);
		scrollToEnd(mv, R.id.listView_mv_data);
		waitFor(() -> "没有更多的内容".equals(toast()));
		refreshFails(mv, R.id.listView_mv_data);
	}

	/**
	 * Intent for MVActivity with the music id in the "id" extra, the form every test here opens.
	 */
	static Intent mv(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), MVActivity.class).putExtra("id", id);
	}

	/** Pull-downs met by no server, -1, a body that does not parse, and 0 end their spinner; 0 shows its message. */
	static void refreshFails(Activity mv, int list) throws Exception {
		// Each body is installed and restored around a single pull-down, so one body cannot leak
		// into the next. The wait requires the spinner to stop in all four cases.
		for (String body : new String[] { null, "{\"status\":-1,\"message\":\"坏\"}", "x", "{\"status\":0,\"message\":\"零\"}" }) {
			answer(body);
			try {
				pullToRefresh(mv, list);
				waitFor(() -> !((PullToRefreshListView) view(mv, list)).isRefreshing());
			} finally {
				restore();
			}
		}
		// Only the latest toast is read, which after the loop is the one shown for the status 0
		// body.
		assertEquals("零", toast());
	}

	/** Nine more comments on music 1001 (eleven in all: two pages), written in tab 1. */
	static void post(Activity mv) {
		// Comments are written from tab 0; tab 1 is shown afterwards so its list loads them.
		click(mv, R.id.mv_radio0);
		for (int i = 0; i < 9; i++) {
			// Clears earlier toasts so each wait matches only this comment's 提交成功.
			ShadowToast.reset();
			click(mv, R.id.comment);
			comment(mv, "评" + i);
			waitFor(() -> "提交成功".equals(toast()));
		}
		click(mv, R.id.mv_radio1);
	}

	@Test
	public void failedDetailNeitherPlaysNorSwitchesTabs() throws Exception {
		// Every request, including the detail load, gets status -1.
		answer("{\"status\":-1,\"message\":\"坏\"}");
		try {
			Activity mv = open(mv(1001));
			waitFor(() -> "坏".equals(toast()));
			click(mv, R.id.button_play_video);
			// With no detail loaded, play must start nothing, and the tab click that follows must
			// not throw.
			assertEquals(null, shadowOf(mv).getNextStartedActivity());
			click(mv, R.id.mv_radio1);
		} finally {
			restore();
		}
	}

	@Test
	public void commentPagesStayAcrossResumeLikeAndFailures() throws Exception {
		login();
		ActivityController<MVActivity> c = Robolectric.buildActivity(MVActivity.class, mv(1001)).setup();
		Activity mv = c.get();
		int list = R.id.listView_film_comment;
		waitFor(() -> view(mv, R.id.textView_author) != null);
		post(mv);
		// Eleven comments: ten on page one, then the eleventh after one scroll.
		waitFor(() -> rows(mv, list) == 10);
		scrollToEnd(mv, list);
		waitFor(() -> rows(mv, list) == 11);
		// Pause and resume must keep both pages rather than reload page one.
		c.pause().resume();
		settle();
		waitFor(() -> rows(mv, list) == 11);
		list(mv, list).setSelection(0);
		waitFor(() -> row(mv, list, 0) != null);
		row(mv, list, 0).findViewById(R.id.button_click_a_like).performClick();
		// A like reloads the first page, which leaves ten rows, and row 0 must now show a count of
		// 1.
		waitFor(() -> rows(mv, list) == 10 && "1".equals(((TextView) row(mv, list, 0).findViewById(R.id.like_count)).getText()));
		refreshFails(mv, list);
		// A scroll while no server answers must not break later paging. After nine more comments,
		// a scroll must again reach eleven rows.
		answer(null);
		try {
			scrollToEnd(mv, list);
			settle();
		} finally {
			restore();
		}
		login();
		post(mv);
		scrollToEnd(mv, list);
		waitFor(() -> rows(mv, list) == 11);
	}

	@Test
	public void musicWithoutArtistOpensItsThirdTab() throws Exception {
		// The artist array is empty, so the third tab must open without leaving a progress dialog
		// showing.
		answer("{\"status\":1,\"music\":{\"title\":\"无\",\"summary\":\"\",\"video_info\":{},\"artist\":[]}}");
		try {
			Activity mv = open(mv(1));
			waitFor(() -> "无".equals(text(mv, R.id.simple_title_text)));
			click(mv, R.id.mv_radio2);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			restore();
		}
	}

	@Test
	public void artistPagesStayAcrossResume() throws Exception {
		ActivityController<MVActivity> c = Robolectric.buildActivity(MVActivity.class, mv(1001)).setup();
		Activity mv = c.get();
		waitFor(() -> view(mv, R.id.textView_author) != null);
		click(mv, R.id.mv_radio2);
		int list = R.id.listView_mv_data;
		waitFor(() -> rows(mv, list) > 0);
		// Full pages of ten, whatever page is asked for.
		answer("{\"status\":1,\"music\":{\"summary\":\"\",\"video_info\":{},\"artist\":[{}]},\"data\":{\"music\":["
				+ String.join(",", Collections.nCopies(10, "{\"video_info\":{}}")) + "]}}");
		try {
			pullToRefresh(mv, list);
			waitFor(() -> rows(mv, list) == 10);
			scrollToEnd(mv, list);
			waitFor(() -> rows(mv, list) == 20);
			c.pause().resume();
			settle();
			waitFor(() -> rows(mv, list) == 20);
		} finally {
			restore();
		}
	}

	/**
	 * Reads the resource the first row's image drawable was created from, so the placeholder can
	 * be told from a loaded picture.
	 */
	static int pic(Activity mv, int list, int id) {
		return shadowOf(((ImageView) row(mv, list, 0).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A reused row whose item has no image shows the placeholder, not the last item's image. */
	@Test
	public void rowsWithoutImageShowThePlaceholder() throws Exception {
		Activity mv = open(mv(1001));
		waitFor(() -> view(mv, R.id.textView_author) != null);
		click(mv, R.id.mv_radio2);
		int list = R.id.listView_mv_data;
		// First waits until the real cover has replaced the placeholder, so the row view about to
		// be reused holds a loaded image.
		waitFor(() -> rows(mv, list) > 0 && pic(mv, list, R.id.item_fragment_mv3_sing_pic) != R.drawable.loding_pic);
		answer("{\"status\":1,\"data\":{\"music\":[{\"video_info\":{}}]}}");
		try {
			pullToRefresh(mv, list);
			waitFor(() -> rows(mv, list) == 1);
			// The one item has no image, so the reused row must fall back to loding_pic.
			assertEquals(R.drawable.loding_pic, pic(mv, list, R.id.item_fragment_mv3_sing_pic));
		} finally {
			restore();
		}
		// The avatar is the cover loaded above, which the image cache keeps.
		answer("{\"status\":1,\"data\":[{\"user\":{\"avatar\":\"http://localhost:8080/files/cover.png\"}}]}");
		int comments = R.id.listView_film_comment;
		try {
			click(mv, R.id.mv_radio1);
			// The wait requires the avatar to have replaced user_hand before the answer is
			// restored.
			waitFor(() -> rows(mv, comments) == 1 && pic(mv, comments, R.id.imageView_mv_comment_hand) != R.drawable.user_hand);
		} finally {
			restore();
		}
		// The refreshed first row must show user_hand, not the avatar the reused row view held
		// before.
		pullToRefresh(mv, comments);
		waitFor(() -> rows(mv, comments) == 2);
		assertEquals(R.drawable.user_hand, pic(mv, comments, R.id.imageView_mv_comment_hand));
	}
}
