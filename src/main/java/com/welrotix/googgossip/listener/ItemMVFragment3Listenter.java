/*
 * Click listener that hands a fixed video URL to whichever installed app can view video/mp4.
 */
package com.welrotix.googgossip.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 相关音乐一行的点击：调用系统播放器播放
 */
public class ItemMVFragment3Listenter implements View.OnClickListener {
	private Context context;
	private String url;

	public ItemMVFragment3Listenter(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.parse accepts any string; if no app handles the type, startActivity throws
		// ActivityNotFoundException.
		intent.setDataAndType(Uri.parse(url), "video/mp4");
		context.startActivity(intent);
	}
}
