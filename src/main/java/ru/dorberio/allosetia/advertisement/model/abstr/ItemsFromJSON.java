/*
 * Parses the text as a JSON array and fetches each element as an object without keeping it. A
 * JSONException is printed and swallowed, the generic list stays empty, and the append method
 * returns null.
 */
package ru.dorberio.allosetia.advertisement.model.abstr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.dorberio.allosetia.advertisement.model.ItemsSnap;

public class ItemsFromJSON<T> {
    ArrayList<T> itemSnaps = new ArrayList<>();

    public ItemsFromJSON() {
    }
    public ItemsFromJSON(String jsonStr) {
        appendItemSnapsFromJSON(jsonStr);
    }

    public ItemsSnap appendItemSnapsFromJSON(String jsonStr) {

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonArray.getJSONObject(i);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
