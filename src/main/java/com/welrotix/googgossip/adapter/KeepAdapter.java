package com.welrotix.googgossip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.data.bean.RoodDataKeepData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 我的收藏的 Adapter：一行显示封面、标题和更新时间
 */
public class KeepAdapter extends BaseAdapter {
	private List<RoodDataKeepData> data = null;
	private LayoutInflater mInflater;

	private DisplayImageOptions options;

	public KeepAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loding_pic)
				.showImageForEmptyUri(R.drawable.loding_pic)
				.showImageOnFail(R.drawable.loding_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
	}

	/**
	 * 只保存引用，调用者需再调用 notifyDataSetChanged
	 */
	public void setData(List<RoodDataKeepData> data) {
		this.data = data;
	}

	public final class ViewHolder {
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
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_video, null);
			viewHolder = new ViewHolder();
			viewHolder.item_video_pic = (ImageView) convertView
					.findViewById(R.id.item_video_pic);
			viewHolder.item_video_title = (TextView) convertView
					.findViewById(R.id.item_video_title);
			viewHolder.item_video_time = (TextView) convertView
					.findViewById(R.id.item_video_time);
			convertView.setTag(viewHolder);
		}
		viewHolder.item_video_title.setText(data.get(position).getTitle());
		viewHolder.item_video_time.setText(data.get(position).getUpdated_at());
		ImageLoader.getInstance().displayImage(
				data.get(position).getVideo_info().getCover_url(),
				viewHolder.item_video_pic, options);
		return convertView;
	}

}
