/*
 * Holds the filter items and converts their selected flags to and from a boolean array in which
 * index i is item i of the list.
 */
package ru.dorberio.allosetia.filters;

import java.util.List;

public class FiltersData {

    private List<FiltersItemData> filtersData;

    public FiltersData(List<FiltersItemData> filtersData) {
        this.filtersData = filtersData;
    }

    public List<FiltersItemData> getList() {
        return filtersData;
    }

    /**
     * Builds a new array on each call; an empty list gives an empty array.
     */
    public boolean[] getBooleanArray() {
        boolean[] booleanArray = new boolean[filtersData.size()];
        for( int i=0; i<filtersData.size(); i++ ) {
            booleanArray[i] = filtersData.get(i).isSelected();
        }
        return booleanArray;
    }

    /**
     * Reads only the first size() entries; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void setBooleanArray(boolean[] booleanArray) {
        for( int i=0; i<filtersData.size(); i++ ) {
            filtersData.get(i).setSelected(booleanArray[i]);
        }
    }

}
