/*
 * Refreshes the stored news. For each feed row it downloads the RSS document, turns every item
 * into entry values and inserts them through the provider, counting only the inserts that were
 * accepted. Items already stored are rejected by the provider's unique key, so repeated runs add
 * only new ones. The activity is told to start before the background work, then on the main thread
 * to reload its list and to end, in that order.
 */
package ru.dorberio.allosetia.rssnews;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import ru.dorberio.allosetia.rssnews.provider.FeedData.EntryColumns;
import ru.dorberio.allosetia.rssnews.provider.FeedData.FeedColumns;

/**
 * Fetches the RSS document of every feed and stores its items that are not stored yet as entries.
 * The screen hears of the start, of the new entries and of the end.
 */
public class RefreshFeedsEntriesDataTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "RefreshFeeds";

    /**
     * Used only for its ContentResolver during the background work.
     */
    private Context context;
    private RefreshableActivity refreshableActivity;

    /**
     * The second argument is ignored.
     */
    public RefreshFeedsEntriesDataTask(Context context, Object unused, RefreshableActivity refreshableActivity) {
        this.context = context;
        this.refreshableActivity = refreshableActivity;
    }

    @Override
    protected void onPreExecute() {
        refreshableActivity.startRefreshData();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        ContentResolver resolver = context.getContentResolver();
        int added = 0;
        // Only id and url are projected, so column 0 is the feed id and column 1 its URL.
        Cursor feeds = resolver.query(FeedColumns.CONTENT_URI, new String[]{FeedColumns._ID, FeedColumns.URL},
                null, null, null);
        try {
            while (feeds.moveToNext()) {
                String url = feeds.getString(1);
                try {
                    // A feed is parsed in full before any of its items is inserted, so a network
                    // or parse failure stores none of that feed's items.
                    for (ContentValues entry : parseItems(url)) {
                        // The feed id is half of the entries' unique key, so the same guid under
                        // two feeds gives two rows.
                        entry.put(EntryColumns.FEED_ID, feeds.getLong(0));
                        // Null means the provider ignored the row, for example as a repeat of a
                        // stored guid, so only real inserts are counted.
                        if (resolver.insert(EntryColumns.CONTENT_URI, entry) != null) {
                            added++;
                        }
                    }
                } catch (Exception e) {
                    // one feed failing leaves the others to be fetched
                    Log.d(TAG, url + ": " + e);
                }
            }
        } finally {
            feeds.close();
        }
        return added;
    }

    @Override
    protected void onPostExecute(Integer added) {
        Log.d(TAG, "new entries: " + added);
        // The count is only logged; the screen learns of the result by reloading its list before
        // endRefreshData.
        refreshableActivity.refreshList();
        refreshableActivity.endRefreshData();
    }

    /**
     * The items of an RSS document as entry values. A date that is missing or not in RFC 822 form
     * becomes the time of the fetch; the guid falls back to the link, then to the title.
     */
    private static List<ContentValues> parseItems(String url) throws Exception {
        // Five-second connect and read timeouts stop a stalled server from holding the task. A
        // timeout throws, and the caller logs it and moves on to the next feed.
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA sections with the text around them, so getTextContent returns
        // one string; entity references are not expanded into nodes.
        factory.setCoalescing(true);
        factory.setExpandEntityReferences(false);
        Document document;
        InputStream in = connection.getInputStream();
        try {
            document = factory.newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }

        // Locale.US makes English weekday and month names parse whatever the device locale is. The
        // pattern wants weekday, two-digit day, month name, four-digit year, time and a numeric
        // zone such as +0300; anything else keeps the fetch time.
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        List<ContentValues> entries = new ArrayList<>();
        // getElementsByTagName searches the whole tree, so items at any depth are taken, in
        // document order.
        NodeList items = document.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            ContentValues entry = new ContentValues();
            String title = childText(item, "title");
            String link = childText(item, "link");
            String guid = childText(item, "guid");
            entry.put(EntryColumns.TITLE, title);
            entry.put(EntryColumns.LINK, link);
            entry.put(EntryColumns.DESCRIPTION, childText(item, "description"));
            // Guid fallback: an item with no guid but a link is keyed by its link, and one with
            // neither is keyed by its title. With none of the three, GUID is null, and SQLite's
            // UNIQUE lets null keys repeat.
            entry.put(EntryColumns.GUID, guid != null ? guid : link != null ? link : title);

            long date = System.currentTimeMillis();
            String pubDate = childText(item, "pubDate");
            if (pubDate != null) {
                try {
                    date = rfc822.parse(pubDate).getTime();
                } catch (ParseException e) {
                    Log.d(TAG, "date " + pubDate);
                }
            }
            entry.put(EntryColumns.DATE, date);

            // Only the first enclosure is read. getAttribute gives an empty string when url is
            // absent, and that is stored as null so the entry screen hides the image. Items with
            // no enclosure element leave the column unset.
            NodeList enclosures = item.getElementsByTagName("enclosure");
            if (enclosures.getLength() > 0) {
                String enclosure = ((Element) enclosures.item(0)).getAttribute("url");
                entry.put(EntryColumns.ENCLOSURE, enclosure.length() > 0 ? enclosure : null);
            }
            entries.add(entry);
        }
        return entries;
    }

    private static String childText(Element item, String tag) {
        // Descendants at any depth count, not only direct children, and the first match in
        // document order wins. A tag that is present but empty gives an empty string, not null.
        NodeList nodes = item.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        return nodes.item(0).getTextContent().trim();
    }
}
