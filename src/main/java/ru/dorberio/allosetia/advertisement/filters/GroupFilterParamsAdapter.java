/*
 * Spinner adapter over a group filter's params whose last element is kept out of the dropdown and
 * used as the blank no-selection entry. getCount hides it, getView draws it empty when the spinner
 * selects position getCount(), and getDropDownView lists only the visible params by their text.
 */
package ru.dorberio.allosetia.advertisement.filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.advertisement.model.filters.GroupFilterParam;

public class GroupFilterParamsAdapter extends ArrayAdapter<GroupFilterParam> {
    public static final String NO_SELECTION_STRING = "";
    private ArrayList<GroupFilterParam> groupFilters;
    private LayoutInflater layoutInflater;

    public GroupFilterParamsAdapter(Context context, ArrayList<GroupFilterParam> groupFilters) {
        super(context, R.layout.advertisement_filter_group_param, android.R.id.text1, groupFilters);
        this.groupFilters = groupFilters;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.advertisement_filter_group_param, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        // Reached when the spinner shows the hidden entry, e.g. position 3 in a four-item list,
        // which gets the blank string instead of its param text.
        if (position == getCount()) {
            textView.setText(NO_SELECTION_STRING);
        } else {
            textView.setText(getItem(position).getParam());
        }
        return convertView;
    }

    // The last item is hidden from the list and serves as the "no selection" entry
    @Override
    public int getCount() {
        int count = super.getCount();
        // An empty list stays at 0 rather than going negative.
        return count > 0 ? count - 1 : count;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        // Only positions below getCount() reach here, so the hidden last item never appears in the
        // dropdown.
        textView.setText(getItem(position).getParam());
        return convertView;
    }
}
