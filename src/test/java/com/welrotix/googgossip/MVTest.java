package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welrotix.googgossip.UV.MVActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 12: the MV detail and its three tabs. */
public class MVTest extends AppTestBase {

	@Test
	public void musicRowOpensMvThatPlaysSharesKeepsAndComments() throws Exception {
		Activity home = launch();
		click(home, R.id.radioButton3);
		waitFor(() -> rows(home, R.id.listView_fragment_home) > 0);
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
	}
}
