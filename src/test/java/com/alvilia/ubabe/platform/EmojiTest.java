/*
 * Checks that bracketed emoji codes become image spans in a comment row, and that two emoji
 * keyboards, FaceView and the check-in screen's FaceRelativeLayout, page through the shared
 * EmojiManager table and edit an EditText. Views built in code are finished by calling
 * onFinishInflate through reflection, then attached to an activity, and the main looper is idled
 * so pagers create their pages. firstPage finds, among a pager's created children, the grid that
 * begins with the first emoji. The last test empties the shared table before building both
 * keyboards, so it checks them with no emoji pages.
 */
package com.alvilia.ubabe.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.app000005.widget.face.FaceRelativeLayout;
import com.alvilia.ubabe.tweet.TweetComments;
import com.alvilia.ubabe.tweet.ui.CommentViewHolder;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.face.EmojiImageSpan;
import platform.face.EmojiManager;
import platform.face.FaceItem;
import platform.face.FaceView;

/** The emoji table loaded at start, emoji in comment text and the FaceView keyboard. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    @Test
    public void commentShowsItsEmojiCodeAsTheImage() {
        // A plain Activity is enough as the context for inflating the row and building the views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = View.inflate(activity, R.layout.daka_comment_item, null);
        TweetComments.Comment comment = new TweetComments.Comment();
        // Of the two codes only [emoji_3] is in the table; [nope] must stay plain text.
        comment.content = "好[emoji_3]呀[nope]";
        CommentViewHolder.create(activity, row, null).bind(comment);

        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.comments_text_view)).getText();
        EmojiImageSpan[] spans = text.getSpans(0, text.length(), EmojiImageSpan.class);
        assertEquals("an unknown code stays text", 1, spans.length);
        // The span covers the nine characters of "[emoji_3]", from index 1 after the first
        // character up to 10.
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(10, text.getSpanEnd(spans[0]));
        // The image is sized to 8/10 of the drawable's intrinsic width, with integer division as
        // in the check.
        assertEquals(activity.getResources().getDrawable(R.drawable.emoji_3_).getIntrinsicWidth() * 8 / 10,
                spans[0].getDrawable().getBounds().width());
    }

    private static void finishInflate(View view) throws Exception {
        // what inflating a layout that holds the view does
        Method finish = View.class.getDeclaredMethod("onFinishInflate");
        finish.setAccessible(true);
        finish.invoke(view);
    }

    // the grid of the first emoji page
    private static GridView firstPage(ViewPager pager) {
        // a blank page at each end; it opens on the first emoji page
        assertEquals(7, pager.getAdapter().getCount());
        // Seven pages are five emoji pages plus a blank page at each end; item 1 is the first
        // emoji page.
        assertEquals(1, pager.getCurrentItem());
        // A ViewPager holds only the pages it has created, in no set order, so the page is found
        // by its first item's code, not by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof GridView
                    && "[emoji_1]".equals(((FaceItem) ((GridView) page).getItemAtPosition(0)).getCode())) {
                return (GridView) page;
            }
        }
        // Reached when no created page starts with [emoji_1].
        throw new AssertionError("no first page");
    }

    @Test
    public void keyboardInsertsAnEmojiAtTheCursor() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 90 emoji: four full pages and one of ten, 20 cells and a delete cell each
        assertEquals(5, EmojiManager.getInstance().pages.size());
        for (java.util.List<FaceItem> page : EmojiManager.getInstance().pages) {
            // Every page, the partly filled last one included, has 21 items with the delete item
            // at index 20.
            assertEquals(21, page.size());
            assertEquals(platform.face.R.drawable.face_del_icon, page.get(20).getResId());
        }
        LinearLayout root = new LinearLayout(activity);
        EditText edit = new EditText(activity);
        FaceView keyboard = new FaceView(activity, Robolectric.buildAttributeSet().build());
        finishInflate(keyboard);
        root.addView(edit);
        root.addView(keyboard);
        activity.setContentView(root);
        // The keyboard writes its choices into this EditText.
        keyboard.setEditText(edit);
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = firstPage((ViewPager) keyboard.findViewById(platform.face.R.id.vp_contains));
        edit.setText("ab");
        // The cursor sits between "a" and "b", so the emoji goes there rather than at the end.
        edit.setSelection(1);
        // Position 0 holds [emoji_1], so position 4 is [emoji_5].
        grid.performItemClick(null, 4, 4);
        assertEquals("a[emoji_5]b", edit.getText().toString());
        ImageSpan[] spans = edit.getText().getSpans(0, edit.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // The inserted code also carries one ImageSpan starting at the insert point.
        assertEquals(1, edit.getText().getSpanStart(spans[0]));
    }

    // the check-in screen's emoji panel as its layout gives it
    private static FaceRelativeLayout panel(Activity activity) throws Exception {
        FaceRelativeLayout panel = new FaceRelativeLayout(activity);
        EditText edit = new EditText(activity);
        edit.setId(R.id.ed_dis_detail);
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.vp_contains);
        // The other three children carry only the ids the panel looks up.
        View[] children = {edit, pager, new LinearLayout(activity), new View(activity), new View(activity)};
        children[2].setId(R.id.iv_image);
        children[3].setId(R.id.btn_face);
        children[4].setId(R.id.ll_facechoose);
        for (View child : children) {
            panel.addView(child);
        }
        finishInflate(panel);
        return panel;
    }

    @Test
    public void panelOnTheSameTableInsertsAndDeletesAWholeEmoji() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FaceRelativeLayout panel = panel(activity);
        EditText edit = panel.findViewById(R.id.ed_dis_detail);
        ViewPager pager = panel.findViewById(R.id.vp_contains);
        activity.setContentView(panel);
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = firstPage(pager);
        edit.setText("a");
        edit.setSelection(1);
        // Position 1 is [emoji_2].
        grid.performItemClick(null, 1, 1);
        assertEquals("a[emoji_2]", edit.getText().toString());
        // Position 20 is the delete item; it removes the whole nine-character code, not one
        // character.
        grid.performItemClick(null, 20, 20);
        assertEquals("a", edit.getText().toString());
        // With no emoji before the cursor, delete removes one character, leaving the text empty.
        grid.performItemClick(null, 20, 20);
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void keyboardsWithoutEmojiPagesStayOnABlankPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // no emoji table yet when the keyboards inflate: only the two blank pages
        EmojiManager.getInstance().pages.clear();
        FaceView keyboard = new FaceView(activity, Robolectric.buildAttributeSet().build());
        finishInflate(keyboard);
        FaceRelativeLayout panel = panel(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(keyboard);
        root.addView(panel);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        // a swipe back lands on the first blank page
        ViewPager[] pagers = {keyboard.findViewById(platform.face.R.id.vp_contains), panel.findViewById(R.id.vp_contains)};
        for (ViewPager pager : pagers) {
            // With no emoji pages each pager has only its two blank pages.
            assertEquals(2, pager.getAdapter().getCount());
            // Moving to page 0 must stick; it is the first blank page.
            pager.setCurrentItem(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, pager.getCurrentItem());
        }
    }
}
