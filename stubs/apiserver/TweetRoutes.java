package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Check-in ("tweet") paths of the API replacement beside LessonRoutes (which keeps the check-ins'
 * rows, their likes and the list paths): a check-in with its comments (/tweet/getTweetInfo,
 * /comment/tweetCommentList, /comment/add, from the "comments" collection of tweet.json, where
 * is_teacher "1" marks a teacher's comment), a share reported (/tweet/share), posting
 * (/tweet/add), its photo uploads (/upload/tweetImg), and /upload/stsVideo with the object store
 * it points at: an OSS-compatible PUT of /{bucket}/{key}, accepted with an issued STS token until
 * its Expiration and kept under /files/{key}. File addresses are kept as "/files/..." in the rows
 * and answered with this server's address.
 */
class TweetRoutes {

    static final String BUCKET = "ubabe-video";
    private static final int PAGE = 10;

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("tweet.json");
        store.files.put("voice_1.wav", silentWav(3));
        store.files.put("voice_2.wav", silentWav(2));
        store.files.put("tweet_1.png", png(0xFF8FC9F9));
        store.files.put("tweet_2.png", png(0xFFF9C98F));
        server.route("/tweet/getTweetInfo", false, request -> {
            JSONObject tweet = tweet(store, request);
            JSONObject detail = new JSONObject();
            JSONObject info = LessonRoutes.tweetInfo(store, tweet, request.userId());
            detail.put("tweet_info", info);
            detail.put("share_info", info.get("share_info"));
            return detail;
        });
        server.route("/comment/tweetCommentList", false, request -> {
            List<JSONObject> comments = store.where("comments", "tweet_id", tweet(store, request).getString("tweet_id"));
            Collections.reverse(comments);
            JSONArray list = new JSONArray();
            for (JSONObject comment : Store.page(comments, "comment_id", request.get("last_comment_id"), PAGE)) {
                list.add(comment(comment));
            }
            JSONObject page = new JSONObject();
            page.put("count", String.valueOf(comments.size()));
            page.put("list", list);
            return page;
        });
        server.route("/comment/add", true, request -> {
            JSONObject tweet = tweet(store, request);
            String content = request.require("content", "评论内容不能为空");
            JSONObject comment = new JSONObject();
            comment.put("tweet_id", tweet.getString("tweet_id"));
            comment.put("user_id", request.userId());
            comment.put("is_teacher", "0");
            comment.put("name", request.user.getString("user_name"));
            comment.put("user_img", request.user.getString("user_img"));
            comment.put("ctime_babe_age", "");
            comment.put("create_at_str", now());
            comment.put("content", content);
            return comment(store.insert("comments", "comment_id", comment));
        });
        server.route("/tweet/share", false, request -> {
            JSONObject tweet = tweet(store, request);
            tweet.put("share_num", tweet.getIntValue("share_num") + 1);
            return new JSONObject();
        });
        server.route("/upload/tweetImg", true, request -> {
            ApiServer.Part part = request.files.get("tweet_img");
            if (part == null) {
                throw new ApiServer.ApiException("请选择图片");
            }
            JSONObject image = new JSONObject();
            image.put("tweet_img_url", server.saveFile(part));
            return image;
        });
        server.route("/upload/stsVideo", true, request -> {
            JSONObject sts = new JSONObject(true);
            sts.put("AccessKeyId", "STS." + request.userId());
            sts.put("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            sts.put("SecurityToken", UUID.randomUUID().toString().replace("-", ""));
            sts.put("Expiration", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(System.currentTimeMillis() + 3600_000L)));
            sts.put("bucket", BUCKET);
            sts.put("endpoint", server.getUrl());
            sts.put("dir", "video/" + request.userId() + "/");
            store.list("sts").add(sts);
            return sts;
        });
        server.context("/" + BUCKET + "/", exchange -> putObject(server, exchange));
        server.route("/tweet/add", true, request -> {
            String content = request.get("content").trim();
            List<String> images = new ArrayList<>();
            for (String url : request.get("imgs").split(",")) {
                if (!url.trim().isEmpty()) {
                    images.add(url.trim());
                }
            }
            String video = request.get("video").trim();
            if (content.isEmpty() && images.isEmpty() && video.isEmpty()) {
                throw new ApiServer.ApiException("请输入打卡内容");
            }
            if (!video.isEmpty() && !store.files.containsKey(video)) {
                throw new ApiServer.ApiException("视频未上传");
            }
            JSONObject tweet = new JSONObject();
            tweet.put("user_id", request.userId());
            tweet.put("camp_id", request.require("camp_id", "缺少训练营"));
            tweet.put("lesson_id", request.require("lesson_id", "缺少课程"));
            tweet.put("content", content);
            tweet.put("authority", store.list("config").getJSONObject(0).getJSONObject("tweet")
                    .getJSONArray("tweet_authority").getJSONObject(0).getString("value"));
            tweet.put("is_essense", "0");
            tweet.put("zan_num", 0);
            JSONObject babe = store.find("babes", "user_id", request.userId());
            tweet.put("ctime_babe_age", babe == null ? "" : babe.getString("babe_age"));
            tweet.put("create_at", System.currentTimeMillis() / 1000);
            tweet.put("create_at_str", now());
            JSONArray pics = new JSONArray();
            for (String url : images) {
                JSONObject size = new JSONObject();
                size.put("url", url.startsWith(server.getUrl()) ? url.substring(server.getUrl().length()) : url);
                JSONObject pic = new JSONObject();
                pic.put("n", size);
                pic.put("t", size);
                pic.put("s", size);
                pics.add(pic);
            }
            tweet.put("pics", pics);
            JSONArray vids = new JSONArray();
            if (!video.isEmpty()) {
                JSONObject vid = new JSONObject();
                vid.put("url", "/files/" + video);
                vid.put("cover", "");
                vid.put("duration", request.get("video_duration"));
                vids.add(vid);
                tweet.put("video_id", video);
            }
            tweet.put("vids", vids);
            tweet.put("share_info", new JSONObject());
            store.insert("tweets", "tweet_id", tweet);
            JSONObject brief = new JSONObject();
            brief.put("tweet_id", tweet.getString("tweet_id"));
            brief.put("tweet_detail_schema", "ubabe://tweetDetailPage?tweet_id=" + tweet.getString("tweet_id"));
            brief.put("tweet_time", tweet.getLongValue("create_at"));
            brief.put("share_info", shareInfo(tweet));
            return brief;
        });
    }

    private static JSONObject tweet(Store store, ApiServer.Request request) throws ApiServer.ApiException {
        JSONObject tweet = store.find("tweets", "tweet_id", request.require("tweet_id", "缺少打卡"));
        if (tweet == null) {
            throw new ApiServer.ApiException("打卡不存在或已删除");
        }
        return tweet;
    }

    /**
     * Completes a check-in's TweetInfo (LessonRoutes.tweetInfo calls it for every list): its
     * comment count, its teachers' and users' comments from the "comments" collection, its share
     * info, and this server's address on the files its pictures and videos name by path.
     */
    static void decorate(Store store, JSONObject info) {
        List<JSONObject> comments = store.where("comments", "tweet_id", info.getString("tweet_id"));
        info.put("comment_num", String.valueOf(comments.size()));
        JSONArray teachers = new JSONArray();
        JSONArray users = new JSONArray();
        for (JSONObject comment : comments) {
            ("1".equals(comment.getString("is_teacher")) ? teachers : users).add(comment(comment));
        }
        info.put("t_comments", comments(teachers));
        info.put("u_comments", comments(users));
        JSONArray pics = new JSONArray();
        for (int i = 0; i < info.getJSONArray("pics").size(); i++) {
            JSONObject pic = new JSONObject();
            for (String size : new String[]{"n", "t", "s"}) {
                JSONObject url = new JSONObject();
                url.put("url", address(info.getJSONArray("pics").getJSONObject(i).getJSONObject(size).getString("url")));
                pic.put(size, url);
            }
            pics.add(pic);
        }
        info.put("pics", pics);
        JSONArray vids = new JSONArray();
        for (int i = 0; i < info.getJSONArray("vids").size(); i++) {
            JSONObject vid = (JSONObject) info.getJSONArray("vids").getJSONObject(i).clone();
            vid.put("url", address(vid.getString("url")));
            vid.put("cover", address(vid.getString("cover")));
            vids.add(vid);
        }
        info.put("vids", vids);
        info.put("share_info", shareInfo(info));
    }

    private static JSONObject comments(JSONArray list) {
        JSONObject comments = new JSONObject();
        comments.put("count", String.valueOf(list.size()));
        comments.put("list", list);
        return comments;
    }

    private static JSONObject comment(JSONObject row) {
        JSONObject comment = new JSONObject();
        for (String key : new String[]{"comment_id", "tweet_id", "user_id", "user_img", "ctime_babe_age", "name", "create_at_str", "content"}) {
            comment.put(key, row.getString(key));
        }
        JSONObject audio = row.getJSONObject("audio");
        if (audio != null) {
            JSONObject answer = new JSONObject();
            answer.put("url", address(audio.getString("url")));
            answer.put("duration", audio.getString("duration"));
            comment.put("audio", answer);
        }
        return comment;
    }

    /** Who shares a check-in shares its page on this server. */
    private static JSONObject shareInfo(JSONObject tweet) {
        JSONObject share = new JSONObject();
        share.put("title", "打卡分享");
        share.put("desc", tweet.getString("content"));
        share.put("url", ApiServer.get().getUrl() + "/h5/tweet_share?tweet_id=" + tweet.getString("tweet_id"));
        JSONArray pics = tweet.getJSONArray("pics");
        share.put("icon", pics == null || pics.isEmpty() ? "" : address(pics.getJSONObject(0).getJSONObject("t").getString("url")));
        return share;
    }

    private static String address(String path) {
        return path != null && path.startsWith("/files/") ? ApiServer.get().getUrl() + path : (path == null ? "" : path);
    }

    private static String now() {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
    }

    /**
     * The object store's PUT: the Authorization header ("OSS keyId:signature") must name an issued
     * STS key that has not expired and x-oss-security-token its token; the body is kept under the
     * object key.
     */
    private static void putObject(ApiServer server, HttpExchange exchange) throws IOException {
        String key = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(BUCKET.length() + 2), "UTF-8");
        byte[] body = ApiServer.readAll(exchange.getRequestBody());
        String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean allowed = false;
        synchronized (server.store) {
            for (int i = 0; i < server.store.list("sts").size(); i++) {
                JSONObject sts = server.store.list("sts").getJSONObject(i);
                // Only the "OSS keyId:" prefix of the Authorization header is checked. The
                // signature after the colon is never verified, unlike OSS, which rejects a request
                // whose signature does not match the one computed from the key's secret.
                if (sts.getString("SecurityToken").equals(token) && authorization != null
                        && authorization.startsWith("OSS " + sts.getString("AccessKeyId") + ":")
                        && key.startsWith(sts.getString("dir")) && !expired(sts)) {
                    allowed = true;
                }
            }
            // A request with a method other than PUT that passes the check still gets 200 with an
            // empty body and stores nothing, unlike OSS, which answers a GET with the stored
            // object.
            if (allowed && "PUT".equals(exchange.getRequestMethod())) {
                server.store.files.put(key, body);
            }
        }
        byte[] answer = allowed ? new byte[0]
                : "<Error><Code>AccessDenied</Code><Message>STS token not valid</Message></Error>".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        if (allowed) {
            // The ETag is the hex of Arrays.hashCode over the body, unlike OSS, whose ETag for a
            // simple upload is the MD5 of the content.
            exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
        }
        exchange.sendResponseHeaders(allowed ? 200 : 403, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static boolean expired(JSONObject sts) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(sts.getString("Expiration")).getTime() <= System.currentTimeMillis();
        } catch (java.text.ParseException e) {
            return true;
        }
    }

    /** A check-in's photo: a square of one colour. */
    private static byte[] png(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A voice comment's audio: seconds of 8 kHz 8-bit mono silence as a WAV file. */
    private static byte[] silentWav(int seconds) {
        int samples = 8000 * seconds;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 0x80);
        }
        return wav.array();
    }
}
