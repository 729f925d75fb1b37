/*
 * Lets the user pick filters for one rubric and returns them to the caller as a result. Filters
 * come as JSON in the INTENT_RUBRIC_FILTERS extra or, when that extra is absent, from
 * GetFiltersLoader fetching them by rubric id in the background. setFiltersOnLayout then adds one
 * spinner row per group filter and one low/up field pair per range filter, in model order. On the
 * show-ads tap the rows are read back into the same RubricFilters object, which goes back to the
 * caller as JSON plus a URL query fragment with RESULT_OK.
 */
package ru.dorberio.allosetia.advertisement.filters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.advertisement.model.filters.GroupFilter;
import ru.dorberio.allosetia.advertisement.model.filters.GroupFilterParam;
import ru.dorberio.allosetia.advertisement.model.filters.RangeFilter;
import ru.dorberio.allosetia.advertisement.model.filters.RubricFilters;

public class FiltersActivity extends AppCompatActivity {

    public final static String INTENT_RUBRIC_ID_EXTRA_KEY = "intent_rubric_id_extra";
    public final static String INTENT_RUBRIC_FILTERS = "intent_rubric_filters";
    public final static String INTENT_RUBRIC_FILTERS_URL_APPEND_STRING = "intent_rubric_filters_url_append_string";
    /**
     * Loader id within this activity's LoaderManager; initLoader reuses an existing loader with
     * this id instead of creating a new one.
     */
    public final static int FILTER_LOADER_ID = 8;

    private LinearLayout llSpinners;
    private LinearLayout llRangeFilters;
    private String rubricId;
    /**
     * Null until filters are parsed from the extra or the loader; while null the show-ads button
     * just closes the screen without a result.
     */
    private RubricFilters rubricFilters;
    private ProgressBar pbFiltersLoading;
    private Loader<String> filtersLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_filters);
        getSupportActionBar().setTitle("Фильтры");
        llSpinners = (LinearLayout) findViewById(R.id.ll_spinners);
        llRangeFilters = (LinearLayout) findViewById(R.id.ll_range_filters);

        rubricId = getIntent().getStringExtra(INTENT_RUBRIC_ID_EXTRA_KEY);
        String filtersString = getIntent().getStringExtra(INTENT_RUBRIC_FILTERS);
        if (filtersString != null) {
            rubricFilters = RubricFilters.getRubricFiltersFromJSON(filtersString);
            setFiltersOnLayout(rubricFilters);
        } else {
            // The progress bar is looked up only on this path, the only one that registers the
            // loader callbacks and so reaches onLoadFinished.
            pbFiltersLoading = (ProgressBar) findViewById(R.id.pb_filters_loading);
            pbFiltersLoading.setVisibility(View.VISIBLE);

            Bundle args = new Bundle();
            args.putString(GetFiltersLoader.ARGS_RUBRIC_ID, rubricId);
            filtersLoader = getSupportLoaderManager().initLoader(FILTER_LOADER_ID, args, new GetFiltersLoaderCallbacks());
            // forceLoad starts the fetch now; the result arrives on the main thread in
            // GetFiltersLoaderCallbacks.onLoadFinished.
            filtersLoader.forceLoad();
        }

        TextView tvShowAds = (TextView) findViewById(R.id.tv_show_ads);
        tvShowAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rubricFilters == null) {
                    finish();
                    return;
                }
                Intent intent = new Intent();
                ArrayList<GroupFilterParam> groupFiltersActiveParams = new ArrayList<>();
                // Spinner rows were added in the same order as the group filters, so child i
                // matches getGroupFilter(i).
                for (int i = 0; i < llSpinners.getChildCount(); i++) {
                    View llSpinner = llSpinners.getChildAt(i);
                    Spinner spinner = (Spinner) llSpinner.findViewById(R.id.spinner);
                    GroupFilterParam gfp = (GroupFilterParam) spinner.getSelectedItem();
                    // Every param of the group is cleared first so at most one stays active; a
                    // selection with an empty id is the hidden no-selection entry and leaves the
                    // whole group inactive.
                    for (GroupFilterParam param : rubricFilters.getGroupFilters().getGroupFilter(i).getGroupFilterParams()) {
                        param.setActive(false);
                    }
                    if (!gfp.getId().equals("")) {
                        gfp.setActive(true);
                    }
                }
                for (int i = 0; i < llRangeFilters.getChildCount(); i++) {
                    LinearLayout llRangeFilter = (LinearLayout) llRangeFilters.getChildAt(i);
                    // The RangeFilter was attached as the row's tag in setFiltersOnLayout, so
                    // edits are written straight into the model.
                    RangeFilter rf = (RangeFilter) llRangeFilter.getTag();
                    EditText etLowBoundField = (EditText) llRangeFilter.findViewById(R.id.et_low_bound);
                    EditText etUpBoundField = (EditText) llRangeFilter.findViewById(R.id.et_up_bound);
                    // An empty field is stored as null, so that bound counts as unset rather than
                    // holding an empty string.
                    rf.setLowBoundValue(etLowBoundField.getText().toString().equals("") ? null : etLowBoundField.getText().toString());
                    rf.setUpBoundValue(etUpBoundField.getText().toString().equals("") ? null : etUpBoundField.getText().toString());
                }
                // The caller gets both the full filters JSON, which it can pass back in
                // INTENT_RUBRIC_FILTERS next time to restore these choices, and the ready query
                // fragment.
                intent.putExtra(INTENT_RUBRIC_FILTERS, rubricFilters.convertToJSONString());
                intent.putExtra(INTENT_RUBRIC_FILTERS_URL_APPEND_STRING, rubricFilters.getUrlAppendString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Appends rows without clearing the containers, so it runs once per activity instance, after
     * rubricFilters has been set.
     */
    private void setFiltersOnLayout (RubricFilters rubricFilters) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < rubricFilters.getGroupFilters().size(); i++) {
            final GroupFilter groupFilter = rubricFilters.getGroupFilters().getGroupFilter(i);
            LinearLayout llFilter = (LinearLayout) inflater.inflate(R.layout.advertisement_filter_spinner, null);
            TextView tvFilterName = (TextView) llFilter.findViewById(R.id.tv_spinner_descr);
            tvFilterName.setText(groupFilter.getName());
            final Spinner spFilter = (Spinner) llFilter.findViewById(R.id.spinner);
            GroupFilterParamsAdapter adapter = new GroupFilterParamsAdapter(this, groupFilter.getGroupFilterParams());
            spFilter.setAdapter(adapter);
            int activeParamIndex = groupFilter.getActiveParamIndex();
            // -1 means no param is active; selecting position getCount(), one past the visible
            // items, shows the adapter's hidden blank entry. E.g. with four params getCount() is
            // 3, and selection 3 is the no-selection entry.
            if (activeParamIndex == -1) {
                spFilter.setSelection(adapter.getCount());
            } else {
                spFilter.setSelection(activeParamIndex);
            }
            // Tapping the label opens the spinner's dropdown as well.
            tvFilterName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spFilter.performClick();
                }
            });
            llSpinners.addView(llFilter);
        }

        for (int i = 0; i < rubricFilters.getRangeFilters().getRangeFilters().size(); i++) {
            RangeFilter rangeFilter = rubricFilters.getRangeFilters().getRangeFilters().get(i);
            LinearLayout llRangeFilter = (LinearLayout) inflater.inflate(R.layout.advertisement_filter_range, null);
            EditText etLowBoundField = (EditText) llRangeFilter.findViewById(R.id.et_low_bound);
            EditText etUpBoundField = (EditText) llRangeFilter.findViewById(R.id.et_up_bound);
            etLowBoundField.setHint(rangeFilter.getRangeLowBoundHintString());
            etUpBoundField.setHint(rangeFilter.getRangeUpBoundHintString());
            if (rangeFilter.getLowBoundValue() != null) etLowBoundField.setText(rangeFilter.getLowBoundValue());
            if (rangeFilter.getUpBoundValue() != null) etUpBoundField.setText(rangeFilter.getUpBoundValue());
            TextView tvLowBoundUnit = (TextView) llRangeFilter.findViewById(R.id.tv_low_bound);
            TextView tvUpBoundUnit = (TextView) llRangeFilter.findViewById(R.id.tv_up_bound);
            tvLowBoundUnit.setText(rangeFilter.getUnit());
            tvUpBoundUnit.setText(rangeFilter.getUnit());
            llRangeFilter.setTag(rangeFilter);
            llRangeFilters.addView(llRangeFilter);
        }
    }

    /**
     * Bridges the loader and the activity: builds GetFiltersLoader from the args bundle and, on
     * completion, parses the JSON and adds the filter rows.
     */
    private class GetFiltersLoaderCallbacks implements LoaderManager.LoaderCallbacks<String> {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new GetFiltersLoader(getApplicationContext(), args);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String result) {
            pbFiltersLoading.setVisibility(View.GONE);
            // Null means a network error or a non-200 reply; rubricFilters stays null, so the user
            // can only leave without a result.
            if (result == null) {
                Toast.makeText(FiltersActivity.this, "NO CONNECTION", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                rubricFilters = new RubricFilters(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            setFiltersOnLayout(rubricFilters);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    }
}
