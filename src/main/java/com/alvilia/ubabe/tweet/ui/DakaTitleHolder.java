/*
 * Holds the title and comment-count text views of a header row. create looks them up from a given
 * view, and each setter writes the title.
 */
package com.alvilia.ubabe.tweet.ui;

import android.view.View;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.tweet.TweetComments;
import com.alvilia.ubabe.tweet.TweetList;

public class DakaTitleHolder {

    private TextView titleView;
    private TextView commentsCountView;

    public static DakaTitleHolder create(View convertView) {
        DakaTitleHolder holder = new DakaTitleHolder();
        holder.titleView = convertView.findViewById(R.id.daka_title_text_view);
        holder.commentsCountView = convertView.findViewById(R.id.comments_count_text_view);
        return holder;
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // The count view is cleared here and in both branches of the two setters below. Their
        // comments and item arguments only choose between identical branches.
        commentsCountView.setText("");
    }

    public void setTitleAndComments(String title, TweetComments comments) {
        titleView.setText(title);
        if (comments != null) {
            commentsCountView.setText("");
        } else {
            commentsCountView.setText("");
        }
    }

    public void setTitleAndItem(String title, TweetList item) {
        titleView.setText(title);
        if (item != null) {
            commentsCountView.setText("");
        } else {
            commentsCountView.setText("");
        }
    }
}
