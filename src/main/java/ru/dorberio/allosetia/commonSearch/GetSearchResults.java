/*
 * Runs a search started outside the results screen. While a progress dialog shows, it stores the
 * first word in the user's search history, finds the first word that has organizations, and
 * queries rubrics and streets for it. It then calls CommonSearch.findInAll to open
 * CommonSearchActivity. onPreExecute creates the helper and the data sources on the main thread
 * before doInBackground uses them, and a second list element, when present, becomes the results
 * screen's title.
 */
package ru.dorberio.allosetia.commonSearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;
import ru.dorberio.allosetia.database.RubricsDataSource;
import ru.dorberio.allosetia.database.UserDataDBHelper;
import ru.dorberio.allosetia.database.UserDataSource;

public class GetSearchResults extends AsyncTask<ArrayList<String >, Void, Void> {

    /**
     * A searchType value, recorded with the query by addSearchQuery.
     */
    public static final int TYPE_SEARCH_FOR_BANNER_MAIN = 1;

    private Context context;
    private ProgressDialog pDialog;
    private CommonSearch commonSearch;
    private CommonSearch.NoEmptyQuery neQuery;
    private RubricsDataSource rubricsDataSource;
    private OrganizationsDataSource dataSource;
    private UserDataSource userDataSource;

    private Cursor cursorRubrics;
    private Cursor cursorStreets;

    private int numOrgs;

    private long curTime;

    private int cityId;
    private boolean[] filters;
    private int searchType = 0;

    String titleUpBar = null;


    public GetSearchResults(Context context, int cityId, int searchType, boolean[] filters){

        this.context = context;
        this.cityId = cityId;
        this.searchType = searchType;
        this.filters = filters;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        commonSearch = new CommonSearch(context);
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Загрузка ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

        dataSource = new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(context));
        rubricsDataSource = new RubricsDataSource(AllOsetiaDBHelper.getInstance(context));
        userDataSource = new UserDataSource(UserDataDBHelper.getInstance(context));
    }

    @Override
    protected Void doInBackground(ArrayList<String> ... arrayLists) {
        ArrayList<String> queries = arrayLists[0];
        // The title element is also among the words getQueryWithNoEmptyCursor tries. So for
        // ["кафе","Еда"], with no organizations for "кафе" and some for "Еда", the search word
        // becomes "Еда".
        if (queries.size() > 1)
            titleUpBar = queries.get(1);
        // Only the first word is recorded in history.
        userDataSource.addSearchQuery(queries.get(0), searchType);


        // The blocking database counts run here, off the main thread.
        neQuery = commonSearch.getQueryWithNoEmptyCursor(queries);
        numOrgs = neQuery.numOrgs;


        ArrayList<String> queryList = new ArrayList<>();
        queryList.add(neQuery.query);
        cursorRubrics = rubricsDataSource.getRubrics(queryList);

        cursorStreets = dataSource.getStreets(neQuery.query , 1);


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        pDialog.dismiss();

        ArrayList<String> queryArray = new ArrayList<>();
        queryArray.add(neQuery.query);
        // Only the chosen word is passed on; CommonSearchActivity then repeats the rubric, street
        // and ad queries itself for that single word.
        commonSearch.findInAll(queryArray, neQuery, titleUpBar, filters);


        // Closed here, after findInAll, since the results screen runs its own queries.
        cursorRubrics.close();
        cursorStreets.close();

    }
}
