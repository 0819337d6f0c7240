package com.alvilia.ubabe.core.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.AppConfig;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.WebshellActivity;
import com.alvilia.ubabe.core.helper.pay.PayManager;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.daka.daka.DakaActivity;
import com.alvilia.ubabe.daka.detail.DakaDetailActivity;
import com.alvilia.ubabe.home.DaKaListActivity2;
import com.alvilia.ubabe.home.HomeActivity;
import com.alvilia.ubabe.lessondetail.LessonDetailActivity;
import com.alvilia.ubabe.lessonintro.LessonIntroductionActivity;
import com.alvilia.ubabe.lessonintro.OrderDetailActivity;
import com.alvilia.ubabe.lessonlist.LessonListActivity;
import com.alvilia.ubabe.login.ConfirmProfileActivity;
import com.alvilia.ubabe.login.EditProfileActivity;
import com.alvilia.ubabe.login.PhoneLoginActivity;
import com.alvilia.ubabe.mine.InviteHomeMemberActivity;
import com.alvilia.ubabe.mine.MessageActivity;
import com.alvilia.ubabe.mine.MyOrdersActivity2;
import com.alvilia.ubabe.mine.PersonalProfileActivity;
import com.alvilia.ubabe.mine.myshare.MyShareActivity;
import com.alvilia.ubabe.mine.myshare.UploadSharePicActivity;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Router {
    private Router() {
    }

    public static synchronized void route(Context context, String url) {

        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            URI uri = new URI(url);
            // Other schemes are ignored without feedback, unlike unknown route names, which reach
            // the catch block and show the unsupported message.
            if (!"ubabe".equals(uri.getScheme())) {
                return;
            }
            // the authority names the private route method to call
            Method method = Router.class.getDeclaredMethod(uri.getAuthority(), Context.class, Map.class);

            // Handlers are static, so the receiver argument plays no part. An exception thrown
            // inside a handler arrives wrapped and also ends in the toast below.
            method.invoke(Router.class, context, getQuery(uri));

            // Written only after a handler returns normally, so while a handler runs this still
            // holds the previous route's authority, which is what confirmProfile compares against.
            lastAuthority = uri.getAuthority();
        } catch (Exception e) {
            e.printStackTrace();
            unsupported(context);
        }

    }

    /**
     * Splits the raw query on '&' and each pair on its first '=', decoding only the value as
     * UTF-8. For example, a=1&b=x%20y&c gives {a=1, b=x y, c=""}. A URI with no query gives an
     * empty map.
     */
    public static Map<String, String> getQuery(URI uri) {
        Map<String, String> queryMap = new HashMap<>();

        String query = uri.getRawQuery();
        if (query != null) {
            String[] pairs = query.split("&");

            for (String pair : pairs) {
                // The limit of 2 keeps later '=' signs in the value, so u=a=b gives u -> "a=b".
                String[] kv = pair.split("=", 2);
                try {
                    // Keys stay undecoded, and a repeated key keeps its last value because put
                    // overwrites.
                    queryMap.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "utf-8") : "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return queryMap;
    }


    /**
     * Records a version string on handler methods; route does not read it when choosing a method.
     */
    @Target({ElementType.METHOD})
    public @interface RouteVersion {
        String version() default "";
    }

    @RouteVersion(version = "1.2.1")
    private static void unsupported(Context context) {
        toast(context, context.getString(R.string.unsupported_action));
    }

    @RouteVersion(version = "1.2.1")
    private static void h5(Context context, Map<String, String> params) {
        String url = params.get("url");
        String external = params.get("external");
        h5(context, url, external != null && external.equals("1"));
    }

    @RouteVersion(version = "1.2.1")
    public static void h5(Context context, String url) {
        h5(context, url, false);
    }

    @RouteVersion(version = "1.2.1")
    public static void toast(Context context, String text) {
        // A null or empty text shows nothing rather than an empty toast.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    @RouteVersion(version = "1.2.1")
    private static void toast(Context context, Map<String, String> params) {
        toast(context, params.get("text"));
    }

    @RouteVersion(version = "1.2.1")
    public static void h5(Context context, String url, boolean external) {
        if (!external) {
            // In-app pages go to WebshellActivity through the url extra, while external ones are
            // handed to whatever app answers ACTION_VIEW for the URI.
            Intent intent = new Intent(context, WebshellActivity.class);
            intent.putExtra("url", url);

            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward by removing the
            // activities above it. Most handlers below use the same pair.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @RouteVersion(version = "1.2.1")
    private static void payPage(Context context, Map<String, String> params) {
        String lessonId = params.get("lessonId");
        // Without a lesson the bare pay URL opens. Otherwise the id is form-encoded and appended,
        // so "a b" becomes ?lesson_id=a+b. If encoding fails, no page opens.
        if (TextUtils.isEmpty(lessonId)) {
            h5(context, AppConfig.getPayUrl());
        } else {
            try {
                h5(context, AppConfig.getPayUrl() + "?lesson_id=" + URLEncoder.encode(lessonId, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @RouteVersion(version = "1.2.1")
    private static void createProfile(Context context, Map<String, String> params) {
        String isInvited = params.get("isInvited");
        String babeName = params.get("babeName");
        String gender = params.get("gender");
        String grade = params.get("grade");
        String birthday = params.get("birthday");

        Intent intent = new Intent(context, EditProfileActivity.class);
        // IS_INVITED is an int that is 1 only for the string "1"; a missing value gives 0. The
        // other extras are passed through and may be null.
        intent.putExtra("IS_INVITED", "1".equals(isInvited) ? 1 : 0);
        intent.putExtra("BABE_NAME", babeName);
        intent.putExtra("GENDER", gender);
        intent.putExtra("GRADE", grade);
        intent.putExtra("BIRTHDAY", birthday);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Authority of the last route whose handler completed; it is null until then and is shared by
     * every call.
     */
    private static String lastAuthority = null;

    @RouteVersion(version = "1.2.1")
    private static void confirmProfile(Context context, Map<String, String> params) {
        // When the previous completed route was also confirmProfile, the link does nothing, so the
        // same link followed twice in a row opens the screen only once.
        if ("confirmProfile".equals(lastAuthority)) {
            return;
        }

        Intent intent = new Intent(context, ConfirmProfileActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @RouteVersion(version = "1.2.1")
    private static void login(Context context, Map<String, String> params) {
        // Any current session is ended first, so the login screen always starts signed out.
        if (UserSession.getInstance().isLoggedIn()) {
            UserSession.getInstance().logout();
        }

        Intent intent = new Intent(context, PhoneLoginActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @RouteVersion(version = "1.4.0")
    private static void dakaList(Context context, Map<String, String> unused) {
        Intent intent = new Intent(context, DaKaListActivity2.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @RouteVersion(version = "1.4.0")
    private static void app(Context context, Map<String, String> params) {
        // Any failure with app_uri, such as a missing value or no app to handle it, falls back to
        // android_uri. A second failure is only logged, with no toast.
        try {
            String uri = params.get("app_uri");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                String uri = params.get("android_uri");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @RouteVersion(version = "1.5.0")
    private static void campDetail(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, LessonIntroductionActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("camp_id", params.get("camp_id"));

        context.startActivity(intent);
    }

    @RouteVersion(version = "1.2.1")
    private static void lessonList(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, LessonListActivity.class);
        intent.putExtra("camp_id", params.get("camp_id"));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @RouteVersion(version = "1.2.1")
    private static void lessonDetail(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, LessonDetailActivity.class);
        intent.putExtra("camp_id", params.get("camp_id"));
        intent.putExtra("lesson_id", params.get("lesson_id"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    @RouteVersion(version = "1.3.0")
    private static void tweetDetailPage(Context context, Map<String, String> params) {
        String twitterId = params.get("tweet_id");

        Intent intent = new Intent(context, DakaDetailActivity.class);
        intent.putExtra("tweetId", twitterId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    @RouteVersion(version = "1.3.0")
    private static void tweetAddPage(Context context, Map<String, String> params) {
        String campId = params.get("camp_id");
        String lessonId = params.get("lesson_id");

        Intent intent = new Intent(context, DakaActivity.class);
        intent.putExtra("campId", campId);
        intent.putExtra("lessonId", lessonId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    @RouteVersion(version = "1.2.1")
    private static void personalCenter(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, PersonalProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @RouteVersion(version = "1.2.1")
    private static void messages(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @RouteVersion(version = "1.2.1")
    private static void home(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        // After starting the home screen, the calling activity is finished when the context is an
        // Activity.
        if (Activity.class.isInstance(context)) {
            ((Activity) context).finish();
        }
    }

    @RouteVersion(version = "1.2.1")
    private static void inviteFamily(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, InviteHomeMemberActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @RouteVersion(version = "1.2.1")
    private static void unifiedorder(Context context, Map<String, String> params) {
        // Payment needs a BaseActivity to work from, so calls from any other context return
        // silently.
        if (!BaseActivity.class.isInstance(context)) {
            return;
        }

        BaseActivity activity = (BaseActivity) context;

        String payType = params.get("type");
        String orderId = params.get("goodsId");

        // Type "1" pays through WeChat and "2" through Alipay, with goodsId passed as the order
        // id. Any other type does nothing.
        if ("1".equals(payType)) {
            PayManager.getInstance().payCampWechat(activity, orderId);
        } else if ("2".equals(payType)) {
            PayManager.getInstance().payCampAlipay(activity, orderId);
        }
    }


    @RouteVersion(version = "1.7.0")
    private static void orderDetail(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order_id", params.get("id"));
        context.startActivity(intent);
    }

    @RouteVersion(version = "1.7.0")
    private static void order(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, MyOrdersActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The status parameter is passed on under the extra name my_order_id.
        intent.putExtra("my_order_id", params.get("status"));
        context.startActivity(intent);
    }

    @RouteVersion(version = "1.7.5")
    private static void myShare(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, MyShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @RouteVersion(version = "1.7.5")
    private static void uploadSharePic(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, UploadSharePicActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @RouteVersion(version = "1.6.0")
    public static void zfbd(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, WebshellActivity.class);
        intent.putExtra("url", params.get("url"));
        intent.putExtra("biao_dan", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
