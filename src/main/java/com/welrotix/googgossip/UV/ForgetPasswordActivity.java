/*
 * Resets a forgotten password in two independent requests. The first sends a captcha to the
 * entered mobile number; the second posts the number, the captcha and the new password. Each
 * request is signed with the current time in seconds and shows the progress dialog while it runs.
 * Each reports its outcome to one shared Handler as a message code: the captcha request uses the
 * SEND_CODE_* codes and the reset uses 0 and 1, so they don't clash. Submitting does not check
 * that a captcha was requested first, and a successful reset closes the screen.
 */
package com.welrotix.googgossip.UV;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodDataForgetPassword;
import com.welrotix.googgossip.data.bean.RoodDataSendCode;
import com.welrotix.googgossip.util.Progress;
import com.gb.networkpackage.network.constant.HttpDataReturn;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 忘记密码
 * 
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener{

	//控件
	private ImageButton button_back;//返回
	/**
	 * The fields are read afresh on every click, so nothing typed is cached between the two
	 * requests.
	 */
	private EditText editText_forget_user ,editText_forget_code,editText_forget_reste_password;//手机号，验证码，新密码
	private Button button_send_code,button_forget_password_submit;//发送验证码，提交
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		//网络数据加载对话框初始化
		progressDialog = Progress.getProgressDialog(this);
		button_back = (ImageButton) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		editText_forget_user = (EditText) findViewById(R.id.editText_forget_user);
		editText_forget_code = (EditText) findViewById(R.id.editText_forget_code);
		editText_forget_reste_password = (EditText) findViewById(R.id.editText_forget_reste_password);
		button_send_code = (Button) findViewById(R.id.button_send_code);
		button_send_code.setOnClickListener(this);
		button_forget_password_submit = (Button) findViewById(R.id.button_forget_password_submit);
		button_forget_password_submit.setOnClickListener(this);
	}

	/***************************** 设置点击监听事件**************************************/	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_send_code://发送验证码
			// Trimming makes an input of only spaces count as empty: "  " becomes "", which shows
			// the toast and sends no request.
			String user_name = editText_forget_user.getText().toString().trim();
			if ("".equals(user_name)) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();// 提示用户对话框
				break;
			}
			progressDialog.show();
			sendCode(user_name);
			break;
		case R.id.button_forget_password_submit://提交修改
			// Re-read at submit time, so a number edited after the captcha was sent is the one
			// posted with the reset.
			String user_name_submit = editText_forget_user.getText().toString().trim();
			String code_submit = editText_forget_code.getText().toString().trim();
			String reste_password_submit = editText_forget_reste_password.getText().toString().trim();
			// The checks run in order (number, captcha, password), and the first empty one stops
			// with its own toast. With both captcha and password empty, only the captcha toast
			// appears.
			if ("".equals(user_name_submit)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();// 提示用户对话框
				break;
			}
			if ("".equals(code_submit)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();// 提示用户对话框
				break;
			}
			if ("".equals(reste_password_submit)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();// 提示用户对话框
				break;
			}
			progressDialog.show();
			// The arguments follow getData's order (mobile, newPassword, captcha), not the order
			// of the fields on screen.
			getData(user_name_submit,reste_password_submit,code_submit);
			break;
		case R.id.button_back://返回
			finish();
			break;
		
		}
		
	}

	/*****************************网络请求**************************************/
	//重置密码数据采集
	private RoodDataForgetPassword roodDataForgetPassword;
		private void getData(String mobile,String newPassword,String captcha) {
			RequestParams params = new RequestParams();
			// Whole seconds: 1234567 ms gives "1234". The sign is derived from this same value.
			long time = System.currentTimeMillis() / 1000;
			params.addBodyParameter("time", time + "");
			params.addBodyParameter("sign", Config.getSign(time));
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("newPassword", newPassword);
			params.addBodyParameter("captcha", captcha);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Config.API
					+ "user/find_password", params, new RequestCallBack<String>() {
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
					Message msg = new Message();
					try {
						roodDataForgetPassword = mgson.fromJson(responseInfo.result,
								RoodDataForgetPassword.class);
						// A status other than DATA_SUCCESS or -1 sends no message. The dialog is
						// already dismissed, so the screen simply stays as it is without a toast.
						if(HttpDataReturn.DATA_SUCCESS == roodDataForgetPassword.getStatus()){
							msg.what = 1;
							handler.sendMessage(msg);
						}else if(-1 == roodDataForgetPassword.getStatus()){
							msg.what = 0;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						msg.what = HttpDataReturn.SYS_FAIL;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A transport failure is only logged to stdout and closes the dialog; no
					// message is sent to the handler.
					System.out.println(error.getExceptionCode()+":"+msg);
					progressDialog.dismiss();
				}
			});
		}
		
		/**
		 * Holds the last captcha reply and, like the reset reply, is replaced on each response.
		 */
		private RoodDataSendCode roodDataSendCode;
		//发送验证码
		private void sendCode(String mobile) {
			RequestParams params = new RequestParams();
			long time = System.currentTimeMillis() / 1000;
			params.addBodyParameter("time", time + "");
			params.addBodyParameter("sign", Config.getSign(time));
			params.addBodyParameter("mobile", mobile);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Config.API
					+ "user/send_captcha", params, new RequestCallBack<String>() {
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
					// Prints the raw body before parsing, so the server's reply is visible even
					// when parsing fails.
					System.out.println(responseInfo.result);
					Gson mgson = new Gson();
					Message msg = new Message();
					try {
						roodDataSendCode = mgson.fromJson(responseInfo.result,
								RoodDataSendCode.class);
						if(HttpDataReturn.DATA_SUCCESS == roodDataSendCode.getStatus()){
							// SEND_CODE_SUCCESS and SEND_CODE_FAIL are kept apart from 0 and 1 so this
							// one handler can serve both the captcha and the reset requests.
							msg.what = HttpDataReturn.SEND_CODE_SUCCESS;
							handler.sendMessage(msg);
						}else if(-1 == roodDataSendCode.getStatus()){
							msg.what = HttpDataReturn.SEND_CODE_FAIL;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						msg.what = HttpDataReturn.SYS_FAIL;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println(error.getExceptionCode()+":"+msg);
					progressDialog.dismiss();
				}
			});
		}
	/***************************** messeage id值 **************************************/	
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:// 网络请求失败
					Toast.makeText(ForgetPasswordActivity.this,	"修改失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:// 网络请求成功
					Toast.makeText(ForgetPasswordActivity.this,	"修改成功", Toast.LENGTH_SHORT).show();
					// Closing after the success toast returns the user to the screen that opened
					// this one.
					finish();
					break;
				case HttpDataReturn.SEND_CODE_SUCCESS:
					Toast.makeText(ForgetPasswordActivity.this,	"发送验证码成功", Toast.LENGTH_SHORT).show();
					break;
				case HttpDataReturn.SEND_CODE_FAIL:
					Toast.makeText(ForgetPasswordActivity.this,	"发送验证码失败", Toast.LENGTH_SHORT).show();
					break;
				// Reached when a reply of either request fails to parse into its bean.
				case HttpDataReturn.SYS_FAIL:// 网络请求错误
					Toast.makeText(ForgetPasswordActivity.this,	"请检查网络连接", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			};
		};
}
