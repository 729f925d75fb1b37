/*
 * Shows the organizations on one street and opens an organization's details when one is tapped.
 * onCreate takes the display text passed as "str_name", shows it as the title, and strips its
 * first word to get the street name for the query. The resulting cursor is bound through
 * MenuBuildingsAdapter. The click listener shares that cursor: it moves to the tapped row, reads
 * org_id, looks the organization up again and passes its _id on. Starting another screen and going
 * back each add their own slide transition.
 */
package ru.dorberio.allosetia.mainMenuSearch;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ru.dorberio.allosetia.OrganizationActivity;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;

public class MenuBuildingsSearchListActivity extends AppCompatActivity {

    private Context context;
    private ListView menuList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_search);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        context = this;
        
        menuList = (ListView)findViewById(R.id.menuList);
        Intent intent = getIntent();
        String streetname = intent.getStringExtra("str_name");
        actionBar.setTitle(streetname);

        // The street list builds its text as type + " " + name, so everything after the first
        // space is kept. For example, "A B C" becomes "B C". With no space, indexOf gives -1 and
        // the whole string is kept.
        streetname = streetname.substring(streetname.indexOf(" ") + 1);
        final OrganizationsDataSource dataSource = new OrganizationsDataSource(AllOsetiaDBHelper
                .getInstance(this));
        final Cursor c = dataSource.getOrganizationsOnStreet(streetname);
        c.moveToFirst();
        // from[i] fills view to[i]. SimpleCursorAdapter resolves these column names on the cursor
        // when it is constructed, so they must be present in the street query's result.
        String[] from = new String[]{"org_name", "org_address_building"};
        int[] to = new int[]{R.id.tv_name, R.id.tv_address};

        MenuBuildingsAdapter adapter =
                new MenuBuildingsAdapter(this, R.layout.menu_org_list_item, c, from, to);
        menuList.setAdapter(adapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinearLayout itemLayout = (LinearLayout) view;
                TextView tvOrgName = (TextView) itemLayout.getChildAt(0);
                String orgName = tvOrgName.getText().toString();
                // A list position equals a cursor row here, so moving the shared cursor lets the
                // listener read the tapped organization's org_id.
                c.moveToPosition(position);
                String orgId = c.getString(c.getColumnIndex("org_id"));
                Cursor cursor = dataSource.getOrganizationById(orgId);
                cursor.moveToFirst();
                Intent intent = new Intent(context, OrganizationActivity.class);
                // The id is read as a long from the second lookup's first row and sent under
                // "org_id".
                intent.putExtra("org_id", cursor.getLong(cursor.getColumnIndex("_id")));
                startActivity(intent);
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Overriding startActivity applies the push_left pair to every launch from this screen,
        // including the one in the click listener.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back plays the push_right pair after the activity finishes.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
