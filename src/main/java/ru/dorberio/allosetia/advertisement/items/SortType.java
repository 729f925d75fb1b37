/*
 * Remembers which of three sort choices in a dialog is selected, together with the sort value to
 * send for it, starting at position 0 with the date value.
 */
package ru.dorberio.allosetia.advertisement.items;

public class SortType {

    public final static String URL_QUERY_ID_SORT_PRICE_UP	= "1";
    public final static String URL_QUERY_ID_SORT_PRICE_DOWN = "2";
    public final static String URL_QUERY_ID_SORT_DATE = "NULL";

    private int posInDialog = 0;
    private String urlQueryId = URL_QUERY_ID_SORT_DATE;

    /**
     * Returns false when the same position is chosen again. Example: from 0, choosing 2 sets "2"
     * and returns true, and choosing 2 again returns false. A position outside 0 to 2 is stored,
     * but the previous value is kept.
     */
    public boolean isNewSortTypeSelected(int newSelectedPos) {

        if (this.posInDialog == newSelectedPos) {
            return false;
        }

        posInDialog = newSelectedPos;
        switch (newSelectedPos) {
            case 0:
                urlQueryId = URL_QUERY_ID_SORT_DATE;
                break;
            case 1:
                urlQueryId = URL_QUERY_ID_SORT_PRICE_UP;
                break;
            case 2:
                urlQueryId = URL_QUERY_ID_SORT_PRICE_DOWN;
                break;

        }
        return true;
    }

    public String getUrlQueryId() {
        return urlQueryId;
    }

    public int getPosInDialog() {
        return posInDialog;
    }
}
