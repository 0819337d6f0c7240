/*
 * Shows a dialog-styled activity whose title, body and two button labels come from intent extras,
 * each rendered as HTML and hidden when empty. onCreate reads all six extras before initViews
 * binds them, so the fields must be filled first. Tapping yes or no first navigates to that
 * button's schema when one is given. It then posts a BooleanHolder (true for yes, false for no) on
 * the default EventBus and finishes. The close icon only finishes and posts nothing, so a
 * subscriber gets no answer in that case.
 */
package com.alvilia.ubabe.app000005.common;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.NavigationHelper;
import com.alvilia.ubabe.core.widget.OnNoRepeatClickListener;
import com.alvilia.ubabe.mine.event.BooleanHolder;

import de.greenrobot.event.EventBus;

public class CommonDialogActivity extends BaseActivity {
    String title;
    String content;
    String yesText;
    String noText;
    String yesSchema;
    String noSchema;
    TextView titleView;
    TextView contentView;
    TextView yesView;
    TextView noView;
    View splitView;

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        yesView = findViewById(R.id.tv_yes);
        noView = findViewById(R.id.tv_no);
        splitView = findViewById(R.id.v_split);
        findViewById(R.id.iv_close).setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                finish();
            }
        });

        bindText(titleView, title);
        bindText(contentView, content);
        bindText(yesView, yesText);
        bindText(noView, noText);

        // The divider between the buttons is kept only when both labels are present; an empty
        // label has already hidden its button in bindText, so the divider goes with it.
        if (TextUtils.isEmpty(yesText) || TextUtils.isEmpty(noText)) {
            splitView.setVisibility(View.GONE);
        }

        noView.setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                if (!TextUtils.isEmpty(noSchema)) {
                    NavigationHelper.navigate(CommonDialogActivity.this, noSchema);
                }
                // Posted whether or not a schema was set, so a subscriber learns the choice even
                // when no navigation happens.
                EventBus.getDefault().post(new BooleanHolder(false));
                finish();
            }
        });

        yesView.setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                if (!TextUtils.isEmpty(yesSchema)) {
                    NavigationHelper.navigate(CommonDialogActivity.this, yesSchema);
                }
                EventBus.getDefault().post(new BooleanHolder(true));
                finish();
            }
        });
    }

    /**
     * Null or empty text hides the view instead of leaving a blank row. Otherwise the string is
     * parsed as HTML, so tags are rendered rather than shown literally.
     */
    private void bindText(TextView v, String text) {
        if (TextUtils.isEmpty(text)) {
            v.setVisibility(View.GONE);
            return;
        }

        v.setText(Html.fromHtml(text));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since Android rejects window feature
        // requests after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_common);

        // A missing extra stays null, which bindText and both click listeners treat as empty.
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        yesText = getIntent().getStringExtra("yesText");
        noText = getIntent().getStringExtra("noText");
        yesSchema = getIntent().getStringExtra("yesSchema");
        noSchema = getIntent().getStringExtra("noSchema");

        initViews();
    }
}
