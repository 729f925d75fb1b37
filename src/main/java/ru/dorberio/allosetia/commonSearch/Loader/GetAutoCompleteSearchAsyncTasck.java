/*
 * Loads every keyword name from the organizations database off the UI thread and installs them as
 * suggestions on a search field. onPreExecute shows the progress bar and builds the data source on
 * the UI thread; doInBackground copies the keyword cursor into a String array and closes it;
 * onPostExecute attaches the array through an ArrayAdapter and hides the bar. The strings passed
 * to execute are not read.
 */
package ru.dorberio.allosetia.commonSearch.Loader;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;

public class GetAutoCompleteSearchAsyncTasck extends AsyncTask<String , Boolean, String[]> {

    private Context context;
    private Cursor cursorKeywords;
    private AutoCompleteTextView editTextSearch;
    private ProgressBar searchProgressBar;
    private OrganizationsDataSource dataSource;

    public GetAutoCompleteSearchAsyncTasck(Context context, AutoCompleteTextView editTextSearch, ProgressBar searchProgressBar){
        this.context = context;
        this.editTextSearch = editTextSearch;
        this.searchProgressBar = searchProgressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.searchProgressBar.setVisibility(View.VISIBLE);
        dataSource = new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(context));
    }

    @Override
    protected String[] doInBackground(String... strings) {
        List<String> texts=new ArrayList<>();
        // The cursor is stored in a field so the finally block can close it on both the normal and
        // the exception path.
        cursorKeywords = dataSource.getQueryDataAutocomplete();
        try{
            if(cursorKeywords != null)
            { if(cursorKeywords.moveToFirst())
            {
                do{
                    texts.add(cursorKeywords.getString(cursorKeywords.getColumnIndex(AllOsetiaDBHelper.KEYWORD_NAME)));
                }while(cursorKeywords.moveToNext());
            }
            }
            // A null or empty cursor gives an empty array, not null, so the field still gets an
            // adapter, just one with no entries. The finally block runs before this value reaches
            // onPostExecute.
            return texts.toArray(new String[texts.size()]);

        }
        catch (CursorIndexOutOfBoundsException e){
            e.printStackTrace();
        }
        finally {
            if(cursorKeywords != null) cursorKeywords.close();
        }


        // Reached only after a CursorIndexOutOfBoundsException. Null makes onPostExecute skip
        // setAdapter, so any earlier suggestions stay in place.
        return null;
    }

    @Override
    protected void onPostExecute(String[] strings) {
        super.onPostExecute(strings);
        if (strings != null){
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, strings);
            editTextSearch.setAdapter(adapter);
        }

        // Runs on both paths, so the bar is hidden even when no adapter was set.
        this.searchProgressBar.setVisibility(View.INVISIBLE);
    }
}
