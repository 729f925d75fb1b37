/*
 * Turns a list of search words into navigation. It counts organizations per word in the user's
 * city, strips street-type prefixes for street lookup, and opens the organization, rubric, street
 * or combined results screen with the matching extras. The city id is read once from Options when
 * the object is built and reused by every query, so a city change needs a new instance.
 * findInOrganizations and findInAll take the NoEmptyQuery that getQueryWithNoEmptyCursor produces.
 */
package ru.dorberio.allosetia.commonSearch;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import java.util.ArrayList;

import ru.dorberio.allosetia.Options;
import ru.dorberio.allosetia.OrganizationsListActivity;
import ru.dorberio.allosetia.RubricsListActivity;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;
import ru.dorberio.allosetia.mainMenuSearch.MenuStreetsSearchListActivity;

public class CommonSearch {

    //------------------------------------------------------------------------------------------------------------------

    // Строка поиска и число найденных по ней организаций

    //------------------------------------------------------------------------------------------------------------------

    public static class NoEmptyQuery {

        public final String query;
        public final int numOrgs;

        public NoEmptyQuery (String q, int nOrgs){

                query = q;
                numOrgs = nOrgs;

        }

    }

	private OrganizationsDataSource mOds;
	private Context mContext;
    private int cityId;
    private Options options;


	public CommonSearch(Context context) {
                
		// Database access goes through the shared AllOsetiaDBHelper instance.
		mOds =  new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(context));
		mContext = context;
        options = Options.getInstance(context);
        cityId = options.getCityId();

	}



    /**
     * All words go to RubricsListActivity unchanged as the queries extra, with from=search; no
     * count check is made here.
     */
    public void findInRubrics(ArrayList<String> queryWords) {

        Intent i = new Intent(mContext,RubricsListActivity.class);
        i.putExtra("from", "search");
        i.putExtra("queries", queryWords);
        mContext.startActivity(i);
    }

    public void findInStreets(String query) {

        String queryCaseTremovedStr;
        // Splits on runs of spaces, so a query with two spaces between its words still yields two
        // words.
        String[] queryCaseTremovedWords = query.split("[ ]+");
        if (queryCaseTremovedWords.length > 1) {




            // Case-sensitive match of a leading street, avenue, lane or square word. Only the
            // second word is kept, so "улица Ленина" searches "Ленина" and "улица Карла Маркса"
            // searches just "Карла". A single word, or any other first word, searches the whole
            // query.
            if (queryCaseTremovedWords[0].equals("улица") || queryCaseTremovedWords[0].equals("проспект") || queryCaseTremovedWords[0].equals("переулок") || queryCaseTremovedWords[0].equals("площадь")) {
                queryCaseTremovedStr=queryCaseTremovedWords[1];
            }
            else queryCaseTremovedStr = query;
        }
        else queryCaseTremovedStr = query;
        // The user's city is used here and in the intent below.
        Cursor cursor = mOds.getStreets(queryCaseTremovedStr , cityId);
        // The street list opens only when this city has a match; otherwise a toast names the
        // searched text. The cursor is closed on both paths and serves only as a count check.
        if (cursor.getCount()==0) {

            Toast.makeText(mContext, queryCaseTremovedStr + " :Ничего не найдено", Toast.LENGTH_SHORT).show();
            cursor.close();

        }
        else {

            Intent i = new Intent(mContext, MenuStreetsSearchListActivity.class);
            i.putExtra("button", "search");
            i.putExtra("cityId", cityId);
            i.putExtra("query", queryCaseTremovedStr);

            cursor.close();
            mContext.startActivity(i);
        }

    }

    /**
     * Returns the first word in list order that has any organizations in the city, together with
     * its count. For example, ["кафе","бар"] with counts 0 and 5 gives ("бар", 5). Each word costs
     * one count query.
     */
    public NoEmptyQuery getQueryWithNoEmptyCursor(ArrayList<String> queryWords) {

        int size = queryWords.size();

        for(int i=0; i<size; i++){
            int count = mOds.getOrganizationsCount(queryWords.get(i), cityId);

            if(count != 0)
                return new NoEmptyQuery(queryWords.get(i), count);

        }

        // With no hits the first word comes back with count 0; an empty list throws
        // IndexOutOfBoundsException here.
        return new NoEmptyQuery(queryWords.get(0), 0);

    }


    public void findInOrganizations(ArrayList<String> queryWords, NoEmptyQuery noEmptyQuery, boolean[] filters) {

        String query = noEmptyQuery.query;

        // A null query, as when CommonSearchActivity got no ne_query extra, shows a toast instead
        // of opening the list.
        if(query != null) {

            Intent i = new Intent(mContext, OrganizationsListActivity.class);
            i.putExtra("button", "search");
            // The chosen word is both the action bar title and the search text; the filters pass
            // through as a boolean array.
            i.putExtra("actionbar", query);
            i.putExtra("sText", query);
            i.putExtra("filters", filters);
            mContext.startActivity(i);


        } else {
            Toast.makeText(mContext, "Ничего не найдено", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens the combined results screen; it reads these same five extra keys.
     */
    public void findInAll(ArrayList<String> queryWords, NoEmptyQuery noEmptyQuery, String titleUpBar, boolean[] filters) {

        Intent i = new Intent(mContext, CommonSearchActivity.class);
        i.putStringArrayListExtra("queries", queryWords);
        i.putExtra("ne_query", noEmptyQuery.query);
        i.putExtra("searchTitleBar", titleUpBar);
        i.putExtra("num_orgs", noEmptyQuery.numOrgs);
        i.putExtra("filters", filters);
        mContext.startActivity(i);
    }


    


    }
