/*
 * Fills the list preferences from R.xml.main_settings. The town list comes from the cities cursor
 * with an all-towns entry placed first. The organization radius list has three fixed options and
 * the map choice has two. Entries are the labels shown, and the entry value at the same index is
 * what gets stored.
 */
package ru.dorberio.allosetia.preferences;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.afollestad.materialdialogs.prefs.MaterialListPreference;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;

public class PrefsFragment extends PreferenceFragment {


    /**
     * Town labels and ids filled by getCitiesEntriesAndValues; index 0 of each is reserved for the
     * all-towns entry.
     */
    CharSequence[] cityNames = null;
    CharSequence[] cityIds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_settings);

        OrganizationsDataSource ods = new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(getActivity()));
        Cursor cursor = ods.getCities();

        MaterialListPreference townList = (MaterialListPreference) findPreference("SelectTown");

        cityNames = new CharSequence[cursor.getCount() + 1]; //здесь каунт на 1 больше чем на самом деле
        cityIds = new CharSequence[cursor.getCount() + 1];

        // Must run after both arrays are sized and before the cursor is closed, since it writes
        // index 0 plus one slot per cursor row.
        getCitiesEntriesAndValues(cursor);

        cursor.close();

        townList.setEntries(cityNames);
        townList.setEntryValues(cityIds);
        MaterialListPreference orgRangeGroup = (MaterialListPreference) findPreference("OrgRadius");

        CharSequence[] radiusNames = new CharSequence[] {"500m", "1000m", "2000m"};
        // The stored value is the string in radiusValues at the same index as the label in
        // radiusNames.
        CharSequence[] radiusValues = new CharSequence[] {"0.000041", "0.000062", "0.000182"};
        orgRangeGroup.setEntries(radiusNames);
        orgRangeGroup.setEntryValues(radiusValues);
        // Selects the first radius when none has been chosen yet.
        if (orgRangeGroup.getValue() == null) orgRangeGroup.setValueIndex(0);



        cursor.close();

        MaterialListPreference mapList = (MaterialListPreference) findPreference("SelectMap");
        CharSequence[] mapString = new CharSequence[] {"Карта 'Вся Осетия'", "Карта Google(онлайн)"};
        CharSequence[] mapInt = new CharSequence[] {"0", "1"};
        mapList.setEntries(mapString);
        mapList.setEntryValues(mapInt);


        }

    /**
     * Writes the all-towns label with id "-1" at index 0, then copies cit_name and _id from each
     * row into slots 1 onward. The cursor must sit before its first row, because moveToNext drives
     * the loop. With an empty cursor, only the first entry exists. Example: with 3 cities the
     * arrays have length 4 and the loop leaves i at 4.
     */
    private void getCitiesEntriesAndValues(Cursor cursor) {

        cityNames[0] = "Все города";
        cityIds[0] = "-1";
        int i = 1;


        while(cursor.moveToNext()){
            int cityNameIndex = cursor.getColumnIndex("cit_name");
            String cityName = cursor.getString(cityNameIndex);
            cityNames[i] = cityName;
            int cityIndex = cursor.getColumnIndex("_id");
            String cityIndexStr = cursor.getString(cityIndex);
            cityIds[i] = cityIndexStr;
            i++;
        }
    }


}
