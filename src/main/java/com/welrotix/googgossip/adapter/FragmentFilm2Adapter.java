/*
 * Shows RoodDataFilmCommentListData comments as rows with the comment text, commenter name, update
 * time, like count, a like button and a rounded avatar. The Handler from the constructor is only
 * stored and passed into each row's ItemClickALike; the adapter never posts to it itself. setData
 * stores the list, and getCount is zero while it is null. getView reuses rows through a ViewHolder
 * held in the view tag and rebinds text, listener and avatar on every call, so recycled rows show
 * only the current comment.
 */
package com.welrotix.googgossip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotix.googgossip.R;
import com.welrotix.googgossip.data.bean.RoodDataFilmCommentListData;
import com.welrotix.googgossip.listener.ItemClickALike;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class FragmentFilm2Adapter extends BaseAdapter{
	private List<RoodDataFilmCommentListData> list_data = null;
	private LayoutInflater mInflater;
	private Context context;
	
	/**
	 * Kept only to hand to every ItemClickALike created in getView.
	 */
	private Handler handler;
	
	private DisplayImageOptions options;

	public FragmentFilm2Adapter(Context context ,Handler handler) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.handler = handler;
		
		// Avatar options shared by all rows. user_hand shows while loading, for an empty URI and
		// on failure. Bitmaps are cached in memory and on disk, decoded as RGB_565, cleared before
		// loading and drawn with corners rounded to a radius of 50.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_hand)
				.showImageForEmptyUri(R.drawable.user_hand)
				.showImageOnFail(R.drawable.user_hand)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//保持比例
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(50))//圆角
				.build();
		
	}

	/**
	 * Caches the row's child views so a reused row is rebound without searching its tree again.
	 */
	public final class ViewHolder {
		public TextView item_fragment_film2_comment;
		public TextView textView_title;
		public TextView textview_time;
		public TextView like_count;
		public ImageButton button_click_a_like;
		
		public ImageView imageView_film_comment_hand;
	}
	
	/**
	 * Keeps the caller's list by reference; the list view redraws only after notifyDataSetChanged.
	 */
	public void setData(List<RoodDataFilmCommentListData> list_data) {
		this.list_data = list_data;
	}

	@Override
	public int getCount() {
		return list_data==null?0:list_data.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position, not the comment stored there.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			// The row is inflated without a parent, so its root layout_ values are not applied
			// against the list. The holder goes into the tag for reuse.
			convertView = mInflater.inflate(R.layout.item_fragment_film2, null);
			viewHolder = new ViewHolder();
			viewHolder.item_fragment_film2_comment = (TextView) convertView.findViewById(R.id.item_fragment_film2_comment);
			viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
			viewHolder.textview_time = (TextView) convertView.findViewById(R.id.textview_time);
			viewHolder.like_count = (TextView) convertView.findViewById(R.id.like_count);
			viewHolder.button_click_a_like = (ImageButton) convertView.findViewById(R.id.button_click_a_like);
			
			viewHolder.imageView_film_comment_hand = (ImageView) convertView.findViewById(R.id.imageView_film_comment_hand);
			
			convertView.setTag(viewHolder);
		}
		// Every bind calls getUser() on the item, so each comment must carry a user object for its
		// name and avatar.
		viewHolder.item_fragment_film2_comment.setText(list_data.get(position).getContent());
		viewHolder.textView_title.setText(list_data.get(position).getUser().getName());
		viewHolder.textview_time.setText(list_data.get(position).getUpdated_at());
		viewHolder.like_count.setText(list_data.get(position).getLike_count());
		// A fresh listener per bind ties the like button to the comment now shown, with its id and
		// the shared handler, rather than to the row's earlier comment.
		viewHolder.button_click_a_like.setOnClickListener(new ItemClickALike(context, list_data.get(position).getId(), handler));
		// Only a non-null avatar URL is handed to the loader. Without one, a reused row drops its
		// pending load and shows the placeholder instead of another user's avatar.
		if (list_data.get(position).getUser().getAvatar()!=null) {
			ImageLoader.getInstance().displayImage(list_data.get(position).getUser().getAvatar(), viewHolder.imageView_film_comment_hand, options) ;
		} else {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView_film_comment_hand);
			viewHolder.imageView_film_comment_hand.setImageResource(R.drawable.user_hand);
		}
		
		
		return convertView;
	}

}
