/*
 * Shows a fixed list of eight rubric rows, each a text label with an image, and returns the tapped
 * row's label to the activity that opened it. onCreate reads the grid index passed by the caller,
 * builds one map per row keyed by the two attribute names, and binds the maps through a
 * SimpleAdapter to the item layout's text and image views. A click puts the label and the same
 * index into a result intent, then finishes. The index comes back unchanged, so the caller can
 * tell which grid button started the pick.
 */
package ru.dorberio.allosetia.mainMenuRubrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.dorberio.allosetia.R;

public class MMRubricsListActivity extends AppCompatActivity {

    /**
     * Grid index from the launching intent, 0 when the extra is absent; it is never used here
     * except to be echoed back in the result.
     */
    private int index;
    /**
     * Map keys shared by every row map and by the adapter's from array; from is matched to the to
     * view IDs by position, so the two arrays must keep the same order.
     */
    private final String ATTRIBUTE_NAME_TEXT = "text";
    private final String ATTRIBUTE_NAME_IMAGE = "image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mm_rubrics_list);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

	    //Получаем индекс кнопки, от которой вызывается этот список
        index = getIntent().getIntExtra("index_in_grid", 0);
	    
	    // массив имен атрибутов, из которых будут читаться данные
        String[] from = {ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_IMAGE};
        // массив ID View-компонентов, в которые будут вставлять данные
        int[] to = {R.id.tv_info, R.id.iv_info};
        
        //Массив значений для списка (текст и картинка)
	    final ArrayList<Map<String, Object>> data = new ArrayList<>();
	    final Map<String, Object> medicineRow = new HashMap<>();
	    medicineRow.put(ATTRIBUTE_NAME_TEXT, "Медицина");
	    // This row's image is looked up by resource name at runtime, unlike the other rows, which
	    // use compiled R.drawable IDs; getIdentifier returns 0 when no drawable has that name.
	    medicineRow.put(ATTRIBUTE_NAME_IMAGE, getResources().getIdentifier("ic_payment_medical_service", "drawable", getPackageName()));
	    data.add(medicineRow);
	    final Map<String, Object> restaurantsRow = new HashMap<>();
	    restaurantsRow.put(ATTRIBUTE_NAME_TEXT, "Рестораны");
	    restaurantsRow.put(ATTRIBUTE_NAME_IMAGE, R.drawable.menu_rubrics_grid_im_restaurants);
	    data.add(restaurantsRow);
	    final Map<String, Object> pharmaciesRow = new HashMap<>();
	    pharmaciesRow.put(ATTRIBUTE_NAME_TEXT, "Аптеки");
	    pharmaciesRow.put(ATTRIBUTE_NAME_IMAGE, R.drawable.menu_rubrics_grid_im_pharmacy);
	    data.add(pharmaciesRow);
	    final Map<String, Object> atmsRow = new HashMap<>();
	    atmsRow.put(ATTRIBUTE_NAME_TEXT, "Банкоматы");
	    atmsRow.put(ATTRIBUTE_NAME_IMAGE, R.drawable.menu_rubrics_grid_im_bankomats);
	    data.add(atmsRow);
	    final Map<String, Object> taxiRow = new HashMap<>();
	    taxiRow.put(ATTRIBUTE_NAME_TEXT, "Такси");
	    taxiRow.put(ATTRIBUTE_NAME_IMAGE, R.drawable.menu_rubrics_grid_im_m_taxi);
	    data.add(taxiRow);
	    final Map<String, Object> hotelsRow = new HashMap<>();
	    hotelsRow.put(ATTRIBUTE_NAME_TEXT, "Гостиницы");
	    hotelsRow.put(ATTRIBUTE_NAME_IMAGE, R.drawable.menu_rubrics_grid_im_hotels);
	    data.add(hotelsRow);
	    final Map<String, Object> gasStationsRow = new HashMap<>();
	    gasStationsRow.put(ATTRIBUTE_NAME_TEXT, "АЗС");
	    gasStationsRow.put(ATTRIBUTE_NAME_IMAGE, R.drawable.menu_rubrics_grid_im_azs);
	    data.add(gasStationsRow);
	    final Map<String, Object> tyreFittingRow = new HashMap<>();
	    tyreFittingRow.put(ATTRIBUTE_NAME_TEXT, "Шиномонтаж");
	    tyreFittingRow.put(ATTRIBUTE_NAME_IMAGE, R.drawable.menu_rubrics_grid_im_tyre_fit);
	    data.add(tyreFittingRow);
	    
	    // создаем адаптер
	    SimpleAdapter adapter = new SimpleAdapter(this.getBaseContext(), data, R.layout.mm_rubrics_list_item, from, to);
	    final ListView lvSimple = (ListView) findViewById(R.id.lv_mmRubrics);
	    lvSimple.setAdapter(adapter);
	    
	    lvSimple.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    Intent resultIntent = new Intent();
			    // The result is the label read from the tapped row's TextView, e.g. "Такси" for
			    // the fifth row, not the row position.
			    resultIntent.putExtra("type", ((TextView) view.findViewById(R.id.tv_info)).getText().toString());
			    resultIntent.putExtra("index_in_grid", index);
			    // The caller sees RESULT_OK and this intent in onActivityResult only if it started
			    // this activity for a result.
			    setResult(Activity.RESULT_OK, resultIntent);
			    finish();
		    }
	    });
    }
}
