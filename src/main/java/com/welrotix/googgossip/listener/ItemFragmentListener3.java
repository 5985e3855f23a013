/*
 * Click listener that opens MVActivity for one music id, fixed at construction and passed as the
 * "id" extra.
 */
package com.welrotix.googgossip.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welrotix.googgossip.UV.MVActivity;

/**
 * 音乐列表一行的点击：打开 MV 详情
 */
public class ItemFragmentListener3 implements View.OnClickListener {
	private Context context;
	private int id;

	public ItemFragmentListener3(Context context, int id) {
		this.context = context;
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, MVActivity.class);
		// MVActivity must read the id under this same key.
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
}
