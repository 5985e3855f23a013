/*
 * Click listener that posts a like for one comment to comment/like, signing the request with the
 * current time. It reports the parsed status to the Handler given at construction.
 */
package com.welrotix.googgossip.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welrotix.googgossip.application.MyApplication;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.BaseBean;
import com.gb.networkpackage.network.constant.HttpDataReturn;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 评论点赞：结果以 2333（成功）/ 2334（失败）/ 2335（已赞过）发给 Handler
 */
public class ItemClickALike implements View.OnClickListener {
	private Context context;
	private int commentId;
	private Handler handler;

	public ItemClickALike(Context context, int commentId, Handler handler) {
		this.context = context;
		this.commentId = commentId;
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		MyApplication myApplication = (MyApplication) context.getApplicationContext();
		RequestParams params = new RequestParams();
		// The token comes from MyApplication, looked up through the context on each click, so it
		// reflects the session at click time.
		params.addHeader("Authorization", "Basic " + myApplication.getToken());
		// Seconds since the epoch. This same value is sent as time and fed to Config.getSign, so
		// the two must never be taken separately.
		long time = System.currentTimeMillis() / 1000;
		params.addBodyParameter("time", time + "");
		params.addBodyParameter("sign", Config.getSign(time));
		params.addBodyParameter("comment_id", commentId + "");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Config.API + "comment/like", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Message msg = new Message();
						try {
							BaseBean result = new Gson().fromJson(responseInfo.result, BaseBean.class);
							if (HttpDataReturn.DATA_SUCCESS == result.getStatus()) {
								msg.what = 2333;
							} else if (-1 == result.getStatus()) {
								msg.what = 2334;
							} else if (result.getStatus() == 0) {
								msg.what = 2335;
							} else {
								// Any status other than success, -1 or 0 leaves without sending,
								// so the Handler receives nothing.
								return;
							}
						} catch (Exception e) {
							// A parse error, or a null result that makes getStatus throw, reaches
							// the Handler as SYS_FAIL.
							msg.what = HttpDataReturn.SYS_FAIL;
						}
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure is only printed; the Handler gets no message.
						System.out.println(error.getExceptionCode() + ":" + msg);
					}
				});
	}
}
