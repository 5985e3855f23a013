/*
 * Collects an account number and password and posts them to the user/auth endpoint. On success it
 * stores the login flag, the token and the returned user data in MyApplication, then closes.
 * onClick checks that both trimmed fields are non-empty, shows the progress dialog and calls
 * doLogin. doLogin parses the reply into roodData and reports the status to handler, which shows
 * the server's message or a network toast, or records the login. The other buttons close the
 * screen or open the forgot-password and register screens.
 */
package com.welrotix.googgossip.UV;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.application.MyApplication;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodLogin;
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
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	private ProgressDialog progressDialog;//加载提示
	
	private Button button_exit;//关闭界面按钮
	
	private TextView textView_user_forget_password;//忘记密码
	private TextView textView_user_register;//注册界面
	
	private EditText editText_login_num;//用户账号
	private EditText editText_login_password;//用户密码
	private Button button_logining;//登录按钮
	
	/**
	 * Last parsed reply, set in the network callback just before the handler message is sent.
	 * handler reads it for the message text, and after a success MyApplication keeps it as the
	 * user data that HomeActivity's drawer shows.
	 */
	private RoodLogin roodData = null;/**登录后返回的信息*/
	private MyApplication myApplication = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
	}
	
	/**
	 * 初始化用户界面
	 */
	private void initUI(){
		myApplication = (MyApplication)getApplication();
		button_exit = (Button)findViewById(R.id.button_exit);
		button_exit.setOnClickListener(this);
		textView_user_forget_password = (TextView)findViewById(R.id.textView_user_forget_password);
		textView_user_forget_password.setOnClickListener(this);
		textView_user_register = (TextView)findViewById(R.id.textView_user_register);
		textView_user_register.setOnClickListener(this);
		
		editText_login_num = (EditText)findViewById(R.id.editText_login_num);
		editText_login_password =  (EditText)findViewById(R.id.editText_login_password);
		button_logining = (Button)findViewById(R.id.button_logining);
		button_logining.setOnClickListener(this);
		progressDialog =  Progress.getProgressDialog(LoginActivity.this);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	
	/**
	 * 登录方法
	 * @param mobile
	 * @param password
	 */
	private void doLogin(final String mobile,final String password){
		// The body carries time in seconds, a sign derived from that time, and the credentials as
		// form fields. Unlike the favorites request, no Authorization header is added.
		RequestParams params = new RequestParams();
		long time = System.currentTimeMillis()/1000;
		params.addBodyParameter("time" , time+"");
		params.addBodyParameter("sign" , Config.getSign(time));
		params.addBodyParameter("mobile" , mobile);
		params.addBodyParameter("password" , password);
		HttpUtils http = new HttpUtils();
		
		http.send(HttpRequest.HttpMethod.POST,
				Config.API+"user/auth",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						
						
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						// Closed before parsing, so the dialog goes away whatever the status turns
						// out to be.
						progressDialog.dismiss();
						Gson mgson = new Gson();
						

						
						Message msg = new Message();
						try {
							/**解析字符创*/  
							roodData = mgson.fromJson(responseInfo.result,RoodLogin.class);
							// Status maps to handler codes: DATA_SUCCESS gives 1, -1 gives 0, and
							// 0 gives 3. Codes 0 and 3 both toast the server's message, and any
							// other status sends nothing. A parse error, or a null result failing
							// at getStatus, becomes SYS_FAIL.
							if(HttpDataReturn.DATA_SUCCESS == roodData.getStatus()){
								/**成功*/
								msg.what = 1;
								handler.sendMessage(msg);
							}else if(-1 == roodData.getStatus()){
								/**失败*/
								msg.what = 0;
								handler.sendMessage(msg);
							}else if(roodData.getStatus() == 0){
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
						// A network failure only logs and closes the dialog. The handler gets no
						// message, so no toast appears.
						System.out.println(error.getExceptionCode()+":"+msg);//打印返回值
						progressDialog.dismiss();
					}
				}
		);
	}
	
	/**
	 * 登录返回消息
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://网络请求返回失败
				Toast.makeText(LoginActivity.this, roodData.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case 1://登陆成功
				// These three values are what other screens read. The drawer checks isLogin and
				// getRoodData when it opens, and KeepActivity sends getToken in its Authorization
				// header.
				myApplication.setLogin(true);/**用户已经登录*/
				myApplication.setToken(roodData.getData().getToken());/**设置Token*/
				myApplication.setRoodData(roodData);/**设置用户信息*/
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
				break;	
			case 3://返回状态为0
				Toast.makeText(LoginActivity.this, roodData.getMessage(), Toast.LENGTH_SHORT).show();
				break;	
			case HttpDataReturn.SYS_FAIL://解析返回值失败
				Toast.makeText(LoginActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_exit:
			finish();
			break;
			/*忘记密码*/
		case R.id.textView_user_forget_password:
			startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
			break;
			/*用户注册*/
		case R.id.textView_user_register:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.button_logining:
			// Both fields are trimmed, so input made only of spaces counts as empty. The account
			// is checked before the password, and the dialog shows only when both are filled;
			// doLogin's callbacks then close it.
			String user_name = editText_login_num.getText().toString().trim();
			String password = editText_login_password.getText().toString().trim();
			if("".equals(user_name)){
				Toast.makeText(LoginActivity.this, getString(R.string.toast_edit_user), Toast.LENGTH_SHORT).show();
			}else if("".equals(password)){
				Toast.makeText(LoginActivity.this, getString(R.string.toast_edit_password), Toast.LENGTH_SHORT).show();
			}else{
				progressDialog.show();
				doLogin(user_name,password);
			}
			break;

		default:
			break;
		}
	}

}
