/*
 * Binds each paid taxi cursor row to a name and a number in a light typeface and a checkbox for
 * the active flag, and saves each toggle straight to the database. A tap on the row flips the
 * checkbox and forwards to the checkbox's click listener. That listener writes the new state for
 * the row's _id and swaps in a fresh cursor, so all rows rebind from stored values.
 */
package ru.dorberio.allosetia.mainMenuRubrics.taxiRubric;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ru.dorberio.allosetia.Fonts;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.database.TaxiPaidDataSource;

public class TaxiRubricAdapter extends SimpleCursorAdapter {

	private Context context;
	private TaxiPaidDataSource dataSource;
	private Typeface tfLight;

	public TaxiRubricAdapter(Context context, int layout, Cursor c, String[] from, int[] to, TaxiPaidDataSource dataSource) {
		super(context, layout, c, from, to);
		this.context = context;
		this.dataSource = dataSource;
		tfLight = new Fonts(context).getSmall();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Captured by this bind's listeners; because views are recycled, every bind replaces both
		// listeners so a reused view writes to its current row's id.
		final int taxiId = cursor.getInt(cursor.getColumnIndex("_id"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String number = cursor.getString(cursor.getColumnIndex("number"));
		boolean active = cursor.getInt(cursor.getColumnIndex("active")) != 0;

		TextView tvName = (TextView) view.findViewById(R.id.tv_taxi_name);
		tvName.setTypeface(tfLight);
		tvName.setText(name);

		TextView tvNumber = (TextView) view.findViewById(R.id.tv_taxi_number);
		tvNumber.setTypeface(tfLight);
		tvNumber.setText(number);


		final CheckBox cbIsActive = (CheckBox) view.findViewById(R.id.cb_is_active);
		// setChecked does not fire the click listener, so binding a row never writes to the
		// database.
		cbIsActive.setChecked(active);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                 /* The change is saved in the checkbox click listener */
				cbIsActive.setChecked(!cbIsActive.isChecked());
				// Runs the checkbox's listener directly without toggling again, because the line
				// above already flipped the state.
				cbIsActive.callOnClick();
			}
		});

		cbIsActive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataSource.setTaxiActive(cbIsActive.isChecked(), taxiId);
				// The rows rebind from a fresh cursor, so a row scrolled back shows the saved value.
				changeCursor(dataSource.getPaidTaxi());
			}
		});
	}
}
