/*
 * Inflates a row with two tappable slots and fills them from the first two carousel entries of a
 * resource item. create() must be called first, as it sets the context and every view field
 * bindData uses. Each filled slot shows the entry's image and title and routes to its schema on
 * tap.
 */
package com.alvilia.ubabe.tweet.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.home.HomeData.ResourceItem;

public class PagItemHolder {
    public static PagItemHolder create(Context context, ViewGroup parent) {
        PagItemHolder pagItemHolder = new PagItemHolder();
        pagItemHolder.context = context;
        // Inflated with the parent for layout params but not attached, so the caller adds itemView
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.pag_item_2, parent, false);
        pagItemHolder.itemView = view;
        pagItemHolder.firstButton = view.findViewById(R.id.pag_button_1);
        pagItemHolder.firstImageView = view.findViewById(R.id.pag_image_view_1);
        pagItemHolder.firstTextView = view.findViewById(R.id.pag_text_view_1);
        pagItemHolder.secondButton = view.findViewById(R.id.pag_button_2);
        pagItemHolder.secondImageView = view.findViewById(R.id.pag_image_view_2);
        pagItemHolder.secondTextView = view.findViewById(R.id.pag_text_view_2);
        return pagItemHolder;
    }

    private Context context;
    public View itemView;
    public View firstButton;
    public ImageView firstImageView;
    public TextView firstTextView;
    public View secondButton;
    public ImageView secondImageView;
    public TextView secondTextView;


    /**
     * data.items must not be null. With one entry only the first slot is filled, and entries past
     * the second are ignored. A slot without an entry keeps its earlier image, text and listener,
     * as does an entry's image when its url is empty.
     */
    public void bindData(ResourceItem data) {
        if (data.items.size() > 0) {
            final ResourceItem.CarouselItem item = data.items.get(0);
            if (!TextUtils.isEmpty(item.carouselImg)) {
                ImageLoader.display(firstImageView, item.carouselImg);
            }
            firstTextView.setText(item.carouselTitle);
            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own entry, so the two slots route independently.
                    Router.route(context, item.carouselSchema);
                }
            });
        }
        if (data.items.size() > 1) {
            final ResourceItem.CarouselItem item = data.items.get(1);
            if (!TextUtils.isEmpty(item.carouselImg)) {
                ImageLoader.display(secondImageView, item.carouselImg);
            }
            secondTextView.setText(item.carouselTitle);
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.route(context, item.carouselSchema);
                }
            });
        }
    }
}
