/*
 * Hosts a two-tab pager for one venue. onCreate reads the events, places and sections lists and
 * place_id from the intent, then attaches a pager adapter. The adapter builds an
 * AfishaPlaceFragment for each tab from those fields, numbering the pages 1 and 2. Forward
 * navigation and back navigation get opposite slide animations, and the menu's exit item returns
 * to MenuActivity.
 */
package ru.dorberio.allosetia.afisha;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dorberio.allosetia.MenuActivity;
import ru.dorberio.allosetia.R;

public class AfishaPlaceActivity extends AppCompatActivity {

    private ArrayList<HashMap<String, String>> events;
    private ArrayList<HashMap<String, String>> places;
    private ArrayList<HashMap<String, String>> sections;
    private int place_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afisha_place_tabs);

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffd700")));
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("Афиша");

        Intent intent = getIntent();
        events = (ArrayList<HashMap<String, String>>)intent.getSerializableExtra("eventsListItems");
        places = (ArrayList<HashMap<String, String>>)intent.getSerializableExtra("placesListItems");
        sections = (ArrayList<HashMap<String, String>>)intent.getSerializableExtra("sectionsListItems");

        // Defaults to 0 when the extra is missing.
        place_id = intent.getIntExtra("place_id",0);

        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        FragmentManager fm = getSupportFragmentManager();
        AfishaFragmentPagerAdapter pageAdapter = new AfishaFragmentPagerAdapter(fm);
        // The fields above must be assigned before this point, because the adapter's getItem reads
        // them whenever the pager creates a tab.
        mPager.setAdapter(pageAdapter);

    }

    /**
     * Every start from this activity, including the menu's exit, slides left; the override must
     * come right after super.startActivity to replace the default transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and the right-slide pair then replaces its
        // closing animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_afisha, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.abc_afisha_exit:
                Intent intent = new Intent(this,MenuActivity.class);
                startActivity(intent);
                // Returns false even after handling the exit item.
                return false;
            default:
                super.onOptionsItemSelected(item);
                return false;
        }

    }

    public class AfishaFragmentPagerAdapter extends FragmentPagerAdapter {

        final int PAGE_COUNT = 2;

        public AfishaFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            AfishaPlaceFragment fragment = new AfishaPlaceFragment();
            Bundle args = new Bundle();
            // Shifts tab positions 0 and 1 to page numbers 1 and 2 for the fragment.
            args.putInt("current_page", position + 1);
            args.putSerializable("events", events);
            args.putSerializable("places", places);
            args.putSerializable("sections", sections);
            args.putInt("place_id", place_id);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Информация";
                case 1:
                    return "Расписание";
                default:
                    return "";
            }
        }
    }
}
