/*
 * Lists streets and leads to the buildings screen for a chosen one. onCreate reads the "button"
 * extra: "all" queries with an empty filter, and any other value uses the "query" extra. The
 * result is shown through MenuStreetsAdapter. Tapping a row sends its displayed text to
 * MenuBuildingsSearchListActivity as "str_name". After the options menu is built, each change in
 * the search text replaces the adapter with one over a fresh query, using the dataSource and
 * cityId that onCreate stored.
 */
package ru.dorberio.allosetia.mainMenuSearch;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;

/**
 * Street search screen for the "cityId" extra (city 1 without it); lists all streets or those
 * matching a query and updates the list as search text changes.
 */
public class MenuStreetsSearchListActivity extends AppCompatActivity
{
    private ListView menuList;

    private Context context;

    private SearchView searchView;
    private OrganizationsDataSource dataSource;
    /**
     * Set in onCreate and read later by the search listener, which exists only after
     * onCreateOptionsMenu runs.
     */
    private int cityId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_menu_search);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Улицы Владикавказа");

        menuList = (ListView)findViewById(R.id.menuList);

        dataSource = new OrganizationsDataSource(AllOsetiaDBHelper
                .getInstance(this));
        // Only str_name is mapped, but MenuStreetsAdapter sets the row text itself in bindView.
        String[] from = new String[]{"str_name"};

        Intent intent = getIntent();
        String buttonQuery = intent.getStringExtra("button");

        cityId = intent.getIntExtra("cityId", 1);
        Cursor c;
        // "button" is dereferenced directly, so callers are expected to always supply it.
        if(buttonQuery.equals("all"))
        {
            c = dataSource.getStreets("", cityId);
        } else {
            String query = intent.getStringExtra("query");
            c = dataSource.getStreets(query, cityId);
        }

        // With ten rows or fewer the fast-scroll thumb is turned off. For example, 10 rows
        // disables it, while 11 leaves the layout's setting.
        if(c.getCount() <= 10)
        {
            menuList.setFastScrollEnabled(false);
        }

        int[] to = new int[]{R.id.tv_name};
        MenuStreetsAdapter adapter =
                new MenuStreetsAdapter(this, R.layout.menu_street_list_item, c, from, to);

        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinearLayout itemLayout = (LinearLayout) view;
                // The row's first child is read as the name view. Its text is the "type name"
                // string set by MenuStreetsAdapter, and that whole string is passed on.
                TextView tvStreetName = (TextView) itemLayout.getChildAt(0);
                String streetname = tvStreetName.getText().toString();
                Intent intent = new Intent(context, MenuBuildingsSearchListActivity.class);
                intent.putExtra("str_name", streetname);
                startActivity(intent);
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Gives every launch from this screen the push_left transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back plays the push_right pair, matching the buildings screen.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_streets_list, menu);

        // The search view comes from the inflated menu item. Its listener relies on menuList
        // already holding a MenuStreetsAdapter, which onCreate sets before the menu exists.
        MenuItem searchItem = menu.findItem(R.id.abc_action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String searchStreetName) {
                // Each text change runs a new query and installs a new adapter; the previous
                // cursor is closed once it is replaced.
                Cursor c = dataSource.getStreets(searchStreetName, cityId);
                // The cast holds because only MenuStreetsAdapter instances are ever set on
                // menuList.
                Cursor previous = ((MenuStreetsAdapter) menuList.getAdapter()).getCursor();

                int[] to = new int[]{R.id.tv_name};
                String[] from = new String[]{"str_name"};
                MenuStreetsAdapter adapter =
                        new MenuStreetsAdapter(context, R.layout.menu_street_list_item, c, from, to);
                menuList.setAdapter(adapter);
                // The old cursor is closed only after the new adapter is installed, so the list
                // never shows a closed cursor.
                previous.close();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String searchStreetName) {
                // Submitting adds nothing, since the list already follows each text change.
                // Returning true marks the event as handled.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
