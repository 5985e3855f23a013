/*
 * Shows one music video's detail screen. On each resume it shows a progress dialog and POSTs the
 * video id from the launching intent, a time and a sign to the detail endpoint. The parsed reply
 * goes to the handler by message code. On success the handler fills the title and cover image and
 * attaches the first tab. Radio-group changes then swap three tab fragments by hiding and showing
 * them, and the play button hands the video URL to an external player.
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

import com.welrotix.googgossip.Fragment.MV1Fragment;
import com.welrotix.googgossip.Fragment.MV2Fragment;
import com.welrotix.googgossip.Fragment.MV3Fragment;
import com.welrotix.googgossip.R;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodDataMVDetail;
import com.welrotix.googgossip.util.Progress;
import com.gb.networkpackage.network.Network;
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
 * 播放视频页面
 */
public class MVActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	
	//组件
	private ImageButton simple_title_button_back;
	private TextView simple_title_text;
	private RadioGroup radioGroup_mv;
	/**
	 * currentFragment tracks which tab is visible; it stays null until initTab runs after the
	 * first successful load.
	 */
	private Fragment mv1Fragment, mv2Fragment, mv3Fragment, currentFragment;
	private FrameLayout mv_main_content;
	private ImageView imageView_video;
	private ImageButton button_play_vido;
	private ProgressDialog progressDialog;
	
	//影像界面及数据加载
	public RoodDataMVDetail roodDataMVDetail;
	private DisplayImageOptions options;
	/**
	 * Defaults to 0 when the launching intent carries no "id" extra, and is sent as-is in that
	 * case.
	 */
	private int id;	//mv的id
	private Network httpGetData = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mv);
		
		initUI();
	}
	
	/**
	 * 初始化组件
	 */
	private void initUI(){
		
		// The id is read once here; each later resume re-requests the same id.
		id = this.getIntent().getIntExtra("id", 0);
		mv_main_content = (FrameLayout) findViewById(R.id.mv_main_content);
		radioGroup_mv = (RadioGroup) findViewById(R.id.radioGroup_mv);
		radioGroup_mv.setOnCheckedChangeListener(this);
		
		simple_title_button_back = (ImageButton) findViewById(R.id.simple_title_button_back);
		simple_title_button_back.setOnClickListener(this);
		
		simple_title_text = (TextView) findViewById(R.id.simple_title_text);
		
		imageView_video = (ImageView) findViewById(R.id.imageView_video);
		
		button_play_vido = (ImageButton) findViewById(R.id.button_play_video);
		button_play_vido.setOnClickListener(this);
		
		//读条
		progressDialog = Progress.getProgressDialog(this);
		
		// The same placeholder is shown while loading, for an empty URI and on failure. Bitmaps
		// are cached in memory and on disc and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loding_pic)
				.showImageForEmptyUri(R.drawable.loding_pic)
				.showImageOnFail(R.drawable.loding_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.displayer(new FadeInBitmapDisplayer(1500))// 是否图片加载好后渐入的动画时间
				.build();
	
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// The dialog is shown on every resume, including a return from the external player, and is
		// closed only by the request callbacks.
		progressDialog.show();

		//加载影像详细数据；
		getData();
				
	}
				
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * 获取影像详细数据
	 */
	private void getData(){
		
		RequestParams params = new RequestParams();
		
		// Seconds since the epoch; for example 12,345,678 ms becomes "12345".
		long time = System.currentTimeMillis()/1000;
		params.addBodyParameter("time",time+"");
		// The sign is computed from the same time value that is posted, so the two fields match.
		params.addBodyParameter("sign", Config.getSign(time));
		params.addBodyParameter("id", id+"");
		
		HttpUtils http = new HttpUtils();
		
		// POSTs to Config.API followed by "music/detail". The request is not tied to the
		// activity's lifecycle.
		http.send(HttpRequest.HttpMethod.POST, Config.API+"music/detail", params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
					
			}
            	
			@Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
				
				progressDialog.dismiss();
				
				Gson mgson = new Gson();
				
				Message msg = new Message(); 
				
				try{
					
					// The field is set only for status 1, so a failed reload keeps the detail already
					// loaded (or null) for play and the tabs; a failure's message travels in msg.obj.
					// Any exception from parsing or from reading the status is reported as SYS_FAIL. A
					// status other than 1, -1 or 0 sends no message.
					RoodDataMVDetail detail = mgson.fromJson(responseInfo.result, RoodDataMVDetail.class);
					
					//读取成功
					if(HttpDataReturn.DATA_SUCCESS == detail.getStatus()){
						
						roodDataMVDetail = detail;
						msg.what = 1;
						handler.sendMessage(msg);
					}
						//读取失败
					else if(-1 == detail.getStatus()){
						
						msg.what = 0;
						msg.obj = detail.getMessage();
						handler.sendMessage(msg);
					}
					
					else if(detail.getStatus()==0){
						
						msg.what = 3;
						msg.obj = detail.getMessage();
						handler.sendMessage(msg);
					}
				}
				catch(Exception e){
					
					msg.what = HttpDataReturn.SYS_FAIL;
					handler.sendMessage(msg);
				}
	        }
					
			@Override
            public void onFailure(HttpException error, String msg) {
							
					
				// A transport failure only closes the dialog; no message is sent, no toast shows
				// and any previously loaded detail is kept.
				progressDialog.dismiss();
            }
		});
		
	}
	
	/**
	 * Maps reply codes to the UI: 0 and 3 toast the server's message from msg.obj, SYS_FAIL toasts
	 * the network hint, and 1 fills the header and tabs from roodDataMVDetail.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case 0:	//读取数据失败
			case 3:
				
				Toast.makeText(MVActivity.this,(String) msg.obj, Toast.LENGTH_SHORT).show();
				
				break;
				
			case HttpDataReturn.SYS_FAIL:	//解析返回值失败
				
				Toast.makeText(MVActivity.this,"请检查网络连接", Toast.LENGTH_SHORT).show();
				
				break;
				
			case 1:	//读取数据成功
				
				// Code 1 is sent only after roodDataMVDetail was assigned, so the detail here is
				// non-null.
				simple_title_text.setText(roodDataMVDetail.getMusic().getTitle());
				
				// Loads the cover asynchronously into the header image view using the options
				// built in initUI.
				ImageLoader.getInstance().displayImage(roodDataMVDetail.getMusic().getVideo_info().getCover_url(), imageView_video, options);
				
				//逻辑请求回来数据后只执行一次；
				initTab();
				
				break;
			}
		}
	};
	
	private void initTab(){
		
		// initTab runs on every successful load. The null and isAdded checks make later calls do
		// nothing, so the first tab is added once and currentFragment is not reset on reloads.
		if (mv1Fragment == null) {
			
			mv1Fragment = new MV1Fragment();
		}
		
		if (!mv1Fragment.isAdded()) {

			getSupportFragmentManager().beginTransaction()
					.add(R.id.mv_main_content, mv1Fragment).commit();
			
			currentFragment = mv1Fragment;//记录当前Fragment
		}
	}
	
	/**
	 * Tabs are hidden, never removed, so each fragment keeps its state between switches.
	 * currentFragment is the one hidden; it is null until the detail has loaded, and the tabs read
	 * that detail, so until then a tab switch commits nothing.
	 */
	private void addOrShowFragment(FragmentTransaction transaction,Fragment fragment) {
		
		if (currentFragment == fragment || currentFragment == null) {
			
			// Selecting the current tab, or any tab before the detail has loaded, commits nothing.
			return;
		}
		
		if (!fragment.isAdded()) { // 如果当前fragment未被added，则添加到Fragment管理器中
			
			// The first visit to a tab adds it to the container; later visits only show it.
			transaction.hide(currentFragment).add(R.id.mv_main_content, fragment).commit();
		
		} 
		else {
			
			transaction.hide(currentFragment).show(fragment).commit();
		}
		
		// Updated only after the transaction commits; the early return above leaves it unchanged.
		currentFragment = fragment;
	}

	/**
	 * Each tab fragment is created lazily on its first selection and reused afterwards.
	 */
	private void clickTab1Layout() {
		
		if (mv1Fragment == null) {
			
			mv1Fragment = new MV1Fragment();
		}
		
		addOrShowFragment(getSupportFragmentManager().beginTransaction(), mv1Fragment);
	}

	private void clickTab2Layout() {
		
		if (mv2Fragment == null) {
			
			mv2Fragment = new MV2Fragment();
		}
		
		addOrShowFragment(getSupportFragmentManager().beginTransaction(), mv2Fragment);
	}

	private void clickTab3Layout() {
		
		if (mv3Fragment == null) {
			
			mv3Fragment = new MV3Fragment();
		}
		
		addOrShowFragment(getSupportFragmentManager().beginTransaction(), mv3Fragment);
	}

	/**
	 * onClick 事件
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.button_play_video:
			
			//数据未加载时无法播放
			if (roodDataMVDetail == null) {
				
				break;
			}
			
			// The URL is taken from the most recently loaded detail.
			Uri uri = Uri.parse(roodDataMVDetail.getMusic().getVideo_info().getUrl());
			
			//调用系统播放器：
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The type is fixed to video/mp4, so the system picks an app that handles that MIME
			// type for the URI.
			intent.setDataAndType(uri, "video/mp4");
			startActivity(intent);
			break;
			
			
		case R.id.simple_title_button_back:
			
			finish();
			
			break;
		}
	}
	
	//Tab标签切换监听
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Maps the three radio buttons to the three tabs; any other id is ignored.
		switch (checkedId) {
		
		case R.id.mv_radio0:
			
			clickTab1Layout();
			
			break;	
		
		case R.id.mv_radio1:
			
			clickTab2Layout();
			
			break;
			
		case R.id.mv_radio2:
			
			clickTab3Layout();
			
			break;
		
		}
	}
	
}
