/*
 * Process-wide singleton holding the login token, the user id and cached user and child profiles.
 * load restores the token and id from PrefsHelper and creates empty profile objects. setUserInfo
 * and setBabeInfo copy into those objects, so load or logout must run before either setter. Each
 * login path (password, phone code, WeChat through ShareHelper) posts to its endpoint and toggles
 * the BaseActivity loading indicator. On success it stores the token and id, persists them with
 * saveSession, and posts a LoginEvent. logout resets everything and persists the empty values.
 */
package com.alvilia.ubabe.core.helper.login;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.event.LoginEvent;
import com.alvilia.ubabe.core.helper.PrefsHelper;
import com.alvilia.ubabe.core.helper.ShareHelper;
import com.alvilia.ubabe.core.helper.ToastHelper;
import com.alvilia.ubabe.core.helper.registration.ApiCallback;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import platform.http.util.DigestUtil;

import java.util.HashMap;
import java.util.Map;

public class UserSession {

    /**
     * Preference keys shared by saveSession and load. Renaming them means load no longer finds
     * sessions stored under the old keys.
     */
    private static final String AUTHORIZATION_KEY = "authorization";
    private static final String USER_ID_KEY = "user_id";
    private static final UserSession INSTANCE = new UserSession();

    /**
     * Only the emptiness of the token decides isLoggedIn. It is empty after logout or when no
     * session was stored.
     */
    private String token;
    private String userId;

    /**
     * Null until load or logout runs. The setters copy into these objects field by field, so
     * references already taken from the getters see later updates.
     */
    private UserInfo userInfo;
    private BabeInfo babeInfo;

    private UserSession() {

    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    private void saveSession() {
        // Persists both values and then notifies AppSessionTracker. Every path that changes the
        // token or id ends here.
        PrefsHelper.putString(AUTHORIZATION_KEY, token);
        PrefsHelper.putString(USER_ID_KEY, userId);
        AppSessionTracker.onSessionChanged();
    }

    public String getUserId() {
        return userId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void load() {
        // Missing preferences read as empty, so a fresh install starts logged out.
        this.token = PrefsHelper.getString(AUTHORIZATION_KEY, "");
        this.userId = PrefsHelper.getString(USER_ID_KEY, "");
        // The profiles are not persisted, so they start empty on each load until the setters fill
        // them.
        this.userInfo = new UserInfo();
        this.babeInfo = new BabeInfo();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(token);
    }

    public void logout() {
        this.token = "";
        this.userId = "";
        this.userInfo = new UserInfo();
        this.babeInfo = new BabeInfo();
        // Writing empty values overwrites the stored session, so the next load is logged out as
        // well.
        saveSession();
    }

    public String getToken() {
        return token;
    }

    public void loginByPassword(Activity activity, String phone, String password) {
        // Only a BaseActivity gets the loading indicator. Any other Activity proceeds without one.
        if (BaseActivity.class.isInstance(activity)) {
            ((BaseActivity) activity).showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The password goes through DigestUtil.encode before sending, while the phone number is
        // sent as given.
        params.put("password", DigestUtil.encode(password));
        new ApiRequest("/user/normal_login")
                .post(params, new ApiCallback<LoginResult>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The spinner is hidden once the response has been handled.
                        if (BaseActivity.class.isInstance(activity)) {
                            ((BaseActivity) activity).hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull LoginResult result) {
                        // A null authorization makes the token null, and isLoggedIn then stays
                        // false.
                        token = result.authorization;
                        // A missing userInfo or userId leaves the id empty rather than null. The
                        // cached profile is not touched here.
                        userId = result.userInfo != null && result.userInfo.userId != null ? result.userInfo.userId : "";
                        // The session is persisted before LoginEvent is posted, so subscribers
                        // already see the new token and id.
                        saveSession();

                        // 发送登录成功事件
                        de.greenrobot.event.EventBus.getDefault().post(new LoginEvent());

                    }
                });
    }

    public void setUserInfo(UserInfo userInfo) {
        // Copies into the existing object instead of replacing it. The argument must be non-null,
        // and load or logout must have run first.
        this.userInfo.userId = userInfo.userId;
        this.userInfo.userName = userInfo.userName;
        this.userInfo.userImg = userInfo.userImg;
        this.userInfo.entryFormSchema = userInfo.entryFormSchema;
        this.userInfo.soonCouponText = userInfo.soonCouponText;
        this.userInfo.campNum = userInfo.campNum;
    }

    public BabeInfo getBabeInfo() {
        return babeInfo;
    }

    public void setBabeInfo(BabeInfo babeInfo) {
        // Copies the fields one by one under the same rules as setUserInfo.
        this.babeInfo.id = babeInfo.id;
        this.babeInfo.name = babeInfo.name;
        this.babeInfo.nickName = babeInfo.nickName;
        this.babeInfo.gender = babeInfo.gender;
        this.babeInfo.grade = babeInfo.grade;
        this.babeInfo.birthday = babeInfo.birthday;
        this.babeInfo.img = babeInfo.img;
        this.babeInfo.relation = babeInfo.relation;
        this.babeInfo.age = babeInfo.age;
        this.babeInfo.heightStandard = babeInfo.heightStandard;
        this.babeInfo.weightStandard = babeInfo.weightStandard;
    }

    public void loginByWeixin(final Activity activity) {
        // ShareHelper runs the WeChat authorization. On failure a toast is shown and no request is
        // made to the server.
        ShareHelper.getInstance().loginWeixin(activity, new ShareHelper.LoginCallback() {
            @Override
            public void onFailure() {
                ToastHelper.toast("登录失败");
            }

            @Override
            public void onSuccess() {
                // After authorization succeeds, the WeChat identity and profile are read from
                // ShareHelper's stored preferences and forwarded as read.
                String openId = ShareHelper.getInstance().getPreference(activity, "weixin_openid");
                String unionId = ShareHelper.getInstance().getPreference(activity, "weixin_unionid");
                String userImg = ShareHelper.getInstance().getPreference(activity, "weixin_headimgurl");
                String nickName = ShareHelper.getInstance().getPreference(activity, "weixin_nickname");
                thirdPartyLogin(activity, "weixin", openId, unionId, userImg, nickName);
            }
        });
    }

    private void thirdPartyLogin(final Activity activity, final String source, String openId, String unionId, String userImg, String nickName) {
        if (BaseActivity.class.isInstance(activity)) {
            ((BaseActivity) activity).showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("user_img", userImg);
        params.put("nick_name", nickName);
        // Success is handled exactly as in the password login: store, persist, then post
        // LoginEvent.
        new ApiRequest("/user/third_login")
                .post(params, new ApiCallback<LoginResult>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (BaseActivity.class.isInstance(activity)) {
                            ((BaseActivity) activity).hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull LoginResult result) {
                        token = result.authorization;
                        userId = result.userInfo != null && result.userInfo.userId != null ? result.userInfo.userId : "";
                        saveSession();

                        // 发送登录成功事件
                        de.greenrobot.event.EventBus.getDefault().post(new LoginEvent());

                    }
                });
    }

    public void loginByPhone(final Activity activity, String phone, String verifyCode) {
        if (BaseActivity.class.isInstance(activity)) {
            ((BaseActivity) activity).showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The verification code is sent unchanged, unlike the password, which is encoded.
        params.put("code", verifyCode);
        new ApiRequest("/user/phone_login")
                .post(params, new ApiCallback<LoginResult>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (BaseActivity.class.isInstance(activity)) {
                            ((BaseActivity) activity).hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull LoginResult result) {
                        token = result.authorization;
                        userId = result.userInfo != null && result.userInfo.userId != null ? result.userInfo.userId : "";
                        saveSession();

                        // 发送登录成功事件
                        de.greenrobot.event.EventBus.getDefault().post(new LoginEvent());

                    }
                });
    }
}
