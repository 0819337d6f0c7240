/*
 * Activity for the feedback page, with fields for a text box, a word-count label and a photo view,
 * and its own click-listener method.
 */
package com.alvilia.ubabe.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 意见反馈页
 */
public class SuggestActivity extends AppCompatActivity implements View.OnClickListener {
    EditText contentEdit;
    TextView wordCountView;
    ImageView photoImageView;

    @Override
    public void onClick(View v) {
    }
}
