/*
 * Shows one event from the listing, either as a details card or as the list of its showings,
 * depending on the "current_page" argument (1 or 2). onCreate reads that page, the event id and
 * the serialized events, places and sections lists from the arguments, and finds the matching
 * event map. onCreateView then builds the chosen page from that map. The showings page joins
 * sections to place titles through getList and getTitle. Tapping a showing opens
 * AfishaPlaceActivity, with the same three lists forwarded so the next screen has all the data.
 */
package ru.dorberio.allosetia.afisha;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dorberio.allosetia.Fonts;
import ru.dorberio.allosetia.R;

public class AfishaEventFragment extends Fragment {

    /**
     * Selects the layout onCreateView builds: 1 is the details card, 2 the showings list; any
     * other value makes onCreateView return null.
     */
    private int mCurrentPage = 0;
    private ArrayList<HashMap<String, String>> events;
    private ArrayList<HashMap<String, String>> places;
    private ArrayList<HashMap<String, String>> sections;
    /**
     * Assigned in onCreate from the first events entry whose id matches; the details page reads it
     * without a null check, so the arguments must name an existing event.
     */
    private HashMap<String, String> event;
    /**
     * Kept as the raw string from the event map because getList compares it with each section's
     * "event" value by string equality, not as a number.
     */
    private String eventId;
    private Typeface tfSmall;
    private Typeface tfMedium;
    private ImageLoader mLoader;
    private DisplayImageOptions options;
    private DisplayImageOptions kinopoiskRateOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fonts fonts = new Fonts(getActivity());

        tfSmall = fonts.getSmall();
        tfMedium = fonts.getBig();
        mLoader = ImageLoader.getInstance();
        // Caches the poster in memory and on disc; RGB_565 stores two bytes per pixel instead of
        // four, so large posters cost half the memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_afisha_image)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Caching is off for the rating badge, so every display downloads the image again instead
        // of reusing an old copy.
        kinopoiskRateOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_afisha_image)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The caller must set arguments; the lists are read back with unchecked casts, so they
        // must really be ArrayLists of HashMap<String, String>.
        Bundle args = getArguments();
        mCurrentPage = args.getInt("current_page", 0);
        int event_id = args.getInt("event_id", 0);

        events = (ArrayList<HashMap<String, String>>)args.getSerializable("events");
        places = (ArrayList<HashMap<String, String>>)args.getSerializable("places");
        sections = (ArrayList<HashMap<String, String>>)args.getSerializable("sections");

        // Linear search that parses each "id" as an int, so an id of "42" matches event_id 42; a
        // non-numeric id throws NumberFormatException, and the events list must not be null.
        for (HashMap<String, String> item : events) {
            if (Integer.parseInt(item.get("id")) == event_id){
                event = item;
                eventId = event.get("id");
                break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        switch (mCurrentPage) {
            case 1:
                view = inflater.inflate(R.layout.activity_afisha_event,container,false);

                TextView tvTitle = (TextView) view.findViewById(R.id.tv_afisha_event_title);
                tvTitle.setText(event.get("title"));
                tvTitle.setTypeface(tfMedium);

                TextView tvOriginalTitle = (TextView) view.findViewById(R.id.tv_afisha_event_original_title);
                String original = event.get("original");
                // A null or empty value hides the view with GONE, which also removes its layout
                // space; the same pattern repeats for genre, runtime, director and cast.
                if (original != null && !original.equals("")){
                    tvOriginalTitle.setText(original);
                    tvOriginalTitle.setTypeface(tfSmall);
                } else {
                    tvOriginalTitle.setVisibility(View.GONE);
                }

                TextView tvGenre = (TextView) view.findViewById(R.id.tv_afisha_event_genre);
                String genre = event.get("genre");
                if (genre != null && !genre.equals("")){
                    tvGenre.setText(genre);
                    tvGenre.setTypeface(tfSmall);
                } else {
                    tvGenre.setVisibility(View.GONE);
                }


                TextView tvCountryYear = (TextView) view.findViewById(R.id.tv_afisha_event_country_year);
                // Joins whatever parts exist: country "Russia" with year "2015" gives "Russia,
                // 2015", a year alone gives "2015", and both empty hides the row; both keys must
                // be present in the map.
                String countryYear = "";
                if (!event.get("country").equals("")) {
                    countryYear = event.get("country");
                }
                if (!event.get("year").equals("")) {
                    if (!countryYear.equals("")) {countryYear += ", ";}
                    countryYear += event.get("year");
                }
                tvCountryYear.setText(countryYear);
                tvCountryYear.setTypeface(tfSmall);
                if (countryYear.equals("")) {
                    tvCountryYear.setVisibility(View.GONE);
                }

                String runtime = event.get("runtime");
                TextView tvRuntime = (TextView) view.findViewById(R.id.tv_afisha_event_runtime);
                if (runtime != null && !runtime.equals("")) {
                    // Runtime is taken as a count of minutes and wrapped in a fixed Russian label
                    // and unit.
                    tvRuntime.setText("Длительность: " + runtime + " мин.");
                    tvRuntime.setTypeface(tfSmall);
                } else {
                    tvRuntime.setVisibility(View.GONE);
                }

                String director = event.get("director");
                TextView tvDirector = (TextView) view.findViewById(R.id.tv_afisha_event_director);
                if (director != null && !director.equals("")) {
                    tvDirector.setText("Режиссер: " + event.get("director"));
                    tvDirector.setTypeface(tfSmall);
                } else {
                    tvDirector.setVisibility(View.GONE);
                }

                String cast = event.get("cast");
                TextView tvCast = (TextView) view.findViewById(R.id.tv_afisha_event_cast);
                if (cast != null && !cast.equals("")) {
                    tvCast.setText("В ролях: " + event.get("cast"));
                    tvCast.setTypeface(tfSmall);
                } else {
                    tvCast.setVisibility(View.GONE);
                }

                String descr = event.get("text");
                TextView tvDescr = (TextView) view.findViewById(R.id.tv_afisha_event_descr_text);
                if (descr != null && !descr.equals("")) {
                    // Html.fromHtml turns the markup into styled text, and block tags such as
                    // paragraphs leave newlines at the end, which noTrailingwhiteLines strips so
                    // the text has no empty tail.
                    tvDescr.setText(noTrailingwhiteLines(Html.fromHtml(descr)));
                    tvDescr.setTypeface(tfSmall);
                } else {
                    tvDescr.setVisibility(View.GONE);
                }

                TextView tvLabelTrailer = (TextView) view.findViewById(R.id.tv_afisha_event_lable_trailer);
                ImageView ivButtonTrailer = (ImageView) view.findViewById(R.id.ib_trailer);
                // The button is wired whenever the key exists, even with an empty value; the URL
                // is read again from event at tap time and opened with ACTION_VIEW.
                if(event.get("trailer_url") != null) {
                    ivButtonTrailer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.get("trailer_url"))));
                        }
                    });
                    tvLabelTrailer.setVisibility(View.VISIBLE);
                } else {
                    tvLabelTrailer.setVisibility(View.GONE);
                    ivButtonTrailer.setVisibility(View.GONE);
                }


                // Declared final so the click listener below can capture it; with no link, the
                // ImageView keeps its layout default and gets no click handler.
                final String imageLink = event.get("image");
                if (imageLink != null && !imageLink.equals("")) {
                    ImageView afisha_event_img = (ImageView) view.findViewById(R.id.iv_afisha_event_img);
                    mLoader.displayImage(imageLink, afisha_event_img, options);

                    afisha_event_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The full-screen activity reads the link back from the "image_url"
                            // extra.
                            Intent i = new Intent(getActivity(), AfishaImageFullScreenActivity.class);
                            i.putExtra("image_url", imageLink);
                            getActivity().startActivity(i);
                        }
                    });
                }

                // One id builds two links: a rating image loaded into the button, and a web page
                // opened when the button is tapped.
                String kinopoiskId = event.get("kinopoisk");
                ImageView ivKinopoiskRate = (ImageView) view.findViewById(R.id.ib_kinopoisk_rate);

                if (kinopoiskId != null && !kinopoiskId.equals("")) {
                    final String kinopoiskUrl = "http://rating.kinopoisk.ru/" + kinopoiskId + ".gif";

                    final String kinopoiskWebLink = "http://www.kinopoisk.ru/film/" + kinopoiskId;

                    mLoader.displayImage(kinopoiskUrl,ivKinopoiskRate,kinopoiskRateOptions);

                    ivKinopoiskRate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(kinopoiskWebLink)));
                        }
                    });

                } else {
                    ivKinopoiskRate.setVisibility(View.GONE);
                }

                break;
            case 2:
                view = inflater.inflate(R.layout.afisha_list,container,false);
                // The adapter is given the application context rather than the activity.
                Context mContext =  getActivity().getApplicationContext();
                ArrayList<HashMap<String, String>> listItems = getList();

                // Keys and view ids pair up by index, so each row shows the title, date and time
                // built by getList.
                SimpleAdapter adapter = new SimpleAdapter(mContext,
                        listItems,
                        R.layout.afisha_sections_list_item,
                        new String[]{"title","date","time"},
                        new int[]{R.id.tv_afisha_event_sections_list_title, R.id.tv_afisha_event_sections_list_date, R.id.tv_afisha_event_sections_list_time});

                ListView lv = (ListView) view.findViewById(R.id.lvAfisha);
                lv.setAdapter(adapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is a row map from getList; its "place_id" holds the section's
                        // place id as a string.
                        HashMap<String, String> item = (HashMap<String, String>)parent.getItemAtPosition(position);
                        Intent intent = new Intent(getActivity(),AfishaPlaceActivity.class);
                        // Parsed to int because AfishaPlaceActivity reads it with getIntExtra and
                        // falls back to 0 if it is missing.
                        intent.putExtra("place_id", Integer.parseInt(item.get("place_id")));
                        intent.putExtra("eventsListItems", events);
                        intent.putExtra("placesListItems", places);
                        intent.putExtra("sectionsListItems", sections);
                        startActivity(intent);
                    }
                });
                break;
        }
        return view;
    }

    /**
     * Keeps only sections whose "event" equals eventId and turns each into a row map with the
     * place title, a date interval, the time and the place id. For example, a section {event "7",
     * place "3"} with eventId "7" becomes a row titled with place 3's title. Rows follow the order
     * of sections.
     */
    private ArrayList<HashMap<String, String>> getList(){

        ArrayList<HashMap<String, String>> eventSections = new ArrayList<HashMap<String, String>>();

        for (HashMap<String, String> item : sections){
            if (item.get("event").equals(eventId)) {
                HashMap<String, String> itemSection = new HashMap<String,String>();
                itemSection.put(
                        "title",
                        getTitle(item.get("place")));
                // The start and finish strings are handed to AfishaDataSource, which formats them
                // into one date-interval string.
                itemSection.put("date", AfishaDataSource.getRussianDateInterval(
                        item.get("date_start"),
                        item.get("date_finish")));
                itemSection.put("time",item.get("time"));
                itemSection.put("place_id",item.get("place"));
                eventSections.add(itemSection);
            }
        }

        return eventSections;
    }

    /**
     * Removes only '\n' characters from the end, one per pass: "text\n\n" becomes "text", an
     * all-newline input becomes empty, and trailing spaces or '\r' are kept.
     */
    private CharSequence noTrailingwhiteLines(CharSequence text) {
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text = text.subSequence(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Returns the title of the first place whose "id" string equals id, or "" when none matches,
     * so a row can end up with an empty title.
     */
    private String getTitle(String id) {

        String title = "";

        for (HashMap<String, String> item : places) {
            if (item.get("id").equals(id)) {
                title = item.get("title");
                break;
            }
        }
        return title;
    }
}
