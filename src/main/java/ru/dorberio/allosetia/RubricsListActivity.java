/*
 * Shows a list of rubric names read from the database, loaded by a background task behind a
 * progress dialog that cannot be cancelled. The launching intent's "from" extra picks the query:
 * "search" filters by the "queries" string list, and any other value loads all rubrics. The cursor
 * from the task is shared with the list adapter and the click handler, which opens
 * OrganizationsListActivity for the tapped rubric with its id and, when the database has one, its
 * "tRubr" value. Forward and back navigation use slide animations.
 */
package ru.dorberio.allosetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.RubricsDataSource;
import ru.dorberio.allosetia.dependencies.GoogleAnalytic;

public class RubricsListActivity extends AppCompatActivity {

    private RubricsDataSource datasource;
    private Intent intent;
    private Context context;
    private ProgressDialog pDialog;
    /**
     * Written in doInBackground and read only from onPostExecute onward, so the adapter and click
     * handler always see the loaded cursor.
     */
    private Cursor cursor;
    private ListView rubricNamesListView;
    private SpecialAdapter scAdapter;
    private Fonts fonts = new Fonts(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubr_list);
        intent = getIntent();
        context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before the task starts, because doInBackground reads through it.
        datasource = new RubricsDataSource(AllOsetiaDBHelper.getInstance(context));
        new LoadRubricsList().execute();
    }

    /**
     * Every activity started from here, including the organisations list opened by a list tap,
     * gets the left-push transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Sets the animation
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed(); // Code here executes on main thread after user presses button
        // Called after the super call so the reverse slide replaces the default exit animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    class LoadRubricsList extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(RubricsListActivity.this);
            pDialog.setMessage("Загрузка ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // The launching intent must carry a "from" extra, since equals is called on its value.
            if (intent.getStringExtra("from").equals("search")) {
                ArrayList<String> queries = intent.getStringArrayListExtra("queries");
                cursor = datasource.getRubrics(queries);
            } else {
                cursor = datasource.getAllRubrics();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            // dismiss the dialog after loading the rubrics
            pDialog.dismiss();

            String[] fromColumns = {"cat_name"};
            // ID of the UI views where we wish to put the text
            int[] toViews = {R.id.tv_rubr_name};

            // Initialize a new CursorAdapter
            scAdapter = new SpecialAdapter(context, R.layout.rubr_list_item,
                    cursor, fromColumns, toViews);

            // Assign adapter to ListView
            rubricNamesListView = (ListView) findViewById(R.id.lvMain);
            // Every tap moves the shared cursor to the tapped row, so the values read below come
            // from that row.
            rubricNamesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter leaves the cursor on the last bound row, so point it at the clicked one
                    cursor.moveToPosition(position);
                    Intent i = new Intent(context, OrganizationsListActivity.class);
                    Log.d("list", "id = " + cursor.getLong(0));
                    // Creating id array to send to activity
                    final ArrayList<Long> intentParam = new ArrayList<Long>();
                    // Column 0 of the row is sent as the rubric id and also used for the
                    // getTRubric lookup and the analytics label.
                    intentParam.add(cursor.getLong(0));
                    // Открываем список организация в зависимости от рубреки
                    i.putExtra("setLabel", "rubrics page");
                    i.putExtra("rubr_id", intentParam);
                    i.putExtra("button", "alf_rub");
                    i.putExtra("actionbar", "Организации");

                    final Cursor curTRubric = datasource.getTRubric(cursor.getLong(0));
                    // "tRubr" is added only when getTRubric returns a row; otherwise the extra is
                    // absent.
                    if (curTRubric.moveToFirst()) {
                        final int colId = curTRubric.getColumnIndex("lcat_them_id");
                        i.putExtra("tRubr", Long.valueOf(curTRubric.getLong(colId)));
                    }

                    // send label for statistic
                    GoogleAnalytic googleAnalytic = new GoogleAnalytic(RubricsListActivity.this, context);
                    // The label joins "rubr_id", the row's id and its "cat_name" value.
                    googleAnalytic.sendTracker("Open_rubric", "rubr_id " + cursor.getLong(0) + " " + cursor.getString(cursor.getColumnIndexOrThrow("cat_name")), "Rubrics_page");

                    startActivity(i);
                }
            });
            // The listener is attached before the adapter; both use the cursor the task has just
            // loaded.
            rubricNamesListView.setAdapter(scAdapter);
        }

    }

    /**
     * Binding "cat_name" into tv_rubr_name is left to SimpleCursorAdapter; this subclass only sets
     * the font on newly inflated rows.
     */
    public class SpecialAdapter extends SimpleCursorAdapter {
        private int mLayout;
        private LayoutInflater mInflater;
        private Typeface tfMedium;

        public SpecialAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            // With this flag the adapter watches the cursor for content changes.
            super(context, layout, c, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER); //Data will be requested again as soon as it is changed in data
            this.mLayout = layout;
            tfMedium = fonts.getBig();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated with a null root, so the row's root layout attributes are not resolved
            // against the list.
            View view = mInflater.inflate(mLayout, null);
            TextView tr = (TextView) view.findViewById(R.id.tv_rubr_name);
            // The typeface is set only when a row view is created; recycled rows keep it, so
            // binding need not repeat it.
            tr.setTypeface(tfMedium);

            return view;
        }
    }
}
