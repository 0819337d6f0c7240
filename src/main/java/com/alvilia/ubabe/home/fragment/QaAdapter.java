/*
 * A ListAdapter that shows the qaImages list of the AuthorityManager singleton as a column of
 * images. Each image fills the screen width, and its height follows the image's aspect ratio.
 * Every row uses the same single view type: an ImageView, with an ImageHolder in its tag so
 * recycled rows skip the lookup. Observers are stored in a DataSetObservable.
 */
package com.alvilia.ubabe.home.fragment;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.DisplayUtils;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;
import com.alvilia.ubabe.core.helper.registration.ImageItem;

import java.util.List;

public class QaAdapter implements ListAdapter {

    private final DataSetObservable observable = new DataSetObservable();
    private final Context context;

    private final List<ImageItem> items;

    public QaAdapter(Context context) {
        // Holds the same list object the singleton held at construction time. If the singleton's
        // field is later reassigned, this adapter does not see the new list. A null list gives a
        // count of zero.
        this.items = AuthorityManager.getInstance().qaImages;
        this.context = context;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, and hasStableIds reports true for these ids.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 0:
                // The inflated layout's root must be an ImageView, because it is cast directly and
                // stored in the holder.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.common_list_item_image_view, parent, false);
                    ImageHolder holder = new ImageHolder();
                    holder.imageView = (ImageView) convertView;
                    convertView.setTag(holder);
                }
                ImageHolder holder = (ImageHolder) convertView.getTag();
                ImageItem item = (ImageItem) getItem(position);
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                // A width of zero or less collapses the row to height 0 and avoids dividing by
                // zero. For example, on a 1080-pixel-wide screen a 750×1500 image gets 1080 / 750
                // × 1500 = 2160 pixels of height.
                if (item.width <= 0) {
                    params.height = 0;
                } else {
                    // scale the image to the screen width, keeping its aspect ratio
                    params.height = (int)(1.0 * DisplayUtils.getScreenWidth(context) / item.width * item.height);
                }
                holder.imageView.setLayoutParams(params);
                // Runs on every bind, including recycled rows, so a reused view always loads the
                // URL of its current item.
                ImageLoader.display(holder.imageView, item.url);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is type 0, so the default branch in getView is never taken.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    private static class ImageHolder {
        ImageView imageView;
    }

}
