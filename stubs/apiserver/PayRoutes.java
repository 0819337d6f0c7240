package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Camps for sale, coupons and orders of the API replacement: /camp/detail (a camp's introduction
 * with its price after the user's chosen coupons; a coupon_ids parameter records a new choice),
 * /coupon/my and /coupon/history, /payapp/placeOrder (a new unpaid order for a camp with the
 * chosen coupons) and /order/pay (an unpaid order again), both answering the order to hand to
 * Alipay (type 2) or WeChat (type 1), and /order/list and /order/detail. An order stays unpaid
 * ("1") here: the payment services' confirmation never reaches this replacement.
 */
class PayRoutes {

    static final String UNPAID = "1";
    static final String PAID = "2";
    static final String REFUNDED = "4";
    private static final int PAGE_SIZE = 10;

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("pay.json");
        server.route("/camp/detail", false, request -> {
            JSONObject camp = camp(store, request);
            JSONObject answer = new JSONObject();
            for (String key : new String[]{"camp_id", "name", "intro", "stage"}) {
                answer.put(key, camp.getString(key));
            }
            BigDecimal price = camp.getBigDecimal("price");
            answer.put("price_text", money(price));
            JSONArray coupons = new JSONArray();
            BigDecimal off = BigDecimal.ZERO;
            if (request.user != null) {
                if (request.params.containsKey("coupon_ids")) {
                    chosen(store, request.userId(), request.get("coupon_ids"));
                    JSONObject choice = choice(store, request.userId(), camp.getString("camp_id"));
                    choice.put("coupon_ids", request.get("coupon_ids"));
                }
                List<String> checked = Arrays.asList(choice(store, request.userId(), camp.getString("camp_id")).getString("coupon_ids").split(","));
                for (JSONObject coupon : usable(store, request.userId())) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"id", "type", "name", "money"}) {
                        row.put(key, coupon.getString(key));
                    }
                    row.put("checked", checked.contains(coupon.getString("id")));
                    if (checked.contains(coupon.getString("id"))) {
                        off = off.add(coupon.getBigDecimal("money"));
                    }
                    coupons.add(row);
                }
            }
            answer.put("coupons", coupons);
            answer.put("coupon_text", coupons.isEmpty() ? "无可用优惠券" : off.signum() > 0 ? "-" + money(off) : coupons.size() + "张可用");
            answer.put("pay_price_text", money(price.subtract(off).max(BigDecimal.ZERO)));
            return answer;
        });
        server.route("/coupon/my", true, request -> coupons(request, usable(store, request.userId())));
        server.route("/coupon/history", true, request -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject coupon : store.where("coupons", "user_id", request.userId())) {
                if (!"0".equals(coupon.getString("status"))) {
                    rows.add(coupon);
                }
            }
            return coupons(request, rows);
        });
        server.route("/payapp/placeOrder", true, request -> {
            JSONObject camp = camp(store, request);
            String type = payType(request);
            String couponIds = choice(store, request.userId(), camp.getString("camp_id")).getString("coupon_ids");
            BigDecimal off = BigDecimal.ZERO;
            for (JSONObject coupon : chosen(store, request.userId(), couponIds)) {
                off = off.add(coupon.getBigDecimal("money"));
            }
            JSONObject order = new JSONObject();
            order.put("user_id", request.userId());
            order.put("camp_id", camp.getString("camp_id"));
            order.put("camp_name", camp.getString("name"));
            order.put("status", UNPAID);
            order.put("price", camp.getString("price"));
            order.put("pay_price", camp.getBigDecimal("price").subtract(off).max(BigDecimal.ZERO).setScale(2).toPlainString());
            order.put("coupon_ids", couponIds);
            order.put("stage", request.get("stage"));
            order.put("created_at", System.currentTimeMillis());
            store.insert("orders", "id", order);
            order.put("order_num", "UB" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", order.getIntValue("id")));
            return payAnswer(order, type);
        });
        server.route("/order/pay", true, request -> {
            JSONObject order = order(store, request);
            String type = payType(request);
            if (!UNPAID.equals(order.getString("status"))) {
                throw new ApiServer.ApiException("订单无需支付");
            }
            return payAnswer(order, type);
        });
        server.route("/order/list", true, request -> {
            String status = request.get("status");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject order : store.where("orders", "user_id", request.userId())) {
                if (status.isEmpty() || status.equals("0") || status.equals(order.getString("status"))) {
                    mine.add(order);
                }
            }
            Collections.reverse(mine);
            JSONArray rows = new JSONArray();
            for (JSONObject order : Store.page(mine, "id", request.get("last_id"), PAGE_SIZE)) {
                JSONObject row = new JSONObject();
                for (String key : new String[]{"id", "camp_name", "order_num", "status"}) {
                    row.put(key, order.getString(key));
                }
                row.put("success_at_text", successText(order));
                rows.add(row);
            }
            return rows(rows);
        });
        server.route("/order/detail", true, request -> {
            JSONObject order = order(store, request);
            JSONObject answer = new JSONObject();
            for (String key : new String[]{"id", "camp_id", "camp_name", "order_num", "status", "stage"}) {
                answer.put(key, order.getString(key));
            }
            answer.put("status_text", UNPAID.equals(order.getString("status")) ? "待支付" : PAID.equals(order.getString("status")) ? "已支付" : REFUNDED.equals(order.getString("status")) ? "已退款" : "已关闭");
            answer.put("price_text", money(order.getBigDecimal("price")));
            answer.put("pay_price_text", money(order.getBigDecimal("pay_price")));
            answer.put("created_at_text", "下单时间：" + time(order.getLongValue("created_at")));
            answer.put("success_at_text", successText(order));
            return answer;
        });
    }

    private static JSONObject camp(Store store, ApiServer.Request request) throws ApiServer.ApiException {
        JSONObject camp = store.find("camp_intros", "camp_id", request.require("camp_id", "缺少训练营"));
        if (camp == null) {
            throw new ApiServer.ApiException("训练营不存在");
        }
        return camp;
    }

    private static JSONObject order(Store store, ApiServer.Request request) throws ApiServer.ApiException {
        JSONObject order = store.find("orders", "id", request.require("order_id", "缺少订单"));
        if (order == null || !request.userId().equals(order.getString("user_id"))) {
            throw new ApiServer.ApiException("订单不存在");
        }
        return order;
    }

    private static String payType(ApiServer.Request request) throws ApiServer.ApiException {
        String type = request.get("type");
        if (!type.equals("1") && !type.equals("2")) {
            throw new ApiServer.ApiException("不支持的支付方式");
        }
        return type;
    }

    /** The user's coupons that can still be used. */
    private static List<JSONObject> usable(Store store, String userId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject coupon : store.where("coupons", "user_id", userId)) {
            if ("0".equals(coupon.getString("status"))) {
                rows.add(coupon);
            }
        }
        return rows;
    }

    /** The coupons of a comma list of ids: each usable by the user, at most one of type "1". */
    private static List<JSONObject> chosen(Store store, String userId, String ids) throws ApiServer.ApiException {
        List<JSONObject> coupons = new ArrayList<>();
        int only = 0;
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JSONObject coupon = store.find("coupons", "id", id.trim());
            if (coupon == null || !userId.equals(coupon.getString("user_id")) || !"0".equals(coupon.getString("status"))) {
                throw new ApiServer.ApiException("优惠券不可用");
            }
            if ("1".equals(coupon.getString("type")) && ++only > 1) {
                throw new ApiServer.ApiException("此类优惠券每单限用一张");
            }
            coupons.add(coupon);
        }
        return coupons;
    }

    /** The user's coupon choice for a camp (none at first), kept for the order it places. */
    private static JSONObject choice(Store store, String userId, String campId) {
        for (JSONObject choice : store.where("coupon_choices", "user_id", userId)) {
            if (campId.equals(choice.getString("camp_id"))) {
                return choice;
            }
        }
        JSONObject choice = new JSONObject();
        choice.put("user_id", userId);
        choice.put("camp_id", campId);
        choice.put("coupon_ids", "");
        store.list("coupon_choices").add(choice);
        return choice;
    }

    private static JSONObject coupons(ApiServer.Request request, List<JSONObject> coupons) {
        JSONArray rows = new JSONArray();
        for (JSONObject coupon : Store.page(coupons, "id", request.get("last_id"), PAGE_SIZE)) {
            JSONObject row = new JSONObject();
            row.put("id", coupon.getString("id"));
            row.put("name", coupon.getString("name"));
            row.put("info_text", coupon.getJSONArray("info_text"));
            row.put("expire_text", coupon.getString("expire_text"));
            row.put("money_text", coupon.getString("money"));
            row.put("status_text", "1".equals(coupon.getString("status")) ? "已使用" : "2".equals(coupon.getString("status")) ? "已过期" : "可使用");
            rows.add(row);
        }
        return rows(rows);
    }

    private static JSONObject rows(JSONArray rows) {
        JSONObject page = new JSONObject();
        page.put("rows", rows);
        return page;
    }

    /** What PayManager hands to the payment service: AlipayOrder for type 2, WechatOrder for 1. */
    private static JSONObject payAnswer(JSONObject order, String type) {
        Map<String, String> fields = new HashMap<>();
        if (type.equals("2")) {
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", order.getString("order_num"));
            biz.put("total_amount", order.getString("pay_price"));
            biz.put("subject", order.getString("camp_name"));
            fields.put("app_id", "ubabe-replacement");
            fields.put("biz_content", biz.toJSONString());
            fields.put("charset", "utf-8");
            fields.put("method", "alipay.trade.app.pay");
            fields.put("notify_url", "");
            fields.put("sign_type", "MD5");
            fields.put("timestamp", time(System.currentTimeMillis()));
            fields.put("version", "1.0");
        } else {
            fields.put("appid", "wxreplacement");
            fields.put("mch_id", "1000000001");
            fields.put("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
            fields.put("nonce_str", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            fields.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            fields.put("package", "Sign=WXPay");
            fields.put("out_trade_no", order.getString("order_num"));
            fields.put("trade_type", "APP");
            fields.put("result_code", "SUCCESS");
            fields.put("return_msg", "OK");
        }
        JSONObject answer = new JSONObject();
        answer.putAll(fields);
        answer.put("sign", ApiServer.sign(fields));
        answer.put("success_schema", "ubabe://orderDetail?id=" + order.getString("id"));
        return answer;
    }

    private static String successText(JSONObject order) {
        return order.containsKey("success_at") ? "支付时间：" + time(order.getLongValue("success_at")) : "待支付";
    }

    private static String money(BigDecimal amount) {
        return "¥" + amount.setScale(2).toPlainString();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}
