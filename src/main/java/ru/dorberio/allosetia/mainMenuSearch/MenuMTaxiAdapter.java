/*
 * Builds list rows that show one number view. It inflates the given layout itself and sets the big
 * Fonts typeface on tv_num once per new row, leaving the text to the inherited from/to binding.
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

public class MenuMTaxiAdapter extends SimpleCursorAdapter {

    private int mLayout;

    private LayoutInflater mInflater;
    private Typeface tfMedium;

    public MenuMTaxiAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
    {
        super(context, layout, c, from, to);

        this.mLayout = layout;
        this.tfMedium = new Fonts(context).getBig();
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Recycled rows skip this method and keep the typeface, since the inherited bindView only
        // sets the mapped text.
        View v = mInflater.inflate(mLayout, null);

        TextView tvNum = (TextView) v.findViewById(R.id.tv_num);

        tvNum.setTypeface(tfMedium);
        return v;
    }
}
