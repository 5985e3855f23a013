/*
 * Comment popup window. getInstance keeps one window per Context, setPramId sets the target id and
 * API path, and setPramHandler sets where results go. The send button checks the input and the
 * login state before posting a signed comment. The response status maps to a message code for that
 * Handler, while network failures are only printed.
 */
package com.welrotix.googgossip.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.application.MyApplication;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodDataVideoComment;
import com.gb.networkpackage.network.constant.HttpDataReturn;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 写评论的弹出框：同一个界面共用一个，结果以 1991 / 1992 / 1993 发给 setPramHandler 给的 Handler
 */
public class CommentPopupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Shared across calls and replaced whenever a different Context asks, so each caller gets a
	 * window bound to its own Context; the old window is simply dropped.
	 */
	private static CommentPopupWindow instance;

	public EditText editText1;
	private Context context;
	private MyApplication myApplication;
	private Handler handler;
	private int id;// 评论对象的 id
	private String path;// 提交评论的接口

	public static CommentPopupWindow getInstance(Context context) {
		// Contexts are compared by identity, so a new instance of the same activity also gets a
		// new window, with empty text and no id, path or handler set.
		if (instance == null || instance.context != context) {
			instance = new CommentPopupWindow(context);
		}
		return instance;
	}

	private CommentPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_comment, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		myApplication = (MyApplication) context.getApplicationContext();
		setBackgroundDrawable(new ColorDrawable(0xffffffff));// 点击外部关闭
		editText1 = (EditText) getContentView().findViewById(R.id.editText1);
		getContentView().findViewById(R.id.button_send_comment).setOnClickListener(this);
	}

	/**
	 * Must be called before a send. The path is appended to Config.API and the id is sent as
	 * commentable_id; if this is not called, they stay null and 0.
	 */
	public CommentPopupWindow setPramId(int id, String path) {
		this.id = id;
		this.path = path;
		return this;
	}

	public CommentPopupWindow setPramHandler(Handler handler) {
		this.handler = handler;
		return this;
	}

	@Override
	public void onClick(View v) {
		String con = editText1.getText().toString().trim();
		// The trimmed text is checked, so whitespace alone counts as empty.
		if ("".equals(con)) {
			Toast.makeText(context, "请填写内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!myApplication.isLogin()) {
			Toast.makeText(context, "请登录", Toast.LENGTH_SHORT).show();
			return;
		}
		// Sends the logged-in user's name as the title and a reply_id of 0. This needs getRoodData
		// to be set whenever the login flag is.
		sendComment(myApplication.getRoodData().getData().getName(), con, id, 0);
	}

	// 提交评论，同 EntertainmentActivity.sendComment
	private void sendComment(String title, String content, int commentable_id, int reply_id) {
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "Basic " + myApplication.getToken());
		long time = System.currentTimeMillis() / 1000;
		params.addBodyParameter("time", time + "");
		params.addBodyParameter("sign", Config.getSign(time));
		params.addBodyParameter("title", title);
		params.addBodyParameter("content", content);
		params.addBodyParameter("commentable_id", commentable_id + "");
		params.addBodyParameter("reply_id", reply_id + "");
		// The handler is captured now, so a later setPramHandler call on the shared window does
		// not redirect this response.
		final Handler target = handler;
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Config.API + path, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
						try {
							RoodDataVideoComment roodDataVideoComment = new Gson().fromJson(
									responseInfo.result, RoodDataVideoComment.class);
							if (HttpDataReturn.DATA_SUCCESS == roodDataVideoComment.getStatus()) {
								msg.what = 1991;
							} else if (-1 == roodDataVideoComment.getStatus()) {
								msg.what = 1992;
							} else if (roodDataVideoComment.getStatus() == 0) {
								msg.what = 1993;
							} else {
								// Unknown statuses send nothing.
								return;
							}
						} catch (Exception e) {
							// Parse failures, including a null result, reach the handler as
							// SYS_FAIL.
							msg.what = HttpDataReturn.SYS_FAIL;
						}
						target.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error.getExceptionCode() + ":" + msg);
					}
				});
	}
}
