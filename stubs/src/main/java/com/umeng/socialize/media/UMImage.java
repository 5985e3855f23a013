// Stand-in for the Umeng social SDK: an image to share, by its url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
