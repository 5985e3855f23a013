/*
 * Binds a list of GoodMusicData records to ranked rows that show a 1-based rank, the title, the
 * update time and a cover image loaded through the shared ImageLoader. setData only stores the
 * list, and getCount reports zero while it is null, so getView runs only after data is set.
 * getView reuses rows through a ViewHolder kept in the view tag. It rebinds every field on each
 * call, including the rank color and the click listener, so a recycled row keeps nothing from its
 * old position.
 */
package com.welrotix.googgossip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.data.bean.GoodMusicData;
import com.welrotix.googgossip.listener.ItemFragmentListener3;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class Fragment3Adapter extends BaseAdapter {
	private List<GoodMusicData> data = null;
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * Built once and shared by every row. loding_pic stands in while loading, for an empty URI and
	 * on failure. Images are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel
	 * instead of 4), cleared before each load and faded in over 1500 ms.
	 */
	private DisplayImageOptions options;

	public Fragment3Adapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;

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
	 * Swaps the held reference and does not notify the list, so rows redraw only after
	 * notifyDataSetChanged is called.
	 */
	public void setData(List<GoodMusicData> data) {
		this.data = data;
	}

	public final class ViewHolder {
		public RelativeLayout item_fragment_rl;
		public TextView textView_num;
		public ImageView imageView_music_pic;
		public TextView textView_music_name;
		public TextView textView_music_singer;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the GoodMusicData at that position.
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
			// A null parent means the row root's layout_ attributes are not resolved against the
			// list. Storing the holder in the tag lets later reuses skip findViewById.
			convertView = mInflater.inflate(R.layout.item_fragment3, null);
			viewHolder = new ViewHolder();

			viewHolder.item_fragment_rl = (RelativeLayout) convertView
					.findViewById(R.id.item_fragment_rl);
			viewHolder.textView_num = (TextView) convertView
					.findViewById(R.id.textView_num);
			viewHolder.imageView_music_pic = (ImageView) convertView
					.findViewById(R.id.imageView_music_pic);
			viewHolder.textView_music_name = (TextView) convertView
					.findViewById(R.id.textView_music_name);
			viewHolder.textView_music_singer = (TextView) convertView
					.findViewById(R.id.textView_music_singer);

			convertView.setTag(viewHolder);
		}
		// Both branches set a color because a recycled row keeps its last one. Positions 0 to 2
		// (ranks 1 to 3) turn yellow, and position 3 onward turns white.
		if (position < 3) {
			viewHolder.textView_num.setTextColor(context.getResources()
					.getColor(R.color.yello));
		} else {
			viewHolder.textView_num.setTextColor(context.getResources()
					.getColor(R.color.white));
		}
		// The int addition runs before the string concatenation, so position 4 becomes 5 and then
		// "5".
		viewHolder.textView_num.setText(position + 1 + "");

		// A new listener on each bind replaces the old position's listener, so a click always
		// carries the id of the item now shown.
		viewHolder.item_fragment_rl
				.setOnClickListener(new ItemFragmentListener3(context, data
						.get(position).getId()));

		viewHolder.textView_music_name.setText(data.get(position).getTitle());
		viewHolder.textView_music_singer.setText(data.get(position)
				.getUpdated_at());
		// The cover URL is read through getVideo_info(), so each item must carry video info.
		ImageLoader.getInstance().displayImage(
				data.get(position).getVideo_info().getCover_url(),
				viewHolder.imageView_music_pic, options);
		return convertView;

	}

}
