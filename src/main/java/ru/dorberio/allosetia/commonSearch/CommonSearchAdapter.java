/*
 * Binds the category rows of the combined search screen, where each CommonSearchItemData supplies
 * the label, a count shown as text and an icon resource. Recycled rows reuse their looked-up views
 * through a ViewHolder stored in the view's tag, so findViewById runs only when a row is first
 * inflated.
 */
package ru.dorberio.allosetia.commonSearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.dorberio.allosetia.R;

//------------------------------------------------------
// Показывает пункты общего поиска: название, число найденного, значок
//-----------------------------------------------------------
public class CommonSearchAdapter extends ArrayAdapter<CommonSearchItemData> {
	private final Context context;
	private final List<CommonSearchItemData> list;


	public CommonSearchAdapter(Context context, List<CommonSearchItemData> list) {
		super(context, R.layout.activity_common_search_item, list);

		this.context = context;
		this.list = list;
	}

 
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied.
			view = inflater.inflate(R.layout.activity_common_search_item, null);



			// кэширование
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) view.findViewById(R.id.tv_cs_item);
			viewHolder.number = (TextView) view.findViewById(R.id.tv_cs_item_number);
			viewHolder.image = (ImageView) view.findViewById(R.id.iv_cs_item);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		
		viewHolder.text.setText(list.get(position).getName());
		// The count is converted to a string because an int passed to setText would be taken as a
		// string resource id.
		viewHolder.number.setText(Integer.toString(list.get(position).getCount())); 
		viewHolder.image.setImageResource(list.get(position).getResId());

		return view;
	}
	
	static class ViewHolder {
		protected TextView text;
		protected TextView number;
		protected ImageView image;
	} 

}
