/*
 * Shows one video's detail screen. The id from the launching intent is posted to the video/detail
 * endpoint on every resume, signed with the current time. The parsed reply is handed to a
 * main-thread Handler as a message code. On success the handler fills in the title and cover image
 * and attaches the first of two tab fragments. The radio group then switches tabs by hiding the
 * visible fragment and adding or showing the chosen one. roodDataFilm is the state shared by the
 * network callback, the handler and the play button, which opens the video URL in another app.
 */
package com.welrotix.googgossip.UV;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotix.googgossip.Fragment.Film1Fragment;
import com.welrotix.googgossip.Fragment.Film2Fragment;
import com.welrotix.googgossip.R;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodDataFilm;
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

/**
 * 视频界面
 * 
 */
public class FilmActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	//头部布局的控件
	private TextView simple_title_text;//标题
	private ImageButton simple_title_button_back;//返回按钮
	private ProgressDialog progressDialog;
	private FrameLayout film_main_content;
	/**
	 * The fragment now visible in film_main_content. It stays null until initTab attaches the
	 * first tab, and addOrShowFragment relies on that null to ignore tab taps made before then.
	 */
	private Fragment currentFragment;  
    private RadioGroup radioGroup_film;
	/**
	 * Each tab fragment is created lazily on first need and kept for the activity's life, so
	 * switching back reuses the same instance rather than building a new one.
	 */
	private Fragment film1Fragment,film2Fragment;
	private int id;//接收值
	//视频详情
	private ImageView imageView_video;
	private ImageButton button_play_vido;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film);
		initUI();
	}

	private void initUI() {
		// Falls back to 0 when the intent carries no "id" extra, and the request is still sent
		// with that 0.
		id = getIntent().getIntExtra("id", 0);
		film_main_content = (FrameLayout) findViewById(R.id.film_main_content);
		radioGroup_film = (RadioGroup) findViewById(R.id.radioGroup_film);
		radioGroup_film.setOnCheckedChangeListener(this);
		simple_title_button_back = (ImageButton) findViewById(R.id.simple_title_button_back);
		simple_title_button_back.setOnClickListener(this);
		simple_title_text = (TextView) findViewById(R.id.simple_title_text);
		imageView_video = (ImageView) findViewById(R.id.imageView_video);
		button_play_vido = (ImageButton) findViewById(R.id.button_play_video);
		button_play_vido.setOnClickListener(this);
		//网络数据加载对话框初始化
		progressDialog = Progress.getProgressDialog(this);
		// Built once and passed to every cover load: images are cached in memory and on disk,
		// decoded as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), and faded in over
		// 1500 ms, with the loading picture shown while loading, on an empty URL and on failure.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loding_pic)
		.showImageForEmptyUri(R.drawable.loding_pic)
		.showImageOnFail(R.drawable.loding_pic)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(1500))
		.build();
	}
	@Override
	public void onResume() {
		super.onResume();
		//加载网络数据
		progressDialog.show();
		// Because this runs in onResume, the detail is fetched again whenever the screen returns
		// to the front, for example after the external video player closes.
		getData();
		
	}
	//视频详情数据采集
	public RoodDataFilm roodDataFilm;
	private void getData() {
		RequestParams params = new RequestParams();
		// Whole seconds, not milliseconds: 1234567 ms becomes "1234".
		long time = System.currentTimeMillis() / 1000;
		params.addBodyParameter("time", time + "");
		// The sign is derived from the same time value sent in the "time" field, so both must come
		// from this one variable.
		params.addBodyParameter("sign", Config.getSign(time));
		params.addBodyParameter("id", id + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.API + "video/detail",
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
						Gson mgson = new Gson();
						// One Message is created per reply, and each branch sets its what code
						// before sending it to the handler.
						Message msg = new Message();
						try {
							RoodDataFilm result = mgson.fromJson(responseInfo.result,
									RoodDataFilm.class);
							// Status 1 maps to what 1, -1 to 0, and 0 to 3. Any other status sends
							// no message, so the screen does nothing. Only status 1 replaces
							// roodDataFilm, so a failed reload keeps the loaded detail.
							if(HttpDataReturn.DATA_SUCCESS == result.getStatus()){
								roodDataFilm = result;
								msg.what = 1;
								handler.sendMessage(msg);
							}else if(-1 == result.getStatus()){
								msg.what = 0;
								msg.obj = result.getMessage();
								handler.sendMessage(msg);
							}else if(result.getStatus() == 0){
								msg.what = 3;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							// A parse failure sends SYS_FAIL; 3 still reaches the handler's default
							// branch and shows nothing.
							msg.what = HttpDataReturn.SYS_FAIL;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure only logs the code and message and closes the
						// dialog. No message is sent, so the user sees no toast and any earlier
						// content stays on screen.
						System.out.println(error.getExceptionCode()+":"+msg);
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views that the network callback only reaches through messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 网络请求失败
				Toast.makeText(FilmActivity.this,	(String) msg.obj, Toast.LENGTH_SHORT).show();// 失败
				break;
			case HttpDataReturn.SYS_FAIL:// 回复无法解析
				Toast.makeText(FilmActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 网络请求成功
				// Reads roodDataFilm, which onSuccess assigns before it sends what 1, so the data
				// shown is always from the reply that sent this message.
				simple_title_text.setText(roodDataFilm.getData().getTitle());//标题
				ImageLoader.getInstance().displayImage(
						roodDataFilm.getData().getVideo_info().getCover_url(),
						imageView_video, options);
				// Runs on every successful load, but the isAdded check inside makes every call
				// after the first leave the fragments alone.
				initTab();
				break;

			default:
				break;
			}
		};
	};

	private void initTab() {
		if(film1Fragment == null){
			film1Fragment = new Film1Fragment();
		}
		if(!film1Fragment.isAdded()){
			// A tab tapped before the detail loaded did nothing, so the first tab is checked again;
			// currentFragment is still null here, so this check switches nothing.
			radioGroup_film.check(R.id.film_radio0);
			getSupportFragmentManager().beginTransaction().add(R.id.film_main_content, film1Fragment).commit();
			currentFragment = film1Fragment;
		}
	}

	/************************* 创建fragment之间的切换 ***********************************/
	private void addOrShowFragment(FragmentTransaction transaction,
                                   Fragment fragment) {
		// Reselecting the visible tab returns without committing the transaction. Before the detail
		// has loaded there is no current tab, and the tabs cannot show yet.
		if (currentFragment == fragment || currentFragment == null)
			return;
		// On the first visit the tab is added; on later visits it is only shown. Hiding instead of
		// replacing keeps each fragment's views and state between switches.
		if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
			transaction.hide(currentFragment)
					.add(R.id.film_main_content, fragment).commit();
		} else {
			transaction.hide(currentFragment).show(fragment).commit();
		}
		// Updated only after a commit, so the next tap compares against the fragment really on
		// screen.
		currentFragment = fragment;
	}
	private void clickTab1Layout() {
		if(film1Fragment == null){
			film1Fragment = new Film1Fragment();
		}
		// Each tap starts its own transaction, which addOrShowFragment either commits or drops.
		addOrShowFragment(getSupportFragmentManager().beginTransaction(), film1Fragment);
	}
	private void clickTab2Layout() {
		if(film2Fragment == null){
			film2Fragment = new Film2Fragment();
		}
		addOrShowFragment(getSupportFragmentManager().beginTransaction(), film2Fragment);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.simple_title_button_back://返回
			finish();
			break;
		case R.id.button_play_video://播放视频
			// 视频详情尚未加载成功时不播放
			if (roodDataFilm == null) {
				break;
			}
			// The URL is given the MIME type video/mp4, so the system offers apps that play that
			// type. This branch is reached only after a successful load has set roodDataFilm.
			Uri uri = Uri.parse(roodDataFilm.getData().getVideo_info().getUrl());
			Intent it = new Intent(Intent.ACTION_VIEW);   
			it.setDataAndType(uri, "video/mp4");   
			startActivity(it);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		// arg1 is the id of the newly checked button. Checking a button in code, as initTab does,
		// also lands here.
		switch (arg1) {
		case R.id.film_radio0://0视频资讯
			clickTab1Layout();			
			break;
		case R.id.film_radio1://1调查热度
			clickTab2Layout();			
			break;

		default:
			break;
		}
	}

	/*******************universal-image-loader加载图片相关*****************************/
	private DisplayImageOptions options;
	
	
	
}
