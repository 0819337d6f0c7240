/*
 * Turns one share result into list rows: a header with counts, a title row, one row per share item
 * and a footer. getCount and getItemViewType share one position layout, and getView inflates or
 * reuses the matching layout for each type. Header and item rows keep a holder in the view tag and
 * bind it on every call. Title and footer rows are static layouts.
 */
package com.alvilia.ubabe.mine.myshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.mine.bean.MyShareBean;

public class MyShareAdapter extends BaseAdapter {
    /**
     * The four type values must stay in the range 0 to 3, because getViewTypeCount returns 4 and
     * ListView uses these values as indexes into its recycled views.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_CONTENT = 2;
    private static final int TYPE_FOOT = 3;

    private Context context;

    private MyShareBean shareInfo;

    public MyShareAdapter(Context context, MyShareBean bean) {
        super();
        this.context = context;
        this.shareInfo = bean;
    }

    /**
     * A null bean is ignored, so the rows shown so far remain.
     */
    public void setShareInfo(MyShareBean bean) {
        if (bean != null) {
            this.shareInfo = bean;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // With no data nothing is shown. With an empty list only the header row is shown. For
        // example, 3 items give 2 + 3 + 1 = 6 rows: header 0, title 1, items 2 to 4 and footer 5.
        if (shareInfo == null)
            return 0;
        if (shareInfo.shareList == null || shareInfo.shareList.size() == 0)
            return 1;
        return 2 + shareInfo.shareList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and position 1 are checked before the footer test. When the list is empty,
        // getCount is 1, so the only row is a header.
        if (position == 0)
            return TYPE_HEADER;
        if (position == 1)
            return TYPE_TITLE;
        if (position == getCount() - 1)
            return TYPE_FOOT;
        return TYPE_CONTENT;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_HEADER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_my_share_header,
                            parent, false);
                    // The holder is created only when a new view is inflated; a recycled view of
                    // the same type already carries one in its tag.
                    convertView.setTag(new ShareHeaderHolder(context, convertView));
                }
                ShareHeaderHolder shareHeaderHolder = (ShareHeaderHolder) convertView.getTag();
                shareHeaderHolder.bind(shareInfo);
                break;
            case TYPE_TITLE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_my_share_content_title, parent, false);
                }
                break;
            case TYPE_CONTENT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_my_share_content,
                            parent, false);
                    convertView.setTag(new ShareItemHolder(context, convertView));
                }
                ShareItemHolder shareHolder = (ShareItemHolder) convertView.getTag();
                // Rows 2 and up map to shareList index position - 2, so position 2 shows the first
                // item.
                shareHolder.bind(getItem(position));
                break;
            case TYPE_FOOT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.item_my_share_content_foot, parent, false);
                }
                break;
        }
        return convertView;
    }

    @Override
    public MyShareBean.MyShareItem getItem(int position) {
        // Positions 0 and 1 are the header and title and have no item. getView asks for items only
        // for content rows, so it never gets this null.
        if (position == 0 || position == 1)
            return null;
        return shareInfo.shareList.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids are not stable across data changes.
        return position;
    }

}
