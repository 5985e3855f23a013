/*
 * Lists the comments for the video id passed in the intent, one page at a time. onCreate, a
 * pull-to-refresh and code 2333 each reset page to 1 and load it, while reaching the last item
 * increments page and loads the next one. getData posts a signed request to comment/video, parses
 * the reply into roodDataFilmCommentList and posts a code to the handler. It carries the load type
 * in arg1, so a failed load-more can undo its page increment. The same handler is given to
 * FragmentFilm2Adapter and also handles codes 2333 to 2335.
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
import android.widget.TextView;
import android.widget.Toast;

import com.welrotix.googgossip.R;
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

/**
 * Paged comment list for one video. Type UP_DATA replaces the list with the page's results and
 * MORE_DATA appends them.
 */
public class EntertainmentCommentActivity extends Activity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {
	private ImageButton simple_title_button_back;
	private TextView simple_title_text;
	private PullToRefreshListView listView_film_comment;

	private ProgressDialog progressDialog;
	private LinearLayout lay_not_data;

	private FragmentFilm2Adapter fragmentFilm2Adapter;

	/**
	 * The page last requested, starting at 1. A replace load resets it to 1. A load-more
	 * increments it and steps it back if the load fails or returns no items.
	 */
	private int page = 1;
	/**
	 * Latest parsed reply. The handler reads it when it processes the code that was posted for it.
	 */
	private RoodDataFilmCommentList roodDataFilmCommentList;
	/**
	 * After a replace load this refers to the reply's own list, and load-more appends into
	 * whichever list it holds.
	 */
	private List<RoodDataFilmCommentListData> list_data = new ArrayList<RoodDataFilmCommentListData>();
	/**
	 * Video id from the intent extra, or 0 when it is missing. Every request sends it as video_id.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entertainment_comment);

		id = getIntent().getIntExtra("id", 0);

		progressDialog = Progress.getProgressDialog(this);

		lay_not_data = (LinearLayout) findViewById(R.id.lay_not_data);

		simple_title_button_back = (ImageButton) findViewById(R.id.simple_title_button_back);
		simple_title_button_back.setOnClickListener(this);
		simple_title_text = (TextView) findViewById(R.id.simple_title_text);
		simple_title_text.setText("评论");

		listView_film_comment = (PullToRefreshListView) findViewById(R.id.listView_film_comment);

		listView_film_comment.setOnRefreshListener(this);

		listView_film_comment.setOnLastItemVisibleListener(this);

		// Field initializers run before onCreate, so handler is already non-null when the adapter
		// receives it.
		fragmentFilm2Adapter = new FragmentFilm2Adapter(this, handler);
		listView_film_comment.setAdapter(fragmentFilm2Adapter);

		progressDialog.show();
		// Loads page 1 once per creation. onResume does not reload, unlike on the detail screen.
		getData(id, page, HttpDataReturn.UP_DATA);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request may still be pending: close its dialog so its window does not leak.
		progressDialog.dismiss();
	}

	/**
	 * The page parameter shadows the field. Callers set the field first and then pass it in.
	 */
	private void getData(int video_id, int page, final int dataType) {
		RequestParams params = new RequestParams();
		long time = System.currentTimeMillis() / 1000;
		// 传入相关参数
		params.addBodyParameter("time", time + "");
		// Like the detail request, the sign is derived from the same time value sent alongside it.
		params.addBodyParameter("sign", Config.getSign(time));
		params.addBodyParameter("video_id", video_id + "");
		params.addBodyParameter("page", page + "");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.API + "comment/video", params,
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

						// Dismissed before parsing, so it closes on every outcome, including a
						// parse exception.
						progressDialog.dismiss();
						Gson mgson = new Gson();
						Message msg = new Message();
						// Failure cases step a load-more's page back by this.
						msg.arg1 = dataType;
						try {

							roodDataFilmCommentList = mgson.fromJson(
									responseInfo.result,
									RoodDataFilmCommentList.class);
							if (HttpDataReturn.DATA_SUCCESS == roodDataFilmCommentList.getStatus()) {

								if (dataType == HttpDataReturn.UP_DATA) {
									msg.what = 1;
								} else if (dataType == HttpDataReturn.MORE_DATA) {
									msg.what = HttpDataReturn.MORE_DATA;
								}
								handler.sendMessage(msg);
							} else if (-1 == roodDataFilmCommentList.getStatus()) {

								msg.what = 0;
								handler.sendMessage(msg);
							} else if (roodDataFilmCommentList.getStatus() == 0) {

								msg.what = 3;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							// An empty body makes Gson return null, and the getStatus call then
							// lands here. arg1 is already set, so a load-more is still undone.
							msg.what = HttpDataReturn.SYS_FAIL;
							handler.sendMessage(msg);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error.getExceptionCode() + ":" + msg);
						progressDialog.dismiss();
						// obtainMessage puts dataType in arg1, as onSuccess does, so the SYS_FAIL
						// case can undo a load-more.
						handler.sendMessage(handler.obtainMessage(HttpDataReturn.SYS_FAIL, dataType, 0));
					}
				});

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 3:
				Toast.makeText(EntertainmentCommentActivity.this,
						roodDataFilmCommentList.getMessage(), Toast.LENGTH_SHORT)
						.show();
				// A failed load-more undoes its increment, and a failed refresh stops its spinner.
				if (msg.arg1 == HttpDataReturn.MORE_DATA) page--;
				listView_film_comment.onRefreshComplete();
				break;

			case 1:
				// From here the field refers to the reply's list, so a later load-more appends
				// into that same list.
				list_data = roodDataFilmCommentList.getData();
				// An empty first page hides the list and shows the empty-data layout instead.
				if (list_data.size() > 0) {
					listView_film_comment.setVisibility(View.VISIBLE);
					lay_not_data.setVisibility(View.GONE);
					fragmentFilm2Adapter.setData(list_data);
					fragmentFilm2Adapter.notifyDataSetChanged();
				} else {
					listView_film_comment.setVisibility(View.GONE);
					lay_not_data.setVisibility(View.VISIBLE);
				}
				// Ends the pull-to-refresh animation; the failure cases end it too.
				listView_film_comment.onRefreshComplete();
				break;

			case 2333:
				Toast.makeText(EntertainmentCommentActivity.this,
						"点赞成功", Toast.LENGTH_SHORT)
						.show();
				progressDialog.show();
				// After code 2333 the list is fetched again from page 1 in replace mode, so the list
				// and the page counter stay in step.
				page = 1;
				getData(id, page, HttpDataReturn.UP_DATA);
				break;

			case 2334:
				Toast.makeText(EntertainmentCommentActivity.this,
						"点赞失败", Toast.LENGTH_SHORT)
						.show();
				break;

			case 2335:
				Toast.makeText(EntertainmentCommentActivity.this,
						"您已经点过赞啦", Toast.LENGTH_SHORT)
						.show();
				break;

			case HttpDataReturn.MORE_DATA:
				// Unlike the other cases, this one does not call onRefreshComplete; only pull
				// refreshes and failures do.
				if (roodDataFilmCommentList.getData().size() > 0) {
					// Appends into list_data, the list taken from an earlier replace load, or the
					// empty one it starts as when that load failed.
					list_data.addAll(roodDataFilmCommentList.getData());
					fragmentFilm2Adapter.setData(list_data);
					fragmentFilm2Adapter.notifyDataSetChanged();
				} else {
					// An empty page steps the counter back. For example, if page 3 comes back
					// empty the counter returns to 2, so the next last-item event asks for 3
					// again.
					page--;
					Toast.makeText(EntertainmentCommentActivity.this,
							"没有更多的内容", Toast.LENGTH_SHORT).show();
				}
				break;

			// Parse exceptions and transport failures post this code.
			case HttpDataReturn.SYS_FAIL:
				Toast.makeText(EntertainmentCommentActivity.this,
						"请检查网络连接", Toast.LENGTH_SHORT).show();
				if (msg.arg1 == HttpDataReturn.MORE_DATA) page--;
				listView_film_comment.onRefreshComplete();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onLastItemVisible() {
		// The counter is incremented before the request. After page 1 it asks for 2, and a failure
		// brings it back to 1.
		page++;
		progressDialog.show();
		getData(id, page, HttpDataReturn.MORE_DATA);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label shows the current date and time in abbreviated form, as the library's
		// last-updated text.
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		progressDialog.show();
		// A refresh always starts over at page 1 and replaces the list, rather than appending to
		// it.
		page = 1;
		getData(id, page, HttpDataReturn.UP_DATA);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.simple_title_button_back:

			// Closes this list and returns to the screen that opened it.
			finish();
			break;

		default:
			break;
		}

	}
}
