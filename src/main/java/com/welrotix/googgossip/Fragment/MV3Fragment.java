/*
 * Lists the music of the first artist of the host MVActivity's music in a pull-to-refresh list,
 * fetched one page at a time from the "music/artist" endpoint, and names that artist above the
 * list. onResume loads page 1 while the list is empty, pull-down reloads page 1, and reaching the
 * last row requests the next page; each of these sends a request only when the music has at least
 * one artist. The request callback parses the JSON into the shared roodDataMv field and posts a
 * Message: its what picks the outcome and its arg1 carries the request type. handler reads that
 * field to replace or extend list_data and to adjust page. onCreateView must run first, since it
 * sets mv, the dialog and the list that the loaders use.
 */
package com.welrotix.googgossip.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.UV.MVActivity;
import com.welrotix.googgossip.adapter.FragmentMV3Adapter;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodDataMv;
import com.welrotix.googgossip.data.bean.RoodDataMvMusic;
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
 * Both listener interfaces are registered on the list in onCreateView, which routes pull-down to
 * onRefresh and scrolling to the end to onLastItemVisible.
 */
public class MV3Fragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	private PullToRefreshListView listView_mv_data;
	private FragmentMV3Adapter fragmentMV3Adapter;
	/**
	 * Last parsed response: the callback writes it and handler reads it rather than the message,
	 * so handler acts on whichever response was parsed last.
	 */
	private RoodDataMv roodDataMv;
	/**
	 * Advanced before a load-more request, stepped back when that page is empty or fails, and reset
	 * to 1 on pull-down.
	 */
	private int page = 1;
	private ProgressDialog progressDialog;
	/**
	 * Starts empty, which lets onResume fetch page 1 when the music has an artist; it is the list
	 * the adapter is given.
	 */
	private List<RoodDataMvMusic> list_data = new ArrayList<RoodDataMvMusic>();
	/**
	 * The host must be an MVActivity; its roodDataMVDetail supplies the artist list that every
	 * request draws on.
	 */
	private MVActivity mv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mv = (MVActivity) getActivity();
		progressDialog = Progress
				.getProgressDialog(getActivity());
		View view = inflater.inflate(R.layout.fragment_mv3, container, false);
		listView_mv_data = (PullToRefreshListView) view
				.findViewById(R.id.listView_mv_data);
		listView_mv_data.setOnRefreshListener(this);
		listView_mv_data.setOnLastItemVisibleListener(this);
		fragmentMV3Adapter = new FragmentMV3Adapter(getActivity());
		listView_mv_data.setAdapter(fragmentMV3Adapter);
		// With no artist, this view keeps whatever text the layout gives it.
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		// Only the first artist is used; a music with no artist (null or empty) shows none.
		if (mv.roodDataMVDetail.getMusic().getArtist() != null
				&& !mv.roodDataMVDetail.getMusic().getArtist().isEmpty()) {
			textView1.setText("相关歌手："
					+ mv.roodDataMVDetail.getMusic().getArtist().get(0).getName());
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only while nothing is loaded yet, so returning to the screen keeps the pages
		// already loaded. With no artist no request is sent, so no dialog is shown.
		if (list_data.isEmpty() && mv.roodDataMVDetail.getMusic().getArtist() != null
				&& !mv.roodDataMVDetail.getMusic().getArtist().isEmpty()) {
			progressDialog.show();
			getArtistMusic(mv.roodDataMVDetail.getMusic().getArtist().get(0).getId(), page,
					HttpDataReturn.UP_DATA);
		}
	}

	/**
	 * 获取相关歌手的音乐列表
	 * 
	 * @param artist_id 歌手id
	 * @param page 页码
	 * @param dataType UP_DATA 为重新加载，MORE_DATA 为加载更多
	 */
	private void getArtistMusic(int artist_id, int page, final int dataType) {
		// 设置请求参数
		RequestParams params = new RequestParams();
		// Seconds since the epoch; the same value is sent as time and passed to Config.getSign, so
		// the two parameters match.
		long time = System.currentTimeMillis() / 1000;
		params.addBodyParameter("time", time + "");
		params.addBodyParameter("sign", Config.getSign(time));
		params.addBodyParameter("artist_id", artist_id + "");
		params.addBodyParameter("page", page + "");
		//创建发送对象，传递参数
		HttpUtils http = new HttpUtils();
		//发送访问
		http.send(HttpRequest.HttpMethod.POST, Config.API + "music/artist", params,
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
						// Dismissed before parsing, so the dialog closes on every outcome,
						// including statuses that post no message.
						progressDialog.dismiss();
						Gson mgson = new Gson();
						Message msg = new Message();
						// The handler steps a load-more page back when the request failed.
						msg.arg1 = dataType;
						// Any exception while parsing or reading the status, such as a body that
						// is not valid JSON, is reported as SYS_FAIL.
						try {
							roodDataMv = mgson.fromJson(responseInfo.result,
									RoodDataMv.class);
							if (HttpDataReturn.DATA_SUCCESS == roodDataMv.getStatus()) {
								if (dataType == HttpDataReturn.UP_DATA) {
									// Code 1, not UP_DATA, is the handler's case that replaces the
									// list.
									msg.what = 1;
								} else if (dataType == HttpDataReturn.MORE_DATA) {
									msg.what = HttpDataReturn.MORE_DATA;
								}
								handler.sendMessage(msg);
							} else if (-1 == roodDataMv.getStatus()) {
								msg.what = 0;
								handler.sendMessage(msg);
							} else if (roodDataMv.getStatus() == 0) {
								// Shown with the server's message, as status -1 is.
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
						// Ends the pull-down and steps back the page advanced by load-more.
						System.out.println(error.getExceptionCode() + ":" + msg);
						progressDialog.dismiss();
						listView_mv_data.onRefreshComplete();
						// Only load-more advances page before sending; an UP_DATA request uses
						// page 1, so there is nothing to undo.
						if (dataType == HttpDataReturn.MORE_DATA) {
							MV3Fragment.this.page--;
						}
					}
				});
	}

	@Override
	public void onLastItemVisible() {
		// With no artist there is nothing to request, so neither page nor dialog changes.
		if (mv.roodDataMVDetail.getMusic().getArtist() != null
				&& !mv.roodDataMVDetail.getMusic().getArtist().isEmpty()) {
			// Advanced before sending, so the request asks for the next page. For example, with
			// page 2 loaded, scrolling to the end requests page 3, and an empty or failed page 3
			// brings page back to 2.
			page++;
			progressDialog.show();
			getArtistMusic(mv.roodDataMVDetail.getMusic().getArtist().get(0).getId(), page,
					HttpDataReturn.MORE_DATA);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Current date and time in abbreviated form, shown as the pull-down's last-updated label.
		String label = DateUtils.formatDateTime(
				getActivity(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Reset before the artist check, so page is 1 whether or not a reload is sent.
		page = 1;
		if (mv.roodDataMVDetail.getMusic().getArtist() != null
				&& !mv.roodDataMVDetail.getMusic().getArtist().isEmpty()) {
			progressDialog.show();
			getArtistMusic(mv.roodDataMVDetail.getMusic().getArtist().get(0).getId(), page,
					HttpDataReturn.UP_DATA);
		} else {
			// No artist, nothing to reload: end the pull-down at once.
			listView_mv_data.onRefreshComplete();
		}
	}

	/**
	 * Runs on the looper of the thread that creates the fragment; it is the only place where
	 * loaded data reaches the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 服务器返回异常
			case 0:
			case 3:
				// The message is taken from the last parsed response.
				Toast.makeText(getActivity(), roodDataMv.getMessage(),
						Toast.LENGTH_SHORT).show();
				listView_mv_data.onRefreshComplete();
				if (msg.arg1 == HttpDataReturn.MORE_DATA) {
					page--;
				}
				break;
			case 1:
				// list_data becomes the response's own list, which case MORE_DATA appends to.
				list_data = roodDataMv.getData().getMusic();
				fragmentMV3Adapter.setData(list_data);
				fragmentMV3Adapter.notifyDataSetChanged();
				listView_mv_data.onRefreshComplete();
				break;
			case HttpDataReturn.SYS_FAIL:
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT)
						.show();
				listView_mv_data.onRefreshComplete();
				if (msg.arg1 == HttpDataReturn.MORE_DATA) {
					page--;
				}
				break;
			case HttpDataReturn.MORE_DATA:
				// An empty page marks the end of the list, so page is stepped back and the next
				// scroll asks for the same page again. For example, an empty page 4 leaves page at
				// 3, and the next scroll retries page 4.
				if (roodDataMv.getData().getMusic().size() > 0) {
					list_data.addAll(roodDataMv.getData().getMusic());
					fragmentMV3Adapter.setData(list_data);
					fragmentMV3Adapter.notifyDataSetChanged();
				} else {
					page--;
					Toast.makeText(getActivity(), "没有更多的内容",
							Toast.LENGTH_SHORT).show();
				}

				break;
			// Any other code is ignored.
			default:
				break;
			}
		};
	};
}
