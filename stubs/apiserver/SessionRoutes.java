package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

/**
 * Session paths of the API replacement: /userinfo/index (the user and the baby of the token's
 * user), /config/frontend (red dots, and the profile page forced on a user without a baby),
 * /config/backend (the server-side settings, seeded in session.json) and /push/bind (the device's
 * push binding, one row per cuid).
 */
class SessionRoutes {

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("session.json");
        server.route("/userinfo/index", true, request -> {
            JSONObject result = new JSONObject();
            result.put("user", UserRoutes.userInfo(request.user));
            result.put("babe", babe(store, request.userId()));
            return result;
        });
        server.route("/config/frontend", false, request -> {
            JSONObject result = new JSONObject();
            JSONArray redDots = new JSONArray();
            if (request.user != null) {
                redDots.addAll(store.where("red_dots", "user_id", request.userId()));
            }
            result.put("redDots", redDots);
            boolean noBabe = request.user != null && store.find("babes", "user_id", request.userId()) == null;
            result.put("force_page_schema", noBabe ? ProfileRoutes.createProfileSchema(store, request.user) : "");
            return result;
        });
        server.route("/config/backend", false, request -> {
            JSONObject config = (JSONObject) store.list("config").getJSONObject(0).clone();
            JSONObject h5 = new JSONObject();
            for (String page : new String[]{"user_service_terms", "pay", "about_us", "privacy_policy", "service_info"}) {
                h5.put(page, server.getUrl() + "/h5/" + page);
            }
            config.put("h5_url_info", h5);
            return config;
        });
        server.route("/push/bind", false, request -> {
            String cuid = request.get("cuid");
            JSONObject binding = store.find("push_bindings", "cuid", cuid);
            if (binding == null) {
                binding = new JSONObject();
                binding.put("cuid", cuid);
                store.insert("push_bindings", "id", binding);
            }
            binding.put("user_id", request.userId());
            binding.put("device_type", request.get("device_type"));
            binding.put("bind_type", request.get("bind_type"));
            binding.put("apns_token", request.get("apns_token"));
            return new JSONObject();
        });
    }

    /** The BabeInfo fields of the user's baby, the age counted from the birthday; empty without one. */
    static JSONObject babe(Store store, String userId) {
        JSONObject babe = store.find("babes", "user_id", userId);
        if (babe == null) {
            return new JSONObject();
        }
        babe = (JSONObject) babe.clone();
        try {
            babe.put("babe_age", Period.between(LocalDate.parse(babe.getString("babe_birthday"), DateTimeFormatter.ofPattern("y-M-d")), LocalDate.now()).getYears() + "岁");
        } catch (RuntimeException e) {
            babe.put("babe_age", "");
        }
        return babe;
    }
}
