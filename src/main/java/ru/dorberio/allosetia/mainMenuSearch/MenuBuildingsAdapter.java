/*
 * Builds list rows for organizations. It inflates the given row layout itself and puts the Fonts
 * typefaces on the name and address views, while the inherited SimpleCursorAdapter binding fills
 * their text from the from/to column mapping.
 */
package ru.dorberio.allosetia.mainMenuSearch;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ru.dorberio.allosetia.Fonts;
import ru.dorberio.allosetia.R;

public class MenuBuildingsAdapter extends SimpleCursorAdapter {

    private int mLayout;

    private LayoutInflater mInflater;
    private Typeface tfMedium, tfLight;

    public MenuBuildingsAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
    {
        super(context, layout, c, from, to);

        this.mLayout = layout;
        // The big face goes to the name view and the small face to the address view. Two separate
        // Fonts objects are created to get them.
        this.tfMedium = new Fonts(context).getBig();
        this.tfLight = new Fonts(context).getSmall();
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Only new rows pass through here. Recycled rows keep their typefaces because the
        // inherited bindView changes only the mapped text.
        View v = mInflater.inflate(mLayout, null);

        TextView tvName = (TextView) v.findViewById(R.id.tv_name);
        TextView tvAddress = (TextView) v.findViewById(R.id.tv_address);

        tvName.setTypeface(tfMedium);
        tvAddress.setTypeface(tfLight);
        return v;
    }
}
