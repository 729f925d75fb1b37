/*
 * Lists two lines in a simple ListView that reuses the preferences layout. The first is the app
 * version from the user-data database, and the second is the date of the current banner XML, or
 * "-" when there is none.
 */
package ru.dorberio.allosetia.preferences;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.advertising.BannersDataSource;
import ru.dorberio.allosetia.database.UserDataDBHelper;
import ru.dorberio.allosetia.database.UserDataSource;

/**
 * "Сведения": the app's version and the date of the data it shows.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Сведения");

        String version = new UserDataSource(UserDataDBHelper.getInstance(this)).getAppVersion();
        BannersDataSource bannersDataSource = BannersDataSource.getInstance(this);
        // The XML date is read only when initCurrentXML reports success; otherwise it stays null
        // and is shown as "-".
        String dataDate = bannersDataSource.initCurrentXML() ? bannersDataSource.getXmlDate() : null;

        // A value of digits only is taken as seconds since the epoch and multiplied by 1000 for
        // Date. For example, "86400" is 02.01.1970 in UTC, formatted in the device time zone. Any
        // other text is shown as it stands.
        if (dataDate != null && dataDate.matches("\\d+")) {
            dataDate = new SimpleDateFormat("dd.MM.yyyy").format(new Date(Long.parseLong(dataDate) * 1000));
        }
        String[] names = {"Версия: " + version, "Данные от: " + (dataDate == null ? "-" : dataDate)};
        ListView lv = (ListView) findViewById(R.id.prefListView);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
