/*
 * Lists RoodDataMvMusic entries as rows with a cover image, title and author. Tapping a row hands
 * that entry's video URL to ItemMVFragment3Listenter. setData stores the list, and getCount stays
 * at zero until it is set. getView reuses rows through a ViewHolder in the view tag and rebinds
 * text, cover and click target on every call.
 */
package com.welrotix.googgossip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.data.bean.RoodDataMvMusic;
import com.welrotix.googgossip.listener.ItemMVFragment3Listenter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class FragmentMV3Adapter extends BaseAdapter {
	private List<RoodDataMvMusic> list_data;
	private LayoutInflater mInflater;
	private Context context;
	
	/**
	 * Shared by all rows. loding_pic stands in while loading, for an empty URI and on failure.
	 * Images are cached in memory and on disk, decoded as RGB_565 and cleared before loading. No
	 * displayer is set, so there is neither a fade nor rounded corners as in the other adapters.
	 */
	private DisplayImageOptions options;

	public FragmentMV3Adapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loding_pic)
				.showImageForEmptyUri(R.drawable.loding_pic)
				.showImageOnFail(R.drawable.loding_pic)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//保持比例
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.build();

	}
	
	/**
	 * Holds the given list by reference; rows refresh only after notifyDataSetChanged.
	 */
	public void setData(List<RoodDataMvMusic> list_data) {
		this.list_data = list_data;
	}

	public final class ViewHolder {
		public LinearLayout linlay_play_mv;
		public ImageView item_fragment_mv3_sing_pic;
		public TextView item_fragment_mv3_sing_tile;
		public TextView item_fragment_mv3_sing_name;
	}

	@Override
	public int getCount() {
		return list_data==null?0:list_data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the RoodDataMvMusic at it.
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
			// Inflated without a parent, so the root's layout_ attributes are not resolved against
			// the list. The holder is tagged so reuses skip findViewById.
			convertView = mInflater.inflate(R.layout.item_fragment_mv3, null);
			viewHolder = new ViewHolder();
			viewHolder.linlay_play_mv = (LinearLayout) convertView.findViewById(R.id.linlay_play_mv);
			viewHolder.item_fragment_mv3_sing_pic = (ImageView) convertView.findViewById(R.id.item_fragment_mv3_sing_pic);
			viewHolder.item_fragment_mv3_sing_tile = (TextView) convertView.findViewById(R.id.item_fragment_mv3_sing_tile);
			viewHolder.item_fragment_mv3_sing_name = (TextView) convertView.findViewById(R.id.item_fragment_mv3_sing_name);

			convertView.setTag(viewHolder);
		}
		
		// Title and author are set on every bind, so a reused row never keeps the earlier entry's
		// text.
		viewHolder.item_fragment_mv3_sing_tile.setText(list_data.get(position).getTitle());
		viewHolder.item_fragment_mv3_sing_name.setText(list_data.get(position).getAuthor());
		// A null cover URL skips the loader; a reused row then drops the previous cover (and its
		// pending load) for the placeholder.
		if (list_data.get(position).getVideo_info().getCover_url() != null) {
			ImageLoader.getInstance().displayImage(list_data.get(position).getVideo_info().getCover_url(),
					viewHolder.item_fragment_mv3_sing_pic, options) ;
		} else {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.item_fragment_mv3_sing_pic);
			viewHolder.item_fragment_mv3_sing_pic.setImageResource(R.drawable.loding_pic);
		}
		
		
		// Both the cover and this URL come through getVideo_info(), so every entry needs video
		// info. The listener receives the URL read on this bind, so a recycled row plays the entry
		// it now shows.
		viewHolder.linlay_play_mv.setOnClickListener(new ItemMVFragment3Listenter(context, list_data.get(position)
				.getVideo_info().getUrl()));
		
		return convertView;
	}

}
