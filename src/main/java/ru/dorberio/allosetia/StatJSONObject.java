/*
 * Builds the usage-statistics payload inside this JSONObject from the device data, view counters,
 * search history and organization views held by a UserDataSource. generateJSONString fills four
 * top-level keys, user, views, search and organizations, and returns the serialized text.
 */
package ru.dorberio.allosetia;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorberio.allosetia.database.UserDataSource;

/**
 * Формирует JSON со статистикой использования приложения.
 */

public class StatJSONObject extends JSONObject {

    UserDataSource uDS;

    public StatJSONObject(UserDataSource uDS){
        super();
        this.uDS = uDS;
    }


    /**
     * Writes into this object itself, so a second call replaces the four keys with fresh values
     * rather than adding to them.
     */
    public String generateJSONString() throws JSONException {
        this.put("user", generateUserJSONObject());
        this.put("views", generateViewsJSONObject());
        this.put("search", generateSearchJSONObject());
        this.put("organizations", generateOrgsJSONObject());
        return this.toString();
    }
    private JSONObject generateUserJSONObject() throws JSONException {
        JSONObject user = new JSONObject();
        user.put("name", uDS.getDeviceId());
        user.put("install", uDS.getInstallationDate());
        user.put("lastupdate", uDS.getLastUpdate());
        user.put("version", uDS.getAppVersion());
        // os_id and metadata are fixed strings, sent unchanged for every device.
        user.put("os_id", "1");
        user.put("metadata", "ru_RU");
        return user;
    }

    private JSONObject generateViewsJSONObject() throws JSONException {
        JSONObject views = new JSONObject();
        HashMap<String, String> dbViews = uDS.getViews();
        // A counter missing from the map gives null, and JSONObject.put with a null value removes
        // the key. That count is therefore left out of the output rather than written as null.
        views.put("launches", dbViews.get("numLaunches"));
        views.put("map_views", dbViews.get("mapLaunches"));
        views.put("rub_theme_views", dbViews.get("rubrThemeLaunches"));
        views.put("rub_alph_views", dbViews.get("rubrAlphLaunches"));
        views.put("mark_alph_views", dbViews.get("alphUkLaunches"));
        views.put("afisha_views", dbViews.get("afishaLaunches"));
        views.put("fav_views", dbViews.get("favLaunches"));
        return views;
    }

    /**
     * Each search row becomes an object with its time, query and type stored under datetime, name
     * and type. An empty history gives an empty array.
     */
    private JSONArray generateSearchJSONObject() throws JSONException {
        ArrayList<JSONObject> array = new ArrayList<JSONObject>();
        ArrayList<HashMap<String, String>> list = uDS.getSearchQueries();
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("datetime", list.get(i).get("time"));
            obj.put("name", list.get(i).get("query"));
            obj.put("type", list.get(i).get("type"));
            array.add(obj);
        }
        return new JSONArray(array);
    }

    /**
     * Same shape for viewed organizations: org_id becomes id, times is kept, and is_fav becomes
     * favorite, with one object per row in list order.
     */
    private JSONArray generateOrgsJSONObject() throws JSONException {
        ArrayList<JSONObject> array = new ArrayList<JSONObject>();
        ArrayList<HashMap<String, String>> list = uDS.getOrganizationsViewed();
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("id", list.get(i).get("org_id"));
            obj.put("times", list.get(i).get("times"));
            obj.put("favorite", list.get(i).get("is_fav"));
            array.add(obj);
        }
        return new JSONArray(array);
    }
}
