/*
 * Holds one text search result for an organization: its id, name, address and phone, plus a title
 * and description. The public fields can be read directly or through the matching getters and
 * setters.
 */
package ru.dorberio.allosetia.commonSearch.Pojo;

public class Item_ad_context_text {
    public String title;
    public String description;
    public String address;
    public String name_org;
    public String tel;
    public String org_id;

    /**
     * String constants whose values equal their own names; nothing in this class reads them.
     */
    public final static String tb_txt_title = "tb_txt_title";
    public final static String tb_txt_text = "tb_txt_text";
    public final static String tb_txt_org_name = "tb_txt_org_name";
    public final static String tbs_txtsrch_keyword = "tbs_txtsrch_keyword";
    public final static String tb_txt_org_id = "tb_txt_org_id";
    public final static String tb_txt_address = "tb_txt_address";
    public final static String tb_txt_phone = "tb_txt_phone";

    /**
     * All six arguments are Strings, so the compiler cannot catch a swapped order. The order is
     * org id, title, description, address, organization name, then phone, which differs from the
     * field declaration order.
     */
    public Item_ad_context_text(String _Org_id, String _title, String _description, String _address, String _name_org,
                                String _tel) {
        org_id = _Org_id;
        title = _title;
        description = _description;
        address = _address;
        name_org = _name_org;
        tel = _tel;

    }

    public void setTitle(String _title) {
        title = _title;
    }

    public void setDescription(String _description) {
        description = _description;
    }

    public void setName_org(String _Org_name) {
        name_org = _Org_name;
    }

    public void setOrg_id(String _Org_id) {
        org_id = _Org_id;
    }

    public void setAddress(String _adress) {
        address = _adress;
    }

    public void setTel(String _tel) {
        tel = _tel;
    }

    public String getTel() {
        return  tel;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getName_org() {
        return name_org;
    }
    public String getOrg_id() {
        return org_id;
    }

    public String getAddress() {
        return address;
    }

}
