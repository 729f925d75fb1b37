/*
 * Feeds a ListView with rows built from an ItemsSnap: getCount and getItem read the snapshot
 * directly, and getView inflates or recycles a row, then fills in its picture, name, price and
 * date. The adapter keeps a reference to the ItemsSnap rather than a copy, so appending to it or
 * clearing it changes what the list reports, and the list redraws only after notifyDataSetChanged.
 * Pictures load asynchronously through the shared Universal Image Loader instance, which must be
 * initialised before displayImage runs.
 */
package ru.dorberio.allosetia.advertisement.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.dorberio.allosetia.Fonts;
import ru.dorberio.allosetia.R;
import ru.dorberio.allosetia.advertisement.model.ItemSnap;
import ru.dorberio.allosetia.advertisement.model.ItemsSnap;

public class ItemsAdapter extends BaseAdapter {


    private ItemsSnap itemsSnap;
    private Fonts fonts;
    private LayoutInflater lInflater;
    private ImageLoader mLoader;
    private DisplayImageOptions options;

    public ItemsAdapter(Context context, ItemsSnap itemsSnap) {
        mLoader = ImageLoader.getInstance();
        this.itemsSnap = itemsSnap;
        fonts = new Fonts(context);
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loading drawable stands in both while a picture downloads and when the download
        // fails. Caching in memory and on disk lets a row scrolled back into view show its picture
        // without another download.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_afisha_image)
                .showImageOnFail(R.drawable.loading_afisha_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public int getCount() {
        return this.itemsSnap.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsSnap.getItemSnap(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a row slot rather than to a
        // particular item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a new row is inflated.
        if(view == null) {
            view = lInflater.inflate(R.layout.advertisement_list_item, parent, false);

            holder = new ViewHolder();

            holder.tvName = (TextView) view.findViewById(R.id.tv_descr);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            holder.tvDate = (TextView) view.findViewById(R.id.tv_date);

            holder.ivItem = (ImageView) view.findViewById(R.id.iv_item);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ItemSnap currentItemSnap = (ItemSnap) getItem(position);
        String imgSrc = currentItemSnap.getImageUrl();


        if (holder != null) {
            // The text "NULL" marks an item without a picture. Setting a transparent image
            // explicitly also clears the picture a recycled row showed before.
            if (imgSrc.equals("NULL")) {
                holder.ivItem.setImageResource(android.R.color.transparent);
            } else {
                mLoader.displayImage(imgSrc, holder.ivItem, options);
            }
            holder.tvName.setText(currentItemSnap.getName());
            // The price text gets the ruble suffix, e.g. "1500" is shown as "1500 руб.".
            holder.tvPrice.setText(currentItemSnap.getPrice() + " руб.");
            holder.tvDate.setText(currentItemSnap.getDateStr());

        }

        return view;

    }


    //view holder
    private static class ViewHolder {
        public ImageView ivItem;

        public TextView tvName;
        public TextView tvPrice;
        public TextView tvDate;
    }


}
