/*
 * Shows the detail screen for one video, whose id comes from the launching intent, and lets the
 * user play, share or comment on it. Each onResume shows the progress dialog and posts a signed
 * request to video/detail. The callback parses the JSON into roodDataFilm and posts a code to the
 * shared handler, which fills the views. Comment submissions take the same path through
 * sendComment, using codes 1991 to 1993 so one handler can serve both replies. Sharing and
 * playback read roodDataFilm, so onClick ignores them until a reply with data has been parsed.
 */
package com.welrotix.googgossip.UV;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.application.MyApplication;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodDataFilm;
import com.welrotix.googgossip.data.bean.RoodDataVideoComment;
import com.welrotix.googgossip.util.Progress;
import com.gb.networkpackage.network.constant.HttpDataReturn;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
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
 * The activity is its own click listener. initUI registers it on the back, play, share,
 * comment-list and send buttons, and onClick dispatches on the view id.
 */
public class EntertainmentActivity extends Activity implements
		View.OnClickListener {
	// 首先在您的Activity中添加如下成员变量
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * initUI creates this dialog and onResume shows it. Every success and failure callback of both
	 * requests dismisses it.
	 */
	private ProgressDialog progressDialog;

	private TextView textView3;
	private TextView textView2;
	/**
	 * Built once in initUI and reused each time a successful detail reply loads the cover image.
	 */
	private DisplayImageOptions options;
	private TextView textView1;
	private ImageView imageView1;
	private ImageButton button1;
	private ImageButton imageButton2;
	private Button button2;
	private EditText editText1;
	private ImageButton imageButton1;
	private TextView entertainment_text;
	private ImageButton button_back;

	private MyApplication myApplication = null;
	/**
	 * Replaced by every reply that parses, whatever its status. The handler and the share and play
	 * buttons therefore see whichever reply came last.
	 */
	public RoodDataFilm roodDataFilm;

	/**
	 * Video id from the intent extra "id", or 0 when it is absent. It is sent as the detail
	 * request's id and the comment's commentable_id, and it is handed on to the comment list.
	 */
	private int id;
	/**
	 * Only the status checks in sendComment's callback read this reply; the handler does not.
	 */
	private RoodDataVideoComment roodDataVideoComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entertainment);
		// initUI looks views up with findViewById, so it must run after setContentView. It also
		// creates progressDialog, which onResume shows without a null check.
		initUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The detail is fetched again on every resume, so returning from another screen reloads
		// it, comment count included. The request's callbacks dismiss the dialog shown here.
		progressDialog.show();
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request may still be pending: close its dialog so its window does not leak.
		progressDialog.dismiss();
	}

	private void initUI() {
		myApplication = (MyApplication) getApplication();

		id = getIntent().getIntExtra("id", 0);
		button_back = (ImageButton) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView1 = (TextView) findViewById(R.id.textView1);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		button1 = (ImageButton) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		imageButton2 = (ImageButton) findViewById(R.id.imageButton2);
		imageButton2.setOnClickListener(this);
		imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		imageButton1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		editText1 = (EditText) findViewById(R.id.editText1);
		entertainment_text = (TextView) findViewById(R.id.entertainment_text);

		// Must exist before onResume runs, because onResume calls show on it directly.
		progressDialog = Progress.getProgressDialog(this);

		// One placeholder drawable is used for loading, an empty URI and a failure. Images are
		// cached in memory and on disk, decoded as RGB_565 and faded in over 1500 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loding_pic)
				.showImageForEmptyUri(R.drawable.loding_pic)
				.showImageOnFail(R.drawable.loding_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(1500)).build(); // 设置图片显示方式

		// 移除第三方平台

		mController.getConfig().removePlatform(SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT);
		// 根据需要添加微信平台
		addWXPlatform();

	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		String appId = Config.appId;
		String appSecret = Config.appSecret;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		// Registers the WeChat chat handler with the share SDK's config, which openShare later
		// uses.
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		// The second handler differs from the first only in setToCircle(true), which makes it
		// target WeChat Moments; both use the same appId and appSecret.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 分享的具体内容设置
	 */
	private void setShareContent() {

		// Needs a finished detail load; onClick checks roodDataFilm and its data first.
		UMImage urlImage = new UMImage(this, roodDataFilm.getData()
				.getVideo_info().getCover_url());

		// The chat content here and the Moments content below get the same title, text, image and
		// target URL. The target URL is the cover image URL, not the video URL.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(roodDataFilm.getData().getTitle());
		weixinContent.setTitle(roodDataFilm.getData().getTitle());
		weixinContent.setTargetUrl(roodDataFilm.getData().getVideo_info()
				.getCover_url());
		weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(roodDataFilm.getData().getTitle());
		circleMedia.setTitle(roodDataFilm.getData().getTitle());
		circleMedia.setShareImage(urlImage);
		circleMedia.setTargetUrl(roodDataFilm.getData().getVideo_info()
				.getCover_url());
		mController.setShareMedia(circleMedia);

		// setShareContent runs on each share tap, so registerListener is called on each tap as
		// well. The toasts report the start and the outcome of the panel opened in onClick.
		mController.registerListener(new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				Toast.makeText(EntertainmentActivity.this, "share start...",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				// Only eCode 200 counts as a successful share; any other value is appended to the
				// failure toast.
				if (eCode == 200) {
					Toast.makeText(EntertainmentActivity.this, "分享成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(EntertainmentActivity.this,
							"分享失败 : error code : " + eCode, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	// 联网获取数据||||||||||||||||||
	private void getData() {
		// The body carries time in Unix seconds, its sign and the video id. For example,
		// 1234567890123 ms is sent as time "1234567890".
		RequestParams params = new RequestParams();
		long time = System.currentTimeMillis() / 1000;
		// 传入相关参数
		params.addBodyParameter("time", time + "");

		// The sign is computed from the same time value sent in the time field, so both come from
		// one reading of the clock.
		params.addBodyParameter("sign", Config.getSign(time));
		params.addBodyParameter("id", id + "");

		HttpUtils http = new HttpUtils();
		// The send is asynchronous. Both callbacks hand their result to the handler as a message
		// code rather than updating views themselves.
		http.send(HttpRequest.HttpMethod.POST, Config.API + "video/detail", params,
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

						// Dismissed before parsing, so the dialog closes whatever the status is
						// and even when parsing throws.
						progressDialog.dismiss();
						Gson mgson = new Gson();
						Message msg = new Message();
						try {
							// The field is assigned before the status is checked. A failed reply
							// therefore replaces an earlier good detail, and the message toast for
							// codes 0 and 3 reads getMessage from it.
							roodDataFilm = mgson.fromJson(responseInfo.result,
									RoodDataFilm.class);
							// Status 1 renders the detail, -1 and 0 (code 3) show the server's
							// message. Any other status posts nothing, and a parse failure posts
							// SYS_FAIL, the network toast.
							if (HttpDataReturn.DATA_SUCCESS == roodDataFilm.getStatus()) {
								msg.what = 1;
								handler.sendMessage(msg);
							} else if (-1 == roodDataFilm.getStatus()) {
								msg.what = 0;
								handler.sendMessage(msg);
							} else if (roodDataFilm.getStatus() == 0) {

								msg.what = 3;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							// An empty body makes Gson return null, so getStatus throws and this
							// branch covers that case too.
							msg.what = HttpDataReturn.SYS_FAIL;
							handler.sendMessage(msg);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The exception code and message go only to standard output; the user sees
						// just the toast.
						System.out.println(error.getExceptionCode() + ":" + msg);
						// The screen keeps its previous content and shows the network toast.
						progressDialog.dismiss();
						handler.sendEmptyMessage(HttpDataReturn.SYS_FAIL);
					}
				});

	}

	// 提交评论||||||||||||||||||
	private void sendComment(String title, String content, int commentable_id,
			int reply_id) {

		RequestParams params = new RequestParams();
		// Unlike the detail load, this call is authenticated: it sends "Basic " followed by the
		// application's stored token, plus the same time and sign fields.
		params.addHeader("Authorization", "Basic "
				+ myApplication.getToken());
		long time = System.currentTimeMillis() / 1000;
		// 传入相关参数
		params.addBodyParameter("time", time + "");

		params.addBodyParameter("sign", Config.getSign(time));
		// onClick passes the logged-in user's name as the title and the trimmed input as the
		// content.
		params.addBodyParameter("title", title);
		params.addBodyParameter("content", content);
		params.addBodyParameter("commentable_id", commentable_id + "");
		// onClick passes 0 here for every comment sent from this screen.
		params.addBodyParameter("reply_id", reply_id + "");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.API + "comment/send/video", params,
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

						// sendComment does not show the dialog itself, so this dismiss only has an
						// effect if a detail load's dialog is still open.
						progressDialog.dismiss();
						System.out.println(responseInfo.result);
						Gson mgson = new Gson();
						Message msg = new Message();
						try {

							roodDataVideoComment = mgson.fromJson(
									responseInfo.result,
									RoodDataVideoComment.class);
							// DATA_SUCCESS, -1 and 0 map to COMMENT_SUCCESS, COMMENT_FAIL and
							// COMMENT_OTHER. Any other status posts nothing, and an exception
							// posts SYS_FAIL.
							if (HttpDataReturn.DATA_SUCCESS == roodDataVideoComment.getStatus()) {
								msg.what = COMMENT_SUCCESS;
								handler.sendMessage(msg);
							} else if (-1 == roodDataVideoComment.getStatus()) {
								msg.what = COMMENT_FAIL;
								handler.sendMessage(msg);
							} else if (roodDataVideoComment.getStatus() == 0) {
								msg.what = COMMENT_OTHER;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							msg.what = HttpDataReturn.SYS_FAIL;
							handler.sendMessage(msg);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error.getExceptionCode() + ":" + msg);
						progressDialog.dismiss();
						handler.sendEmptyMessage(HttpDataReturn.SYS_FAIL);
					}
				});

	}

	/**
	 * Created as a field, so it is bound to the thread that constructs the activity. It is the one
	 * place where request results reach the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 3:
				// Codes 0 and 3 read the detail field's message. Comment replies post only
				// COMMENT_* codes and SYS_FAIL, so they never reach this case.
				Toast.makeText(EntertainmentActivity.this,
						roodDataFilm.getMessage(), Toast.LENGTH_SHORT).show();
				break;

			case 1:

				// The data is read when the message is handled. Title, date and author line,
				// summary, comment count and cover all come from roodDataFilm.getData().
				textView3.setText(roodDataFilm.getData().getTitle());
				textView2.setText("发布于："
						+ roodDataFilm.getData().getUpdated_at() + "   编辑："
						+ roodDataFilm.getData().getAuthor());
				// The summary is HTML from the server and is rendered into styled text through
				// Html.fromHtml.
				entertainment_text.setText(Html.fromHtml(roodDataFilm.getData()
						.getSummary()));
				textView1.setText(roodDataFilm.getData().getComment_count());
				ImageLoader.getInstance().displayImage(
						roodDataFilm.getData().getVideo_info().getCover_url(),
						imageView1, options);

				break;
			case COMMENT_SUCCESS:
				// The box is cleared only on success, so after a failure the typed text stays for
				// another try.
				editText1.setText("");
				Toast.makeText(EntertainmentActivity.this, "提交成功",
						Toast.LENGTH_SHORT).show();
				break;
			case COMMENT_FAIL:
				Toast.makeText(EntertainmentActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
				break;

			// Status 0 shows the same toast as -1, so the user cannot tell the two apart.
			case COMMENT_OTHER:
				Toast.makeText(EntertainmentActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
				break;

			// Both requests post this code for parse exceptions and transport failures.
			case HttpDataReturn.SYS_FAIL:
				Toast.makeText(EntertainmentActivity.this, "请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * These are kept apart from 0, 1, 3 and SYS_FAIL so detail and comment replies can share one
	 * handler without clashing.
	 */
	private final int COMMENT_SUCCESS = 1991;
	private final int COMMENT_FAIL = 1992;
	private final int COMMENT_OTHER = 1993;

	@Override
	public void onClick(View arg0) {
		// Dispatches on the id of the clicked view; ids not listed fall through to default and do
		// nothing.
		switch (arg0.getId()) {

		case R.id.button_back:
			finish();
			break;

		case R.id.imageButton1:
			// 详情未加载成功时不能分享
			if (roodDataFilm == null || roodDataFilm.getData() == null) {
				break;
			}
			setShareContent();

			// Opens the SDK's share panel with the WeChat and Moments content that setShareContent
			// just set.
			mController.openShare(this, false);
			break;

		case R.id.imageButton2:

			Intent intent2 = new Intent(this,
					EntertainmentCommentActivity.class);
			// Passes the same video id, which EntertainmentCommentActivity reads with a default of
			// 0.
			intent2.putExtra("id", id);
			startActivity(intent2);
			break;
		case R.id.button1:

			// Hands the video URL to whatever app handles video/mp4. This also needs roodDataFilm
			// loaded: before the detail arrives, or after it failed, there is nothing to play.
			if (roodDataFilm == null || roodDataFilm.getData() == null) {
				break;
			}
			Uri uri = Uri.parse(roodDataFilm.getData().getVideo_info()
					.getUrl());
			Intent intenta = new Intent(Intent.ACTION_VIEW);
			intenta.setDataAndType(uri, "video/mp4");
			startActivity(intenta);
			break;

		case R.id.button2:

			// The input is trimmed first, so text made only of spaces counts as empty and is
			// refused.
			String con = editText1.getText().toString().trim();
			if ("".equals(con)) {
				Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();
				break;
			}
			// Login is checked after the content, so a logged-out user with an empty box sees the
			// content toast first.
			if (!myApplication.isLogin()) {

				Toast.makeText(this, "请登录", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// The stored login data supplies the name used as the title, id is the video, and the
			// reply id is 0.
			sendComment(
					myApplication.getRoodData().getData()
							.getName(), con, id, 0);
			break;

		default:
			break;
		}
	}

}
