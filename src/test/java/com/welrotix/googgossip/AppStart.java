package com.welrotix.googgossip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, Robolectric (README): launches the manifest's MAIN/LAUNCHER activity
 * against the running stand-in server, waits for the first list, prints its rows and saves a
 * screenshot to target/home.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		final Activity home = AppTestBase.launch();
		AppTestBase.waitFor(() -> AppTestBase.rows(home, R.id.listView_fragment_home) > 0);
		ListView list = AppTestBase.list(home, R.id.listView_fragment_home);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_video_title);
			TextView time = (TextView) list.getChildAt(i).findViewById(R.id.item_video_time);
			if (title != null) {
				System.out.println(title.getText() + "  " + time.getText());
			}
		}
		Bitmap bitmap = AppTestBase.draw(home);
		try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/home.png");
	}
}
