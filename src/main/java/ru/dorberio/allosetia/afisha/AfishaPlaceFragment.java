/*
 * Shows one venue as one of two pages, chosen by the "current_page" argument. Page 1 fills a
 * details layout with the place's title, address, phone, and its optional url, hours, average bill
 * and HTML description. Page 2 lists the events held at the place. onCreate must run before
 * onCreateView, because it reads the events, places and sections lists from the arguments and
 * picks the place whose "id" matches "place_id". getList joins the sections for that place with
 * events by event id to build the rows, and tapping a row opens AfishaEventActivity with that
 * event id and all three lists.
 */
package ru.dorberio.allosetia.afisha;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ru.dorberio.allosetia.R;

public class AfishaPlaceFragment extends Fragment {

	private HashMap<String, String> place;
	private ArrayList<HashMap<String, String>> sections;
	private ArrayList<HashMap<String, String>> events;
	private ArrayList<HashMap<String, String>> places;
	private String placeId;
	/**
	 * Only 1 and 2 produce a view; any other value, including the default 0, leaves onCreateView
	 * returning null.
	 */
	private int mCurrentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		mCurrentPage = b.getInt("current_page", 0);
		int id = b.getInt("place_id", 0);
		events = (ArrayList<HashMap<String, String>>) b
				.getSerializable("events");
		places = (ArrayList<HashMap<String, String>>) b
				.getSerializable("places");
		sections = (ArrayList<HashMap<String, String>>) b
				.getSerializable("sections");

		// Получаем данные о конкретном месте
		HashMap<String, String> currentPlace;
		// Ids are compared as integers, so a stored "07" matches place_id 7. If no entry matches,
		// place and placeId stay null.
		for (Iterator<HashMap<String, String>> itr = places.iterator(); itr
				.hasNext();) {
			currentPlace = itr.next();
			if (Integer.parseInt(currentPlace.get("id")) == id) {
				place = currentPlace;
				// placeId keeps the stored string form because getList compares it with each
				// section's "place" by string equality, not as a number.
				placeId = currentPlace.get("id");
				break;
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = null;
		String text;
		switch (mCurrentPage) {

		case 1:
			layout = inflater.inflate(R.layout.activity_afisha_place,
					container, false);

			TextView title = (TextView) layout
					.findViewById(R.id.tv_afisha_place_title);
			title.setText(place.get("title"));

			TextView address = (TextView) layout
					.findViewById(R.id.tv_afisha_place_address);
			address.setText(place.get("address"));

			TextView phone = (TextView) layout
					.findViewById(R.id.tv_afisha_place_phone);
			phone.setText(place.get("phone"));

			text = place.get("url");
			TextView url = (TextView) layout
					.findViewById(R.id.tv_afisha_place_url);
			// An empty or missing optional field hides its view instead of leaving a blank line.
			// The description below keeps the layout's default text instead of being hidden.
			if (text == null || text.equals("")) {
				url.setVisibility(View.GONE);
			} else {
				url.setText(text);
			}

			text = place.get("time");
			TextView time = (TextView) layout
					.findViewById(R.id.tv_afisha_place_time);
			if (text == null || text.equals("")) {
				time.setVisibility(View.GONE);
			} else {
				time.setText(text);
			}

			text = place.get("price");
			TextView price = (TextView) layout
					.findViewById(R.id.tv_afisha_place_price);
			if (text == null || text.equals("")) {
				price.setVisibility(View.GONE);
			} else {
				// For example, a price of "500" is shown as "Средний чек: 500 рублей".
				price.setText("Средний чек: " + text + " рублей");
			}

			text = place.get("text");
			TextView description = (TextView) layout
					.findViewById(R.id.tv_afisha_place_text);
			if (text != null && !text.equals("")) {
				// The description is stored as HTML markup, so it is rendered through
				// Html.fromHtml rather than shown as raw tags.
				description.setText(Html.fromHtml(text));
			}
			break;

		case 2:
			layout = inflater.inflate(R.layout.afisha_list, container, false);

			Context c = this.getActivity().getApplicationContext();
			ArrayList<HashMap<String, String>> placeEventsList = getList();
			// The key array and the id array are matched by position, so "title", "date" and
			// "time" from each row map go to the three text views in that order.
			SimpleAdapter spa = new SimpleAdapter(c, placeEventsList, R.layout.afisha_sections_list_item,
					new String[] { "title", "date", "time" }, new int[] { R.id.tv_afisha_event_sections_list_title,
							R.id.tv_afisha_event_sections_list_date, R.id.tv_afisha_event_sections_list_time });

			ListView lv = (ListView) layout.findViewById(R.id.lvAfisha);
			lv.setAdapter(spa);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							AfishaEventActivity.class);

					@SuppressWarnings("unchecked")
					HashMap<String, String> item = (HashMap<String, String>) adapterView
							.getItemAtPosition(position);
					// "event_id" is the section's "event" string copied by getList. It must parse
					// as an integer, or parseInt throws when the row is tapped.
					intent.putExtra("event_id",
							Integer.parseInt(item.get("event_id")));
					// All three lists are passed along whole, so the event screen receives the
					// same data this fragment was given.
					intent.putExtra("eventsListItems", events);
					intent.putExtra("placesListItems", places);
					intent.putExtra("sectionsListItems", sections);
					startActivity(intent);
				}
			});
			break;
		}

		return layout;
	}

	/**
	 * Builds one row for each section whose "place" equals placeId, keeping the order of sections.
	 * Each row holds a title found through getTitle, a date range formatted from date_start and
	 * date_finish, the time, and the event id. A place with no sections yields an empty list.
	 */
	private ArrayList<HashMap<String, String>> getList() {
		ArrayList<HashMap<String, String>> eventsList = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> value : sections) {
			if (value.get("place").equals(placeId)) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("title", getTitle(value.get("event")));
				data.put(
						"date",
						AfishaDataSource.getRussianDateInterval(
								value.get("date_start"),
								value.get("date_finish")));
				data.put("time", value.get("time"));
				data.put("event_id", value.get("event"));
				eventsList.add(data);
			}
		}
		return eventsList;
	}

	/**
	 * Does a linear scan of events and returns the first matching title. If no event matches, it
	 * returns "", so the row still appears but with an empty title.
	 */
	private String getTitle(String eventId) {
		for (HashMap<String, String> value : events) {
			if (value.get("id").equals(eventId)) {
				return value.get("title");
			}
		}
		return "";
	}

}
