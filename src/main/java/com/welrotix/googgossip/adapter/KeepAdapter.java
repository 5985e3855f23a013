/*
 * Passes a null screen, so no click listener is ever set on its rows.
 */
package com.welrotix.googgossip.adapter;

import android.content.Context;

/**
 * 我的收藏的 Adapter：一行显示封面、标题和更新时间，点击不打开界面
 */
public class KeepAdapter extends Fragment1Adapter {

	public KeepAdapter(Context context) {
		super(context, null);
	}
}
