/*
 * Drives the video-news detail screen and its comment list against the local server on port 8080.
 * One test starts on the home screen's second tab and opens a detail. There it plays and shares
 * the detail and sends a comment after logging in, then likes, pages and refreshes that comment in
 * the list. The others open the screens directly by id to check an empty list, a failed detail
 * load, paging past one page, and a page asked for after a failed first load.
 */
package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welrotix.googgossip.UV.EntertainmentActivity;
import com.welrotix.googgossip.UV.EntertainmentCommentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the news detail and its comment list. */
public class EntertainmentTest extends AppTestBase {

	@Test
	public void newsDetailPlaysSharesCommentsAndOpensTheCommentList() throws Exception {
		Activity home = launch();
		click(home, R.id.radioButton2);
		waitFor(() -> rows(home, R.id.listView_fragment_home) > 0);
		row(home, R.id.listView_fragment_home, 0).findViewById(R.id.item_video_layout).performClick();
		Activity news = follow(home, EntertainmentActivity.class);
		// The title is filled in only when the detail comes back, so its text is the sign that
		// loading is done.
		waitFor(() -> text(news, R.id.textView3).length() > 0);
		String title = text(news, R.id.textView3);
		assertTrue(text(news, R.id.textView2).startsWith("发布于："));
		assertEquals("0", text(news, R.id.textView1));
		click(news, R.id.button1);
		assertPlays(news);
		click(news, R.id.imageButton1);
		// Index 1 picks the second share item; the subject handed to the share sheet must be the
		// detail's title.
		assertEquals(title, share(news, 1).getStringExtra(Intent.EXTRA_SUBJECT));

		// Content is checked before login: an empty box gives the fill-in toast, and a filled one
		// without a login gives the login toast.
		click(news, R.id.button2);
		assertEquals("请填写内容", toast());
		type(news, R.id.editText1, "不错");
		click(news, R.id.button2);
		assertEquals("请登录", toast());
		login();
		click(news, R.id.button2);
		waitFor(() -> "提交成功".equals(toast()));
		// A sent comment empties the box.
		assertEquals("", text(news, R.id.editText1));

		click(news, R.id.imageButton2);
		Activity comments = follow(news, EntertainmentCommentActivity.class);
		// The list should hold just the comment sent above.
		waitFor(() -> rows(comments, R.id.listView_film_comment) == 1);
		assertEquals("不错", ((TextView) row(comments, R.id.listView_film_comment, 0)
				.findViewById(R.id.item_fragment_film2_comment)).getText());
		row(comments, R.id.listView_film_comment, 0).findViewById(R.id.button_click_a_like).performClick();
		// One like raises the count to 1; a second like on the same comment is refused with a
		// toast instead.
		waitFor(() -> "1".equals(((TextView) row(comments, R.id.listView_film_comment, 0).findViewById(R.id.like_count)).getText()));
		row(comments, R.id.listView_film_comment, 0).findViewById(R.id.button_click_a_like).performClick();
		waitFor(() -> "您已经点过赞啦".equals(toast()));
		// The single row fits in one page, so asking for the next page gives the no-more toast,
		// and a refresh brings back the same one row.
		scrollToEnd(comments, R.id.listView_film_comment);
		waitFor(() -> "没有更多的内容".equals(toast()));
		pullToRefresh(comments, R.id.listView_film_comment);
		waitFor(() -> rows(comments, R.id.listView_film_comment) == 1);
		click(comments, R.id.simple_title_button_back);
		assertTrue(comments.isFinishing());
	}

	@Test
	public void commentListWithoutCommentsShowsNoData() throws Exception {
		Activity comments = open(new Intent(RuntimeEnvironment.getApplication(), EntertainmentCommentActivity.class)
				.putExtra("id", 51));
		waitFor(() -> comments.findViewById(R.id.lay_not_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, comments.findViewById(R.id.listView_film_comment).getVisibility());
	}

	@Test
	public void playAndShareWaitForTheDetailAndALikeReloadsFromPageOne() throws Exception {
		// Every request gets a failure status, so the detail never loads and its message is
		// toasted.
		answer("{\"status\":-1,\"message\":\"坏\"}");
		Activity news = open(new Intent(RuntimeEnvironment.getApplication(), EntertainmentActivity.class).putExtra("id", 2));
		waitFor(() -> "坏".equals(toast()));
		// Play and share start no activity while no detail has loaded.
		click(news, R.id.button1);
		click(news, R.id.imageButton1);
		assertEquals(null, shadowOf(news).getNextStartedActivity());
		// Restarting the server clears its state, so the user logs in again below.
		restore();

		login();
		// Eleven comments are one more than the first page's ten rows, so the list shows 10 and a
		// scroll to the end appends the eleventh.
		for (int i = 0; i < 11; i++) {
			ShadowToast.reset();
			type(news, R.id.editText1, "评论" + i);
			click(news, R.id.button2);
			waitFor(() -> "提交成功".equals(toast()));
		}
		click(news, R.id.imageButton2);
		Activity comments = follow(news, EntertainmentCommentActivity.class);
		int list = R.id.listView_film_comment;
		waitFor(() -> rows(comments, list) == 10);
		scrollToEnd(comments, list);
		waitFor(() -> rows(comments, list) == 11);
		list(comments, list).setSelection(0);
		// row() gives null until the top row is laid out again after the jump.
		waitFor(() -> row(comments, list, 0) != null);
		row(comments, list, 0).findViewById(R.id.button_click_a_like).performClick();
		waitFor(() -> "1".equals(((TextView) row(comments, list, 0).findViewById(R.id.like_count)).getText()));
		// A like reloads the list from page one, which drops the appended row and leaves 10; the
		// next scroll must then ask for page two again.
		assertEquals(10, rows(comments, list));
		scrollToEnd(comments, list);
		waitFor(() -> rows(comments, list) == 11);
	}

	@Test
	public void commentPageAfterAFailedFirstLoadIsShown() throws Exception {
		// With no server, the first load fails with the network toast.
		answer(null);
		Activity comments = open(new Intent(RuntimeEnvironment.getApplication(), EntertainmentCommentActivity.class)
				.putExtra("id", 50));
		waitFor(() -> "请检查网络连接".equals(toast()));
		restore();
		// After the failed first load, a scroll to the end must still show the page that comes
		// back, here a one-comment answer.
		answer("{\"status\":1,\"data\":[{\"content\":\"迟\",\"user\":{}}]}");
		scrollToEnd(comments, R.id.listView_film_comment);
		waitFor(() -> rows(comments, R.id.listView_film_comment) == 1);
		restore();
	}
}
