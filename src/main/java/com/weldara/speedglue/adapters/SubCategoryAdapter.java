/*
 * Binds subcategory items to list rows that show a name and a remotely loaded icon, reusing rows
 * through a ViewHolder stored in the view tag. The constructor configures the shared ImageLoader
 * singleton. On every bind, getView chooses the icon's visibility from its URL and the text size
 * from the name's length.
 */
package com.weldara.speedglue.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldara.speedglue.R;
import com.weldara.speedglue.beans.Category;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

public class SubCategoryAdapter extends ArrayAdapter<Category> {

	private static final String TAG = SubCategoryAdapter.class.getSimpleName();

	/**
	 * Replaced by the caller's list in the constructor; getCount and getView read it directly.
	 */
	private List<Category> _categories = new LinkedList<Category>();
	private final ImageLoader _imageLoader;
	private Context _context;

	public SubCategoryAdapter(Context context, int resource,
			List<Category> objects) {
		super(context, resource, objects);

		_context = context;
		_categories = objects;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				_context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		_imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return _categories.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		LayoutInflater _inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.subcategory_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.sub_category_name);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.sub_category_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads the item directly, so position must be a valid index of the list.
		Category category = _categories.get(position);

		// Empty or "null" URLs hide the icon with INVISIBLE, never GONE, so the row keeps the
		// icon's space. The pending load for the recycled view is cancelled so an earlier item's
		// image cannot appear.
		if (!TextUtils.isEmpty(category.getIconUrl())
				&& !("null".equalsIgnoreCase(category.getIconUrl()))) {
			holder.icon.setVisibility(View.VISIBLE);
			_imageLoader.displayImage(category.getIconUrl(), holder.icon);
		} else {
			holder.icon.setVisibility(View.INVISIBLE);
			_imageLoader.cancelDisplayTask(holder.icon);
		}

		// The name must be non-null, since its length is read before anything is shown.
		String cat = _categories.get(position).getName();
		// Names longer than 18 characters get text size 22 (scaled pixels), others the layout's 24,
		// so a recycled row takes the size of its new name. A name of 19 characters qualifies, one
		// of 18 does not.
		if (cat.length() > 18)
			holder.name.setTextSize(22);
		else
			holder.name.setTextSize(24);
		holder.name.setText(_categories.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView icon;
	}
}
