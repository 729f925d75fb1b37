package ru.dorberio.allosetia.rssnews;

/**
 * A screen that RefreshFeedsEntriesDataTask tells when it starts, when it has stored new entries
 * and when it ends.
 */
public interface RefreshableActivity {

    void refreshList();

    void startRefreshData();

    void endRefreshData();
}
