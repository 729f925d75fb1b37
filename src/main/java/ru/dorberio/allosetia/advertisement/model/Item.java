/*
 * Builds one advertisement's details from a JSON object string: the constructor reads the image
 * list, the parameter string, the text fields and the view count, and the getters then expose
 * them. The getters hand out the image URL and parameter lists directly, so callers share those
 * lists with the object. The parameters come from a single marked-up string that setParams cuts
 * into ItemParam pairs.
 */
package ru.dorberio.allosetia.advertisement.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item {

    public static final String JSON_PRICE_KEY = "price";
    public static final String JSON_DESCRIPTION_KEY = "description";
    public static final String JSON_ID_KEY = "id_ad";
    public static final String JSON_PARAMS_KEY = "concat_params_ad";
    public static final String JSON_NAME_KEY = "name_ad";
    public static final String JSON_DATE_ADDED_KEY = "data_time_add";
    public static final String JSON_USERNAME_KEY = "ad_usersName";
    public static final String JSON_PHONE_KEY = "phone";
    public static final String JSON_IMAGES_URL_KEY = "sourceImageUrl";
    public static final String JSON_COUNT_VIEWS_KEY = "count_views";


    private String name;
    private String id;
    private String price;
    private ArrayList<String> imagesUrl = new ArrayList<>();
    private ArrayList<ItemParam> itemParams = new ArrayList<>();
    private String userName;
    private String phone;
    private String dateAddedStr;
    private String description;
    private int countViews;

    /**
     * jsonStr must hold a JSON object; invalid text throws JSONException before any field is
     * filled.
     */
    public Item(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        // A missing or non-array image list is printed and skipped, which leaves imagesUrl empty.
        // A missing key among the fields below throws JSONException out of the constructor
        // instead.
        try {

            JSONArray images = jsonObject.getJSONArray(JSON_IMAGES_URL_KEY);
            for (int i = 0; i < images.length(); i++) {
                String imgUrlInJSON = images.getString(i);
                // Every "small" in the URL becomes "big", e.g. "img/small/a.jpg" turns into
                // "img/big/a.jpg".
                String imgUrl = imgUrlInJSON.replace("small", "big");
                imagesUrl.add(imgUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setParams(jsonObject.getString(JSON_PARAMS_KEY));
        this.name = jsonObject.getString(JSON_NAME_KEY);
        this.price = jsonObject.getString(JSON_PRICE_KEY);
        this.userName = jsonObject.getString(JSON_USERNAME_KEY);
        this.phone = jsonObject.getString(JSON_PHONE_KEY);
        this.dateAddedStr = jsonObject.getString(JSON_DATE_ADDED_KEY);
        this.description = jsonObject.getString(JSON_DESCRIPTION_KEY);
        // The count arrives as text, so a non-numeric value throws an unchecked
        // NumberFormatException.
        this.countViews = Integer.parseInt(jsonObject.getString(JSON_COUNT_VIEWS_KEY));


    }



    public void setImagesUrl() {
        imagesUrl.add("http://ads.example/img-ad/big/OOBSGqUQCiQunFwqrxTw3SUMkScJiJ.jpg");
        imagesUrl.add("http://ads.example/img-ad/big/SpuDsBYC4gIqqjbxk5vAdg1oTebyny.jpg");
        imagesUrl.add("http://ads.example/img-ad/big/OdepgPu4I4GFVxp1FcJTD2MS1au1o2.jpg");
        imagesUrl.add("http://ads.example/img-ad/big/xS7YTVCQcGkwZ4Urzyyx5WJzeKSds3.jpg");
    }

    /**
     * Each entry must hold a colon: e.g. "Rooms:3" gives descr "Rooms" and value "3". An entry
     * with no colon, including one from an empty string, is skipped.
     */
    public void setParams(String jsonStr) {
        // Strips the markup and splits "descr:value" pairs separated by "; ;"
        String[] params = jsonStr.replace("<strong>", "").replace("&emsp", "").replace("</strong>", "").split("; ;");
        // Only the first colon splits an entry, so "Time:10:30" gives descr "Time" and value
        // "10:30". Pairs are appended, so a second call adds to the pairs already held.
        for (String param : params) {
            int descrColonIndex = param.indexOf(":");
            if (descrColonIndex == -1) continue;
            String descr = param.substring(0, descrColonIndex);
            String value = param.substring(descrColonIndex + 1, param.length());
            ItemParam itemParam = new ItemParam(descr, value);
            itemParams.add(itemParam);
        }
    }

    public ArrayList<ItemParam> getItemParams() {
        return itemParams;
    }

    public ArrayList<String> getImagesUrl() {
        return imagesUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getDateAddedStr() {
        return dateAddedStr;
    }

    public String getDescription() {
        return description;
    }

    public int getCountViews() {
        return countViews;
    }

}
