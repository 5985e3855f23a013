/*
 * Builds a ProgressDialog with a loading message but does not show it, so the caller must call
 * show and later dismiss.
 */
package com.welrotix.googgossip.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络数据加载对话框
 */
public class Progress {

	public static ProgressDialog getProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中...");
		return progressDialog;
	}
}
