/*
 * Groups unrelated static helpers for list checks, in-place refresh of a comment row, runtime
 * permission checks and date formatting; they share no state.
 */
package com.alvilia.ubabe.core.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import androidx.core.content.ContextCompat;

import com.limxing.xlistview.view.XListView;
import com.alvilia.ubabe.tweet.TweetComments;
import com.alvilia.ubabe.tweet.ui.CommentViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PermissionUtils {

    /**
     * A null list counts as empty.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Finds the first Comment item whose commentId equals id. Only if its row is currently laid
     * out does it rebind that row's CommentViewHolder; rows off screen are skipped.
     */
    public static void highlightItem(XListView listView, String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        if (listView == null || listView.getAdapter() == null) {
            return;
        }

        ListAdapter listAdapter = listView.getAdapter();
        int count = listAdapter.getCount();
        if (count == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            if (listAdapter.getItem(i) != null && listAdapter.getItem(i) instanceof TweetComments.Comment &&
                    id.equals(((TweetComments.Comment) listAdapter.getItem(i)).commentId)) {
                TweetComments.Comment comment = (TweetComments.Comment) listAdapter.getItem(i);
                // Adapter position minus the first visible position gives the child index: with
                // item 12 and first visible 10, child 2 is rebound. Rows above the screen give a
                // negative index, and rows below the screen give a null child.
                int visiblePosition = i - listView.getFirstVisiblePosition();
                if (visiblePosition >= 0) {
                    View itemView = listView.getChildAt(visiblePosition);
                    if (itemView != null && itemView.getTag() != null &&
                            itemView.getTag() instanceof CommentViewHolder) {
                        ((CommentViewHolder) itemView.getTag()).bind(comment);
                    }
                }
                // The loop stops at the first match whether or not its row was rebound.
                break;
            }
        }
    }

    /**
     * 检查权限
     *
     * @param permissions 需要检查的权限
     * @return true：权限都已允许; false：权限未允许
     */
    public static boolean checkPermissions(Activity mActivity, String[] permissions) {
        // A null activity or an empty permission array is reported as granted.
        if (mActivity == null
                || permissions == null || permissions.length == 0) {
            return true;
        }
        boolean granted = true;
        for (String permission : permissions) {
            // Once one permission is denied, && skips the check for the rest.
            granted = granted && ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }


    /**
     * Builds a new SimpleDateFormat on each call, with the default locale and time zone. str is a
     * pattern such as "yyyy-MM-dd", and an invalid pattern throws IllegalArgumentException.
     */
    public static String formatDate(long longOfTime, String str) {
        SimpleDateFormat format = new SimpleDateFormat(str);
        return format.format(new Date(longOfTime));
    }

}
