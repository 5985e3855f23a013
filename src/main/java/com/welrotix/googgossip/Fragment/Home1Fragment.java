package com.welrotix.googgossip.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.UV.HomeActivity;
import com.welrotix.googgossip.adapter.Fragment1Adapter;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.HeandLineData;
import com.welrotix.googgossip.data.bean.RoodData;
import com.welrotix.googgossip.util.Progress;
import com.gb.networkpackage.network.Network;
import com.gb.networkpackage.network.constant.HttpDataReturn;
import com.gb.networkpackage.network.i.IDataProcessing;
import com.gb.networkpackage.network.i.IMethod;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页 Fragment1 头条   视频原创  视频专访
 * 
 * @Class Home1Fragment.java
 * @Package com.welrotix.googgossip.Fragment
 */

public class Home1Fragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {
	private ImageButton button_opmenu;// 开启菜单
	private PullToRefreshListView listView_fragment_home;
	private RadioGroup radioGroup1;
	private Network httpGetData = null;
	private ProgressDialog progressDialog;
	private RoodData roodData;
	private List<HeandLineData> list_data = new ArrayList<HeandLineData>();
	private Fragment1Adapter fragment1Adapter;

	/**
	 * These codes only choose the endpoint path in getData. type keeps the current one so that
	 * refresh and paging stay on the selected tab.
	 */
	private final int THEHEADLINES = 1;// 头条
	private final int VIDEO_ORIGINAL = 2;// 视频原创
	private final int VIDEO_INTERVIEW = 3;// 视频专访

	/**
	 * getData reads this when it builds a request, not when the request is sent, so every caller
	 * sets page before calling getData.
	 */
	private int page = 1;// 第一页开始

	private int type = THEHEADLINES;// 设置 默认每次进来读取的是 THEHEADLINES类型

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home1, container, false);

		progressDialog = Progress.getProgressDialog(getActivity());
		button_opmenu = (ImageButton) view.findViewById(R.id.button_opmenu);
		button_opmenu.setOnClickListener(this);// 事件监听
		radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(this);// radiogroup 监听

		listView_fragment_home = (PullToRefreshListView) view
				.findViewById(R.id.listView_fragment_home);
		listView_fragment_home.setOnRefreshListener(this);
		listView_fragment_home.setOnLastItemVisibleListener(this);

		fragment1Adapter = new Fragment1Adapter(getActivity());
		listView_fragment_home.setAdapter(fragment1Adapter);

		// Pauses image loading while the list scrolls and while it flings, since both flags are
		// true.
		listView_fragment_home.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only the first resume loads. After that httpGetData is set, so returning to the fragment
		// keeps the current list instead of reloading page 1.
		if (httpGetData == null) {
			progressDialog.show();
			httpGetData = getData(type, HttpDataReturn.UP_DATA);
			httpGetData.start();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every load replaces httpGetData, so this interrupts only the most recent request; the
		// handler drops the messages of the others once the fragment is gone.
		if (httpGetData != null) {
			httpGetData.interrupt();
		}

	}

	/**
	 * 获取网络数据
	 * 
	 * @param number
	 * @param dataType
	 */
	private Network getData(int number, final int dataType) {
		// Builds the request but does not start it; callers call start(). With dataType UP_DATA a
		// success replaces the list, and with MORE_DATA it appends a page. Any other value leaves
		// msg.what at 0, so a success would show the server message instead.
		String uir = "";
		if (number == THEHEADLINES) {// 头条
			uir = "video/headline";
		} else if (number == VIDEO_ORIGINAL) {// 视频原创
			uir = "video/original";
		} else if (number == VIDEO_INTERVIEW) {// 视频专访
			uir = "video/interview";
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The time is in seconds, not milliseconds: 1,500 ms gives 1. The same value goes into
		// time and into sign, so both must come from this one variable.
		long time = System.currentTimeMillis() / 1000;
		params.add(new BasicNameValuePair("time", time + ""));
		params.add(new BasicNameValuePair("sign", Config.getSign(time)));
		params.add(new BasicNameValuePair("page", page + ""));

		Network network = new Network(IMethod.POST, params, Config.API
				+ uir, new IDataProcessing() {

			@Override
			public void doSome(String data) {
				// The dialog is dismissed before parsing so that every outcome closes it.
				progressDialog.dismiss();

				Gson mgson = new Gson();
				// The list and toasts are only touched in handler, which runs on the looper of the
				// thread that created this fragment rather than in doSome.
				Message msg = new Message();
				msg.arg1 = dataType;// 失败时 handler 据此退回页数
				// 转换 JSON 到 RoodData 中, 经 msg.obj 交给 handler, 以免并发的请求互相覆盖

				try {
					RoodData rood = mgson.fromJson(data, RoodData.class);
					msg.obj = rood;
					if (HttpDataReturn.DATA_SUCCESS == rood.getStatus()) {// 1 开启成功
						if (dataType == HttpDataReturn.UP_DATA) {
							msg.what = 1;
						} else if (dataType == HttpDataReturn.MORE_DATA) {
							msg.what = HttpDataReturn.MORE_DATA;
						}
						handler.sendMessage(msg);
					} else {
						msg.what = 0;// -1 或其他状态 错误
						handler.sendMessage(msg);
					}

				} catch (Exception e) {// json转换失败
					// Any exception while parsing or reading the status ends up here and is shown
					// as a network error.
					msg.what = HttpDataReturn.SYS_FAIL;
					handler.sendMessage(msg);
				}

			}
		});

		return network;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button_opmenu:
			// The host activity must be a HomeActivity, or this cast throws.
			HomeActivity homeActivity = (HomeActivity) getActivity();
			if (homeActivity.dl.isDrawerVisible(GravityCompat.START)) {
				homeActivity.dl.closeDrawer(GravityCompat.START);
			} else {
				homeActivity.dl.openDrawer(GravityCompat.START);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		switch (arg1) {
		case R.id.fragment_home1_radio1:// 头条
			// Switching tabs restarts at page 1 of the new endpoint. type and page are set before
			// getData because getData reads both.
			type = THEHEADLINES;
			page = 1;// 第一页开始
			progressDialog.show();
			httpGetData = getData(type, HttpDataReturn.UP_DATA);
			httpGetData.start();
			break;
		case R.id.fragment_home1_radio2:// 视频原创
			type = VIDEO_ORIGINAL;
			page = 1;// 第一页开始
			progressDialog.show();
			httpGetData = getData(type, HttpDataReturn.UP_DATA);
			httpGetData.start();
			break;
		case R.id.fragment_home1_radio0:// 视频专访
			type = VIDEO_INTERVIEW;
			page = 1;// 第一页开始
			progressDialog.show();
			httpGetData = getData(type, HttpDataReturn.UP_DATA);
			httpGetData.start();
			break;
		default:
			break;
		}
	}

	/** 上拉加载 **/
	@Override
	public void onLastItemVisible() {
		progressDialog.show();
		// page is advanced before getData so that the request asks for the next page. Handler
		// case MORE_DATA steps it back when that page is empty, and cases 0 and SYS_FAIL when the
		// request fails.
		page++;
		httpGetData = getData(type, HttpDataReturn.MORE_DATA);
		httpGetData.start();

	}

	/** 下拉刷新 **/
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		progressDialog.show();
		page = 1;
		httpGetData = getData(type, HttpDataReturn.UP_DATA);// 刷新的时候
		httpGetData.start();

	}

	/**
	 * 匿名 Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isAdded()) {// fragment 已销毁
				return;
			}
			roodData = (RoodData) msg.obj;
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), roodData.getMessage(),
						Toast.LENGTH_SHORT).show();
				if (msg.arg1 == HttpDataReturn.MORE_DATA) {
					page--;// 加载失败，页数退回
				}
				listView_fragment_home.onRefreshComplete();
				break;
			case 1:
				// Replaces the list with the server's own list object. Case MORE_DATA appends into it.
				list_data = roodData.getData().getData();
				fragment1Adapter.setData(list_data);
				fragment1Adapter.notifyDataSetChanged();

				// Ends the pull-to-refresh indicator; cases 0 and SYS_FAIL end it on a failure.
				listView_fragment_home.onRefreshComplete();
				break;
			case HttpDataReturn.SYS_FAIL:
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT)
						.show();
				if (msg.arg1 == HttpDataReturn.MORE_DATA) {
					page--;// 加载失败，页数退回
				}
				listView_fragment_home.onRefreshComplete();
				break;
			case HttpDataReturn.MORE_DATA:
				if (roodData.getData().getData().size() > 0) {// 有新数据才追加
					list_data.addAll(roodData.getData().getData());

					fragment1Adapter.setData(list_data);
					fragment1Adapter.notifyDataSetChanged();
				} else {
					// For example, if page 3 comes back empty, page returns to 2 and the next
					// scroll asks for 3 again.
					page--;// 没有数据了，页数就减一
					Toast.makeText(getActivity(), "没有更多的内容",
							Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	};

}
