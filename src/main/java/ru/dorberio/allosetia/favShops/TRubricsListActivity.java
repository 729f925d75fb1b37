/*
 * Shows one level of a rubric tree as a list and walks down it. onCreate starts LoadTRubricsList:
 * its background step queries the rubrics for the "trubr_id" extra (1 when absent) into the shared
 * cursor field, and its onPostExecute shows a banner, binds the cursor through SpecialAdapter and
 * wires row clicks. A click either opens OrganizationsListActivity or starts this activity again
 * with the row's id as the new "trubr_id", so each deeper level is its own instance on the back
 * stack. tRubrId and cursor are written on the background thread and read on the UI thread only
 * once onPostExecute runs.
 */
package ru.dorberio.allosetia.favShops;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import ru.dorberio.allosetia.Fonts;
import ru.dorberio.allosetia.OrganizationActivity;
import ru.dorberio.allosetia.OrganizationsListActivity;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;

public class TRubricsListActivity extends AppCompatActivity {

    private Context context;
    private Intent intent;
    private ListView tRubricNamesListView;
    /**
     * Rubric id this screen lists, set in doInBackground from the "trubr_id" extra; setBanner
     * picks the banner from it.
     */
    private Long tRubrId;
    private TRubricsDataSource datasource;
    /**
     * Result of getTRubrics for tRubrId, shared by the adapter and the row click listener, which
     * repositions it before reading a row.
     */
    private Cursor cursor;

    /**
     * Built with this before onCreate runs; SpecialAdapter reads its typeface only when the
     * adapter is created in onPostExecute.
     */
    private Fonts fonts = new Fonts(this);

    private ProgressDialog pDialog;

    private SpecialAdapter scAdapter;

    private ImageView banner;
    /**
     * Number of the banner asset under banners/, 0 when this rubric has none; the banner click
     * listener reads it at click time as the organization id.
     */
    private long banName;

    /**
     * Every screen started from here, including row and banner clicks, plays the push_left
     * transition pair.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Going back plays the push_right pair, mirroring startActivity.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubr_list);
        // Find our intent
        intent = getIntent();
        // Load context
        context = this;

        // Init actionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Open database
        datasource = new TRubricsDataSource(AllOsetiaDBHelper.getInstance(context));

        // execute() runs onPreExecute synchronously on this thread, so pDialog exists before
        // onDestroy can dismiss it.
        new LoadTRubricsList().execute();
    }

    @Override
    protected void onDestroy() {
        // A load still running finds the screen destroyed and closes its cursor in onPostExecute.
        pDialog.dismiss();
        if (cursor != null) cursor.close();
        super.onDestroy();
    }

    /**
     * Binding of "tcat_name" to tv_trubr_name is left to SimpleCursorAdapter; only view creation
     * is overridden, so each row view gets the big typeface from Fonts once and recycled rows keep
     * it.
     */
    public class SpecialAdapter extends SimpleCursorAdapter {
        private LayoutInflater mInflater;
        private int mLayout;
        private Typeface tfMedium;

        public SpecialAdapter (Context context, int layout, Cursor c,
                                      String[] from, int[] to) {
            // The adapter watches the cursor for content changes.
            super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
            mLayout = layout;
            tfMedium = fonts.getBig();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // With no parent given, the inflater builds no layout parameters for the row's root
            // from the ListView.
            View v = mInflater.inflate(mLayout, null);
            TextView textNext = (TextView)v.findViewById(R.id.tv_trubr_name);
            textNext.setTypeface(tfMedium);
            return v;
        }
    }

    /**
     * The String type parameters are unused; doInBackground returns null and onPostExecute ignores
     * its argument.
     */
    class LoadTRubricsList extends AsyncTask <String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TRubricsListActivity.this);
            pDialog.setMessage("Загрузка ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... params) {
            // Get data
            tRubrId = intent.getLongExtra("trubr_id", 1);

            cursor = datasource.getTRubrics(tRubrId);

            // The return value is ignored, so an empty result just gives an empty list; the
            // adapter positions the cursor itself for each row.
            cursor.moveToFirst();
            return null;
        }

        protected void onPostExecute(String file_url) {
            if (isDestroyed()) {
                cursor.close();
                return;
            }
            // Dismiss the progress dialog after getting data
            pDialog.dismiss();

            // Runs before the adapter is set and relies on tRubrId from doInBackground.
            setBanner();

            // Show data
            String[] from = { "tcat_name" };
            int[] to = { R.id.tv_trubr_name };

            scAdapter = new SpecialAdapter(context, R.layout.trubr_list_item, cursor, from, to);

            tRubricNamesListView = (ListView) findViewById(R.id.lvMain);
            tRubricNamesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Point the cursor at the clicked row
                    cursor.moveToPosition(position);
                    // Leaf rubric: show its organizations, otherwise open the nested rubrics
                    if(datasource.getRight(cursor) - datasource.getLeft(cursor) == 1 ||
                            (datasource.getRight(cursor) == 5 && datasource.getLeft(cursor) == 2)){
                        // Example: a row with getRight 8 and getLeft 7 differs by 1 and lands
                        // here; so does the single pair left 2, right 5, although it differs by 3.
                        // Column 0 of the row is its id, used for both lookups and the "tRubr"
                        // extra.
                        Intent intent = new Intent(context, OrganizationsListActivity.class);
                        Log.d("list", "RUBR = " + cursor.getLong(0));
                        Cursor c = datasource.getTRubricName(cursor.getLong(0));
                        // getString(0) below expects getTRubricName to have returned at least one
                        // row.
                        c.moveToFirst();
                        intent.putExtra("rubr_id", datasource.getRubrics(cursor.getLong(0)));
                        intent.putExtra("button", "alf_rub");
                        intent.putExtra("actionbar", c.getString(0));
                        intent.putExtra("tRubr", cursor.getLong(0));
                        // Closed before starting the next screen because only the name string was
                        // needed.
                        c.close();
                        startActivity(intent);
                    } else {
                        Log.d("list", "TRUBR = " + cursor.getLong(0));
                        // The new instance reads this id as its "trubr_id" in doInBackground and
                        // lists the next level down.
                        Intent intent = new Intent(context, TRubricsListActivity.class);
                        intent.putExtra("trubr_id", cursor.getLong(0));
                        intent.putExtra("actionbar",
                                cursor.getString(cursor.getColumnIndex("tcat_name")));
                        startActivity(intent);
                    }
                }
            });

            tRubricNamesListView.setAdapter(scAdapter);
        }

        private void setBanner(){
            Log.d("list", ',' + "баннер для " + String.valueOf(tRubrId));

            banName = 0;
            // Unboxes tRubrId to int; ids without a case leave banName 0 and the banner view as
            // the layout set it.
            switch (tRubrId.intValue()) {
                case 1 :
                    // Math.random() is in [0,1), so r is 0, 1 or 2 with equal odds; e.g. 0.5 * 3 =
                    // 1.5 truncates to 1 and picks 1425.
                    int r = (int)(Math.random() * 3);
                    if( r == 0 )
                        banName = 1102;
                    else
                        if( r == 1 )
                            banName = 1425;
                        else
                            banName = 3904;
                    break;
                case 1655:
                    banName = 11552;
                    break;
                case 1680:
                    banName = 8507;
                    break;
                case 1701:
                    // r was declared in case 1, but its scope is the whole switch block, so this
                    // case reuses it; 0 or 1, each half the time.
                    r = (int)(Math.random() * 2);
                    if( r == 0 )
                        banName = 7549;
                    else
                        banName = 12499;
                    break;
                case 1732:
                    banName = 7713;
                    break;
                case 1836:
                    banName = 9447;
                    break;
                case 1856:
                    banName = 753;
                    break;
                case 1977:
                    banName = 9331;
                    break;
                case 1981:
                    banName = 583;
                    break;
            }

            if( banName != 0 ) {
                banner = (ImageView) findViewById(R.id.im_lvBanner);
                InputStream istr = null;
                try {
                    // The asset name is the number itself, e.g. banName 753 opens banners/753.png.
                    istr = getAssets().open("banners/" + Long.toString(banName) + ".png");
                    Bitmap bitmap = BitmapFactory.decodeStream(istr);
                    banner.setImageBitmap(bitmap);
                    banner.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    Log.d("БРЕД", "Не работает!", e);
                } finally {
                    // Closing in finally releases the stream whether decoding succeeded or not.
                    try {
                        if (istr != null) {
                            istr.close();
                        }
                    } catch (IOException e) {
                        Log.d("БРЕД", "Не работает!", e);
                    }
                }
                // This banner opens the dialer prefilled with a number; ACTION_DIAL leaves placing
                // the call to the user.
                if (banName == 9447) {
                    banner.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String phone = "80000000000";
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phone));
                            startActivity(intent);
                        }
                    });
                }
                else if (banName != 1) {
                        // Other banners open OrganizationActivity with banName as "org_id" and
                        // forward the "button" extra this screen received.
                        banner.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(context, OrganizationActivity.class);
                                intent.putExtra("org_id", banName);
                                // TRubricsListActivity.this.intent is this screen's incoming
                                // intent; the bare name here would mean the local intent declared
                                // above.
                                intent.putExtra("button", TRubricsListActivity.this.intent.getStringExtra("button"));
                                startActivity(intent);
                            }
                        });
                }
            }
        }
    }
}
