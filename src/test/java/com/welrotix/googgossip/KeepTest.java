/*
 * Checks the favourites screen against the server. It covers the empty state for a new user, the
 * order and paging of twelve kept videos, and the screen's behaviour when its request is never
 * answered or fails at first. The favourites are created through Film1Fragment.keep on a film
 * screen, so the list has known contents.
 */
package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.welrotix.googgossip.Fragment.Film1Fragment;
import com.welrotix.googgossip.UV.FilmActivity;
import com.welrotix.googgossip.UV.KeepActivity;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the user's favourites, refreshed and paged. */
public class KeepTest extends AppTestBase {

	@Test
	public void keptVideosShowNewestFirstWithMorePages() throws Exception {
		login();
		Activity keep = open(new Intent(RuntimeEnvironment.getApplication(), KeepActivity.class));
		// A fresh login has nothing kept yet, so the empty-state layout must appear before any
		// video is kept.
		waitFor(() -> keep.findViewById(R.id.lay_not_data).getVisibility() == View.VISIBLE);

		FragmentActivity film = (FragmentActivity) open(new Intent(RuntimeEnvironment.getApplication(), FilmActivity.class)
				.putExtra("id", 1));
		waitFor(() -> view(film, R.id.keep) != null);
		Film1Fragment details = (Film1Fragment) film.getSupportFragmentManager().getFragments().get(0);
		// Keeps ids 1 to 12, resetting toasts each time so the next wait sees only the new 收藏成功.
		// Twelve items give one full page of ten plus two rows on page two.
		for (int id = 1; id <= 12; id++) {
			details.keep(id);
			waitFor(() -> "收藏成功".equals(toast()));
			ShadowToast.reset();
		}

		Activity kept = open(new Intent(RuntimeEnvironment.getApplication(), KeepActivity.class));
		waitFor(() -> rows(kept, R.id.listView_keep_data) == 10);
		// Row 0 must be the video kept last, so the list runs newest first.
		assertEquals("纪录片聚焦非遗手艺人", ((TextView) row(kept, R.id.listView_keep_data, 0)
				.findViewById(R.id.item_video_title)).getText());
		scrollToEnd(kept, R.id.listView_keep_data);
		waitFor(() -> rows(kept, R.id.listView_keep_data) == 12);
		scrollToEnd(kept, R.id.listView_keep_data);
		// With all twelve rows loaded, a further scroll finds nothing and only shows the end
		// toast.
		waitFor(() -> "没有更多的内容".equals(toast()));
		pullToRefresh(kept, R.id.listView_keep_data);
		// A pull-down drops page two and reloads the first ten.
		waitFor(() -> rows(kept, R.id.listView_keep_data) == 10);
	}

	@Test
	public void leavingBeforeTheListComesClosesTheProgressDialog() throws Exception {
		answer(null);
		// A server that takes the request and never answers.
		try (ServerSocket silent = new ServerSocket(8080)) {
			ActivityController<KeepActivity> keep = Robolectric.buildActivity(KeepActivity.class).setup();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			keep.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		restore();
	}

	@Test
	public void aPageAfterAFailedFirstLoadIsShown() throws Exception {
		answer(null);
		Activity keep = open(new Intent(RuntimeEnvironment.getApplication(), KeepActivity.class));
		waitFor(() -> "请检查网络连接".equals(toast()));
		restore();
		// After the first load failed, a scroll to the end must still fetch this one-row answer
		// and show it.
		answer("{\"status\":1,\"data\":[{\"title\":\"存\",\"video_info\":{}}]}");
		scrollToEnd(keep, R.id.listView_keep_data);
		waitFor(() -> rows(keep, R.id.listView_keep_data) == 1);
		restore();
	}
}
