/*
 * Reads one rubric's id, name, sort key and count from a JSON object; a missing key throws
 * JSONException from the constructor.
 */
package ru.dorberio.allosetia.advertisement.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Rubric {

    public static final String JSON_ID_KEY      = "id";
    public static final String JSON_NAME_KEY    = "name";
    public static final String JSON_GSORT_KEY   = "g_sort";
    public static final String JSON_COUNT_KEY   = "count";

    private String id;
    private String name;
    private String gSort;
    private int count;


    public Rubric(JSONObject rubric) throws JSONException {

        this.id = rubric.getString(JSON_ID_KEY);
        this.name = rubric.getString(JSON_NAME_KEY);
        this.gSort = rubric.getString(JSON_GSORT_KEY);

        String countStr = rubric.getString(JSON_COUNT_KEY);
        // The literal text "null" counts as 0, and any other non-numeric text throws
        // NumberFormatException.
        if (countStr.equals("null")) {
            this.count = 0;
        } else {
            this.count = Integer.parseInt(rubric.getString(JSON_COUNT_KEY));
        }
    }

    public String getId() {
        return id;
    }

    public String getGSort() {
        return gSort;
    }

    public String getName() {
        return name;
    }
    public int getCount() {
        return count;
    }
}
