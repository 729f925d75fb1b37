/*
 * Binds each map in the list to a grid row showing an image, a title, and a line made of "country"
 * and "year". Images are loaded asynchronously through Universal Image Loader. Rows are recycled:
 * a new row is inflated only when no convertView is passed in. The row's views are then cached in
 * a ViewHolder tag so that later binds skip findViewById.
 */
package ru.dorberio.allosetia.afisha;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.afisha.staggeredgridview.views.ScaleImageView;

public class StaggeredAdapter extends ArrayAdapter<HashMap<String, String>> {
	private ImageLoader mLoader = ImageLoader.getInstance();
	/**
	 * One set of options is shared by every row: a placeholder while loading, an error drawable on
	 * failure, and both memory and disk caching. RGB_565 uses two bytes per pixel instead of four
	 * for ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_afisha_image)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public StaggeredAdapter(Context context, int textViewResourceId,
			ArrayList<HashMap<String, String>> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.staggeredgridview_row, null);

			holder = new ViewHolder();
			holder.imageView = (ScaleImageView) view
					.findViewById(R.id.imageView1);
			holder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
			holder.textViewCountryYear = (TextView) view
					.findViewById(R.id.textViewCountryYear);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();

		}
		// This runs on every bind, including recycled rows, so the loader replaces whatever image
		// the reused view showed before.
		mLoader.displayImage(getItem(position).get("image"), holder.imageView, options);

		holder.textViewTitle.setText(getItem(position).get("title"));
		// Adding the char ' ' after a String inserts a single space between the two values. A
		// missing key shows up as the text "null".
		holder.textViewCountryYear.setText(getItem(position).get("country") + ' '
				+ getItem(position).get("year"));
		return view;
	}

	static class ViewHolder {
		ScaleImageView imageView;
		TextView textViewTitle;
		TextView textViewCountryYear;
	}
}
