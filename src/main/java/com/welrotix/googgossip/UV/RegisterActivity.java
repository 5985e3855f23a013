/*
 * Registers a user by phone number. The send-code button POSTs the entered phone number to request
 * a captcha. The submit button checks that the phone, code and password are non-empty, then POSTs
 * them with a fixed username and sex. Both requests sign a seconds timestamp, show the shared
 * progress dialog while running, and store the parsed reply in a field. The reply is routed to the
 * handler as a message code, which toasts the result and closes the screen on a successful
 * registration.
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
import com.welrotix.googgossip.data.bean.RoodDataRegister;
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
 * 注册页面
 */
public class RegisterActivity extends Activity implements View.OnClickListener{
	
	//组件
	private ImageButton button_back;
	private Button button_send_code;
	private Button button_register_submit;
	private EditText editText_register_code;
	private EditText editText_register_phone_num;
	private EditText editText_set_password;
	/**
	 * Holds the last parsed register reply; handler case 0 reads its message, so it must be
	 * assigned before code 0 is sent.
	 */
	private RoodDataRegister roodDataRegister;
	private RoodDataSendCode roodDataSendCode;
	
	/**
	 * Shown before either request starts and dismissed by that request's callbacks.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		button_back = (ImageButton) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		
		//读条
		progressDialog = Progress.getProgressDialog(this);
		
		editText_register_phone_num = (EditText) findViewById(R.id.editText_register_phone_num);
		editText_register_code = (EditText) findViewById(R.id.editText_register_code);
		editText_set_password = (EditText) findViewById(R.id.editText_set_password);
		
		button_send_code = (Button) findViewById(R.id.button_send_code);
		button_send_code.setOnClickListener(this);
		
		button_register_submit = (Button) findViewById(R.id.button_register_submit);
		button_register_submit.setOnClickListener(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// 请求可能还没回来，关掉加载框以免窗口泄漏
		progressDialog.dismiss();
	}
	
	/**
	 * 普通用户注册
	 */
	private void getData(String username, String password, String mobile, 
			String sex, String captcha){
		
		RequestParams params = new RequestParams();
		
		// Seconds since the epoch. The sign is computed from this same value, so the two fields
		// match.
		long time = System.currentTimeMillis()/1000;
		params.addBodyParameter("time",time+"");
		params.addBodyParameter("sign", Config.getSign(time));
		
		// All five values are sent as given; onClick supplies the username and sex as fixed
		// literals.
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("captcha", captcha);
				
		HttpUtils http = new HttpUtils();
		
		http.send(HttpRequest.HttpMethod.POST, Config.API+"user/register", params,new RequestCallBack<String>() {
			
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
					
					// Status 1 sends 1, and both -1 and 0 send 0. Other statuses send nothing, so
					// only the dialog closes. Any parse error, or any exception while reading the
					// status, is reported as SYS_FAIL.
					roodDataRegister = mgson.fromJson(responseInfo.result, RoodDataRegister.class);
					
					//注册成功
					if(HttpDataReturn.DATA_SUCCESS == roodDataRegister.getStatus()){
						
						msg.what = 1;
						handler.sendMessage(msg);
					}
						//注册失败
					else if(-1 == roodDataRegister.getStatus()){
						
						msg.what = 0;
						handler.sendMessage(msg);
					}
					
					else if(roodDataRegister.getStatus()==0){
						
						// Status 0 is handled like -1: the toast shows the server's message.
						msg.what = 0;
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
							
				// On transport failure the dialog is closed and the network toast shows.
				progressDialog.dismiss();
				handler.sendEmptyMessage(HttpDataReturn.SYS_FAIL);
            }
		});
		
	}
	
	/**
	 * The what codes are shared by both requests: 0 and 1 come from register, SEND_CODE_SUCCESS
	 * and SEND_CODE_FAIL from sending the code, and SYS_FAIL from a parse error or a transport
	 * failure in either.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case 0:	//读取数据失败
				
				// Case 0 reads roodDataRegister. Send-code results use SEND_CODE_SUCCESS and
				// SEND_CODE_FAIL, so this case only follows a register response.
				Toast.makeText(RegisterActivity.this,roodDataRegister.getMessage(), Toast.LENGTH_SHORT).show();
				
				break;
				
			case 1:	//成功，注册成功
				
				Toast.makeText(RegisterActivity.this,"注册成功", Toast.LENGTH_SHORT).show();
				
				// Registration success closes the screen; no user data is passed back.
				finish();
				
				break;
			
			case HttpDataReturn.SEND_CODE_SUCCESS:
				
				Toast.makeText(RegisterActivity.this,"发送验证码成功", Toast.LENGTH_SHORT).show();
				
				break;
				
			case HttpDataReturn.SEND_CODE_FAIL:
				
				Toast.makeText(RegisterActivity.this,"发送验证码失败", Toast.LENGTH_SHORT).show();
				
				break;
				
			case HttpDataReturn.SYS_FAIL:	//服务器端数据异常
				
				Toast.makeText(RegisterActivity.this,"请检查网络连接", Toast.LENGTH_SHORT).show();
				
				break;
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.button_register_submit:	//注册事件；
			
			// Inputs are trimmed, so whitespace-only fields count as empty.
			String phone_num = editText_register_phone_num.getText().toString().trim();
			String code = editText_register_code.getText().toString().trim();
			String password = editText_set_password.getText().toString().trim();
			
			//控制输入框
			if("".equals(phone_num)){
				
				Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			// The checks run in order (phone, code, password), and only the first empty field is
			// reported.
			if("".equals(code)){
				
				Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			if("".equals(password)){
				
				Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			
			progressDialog.show();
			// Only the phone, code and password come from the user; the username and sex are the
			// fixed values given here.
			getData("好娱乐", password, phone_num, "male", code);
			
			break;
			
		case R.id.button_back:	//返回；
			finish();
			break;
			
		case R.id.button_send_code:	//获取验证码
			// Sending a code needs only the phone number; the code and password fields are not
			// checked.
			String phone_num_code = editText_register_phone_num.getText().toString().trim();	//获取电话号码
			
			//获取验证码前的验证信息；
			if("".equals(phone_num_code)){
				
				Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			
			progressDialog.show();
			sendCode(phone_num_code);
			
			break;
				
		}
	}

	/*
	 * 发送注册验证码；
	 */
	private void sendCode(String mobile){
		
		// Builds the same time and sign pair as the register request, plus the mobile number.
		RequestParams params = new RequestParams();
		
		long time = System.currentTimeMillis()/1000;
		params.addBodyParameter("time",time+"");
		params.addBodyParameter("sign", Config.getSign(time));
		
		params.addBodyParameter("mobile", mobile);
				
		HttpUtils http = new HttpUtils();
		
		// POSTs to Config.API followed by "user/send_captcha"; the reply is stored in
		// roodDataSendCode.
		http.send(HttpRequest.HttpMethod.POST, Config.API+"user/send_captcha", params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
					
			}
            	
			@Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
				
				progressDialog.dismiss();
				
				// Prints the raw reply body to standard output before parsing.
				System.out.println(responseInfo.result);
				
				Gson mgson = new Gson();
				
				Message msg = new Message(); 
				
				try{
					
					roodDataSendCode = mgson.fromJson(responseInfo.result, RoodDataSendCode.class);
					
					//成功
					if(HttpDataReturn.DATA_SUCCESS == roodDataSendCode.getStatus()){
						
						msg.what = HttpDataReturn.SEND_CODE_SUCCESS;
						handler.sendMessage(msg);
					}
						//失败
					else if(-1 == roodDataSendCode.getStatus()){
						
						msg.what = HttpDataReturn.SEND_CODE_FAIL;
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
							
				// Logs the HTTP exception code and message before reporting the network toast.
				System.out.println(error.getExceptionCode()+":"+msg);
				
				progressDialog.dismiss();
				handler.sendEmptyMessage(HttpDataReturn.SYS_FAIL);
            }
		});
		
	}
}
