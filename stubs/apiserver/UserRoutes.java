package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/**
 * Login paths of the API replacement: /user/send_code (the SMS gateway's part: the code is kept in
 * Store.smsCodes and printed), /user/phone_login (finds or creates the user by phone) and
 * /user/normal_login (phone and the password's MD5 as UserSession sends it) and /user/third_login
 * (finds or creates the user by the WeChat openid).
 */
class UserRoutes {

    private static final Random RANDOM = new Random();

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("user.json");
        server.route("/user/send_code", false, request -> {
            String phone = request.require("phone", "请输入手机号");
            String code = String.format("%04d", RANDOM.nextInt(10000));
            store.smsCodes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return new JSONObject();
        });
        server.route("/user/phone_login", false, request -> {
            String phone = request.require("phone", "请输入手机号");
            String code = request.require("code", "请输入验证码");
            if (!code.equals(store.smsCodes.get(phone))) {
                throw new ApiServer.ApiException("验证码错误");
            }
            store.smsCodes.remove(phone);
            JSONObject user = store.find("users", "phone", phone);
            if (user == null) {
                user = new JSONObject();
                user.put("phone", phone);
                user.put("user_name", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
                user.put("user_img", "");
                store.insert("users", "user_id", user);
            }
            return login(store, user);
        });
        server.route("/user/normal_login", false, request -> {
            JSONObject user = store.find("users", "phone", request.require("phone", "请输入手机号"));
            if (user == null || !request.require("password", "请输入密码").equals(user.getString("password"))) {
                throw new ApiServer.ApiException("手机号或密码错误");
            }
            return login(store, user);
        });
        server.route("/user/third_login", false, request -> {
            String openId = request.require("openid", "微信授权失败");
            JSONObject user = store.find("users", "openid", openId);
            if (user == null) {
                user = new JSONObject();
                user.put("openid", openId);
                user.put("unionid", request.get("unionid"));
                user.put("user_name", request.get("nick_name"));
                user.put("user_img", request.get("user_img"));
                store.insert("users", "user_id", user);
            }
            return login(store, user);
        });
    }

    /** The LoginResult envelope data: a new token and the user's info. */
    static JSONObject login(Store store, JSONObject user) {
        JSONObject result = new JSONObject();
        result.put("authorization", store.issueToken(user));
        result.put("user_info", userInfo(user));
        return result;
    }

    /** The UserInfo fields of a user row. */
    static JSONObject userInfo(JSONObject user) {
        JSONObject info = new JSONObject();
        for (String key : new String[]{"user_id", "user_name", "user_img", "entry_form_schema", "soon_coupon_text", "camp_num"}) {
            if (user.containsKey(key)) {
                info.put(key, user.get(key));
            }
        }
        return info;
    }
}
