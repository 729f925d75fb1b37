/*
 * Binds street rows and gives each row a map button. bindView reads the id, name, type and GPS
 * text from the current cursor row, shows "type name", and installs a click listener that captures
 * the id and the GPS value. On click, a row with GPS text opens the map screen chosen by the
 * Options map id, passing "show"="street" and the street id. A row without GPS text shows a
 * centered short toast instead.
 */
package ru.dorberio.allosetia.mainMenuSearch;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import ru.dorberio.allosetia.Fonts;
import ru.dorberio.allosetia.Options;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.map.googleMap.GoogleMapActivity;
import ru.dorberio.allosetia.map.mapsForgeMap.MapsForgeMapActivity;

public class MenuStreetsAdapter extends SimpleCursorAdapter {

    private Typeface tfMedium;
    private Context context;

    public MenuStreetsAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
    {
        super(context, layout, c, from, to);
        this.context = context;
        this.tfMedium = new Fonts(context).getBig();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The values are copied into finals because the listener runs later, when the cursor may
        // point at another row.
        final int streetId = cursor.getInt(cursor.getColumnIndex("_id"));
        String streetName =
                cursor.getString(cursor.getColumnIndex("str_name"));
        String streetType =
                cursor.getString(cursor.getColumnIndex("str_type"));
        final String streetGPS =
                cursor.getString(cursor.getColumnIndex("str_gps"));

        // bindView does not call super, so the from/to mapping is not applied and the text is set
        // here instead.
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setTypeface(tfMedium);
        // This space-joined text is what the street list passes on as "str_name". The buildings
        // screen then splits it at the first space to recover the name.
        tvName.setText(streetType + " " + streetName);

        ImageButton ibOnMap = (ImageButton) view.findViewById(R.id.ibOnMap);
        // Each bind sets a new listener, so a recycled row's button always refers to the street it
        // currently shows.
        ibOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null and an empty GPS string are both treated as having no location.
                if(streetGPS != null && !streetGPS.equals(""))
                {
                    // The map id is read at click time, so a change in Options applies without
                    // rebinding.
                    int typeMapView =
                            Options.getInstance(MenuStreetsAdapter.this.context).getMapId();
                    // Map id 1 opens Google Maps; 0 and -1 open the offline map; any other id does
                    // nothing.
                    if (typeMapView == 1) // Google Maps
                    {
                        Intent intent = new Intent(MenuStreetsAdapter.this.context,
                                GoogleMapActivity.class);
                        intent.putExtra("show", "street");
                        intent.putExtra("_id", streetId);
                        MenuStreetsAdapter.this.context.startActivity(intent);
                    } else if (typeMapView == 0 || typeMapView == -1) {
                        Intent intent = new Intent(MenuStreetsAdapter.this.context, MapsForgeMapActivity.class);
                        intent.putExtra("show", "street");
                        intent.putExtra("_id", streetId);
                        MenuStreetsAdapter.this.context.startActivity(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(MenuStreetsAdapter.this.context,
                            "Нет возможности отобразить на карте", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }
}
