/*
 * Builds the list of option groups from a JSON array of rows by merging consecutive rows that
 * share a group id. Each row either starts a new group or is appended to the most recent one.
 * After all rows are read, every group gets one extra option whose name and id are empty strings.
 */
package ru.dorberio.allosetia.advertisement.model.filters;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFilters {
    public static final String JSON_GROUP_FILTERS_PARAMS_KEY = "parametrs";

    private ArrayList<GroupFilter> groupFilters = new ArrayList<>();


    public GroupFilters(JSONArray groupFilterJSONObjects) throws JSONException {
        for (int i = 0; i < groupFilterJSONObjects.length(); i++) {
            addGroupFilterParamJSON(groupFilterJSONObjects.getJSONObject(i));
        }

        for (GroupFilter groupFilter : groupFilters) {
            groupFilter.getGroupFilterParams().add(new GroupFilterParam("", ""));
        }
    }

    public void addGroupFilterParamJSON(JSONObject groupFilterParamJSON) throws JSONException {
        String groupFilterParamId = groupFilterParamJSON.getString(GroupFilter.JSON_GROUP_FILTER_ID_KEY);

        // Only the last group is compared, so rows with id A, then B, then A again form three
        // groups.
        if (groupFilters.size() == 0 || !groupFilterParamId.equals(groupFilters.get(groupFilters.size() - 1).getId())) {
            groupFilters.add(new GroupFilter(groupFilterParamJSON));
        } else {
            groupFilters.get(groupFilters.size() - 1).addGroupFilterParam(groupFilterParamJSON);
        }
    }

    public GroupFilter getGroupFilter(int i) {
        return groupFilters.get(i);
    }

    public int size() { return groupFilters.size(); }
}
