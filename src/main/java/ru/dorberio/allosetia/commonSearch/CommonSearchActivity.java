/*
 * Shows the combined search screen: a short list of result categories with counts (organizations,
 * rubrics, streets) and, below it, a list of context text ads matching the query words. onCreate
 * reads the extras written by CommonSearch.findInAll, logs the first word to Google Analytics,
 * sets the title and starts the inner GetSearchResults task. That task queries rubrics, streets
 * and ads off the main thread behind a modal progress dialog. In onPostExecute it fills both lists
 * and sizes the ad list to the screen height left under the category list, and tapping a category
 * hands the search back to CommonSearch.
 */
package ru.dorberio.allosetia.commonSearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import ru.dorberio.allosetia.Fonts;
import ru.dorberio.allosetia.Options;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.commonSearch.Pojo.Item_ad_context_text;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;
import ru.dorberio.allosetia.database.RubricsDataSource;
import ru.dorberio.allosetia.dependencies.DistanceLevensteinSearch;

public class CommonSearchActivity extends AppCompatActivity {


    /**
     * Set to this activity in onCreate; the task casts it back to Activity to find views.
     */
    private Context context ;
    private Intent intent;

    private ProgressDialog pDialog;
    private CommonSearch commonSearch;
    /**
     * Organization word and count carried in from the caller and not recomputed here; used both
     * for the Организации row and for later taps.
     */
    private CommonSearch.NoEmptyQuery neQuery;
    private RubricsDataSource rubricsDataSource;
    private OrganizationsDataSource dataSource;
    public GoogleAnalytics googleAnalytics;
    public Tracker mTracker;
    private ActionBar acbCompat;

    private Fonts fonts = new Fonts(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_search);


        acbCompat = getSupportActionBar();

        acbCompat.setDisplayHomeAsUpEnabled(true);




        context = this;
        intent = getIntent();

        commonSearch = new CommonSearch(context);
        ArrayList<String> queryWords = intent.getStringArrayListExtra("queries");

        // Missing extras give a null query and a count of 0, and with a count of 0 the Организации
        // row is left out.
        neQuery = new CommonSearch.NoEmptyQuery(intent.getStringExtra("ne_query"), intent.getIntExtra("num_orgs",0));
        dataSource = new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(context));
        rubricsDataSource = new RubricsDataSource(AllOsetiaDBHelper.getInstance(context));

        googleAnalytics = GoogleAnalytics.getInstance(this);
        // Отправка аналитики
        googleAnalytics.reportActivityStart(this);
        mTracker = googleAnalytics.newTracker(R.xml.global_tracker);

        // Событие с первым словом поискового запроса
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Search_query")
                .setAction(queryWords.get(0))
                .build());
        // Resolves to the inner GetSearchResults class below, which shadows the package-level
        // class of the same name. The task reads neQuery and the data sources, so those must be
        // assigned before this call. queryWords must be non-null and non-empty, as the get(0)
        // above already requires.
        new GetSearchResults(this).execute(queryWords);


        // Joins the words with ", " for the fallback title, so ["кафе","бар"] gives "кафе, бар";
        // the counter keeps the separator off the last word.
        StringBuilder queryWordsStringBuilder = new StringBuilder();
        int counter = 1;
        for(String s : queryWords){

            if(counter != queryWords.size())
                queryWordsStringBuilder.append(s+", ");
            else queryWordsStringBuilder.append(s);
            counter++;
        }
        String titleUpBar = intent.getStringExtra("searchTitleBar");

        // A searchTitleBar extra, when present, takes precedence over the joined words.
        if(titleUpBar != null)
            acbCompat.setTitle(titleUpBar);
        else
            acbCompat.setTitle(queryWordsStringBuilder.toString());


    }



    /**
     * Works on the enclosing activity's fields (context, neQuery, data sources, commonSearch,
     * intent). Results pass from doInBackground to onPostExecute through the cursor fields, not
     * through the return value.
     */
    class GetSearchResults extends  AsyncTask<ArrayList<String>, String, String>{

        private Activity activity;
        private ArrayList<String> queries;
        private String query;
        private int numOrgs;

        private Cursor cursorRubrics;
        private Cursor cursorStreets;

        private Cursor cursorContextText;
        private ListView searchItemsListVIew;
        private ListView list_ad_context_text;

        public GetSearchResults(Activity activity){
            this.activity= activity;

        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Загрузка ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(ArrayList<String>... arrayLists) {
            queries = arrayLists[0];

            // Receives the list's toString form, for example "[кафе, бар]".
            DistanceLevensteinSearch.start(queries.toString());

            query = neQuery.query;
            numOrgs = neQuery.numOrgs;
            // Rubrics match all query words, streets use only the neQuery word in the current
            // city, and the ads use all words again.
            cursorRubrics = rubricsDataSource.getRubrics(queries);

            cursorStreets = dataSource.getStreets(query , Options.getInstance(context).getCityId());

            cursorContextText = dataSource.getItemsContTextByKeyWord(  queries);





            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            // Views are found through the outer context cast to Activity. The empty-state text
            // starts hidden and only the empty branch shows it.
            TextView  tv_empty = (TextView)  ((Activity)context).findViewById(R.id.tv_empty);
            tv_empty.setTypeface(fonts.getBig());
            tv_empty.setVisibility(View.GONE);


            list_ad_context_text = (ListView)  ((Activity) context ).findViewById(R.id.items_ad_context_text);





            // Empty means no organizations and no first row in any of the three cursors. In that
            // case the ad list is collapsed to zero height and the cursors are not read further.
            if ( (numOrgs==0) && (cursorRubrics.moveToFirst() == false) && (cursorStreets.moveToFirst() == false) && (cursorContextText.moveToFirst() == false)  ) {
                tv_empty.setVisibility(View.VISIBLE);
                tv_empty.setText("Нет результатов, удовлетворяющих условиям поиска.");
                ViewGroup.LayoutParams params = list_ad_context_text.getLayoutParams();
                params.height = 0;
                list_ad_context_text.setLayoutParams(params);
            }
            else {


                // Only categories with a nonzero count get a row, so this list holds zero to three
                // entries. The label strings are also the keys the click listener matches on, so
                // both must stay identical.
                List<CommonSearchItemData> list = new ArrayList<>();

                if(numOrgs != 0)
                    list.add(new CommonSearchItemData("Организации", numOrgs, R.drawable.cs_organization));

                if(cursorRubrics.getCount() != 0)
                    list.add(new CommonSearchItemData("Рубрики", cursorRubrics.getCount(), R.drawable.cs_category));

                if(cursorStreets.getCount() != 0)
                    list.add(new CommonSearchItemData("Улицы", cursorStreets.getCount(), R.drawable.cs_street));


                List<Item_ad_context_text> item_ad_context_text_List = new ArrayList<Item_ad_context_text>();


                if (cursorContextText != null) {

                    // Each ad row is copied into an Item_ad_context_text by column name, so the
                    // cursor must expose all six tb_txt_ columns.
                    if (cursorContextText.moveToFirst()) {
                        do {

                            String tb_txt_org_id = cursorContextText.getString(cursorContextText.getColumnIndex("tb_txt_org_id"));
                             String tb_txt_title = cursorContextText.getString(cursorContextText.getColumnIndex("tb_txt_title"));
                             String tb_txt_text = cursorContextText.getString(cursorContextText.getColumnIndex("tb_txt_text"));
                             String tb_txt_address = cursorContextText.getString(cursorContextText.getColumnIndex("tb_txt_address"));
                            String tb_txt_org_name = cursorContextText.getString(cursorContextText.getColumnIndex("tb_txt_org_name"));
                            String tb_txt_phone = cursorContextText.getString(cursorContextText.getColumnIndex("tb_txt_phone"));


                            item_ad_context_text_List.add(new Item_ad_context_text(tb_txt_org_id, tb_txt_title, tb_txt_text, tb_txt_address, tb_txt_org_name, tb_txt_phone));



                        } while (cursorContextText.moveToNext());
                    }




                }





                CommonSearchAdapter adapter= new CommonSearchAdapter(  activity  ,list);
                searchItemsListVIew = (ListView) findViewById(R.id.lvMain);
                searchItemsListVIew.setAdapter(adapter);

                searchItemsListVIew.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                                // The category is recognised by the text shown in the row's
                                // tv_cs_item view, not by its position.
                                TextView mTextView = (TextView) v.findViewById(R.id.tv_cs_item);


                                String sItem = mTextView.getText().toString();

                                ArrayList<String> queryWords = new ArrayList<>();

                                queryWords.add(query);



                                if (sItem.equals("Организации")) {
                                    // Opened with the filters the search was made with.
                                    commonSearch.findInOrganizations(queries, neQuery, intent.getBooleanArrayExtra("filters"));
                                } else if (sItem.equals("Рубрики")) {
                                    // Rubrics open with every original query word. Streets, below,
                                    // open with only the neQuery word, which findInStreets may
                                    // shorten further.
                                    commonSearch.findInRubrics(queries);
                                } else if (sItem.equals("Улицы")) {
                                    commonSearch.findInStreets(query);
                                }


                            }
                        });

                // Closed once their counts have been read; the click handlers work from query
                // strings, not from these cursors.
                cursorRubrics.close();
                cursorStreets.close();


                int summaryHeightDp = 0;
                if (cursorContextText != null) {

                    Adapter_ad_context_text adapter_ad_context_text = new Adapter_ad_context_text(getBaseContext(), R.layout.cell_context_txt, item_ad_context_text_List, activity);

                    list_ad_context_text.setAdapter(adapter_ad_context_text);
                    cursorContextText.close();

                    // The number of category rows, at most three, sets the height reserved above
                    // the ad list.
                    int nCountData = searchItemsListVIew.getAdapter().getCount();

                    /*
                    Высота (в dp), занимаемая списком результатов поиска,
                    в зависимости от числа его пунктов; ниже переводится в пиксели через xdpi
                     */
                    if (nCountData == 1) {

                        summaryHeightDp = 140;


                    } else if (nCountData == 2) {
                        summaryHeightDp = 140 + 40;
                    }

                    else if (nCountData == 3) {
                        // Any other count, including 0 when only ads matched, leaves 0 dp, and the
                        // ad list then takes the full screen height.
                        summaryHeightDp = 140 + 40 + 45;
                    }



                }


                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // heightPixels is the whole display height, not the space left in this layout.
                int heightScreen = dm.heightPixels;
                ViewGroup.LayoutParams params = list_ad_context_text.getLayoutParams();
                // Converted using dm.xdpi / DENSITY_DEFAULT (160); for example at 320 xdpi, 225 dp
                // becomes 450 px.
                int summaryHeightPx = Math.round(summaryHeightDp* (dm.xdpi / DisplayMetrics.DENSITY_DEFAULT));

                // For example, on a 1920 px screen with three categories at 320 xdpi the ad list
                // gets 1920 − 450 = 1470 px. With no ads it collapses to 0.
                if(cursorContextText!=null && list_ad_context_text.getAdapter().getCount()>0)
                    params.height = heightScreen - summaryHeightPx;
                else
                    params.height = 0;
                list_ad_context_text.setLayoutParams(params);



                }




        }
    }


    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onStop(){

        super.onStop();




    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super, which finishes the activity, so the slide-right animation replaces
        // the default exit transition.
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }





}
