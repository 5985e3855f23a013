/*
 * Fragment1Adapter unchanged: a click on a row opens FilmActivity with the row's id.
 */
package com.welrotix.googgossip.adapter;

import android.content.Context;

/**
 * 热播列表的 Adapter：点击一行打开视频详情（FilmActivity）
 */
public class Fragment4Adapter extends Fragment1Adapter {

	public Fragment4Adapter(Context context) {
		super(context);
	}
}
