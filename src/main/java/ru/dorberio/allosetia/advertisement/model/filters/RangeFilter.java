/*
 * Holds one numeric range filter. The id, display name and unit are read from a JSON object, and
 * the low and up bound values start as null until the setters fill them. The hint getters append
 * ", от" and ", до" to the name.
 */
package ru.dorberio.allosetia.advertisement.model.filters;

import org.json.JSONException;
import org.json.JSONObject;

public class RangeFilter {
    public static final String FILTER_ID_JSON_KEY = "identification";
    public static final String FILTER_NAME_JSON_KEY = "param_txt_name";
    public static final String FILTER_UNIT_JSON_KEY = "param_txt_unit";

    private String id;
    private String name;
    private String unit;

    /**
     * Null means the bound is unset, and RubricFilters skips the filter only when both bounds are
     * null.
     */
    private String lowBoundValue;
    private String upBoundValue;

    public RangeFilter(JSONObject rangeFilterJSONObject) throws JSONException {
        this.id = rangeFilterJSONObject.getString(FILTER_ID_JSON_KEY);
        this.name = rangeFilterJSONObject.getString(FILTER_NAME_JSON_KEY);

        // A missing or JSON-null unit becomes an empty string, so getString is never called on it.
        if (!rangeFilterJSONObject.isNull(FILTER_UNIT_JSON_KEY)) {
            this.unit = rangeFilterJSONObject.getString(FILTER_UNIT_JSON_KEY);
        } else {
            this.unit = "";
        }
    }


    public String getId() {
        return id;
    }

    public String getRangeLowBoundHintString() {
        return name + ", от";
    }

    public String getRangeUpBoundHintString() {
        return name + ", до";
    }

    public String getUnit() {
        return unit;
    }

    public String getLowBoundValue() {
        return lowBoundValue;
    }

    public String getUpBoundValue() {
        return upBoundValue;
    }

    public void setLowBoundValue(String lowBoundValue) {
        this.lowBoundValue = lowBoundValue;
    }

    public void setUpBoundValue(String upBoundValue) {
        this.upBoundValue = upBoundValue;
    }
}
