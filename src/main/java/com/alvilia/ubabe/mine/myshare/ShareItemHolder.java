/*
 * Holds the views of one share row and fills them from an item on each bind. The picture is hidden
 * when the item has no image URL. Otherwise it loads through ImageLoader with placeholder and
 * error drawables. The status text gets a colour for status 0, 1 or 2, and only status 2 shows a
 * reason line.
 */
package com.alvilia.ubabe.mine.myshare;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.mine.bean.MyShareBean;

public class ShareItemHolder {
    ImageView pictureView;
    TextView statusView;
    TextView timeView;
    TextView reasonView;
    Context context;

    public ShareItemHolder(Context context, View view) {
        this.context = context;
        pictureView = view.findViewById(R.id.item_my_share_content_pic);
        statusView = view.findViewById(R.id.item_my_share_content_status);
        reasonView = view.findViewById(R.id.item_my_share_content_reason);
        timeView = view.findViewById(R.id.item_my_share_content_time);
    }

    /**
     * shareItem must not be null. The adapter calls this only for content rows, whose items come
     * straight from shareList.
     */
    void bind(MyShareBean.MyShareItem shareItem) {
        if (!TextUtils.isEmpty(shareItem.img)) {
            pictureView.setVisibility(View.VISIBLE);
            ImageLoader.displayUrl(context, shareItem.img, R.drawable.mp_media_placeholder,
                    R.drawable.mp_media_error, pictureView);
        } else {
            // Hidden with GONE, so a row without an image takes up no space for the picture.
            pictureView.setVisibility(View.GONE);
        }
        statusView.setText(shareItem.statusText);
        timeView.setText(shareItem.timeText);

        // Reset on every bind because views are reused. Without this, a row could keep the reason
        // line of a status 2 item shown before it.
        reasonView.setVisibility(View.GONE);

        // Only statuses 0, 1 and 2 set a colour; any other value keeps whatever colour the reused
        // view already had.
        if (shareItem.status == 0) {
            statusView.setTextColor(context.getResources().getColor(R.color.rgb_fffe7c03));
        } else if (shareItem.status == 1) {
            statusView.setTextColor(context.getResources().getColor(R.color.rgb_333333));
        } else if (shareItem.status == 2) {
            statusView.setTextColor(context.getResources().getColor(R.color.rgb_d12525));
            reasonView.setVisibility(View.VISIBLE);
            // The reason is shown after a fixed label; a null reason would show as "null".
            reasonView.setText("未通过原因："  + shareItem.reason);
        }
    }
}
