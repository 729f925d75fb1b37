/*
 * Fills one category tab of the listing: page 0 shows that category's events in a staggered image
 * grid, and page 1 lists its venues. The integer "type" argument is mapped by getType to a
 * category key such as "cinema". onCreate loads the category's events and places, plus all
 * sections, from the AfishaDataSource singleton. Tapping a grid item opens AfishaEventActivity and
 * tapping a venue opens AfishaPlaceActivity, each given the full lists as extras.
 * AfishaPlacesAdapter draws the venue rows.
 */
package ru.dorberio.allosetia.afisha;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.afisha.staggeredgridview.StaggeredGridView;

public class AfishaFragment extends Fragment {

    /**
     * The hosting activity, captured in onCreate and used to build intents in the click listeners.
     */
    private Context context;
    private int mCurrentPage;
    private int type;
    private ArrayList<HashMap<String, String>> eventsListItems;
    private ArrayList<HashMap<String, String>> placesListItems;
    private ArrayList<HashMap<String, String>> sectionsListItems;
    private AfishaDataSource aDS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mCurrentPage = args.getInt("current_page", 0);
        type = args.getInt("type", 0);
        
        context =  getActivity();

        aDS = AfishaDataSource.getInstance();

        // These three lists are only forwarded on taps; sections are not filtered by category
        // because the next screens match them by event or place id.
        eventsListItems = aDS.getEvents(getType(type));
        placesListItems = aDS.getPlaces(getType(type));
        sectionsListItems = aDS.getSections();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        // Page 0 builds the grid and page 1 the venue list; any other page value returns a null
        // view.
        switch (mCurrentPage) {
            case 0:
                view = inflater.inflate(R.layout.staggeredgridview_main,container,false);

                // Fetched again from the data source, then narrowed to items whose "type" equals
                // the category key, so the grid shows only that category.
                ArrayList<HashMap<String, String>> items = aDS.getEvents(getType(type));
                final ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

                for (HashMap<String, String> item : items){
                    if (item.get("type").equals(getType(type))) {
                        menuItems.add(item);
                    }
                }

                final StaggeredGridView gv = (StaggeredGridView) view.findViewById(R.id.staggeredGridView1);
                final int margin = getResources().getDimensionPixelSize(R.dimen.images_margin);
                gv.setItemMargin(margin); // set the GridView margin

                gv.setPadding(margin, 0, margin, 0); // have the margin on the sides as well

                // menuItems is final and shared by the adapter and the listener below, so a tapped
                // position indexes the same list the grid displays.
                final StaggeredAdapter adapter = new StaggeredAdapter(getActivity(), R.id.imageView1, menuItems);
                gv.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                gv.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                        HashMap<String, String> item = menuItems.get(position);
                        Intent intent = new Intent(context,AfishaEventActivity.class);
                        // The event id travels as an int; the receiving screen finds the event by
                        // comparing it with each event's parsed "id".
                        intent.putExtra("event_id", Integer.parseInt(item.get("id")));
                        intent.putExtra("eventsListItems", eventsListItems);
                        intent.putExtra("placesListItems", placesListItems);
                        intent.putExtra("sectionsListItems", sectionsListItems);
                        startActivity(intent);
                    }
                });

                break;
            case 1:
                view = inflater.inflate(R.layout.afisha_list,container,false);


                ArrayList<HashMap<String, String>> items_places = aDS.getPlaces(getType(type));
                final ArrayList<HashMap<String, String>> menuItems_places = new ArrayList<HashMap<String, String>>();

                for (HashMap<String, String> item : items_places){
                    if (item.get("type").equals(getType(type))) {
                        menuItems_places.add(item);
                    }
                }
                // Venues are filtered on "type" the same way as events on page 0.
                AfishaPlacesAdapter placesAdapter = new AfishaPlacesAdapter(context,menuItems_places);

                ListView lv = (ListView) view.findViewById(R.id.lvAfisha);
                lv.setAdapter(placesAdapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        HashMap<String, String> item = (HashMap<String, String>)parent.getItemAtPosition(position);
                        Intent intent = new Intent(context,AfishaPlaceActivity.class);
                        // Here the place map's own "id" is sent, while the showings list in
                        // AfishaEventFragment sends its row's "place_id"; both end up as the same
                        // int extra.
                        intent.putExtra("place_id", Integer.parseInt(item.get("id")));
                        intent.putExtra("eventsListItems", eventsListItems);
                        intent.putExtra("placesListItems", placesListItems);
                        intent.putExtra("sectionsListItems", sectionsListItems);
                        startActivity(intent);
                    }
                });
                break;
        }
        return view;
    }

    /**
     * Maps tab indexes 0 to 7 to category keys; any other value yields "", so the type filters
     * then keep only items whose "type" is empty.
     */
    private String getType(int type){

        String result = "";

        switch (type){
            case 0:
                result = "cinema";
                break;
            case 1:
                result = "theatre";
                break;
            case 2:
                result = "concert";
                break;
            case 3:
                result = "art";
                break;
            case 4:
                result = "sport";
                break;
            case 5:
                result = "club";
                break;
            case 6:
                result = "circus";
                break;
            case 7:
                result = "studvesna";
                break;
        }

        return result;

    }

    /**
     * Builds every row from a fresh inflation and ignores convertView; getItem returns the place
     * map itself, which the list's click listener reads back.
     */
    class AfishaPlacesAdapter extends BaseAdapter {

        LayoutInflater lInflater;
        ArrayList<HashMap<String, String>> objects;
        ImageLoader mLoader = ImageLoader.getInstance();

        public AfishaPlacesAdapter(Context context, ArrayList<HashMap<String, String>> objects) {
            this.objects = objects;
            lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return objects.size();
        }

        public Object getItem(int position) {
            return objects.get(position);
        }

        /**
         * Row ids are just positions, so they change if the list is reordered.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = lInflater.inflate(R.layout.afisha_places_list_item, parent, false);

            HashMap<String, String> item = (HashMap<String, String>) getItem(position);

            String imageUrl = item.get("image");
            // Without a URL, the ImageView keeps its layout default.
            if (imageUrl!= null && !imageUrl.equals("")) {
                ImageView ivImage = (ImageView) view.findViewById(R.id.iv_afisha_place_picture);
                mLoader.displayImage(imageUrl,ivImage);
            }

            String title = item.get("title");
            ((TextView) view.findViewById(R.id.tv_afisha_place_title)).setText(title);

            String address = item.get("address");
            ((TextView) view.findViewById(R.id.tv_afisha_place_adress)).setText(address);

            return view;
        }

        /**
         * Builds a path under external storage, in AllOsetia/imgcache, named by the MD5 of the
         * URL, and decodes it; BitmapFactory.decodeFile returns null when the file is missing or
         * cannot be decoded.
         */
        private Bitmap getImage(String url){
            File sd = Environment.getExternalStorageDirectory();
            String AlloOsetiaDir = sd + java.io.File.separator + "AllOsetia";
            String cacheDirPath = AlloOsetiaDir + java.io.File.separator + "imgcache";
            String UrlMD5 = AfishaDataSource.MD5(url);
            String AfishaImgPath = cacheDirPath +  java.io.File.separator + UrlMD5;

            return  BitmapFactory.decodeFile(AfishaImgPath);

        }
    }
}
