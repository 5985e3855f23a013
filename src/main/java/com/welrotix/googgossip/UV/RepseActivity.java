/*
 * A screen for editing the signed-in user's profile. It prefills name, sex and avatar from the
 * user data held by MyApplication, and lets the user pick a new sex, birthday or avatar through
 * dialogs. The save button posts name and sex to the user/info/update endpoint. A new avatar is
 * obtained from the camera or album, passed through PicUtil's crop flow, and uploaded from
 * onActivityResult through sedHand. Both network callbacks store the parsed reply in a field and
 * post a code to the shared handler, which reads that field, shows a toast and copies accepted
 * values back into MyApplication's user data.
 */
package com.welrotix.googgossip.UV;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.application.MyApplication;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodDataHead;
import com.welrotix.googgossip.data.bean.RoodDataRepse;
import com.welrotix.googgossip.util.PicUtil;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.Calendar;

/**
 * 
 * 类描述：修改用户信息
 */
public class RepseActivity extends Activity implements View.OnClickListener{
	//上下文对象
	private MyApplication myApplication = null;
	//返回
	private ImageButton button_back;
	//头像
	private ImageView imageView_repse_hand;
	// 头像配置
	private DisplayImageOptions options;
	//用户名
	private EditText  editText1;
	//保存
	private Button button2;
	//加载框
	private ProgressDialog  progressDialog;
	//修改的用户信息
	private RoodDataRepse roodDataRepse;
	//头像信息
	private RoodDataHead roodDataHead ;
	// 图片工具包
	private PicUtil picUtil;

	private TextView repse_birday;
	
	private TextView repse_sex;
	
	private TextView repse_possion;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repse);
		//获取全局上下文对象
		myApplication = (MyApplication)getApplication();
		button_back = (ImageButton)findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		//头像
		imageView_repse_hand = (ImageView)findViewById(R.id.imageView_repse_hand);
		imageView_repse_hand.setOnClickListener(this);
		//用户名
		editText1 = (EditText)findViewById(R.id.editText1);
		//生日
		repse_birday = (TextView)findViewById(R.id.repse_birday);
		repse_birday.setOnClickListener(this);
		//性别
		repse_sex = (TextView)findViewById(R.id.repse_sex);
		repse_sex.setOnClickListener(this);
		repse_possion = (TextView)findViewById(R.id.repse_possion);
		repse_possion.setOnClickListener(this);
		//保存
		button2 = (Button)findViewById(R.id.button2);
		button2.setOnClickListener(this);
		progressDialog = Progress.getProgressDialog(this);
		//图片处理工具类
		picUtil = new PicUtil(this);
		// 头像处理
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_hand) //正在加载的图片
			.showImageForEmptyUri(R.drawable.user_hand) // uri为空的图片破损的图片不显示
			.showImageOnFail(R.drawable.user_hand)// 图片加载失败
			.cacheInMemory(true) // 是否内存缓存就在内存中缓存
			.cacheOnDisc(true) // 是否存储到sd中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 是否设置拉伸缩放
			.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
			.resetViewBeforeLoading(true) // 是否在加载前就重置视图
			.displayer(new RoundedBitmapDisplayer(75))// 是否设置圆角
			.build();
        // Name and sex come from MyApplication's user data, so getRoodData().getData() must
        // already be filled in when this screen opens, or these calls throw.
        editText1.setText(myApplication.getRoodData().getData().getName());
        repse_sex.setText(myApplication.getRoodData().getData().getSex());
        // Only a null avatar gets the drawable set directly. Any other string, an empty one
        // included, goes to ImageLoader, and the options above show the same user_hand image while
        // loading, for an empty URI and on failure.
        if (myApplication.getRoodData().getData().getAvatar() == null) {
			imageView_repse_hand.setImageDrawable(getResources().getDrawable(R.drawable.user_hand));
		}else {
			ImageLoader.getInstance().displayImage(myApplication.getRoodData().getData().getAvatar(), imageView_repse_hand, options);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 请求可能还没回来，关掉加载框以免窗口泄漏
		progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
		    //修改用户信息
			case R.id.button2:
				// The dialog opens before the request and is dismissed in both repase callbacks.
				// Sex is sent as the text of repse_sex, so it is either the value prefilled in
				// onCreate or "male"/"female" from the chooser.
				progressDialog.show();
				repase(editText1.getText().toString().trim(), repse_sex.getText().toString().trim());
				break;
			//更换头像
			case R.id.imageView_repse_hand:
				AlertDialog.Builder builder_hand = new AlertDialog.Builder(this);
				builder_hand.setTitle("更换头像");
				// The index "which" passed to the listener follows this array: 0 starts the camera
				// and 1 starts the album flow.
				final String[] hand={"拍照","相册上传"};
				builder_hand.setItems(hand, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its full-size photo to IMGPATH/faceImage.jpeg. The
							// request-code-10 branch of onActivityResult crops that same file, so
							// both file names must stay in step.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PicUtil.IMGPATH, "faceImage.jpeg")));
							startActivityForResult(intent, 10);
						} else if (1 == which) {
							// Which PicUtil path runs depends only on its mIsKitKat flag. Neither
							// call takes a request code here.
							if (picUtil.mIsKitKat) {// 如果是安卓4.4或者以上的版本
								picUtil.selectImageUriAfterKikat();
							} else {// 是安卓版本比4.4小
								picUtil.cropImageUri();
							}
						}
						
					}
				});
				builder_hand.show();
				break;
			 //性别
			case R.id.repse_sex:{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请选择性别");
				// These English strings are what ends up in repse_sex, and so they are what repase
				// sends as sex.
				final String[] sex={"male","female"};
				builder.setItems(sex, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						repse_sex.setText(sex[which]);
						
					}
				});
				builder.show();
				break;
			}
			 //生日
			case R.id.repse_birday:
				Calendar  cal = Calendar.getInstance();
				DatePickerDialog  dap = new DatePickerDialog(
						this,
						new DatePickerDialog.OnDateSetListener(){
							@Override
							public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
								// DatePicker months are zero-based, hence the +1. No zero padding
								// is added, so monthOfYear 0 and day 9 give "...-1-9".
								repse_birday.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
							}
					}, 
					cal.get(Calendar.YEAR), 
					cal.get(Calendar.MONTH), 
					cal.get(Calendar.DAY_OF_MONTH));
				dap.show();
				break;
			default:
				break;
		}
	}

	
	// 修改用户信息
	private void repase(String username, String sex) {
			// Each request carries a Basic Authorization header built from the app token, plus a
			// time and sign pair in the body.
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", "Basic "+myApplication.getToken());
			// Time is in whole seconds. The same value is sent as "time" and passed to
			// Config.getSign, so both describe one instant.
			long time = System.currentTimeMillis()/1000;
			params.addBodyParameter("time", time+"");
			params.addBodyParameter("sign", Config.getSign(time));
			params.addBodyParameter("username", username);
			params.addBodyParameter("sex", sex);
	        HttpUtils http = new HttpUtils();
	        http.send(HttpRequest.HttpMethod.POST, Config.API+"user/info/update", params,
	                new RequestCallBack<String>() {

	                    @Override
	                    public void onStart() {
	                    }

	                    @Override
	                    public void onLoading(long total, long current, boolean isUploading) {
	                    }

	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                    	// The dialog closes first, so it closes on every outcome, including a
	                    	// reply that fails to parse.
	                    	progressDialog.dismiss();
	                    	Gson mgson=new Gson();
	                    	Message msg = new Message();
	                    	try {
	                    		roodDataRepse = mgson.fromJson(responseInfo.result, RoodDataRepse.class);
	                        	// Server status is mapped to handler codes: DATA_SUCCESS becomes
	                        	// 1, -1 becomes 0 and 0 becomes 3. A status matching none of these
	                        	// sends no message, so no toast appears.
	                        	if (HttpDataReturn.DATA_SUCCESS == roodDataRepse.getStatus()) {
	                        		msg.what=1;
	                        		handler.sendMessage(msg);
	            				}else if (-1 == roodDataRepse.getStatus()) {
	            					msg.what=0;
									handler.sendMessage(msg);
								}else if (roodDataRepse.getStatus() == 0) {
									msg.what=3;
									handler.sendMessage(msg);
								}
	                    	} catch (Exception e) {
	                    		// Any exception while parsing or reading the reply ends here. For
	                    		// example, Gson turns an empty body into null, and getStatus on
	                    		// null then throws.
	                    		msg.what=HttpDataReturn.SYS_FAIL;
								handler.sendMessage(msg);
							}
	                    }

	                    @Override
	                    public void onFailure(HttpException error, String msg) {
	                    	// On a network failure the dialog closes and the network toast shows.
	                    	progressDialog.dismiss();
	                    	handler.sendEmptyMessage(HttpDataReturn.SYS_FAIL);
	                    }
	        });
	        
	}
	

	/**
	 * Handler处理异步消息
	 */
	private Handler  handler = new Handler(){
		// The handler is built without a Looper while the activity is being created, so it is
		// bound to the main thread. Each case reads the response field that the matching callback
		// stored just before posting.
		@Override
		public void handleMessage(Message msg) {
			// Code 3 (status 0) shows the server's message like 0; code SYS_FAIL (unparsable reply
			// or network failure) shows the network toast.
			switch (msg.what) {
				case 0:
				case 3:
					Toast.makeText(RepseActivity.this, roodDataRepse.getMessage(), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// Accepted values go back into MyApplication's shared user data, so the next
					// onCreate and other readers of that data see the saved name and sex.
					myApplication.getRoodData().getData().setName(roodDataRepse.getData().getName());
					myApplication.getRoodData().getData().setSex(roodDataRepse.getData().getSex());
					Toast.makeText(RepseActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					break;
				case UP_HEAD_SUCCESS:
					Toast.makeText(RepseActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					// For the avatar upload, the reply's data string itself becomes the new avatar
					// value that onCreate later hands to ImageLoader.
					myApplication.getRoodData().getData().setAvatar(roodDataHead.getData());
					break;
				case UP_HEAD_FAIL:
					Toast.makeText(RepseActivity.this, roodDataHead.getMessage(), Toast.LENGTH_SHORT).show();
					break;
				case HttpDataReturn.SYS_FAIL:
					Toast.makeText(RepseActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * These codes share the handler with 0, 1 and 3 from repase, so they are set apart from those
	 * values.
	 */
	private final int UP_HEAD_SUCCESS=1890;
	private final int UP_HEAD_FAIL=1891;

	/**
	 * 设置头像 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 20, 30 and 40 all end the same way on success. Each decodes
		// IMGPATH/tmp_faceImage.jpeg, shows it, opens the dialog and uploads the file. Codes 20
		// and 30 also require non-null data.
		if (requestCode == 20) {
			if (resultCode == RESULT_OK && data != null) {
				Bitmap photo = picUtil.decodeUriAsBitmap(Uri.fromFile(new File(PicUtil.IMGPATH, "tmp_faceImage.jpeg")));
				imageView_repse_hand.setImageBitmap(photo);
				progressDialog.show();
				sedHand("tmp_faceImage.jpeg", PicUtil.IMGPATH+"tmp_faceImage.jpeg");
			}else if(resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			}
		}else  if(requestCode == 50)
		{
			if (resultCode == RESULT_OK && data != null) 
			{
				// Code 50 carries an album Uri. It is resolved to a file path, kept in
				// picUtil.mAlbumPicturePath, and handed to the crop step. No upload happens in
				// this branch.
				picUtil.mAlbumPicturePath = PicUtil.getPath(getApplicationContext(), data.getData());
				picUtil.cropImageUriAfterKikat(Uri.fromFile(new File(picUtil.mAlbumPicturePath)));
			}else if(resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			}
		}else  if(requestCode == 40)
		{
			// Only a finished crop (RESULT_OK) has written tmp_faceImage.jpeg; a cancelled one
			// leaves the old or no file, which must not be shown or uploaded.
			if (resultCode == RESULT_OK) {
				Log.i("zou","4.4以上上的 RESULT_OK");
				Bitmap photo = picUtil.decodeUriAsBitmap(Uri.fromFile(new File(PicUtil.IMGPATH, "tmp_faceImage.jpeg")));
				imageView_repse_hand.setImageBitmap(photo);
				progressDialog.show();
				sedHand("tmp_faceImage.jpeg", PicUtil.IMGPATH+"tmp_faceImage.jpeg");
			}else if(resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == 10) 
		{
			Log.i("zou","TAKE_A_PICTURE-resultCode:"+resultCode);
			// Any result other than RESULT_OK, an error code included, shows the cancel toast. On
			// success, the camera file saved earlier is sent to PicUtil's crop step.
			if (resultCode == RESULT_OK)
			{
				picUtil.cameraCropImageUri(Uri.fromFile(new File(PicUtil.IMGPATH, "faceImage.jpeg")));
			}else {
				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			}
		}else  if(requestCode == 30){
			// Code 30 is the only branch with a third outcome. A result that is neither OK nor
			// cancelled shows the failure toast.
			if (resultCode == RESULT_OK && data != null) {
				Bitmap photo = picUtil.decodeUriAsBitmap(Uri.fromFile(new File(PicUtil.IMGPATH, "tmp_faceImage.jpeg")));
				imageView_repse_hand.setImageBitmap(photo);
				progressDialog.show();
				sedHand("tmp_faceImage.jpeg", PicUtil.IMGPATH+"tmp_faceImage.jpeg");
			}else if(resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "设置头像失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 *修改头像 
	 */
    private void sedHand(String filename, String path) {
    	// The upload reuses the same header and time/sign scheme as repase. It reports through
    	// UP_HEAD_SUCCESS, UP_HEAD_FAIL or SYS_FAIL, and stores the parsed reply in roodDataHead
    	// for the handler.
    	RequestParams params = new RequestParams();
    	params.addHeader("Authorization", "Basic "+myApplication.getToken());
    	long time= System.currentTimeMillis()/1000;
    	params.addBodyParameter("time", time+"");
    	params.addBodyParameter("sign", Config.getSign(time));
    	params.addBodyParameter("filename", filename);
    	// The path is joined by plain concatenation, unlike the File(dir, name) calls in
    	// onActivityResult. PicUtil.IMGPATH must therefore end with a separator for this to name
    	// the same tmp_faceImage.jpeg.
    	params.addBodyParameter("avatar", new File(path));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Config.API+"user/avatar/upload", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	progressDialog.dismiss();
                    	System.out.println(responseInfo.result);
                    	Gson mgson=new Gson();
                    	Message msg = new Message();
                    	try {
                    		roodDataHead = mgson.fromJson(responseInfo.result, RoodDataHead.class);
                        	// Only DATA_SUCCESS and -1 post a message. Any other status leaves the
                        	// dialog closed with no toast.
                        	if (HttpDataReturn.DATA_SUCCESS == roodDataHead.getStatus()) {
                        		msg.what=UP_HEAD_SUCCESS;
								handler.sendMessage(msg);
            				}else if (-1 == roodDataHead.getStatus()) {
            					msg.what=UP_HEAD_FAIL;
								handler.sendMessage(msg);
							}
                    	} catch (Exception e) {
                    		msg.what=HttpDataReturn.SYS_FAIL;
							handler.sendMessage(msg);
						}
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	// On a network failure the dialog closes and the network-check toast is
                    	// shown, the same as for an unparsable reply.
                    	System.out.println(error.getExceptionCode()+":"+msg);
                    	progressDialog.dismiss();
                    	handler.sendEmptyMessage(HttpDataReturn.SYS_FAIL);
                    }
        });
    }
}
