/*
 * Builds a settings screen from R.xml.main_settings with plain ListPreference items. The town list
 * comes from the cities cursor with an all-towns entry first. There are three radius options with
 * a default value, and two map options. The overridden startActivity and onBackPressed add slide
 * animations to forward and back transitions.
 */
package ru.dorberio.allosetia.preferences;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.database.AllOsetiaDBHelper;
import ru.dorberio.allosetia.database.OrganizationsDataSource;

public class PrefsOld extends PreferenceActivity {

    /**
     * Town labels and ids, sized one past the cursor count so index 0 can hold the all-towns entry
     * with id "-1".
     */
    CharSequence[] cityNames = null;
    CharSequence[] cityIds = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_settings);

        OrganizationsDataSource ods = new OrganizationsDataSource(AllOsetiaDBHelper.getInstance(this));
        Cursor cursor = ods.getCities();

        ListPreference townList = (ListPreference) findPreference("SelectTown");

        cityNames = new CharSequence[cursor.getCount() + 1]; //здесь каунт на 1 больше чем на самом деле
        cityIds = new CharSequence[cursor.getCount() + 1];

        // Needs the cursor still open and unread; it is closed right after the arrays are filled.
        getCitiesEntriesAndValues(cursor);

        cursor.close();

        townList.setEntries(cityNames);
        townList.setEntryValues(cityIds);

        ListPreference orgRangeGroup = (ListPreference) findPreference("OrgRadius");

        CharSequence[] radiusNames = new CharSequence[] {"500m", "1000m", "2000m"};
        // The stored value is the string in radiusValues at the same index as the label in
        // radiusNames.
        CharSequence[] radiusValues = new CharSequence[] {"0.000041", "0.000062", "0.000182"};
        orgRangeGroup.setEntries(radiusNames);
        orgRangeGroup.setEntryValues(radiusValues);
        // Names the value of the first radius option, the 500m entry, as the default.
        orgRangeGroup.setDefaultValue("0.000041");


        ListPreference mapList = (ListPreference) findPreference("SelectMap");
        CharSequence[] mapString = new CharSequence[] {"Карта 'Вся Осетия'", "Карта Google(онлайн)"};
        CharSequence[] mapInt = new CharSequence[] {"0", "1"};
        mapList.setEntries(mapString);
        mapList.setEntryValues(mapInt);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Plays the slide-left pair after each activity launched from this screen.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Index 0 gets the all-towns label with id "-1", then each row's cit_name and _id go into
     * slots 1 onward. Example: with two cities the arrays have length 3 and the loop ends with i
     * at 3.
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
