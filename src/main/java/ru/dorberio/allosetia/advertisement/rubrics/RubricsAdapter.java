/*
 * Adapts a list of main rubrics to an expandable list. Each main rubric is a group titled with its
 * own rubric's name, and its child rubrics are rows that show a name and an item count in
 * parentheses. Row views are reused when the list passes one back and inflated otherwise.
 */
package ru.dorberio.allosetia.advertisement.rubrics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.advertisement.model.MainRubric;

public class RubricsAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<MainRubric> mainRubrics;

    public RubricsAdapter(Context context, ArrayList<MainRubric> rubrics) {
        mContext = context;

        // The list is stored by reference, so the adapter reads whatever the caller's list holds
        // when views are built.
        mainRubrics = rubrics;
    }

    @Override
    public int getGroupCount() {
        return mainRubrics.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mainRubrics.get(groupPosition).getChildRubrics().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mainRubrics.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mainRubrics.get(groupPosition).getChildRubric(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, so a child id is unique only within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied, unlike the child rows below.
            v = inflater.inflate(R.layout.advertisement_main_rubrics_item, null);
        }

        TextView textGroup = (TextView) v.findViewById(R.id.textGroup);
        textGroup.setText(mainRubrics.get(groupPosition).getRubric().getName());

        return v;
    }

    // This Function used to inflate child rows view
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.advertisement_child_rubrics_item, parent, false);
        }

        TextView textGroup = (TextView) v.findViewById(R.id.textChild);
        textGroup.setText(mainRubrics.get(groupPosition).getChildRubric(childPosition).getName());

        int count = mainRubrics.get(groupPosition).getChildRubric(childPosition).getCount();

        TextView countTextView = (TextView) v.findViewById(R.id.countChild);

        // A zero count hides the count view. A nonzero count must set the view visible again,
        // because a recycled row may have hidden it; for example, 5 shows (5).
        if (count == 0) {
            countTextView.setVisibility(View.GONE);
        } else {
            countTextView.setVisibility(View.VISIBLE);
            countTextView.setText("(" + count + ")");
        }

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the child click listener set in RubricsActivity to fire.
        return true;
    }
}
