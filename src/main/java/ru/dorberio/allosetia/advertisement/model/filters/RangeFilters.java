/*
 * Wraps a mutable list of range filters that starts empty; callers add to it through the returned
 * list.
 */
package ru.dorberio.allosetia.advertisement.model.filters;

import java.util.ArrayList;

public class RangeFilters {
    private ArrayList<RangeFilter> rangeFilters = new ArrayList<>();

    public RangeFilters() {}

    public ArrayList<RangeFilter> getRangeFilters() {
        return rangeFilters;
    }
}
