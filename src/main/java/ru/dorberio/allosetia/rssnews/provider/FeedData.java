package ru.dorberio.allosetia.rssnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of the news data kept by FeedDataContentProvider: the feeds and the entries fetched
 * from them.
 */
public class FeedData {

    public static final String AUTHORITY = "ru.dorberio.allosetia.rssnews.provider.FeedData";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static class FeedColumns implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(FeedData.CONTENT_URI, "feeds");

        public static final String NAME = "name";
        public static final String URL = "url";
        /** Name of the feed's drawable */
        public static final String ICON = "icon";
        /** 1 while the feed's entries are shown */
        public static final String ISACTIVE = "isactive";
    }

    public static class EntryColumns implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(FeedData.CONTENT_URI, "entries");

        /** Entries with the name and icon of their feed */
        public static final Uri CONTENT_URI_ACTIVE = Uri.withAppendedPath(CONTENT_URI, "active");

        public static final String FEED_ID = "feedid";
        public static final String TITLE = "title";
        public static final String LINK = "link";
        public static final String DESCRIPTION = "description";
        /** Publication time, epoch ms */
        public static final String DATE = "date";
        /** Time the entry was opened, null while unread */
        public static final String READDATE = "readdate";
        /** Image URL */
        public static final String ENCLOSURE = "enclosure";
        /** The item's guid, or its link when it has none; unique within a feed */
        public static final String GUID = "guid";
        /** The isactive of the feed */
        public static final String ISACTIVE = "isactive";
    }
}
