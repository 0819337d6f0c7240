/*
 * Finds the four child views of an order-list row once, when the holder is built, and keeps them
 * so that bind can fill them for each OrderListItem without looking them up again. bind copies the
 * camp name, order number and success-time text into the text views. It shows the refunded image
 * only when the item's status is "4".
 */
package com.alvilia.ubabe.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.mine.bean.OrderListBean;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class OrderItemViewHolder {
    private final TextView campNameView;
    private final TextView orderIdView;
    private final TextView orderTimeView;

    private final ImageView refundedImageView;

    /**
     * Each lookup is checked for null straight away, so a layout that lacks one of these IDs
     * throws here instead of failing later inside bind.
     */
    public OrderItemViewHolder(@NotNull View view) {
        super();

        View v = view.findViewById(R.id.camp_name_text_view);
        Intrinsics.checkExpressionValueIsNotNull(v, "itemView.findViewById(R.id.camp_name_text_view)");

        this.campNameView = (TextView) v;

        v = view.findViewById(R.id.order_id_text_view);
        Intrinsics.checkExpressionValueIsNotNull(v, "itemView.findViewById(R.id.order_id_text_view)");

        this.orderIdView = (TextView) v;

        v = view.findViewById(R.id.order_time_text_view);
        Intrinsics.checkExpressionValueIsNotNull(v, "itemView.findViewById(R.id.order_time_text_view)");

        this.orderTimeView = (TextView) v;

        v = view.findViewById(R.id.refunded_image_view);
        Intrinsics.checkExpressionValueIsNotNull(v, "itemView.findViewById(R.id.refunded_image_view)");

        this.refundedImageView = (ImageView) v;
    }

    public final void bind(@NotNull OrderListBean.OrderListItem orderListItem) {
        Intrinsics.checkParameterIsNotNull(orderListItem, "item");

        campNameView.setText(orderListItem.campName);
        orderIdView.setText(orderListItem.orderNum);
        orderTimeView.setText(orderListItem.successAtText);
        // INVISIBLE keeps the image's space in the row, so rows don't shift between refunded and
        // other orders. For example, status "4" shows the image, while "3" or null hides it.
        refundedImageView.setVisibility(Intrinsics.areEqual(orderListItem.status, "4") ? View.VISIBLE : View.INVISIBLE);
    }
}
