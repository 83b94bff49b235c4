/*
 * Binds Video items to list rows showing a thumbnail, a channel logo, a title and a line combining
 * channel name, duration and view count, plus a share button. Rows are reused through a ViewHolder
 * stored under a keyed tag. Each bind also stores the row position on the share icon, and the
 * shared click listener reads it to find the video to share. Binding a row near the end of the
 * list calls endOfListReached.
 */
package com.weldara.speedglue.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldara.speedglue.R;
import com.weldara.speedglue.beans.Video;
import com.weldara.speedglue.fragments.VideoCategoryFragment;
import com.weldara.speedglue.utils.GeneralUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends ArrayAdapter<Video> {

	private static final String TAG = VideoAdapter.class.getSimpleName();

	private List<Video> _videoList = new ArrayList<Video>();
	private ImageLoader _imageLoader;
	private VideoCategoryFragment.OnVideoSelectedListener _callback;
	private Activity _activity;

	public VideoAdapter(Activity activity, int resource, List<Video> objects) {
		super(activity, resource, objects);
		// The caller's list itself is kept; getView and the click listener both index into it.
		_videoList = objects;
		_activity = activity;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				activity).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().build();

		ImageLoader.getInstance().init(config);
		_imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolder holder;
		if (view == null) {
			LayoutInflater _inflater = (LayoutInflater) _activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = _inflater.inflate(R.layout.video_list_item, parent, false);
			holder = new ViewHolder();
			holder.thumb = (ImageView) view.findViewById(R.id.video_thumb);
			holder.channelLogo = (ImageView) view.findViewById(R.id.video_icon);
			holder.title = (TextView) view.findViewById(R.id.video_description);
			holder.channelName = (TextView) view
					.findViewById(R.id.video_channel_name);
			holder.shareIcon = (ImageView) view
					.findViewById(R.id.video_share_image);
			holder.shareIcon.setOnClickListener(clickListener);
			view.setTag(R.id.tag_holder, holder);
		} else {
			holder = (ViewHolder) view.getTag(R.id.tag_holder);
		}

		Video video = _videoList.get(position);
		int duration = video.getDurationSec();
		// Seconds are split into minutes and zero-padded seconds: 125 gives "2:05", and 3725 gives
		// "62:05" since hours are not split out.
		int minutes = duration / 60;
		int seconds = duration % 60;
		String videoLength = String.format("%d:%02d", minutes, seconds);
		String views = video.getViewCount();
		_imageLoader.displayImage(video.getThumb(), holder.thumb);
		_imageLoader.displayImage(video.getChannelLogo(), holder.channelLogo);
		
		// The view count string is printed as received, followed by the word "views".
		holder.channelName.setText(video.getChannelTitle() + " " + videoLength + " " +  "\u2022" + " " + views +  " views");
		holder.title.setText(video.getTitle());
		// Rewritten on every bind because a recycled row's share icon still holds its previous
		// position.
		holder.shareIcon.setTag(R.id.tag_position, position);

		// True for the last four positions: with 20 items, positions 16 through 19 call
		// endOfListReached, and it runs again each time one of those rows is rebound.
		if (position + 5 > getCount()) {
			endOfListReached();
		}

		return view;
	}

	public void endOfListReached() {
	}

	private class ViewHolder {
		ImageView thumb;
		ImageView channelLogo;
		TextView title;
		TextView channelName;
		ImageView shareIcon;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.video_share_image:

				// The tag was set in getView, so the index refers to _videoList as it was when the
				// row was bound.
				int position = (Integer) v.getTag(R.id.tag_position);
				String videoId = _videoList.get(position).getId();

				GeneralUtils.shareVideo(_activity, videoId);

				break;

			default:
				break;
			}
		}
	};
}
