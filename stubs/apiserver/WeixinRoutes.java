package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WeChat's sign-in web API (a sign-in service, not rebuilt), served beside the API
 * replacement so that the app reaches it through the same address setting:
 * /sns/oauth2/access_token turns an authorisation code into an access token and the user's openid,
 * /sns/userinfo answers the profile of a token's user (openid, unionid, nickname, headimgurl; this
 * stand-in has no pictures). Both answer WeChat's plain JSON, errcode and errmsg when refused: a
 * code that is missing or not letters and digits, a grant that is not authorization_code, or a
 * token and openid it did not issue together. The user is worked out from the code: two codes, two
 * users.
 */
class WeixinRoutes {

    static void register(ApiServer server) {
        Map<String, String> openIds = new ConcurrentHashMap<>();
        server.context("/sns/", exchange -> {
            Map<String, String> query = new HashMap<>();
            ApiServer.parseQuery(exchange.getRequestURI().getRawQuery(), query);
            String path = exchange.getRequestURI().getPath();
            String code = query.getOrDefault("code", "");
            String openId = openIds.get(query.getOrDefault("access_token", ""));
            JSONObject answer = new JSONObject(true);
            if (path.equals("/sns/oauth2/access_token") && code.matches("[0-9A-Za-z]+")
                    && "authorization_code".equals(query.get("grant_type"))) {
                // Unlike WeChat, appid and secret go unchecked, a code can be used again and a
                // token never expires.
                String token = UUID.randomUUID().toString().replace("-", "");
                openId = "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                openIds.put(token, openId);
                answer.put("access_token", token);
                answer.put("expires_in", 7200);
                answer.put("openid", openId);
                answer.put("scope", "snsapi_userinfo");
            } else if (path.equals("/sns/userinfo") && openId != null && openId.equals(query.get("openid"))) {
                answer.put("openid", openId);
                answer.put("unionid", "u" + openId.substring(1));
                answer.put("nickname", "微信用户" + openId.substring(1, 7));
                answer.put("headimgurl", "");
            } else {
                answer.put("errcode", path.endsWith("/access_token") ? 40029 : 40001);
                answer.put("errmsg", path.endsWith("/access_token") ? "invalid code" : "invalid credential");
            }
            ApiServer.send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        });
    }
}
