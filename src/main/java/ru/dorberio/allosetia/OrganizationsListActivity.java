/*
 * Shows a list of organizations whose source is chosen by the launching intent's "button" extra:
 * favorites, search results, rubric contents, an alphabetical list with live text search, the
 * organizations at one address, or an explicit id list. onCreate picks the layout and opens the
 * data sources, and onCreateOptionsMenu adjusts the visible actions and then starts
 * LoadOrganizationsList. That task queries a cursor off the UI thread, then binds it through
 * SpecialAdapter, shows a banner, or shows an empty-list message. The shared cursor field is
 * replaced by each load, by a filter result and by each live text query. It is closed in
 * onDestroy, and onResume reloads the list when it finds the cursor closed.
 */
package ru.dorberio.allosetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ru.dorberio.allosetia.advertising.BannersDataSource;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;
import ru.dorberio.allosetia.database.UserDataDBHelper;
import ru.dorberio.allosetia.database.UserDataSource;
import ru.dorberio.allosetia.filters.FiltersActivity;
import ru.dorberio.allosetia.filters.FindLocationTaskInterface;
import ru.dorberio.allosetia.filters.GPSState;
import ru.dorberio.allosetia.map.googleMap.GoogleMapActivity;
import ru.dorberio.allosetia.map.mapsForgeMap.MapsForgeMapActivity;

public class OrganizationsListActivity extends AppCompatActivity {

    // filters
    private boolean[] filters = {false, false, false, false};
    /**
     * Request code passed to startActivityForResult for FiltersActivity; onActivityResult acts
     * only on results carrying this code.
     */
    static final int GET_FILTER = 1;
    private OrganizationsDataSource dataSource;
    /**
     * Current result set, shared by the load task, the item click listener, the map action and the
     * live search listener; each reload assigns a new cursor here.
     */
    private Cursor cursor;
    /**
     * Set from the "setLabel" extra only on the rubric load path; elsewhere it stays null, and
     * item clicks then send a default label.
     */
    private String GOO_ANALYTICS_setLabel;
    private GPSState gpsState;
    private SearchView searchView;
    private Context context;
    /**
     * Value of the "button" extra; it selects the layout, title, menu items, query and banner
     * rules, so every branch compares against it.
     */
    private String from;
    private Fonts fonts = new Fonts(this);
    private ActionBar acbCompat;
    private Options options;
    //parametres
    private int cityId = -1;
    /**
     * Read once from Options in onCreate and passed to the filtered queries together with cityId.
     */
    private double distance;
    UserDataSource userDataSource;
    private Intent intent;

    public final static String THEM_LIST_ID_STR = "them_list";
    public final static String ALF_LIST_ID_STR = "alf_list";

    public OrganizationsListActivity() {
        super();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry a "button" extra, because the equals calls below
        // dereference it without a null check.
        super.onCreate(savedInstanceState);
        acbCompat = getSupportActionBar();
        acbCompat.setDisplayHomeAsUpEnabled(true);
        //what pressed
        intent = getIntent();
        from = intent.getStringExtra("button");
        // Searches from the main menu hand on the menu's filters; other sources start all off.
        if (intent.hasExtra("filters"))
            filters = intent.getBooleanArrayExtra("filters");
        // Only the "alf_uk" source gets activity_org_list; every other source uses activity_list.
        if (from.equals("alf_uk")) {
            setContentView(R.layout.activity_org_list);
        } else {
            setContentView(R.layout.activity_list);
        }
        // Only these sources take their title from the "actionbar" extra; "fav" and "mfMap" set
        // their titles later, in onCreateOptionsMenu.
        if (from.equals("alf_rub") || from.equals("alf_rub_them") || from.equals("orgs_ids")) {
            String actionBarTitle = intent.getStringExtra("actionbar");
            acbCompat.setTitle(actionBarTitle);
        }

        context = this;


        // declaration of parameters
        options = Options.getInstance(this);
        // City and distance are read once here, so option changes made while this activity lives
        // are not seen until it is recreated.
        cityId = options.getCityId();
        distance = options.getDistance();
        dataSource = new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(context));

        userDataSource = new UserDataSource(UserDataDBHelper.getInstance(context));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes whichever cursor the most recent load or live query left in the field.
        if (cursor != null)
            cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume the cursor is still null, so nothing happens here; the initial load
        // is started from onCreateOptionsMenu instead.
        if (cursor != null)
            if (cursor.isClosed()) {
                new LoadOrganizationsList().execute();
            }
    }

    //Receive results from filter
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_FILTER) {
            if (resultCode == RESULT_OK) {
                // Replaces the filter flags with the array returned by FiltersActivity; when flag
                // 0 is set, a location fix is awaited before the list is reloaded.
                filters = data.getBooleanArrayExtra("result");
                if (filters[0]) {
                    // show waiting message
                    final ProgressDialog pDialog = new ProgressDialog(this);
                    pDialog.setMessage("Определение местоположения ...");
                    pDialog.setCancelable(true);
                    // Cancelling the dialog stops the GPS updates, and then no reload happens for
                    // this result.
                    pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (gpsState != null) {
                                gpsState.stopUpdates();
                            }
                            if (pDialog != null) {
                                pDialog.dismiss();
                            }
                        }
                    });
                    pDialog.show();
                    // The location passed to onComplete is not read here; the callback only closes
                    // the dialog and starts a reload with the new filters.
                    gpsState = new GPSState(context, new FindLocationTaskInterface() {
                        @Override
                        public void onComplete(Location location) {
                            if (pDialog != null) {
                                pDialog.dismiss();
                            }
                            new LoadOrganizationsList().execute();
                        }
                    });

                } else {
                    new LoadOrganizationsList().execute();
                }
                // The superclass is called only for OK results of the filter request; other
                // results skip it.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity call from this activity, including those in the list and banner
        // listeners, slides in from the left, while back navigation slides to the right.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    /**
     * Picks one random banner that matches the current rubric context and shows it above the list;
     * a click opens the banner's organization.
     */
    private void setBanner() {
        try {

            // These sources never show a banner.
            if (from.equals("alf_uk") || from.equals("fav") || from.equals("search") || from.equals("gMap") || from.equals("mfMap")) {
                return;
            }
            ArrayList<Long> rubrs = (ArrayList<Long>) intent.getSerializableExtra("rubr_id");
            BannersDataSource bds = BannersDataSource.getInstance(context);
            // When the banner data cannot be initialised, the method returns and the banner view
            // keeps its layout visibility.
            if (!bds.initCurrentXML()) {
                return;
            }
            ArrayList<HashMap<String, String>> banners = bds.getBanners();
            ArrayList<HashMap<String, String>> rBanners = new ArrayList<HashMap<String, String>>();
            // A themed rubric list matches banners with place "2" whose place_id equals the
            // "tRubr" extra; any other source matches banners with place "4" whose place_id is one
            // of the rubric ids, so with rubr_id [5, 7] a place "4" banner with place_id "7" is
            // kept.
            if (from.equals("alf_rub_them")) {
                Long themId = getIntent().getLongExtra("tRubr", 0L);
                for (int i = 0; i < banners.size(); i++) {
                    HashMap<String, String> ban = banners.get(i);
                    if (ban.get("place").equals("2") && ban.get("place_id").equals(themId.toString()))
                        rBanners.add(ban);
                }

            } else { // if list of rubrics
                for (int i = 0; i < banners.size(); i++) {
                    HashMap<String, String> ban = banners.get(i);
                    if (ban.get("place").equals("4") && rubrs.contains(Long.parseLong(ban.get("place_id")))) {
                        rBanners.add(ban);
                    }
                }
            }
            final String banOrgIdFinal;
            Bitmap bannerImage = null;
            if (rBanners.size() != 0) {
                // Math.random() is below 1, so the index stays in range: with 3 candidates, 0.9 *
                // 3 gives 2.7, which truncates to 2.
                int i = (int) (Math.random() * (rBanners.size()));
                banOrgIdFinal = rBanners.get(i).get("org_id");
                bannerImage = bds.getImage(rBanners.get(i).get("url"));
            } else {
                banOrgIdFinal = null;
            }
            ImageView lvBanner = ((ImageView) findViewById(R.id.im_lvBanner));
            // The view is made visible only when an image was loaded; otherwise its visibility is
            // left as it was.
            if (bannerImage != null) {
                lvBanner.setVisibility(View.VISIBLE);
                lvBanner.setImageBitmap(bannerImage);
            }
            // The click opens OrganizationActivity with the chosen banner's org id and the
            // analytics label with " open banner" appended.
            lvBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrganizationActivity.class);
                    intent.putExtra("setLabel", GOO_ANALYTICS_setLabel + " open banner");
                    intent.putExtra("org_id", Long.parseLong(banOrgIdFinal));
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            // Any failure while setting up the banner is printed and ignored, so the list itself
            // still loads and shows.
            e.printStackTrace();
        }

    }

/**
 * The list load is started here rather than in onCreate, so searchView is already assigned by the
 * time onPostExecute wires up live search for "alf_uk".
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu items for use in the action bar
    getMenuInflater().inflate(R.menu.menu_alf_uk, menu);
    // "search" and "alf_rub" hide only the search action and keep filters and map; "fav" and
    // "mfMap" hide all three; every other source falls to the else branch.
    if (from.equals("search") || from.equals("alf_rub") || from.equals("fav") || from.equals("mfMap")) {
        if (from.equals("search") || from.equals("alf_rub")) {
            menu.findItem(R.id.abc_action_search).setVisible(false);
        } else if (from.equals("fav")) {
            menu.findItem(R.id.abc_action_filters).setVisible(false);
            menu.findItem(R.id.abc_action_search).setVisible(false);
            menu.findItem(R.id.abc_action_show_on_map).setVisible(false);
            if (acbCompat != null) {
                acbCompat.setTitle("Избранное");
            }
        } else if (from.equals("mfMap")) {
            menu.findItem(R.id.abc_action_filters).setVisible(false);
            menu.findItem(R.id.abc_action_search).setVisible(false);
            menu.findItem(R.id.abc_action_show_on_map).setVisible(false);
            // The title for the address list joins the "full_street" and "building" extras with a
            // space.
            String adrStreet = getIntent().getStringExtra("full_street");
            String adrHouseNomber = getIntent().getStringExtra("building");
            if (acbCompat != null) {
                acbCompat.setTitle(adrStreet + " " + adrHouseNomber);
            }
        }
    } else {
        // The remaining sources hide filters and map but keep the search action, whose view is
        // captured for live text filtering.
        menu.findItem(R.id.abc_action_filters).setVisible(false);
        menu.findItem(R.id.abc_action_show_on_map).setVisible(false);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.abc_action_search));
    }
    // Each menu creation starts a fresh load, so rebuilding the menu also reloads the list.
    new LoadOrganizationsList().execute();
    return super.onCreateOptionsMenu(menu);
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.abc_action_filters:

                // Sends the current flags, so FiltersActivity starts from the state the user last
                // chose.
                Intent intent = new Intent(context, FiltersActivity.class);
                intent.putExtra("filters", filters);
                startActivityForResult(intent, GET_FILTER);
                return true;

            case R.id.abc_action_show_on_map:
                // The map action needs a loaded cursor; a result with more than 150 rows is
                // refused with a toast asking the user to apply filters.
                if (cursor != null) {
                    int mapId = options.getMapId();
                    if (cursor.getCount() > 150) {
                        Toast toast = Toast.makeText(context, "Невозможно отобразить так много организаций сразу. " +
                                "Используйте фильтры", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return true;
                    } else {
                        // Map id 1 opens GoogleMapActivity; any other value opens
                        // MapsForgeMapActivity, which receives the cursor through the application
                        // object rather than through the intent.
                        if (mapId == 1) {
                            Intent mapIntent = new Intent(OrganizationsListActivity.this, GoogleMapActivity.class);
                            mapIntent.putExtra("show", "map");
                            startActivity(mapIntent);
                        } else {

                            Intent mapIntent = new Intent(OrganizationsListActivity.this, MapsForgeMapActivity.class);
                            mapIntent.putExtra("show", "orgs");
                            mapIntent.putExtra("from", getIntent().getStringExtra("actionbar"));
                            ((AllOsetiaApp) getApplication()).setSharedCursor(cursor);
                            startActivity(mapIntent);
                        }
                    }
                }
        }

        // The map action and any unhandled item reach this point; the superclass result is
        // discarded and false is returned.
        super.onOptionsItemSelected(item);
        return false;
    }


    /**
     * Loads the organizations for the current source on a background thread, then binds them to
     * the list on the UI thread; its String parameters and result are not used.
     */
    class LoadOrganizationsList extends AsyncTask<String, String, String> {

        private SimpleCursorAdapter scAdapter;
        private ListView organizationNamesListView;
        private int[] to;
        private ProgressBar spinner;
        private long curTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner = (ProgressBar) findViewById(R.id.loading);
            spinner.setVisibility(View.VISIBLE);
            // Start time, used to log how long loading and binding took.
            curTime = Calendar.getInstance().getTimeInMillis();
        }

        @Override
        protected String doInBackground(String... args) {
            // The query matching "from" is assigned straight to the shared cursor field from the
            // background thread.
            if (from.equals("fav")) {
                cursor = userDataSource.getAllFavorites();

            } else if (from.equals("search")) {
                String searchText = intent.getStringExtra("sText");
                // The search text comes from the "sText" extra and is combined with the current
                // filters, city and distance.
                cursor = dataSource.getOrganizationsFastWithFilters(searchText, filters, cityId, distance);

            } else if (from.equals("alf_rub") || from.equals("alf_rub_them")) {
                ArrayList<Long> rubricIds = (ArrayList<Long>) intent
                        .getSerializableExtra("rubr_id");
                GOO_ANALYTICS_setLabel = intent.getStringExtra("setLabel");
                cursor = dataSource.getOrganizationsByRubricsWithFilters(rubricIds, filters, cityId, distance);


            } else if (from.equals("alf_uk")) {
                // An empty prefix selects all organizations for the city; live search later
                // repeats this query with the typed text.
                cursor = dataSource.getOrganizationsForUk("", cityId);
            } else if (from.equals("gMap") || from.equals("mfMap")) {
                String adrStreet = intent.getStringExtra("street");
                String adrHouseNomber = intent.getStringExtra("building");
                // The query uses the "street" extra, while the title built in onCreateOptionsMenu
                // uses "full_street".
                cursor = dataSource.getOrganizationsByFullAddress(adrStreet, adrHouseNomber);
            } else if (from.equals("orgs_ids")) {
                // A null or empty id list leaves the cursor as it was, so the first load then
                // shows the empty message.
                ArrayList<Integer> orgs = intent.getIntegerArrayListExtra("orgs_ids");
                if (orgs != null) {
                    if (orgs.size() > 0) {
                        Integer[] orgsA = new Integer[orgs.size()];
                        orgsA = orgs.toArray(orgsA);
                        cursor = dataSource.getOrgByIds(orgsA);
                    }
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            if (spinner != null) {
                spinner.setVisibility(View.GONE);
            }
            // The banner is set up after each load, on the UI thread.
            setBanner();
            TextView tv = null;
            // moveToFirst both checks for rows and positions the cursor; a null or empty cursor
            // shows the message instead of the list.
            if (cursor == null || !cursor.moveToFirst()) {
                tv = (TextView) findViewById(R.id.tv_empty);
                tv.setVisibility(View.VISIBLE);
                tv.setTypeface(fonts.getBig());
                if (from.equals("fav")) {
                    tv.setText("Вы можете добавить сюда любую организацию, нажав в описании организации иконку \'звездочка\'.");
                } else {
                    if (from.equals("search")) {
                        tv.setText("Нет результатов, удовлетворяющих условиям поиска.");
                    } else {
                        tv.setText("Данный список пуст.");
                    }
                    // For sources other than favorites, an empty ArrayAdapter replaces the list
                    // contents, so rows from an earlier load disappear; the favorites branch
                    // leaves the adapter unchanged.
                    List<String> reArray = new ArrayList<String>();
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, reArray.toArray(new String[0]));
                    organizationNamesListView = (ListView) findViewById(R.id.lvMain);
                    organizationNamesListView.setAdapter(adapter);
                }
            } else {
                tv = (TextView) findViewById(R.id.tv_empty);
                tv.setVisibility(View.GONE);
                // Both views are mapped to "_id" because SpecialAdapter.bindView loads the name
                // and address itself by that id.
                String[] attach = new String[]{"_id", "_id"};
                to = new int[]{R.id.tv_org_name, R.id.tv_org_address};
                scAdapter = new SpecialAdapter(context, dataSource, R.layout.org_list_item, cursor,
                        attach, to);
                organizationNamesListView = (ListView) findViewById(R.id.lvMain);

                // The organization id comes from column 0 of the tapped row of the list's own
                // cursor, which a reload running meanwhile does not touch.
                organizationNamesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent i = new Intent(context, OrganizationActivity.class);
                        if (GOO_ANALYTICS_setLabel == null) {
                            i.putExtra("setLabel", "from organizations list");
                        } else {
                            i.putExtra("setLabel", GOO_ANALYTICS_setLabel);
                        }
                        i.putExtra("org_id", ((Cursor) parent.getItemAtPosition(position)).getLong(0));
                        i.putExtra("button", from);
                        startActivity(i);
                    }
                });
                organizationNamesListView.setAdapter(scAdapter);
                // For "alf_uk", each change of the search text runs a new query on the UI thread,
                // replaces the shared cursor and installs a new adapter; searchView must already
                // be assigned by onCreateOptionsMenu.
                if (from.equals("alf_uk")) {
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextChange(String newText) {
                            cursor = dataSource.getOrganizationsForUk(newText, cityId);
                            String[] attach = new String[]{"_id", "_id"};
                            scAdapter = new SpecialAdapter(context, dataSource, R.layout.org_list_item, cursor,
                                    attach, to);
                            organizationNamesListView.setAdapter(scAdapter);

                            return true;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // Submitting does nothing more, because filtering already happens on
                            // every text change.
                            return true;
                        }
                    });
                }

                // The elapsed milliseconds are logged only when rows were bound.
                curTime = Calendar.getInstance().getTimeInMillis() - curTime;
                Log.d("OrgList making time", Long.toString(curTime));
            }

        }
    }


    /**
     * Cursor adapter whose rows look up each organization by id and color the name by its
     * "position" column.
     */
    public class SpecialAdapter extends SimpleCursorAdapter {

        private int mLayout;
        private LayoutInflater mInflater;
        private OrganizationsDataSource ods;
        private Typeface tfVerdana;
        private Typeface tfVerdanaBold;

        public SpecialAdapter(Context context, OrganizationsDataSource ods, int layout, Cursor c, String[] from, int[] to) {
            // The content observer flag lets the adapter react to changes reported by the cursor.
            super(context, layout, c, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            mLayout = layout;
            this.ods = ods;
            // The typefaces are fetched once per adapter rather than on every row bind.
            this.tfVerdana = fonts.getVerdana();
            this.tfVerdanaBold = fonts.getVerdanaBold();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //on View creating
        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            // The holder caches the row's child views, so bindView avoids repeated findViewById
            // calls.
            ViewHolder viewHolder = new ViewHolder();
            View v = mInflater.inflate(mLayout, null);

            viewHolder.tvOrgName = (TextView) v.findViewById(R.id.tv_org_name);
            viewHolder.tvAdress = (TextView) v.findViewById(R.id.tv_org_address);
            viewHolder.ivOrgPersonalMarker = (ImageView) v.findViewById(R.id.tv_org_personal_orange_marker);
            v.setTag(viewHolder);
            return v;
        }

        //on View binding
        @Override
        public void bindView(View view, Context context, Cursor c) {
            String nameStr = "";
            String addressStr = "";
            Long org_id = null;
            ViewHolder vh = (ViewHolder) view.getTag();
            // Each bound row runs a separate query by the id in column 0 of the list cursor to get
            // its name and address.
            Cursor cCursor = ods.getOrganization(c.getLong(0));
            cCursor.moveToFirst();
            // When no organization matches, the name and address stay empty strings.
            if (cCursor.getCount() != 0) {
                org_id = cCursor.getLong(cCursor.getColumnIndex("_id"));
                nameStr = cCursor.getString(cCursor.getColumnIndex("org_name"));
                addressStr = cCursor.getString(cCursor.getColumnIndex("org_cache_address"));
            }
            boolean isOrgWithKeyword = ods.isOrgWithKeyword(c.getLong(c.getColumnIndex("_id")));
            boolean isOrgWithPosition = ods.isOrgWithPosition(c.getLong(c.getColumnIndex("_id")));
            cCursor.close();

            //Organization name
            TextView tv = vh.tvOrgName;
            tv.setText(nameStr);
            tv.setTypeface(tfVerdanaBold);
            //Personal marker for negative position
            ImageView iv = vh.ivOrgPersonalMarker;
            try {
                // A negative "position" value gives an orange marker and header, for example -3;
                // zero or more hides the marker and uses blue.
                float pos = c.getInt(c.getColumnIndex("position"));
                if (pos < 0) {

                    iv.setVisibility(View.VISIBLE);
                    tv.setTextColor(getResources().getColor(R.color.org_list_item_header_orange));
                } else {
                    iv.setVisibility(View.GONE);
                    tv.setTextColor(getResources().getColor(R.color.org_list_item_header_blue));
                }
            } catch (Exception e) {
                e.printStackTrace();
                iv.setVisibility(View.GONE);
                tv.setTextColor(getResources().getColor(R.color.org_list_item_header_blue));
            }
            //Address
            tv = vh.tvAdress;
            tv.setTypeface(tfVerdana);
            tv.setText(addressStr);

        }

        /**
         * Holds the three child views of a row, stored as the view's tag in newView.
         */
        private class ViewHolder {
            TextView tvOrgName;
            TextView tvAdress;
            ImageView ivOrgPersonalMarker;
        }

        @Override
        public void setViewImage(ImageView v, String value) {
            // Delegates to the default image binding and logs the value.
            super.setViewImage(v, value);
            Log.d("Value", value);
        }
    }
}
