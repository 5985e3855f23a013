/*
 * Shows a pull-to-refresh list that is filled page by page from the video/rebroadcast endpoint.
 * onResume starts the first load, a pull reloads page 1, and reaching the last item asks for the
 * next page. Each request is built by getData and started by its caller. Its callback parses the
 * reply into RoodData and posts a Message: the what field chooses replace, append or an error
 * toast, and arg1 carries the request type. The handler, the page counter, list_data and the
 * progress dialog are shared by every request, and the button toggles the host HomeActivity's
 * panel at Gravity.START.
 */
package com.welrotix.googgossip.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.UV.HomeActivity;
import com.welrotix.googgossip.adapter.Fragment4Adapter;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 热播
 */
public class Home4Fragment extends Fragment implements OnClickListener,
		OnRefreshListener<ListView>, OnLastItemVisibleListener {
	/**
	 * Holds the latest request. It is null until the first load, which is why onResume starts a
	 * load only once per fragment instance.
	 */
	private Network httpGetData = null;
	private ImageButton button_opmenu;
	private PullToRefreshListView listView_fragment_home;
	private RoodData roodData;
	/**
	 * These are the rows given to the adapter. A refresh replaces this list with the one from the
	 * reply, so later pages are appended to that object.
	 */
	private List<HeandLineData> list_data = new ArrayList<HeandLineData>();
	private Fragment4Adapter fragment4Adapter;
	private ProgressDialog progressDialog;
	/**
	 * 1-based page sent to the server. Refresh resets it to 1, scrolling to the end raises it, and
	 * an empty or failed append rolls it back.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home4, container, false);
		// One dialog is created per view and shown before every request.
		progressDialog = Progress.getProgressDialog(getActivity());
		button_opmenu = (ImageButton) view.findViewById(R.id.button_opmenu);
		button_opmenu.setOnClickListener(this);
		listView_fragment_home = (PullToRefreshListView) view
				.findViewById(R.id.listView_fragment_home);
		listView_fragment_home.setOnRefreshListener(this);
		listView_fragment_home.setOnLastItemVisibleListener(this);
		fragment4Adapter = new Fragment4Adapter(getActivity());
		listView_fragment_home.setAdapter(fragment4Adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null == httpGetData) {
			progressDialog.show();
			httpGetData = getData(HttpDataReturn.UP_DATA);
			httpGetData.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != httpGetData) {
			// Only the most recently started request is interrupted; the handler drops the
			// messages of the others once the fragment is gone.
			httpGetData.interrupt();
		}
	}

	/**
	 * dataType selects the handler path: UP_DATA replaces the list and MORE_DATA appends to it.
	 */
	private Network getData(final int dataType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// This is Unix time in whole seconds; for example, 12345678 ms gives 12345. The same value
		// is sent and passed to Config.getSign, so both come from this single reading.
		final long time = System.currentTimeMillis() / 1000;
		params.add(new BasicNameValuePair("time", time + ""));
		params.add(new BasicNameValuePair("sign", Config.getSign(time)));
		params.add(new BasicNameValuePair("page", page + ""));
		Network httpDatas = new Network(IMethod.POST, params, Config.API
				+ "video/rebroadcast", new IDataProcessing() {

			@Override
			public void doSome(String data) {
				progressDialog.dismiss();
				Gson mgson = new Gson();
				Message msg = new Message();
				msg.arg1 = dataType;// lets the handler roll page back on a failure
				try {
					// Handed over in msg.obj, so that overlapping requests don't overwrite it.
					RoodData rood = mgson.fromJson(data, RoodData.class);
					msg.obj = rood;
					// Status 1 delivers data; -1 or any other status shows the server's message.
					if (HttpDataReturn.DATA_SUCCESS == rood.getStatus()) {
						if (dataType == HttpDataReturn.UP_DATA) {
							msg.what = 1;
						} else if (dataType == HttpDataReturn.MORE_DATA) {
							msg.what = HttpDataReturn.MORE_DATA;
						}
						handler.sendMessage(msg);
					} else {
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Both unparseable JSON and a null result from fromJson, which then fails at
					// getStatus, end up here. In both cases msg.obj is still null, so the SYS_FAIL
					// branch must not read roodData.
					msg.what = HttpDataReturn.SYS_FAIL;
					handler.sendMessage(msg);
				}
			}
		});
		return httpDatas;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isAdded()) {// the fragment is gone
				return;
			}
			// Each message overwrites this field, so it only ever reflects the reply being handled
			// now.
			roodData = (RoodData) msg.obj;
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), roodData.getMessage(),
						Toast.LENGTH_SHORT).show();
				if (msg.arg1 == HttpDataReturn.MORE_DATA) {
					page--;
				}
				listView_fragment_home.onRefreshComplete();
				break;
			case 1:
				// list_data now points at the reply's own list, and the rows shown before are
				// dropped.
				list_data = roodData.getData().getData();
				fragment4Adapter.setData(list_data);
				fragment4Adapter.notifyDataSetChanged();
				listView_fragment_home.onRefreshComplete();
				break;
			case HttpDataReturn.MORE_DATA:
				// Trace: onLastItemVisible raised page to 2. If the list comes back empty, page
				// returns to 1, so the next scroll to the end asks for page 2 again instead of
				// skipping to 3.
				if (roodData.getData().getData().size() > 0) {
					list_data.addAll(roodData.getData().getData());
					fragment4Adapter.setData(list_data);
					fragment4Adapter.notifyDataSetChanged();
				} else {
					page--;
					Toast.makeText(getActivity(), "没有更多的内容",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case HttpDataReturn.SYS_FAIL:
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT)
						.show();
				if (msg.arg1 == HttpDataReturn.MORE_DATA) {
					page--;
				}
				listView_fragment_home.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_opmenu:
			HomeActivity homeActivity = (HomeActivity) getActivity();
			// This is a toggle. It closes at Gravity.START when isDrawerVisible reports true and
			// opens otherwise.
			if (homeActivity.dl.isDrawerVisible(Gravity.START)) {
				homeActivity.dl.closeDrawer(Gravity.START);
			} else {
				homeActivity.dl.openDrawer(Gravity.START);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onLastItemVisible() {
		progressDialog.show();
		// Advanced before the request; the handler undoes this if the page comes back empty or
		// the request fails.
		page++;
		httpGetData = getData(HttpDataReturn.MORE_DATA);
		httpGetData.start();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Builds the current date and time in abbreviated form, which the header shows as the last
		// update.
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		progressDialog.show();
		// A refresh always restarts from the first page, and its reply replaces the list instead
		// of appending to it.
		page = 1;	
		httpGetData = getData(HttpDataReturn.UP_DATA);
		httpGetData.start();
	}
}
