/*
 * Fills a detail view from the music entry in the host MVActivity's roodDataMVDetail and offers
 * three actions: share, add to favourites and comment. Sharing limits a Umeng controller to WeChat
 * and WeChat Circle, then sets the title, cover image and link before it opens the share panel.
 * Adding to favourites posts the music id with a Basic Authorization token to
 * user/favorite/add/music. It turns the reply status into a message for the handler, and keeps the
 * parsed reply in roodDataKeep for the handler to read. The comment action passes the music id,
 * the comment/send/music path and the same handler to a CommentPopupWindow. The handler also
 * reacts to codes 1991 to 1993.
 */
package com.welrotix.googgossip.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.UV.MVActivity;
import com.welrotix.googgossip.application.MyApplication;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodDataKeep;
import com.welrotix.googgossip.util.CommentPopupWindow;
import com.welrotix.googgossip.util.Progress;
import com.gb.networkpackage.network.constant.HttpDataReturn;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 内容
 */
public class MV1Fragment extends Fragment implements OnClickListener {
	/**
	 * Every value this fragment shows or sends comes from this activity's roodDataMVDetail. The
	 * cast requires the fragment to be hosted by an MVActivity.
	 */
	private MVActivity mv;
	private TextView keep;
	private TextView shear;
	private TextView comment;
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private RoodDataKeep roodDataKeep;
	private ProgressDialog progressDialog;
	/**
	 * These codes share one switch with 3, SYS_FAIL and 1991 to 1993, so any new code must differ
	 * from all of them.
	 */
	private final int KEEP_SUCCESS = 55;
	private final int KEEP_FAIL = 56;
	private MyApplication myApplication = null;
	private boolean shareListenerRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mv = (MVActivity) getActivity();
		myApplication = (MyApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_mv1, container, false);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		// The music entry must already be loaded in the activity when this view is created,
		// because every field is read straight from it.
		textView1.setText(mv.roodDataMVDetail.getMusic().getTitle());
		TextView textView_author = (TextView) view
				.findViewById(R.id.textView_author);
		textView_author.setText(mv.roodDataMVDetail.getMusic().getAuthor());
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		textView2.setText("播放：" + mv.roodDataMVDetail.getMusic().getView_count());
		TextView textView3 = (TextView) view.findViewById(R.id.textView3);
		textView3
				.setText(Html.fromHtml(mv.roodDataMVDetail.getMusic().getSummary()));
		shear = (TextView) view.findViewById(R.id.shear);
		shear.setOnClickListener(this);
		keep = (TextView) view.findViewById(R.id.keep);
		keep.setOnClickListener(this);
		comment = (TextView) view.findViewById(R.id.comment);
		comment.setOnClickListener(this);
		progressDialog = Progress.getProgressDialog(getActivity());
		// Sina and Tencent are taken off the panel, leaving the WeChat entries added next. This
		// runs each time the view is created.
		mController.getConfig().removePlatform(SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT);
		addWXPlatform();
		return view;
	}

	private void addWXPlatform() {
		String appId = Config.appId;
		String appSecret = Config.appSecret;
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId, appSecret);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId,
				appSecret);
		// It uses the same app id and secret as the first handler; setToCircle(true) makes this
		// one the Circle target.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	private void setShareContent() {
		// The content is rebuilt on every share tap from the current music entry. The cover URL
		// serves as both the image and the target link of each share.
		UMImage urlImage = new UMImage(getActivity(), mv.roodDataMVDetail
				.getMusic().getVideo_info().getCover_url());
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent
				.setShareContent(mv.roodDataMVDetail.getMusic().getTitle());
		weixinContent.setTitle(mv.roodDataMVDetail.getMusic().getTitle());
		weixinContent
				.setTargetUrl(mv.roodDataMVDetail.getMusic().getVideo_info()
						.getCover_url());
		weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia
				.setShareContent(mv.roodDataMVDetail.getMusic().getTitle());
		circleMedia.setTitle(mv.roodDataMVDetail.getMusic().getTitle());
		circleMedia.setShareImage(urlImage);
		circleMedia.setTargetUrl(mv.roodDataMVDetail.getMusic()
				.getVideo_info().getCover_url());
		mController.setShareMedia(circleMedia);
		// The controller is shared and keeps every listener it is given, so the listener is
		// registered on the first share only, not on every tap.
		if (shareListenerRegistered) {
			return;
		}
		shareListenerRegistered = true;
		mController.registerListener(new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				Toast.makeText(getActivity(), "share start...",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				String showText = "";
				// 200 marks success. Any other code is shown with its number appended, so 500
				// appears as "分享失败 : error code : 500".
				if (eCode == 200) {
					showText = "分享成功";
				} else {
					showText = "分享失败 : error code : " + eCode;
				}
				Toast.makeText(getActivity(), showText, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.shear:
			setShareContent();
			mController.openShare(getActivity(), false);
			break;
		case R.id.keep:
			// When the user is not logged in, only a toast appears; no request is sent and no
			// progress dialog is shown.
			if (!myApplication.isLogin()) {
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
			} else {
				progressDialog.show();
				keep(mv.roodDataMVDetail.getMusic().getId());
			}
			break;
		case R.id.comment:
			CommentPopupWindow.getInstance(getActivity())
					.setPramId(mv.roodDataMVDetail.getMusic().getId(),
							"comment/send/music")
					.setPramHandler(handler)
					.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	public void keep(final int music_id) {
		com.lidroid.xutils.http.RequestParams params = new RequestParams();
		// The token kept by MyApplication is sent as a Basic Authorization header.
		params.addHeader("Authorization", "Basic "
				+ myApplication.getToken());
		// This is whole seconds since the epoch. The same value is sent as time and signed by
		// Config.getSign, so the two always match.
		final long time = System.currentTimeMillis() / 1000;
		params.addBodyParameter("time", time + "");
		params.addBodyParameter("sign", Config.getSign(time));
		params.addBodyParameter("music_id", music_id + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.API + "user/favorite/add/music",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						System.out.println(responseInfo.result);
						Gson mgson = new Gson();
						Message msg = new Message();
						try {
							// The reply is stored in the field, not in the message, because
							// handler case 3 reads its text from there. The field is assigned
							// before sendMessage is called.
							roodDataKeep = mgson.fromJson(responseInfo.result,
									RoodDataKeep.class);
							// DATA_SUCCESS maps to KEEP_SUCCESS, -1 to KEEP_FAIL, and 0 to code 3,
							// which shows the server's text. Any other status sends no message, so
							// the dismissed dialog is the only sign the request ended.
							if (HttpDataReturn.DATA_SUCCESS == roodDataKeep.getStatus()) {
								msg.what = KEEP_SUCCESS;
								handler.sendMessage(msg);
							} else if (-1 == roodDataKeep.getStatus()) {
								msg.what = KEEP_FAIL;
								handler.sendMessage(msg);
							} else if (roodDataKeep.getStatus() == 0) {
								msg.what = 3;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							// A reply that cannot be parsed, or one that parses to null and then
							// throws at getStatus, is reported to the user as a network problem.
							msg.what = HttpDataReturn.SYS_FAIL;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure is only printed and the dialog dismissed; the user
						// gets no toast.
						System.out.println(error.getExceptionCode() + ":" + msg);
						progressDialog.dismiss();
					}
				});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KEEP_SUCCESS:
				Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case KEEP_FAIL:
				Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getActivity(), roodDataKeep.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case HttpDataReturn.SYS_FAIL:
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
			case 1991:
				// After a successful submission, this takes the popup from getInstance and clears
				// its editText1 before it confirms with a toast.
				CommentPopupWindow wind = CommentPopupWindow
						.getInstance(getActivity());
				wind.editText1.setText("");
				Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
				break;
			// Codes 1992 and 1993 show the same failure toast.
			case 1992:
				Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
				break;
			case 1993:
				Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
