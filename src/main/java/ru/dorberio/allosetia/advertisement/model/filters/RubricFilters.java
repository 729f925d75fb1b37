/*
 * Parses a rubric's filter JSON array into range filters and option groups, and turns the user's
 * choices back into a URL query fragment. Leading array elements become range filters, and the
 * last element's "parametrs" array feeds GroupFilters. Gson can also write the whole object to a
 * JSON string and read it back.
 */
package ru.dorberio.allosetia.advertisement.model.filters;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RubricFilters {
    private RangeFilters rangeFilters;
    private GroupFilters groupFilters;

    public RubricFilters(String rubricFiltersJSONString) throws JSONException {
        JSONArray filters = new JSONArray(rubricFiltersJSONString);

        // An empty array yields empty containers, so both getters return non-null objects in this
        // case.
        if (filters.length() == 0) {
            rangeFilters = new RangeFilters();
            groupFilters = new GroupFilters(filters);
            return;
        }

        rangeFilters = new RangeFilters();

        // The loop bound is length minus 2, so the element before the last is not read here. With
        // 5 elements, indexes 0 to 2 become range filters and index 4 supplies the groups.
        for (int i = 0; i < filters.length() - 2; i++) {
            rangeFilters.getRangeFilters().add(new RangeFilter(filters.getJSONObject(i)));
        }

        JSONObject lastJSONObject = filters.getJSONObject(filters.length() - 1);
        JSONArray groupFilterJSONArray = lastJSONObject.getJSONArray(GroupFilters.JSON_GROUP_FILTERS_PARAMS_KEY);

        groupFilters = new GroupFilters(groupFilterJSONArray);
    }

    public static RubricFilters getRubricFiltersFromJSON(String rubricFiltersJSONString) {
        Gson gson = new Gson();

        return gson.fromJson(rubricFiltersJSONString, RubricFilters.class);
    }

    public GroupFilters getGroupFilters() {
        return groupFilters;
    }

    public RangeFilters getRangeFilters() {
        return rangeFilters;
    }

    public String convertToJSONString() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    /**
     * Active group options are joined as param_find=id1_/id2. Then each range with at least one
     * bound set adds &id=low_up, writing null for a missing bound. For example, active options 4
     * and 7 and a range r with only a low bound of 10 give param_find=4_/7&r=10_null.
     */
    public String getUrlAppendString() {
        String str = "";

        for (int i = 0; i < groupFilters.size(); i++) {
            GroupFilter filter = groupFilters.getGroupFilter(i);

            for (int j = 0; j < filter.getGroupFilterParams().size(); j++) {
                GroupFilterParam param = filter.getGroupFilterParams().get(j);

                if (param.isActive()) {
                    if (!str.equals("")) {
                        str += "_/";
                    }

                    if (str.equals("")) {
                        str += "param_find=";
                    }

                    str += param.getId();
                }
            }
        }

        for (int i = 0; i < rangeFilters.getRangeFilters().size(); i++) {
            RangeFilter filter = rangeFilters.getRangeFilters().get(i);

            if (filter.getLowBoundValue() == null && filter.getUpBoundValue() == null) {
                continue;
            }

            str += "&";

            str += filter.getId() + "=";

            if (filter.getLowBoundValue() != null) {
                str += filter.getLowBoundValue();
            } else {
                str += "null";
            }

            str += "_";

            if (filter.getUpBoundValue() != null) {
                str += filter.getUpBoundValue();
            } else {
                str += "null";
            }

        }

        return str;
    }
}
