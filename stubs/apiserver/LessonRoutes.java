package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lesson paths of the API replacement, from lesson.json: the home feed (/home/index: resource
 * groups whose camps carry the user's enrolment, i.e. a paid order of PayRoutes), the user's camps
 * (/camp/myCamps), a camp's lessons (/lesson/list), a lesson's text images, videos and share info
 * (/lesson/detail), the check-ins of a lesson (/tweet/lessonTweetList) and of the user
 * (/tweet/myTweetList), the user's check-in record per lesson (/tweet/checkRecord), and the
 * check-in actions the lists offer: like (/tweet/zan), authority change (/tweet/changeAuthority)
 * and delete (/tweet/deleteTweet). Check-in lists are newest first and page by last_id.
 */
class LessonRoutes {

    static final int PAGE_SIZE = 10;

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("lesson.json");
        server.route("/home/index", false, request -> {
            JSONArray groups = new JSONArray();
            for (int i = 0; i < store.list("home_resources").size(); i++) {
                JSONObject resource = store.list("home_resources").getJSONObject(i);
                JSONObject group = new JSONObject();
                group.put("resource_name", resource.getString("resource_name"));
                group.put("resource_type", resource.getString("resource_type"));
                JSONArray camps = new JSONArray();
                for (Object campId : resource.getJSONArray("camp_ids")) {
                    camps.add(campItem(store, store.find("camps", "camp_id", campId), request.userId()));
                }
                group.put("lessons", camps);
                group.put("items", resource.getJSONArray("items"));
                groups.add(group);
            }
            JSONObject result = new JSONObject();
            result.put("resource_list", groups);
            return result;
        });
        server.route("/camp/myCamps", false, request -> {
            JSONArray camps = new JSONArray();
            for (String campId : enrolled(store, request.userId())) {
                camps.add(campItem(store, store.find("camps", "camp_id", campId), request.userId()));
            }
            return camps;
        });
        server.route("/lesson/list", true, request -> {
            String campId = enrolledCamp(store, request);
            JSONArray lessons = new JSONArray();
            for (JSONObject lesson : store.where("lessons", "camp_id", campId)) {
                JSONObject item = new JSONObject();
                for (String key : new String[]{"lesson_id", "lesson_type", "lesson_name", "lesson_subtitle", "lesson_desc", "lesson_img"}) {
                    item.put(key, lesson.get(key));
                }
                item.put("lesson_schema", "ubabe://lessonDetail?camp_id=" + campId + "&lesson_id=" + lesson.getString("lesson_id"));
                item.put("is_last_read", 0);
                lessons.add(item);
            }
            return lessons;
        });
        server.route("/lesson/detail", true, request -> {
            JSONObject lesson = lesson(store, enrolledCamp(store, request), request);
            JSONObject text = new JSONObject();
            text.put("imgs", served(server, lesson.getJSONArray("imgs"), "url"));
            JSONObject result = new JSONObject();
            result.put("video_list", served(server, lesson.getJSONArray("videos"), "video_url"));
            result.put("lesson_text", text);
            JSONObject share = (JSONObject) lesson.getJSONObject("share_info").clone();
            share.put("url", share.getString("url").isEmpty() ? "" : server.getUrl() + share.getString("url"));
            result.put("share_info", share);
            return result;
        });
        server.route("/tweet/lessonTweetList", true, request -> {
            JSONObject lesson = lesson(store, enrolledCamp(store, request), request);
            List<JSONObject> visible = new ArrayList<>();
            for (JSONObject tweet : store.where("tweets", "lesson_id", lesson.getString("lesson_id"))) {
                if (tweet.getString("user_id").equals(request.userId()) || isPublic(store, tweet.getString("authority"))) {
                    visible.add(tweet);
                }
            }
            return tweetList(store, visible, request);
        });
        server.route("/tweet/myTweetList", false, request ->
                tweetList(store, store.where("tweets", "user_id", request.userId()), request));
        server.route("/tweet/checkRecord", true, request -> {
            JSONArray records = new JSONArray();
            for (String campId : enrolled(store, request.userId())) {
                JSONObject camp = store.find("camps", "camp_id", campId);
                for (JSONObject lesson : store.where("lessons", "camp_id", camp.getString("camp_id"))) {
                    JSONObject record = new JSONObject();
                    record.put("camp_name", camp.getString("camp_name"));
                    record.put("lesson_name", lesson.getString("lesson_name"));
                    record.put("lesson_schema", "ubabe://lessonDetail?camp_id=" + camp.getString("camp_id") + "&lesson_id=" + lesson.getString("lesson_id"));
                    String checkTime = "";
                    for (JSONObject tweet : store.where("tweets", "lesson_id", lesson.getString("lesson_id"))) {
                        if (tweet.getString("user_id").equals(request.userId())) {
                            checkTime = tweet.getString("create_at_str");
                        }
                    }
                    record.put("is_checked", checkTime.isEmpty() ? 0 : 1);
                    record.put("check_time", checkTime);
                    records.add(record);
                }
            }
            return records;
        });
        server.route("/tweet/zan", true, request -> {
            JSONObject tweet = tweet(store, request);
            for (JSONObject zan : store.where("zans", "tweet_id", tweet.getString("tweet_id"))) {
                if (zan.getString("user_id").equals(request.userId())) {
                    throw new ApiServer.ApiException("已经赞过了");
                }
            }
            JSONObject zan = new JSONObject();
            zan.put("tweet_id", tweet.getString("tweet_id"));
            zan.put("user_id", request.userId());
            store.insert("zans", "zan_id", zan);
            tweet.put("zan_num", tweet.getIntValue("zan_num") + 1);
            return new JSONObject();
        });
        server.route("/tweet/changeAuthority", true, request -> {
            JSONObject tweet = ownTweet(store, request);
            tweet.put("authority", request.require("authority", "请选择可见范围"));
            return new JSONObject();
        });
        server.route("/tweet/deleteTweet", true, request -> {
            store.list("tweets").remove(ownTweet(store, request));
            return new JSONObject();
        });
    }

    /** The CampItem fields of a camp; the schema opens its lessons for an enrolled user, else its introduction. */
    static JSONObject campItem(Store store, JSONObject camp, String userId) {
        JSONObject item = new JSONObject();
        for (String key : new String[]{"camp_name", "start_text", "lecturer_name", "lecturer_avatar", "rank_name", "camp_desc", "orig_price", "curr_price", "carousel_img"}) {
            item.put(key, camp.getString(key));
        }
        boolean bought = enrolled(store, userId).contains(camp.getString("camp_id"));
        item.put("is_buy", bought ? 1 : 0);
        item.put("carousel_schema", (bought ? "ubabe://lessonList?camp_id=" : "ubabe://campDetail?camp_id=") + camp.getString("camp_id"));
        return item;
    }

    /** The camps the user is enrolled in: those of the user's paid orders (PayRoutes), in order. */
    static List<String> enrolled(Store store, String userId) {
        List<String> camps = new ArrayList<>();
        for (JSONObject order : store.where("orders", "user_id", userId)) {
            if (PayRoutes.PAID.equals(order.getString("status")) && !camps.contains(order.getString("camp_id"))) {
                camps.add(order.getString("camp_id"));
            }
        }
        return camps;
    }

    /** The camp_id of the request, refused unless the user is enrolled in it. */
    static String enrolledCamp(Store store, ApiServer.Request request) throws ApiServer.ApiException {
        String campId = request.require("camp_id", "缺少训练营");
        if (enrolled(store, request.userId()).contains(campId)) {
            return campId;
        }
        throw new ApiServer.ApiException("请先报名该训练营");
    }

    static JSONObject lesson(Store store, String campId, ApiServer.Request request) throws ApiServer.ApiException {
        JSONObject lesson = store.find("lessons", "lesson_id", request.require("lesson_id", "缺少课程"));
        if (lesson == null || !campId.equals(lesson.getString("camp_id"))) {
            throw new ApiServer.ApiException("课程不存在");
        }
        return lesson;
    }

    /** Copies of the seed's items: the seed names uploads by path, served under this server's address. */
    static JSONArray served(ApiServer server, JSONArray items, String key) {
        JSONArray served = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = (JSONObject) items.getJSONObject(i).clone();
            item.put(key, server.getUrl() + item.getString(key));
            served.add(item);
        }
        return served;
    }

    static JSONObject tweet(Store store, ApiServer.Request request) throws ApiServer.ApiException {
        JSONObject tweet = store.find("tweets", "tweet_id", request.require("tweet_id", "缺少打卡"));
        if (tweet == null) {
            throw new ApiServer.ApiException("打卡不存在");
        }
        return tweet;
    }

    static JSONObject ownTweet(Store store, ApiServer.Request request) throws ApiServer.ApiException {
        JSONObject tweet = tweet(store, request);
        if (!tweet.getString("user_id").equals(request.userId())) {
            throw new ApiServer.ApiException("只能修改自己的打卡");
        }
        return tweet;
    }

    /** Public unless the authority is the "only me" option (value "2") of the backend config. */
    static boolean isPublic(Store store, String authority) {
        return !"2".equals(authority);
    }

    /** A TweetList page of the rows, newest first, after last_id. */
    static JSONObject tweetList(Store store, List<JSONObject> rows, ApiServer.Request request) {
        rows = new ArrayList<>(rows);
        Collections.reverse(rows);
        JSONArray list = new JSONArray();
        for (JSONObject row : Store.page(rows, "tweet_id", request.get("last_id"), PAGE_SIZE)) {
            list.add(tweetInfo(store, row, request.userId()));
        }
        JSONObject result = new JSONObject();
        result.put("count", String.valueOf(rows.size()));
        result.put("list", list);
        return result;
    }

    /** The TweetInfo fields of a check-in: its author's baby and picture, is_zan for the reader. */
    static JSONObject tweetInfo(Store store, JSONObject row, String userId) {
        JSONObject info = (JSONObject) row.clone();
        JSONObject user = store.find("users", "user_id", row.getString("user_id"));
        JSONObject babe = store.find("babes", "user_id", row.getString("user_id"));
        info.put("user_img", user == null ? "" : user.getString("user_img"));
        info.put("babe_name", babe == null ? "" : babe.getString("babe_name"));
        info.put("relation", babe == null ? "" : babe.getString("relation"));
        boolean zan = false;
        for (JSONObject like : store.where("zans", "tweet_id", row.getString("tweet_id"))) {
            zan |= like.getString("user_id").equals(userId);
        }
        info.put("is_zan", zan ? "1" : "0");
        info.put("tweet_detail_schema", "ubabe://tweetDetailPage?tweet_id=" + row.getString("tweet_id"));
        TweetRoutes.decorate(store, info);
        return info;
    }
}
