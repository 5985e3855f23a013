/*
 * Shows the logged-in user's favorites as a pull-to-refresh list fetched page by page from the
 * user/favorite endpoint. Pulling down resets to page 1 and reloads, reaching the last item asks
 * for the next page, and every resume reloads. getData sends the request with xUtils, parses the
 * JSON into roodDataKeep and reports the outcome to handler as a Message. The Message's what
 * selects replace, append or error, and its arg1 carries the request type. The handler updates the
 * adapter and the empty-state view, and winds page back when a next-page request fails or comes
 * back empty.
 */
package com.welrotix.googgossip.UV;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.adapter.KeepAdapter;
import com.welrotix.googgossip.application.MyApplication;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodDataKeep;
import com.welrotix.googgossip.data.bean.RoodDataKeepData;
import com.welrotix.googgossip.util.Progress;
import com.gb.networkpackage.network.constant.HttpDataReturn;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class KeepActivity extends Activity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{
	private MyApplication myApplication = null;//全局类
	
	private ImageButton button_back;//头部的返回按钮
	
	/**
	 * Page number sent in the next request. onLastItemVisible raises it before asking, and the
	 * handler lowers it again when that request fails or comes back empty, so the next attempt
	 * asks for the same page. Example: page 2 is shown and the user scrolls to the end, so page 3
	 * is requested; an empty result sets page back to 2.
	 */
	private int page = 1;/**记录当前的页数*/
	
	private PullToRefreshListView listView_keep_data;//列表
	private LinearLayout lay_not_data;//没有数据
	
	private ProgressDialog progressDialog;//加载提示
	
	private KeepAdapter keepAdapter;//列表适配器
	
	private RoodDataKeep roodDataKeep;//返回值
	/**
	 * Rows handed to the adapter. A full reload replaces this with the response's own list object,
	 * and later pages are appended to that same list.
	 */
	private List<RoodDataKeepData> list_data = new ArrayList<RoodDataKeepData>();//存储数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keep);
		
		myApplication = (MyApplication)getApplication();
		button_back  = (ImageButton)findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		
		progressDialog = Progress.getProgressDialog(KeepActivity.this);
		
		lay_not_data = (LinearLayout)findViewById(R.id.lay_not_data);
		listView_keep_data = (PullToRefreshListView)findViewById(R.id.listView_keep_data);
		listView_keep_data.setOnRefreshListener(this);
		listView_keep_data.setOnLastItemVisibleListener(this);
		keepAdapter = new KeepAdapter(KeepActivity.this);
		listView_keep_data.setAdapter(keepAdapter);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		progressDialog.show();
		// Reloads the full list each time the screen comes to the front. UP_DATA means replace the
		// list.
		getData(HttpDataReturn.UP_DATA);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 离开时请求可能还没回来，关掉加载框以免窗口泄漏
		progressDialog.dismiss();
	}
	
	
	
	/**
	 * 获取收藏列表
	 * @param dataType
	 */
	private void getData(final int dataType){
		
		// dataType UP_DATA posts message 1, which replaces the list, and MORE_DATA posts MORE_DATA,
		// which appends. On success any other value posts an empty message that the handler ignores.
		RequestParams params = new RequestParams();
		// The token is the one LoginActivity stored in MyApplication. time is in seconds, and the
		// sign is derived by Config.getSign from that same time value.
		params.addHeader("Authorization", "Basic "+myApplication.getToken());
		long time = System.currentTimeMillis()/1000;
		params.addBodyParameter("time" , time+"");
		params.addBodyParameter("sign" , Config.getSign(time));
		// page is read when the request is built, so the value just raised by onLastItemVisible is
		// the page requested.
		params.addBodyParameter("page" , page+"");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Config.API+"user/favorite",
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
						progressDialog.dismiss();
						System.out.println(responseInfo.result);//打印返回值
						Gson mgson = new Gson();
						Message msg = new Message();
						msg.arg1 = dataType;//失败时据此退回加载更多的页数
						try {
							/**解析字符创*/  
							roodDataKeep = mgson.fromJson(responseInfo.result,RoodDataKeep.class);
							// Only DATA_SUCCESS and -1 send a message here. Any other status
							// leaves the handler untouched and the list as it was.
							if(HttpDataReturn.DATA_SUCCESS == roodDataKeep.getStatus()){
								/**成功*/
								if(dataType == HttpDataReturn.UP_DATA){
									msg.what = 1;
								}else if(dataType == HttpDataReturn.MORE_DATA){
									msg.what = HttpDataReturn.MORE_DATA;
								}
								handler.sendMessage(msg);
							}else if(-1 == roodDataKeep.getStatus()){
								/**失败*/
								msg.what = 0;//失败
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							// Any exception here maps to SYS_FAIL, including a null parse result
							// failing at getStatus.
							msg.what = HttpDataReturn.SYS_FAIL;//字符解析失败
							handler.sendMessage(msg);
						}
					}


					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error.getExceptionCode()+":"+msg);//打印返回值
						progressDialog.dismiss();
						// obtainMessage sets what to SYS_FAIL and arg1 to the request type, the
						// same fields the success path sets by hand, so the handler can undo a
						// page raise.
						handler.sendMessage(handler.obtainMessage(HttpDataReturn.SYS_FAIL, dataType, 0));//网络失败
					}
				}
		);
	}
	
	/**
	 * 消息更新
	 */
	private Handler handler = new Handler(){
		// Handles results on the thread that created the activity, where the views are updated.
		// Cases 0, 1 and MORE_DATA read roodDataKeep, which is set just before the message is sent.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://网络请求返回失败
				// Shows the server's own message from roodDataKeep. arg1 tells whether the failed
				// request had raised page.
				Toast.makeText(KeepActivity.this, roodDataKeep.getMessage(), Toast.LENGTH_SHORT).show();
				if (msg.arg1 == HttpDataReturn.MORE_DATA) page--;
				listView_keep_data.onRefreshComplete();
				break;
			case 1://加载数据
				/**成功加载*/
				list_data = roodDataKeep.getData();
				/**更新列表*/
				if(roodDataKeep.getData().size() > 0){
					listView_keep_data.setVisibility(View.VISIBLE);
					lay_not_data.setVisibility(View.GONE);
					/**更新列表*/
					keepAdapter.setData(list_data);
					keepAdapter.notifyDataSetChanged();
				}else{
					listView_keep_data.setVisibility(View.GONE);
					lay_not_data.setVisibility(View.VISIBLE);
				}
				// Stops the pull indicator after a full reload; the failure cases stop it too.
				listView_keep_data.onRefreshComplete();
				break;	
			case HttpDataReturn.SYS_FAIL://解析错误或网络失败
				Toast.makeText(KeepActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				if (msg.arg1 == HttpDataReturn.MORE_DATA) page--;
				listView_keep_data.onRefreshComplete();
				break;	
			case HttpDataReturn.MORE_DATA:
				// An empty page means the end of the list was reached. page goes back down so that
				// the next scroll asks for the same page again.
				if(roodDataKeep.getData().size() > 0){
					/**如果不为空，添加更多的数据*/
					list_data.addAll(roodDataKeep.getData());
					/**更新列表*/
					keepAdapter.setData(list_data);
					keepAdapter.notifyDataSetChanged();
				}else{
					page--;
					Toast.makeText(KeepActivity.this, "没有更多的内容", Toast.LENGTH_SHORT).show();
				}
				break;	
			default:
				break;
			}
		}
	};
	
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 滑动到底的事件
	 */
	@Override
	public void onLastItemVisible() {
		// Shows the dialog, which getData's callbacks close on both success and network failure.
		progressDialog.show();
		page++;
		getData(HttpDataReturn.MORE_DATA);//获取更多的数据
	}
	
	/**
	 * 下拉刷新的事件
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the pull header with the current date and time, abbreviated, before reloading
		// from page 1.
		String label = DateUtils.formatDateTime(
				this,
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		progressDialog.show();
		page = 1;
		getData(HttpDataReturn.UP_DATA);
	}
}
