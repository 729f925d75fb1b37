/*
 * Shows each filter as a row with a label and a check box, and writes check changes straight into
 * the FiltersItemData objects of the shared list. Rows are recycled through a ViewHolder; the
 * check box's tag always points at the item for the row's current position, so the one listener
 * set when the row is created updates whichever item the row now shows.
 */
package ru.dorberio.allosetia.filters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import ru.dorberio.allosetia.R;

public class FiltersAdapter extends ArrayAdapter<FiltersItemData> {

    private final Activity context;
    private final List<FiltersItemData> list;

    static class ViewHolder {
        protected TextView text;
        protected CheckBox checkbox;
    }

    public FiltersAdapter(Activity context, List<FiltersItemData> list) {
        super(context, R.layout.activity_filters_item, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.activity_filters_item, null);
            // configure view holder
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.tvFilter);
            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.cbFilter);
            viewHolder
                    .checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            FiltersItemData element = (FiltersItemData) viewHolder.checkbox
                                    .getTag();
                            element.setSelected(buttonView.isChecked());

                        }
                    });

            // tap listener
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row toggles the box, which fires the listener above
                    // and updates the item.
                    viewHolder.checkbox.setChecked(!viewHolder.checkbox.isChecked());
                }

            });

            view.setTag(viewHolder);
            viewHolder.checkbox.setTag(list.get(position));
        } else {
            view = convertView;
            ((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
        }
        // The tag must already point at this position's item before setChecked below; setChecked
        // fires the listener, which would otherwise write this state into the item the recycled
        // row showed before.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.text.setText(list.get(position).getName());
        // Sets the item's own state, so the listener this triggers writes back the same value.
        holder.checkbox.setChecked(list.get(position).isSelected());
        return view;
    }
}
