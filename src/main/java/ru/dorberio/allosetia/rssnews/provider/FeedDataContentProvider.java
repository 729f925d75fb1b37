/*
 * Backs the news with one SQLite database holding a feeds table, an entries table and a view that
 * joins each entry to its feed. URIs are matched to five codes. Queries serve feeds, entries, one
 * entry or the joined view; inserts take entries only; updates take one feed or one entry by id;
 * deletes are refused. Every returned cursor watches the root URI, and inserts and updates notify
 * their own URI beneath it, so cursors over any of these URIs hear of the change. Three feeds are
 * seeded when the database is first created.
 */
package ru.dorberio.allosetia.rssnews.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.dorberio.allosetia.rssnews.provider.FeedData.EntryColumns;
import ru.dorberio.allosetia.rssnews.provider.FeedData.FeedColumns;

/**
 * Keeps the news feeds and their entries in an SQLite database. CONTENT_URI_ACTIVE answers the
 * entries with the name, icon and isactive of their feed beside them.
 */
public class FeedDataContentProvider extends ContentProvider {

    private static final String DATABASE_NAME = "rssnews.db";
    /**
     * onCreate runs only when no database file exists; onUpgrade runs when this number rises above
     * the version stored in the file.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_FEEDS = "feeds";
    private static final String TABLE_ENTRIES = "entries";
    private static final String VIEW_ENTRIES_ACTIVE = "entries_active";

    private static final int FEEDS = 1;
    private static final int FEED_ID = 2;
    private static final int ENTRIES = 3;
    private static final int ENTRY_ID = 4;
    private static final int ENTRIES_ACTIVE = 5;

    /**
     * Shared id filter. The id is passed as a bound argument in both places it is used, never
     * concatenated into the SQL.
     */
    private static final String WHERE_ID = BaseColumns._ID + " = ?";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(FeedData.AUTHORITY, "feeds", FEEDS);
        URI_MATCHER.addURI(FeedData.AUTHORITY, "feeds/#", FEED_ID);
        URI_MATCHER.addURI(FeedData.AUTHORITY, "entries", ENTRIES);
        // # matches only digits, so entries/active cannot be taken as an entry id.
        URI_MATCHER.addURI(FeedData.AUTHORITY, "entries/active", ENTRIES_ACTIVE);
        URI_MATCHER.addURI(FeedData.AUTHORITY, "entries/#", ENTRY_ID);
    }

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database file is opened, and created with onCreate if
        // new, on the first getReadableDatabase or getWritableDatabase call.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The joined view shares the entry dir type. An unmatched URI gives null here, while the
        // other methods throw for it.
        switch (URI_MATCHER.match(uri)) {
            case FEEDS:
                return "vnd.android.cursor.dir/vnd.ru.dorberio.allosetia.rssnews.feed";
            case FEED_ID:
                return "vnd.android.cursor.item/vnd.ru.dorberio.allosetia.rssnews.feed";
            case ENTRIES:
            case ENTRIES_ACTIVE:
                return "vnd.android.cursor.dir/vnd.ru.dorberio.allosetia.rssnews.entry";
            case ENTRY_ID:
                return "vnd.android.cursor.item/vnd.ru.dorberio.allosetia.rssnews.entry";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // feeds/# has no query case and falls to the exception, like any unknown URI.
        switch (URI_MATCHER.match(uri)) {
            case FEEDS:
                builder.setTables(TABLE_FEEDS);
                break;
            case ENTRIES:
                builder.setTables(TABLE_ENTRIES);
                break;
            case ENTRIES_ACTIVE:
                builder.setTables(VIEW_ENTRIES_ACTIVE);
                break;
            case ENTRY_ID:
                builder.setTables(TABLE_ENTRIES);
                // For one entry, the caller's selection and arguments are replaced by the id
                // filter, not combined with it.
                selection = WHERE_ID;
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = builder.query(databaseHelper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
        // Watched at the root with descendants, so a change notified under feeds or entries
        // reaches every cursor from this provider.
        cursor.setNotificationUri(getContext().getContentResolver(), FeedData.CONTENT_URI);
        return cursor;
    }

    /**
     * Inserts an entry; an entry whose guid its feed already has is left out and gives null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Through this provider feeds are never inserted; they come only from the seeding in
        // DatabaseHelper.onCreate.
        if (URI_MATCHER.match(uri) != ENTRIES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // CONFLICT_IGNORE makes a repeat of (feed id, guid) return -1 instead of throwing, for
        // example the same item fetched again. Any other failed insert also gives -1, and both
        // become null.
        long id = databaseHelper.getWritableDatabase().insertWithOnConflict(TABLE_ENTRIES, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            return null;
        }
        Uri entryUri = ContentUris.withAppendedId(EntryColumns.CONTENT_URI, id);
        // Ignored rows send no notification, so a refresh that adds nothing wakes no observer.
        getContext().getContentResolver().notifyChange(entryUri, null);
        return entryUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table;
        switch (URI_MATCHER.match(uri)) {
            case FEED_ID:
                table = TABLE_FEEDS;
                break;
            case ENTRY_ID:
                table = TABLE_ENTRIES;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The caller's selection is ignored, and the row is chosen by the id in the URI alone. An
        // id with no row updates 0 rows but still notifies.
        int count = databaseHelper.getWritableDatabase().update(table, values, WHERE_ID,
                new String[]{String.valueOf(ContentUris.parseId(uri))});
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Entries are not deleted");
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // ISACTIVE defaults to 1, so the seeded feeds start checked and shown.
            db.execSQL("CREATE TABLE " + TABLE_FEEDS + " ("
                    + FeedColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + FeedColumns.NAME + " TEXT, "
                    + FeedColumns.URL + " TEXT, "
                    + FeedColumns.ICON + " TEXT, "
                    + FeedColumns.ISACTIVE + " INTEGER NOT NULL DEFAULT 1)");
            // The UNIQUE pair is what insert's CONFLICT_IGNORE relies on to drop repeated items of
            // a feed.
            db.execSQL("CREATE TABLE " + TABLE_ENTRIES + " ("
                    + EntryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + EntryColumns.FEED_ID + " INTEGER NOT NULL, "
                    + EntryColumns.TITLE + " TEXT, "
                    + EntryColumns.LINK + " TEXT, "
                    + EntryColumns.DESCRIPTION + " TEXT, "
                    + EntryColumns.DATE + " INTEGER, "
                    + EntryColumns.READDATE + " INTEGER, "
                    + EntryColumns.ENCLOSURE + " TEXT, "
                    + EntryColumns.GUID + " TEXT, "
                    + "UNIQUE (" + EntryColumns.FEED_ID + ", " + EntryColumns.GUID + "))");
            // column 0 is the entry id, as the news grid expects
            db.execSQL("CREATE VIEW " + VIEW_ENTRIES_ACTIVE + " AS SELECT "
                    + "e." + EntryColumns._ID + " AS " + EntryColumns._ID + ", "
                    + "e." + EntryColumns.TITLE + " AS " + EntryColumns.TITLE + ", "
                    + "e." + EntryColumns.DATE + " AS " + EntryColumns.DATE + ", "
                    + "e." + EntryColumns.READDATE + " AS " + EntryColumns.READDATE + ", "
                    + "e." + EntryColumns.ENCLOSURE + " AS " + EntryColumns.ENCLOSURE + ", "
                    + "e." + EntryColumns.FEED_ID + " AS " + EntryColumns.FEED_ID + ", "
                    + "f." + FeedColumns.ISACTIVE + " AS " + EntryColumns.ISACTIVE + ", "
                    + "f." + FeedColumns.NAME + " AS " + FeedColumns.NAME + ", "
                    + "f." + FeedColumns.ICON + " AS " + FeedColumns.ICON
                    + " FROM " + TABLE_ENTRIES + " e JOIN " + TABLE_FEEDS + " f ON e." + EntryColumns.FEED_ID
                    + " = f." + FeedColumns._ID);
            // Seeded only here, on a fresh database; ISACTIVE takes its default of 1.
            addFeed(db, "Новости", "http://feed.example/rss/news.xml", "rssnews_feed_news");
            addFeed(db, "Культура", "http://feed.example/rss/culture.xml", "rssnews_feed_culture");
            addFeed(db, "Спорт", "http://feed.example/rss/sport.xml", "rssnews_feed_sport");
        }

        private void addFeed(SQLiteDatabase db, String name, String url, String icon) {
            ContentValues values = new ContentValues();
            values.put(FeedColumns.NAME, name);
            values.put(FeedColumns.URL, url);
            values.put(FeedColumns.ICON, icon);
            db.insert(TABLE_FEEDS, null, values);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
