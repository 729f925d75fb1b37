/*
 * Holds an ordered list of ItemSnap entries parsed from JSON array text. appendItemSnapsFromJSON
 * adds entries to the end and returns the same object for chaining, and clearItemsSnaps empties
 * the list.
 */
package ru.dorberio.allosetia.advertisement.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsSnap {
    ArrayList<ItemSnap> itemSnaps = new ArrayList<>();

    public ItemsSnap() {
    }
    public ItemsSnap(String jsonStr) {
        appendItemSnapsFromJSON(jsonStr);
    }

    public void clearItemsSnaps() {
        itemSnaps.clear();
    }

    public ItemsSnap appendItemSnapsFromJSON(String jsonStr) {

        // A JSONException stops the loop and is only printed, so the entries appended before it
        // stay and the caller sees no error.
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                itemSnaps.add(new ItemSnap(jObject));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    public ItemSnap getItemSnap(int position) {
        return itemSnaps.get(position);
    }

    public int size() {
        return itemSnaps.size();
    }
}
