/*
 * Builds a titled block of course rows from one home resource item. create inflates the outer
 * layout and caches its title and container views, and bind fills the title and rebuilds one row
 * per lesson, each opening that lesson's schema when tapped. create must run before bind, because
 * bind uses the context and views that create stores.
 */
package com.alvilia.ubabe.tweet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.home.CampItem;
import com.alvilia.ubabe.home.HomeData;

public class CampGroupAltHolder {

    private Context context;

    public TextView titleView;
    public ViewGroup campsContainer;

    public View itemView;

    /**
     * The layout is inflated with attachToRoot set to false, so the caller must add itemView to a
     * parent itself.
     */
    public static CampGroupAltHolder create(Context context, ViewGroup parent) {
        CampGroupAltHolder holder = new CampGroupAltHolder();
        holder.context = context;
        holder.itemView = LayoutInflater.from(context).inflate(R.layout.camp_group_item_2, parent, false);
        holder.titleView = holder.itemView.findViewById(R.id.title_text_view);
        holder.campsContainer = holder.itemView.findViewById(R.id.camps_view_group);
        return holder;
    }

    public void bind(HomeData.ResourceItem resource) {

        titleView.setText(resource.resourceName);

        // Clearing first lets the same holder be rebound without old rows piling up. An empty
        // lesson list leaves the container empty, while a null list fails at size().
        campsContainer.removeAllViews();
        for (int i = 0; i < resource.lessons.size(); ++i) {
            final CampItem item = resource.lessons.get(i);
            View itemView = LayoutInflater.from(context).inflate(R.layout.camp_group_item_2_item, campsContainer, false);
            ((TextView) itemView.findViewById(R.id.title_text_view)).setText(item.campName);
            ((TextView) itemView.findViewById(R.id.time_text_view)).setText(item.startText);
            ImageLoader.display((ImageView) itemView.findViewById(R.id.mentor_image_view), item.lecturerAvatar);
            ((TextView) itemView.findViewById(R.id.mentor_text_view)).setText(item.lecturerName);
            ((TextView) itemView.findViewById(R.id.mentor_title_text_view)).setText(item.rankName);
            ((TextView) itemView.findViewById(R.id.status_text_view)).setText(item.campDesc);
            TextView originalPriceView = itemView.findViewById(R.id.original_price_text_view);
            originalPriceView.setText(item.origPrice);
            // This check reads the resource, not the lesson, so all rows of one block show or hide
            // their original price together.
            boolean isFree = "8".equals(resource.resourceType);
            originalPriceView.setVisibility(isFree ? View.GONE : View.VISIBLE);
            ((TextView) itemView.findViewById(R.id.price_text_view)).setText(item.currPrice);
            // item is final so that each row's listener captures the lesson from its own iteration
            // rather than a later one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.route(context, item.carouselSchema);
                }
            });
            campsContainer.addView(itemView);
        }
    }
}
