/*
 * A fragment that lists comments on the host activity's video in a pull-to-refresh list, one
 * server page at a time. getData posts the video id and a page number. Its callback parses the
 * reply and sends a Message whose what picks replace (1), append (MORE_DATA) or failure handling;
 * arg1 carries the request type so failures can undo a page advance. The page field is shared
 * state: scrolling to the last item raises it, and a pull-down refresh or a successful like resets
 * it to 1. The first load happens in onResume while the list is empty.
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
import android.widget.Toast;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.UV.FilmActivity;
import com.welrotix.googgossip.adapter.FragmentFilm2Adapter;
import com.welrotix.googgossip.commom.Config;
import com.welrotix.googgossip.data.bean.RoodDataFilmCommentList;
import com.welrotix.googgossip.data.bean.RoodDataFilmCommentListData;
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

public class Film2Fragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {
	private ProgressDialog progressDialog;
	private PullToRefreshListView listView_film_comment;
	private FilmActivity fm;
	private RoodDataFilmCommentList roodDataFilmCommentList;
	private FragmentFilm2Adapter fragmentFilm2Adapter;
	/**
	 * After a replace this holds the very list from the parsed response, so later appends add to
	 * that object. The adapter is handed the same list.
	 */
	private List<RoodDataFilmCommentListData> list_data = new ArrayList<RoodDataFilmCommentListData>();
	/**
	 * The 1-based page number of the latest request.
	 */
	private int page = 1;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Status -1 shows the server's own message. A new Message also has what 0, so an
			// unknown dataType lands here too. On every failure a running pull-to-refresh ends, and
			// a failed append (arg1 MORE_DATA) steps page back.
			case 0:
				Toast.makeText(getActivity(), roodDataFilmCommentList
						.getMessage(), Toast.LENGTH_SHORT).show();
				if (msg.arg1 == HttpDataReturn.MORE_DATA) page--;
				listView_film_comment.onRefreshComplete();
				break;
			case 3:
				if (msg.arg1 == HttpDataReturn.MORE_DATA) page--;
				listView_film_comment.onRefreshComplete();
				break;
			case 1:

				// Replacement assigns the response's list directly, dropping all appended pages.
				list_data = roodDataFilmCommentList.getData();
				fragmentFilm2Adapter.setData(list_data);
				fragmentFilm2Adapter.notifyDataSetChanged();
				listView_film_comment.onRefreshComplete();
				break;

			// Example: page 3 comes back empty, so page returns to 2 and the next scroll asks for
			// page 3 again.
			case HttpDataReturn.MORE_DATA:
				if (roodDataFilmCommentList.getData().size() > 0) {
					list_data.addAll(roodDataFilmCommentList.getData());
					fragmentFilm2Adapter.setData(list_data);
					fragmentFilm2Adapter.notifyDataSetChanged();
				} else {
					page--;
					Toast.makeText(getActivity(), "没有更多的内容",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Codes 2333 to 2335 arrive through the handler passed to the adapter. After a like,
			// the list is reloaded from page 1 to show new counts, as a pull-down does.
			case 2333:
				Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();
				progressDialog.show();
				page = 1;
				getData(fm.roodDataFilm.getData().getId(), page, HttpDataReturn.UP_DATA);
				break;
			case 2334:
				Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_SHORT).show();
				break;
			case 2335:
				Toast.makeText(getActivity(), "您已经点过赞啦", Toast.LENGTH_SHORT)
						.show();
				break;
			// Sent when parsing or reading the response throws, so the toast can appear even when
			// the network worked.
			case HttpDataReturn.SYS_FAIL:
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT)
						.show();
				if (msg.arg1 == HttpDataReturn.MORE_DATA) page--;
				listView_film_comment.onRefreshComplete();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = (FilmActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_film2, container, false);
		progressDialog = Progress.getProgressDialog(getActivity());
		listView_film_comment = (PullToRefreshListView) view
				.findViewById(R.id.listView_film_comment);
		listView_film_comment.setOnRefreshListener(this);
		listView_film_comment.setOnLastItemVisibleListener(this);
		// The adapter gets this handler so like results come back as codes 2333 to 2335.
		fragmentFilm2Adapter = new FragmentFilm2Adapter(getActivity(), handler);
		listView_film_comment.setAdapter(fragmentFilm2Adapter);
		return view;
	}

	@Override
	public void onResume() {		
		super.onResume();
		// Loads only while nothing is loaded yet, so returning to the screen keeps the loaded pages.
		if (list_data.isEmpty()) {
			progressDialog.show();
			getData(fm.roodDataFilm.getData().getId(), page, HttpDataReturn.UP_DATA);
		}
	}

	/**
	 * The page parameter shadows the field. dataType UP_DATA maps to message 1 (replace) and
	 * MORE_DATA maps to MORE_DATA (append).
	 */
	private void getData(int video_id, int page, final int dataType) {
		RequestParams params = new RequestParams();
		long time = System.currentTimeMillis() / 1000;

		params.addBodyParameter("time", time + "");
		params.addBodyParameter("sign", Config.getSign(time));
		params.addBodyParameter("video_id", video_id + "");
		params.addBodyParameter("page", page + "");

		HttpUtils http = new HttpUtils();

		// Unlike the favorite request, this request sends no Authorization header, only time,
		// sign, video id and page.
		http.send(HttpRequest.HttpMethod.POST, Config.API + "comment/video",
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
						Message msg = new Message();
						// Set before parsing so every outcome, including the exception path,
						// carries the request type the failure cases check.
						msg.arg1 = dataType;
						try {

							roodDataFilmCommentList = mgson.fromJson(
									responseInfo.result,
									RoodDataFilmCommentList.class);
							// A status other than success, -1 or 0 sends no Message. The dialog is
							// still closed, but the refresh indicator and page are left as they
							// are.
							if (HttpDataReturn.DATA_SUCCESS == roodDataFilmCommentList.getStatus()) {

								if (dataType == HttpDataReturn.UP_DATA) {
									msg.what = 1;

								} else if (dataType == HttpDataReturn.MORE_DATA) {
									msg.what = HttpDataReturn.MORE_DATA;
								}
								handler.sendMessage(msg);

							} else if (-1 == roodDataFilmCommentList
									.getStatus()) {
								msg.what = 0;
								handler.sendMessage(msg);

							} else if (roodDataFilmCommentList.getStatus() == 0) {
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
						System.out.println(error.getExceptionCode() + ":" + msg);
						progressDialog.dismiss();
						// Runs without the handler and shows no toast. The qualified name reaches
						// the field, because the parameter page shadows it.
						if (dataType == HttpDataReturn.MORE_DATA) Film2Fragment.this.page--;
						listView_film_comment.onRefreshComplete();
					}
				});
	}

	@Override
	public void onLastItemVisible() {
		// Advanced before the request. It is stepped back if the page is empty or the load fails.
		page++;
		progressDialog.show();
		getData(fm.roodDataFilm.getData().getId(), page, HttpDataReturn.MORE_DATA);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Formats the current time as an abbreviated date and time for the list's last-updated
		// label.
		String label = DateUtils.formatDateTime(getActivity(), System
				.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		progressDialog.show();
		// A refresh always restarts from the first page, and the UP_DATA load replaces whatever was
		// appended.
		page = 1;
		getData(fm.roodDataFilm.getData().getId(), page, HttpDataReturn.UP_DATA);
	}

}
