/*
 * Models one selectable group of options built from flat JSON rows. The constructor takes the
 * group id and name plus the first option from one row, and each later row of the same group adds
 * another option through addGroupFilterParam. Options are kept in the order they arrive, and
 * getActiveParamIndex scans them for the first one that reports itself active.
 */
package ru.dorberio.allosetia.advertisement.model.filters;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupFilter {
    public static final String JSON_GROUP_FILTER_ID_KEY = "ad_group_params_Id";
    public static final String JSON_GROUP_FILTER_NAME_KEY = "ad_group_params_Name";
    public static final String JSON_GROUP_FILTER_PARAM_NAME_KEY = "ad_params_Name";
    public static final String JSON_GROUP_FILTER_PARAM_ID_KEY = "ad_params_Id";

    private String name;
    private String id;

    private ArrayList<GroupFilterParam> groupParams = new ArrayList<>();

    public GroupFilter(JSONObject groupFilterJSONObject) throws JSONException {
        this.id = groupFilterJSONObject.getString(JSON_GROUP_FILTER_ID_KEY);
        this.name = groupFilterJSONObject.getString(JSON_GROUP_FILTER_NAME_KEY);
        // The row that creates the group also carries its first option, so the list holds at least
        // one entry after construction.
        groupParams.add(new GroupFilterParam(groupFilterJSONObject.getString(JSON_GROUP_FILTER_PARAM_NAME_KEY), groupFilterJSONObject.getString(JSON_GROUP_FILTER_PARAM_ID_KEY)));
    }

    public void addGroupFilterParam(JSONObject groupFilterParamJSONObject) throws JSONException {
        GroupFilterParam groupFilterParam = new GroupFilterParam(
                                                    groupFilterParamJSONObject.getString(JSON_GROUP_FILTER_PARAM_NAME_KEY),
                                                    groupFilterParamJSONObject.getString(JSON_GROUP_FILTER_PARAM_ID_KEY));
        groupParams.add(groupFilterParam);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<GroupFilterParam> getGroupFilterParams() {
        return groupParams;
    }

    public int getActiveParamIndex() {
        for (int i = 0; i < groupParams.size(); i++) {
            if (groupParams.get(i).isActive()) {
                return i;
            }
        }

        // Reached when no option is active, for example when every option is inactive.
        return -1;
    }
}
