/*
 * Holds one description and value pair cut from a parameter string by Item.setParams; both are
 * fixed at construction.
 */
package ru.dorberio.allosetia.advertisement.model;

public class ItemParam {

    private String descr;
    private String value;


    public ItemParam(String descr, String value) {
        this.descr = descr;
        this.value = value;
    }

    public String getDescr() {
        return descr;
    }

    public String getValue() {
        return value;
    }
}
