/*
 * Builds a query URL one parameter at a time. Each setter adds "&" unless the URL still ends with
 * "?", so setRubricId("5") followed by setSortType("1") gives "...get_ad?category=5&sort=1".
 */
package ru.dorberio.allosetia.advertisement.items;

public class URLBuilder {

    private String url;

    public URLBuilder() {
        url = "http://ads.example/index.php/main/device/get_ad?";

    }

    public void setTextToSearch(String text) {
        if (!url.endsWith("?")) {
            url = url + "&";
        }
        url = url + "text_of_find=" + text;
    }

    public void setRubricId(String rubricId) {
        if (!url.endsWith("?")) {
            url = url + "&";
        }
        url = url + "category=" + rubricId;
    }

    public void setSortType(String sortType) {
        if (!url.endsWith("?")) {
            url = url + "&";
        }
        url = url + "sort=" + sortType;
    }

    public void appendUrlStr(String str) {
        // Unlike the setters, this always prefixes "&", even straight after "?".
        url = url + "&" + str;
    }

    public String getUrl() {
        return url;
    }


}
