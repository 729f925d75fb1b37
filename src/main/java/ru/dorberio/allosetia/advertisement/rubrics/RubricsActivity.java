/*
 * Shows the rubric tree as an expandable list. onCreate starts the rubric loader; when it
 * finishes, the progress bar is hidden and either a no-connection toast appears or the adapter is
 * filled with main rubrics and their children. Tapping a child that has items opens ItemsActivity
 * with the rubric id and name, while a child with no items only shows a toast. The options menu
 * adds a search view wired to the system SearchManager and an item that opens the add-ad screen.
 */
package ru.dorberio.allosetia.advertisement.rubrics;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.advertisement.add_ad.Activity_add_ad;
import ru.dorberio.allosetia.advertisement.items.ItemsActivity;
import ru.dorberio.allosetia.advertisement.model.MainRubric;
import ru.dorberio.allosetia.advertisement.model.Rubric;

public class RubricsActivity extends AppCompatActivity {
    public static final int RUBRIC_LOADER_ID = 0;

    private ProgressBar pbRubricsLoading;
    private ExpandableListView lvRubrics;

    private Loader<RubricsLoaderResponse> rubricsLoader;

    public RubricsActivity() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_rubrics);

        getSupportActionBar().setTitle("Объявления");

        pbRubricsLoading = (ProgressBar) findViewById(R.id.pb_rubrics_loading);
        lvRubrics = (ExpandableListView) findViewById(R.id.lv_rubrics);

        Bundle args = new Bundle();
        // restartLoader replaces any loader already kept under this id, so each onCreate triggers
        // a fresh request. forceLoad then starts the background load at once.
        rubricsLoader = getSupportLoaderManager().restartLoader(RUBRIC_LOADER_ID, args, new GetRubricsLoaderCallbacks());
        rubricsLoader.forceLoad();
    }

    private class GetRubricsLoaderCallbacks implements LoaderManager.LoaderCallbacks<RubricsLoaderResponse> {
        @Override
        public Loader<RubricsLoaderResponse> onCreateLoader(int i, Bundle bundle) {
            // The loader gets the application context, so it holds no reference to this activity.
            return new GetRubricsLoader(getApplicationContext(), bundle);
        }

        @Override
        public void onLoadFinished(Loader<RubricsLoaderResponse> loader, RubricsLoaderResponse rubricsLoaderResponse) {
            // The progress bar is hidden on both success and failure.
            pbRubricsLoading.setVisibility(View.GONE);

            if (rubricsLoaderResponse == null) {
                Toast.makeText(RubricsActivity.this, "NO CONNECTION", Toast.LENGTH_SHORT).show();

                return;
            }

            final RubricsAdapter adapter = new RubricsAdapter(getApplicationContext(), rubricsLoaderResponse.getMainRubrics());

            lvRubrics.setAdapter(adapter);
            lvRubrics.setGroupIndicator(null);
            lvRubrics.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The group is cast to MainRubric because the adapter's getGroup returns
                    // Object.
                    Rubric rubric = ((MainRubric) adapter.getGroup(groupPosition)).getChildRubric(childPosition);

                    // A rubric with zero items shows a toast instead of opening an empty item
                    // list.
                    if (rubric.getCount() == 0) {
                        Toast.makeText(RubricsActivity.this, "В рубрике нет товаров", Toast.LENGTH_SHORT).show();

                        return false;
                    }

                    Intent intent = new Intent(RubricsActivity.this, ItemsActivity.class);

                    intent.putExtra("intent_rubric_id_key", rubric.getId());
                    intent.putExtra("intent_rubric_name_key", rubric.getName());

                    RubricsActivity.this.startActivity(intent);

                    // Both branches return false, so the click is left unconsumed.
                    return false;
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<RubricsLoaderResponse> loader) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mMenuInflater = getMenuInflater();

        // Both menus are inflated into the same menu, and the search item looked up below must
        // come from one of them.
        mMenuInflater.inflate(R.menu.add_new_advertisement, menu);
        mMenuInflater.inflate(R.menu.advertisement_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView =  (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button behaves like the back button.
            case android.R.id.home:
                onBackPressed();

                return true;

            case R.id.add_new_ad:
                // The add-ad screen is told which URL to open through the URL_VALUE extra.
                startActivity(new Intent(this, Activity_add_ad.class)
                        .putExtra(Activity_add_ad.URL_VALUE, Activity_add_ad.URL_REGISTRATION_ADVERTISMENT));

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
