/*
 * Renders RoodDataFilmCommentListData entries as rows holding the comment body, author name,
 * update time, like count, a like button and a round-cornered avatar. The constructor's Handler is
 * stored only so that each row's ItemClickALike can receive it. Until setData supplies a list,
 * getCount returns zero and no row is built. Each getView call reuses a row through the ViewHolder
 * in its tag and rebinds every field, so a scrolled row never shows a former entry's data.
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

public class FragmentMV2Adapter extends BaseAdapter{
	private List<RoodDataFilmCommentListData> list_data = null;
	private LayoutInflater mInflater;
	private Context context;
	
	/**
	 * Never used directly here; each ItemClickALike built in getView receives it.
	 */
	private Handler handler;
	
	private DisplayImageOptions options;
	
	public FragmentMV2Adapter(Context context ,Handler handler) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.handler = handler;
		
		// One set of options serves every avatar. user_hand appears during loading, for an empty
		// URI and on failure. Images are cached in memory and on disk, decoded as RGB_565 to halve
		// bytes per pixel, reset before loading and shown with corners rounded by 50.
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
	 * Holds the looked-up child views of one row so rebinding needs no findViewById.
	 */
	public final class ViewHolder {
		public TextView item_fragment_mv2_comment;
		public TextView textView_title;
		public TextView textView_time;
		public TextView like_count;
		public ImageButton button_click_a_like;
		
		public ImageView imageView_mv_comment_hand;
	}
	
	/**
	 * Assigns the reference only; nothing is copied, and the list redraws after
	 * notifyDataSetChanged.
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
		// Hands back the position number instead of the entry.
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
			// No parent is given to inflate, so the root's layout_ attributes are left unresolved.
			// Tagging the holder lets a reused row skip the lookups below.
			convertView = mInflater.inflate(R.layout.item_fragment_mv2, null);
			viewHolder = new ViewHolder();
			viewHolder.item_fragment_mv2_comment = (TextView) convertView.findViewById(R.id.item_fragment_mv2_comment);
			viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
			viewHolder.textView_time = (TextView) convertView.findViewById(R.id.textView_time);
			viewHolder.like_count = (TextView) convertView.findViewById(R.id.like_count);
			viewHolder.button_click_a_like = (ImageButton) convertView.findViewById(R.id.button_click_a_like);

			viewHolder.imageView_mv_comment_hand = (ImageView) convertView.findViewById(R.id.imageView_mv_comment_hand);
			
			convertView.setTag(viewHolder);
		}
		// getUser() is called for the name and avatar, so every entry needs a non-null user.
		viewHolder.item_fragment_mv2_comment.setText(list_data.get(position).getContent());
		viewHolder.textView_title.setText(list_data.get(position).getUser().getName());
		viewHolder.textView_time.setText(list_data.get(position).getUpdated_at());
		viewHolder.like_count.setText(list_data.get(position).getLike_count());
		// Replacing the listener on each bind keeps the like button pointed at this entry's id and
		// the shared handler after the row is recycled.
		viewHolder.button_click_a_like.setOnClickListener(new ItemClickALike(context, list_data.get(position).getId(), handler));
		// The loader is called only when the avatar URL is non-null; otherwise a reused row drops the
		// previous commenter's avatar (and its pending load) for the placeholder.
		if (list_data.get(position).getUser().getAvatar()!=null) {
			ImageLoader.getInstance().displayImage(list_data.get(position).getUser().getAvatar(), viewHolder.imageView_mv_comment_hand, options) ;
		} else {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView_mv_comment_hand);
			viewHolder.imageView_mv_comment_hand.setImageResource(R.drawable.user_hand);
		}
		
		
		return convertView;
	}

}
