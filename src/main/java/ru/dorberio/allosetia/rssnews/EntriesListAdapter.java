/*
 * Binds news entry rows from a cursor to staggered grid cells. Each cell shows the entry title
 * parsed as HTML, in bold while unread, an enclosure image loaded through the image loader, the
 * feed name and icon, and the entry date. swapCursor records column positions from each new cursor
 * and bindView reads them, so a cursor must arrive through swapCursor before any cell is bound.
 * newView stores the cell's child views in a ViewHolder set as the view tag.
 */
package ru.dorberio.allosetia.rssnews;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.Date;

import ru.dorberio.allosetia.Fonts;
import ru.dorberio.allosetia.R;

public class EntriesListAdapter extends ResourceCursorAdapter {
    private LayoutInflater mInflater;
    private ImageLoader mLoader;
    private DisplayImageOptions options;
    private Typeface tfMedium;
    private Typeface tfLight;
    /**
     * Column positions taken in swapCursor from each non-null cursor; all are 0 until the first
     * one arrives.
     */
    private int titleColumn;
    private int dateColumn;
    private int feedIdColumn;
    private int feedNameColumn;
    private int readDateColumn;
    private int enclosureImageUrlColumn;
    private int feedIconResourceColumn;

    private Resources resources;

    public EntriesListAdapter(Context context, Cursor c, Fonts fonts) {
        // Starts with no cursor and auto-requery off; rows arrive later through swapCursor.
        super(context, R.layout.rssnews_feed_entries_list_item, null, false);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoader = ImageLoader.getInstance();
        tfLight = fonts.getSmall();
        resources = context.getResources();

        // One set of display options for every image: a flat colour while loading or on failure,
        // memory and disk caching, and RGB_565 bitmaps, which take two bytes per pixel instead of
        // four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(context.getResources().getColor(R.color.image_loading)))
                .showImageOnFail(new ColorDrawable(context.getResources().getColor(R.color.image_loading)))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        Cursor oldCursor = super.swapCursor(cursor);

        // A null cursor keeps the old column positions; with no cursor there are no rows to bind,
        // so they are not read.
        if (cursor != null) {
            titleColumn = cursor.getColumnIndex("title");
            dateColumn = cursor.getColumnIndex("date");
            readDateColumn = cursor.getColumnIndex("readdate");
            enclosureImageUrlColumn = cursor.getColumnIndex("enclosure");
            feedIdColumn = cursor.getColumnIndex("feedid");
            feedNameColumn = cursor.getColumnIndex("feeds.name");
            feedIconResourceColumn = cursor.getColumnIndex("feeds.icon");
        }

        return oldCursor;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates the layout given to the super constructor; the ViewHolder tag spares bindView
        // repeated findViewById lookups.
        View view = mInflater.inflate(R.layout.rssnews_feed_entries_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.entryDesc = (TextView) view.findViewById(R.id.tv_entry_desc);

        viewHolder.entryImage = (ImageView) view.findViewById(R.id.iv_entry);
        viewHolder.feedImage = (ImageView) view.findViewById(R.id.iv_my_feed);
        viewHolder.feedName = (TextView) view.findViewById(R.id.tv_entry_feed_name);
        viewHolder.feedUpdateDate = (TextView) view.findViewById(R.id.tv_entry_feed_update_date);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder mHolder = (ViewHolder) view.getTag();
        TextView entryDesc = mHolder.entryDesc;

        entryDesc.setText(Html.fromHtml(cursor.getString(titleColumn)));
        entryDesc.setTypeface(tfLight);

        // Unread entries are shown in bold
        if (cursor.isNull(readDateColumn)) {
            entryDesc.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            entryDesc.setTypeface(Typeface.DEFAULT);
        }

        ImageView entryImageView = mHolder.entryImage;
        String imgStr = cursor.getString(enclosureImageUrlColumn);
        // With no enclosure URL the image is cleared, so a recycled cell does not show another
        // entry's picture.
        if (imgStr != null) {
            mLoader.displayImage(imgStr, entryImageView, options);
        } else {
            entryImageView.setImageDrawable(null);
        }

        String feedNameString = cursor.getString(feedNameColumn);
        String feedIconName = cursor.getString(feedIconResourceColumn);
        mHolder.feedName.setText(feedNameString);
        // The date column is read as epoch milliseconds and formatted with the default locale's
        // date and time style.
        mHolder.feedUpdateDate.setText(DateFormat.getDateTimeInstance().format(new Date(cursor.getLong(dateColumn))));
        // The icon name is resolved as a drawable in this package. When it is null, the icon is
        // cleared so a recycled cell does not keep its earlier icon.
        if (feedIconName != null) {
            // Looks up the drawable by name at run time in this app's package.
            int resId = resources.getIdentifier(feedIconName, "drawable", context.getPackageName());
            mHolder.feedImage.setImageDrawable(resources.getDrawable(resId));
        } else {
            mHolder.feedImage.setImageDrawable(null);
        }
        }

        /**
         * Holds the cell's child views, set once in newView and read on every bindView.
         */
        public class ViewHolder {
            TextView entryDesc;
            ImageView entryImage;
            ImageView feedImage;
            TextView feedName;
            TextView feedUpdateDate;

        }
}
