/*
 * Same rows as Fragment1Adapter, but a click opens EntertainmentActivity with the row's id as the
 * "id" extra.
 */
package com.welrotix.googgossip.adapter;

import android.content.Context;

import com.welrotix.googgossip.UV.EntertainmentActivity;

/**
 * 视频新闻列表的 Adapter：点击一行打开新闻详情（EntertainmentActivity）
 */
public class Fragment2Adapter extends Fragment1Adapter {

	public Fragment2Adapter(Context context) {
		super(context, EntertainmentActivity.class);
	}
}
