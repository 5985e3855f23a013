package com.welrotix.googgossip;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class HomeTest extends AppTestBase {

	@Test
	public void startShowsFirstPageOfHeadlines() throws Exception {
		final Activity home = launch().get();
		waitFor(() -> rows(home, R.id.listView_fragment_home) > 0);
		assertEquals(10, rows(home, R.id.listView_fragment_home));
	}
}
