/*
 * The events home that LoadAfishaAsyncTask opens once AfishaDataSource holds the feed. It lists the
 * categories that have current events, with their counts from getStats; a tapped category shows its
 * two AfishaFragment pages (0 the events grid, 1 the venues) in the pager, and Back returns to the
 * categories. The "old_data" extra marks a feed that is the saved copy, not a fresh download.
 */
package ru.dorberio.allosetia.afisha;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dorberio.allosetia.R;

public class AfishaActivity extends AppCompatActivity {

    private ListView lvCategories;
    private ViewPager pager;
    private int type = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afisha);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffd700")));
        ab.setTitle("Афиша");
        if (getIntent().getBooleanExtra("old_data", false)) {
            ab.setSubtitle("Сохраненная афиша, нет сети");
        }

        final ArrayList<HashMap<String, String>> categories = AfishaDataSource.getInstance().getStats();
        lvCategories = (ListView) findViewById(R.id.lv_afisha_categories);
        lvCategories.setEmptyView(findViewById(R.id.tv_empty));
        lvCategories.setAdapter(new SimpleAdapter(this, categories, android.R.layout.simple_list_item_2,
                new String[]{"name", "stats"}, new int[]{android.R.id.text1, android.R.id.text2}));
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCategory(Integer.parseInt(categories.get(position).get("index")));
            }
        });
        pager = (ViewPager) findViewById(R.id.pager);

        if (savedInstanceState != null && savedInstanceState.getInt("type", -1) >= 0) {
            showCategory(savedInstanceState.getInt("type"));
        }
    }

    private void showCategory(int type) {
        this.type = type;
        pager.setAdapter(new AfishaFragmentPagerAdapter(getSupportFragmentManager()));
        pager.setVisibility(View.VISIBLE);
        lvCategories.setVisibility(View.GONE);
        getSupportActionBar().setTitle(AfishaDataSource.typesRu[type]);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    @Override
    public void onBackPressed() {
        if (type >= 0) {
            type = -1;
            pager.setVisibility(View.GONE);
            lvCategories.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("Афиша");
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public class AfishaFragmentPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;

        public AfishaFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new AfishaFragment();
            Bundle args = new Bundle();
            args.putInt("current_page", position);
            args.putInt("type", type);
            fragment.setArguments(args);
            return fragment;
        }

        // Each category keeps its own pair of fragments in the fragment manager.
        @Override
        public long getItemId(int position) {
            return type * PAGE_COUNT + position;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "События";
                case 1:
                    return "Места";
                default:
                    return "";
            }
        }
    }
}
