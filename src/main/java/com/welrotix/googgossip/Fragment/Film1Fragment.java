/*
 * A fragment that shows the title, play count and HTML summary of the video held by the host
 * FilmActivity, with three actions: share to WeChat chats or moments through the social SDK, add
 * the video to favorites, and open a comment popup. onCreateView must run before any tap, because
 * it sets the activity, application and progress dialog references and registers the WeChat
 * platforms. The favorite request and the comment popup report back as Messages to the handler
 * field. The handler turns those Messages into toasts on the UI thread.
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
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.UV.FilmActivity;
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

public class Film1Fragment extends Fragment implements View.OnClickListener {
	private ProgressDialog progressDialog;
	private TextView shear, keep, comment;
	private FilmActivity fm;
	private RoodDataKeep roodDataKeep;
	/**
	 * Message codes the favorite callback sends for status 1 and -1. The handler matches them with
	 * its 1991 to 1993 cases.
	 */
	private final int KEEP_SUCCESS = 55;
	private final int KEEP_FAIL = 56;
	/**
	 * Obtained under the descriptor "com.umeng.share" when the fragment is constructed, so share
	 * content and listeners are set on that controller.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private MyApplication myApplication = null;
	/**
	 * Lives per fragment instance, so a newly created fragment registers its own listener again.
	 */
	private boolean shareListenerRegistered = false;

	/**
	 * Created with the fragment on the main thread, so network callbacks reach the UI through
	 * sendMessage. 1991 to 1993 arrive through the handler given to CommentPopupWindow.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KEEP_SUCCESS:
				Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();

				break;
			case KEEP_FAIL:
				Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();

				break;
			case 1991:
				CommentPopupWindow.getInstance(getActivity()).editText1
						.setText("");
				Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();

				break;
			
			case 1992:
				Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
				break;
			case 1993:
				Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be FilmActivity, and roodDataFilm with its data must
		// already be loaded, since every view below dereferences it.
		fm = (FilmActivity) getActivity();
		myApplication = (MyApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_film1, container, false);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		textView1.setText(fm.roodDataFilm.getData().getTitle());
		TextView textView2 = (TextView) view.findViewById(R.id.textView2);
		textView2.setText("播放：" + fm.roodDataFilm.getData().getView_count());
		TextView textView3 = (TextView) view.findViewById(R.id.textView3);
		// Html.fromHtml turns the summary's markup into styled text instead of showing the tags.
		textView3
				.setText(Html.fromHtml(fm.roodDataFilm.getData().getSummary()));
		shear = (TextView) view.findViewById(R.id.shear);
		shear.setOnClickListener(this);
		keep = (TextView) view.findViewById(R.id.keep);
		keep.setOnClickListener(this);

		comment = (TextView) view.findViewById(R.id.comment);
		comment.setOnClickListener(this);

		progressDialog = Progress.getProgressDialog(getActivity());
		// Takes the Sina and Tencent platforms off the share panel before the WeChat handlers are
		// added.
		mController.getConfig().removePlatform(SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT);
		// Runs on every view creation, so a recreated view registers the WeChat handlers again.
		addWXPlatform();

		return view;
	}

	/**
	 * Registers two WeChat handlers with the same app id and secret. The second is switched to
	 * moments by setToCircle(true), so both targets appear in the share panel.
	 */
	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		String appId = Config.appId;
		String appSecret = Config.appSecret;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId,
				appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	// 配置分享内容
	private void setShareContent() {
		// Both share contents use the video title as text and title. They use the cover URL both
		// as the image and as the link the share opens.
		UMImage urlImage = new UMImage(getActivity(), fm.roodDataFilm.getData()
				.getVideo_info().getCover_url());

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(fm.roodDataFilm.getData().getTitle());
		weixinContent.setTitle(fm.roodDataFilm.getData().getTitle());
		weixinContent.setTargetUrl(fm.roodDataFilm.getData().getVideo_info()
				.getCover_url());
		weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(fm.roodDataFilm.getData().getTitle());
		circleMedia.setTitle(fm.roodDataFilm.getData().getTitle());
		circleMedia.setShareImage(urlImage);
		circleMedia.setTargetUrl(fm.roodDataFilm.getData().getVideo_info()
				.getCover_url());
		mController.setShareMedia(circleMedia);

		// The share listener is registered once, on the first tap, so taps do not pile up listeners.
		if (shareListenerRegistered) return;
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
				if (eCode == 200) {
					Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(), "分享失败 : error code : " + eCode,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The share content is rebuilt from the current video on each share tap, then the panel
		// opens.
		switch (view.getId()) {
		case R.id.shear:
			setShareContent();
			// 打开分享面板
			mController.openShare(getActivity(), false);
			break;

		case R.id.keep:	
			// Without login, only a toast is shown and no request is sent. The progress dialog is
			// shown only when a request goes out, and the callbacks dismiss it.
			if (!myApplication.isLogin()) {
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();

			} else {
				progressDialog.show();
				keep(fm.roodDataFilm.getData().getId());
			}
			
			break;

		case R.id.comment:
			// The popup comes from getInstance and its setters chain. It receives the video id,
			// the endpoint path and this fragment's handler, then opens anchored at the bottom
			// center of the screen.
			CommentPopupWindow.getInstance(getActivity())
					.setPramId(fm.roodDataFilm.getData().getId(),
							"comment/send/video").setPramHandler(handler)
					.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Posts to Config.API plus "user/favorite/add/video" with a Basic Authorization header built
	 * from the stored token. The body carries a time in seconds, a sign computed by Config.getSign
	 * from that same time, and the video id. For example, 12345678 ms gives time 12345, and that
	 * value is sent and signed.
	 */
	public void keep(int video_id) {
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", "Basic " + myApplication.getToken());
		long time = System.currentTimeMillis() / 1000;

		params.addBodyParameter("time", time + "");
		params.addBodyParameter("sign", Config.getSign(time));
		params.addBodyParameter("video_id", video_id + "");

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, Config.API
				+ "user/favorite/add/video", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed before parsing, so the dialog closes for every server reply,
						// including one that fails to parse.
						progressDialog.dismiss();
						System.out.println(responseInfo.result);
						Gson mgson = new Gson();
						Message msg = new Message();
						try {
							roodDataKeep = mgson.fromJson(responseInfo.result,
									RoodDataKeep.class);
							// Only status 1 and -1 produce a toast. Status 0 sends what 3 and a
							// parse failure sends SYS_FAIL; this handler has no case for either, so
							// nothing is shown.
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
							msg.what = HttpDataReturn.SYS_FAIL;
							handler.sendMessage(msg);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure only logs and closes the dialog. No Message is sent,
						// so no toast appears.
						System.out.println(error.getExceptionCode() + ":" + msg);
						progressDialog.dismiss();
					}
				});
	}

}
