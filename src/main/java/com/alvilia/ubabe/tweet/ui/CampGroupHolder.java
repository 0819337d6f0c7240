/*
 * Renders a titled block of course cards from one home resource item, with cover images,
 * separators and an enroll button. create inflates the outer layout and stores the title and
 * container views. bind then rebuilds every card from resource.lessons. Tapping a card or its
 * button opens that lesson's schema.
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

public class CampGroupHolder {

    private Context context;

    public TextView titleView;
    public ViewGroup campsContainer;

    public View itemView;

    public static CampGroupHolder create(Context context, ViewGroup parent) {
        CampGroupHolder holder = new CampGroupHolder();
        holder.context = context;
        holder.itemView = LayoutInflater.from(context).inflate(R.layout.camp_group_item_1, parent, false);
        holder.titleView = holder.itemView.findViewById(R.id.title_text_view);
        holder.campsContainer = holder.itemView.findViewById(R.id.camps_view_group);
        return holder;
    }

    public void bind(HomeData.ResourceItem resource) {

        titleView.setText(resource.resourceName);

        // Removing the old children first keeps a rebind from appending to stale cards. A null
        // lessons list fails at size().
        campsContainer.removeAllViews();
        for (int i = 0; i < resource.lessons.size(); ++i) {
            // A divider goes before every card except the first, so n lessons give n cards and n-1
            // dividers. For example, 3 lessons yield 5 children: card, divider, card, divider,
            // card.
            if (i >0) {
                View divider = LayoutInflater.from(context).inflate(R.layout.camp_group_item_1_item_divider, campsContainer, false);
                campsContainer.addView(divider);
            }
            final CampItem item = resource.lessons.get(i);
            View itemView = LayoutInflater.from(context).inflate(R.layout.camp_group_item_1_item, campsContainer, false);
            ImageLoader.display((ImageView) itemView.findViewById(R.id.cover_image_view), item.carouselImg);
            ((TextView) itemView.findViewById(R.id.title_text_view)).setText(item.campName);
            ((TextView) itemView.findViewById(R.id.time_text_view)).setText(item.startText);
            ((TextView) itemView.findViewById(R.id.mentor_text_view)).setText(item.lecturerName);
            ((TextView) itemView.findViewById(R.id.mentor_title_text_view)).setText(item.rankName);
            TextView enrollButtonView = itemView.findViewById(R.id.enroll_button);
            // Only an isBuy value of exactly 1 selects the disabled background and its label. Any
            // other value, including 0, gets the enabled style. The button stays clickable in both
            // states.
            if (item.isBuy == 1) {
                enrollButtonView.setBackgroundResource(R.drawable.enroll_button_background_disabled);
                enrollButtonView.setText("\u5df2\u62a5\u540d");
            } else {
                enrollButtonView.setBackgroundResource(R.drawable.enroll_button_background_enabled);
                enrollButtonView.setText("\u53bb\u62a5\u540d");
            }
            // The button has its own listener that routes to the same schema as the row, so
            // tapping it routes the same way whichever state it shows.
            enrollButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.route(context, item.carouselSchema);
                }
            });
            // The whole card is also clickable, so tapping outside the button reaches the same
            // destination.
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
