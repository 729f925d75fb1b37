package ru.dorberio.allosetia.advertisement.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of a listing, read from one JSON object; the image url is the literal "NULL" when the ad
 * has no image.
 */
public class ItemSnap {

    public static final String JSON_IMAGE_URL_KEY = "img_ad";
    public static final String JSON_NAME_KEY = "name_ad";
    public static final String JSON_PRICE_KEY = "price";
    public static final String JSON_DATE_ADDED_KEY = "data_time_add";

    private String imageUrl;
    private String name;
    private String price;
    private String dateStr;

    public ItemSnap(JSONObject jsonObject) throws JSONException {
        this.imageUrl = jsonObject.getString(JSON_IMAGE_URL_KEY);
        this.name = jsonObject.getString(JSON_NAME_KEY);
        this.price = jsonObject.getString(JSON_PRICE_KEY);
        this.dateStr = jsonObject.getString(JSON_DATE_ADDED_KEY);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDateStr() {
        return dateStr;
    }
}
