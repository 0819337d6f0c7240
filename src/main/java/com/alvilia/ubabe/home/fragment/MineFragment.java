/*
 * Builds the personal tab. onCreateView inflates the layout, wires the click targets, and binds
 * the header and coupon text from the UserSession singleton. It then registers with EventBus, so
 * later events can refresh the screen. A LoginEvent updates the logged-in look and calls
 * AppSessionTracker.fetchUserInfo. A UserInfoUpdatedEvent rebinds the header, the coupon text and
 * the enrolment row. onClick maps each view id to an activity, a Router URI or a tab switch on
 * HomeActivity. Registration in onCreateView pairs with unregistration in onDestroyView, so events
 * arrive only while this fragment's view exists.
 */
package com.alvilia.ubabe.home.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.AppConfig;
import com.alvilia.ubabe.core.WebshellActivity;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.dialog.TipsDialog;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.alvilia.ubabe.core.helper.registration.UserInfoUpdatedEvent;
import com.alvilia.ubabe.core.event.LoginEvent;
import com.alvilia.ubabe.core.view.PersonalInfoHeaderViewHolder1;
import com.alvilia.ubabe.home.ClassRef;
import com.alvilia.ubabe.home.HomeActivity;
import com.alvilia.ubabe.home.HomeFragment;
import com.alvilia.ubabe.mine.CouponActivity;
import com.alvilia.ubabe.mine.MyOrdersActivity2;
import com.alvilia.ubabe.mine.SetAddrActivity;
import com.alvilia.ubabe.mine.SettingActivity;
import com.alvilia.ubabe.mine.checkrecord.CheckRecordListActivity;

public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Created and first bound in initViews. The event handlers rebind it, which relies on
     * initViews having run before registration.
     */
    PersonalInfoHeaderViewHolder1 headerViewHolder = null;

    /**
     * Set in initViews. refreshCouponText returns early while it is still null.
     */
    private TextView couponTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the rootView field because the event handlers and updateLoginState look up child
        // views through it after onCreateView has returned.
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);

        initViews(rootView);

        // Registration comes after initViews, so no event handler can run while headerViewHolder
        // or rootView is still null.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView. A recreated view registers again from a
        // clean state.
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {
        couponTextView = view.findViewById(R.id.soon_coupon_tv);
        view.findViewById(R.id.login_button).setOnClickListener(this);

        // Sets only the initial visibility of the not-logged-in group. Later changes go through
        // updateLoginState, which also switches the background and the status bar flag.
        if (UserSession.getInstance().isLoggedIn()) {
            view.findViewById(R.id.not_login_view_group).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.not_login_view_group).setVisibility(View.VISIBLE);
        }

        headerViewHolder = PersonalInfoHeaderViewHolder1.create(getContext(), view);
        headerViewHolder.bind();

        refreshCouponText();

        view.findViewById(R.id.tv_mine_addr).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_enroll).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_service).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_set).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_order).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_lesson).setOnClickListener(this);
        view.findViewById(R.id.couponLayout).setOnClickListener(this);
        view.findViewById(R.id.wd_daka_card).setOnClickListener(this);
        view.findViewById(R.id.wd_share_card).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_check_record).setOnClickListener(this);
    }

    /**
     * Shows soonCouponText when user info exists and the text is non-empty. Otherwise it sets
     * blank text, so no earlier text stays on screen after a logout or an empty update.
     */
    private void refreshCouponText() {
        if(couponTextView==null)
            return;
        if(UserSession.getInstance().getUserInfo()!=null
                && !TextUtils.isEmpty(UserSession.getInstance().getUserInfo().soonCouponText))
            couponTextView.setText(UserSession.getInstance().getUserInfo().soonCouponText);
        else
            couponTextView.setText("");
    }

    /**
     * Called from onViewCreated. The first button opens AppConfig.getWebUrl and the second opens
     * AppConfig.getPrivacyPolicyUrl, both through Router.h5 with the root view's context. Any
     * exception while wiring, such as a missing view returned as null, is caught and ignored, so
     * the screen still opens. If the second lookup fails after the first listener is set, only the
     * first button works.
     */
    private void initTermsButtons(final View root) {
        try {
            TextView termsButton = root.findViewById(R.id.term_of_service_button);
            TextView termsButton2 = root.findViewById(R.id.term_of_service_button2);
            termsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.h5(root.getContext(), AppConfig.getWebUrl());
                }
            });

            termsButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.h5(root.getContext(), AppConfig.getPrivacyPolicyUrl());
                }
            });
        } catch(Exception e) {

        }
    }

    /**
     * Assigned in onCreateView. Read later by onEventMainThread and updateLoginState.
     */
    private View rootView;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has returned, on the same inflated view.
        initTermsButtons(view);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here, including views that were never wired, do nothing.
        switch (v.getId()) {
            case R.id.login_button:
                Router.route(getActivity(), "ubabe://login");
                break;
            case R.id.couponLayout:
                startActivity(new Intent(getActivity(), CouponActivity.class));
                break;
            case R.id.tv_mine_order:
                startActivity(new Intent(getActivity(), MyOrdersActivity2.class));
                break;
            case R.id.tv_mine_lesson:
                ((HomeActivity)getActivity()).selectTab(1);
                break;
            case R.id.tv_mine_service:
                // WebshellActivity reads the page address from the "url" extra.
                Intent intent = new Intent(getActivity(), WebshellActivity.class);
                intent.putExtra("url", AppConfig.getServiceUrl());
                startActivity(intent);
                break;
            case R.id.tv_mine_set:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.tv_mine_addr:
                startActivity(new Intent(getActivity(), SetAddrActivity.class));
                break;
            case R.id.wd_daka_card:
                Router.route(getActivity(), "ubabe://dakaList");
                break;
            case R.id.tv_mine_enroll:
                // The UserInfoUpdatedEvent handler hides this row when entryFormSchema is empty,
                // so a tap after that handler has run always routes to a non-empty schema.
                Router.route(getActivity(), UserSession.getInstance().getUserInfo().entryFormSchema);
                break;
            case R.id.wd_share_card:
                // Only users with a positive campNum reach the share list. Otherwise a dialog
                // offers enrolment; its OK button hands on a ClassRef for HomeFragment, and cancel
                // adds no action of its own.
                int campNum = UserSession.getInstance().getUserInfo().campNum;
                if(campNum>0)
                    Router.route(getActivity(), "ubabe://myShare");
                else {//未选课的不让跳转
                    TipsDialog dialog = new TipsDialog(getContext());
                    dialog.setTitleAndContent(null,"您还没有课程，先去报名课程吧");
                    dialog.setCancelButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    dialog.setOkButton("报名课程", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new ClassRef(HomeFragment.class));
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.tv_mine_check_record:
                startActivity(new Intent(getContext(), CheckRecordListActivity.class));
                break;
        }
    }

    /**
     * EventBus delivers onEventMainThread methods on the main thread, so the view changes here are
     * allowed. updateLoginState runs first. The header is then rebound and its name and birthday
     * views are asked to lay out again, so text of a different length is measured anew.
     */
    public void onEventMainThread(UserInfoUpdatedEvent event) {
        updateLoginState();
        headerViewHolder.bind();
        refreshCouponText();
        headerViewHolder.userNameTextView.requestLayout();
        headerViewHolder.birthdayTextView.requestLayout();

        // The separator and the enrolment row are hidden or shown together. A null or empty schema
        // hides both.
        if(TextUtils.isEmpty(UserSession.getInstance().getUserInfo().entryFormSchema)) {
            rootView.findViewById(R.id.sep_mine_enroll).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_mine_enroll).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.sep_mine_enroll).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_mine_enroll).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the visible login state at once. The header and coupon text wait until a
     * UserInfoUpdatedEvent arrives after fetchUserInfo.
     */
    public void onEventMainThread(LoginEvent event) {
        updateLoginState();
        AppSessionTracker.fetchUserInfo();
    }

    private void updateLoginState() {
        // getActivity and getResources need the fragment to be attached. When it is detached the
        // whole update is skipped.
        if (!isAdded())
            return;
        if (UserSession.getInstance().isLoggedIn()) {
            // Logged in: the mine_background drawable on the activity's root_view, with the
            // light-status-bar flag cleared. Logged out: a plain white background, with the flag
            // set. The flag exists only from API 23 (M), hence the version checks.
            getActivity().findViewById(R.id.root_view).setBackgroundResource(R.drawable.mine_background);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getActivity().getWindow();
                // The AND with the inverted flag clears only the light-status-bar bit and keeps
                // every other system UI flag already set.
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            rootView.findViewById(R.id.not_login_view_group).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.root_view).setBackgroundColor(getResources().getColor(R.color.rgb_ffffff));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //设置status bar文字字体颜色
                // 黑色字体
                Window window = getActivity().getWindow();
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            rootView.findViewById(R.id.not_login_view_group).setVisibility(View.VISIBLE);
        }
    }
}
