/*
 * Shows one event as a two-tab pager, with an information page and a schedule page. The activity
 * takes the events, places and sections lists and an event_id from its starting intent, then hands
 * all of them, with a page number starting at 1, to each AfishaEventFragment through its
 * arguments. It also plays slide animations when opening another activity or going back, and its
 * menu exit item returns to MenuActivity.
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
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dorberio.allosetia.MenuActivity;
import ru.dorberio.allosetia.R;

public class AfishaEventActivity extends AppCompatActivity {

    private ArrayList<HashMap<String,String>> sections;
    private ArrayList<HashMap<String,String>> events;
    private ArrayList<HashMap<String,String>> places;
    private int event_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afisha_event_tabs);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffd700")));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Афиша");

        Intent intent = getIntent();
        // A missing extra leaves the field null, and that null is passed on unchanged to every
        // fragment.
        events= (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("eventsListItems");
        places= (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("placesListItems");
        sections= (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("sectionsListItems");
        // Defaults to 0 when the intent has no event_id.
        event_id= intent.getIntExtra("event_id",0);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        FragmentManager fm = getSupportFragmentManager();
        FragmentPagerAdapter pagerAdapter = new AfishaFragmentPagerAdapter(fm);
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Every activity started from here, including the exit to MenuActivity, slides in from the
     * right.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    @Override
    public void onBackPressed() {
        // Called after super so the animation applies to the closing transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }



    /**
     * An inner class so getItem can read the activity's lists. FragmentPagerAdapter calls getItem
     * only when a page's fragment is not already held by the FragmentManager.
     */
    public class AfishaFragmentPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;
        public AfishaFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new AfishaEventFragment();
            Bundle args = new Bundle();
            // Position 0 becomes page 1 "Информация" and position 1 becomes page 2 "Расписание",
            // matching getPageTitle.
            args.putInt("current_page", position + 1);
            args.putSerializable("events",events);
            args.putSerializable("places",places);
            args.putSerializable("sections",sections);
            args.putInt("event_id",event_id);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public int getCount() {
            return PAGE_COUNT;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_afisha, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.abc_afisha_exit:
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        // The result of super is ignored, and false is returned for every item.
        return false;
    }
}
