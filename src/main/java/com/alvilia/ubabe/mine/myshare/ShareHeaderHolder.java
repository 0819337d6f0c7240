/*
 * Holds the views of the list's header row and fills them from a share result. The constructor
 * finds the three count views and the two clickable views once per inflated header. It also sets
 * click actions that route to the upload screen or open the rules page as H5. bind sets the counts
 * on each getView; a null result clears them.
 */
package com.alvilia.ubabe.mine.myshare;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.AppConfig;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.mine.bean.MyShareBean;

public class ShareHeaderHolder {
    TextView dakaCountView;
    TextView picCountView;
    TextView freadCountView;
    Button uploadPicButton;
    TextView rulesView;

    private Context context;

    public ShareHeaderHolder(final Context context, View view) {
        this.context = context;
        dakaCountView = view.findViewById(R.id.item_my_share_header_daka_count);
        picCountView = view.findViewById(R.id.item_my_share_header_pic_count);
        freadCountView = view.findViewById(R.id.item_my_share_header_fread_count);
        uploadPicButton = view.findViewById(R.id.item_my_share_upload_pic_btn);
        rulesView = view.findViewById(R.id.item_my_share_header_hdgz);

        // Listeners are set once here, because the adapter reuses this holder for recycled header
        // views and only calls bind again.
        uploadPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.route(context, "ubabe://uploadSharePic");
            }
        });
        rulesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL from AppConfig.getActivityRoleUrl through the H5 route.
                Router.h5(context, AppConfig.getActivityRoleUrl());
            }
        });
    }

    void bind(MyShareBean shareInfo) {
        if (shareInfo != null) {
            // Concatenating with an empty string turns each count into text, for example 5 becomes
            // "5".
            dakaCountView.setText("" + shareInfo.tweetNum);
            picCountView.setText("" + shareInfo.shareNum);
            freadCountView.setText("" + shareInfo.introNum);
        } else {
            // Clears the counts so a recycled header never shows numbers from earlier data.
            dakaCountView.setText("");
            picCountView.setText("");
            freadCountView.setText("");
        }
    }
}
