package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Profile, family, address, messages and shares paths of the API replacement: /userinfo/modifydata
 * (the user's row in "babes", with the user's relation to the baby; the rows of one family's baby share its babe_id), /upload/userImg, /userinfo/useraddress and /userinfo/modifyaddress (the
 * "addresses" collection), /userinfo/invite (a family member's phone: when that phone logs in
 * without a baby, its profile page opens filled with the inviter's baby, see createProfileSchema), /message/my (the "messages" collection, user_id "0" for everyone),
 * /share/my, /upload/shareImg and /share/add (the "shares" collection). Seeded from profile.json.
 */
class ProfileRoutes {

    private static final int PAGE_SIZE = 10;

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("profile.json");
        server.route("/userinfo/modifydata", true, request -> {
            JSONObject babe = store.find("babes", "user_id", request.userId());
            if (babe == null) {
                // an invited member joins the inviting family's baby: a row of the same babe_id
                JSONObject invite = store.find("invites", "phone", request.user.getString("phone"));
                babe = invite == null ? new JSONObject() : (JSONObject) store.find("babes", "babe_id", invite.getString("babe_id")).clone();
                babe.put("user_id", request.userId());
                if (invite == null) {
                    store.insert("babes", "babe_id", babe);
                } else {
                    store.list("babes").add(babe);
                }
            }
            for (JSONObject row : store.where("babes", "babe_id", babe.getString("babe_id"))) {
                row.put("babe_name", request.require("babe_name", "请填写孩子姓名"));
                row.put("babe_gender", request.getInt("babe_gender", 1));
                row.put("babe_grade", request.getInt("babe_grade", 0));
                row.put("babe_birthday", request.require("babe_birthday", "请填写孩子生日"));
            }
            babe.put("relation", request.require("relation", "请选择您与孩子的关系"));
            if (!request.get("user_img").isEmpty()) {
                request.user.put("user_img", request.get("user_img"));
            }
            return new JSONObject();
        });
        server.route("/upload/userImg", true, request -> {
            JSONObject answer = new JSONObject();
            answer.put("user_img_url", server.saveFile(file(request, "user_img")));
            return answer;
        });
        server.route("/userinfo/useraddress", true, request -> {
            JSONObject address = store.find("addresses", "user_id", request.userId());
            JSONObject answer = new JSONObject();
            for (String key : new String[]{"receiver_name", "receiver_phone", "receiver_area", "receiver_detail_area"}) {
                answer.put(key, address == null ? "" : address.getString(key));
            }
            return answer;
        });
        server.route("/userinfo/modifyaddress", true, request -> {
            JSONObject address = store.find("addresses", "user_id", request.userId());
            if (address == null) {
                address = new JSONObject();
                address.put("user_id", request.userId());
                store.insert("addresses", "address_id", address);
            }
            address.put("receiver_name", request.require("receiver_name", "请填写收货人"));
            address.put("receiver_phone", request.require("receiver_phone", "请填写手机号码"));
            address.put("receiver_area", request.get("receiver_area"));
            address.put("receiver_detail_area", request.require("receiver_detail_area", "请填写详细地址"));
            return new JSONObject();
        });
        server.route("/userinfo/invite", true, request -> {
            String phone = request.require("phone", "请输入家人的手机号");
            if (phone.equals(request.user.getString("phone"))) {
                throw new ApiServer.ApiException("不能邀请自己");
            }
            JSONObject invite = store.find("invites", "phone", phone);
            if (invite == null) {
                invite = new JSONObject();
                invite.put("phone", phone);
                store.insert("invites", "invite_id", invite);
            }
            JSONObject babe = store.find("babes", "user_id", request.userId());
            if (babe == null) {
                throw new ApiServer.ApiException("请先填写孩子资料");
            }
            invite.put("babe_id", babe.getString("babe_id"));
            invite.put("inviter_id", request.userId());
            invite.put("relation", request.get("relation"));
            return invite;
        });
        server.route("/message/my", true, request -> {
            List<JSONObject> rows = new ArrayList<>(store.where("messages", "user_id", "0"));
            rows.addAll(store.where("messages", "user_id", request.userId()));
            rows.sort((a, b) -> Long.compare(b.getLongValue("timestamp"), a.getLongValue("timestamp")));
            JSONObject answer = new JSONObject();
            answer.put("rows", Store.page(rows, "message_id", request.get("last_id"), PAGE_SIZE));
            return answer;
        });
        server.route("/share/my", true, request -> {
            List<JSONObject> shares = store.where("shares", "user_id", request.userId());
            Collections.reverse(shares);
            JSONObject answer = new JSONObject();
            answer.put("tweet_num", store.where("tweets", "user_id", request.userId()).size());
            answer.put("share_num", shares.size());
            answer.put("intro_num", store.where("users", "intro_user_id", request.userId()).size());
            answer.put("share_list", Store.page(shares, "id", request.get("last_id"), PAGE_SIZE));
            return answer;
        });
        server.route("/upload/shareImg", true, request -> {
            ApiServer.Part part = file(request, "share_img");
            BufferedImage image;
            try {
                image = ImageIO.read(new ByteArrayInputStream(part.data));
            } catch (IOException e) {
                image = null;
            }
            if (image == null) {
                throw new ApiServer.ApiException("图片格式不支持");
            }
            JSONObject answer = new JSONObject();
            answer.put("share_img_url", server.saveFile(part));
            answer.put("img_width", image.getWidth());
            answer.put("img_height", image.getHeight());
            return answer;
        });
        server.route("/share/add", true, request -> {
            JSONObject share = new JSONObject();
            share.put("user_id", request.userId());
            share.put("img", request.require("img", "请上传图片"));
            share.put("img_width", request.getInt("img_width", 0));
            share.put("img_height", request.getInt("img_height", 0));
            share.put("status", 0);
            share.put("status_text", "审核中");
            share.put("reason", "");
            share.put("time_text", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            return store.insert("shares", "id", share);
        });
    }

    /**
     * The profile page forced on a user without a baby: filled with the inviting family's baby
     * when the user's phone was invited.
     */
    static String createProfileSchema(Store store, JSONObject user) {
        JSONObject invite = store.find("invites", "phone", user.getString("phone"));
        JSONObject babe = invite == null ? null : store.find("babes", "babe_id", invite.getString("babe_id"));
        if (babe == null) {
            return "ubabe://createProfile";
        }
        try {
            return "ubabe://createProfile?isInvited=1&babeName=" + URLEncoder.encode(babe.getString("babe_name"), "UTF-8")
                    + "&gender=" + babe.getString("babe_gender") + "&grade=" + babe.getString("babe_grade")
                    + "&birthday=" + URLEncoder.encode(babe.getString("babe_birthday"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ApiServer.Part file(ApiServer.Request request, String name) throws ApiServer.ApiException {
        ApiServer.Part part = request.files.get(name);
        if (part == null || part.data.length == 0) {
            throw new ApiServer.ApiException("请选择图片");
        }
        return part;
    }
}
