/*
 * List adapter that draws each HeandLineData as a cover image, a title and an update time. When a
 * target screen is given, a click on a row opens that screen with the row's id. Subclasses only
 * choose the screen. setData stores the list, getCount and getView read it, and ImageLoader
 * fetches the covers using one options object built in the constructor.
 */
package com.welrotix.googgossip.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.UV.FilmActivity;
import com.welrotix.googgossip.data.bean.HeandLineData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 视频列表的 Adapter：一行显示封面、标题和更新时间，点击打开视频详情（FilmActivity）
 */
public class Fragment1Adapter extends BaseAdapter {
	/**
	 * Null until setData is called; getCount then reports 0, so getView is not asked for any rows.
	 */
	private List<? extends HeandLineData> data = null;
	private LayoutInflater mInflater;
	private Context context;
	/** 点击一行打开的界面，带上 "id"；为 null 时行只显示 */
	private Class<?> screen;

	private DisplayImageOptions options;

	public Fragment1Adapter(Context context) {
		this(context, FilmActivity.class);
	}

	protected Fragment1Adapter(Context context, Class<?> screen) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.screen = screen;

		// Built once and shared by every row. The same drawable serves as the loading, empty-URI
		// and failure image, and results are cached in memory and on disk. RGB_565 uses half the
		// bytes per pixel of ARGB_8888, and each loaded image fades in over 1500 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loding_pic)
				.showImageForEmptyUri(R.drawable.loding_pic)
				.showImageOnFail(R.drawable.loding_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 保持比例
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(1500)).build();
	}

	/**
	 * 只保存引用，调用者需再调用 notifyDataSetChanged
	 */
	public void setData(List<? extends HeandLineData> data) {
		this.data = data;
	}

	public final class ViewHolder {
		public LinearLayout item_video_layout;
		public ImageView item_video_pic;
		public TextView item_video_title;
		public TextView item_video_time;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the HeandLineData, so callers of getItem get an
		// Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			// A recycled row already carries its ViewHolder as a tag (set below), so the
			// findViewById lookups run only once per inflated row.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_video, null);
			viewHolder = new ViewHolder();
			viewHolder.item_video_layout = (LinearLayout) convertView
					.findViewById(R.id.item_video_layout);
			viewHolder.item_video_pic = (ImageView) convertView
					.findViewById(R.id.item_video_pic);
			viewHolder.item_video_title = (TextView) convertView
					.findViewById(R.id.item_video_title);
			viewHolder.item_video_time = (TextView) convertView
					.findViewById(R.id.item_video_time);
			convertView.setTag(viewHolder);
		}
		final int id = data.get(position).getId();
		// 每次绑定都重设监听，复用的行打开的是当前这一项
		if (screen != null) {
			viewHolder.item_video_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, screen);
					intent.putExtra("id", id);
					context.startActivity(intent);
				}
			});
		}
		viewHolder.item_video_title.setText(data.get(position).getTitle());
		viewHolder.item_video_time.setText(data.get(position).getUpdated_at());
		// Each row's video_info must be non-null, because its cover URL is read here.
		// resetViewBeforeLoading clears the recycled ImageView, so an old cover does not show
		// while the new one loads.
		ImageLoader.getInstance().displayImage(
				data.get(position).getVideo_info().getCover_url(),
				viewHolder.item_video_pic, options);
		return convertView;
	}

}
