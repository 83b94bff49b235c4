/*
 * Binds a list of Category items to rows of a menu list. Headings get a divider, upper-case title
 * text and no icon, while ordinary items get a remotely loaded icon. The constructor configures
 * the shared ImageLoader singleton and reads two text sizes once. getView then reuses rows through
 * a ViewHolder kept in the view tag. setSelectedIndex stores a shifted index and triggers a
 * redraw, after which getView paints that row with the selected background.
 */
package com.weldara.speedglue.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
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

public class CategoryAdapter extends ArrayAdapter<Category> {

	private static final String TAG = CategoryAdapter.class.getSimpleName();
	/**
	 * Replaced by the caller's list in the constructor; getCount and getView read it directly.
	 */
	private List<Category> _categories = new LinkedList<Category>();
	private final ImageLoader _imageLoader;
	private final float _textSize;
	private final float _titleTextSize;

	/**
	 * Row index to highlight, or -1 for none; set only through setSelectedIndex.
	 */
	private int _selectedIndex = -1;

	private Context _context;

	public CategoryAdapter(Context context, int resource, List<Category> objects) {
		super(context, resource, objects);

		_context = context;
		_categories = objects;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				_context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		_imageLoader = ImageLoader.getInstance();
		// getDimension returns pixels, which is why getView applies these sizes with
		// COMPLEX_UNIT_PX.
		_textSize = _context.getResources().getDimension(R.dimen.menu_item_text_size);
		_titleTextSize = _context.getResources().getDimension(
				R.dimen.menu_title_text_size);
	}

	@Override
	public int getCount() {
		return _categories.size();
	}

	/**
	 * The argument is one-based: passing 3 highlights row 2, and passing 0 stores -1, which clears
	 * the highlight.
	 */
	public void setSelectedIndex(int index) {
		_selectedIndex = index - 1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater _inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.category_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.category_name);
			holder.headingDivider = convertView.findViewById(R.id.heading_divider);
			holder.icon = (ImageView) convertView.findViewById(R.id.category_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (_categories.size() > 0) {
			Category category = _categories.get(position);
			// An empty URL or the literal text "null" counts as no icon. Headings show none.
			if (!category.isHeading() && !TextUtils.isEmpty(category.getIconUrl())
					&& !("null".equalsIgnoreCase(category.getIconUrl()))) {
				holder.icon.setVisibility(View.VISIBLE);
				_imageLoader.displayImage(category.getIconUrl(), holder.icon);
			} else {
				// A null URL, or any heading, removes the icon's space with GONE, while an empty
				// or "null" URL keeps the space with INVISIBLE. For example, a Category built from
				// a name alone has a null URL and its icon collapses.
				if (category.isHeading() || category.getIconUrl() == null) {
					holder.icon.setVisibility(View.GONE);
				} else {
					holder.icon.setVisibility(View.INVISIBLE);
				}
				// Stops any pending load started for this recycled row's previous item, so that
				// image cannot later fill the now hidden icon.
				_imageLoader.cancelDisplayTask(holder.icon);
			}

			if (category.isHeading()) {
				holder.headingDivider.setVisibility(View.VISIBLE);
				holder.name.setText(category.getName().toUpperCase());
				holder.name.setTextColor(_context.getResources().getColor(
						R.color.off_white));
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, _titleTextSize);
			} else {
				holder.headingDivider.setVisibility(View.INVISIBLE);
				holder.name.setText(category.getName());
				holder.name.setTextColor(_context.getResources().getColor(
						R.color.white));
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
			}
			// Every bound row sets its background either way, because a recycled row may still
			// carry the highlight of its earlier position.
			if (_selectedIndex != -1 && position == _selectedIndex) {
				convertView.setBackgroundResource(R.drawable.category_selected);
			} else {
				convertView.setBackgroundColor(_context.getResources().getColor(
						R.color.transparent));
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView icon;
		View headingDivider;
	}
}
