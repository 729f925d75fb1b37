/*
 * Shows the paid taxi list from the database, with a checkbox per row for its active flag.
 * onCreate opens the data source, queries it, and gives both the cursor and the open data source
 * to TaxiRubricAdapter, which writes checkbox changes back. The data source is reopened in
 * onResume and closed in onPause, so it is open while the screen is in the foreground.
 */
package ru.dorberio.allosetia.mainMenuRubrics.taxiRubric;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.database.TaxiPaidDataSource;

public class TaxiRubricActivity extends AppCompatActivity {

	private TaxiPaidDataSource dataSource;

	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Выбор такси");
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f7b731")));

		setContentView(R.layout.activity_taxi_paid);
		dataSource = new TaxiPaidDataSource(this);
		dataSource.open();
		Cursor cursor = dataSource.getPaidTaxi();
		ListView listView = (ListView) findViewById(R.id.taxiPaidList);

		// Column names are matched to view IDs by position, but the adapter's bindView fills these
		// views itself.
		String[] from = new String[]{"name", "number", "active"};
		int[] to = new int[]{R.id.tv_taxi_name, R.id.tv_taxi_number, R.id.cb_is_active};
		listView.setAdapter(new TaxiRubricAdapter(this, R.layout.taxi_paid_item, cursor, from, to, dataSource));
	}

	@Override
	protected void onResume() {
		// Reopens what onPause closed, since the adapter's click listeners write through this same
		// data source.
		dataSource.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		dataSource.close();
		super.onPause();
	}
}
