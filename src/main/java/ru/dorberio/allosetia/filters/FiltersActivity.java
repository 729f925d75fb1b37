/*
 * Lets the user toggle four filters and hands their states back to the caller. onCreate builds the
 * items in getData order, loads their states from the "filters" boolean array extra into
 * FiltersData and shows them through FiltersAdapter, which edits the same items. OK, the Home
 * button and Back all go through onBackPressed, which returns the current states as "result" with
 * RESULT_OK; Cancel only finishes, so the caller gets no result data.
 */
package ru.dorberio.allosetia.filters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.dorberio.allosetia.R;

public class FiltersActivity extends AppCompatActivity {

    private FiltersData filtersData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Init actionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Фильтры");

        // Load booleanArray with filters
        boolean[]  booleanArray = intent.getBooleanArrayExtra("filters");

        setContentView(R.layout.activity_filters);

        ListView list = (ListView) findViewById(R.id.lvFilters);
        filtersData = new FiltersData(getData());
        filtersData.setBooleanArray(booleanArray);

        FiltersAdapter adapter = new FiltersAdapter(this, filtersData.getList());

        list.setAdapter(adapter);

        Button ok = (Button) findViewById(R.id.filtersOk);
        Button cancel = (Button) findViewById(R.id.filtersCancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Вернем результат
                onBackPressed();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Закрыть окно
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // Index i of the array is item i of getData, e.g. index 2 is the open-now filter.
        returnIntent.putExtra("result",filtersData.getBooleanArray());
        // Set before super.onBackPressed finishes the activity, so the result reaches the caller.
        setResult(RESULT_OK,returnIntent);

        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * This order fixes each filter's index in the arrays passed in and out: 0 nearby, 1 open 24/7,
     * 2 open now, 3 has a website.
     */
    private List<FiltersItemData> getData() {
        List<FiltersItemData> list = new ArrayList<>();
        list.add(get("Рядом"));
        list.add(get("Круглосуточная работа 24/7"));
        list.add(get("Открыто сейчас"));
        list.add(get("Имеется веб-сайт"));

        return list;
    }

    private FiltersItemData get(String s) {
        return new FiltersItemData(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == android.R.id.home ) {
            onBackPressed();
            return true;
        }
        else {
            super.onOptionsItemSelected(item);
            return false;
        }
    }



}
