/*
 * Checks the screens that seed user 1 uses once logged in: profile, address, messages, shares,
 * family invites and the common dialog. Each test runs against an ApiServer started for it. setUp
 * logs in by phone and code, fetches user info and backend config, and grants storage permissions,
 * so every test begins with relations loaded and pickers allowed. Screens are reached through
 * Router or clicks and then built from the queued intent by started. Picker results are injected
 * with pickPicture or by passing on the city picker's own result. Results are confirmed both in
 * the server store and in the next screen that reads them back.
 */
package com.alvilia.ubabe.mine;

import static com.alvilia.ubabe.login.LoginSessionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alvilia.ubabe.app000005.common.CommonDialogActivity;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ActivityStack;
import com.alvilia.ubabe.core.helper.DisplayUtils;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;
import com.alvilia.ubabe.core.helper.registration.ConfigInfo;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.message.SysMsgManager;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.core.widget.citypicker.CityPickerDialogActivity;
import com.alvilia.ubabe.home.DaKaListActivity2;
import com.alvilia.ubabe.home.HomeActivity;
import com.alvilia.ubabe.home.fragment.QAFragment;
import com.alvilia.ubabe.login.ConfirmProfileActivity;
import com.alvilia.ubabe.login.EditProfileActivity;
import com.alvilia.ubabe.mine.event.BooleanHolder;
import com.alvilia.ubabe.mine.bean.MessageListBean;
import com.alvilia.ubabe.mine.myshare.MyShareActivity;
import com.alvilia.ubabe.mine.myshare.UploadSharePicActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import apiserver.ApiServer;
import de.greenrobot.event.EventBus;
import platform.http.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile, family, address, messages, shares and the common dialog of a logged-in user (seed user 1). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * A server for each test; tests read its store tables (users, babes, shares, files, red_dots,
     * config) to check what the app saved.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // screens of earlier tests would answer this login with config fetches of their own
        ActivityStack.finishAll();
        server = ApiServer.start(0);
        UserSession.getInstance().load();
        // Logs in as seed user 1 by its phone.
        login("13800000001");
        // Backend config is awaited here so that relation names exist before any picker lists
        // them.
        AppSessionTracker.fetchBackendConfig();
        await(() -> AuthorityManager.getInstance().relations != null);
        // Granting storage permissions up front lets the picture pickers run without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs out first, so a test can switch users partway through. The code put into the store is
     * the one the server then accepts for that phone. Waiting on a non-empty user name makes the
     * fetched profile available before the caller continues.
     */
    void login(String phone) throws Exception {
        UserSession.getInstance().logout();
        server.store.smsCodes.put(phone, "1234");
        UserSession.getInstance().loginByPhone(null, phone, "1234");
        await(() -> UserSession.getInstance().isLoggedIn());
        AppSessionTracker.fetchUserInfo();
        await(() -> UserSession.getInstance().getUserInfo().userName.length() > 0);
    }

    /** The activity of that type that a route or a click started (others started are skipped), set up. */
    static <T extends Activity> T started(Class<T> type) throws InterruptedException {
        // A one-slot array lets the lambda hand its match out, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains the queue on each pass: intents of other types are consumed and dropped, so a
            // later started call cannot find them.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Builds and resumes the matched activity from its intent, so the extras set by the
        // starter are present.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    static void pick(AlertDialog dialog, int item) {
        // Clicks the list item at that index, then runs the looper so the dialog's listener has
        // updated the screen before the caller checks it.
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        // Searches from the decor view, which holds the whole window rather than only the content
        // layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hands the picker's answer (one picture of the given size) back to the activity that asked. */
    static void pickPicture(Activity activity, int width, int height) throws Exception {
        // Takes the pending startActivityForResult request; the answer must be returned under that
        // same intent for the activity to match it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = File.createTempFile("pick", ".png");
        // Writes a real all-black PNG of the requested size, so any width and height read from the
        // file are known.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        MediaInfo media = new MediaInfo.Builder().withPath(file.getPath()).withFolder(file.getPath())
                .withMediaType(MediaType.TYPE_IMAGE).build();
        ArrayList<MediaInfo> picked = new ArrayList<>();
        picked.add(media);
        // The picked list is sent back under the EXTRA_picked_media_list key, as a successful
        // result.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_picked_media_list", picked));
    }

    @Test
    public void profileIsEditedSavedAndShownOnTheMineTab() throws Exception {
        // Routes from the application context rather than from an activity; started then finds the
        // profile screen among whatever was launched.
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://personalCenter");
        PersonalProfileActivity profile = started(PersonalProfileActivity.class);
        EditText name = profile.findViewById(R.id.et_baby_name);
        assertEquals("小蓝", name.getText().toString());
        assertEquals("妈妈", text(profile, R.id.tv_baby_parent));

        // An empty baby name fails the local check: the toast shows and the screen stays open.
        name.setText("");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写全部资料", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());

        name.setText("小明");
        profile.findViewById(R.id.tv_baby_sex).performClick();
        // Dialog items map to stored values by index plus one: sex item 0 is saved as gender 1,
        // grade item 5 as grade 6, and parent item 0 as the father relation.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        profile.findViewById(R.id.tv_baby_grade).performClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 5);
        assertEquals("小学三年级", text(profile, R.id.tv_baby_grade));
        profile.findViewById(R.id.tv_baby_parent).performClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        // Counts the stored files so that the avatar upload can be recognised as the next one,
        // numbered filesBefore + 1.
        int filesBefore = server.store.files.size();
        profile.findViewById(R.id.Avatar).performClick();
        pickPicture(profile, 8, 8);
        // Waits for both the stored file and an idle HTTP dispatcher, so that no upload callback
        // is still in flight; the idle call that follows delivers what was posted.
        await(() -> server.store.files.size() == filesBefore + 1
                && HttpClient.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Save sends the name, gender, grade and relation; the screen finishes on success.
        profile.findViewById(R.id.btn_save).performClick();
        await(profile::isFinishing);
        JSONObject babe = server.store.find("babes", "user_id", "1");
        assertEquals("小明", babe.getString("babe_name"));
        assertEquals(1, babe.getIntValue("babe_gender"));
        assertEquals(6, babe.getIntValue("babe_grade"));
        assertEquals("爸爸", babe.getString("relation"));
        // The user's image URL ends with the new file's number, e.g. /files/5.png when four files
        // existed before.
        assertTrue(server.store.find("users", "user_id", "1").getString("user_img").endsWith("/files/" + (filesBefore + 1) + ".png"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_radio_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new Home reads the edited profile: the baby's name plus the relation forms the user
        // name, and the grade shows in the height field.
        await(() -> text(home, R.id.user_name_text_view).equals("小明爸爸"));
        assertEquals("小学三年级", text(home, R.id.height_text_view));
    }

    @Test
    public void addressIsSavedWithAnAreaFromThePicker() throws Exception {
        SetAddrActivity address = Robolectric.buildActivity(SetAddrActivity.class).setup().get();
        // the saved address is loaded first and fills the form
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) address.findViewById(R.id.et_name)).setText("王芳");
        // The saved address has been loaded, so this save is refused by the form's own check.
        address.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写全部资料", ShadowToast.getTextOfLatestToast());

        ((EditText) address.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) address.findViewById(R.id.et_addr)).setText("中关村大街1号");
        address.findViewById(R.id.tv_area).performClick();
        // The area field asks the city picker for a result; the picker is built here from that
        // request intent.
        Intent request = shadowOf(address).getNextStartedActivityForResult().intent;
        CityPickerDialogActivity picker = Robolectric.buildActivity(CityPickerDialogActivity.class, request).setup().get();
        ListView provinces = picker.findViewById(R.id.province_list);
        ListView cities = picker.findViewById(R.id.city_list);
        ListView districts = picker.findViewById(R.id.district_list);
        assertEquals("北京市", provinces.getItemAtPosition(0));
        // Province 0, then city 0, then district 5. The picker finishes once a district is chosen,
        // and its result is passed back to the address screen by hand.
        provinces.performItemClick(null, 0, 0);
        cities.performItemClick(null, 0, 0);
        assertEquals("海淀区", districts.getItemAtPosition(5));
        districts.performItemClick(null, 5, 5);
        assertTrue(picker.isFinishing());
        shadowOf(address).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The area label joins province, city and district with spaces.
        assertEquals("北京市 市辖区 海淀区", text(address, R.id.tv_area));

        address.findViewById(R.id.btn_save).performClick();
        await(address::isFinishing);
        // A second screen reloads the address from the server, which shows the fields were saved
        // and not just kept on screen.
        SetAddrActivity again = Robolectric.buildActivity(SetAddrActivity.class).setup().get();
        await(() -> text(again, R.id.et_name).equals("王芳"));
        assertEquals("北京市 市辖区 海淀区", text(again, R.id.tv_area));
        assertEquals("中关村大街1号", text(again, R.id.et_addr));
    }

    @Test
    public void messagesOpenAndClearTheRedDot() throws Exception {
        // a new message: the red dot's time is later than any earlier click
        server.store.find("red_dots", "user_id", "1").put("timestamp", System.currentTimeMillis());
        // The frontend config answer turns the newer timestamp into an unread dot.
        AppSessionTracker.fetchFrontendConfig();
        await(() -> SysMsgManager.getInstance().message.hasUnread());
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://messages");
        // Opening the list clears the dot at once; the list fills later with two seed messages.
        MessageActivity messages = started(MessageActivity.class);
        assertFalse(SysMsgManager.getInstance().message.hasUnread());
        ListView list = messages.findViewById(R.id.message_list);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("课程提醒", ((MessageListBean.MessageItem) list.getItemAtPosition(0)).title);
        // read stays read on the next config
        SysMsgManager.getInstance().message = new ConfigInfo.RedDot();
        AppSessionTracker.fetchFrontendConfig();
        // A fresh RedDot has timestamp 0, so a positive timestamp marks the arrival of the config
        // answer; the dot must stay read even though the manager's dot was replaced.
        await(() -> SysMsgManager.getInstance().message.timestamp > 0);
        assertFalse(SysMsgManager.getInstance().message.hasUnread());
    }

    @Test
    public void sharesPageAndAnUploadedPictureAppears() throws Exception {
        // Ten pending shares for user 1 fill one page; with the shares already seeded, the server
        // then holds twelve.
        for (int i = 0; i < 10; i++) {
            JSONObject share = new JSONObject();
            share.put("user_id", "1");
            share.put("status", 0);
            server.store.insert("shares", "id", share);
        }
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://myShare");
        MyShareActivity shares = started(MyShareActivity.class);
        ListView list = shares.findViewById(R.id.my_share_lv);
        // header, title, one page of ten, foot
        await(() -> list.getAdapter().getCount() == 13);
        // onLoadMore appends the second page of two shares, giving 15 rows; row 12 is then the
        // eleventh share, which carries a rejection reason.
        shares.onLoadMore();
        await(() -> list.getAdapter().getCount() == 15);
        assertEquals("未通过原因：截图不完整", text(list.getAdapter().getView(12, null, list), R.id.item_my_share_content_reason));

        // The upload button in the header row starts the upload screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_my_share_upload_pic_btn).performClick();
        UploadSharePicActivity upload = started(UploadSharePicActivity.class);
        upload.findViewById(R.id.upload_share_pic_img).performClick();
        // A 30 by 20 picture; its size is stored with the new share as img_width and img_height.
        pickPicture(upload, 30, 20);
        upload.findViewById(R.id.upload_share_pic_ok_btn).performClick();
        await(upload::isFinishing);
        // After the upload the list reloads to its first page, 13 rows again. The header counts 13
        // shares, and row 2, the first share, is the new one under review.
        await(() -> list.getAdapter().getCount() == 13);
        JSONObject added = server.store.find("shares", "id", "13");
        assertEquals(30, added.getIntValue("img_width"));
        assertEquals(20, added.getIntValue("img_height"));
        assertEquals("13", text(list.getAdapter().getView(0, null, list), R.id.item_my_share_header_pic_count));
        assertEquals("审核中", text(list.getAdapter().getView(2, null, list), R.id.item_my_share_content_status));
    }

    @Test
    public void invitedFamilyCreatesAndConfirmsTheProfile() throws Exception {
        // 我的打卡 heads its list with the family header
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://dakaList");
        // Row 0 of the list is the family header, with the baby's name and the invite button.
        ListView list = started(DaKaListActivity2.class).findViewById(R.id.home_list_view);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("小蓝", text(header, R.id.nick_name_text_view));
        header.findViewById(R.id.invite_button).performClick();
        InviteHomeMemberActivity invite = started(InviteHomeMemberActivity.class);
        ((EditText) invite.findViewById(R.id.invite_phone)).setText("13900000002");
        // A phone alone is refused; choosing relation item 0 completes the form, and the invite is
        // then sent.
        invite.findViewById(R.id.invite_submit).performClick();
        assertEquals("请填写全部资料", ShadowToast.getTextOfLatestToast());
        invite.findViewById(R.id.invite_relation).performClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        invite.findViewById(R.id.invite_submit).performClick();
        await(invite::isFinishing);

        // the invited phone logs in as a new user: its profile page opens with the family's baby
        login("13900000002");
        // Building Home for the new user sets off its redirect to the profile editor, which
        // started picks up.
        Robolectric.buildActivity(HomeActivity.class).setup();
        EditProfileActivity edit = started(EditProfileActivity.class);
        assertEquals("小蓝", text(edit, R.id.et_baby_name));
        // The baby belongs to the inviting family, so its name is shown but locked and its grade
        // is prefilled.
        assertFalse(edit.findViewById(R.id.et_baby_name).isEnabled());
        assertEquals("小学一年级", text(edit, R.id.tv_baby_grade));
        edit.findViewById(R.id.btn_save).performClick();
        // Only the relation is missing, so save is refused until a relation is picked.
        assertEquals("请填写全部资料", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.tv_baby_parent).performClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        edit.findViewById(R.id.btn_save).performClick();
        await(edit::isFinishing);
        String userId = UserSession.getInstance().getUserId();
        // The new user gets a babe row of its own, linked to baby id 1 and holding the relation
        // just picked.
        assertEquals("爸爸", server.store.find("babes", "user_id", userId).getString("relation"));
        assertEquals("1", server.store.find("babes", "user_id", userId).getString("babe_id"));

        // After the save, the confirm screen opens and sums up the baby and the chosen relation;
        // confirming leads to Home.
        ConfirmProfileActivity confirm = started(ConfirmProfileActivity.class);
        await(() -> text(confirm, R.id.confirm_summary).contains("小蓝"));
        assertTrue(text(confirm, R.id.confirm_summary).contains("您是孩子的：爸爸"));
        confirm.findViewById(R.id.confirm_ok).performClick();
        started(HomeActivity.class);
        assertTrue(confirm.isFinishing());
    }

    /** Collects the common dialog's answers from the event bus. */
    public static class Answers {
        /**
         * EventBus fills this on the main thread: it calls onEventMainThread, by its naming
         * convention, for each BooleanHolder posted.
         */
        public final List<Boolean> values = new ArrayList<>();

        public void onEventMainThread(BooleanHolder answer) {
            values.add(answer.value);
        }
    }

    @Test
    public void commonDialogRoutesItsSchemaAndQaShowsTheImages() throws Exception {
        // The title is HTML and shows as plain text once parsed. No text is given for a no button,
        // so that button and its divider are hidden.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonDialogActivity.class)
                .putExtra("title", "<b>新消息</b>").putExtra("content", "去看看吧")
                .putExtra("yesText", "查看").putExtra("yesSchema", "ubabe://messages");
        CommonDialogActivity dialog = Robolectric.buildActivity(CommonDialogActivity.class, intent).setup().get();
        assertEquals("新消息", text(dialog, R.id.tv_title));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_no).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.v_split).getVisibility());
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        // Two clicks yield one answer: the list ends as a single true, so the second click posts
        // nothing.
        dialog.findViewById(R.id.tv_yes).performClick();
        dialog.findViewById(R.id.tv_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(answers);
        // The yes schema routes to the messages screen.
        started(MessageActivity.class);
        assertEquals(Collections.singletonList(true), answers.values);
        assertTrue(dialog.isFinishing());

        // Appends a 300 by 600 image to the seeded QA config, so the next backend config carries
        // one QA image.
        JSONObject image = new JSONObject();
        image.put("url", server.getUrl() + "/files/qa.png");
        image.put("width", 300);
        image.put("height", 600);
        server.store.list("config").getJSONObject(0).getJSONObject("babe_qa").getJSONArray("imgs").add(image);
        AppSessionTracker.fetchBackendConfig();
        await(() -> AuthorityManager.getInstance().qaImages.size() == 1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QAFragment()).commitNow();
        ListView list = host.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        // The row keeps the image's aspect: screen width times 600/300, that is, twice the width.
        assertEquals(DisplayUtils.getScreenWidth(host) * 2, list.getAdapter().getView(0, null, list).getLayoutParams().height);
    }
}
