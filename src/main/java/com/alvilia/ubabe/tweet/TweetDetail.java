/*
 * A full post parsed by fastjson, with author and baby details, like and comment counts, two
 * comment lists, and image and video lists. getMediaItems joins the images and videos into one
 * list of FeedItem for display. Only zanNum is numeric; the flags and other counts stay as
 * strings.
 */
package com.alvilia.ubabe.tweet;

import com.alibaba.fastjson.annotation.JSONField;
import com.alvilia.ubabe.core.helper.ShareInfo;
import com.alvilia.ubabe.core.util.PermissionUtils;
import com.alvilia.ubabe.lessondetail.VideoInfo;

import java.util.ArrayList;

/**
 * 动态
 */
public class TweetDetail {
    @JSONField(name = "tweet_info")
    public TweetInfo tweetInfo;

    @JSONField(name = "share_info")
    public ShareInfo shareInfo;

    public static class TweetInfo {
        @JSONField(name = "tweet_id")
        public String tweetId;

        @JSONField(name = "user_id")
        public String userId;

        @JSONField(name = "video_id")
        public String videoId;

        @JSONField(name = "content")
        public String content;

        @JSONField(name = "authority")
        public String authority;

        @JSONField(name = "is_essense")
        public String isEssence;

        @JSONField(name = "zan_num")
        public int zanNum;

        @JSONField(name = "comment_num")
        public String commentNum;

        @JSONField(name = "t_comments")
        public TweetComments topComments;

        @JSONField(name = "u_comments")
        public TweetComments userComments;

        @JSONField(name = "ctime_babe_age")
        public String babeAge;

        @JSONField(name = "user_img")
        public String userImg;

        @JSONField(name = "babe_name")
        public String babeName;

        @JSONField(name = "relation")
        public String relation;

        @JSONField(name = "create_at_str")
        public String createAtStr;

        @JSONField(name = "is_zan")
        public String isZan;

        /**
         * Both lists start empty, so a missing key still yields a list.
         */
        @JSONField(name = "pics")
        public ArrayList<PicItem> pics = new ArrayList<PicItem>();

        @JSONField(name = "vids")
        public ArrayList<VideoInfo> vids = new ArrayList<VideoInfo>();

        @JSONField(name = "share_info")
        public ShareInfo shareInfo;

        @JSONField(name = "tweet_detail_schema")
        public String detailSchema;

        /**
         * Lazily built cache that getMediaItems fills on its first call and returns afterwards.
         */
        private ArrayList<FeedItem> mediaList = null;

        /**
         * Built once: images come first, then videos, so 2 pics and 1 video give [pic, pic,
         * video]. Changes made to pics or vids after the first call do not show up in the returned
         * list.
         */
        public ArrayList<FeedItem> getMediaItems() {
            if (mediaList == null) {
                mediaList = new ArrayList<FeedItem>();

                // A list that PermissionUtils.isEmpty reports as empty is skipped. VideoInfo must
                // implement FeedItem for this list to accept it.
                if (!PermissionUtils.isEmpty(pics)) {
                    mediaList.addAll(pics);
                }

                if (!PermissionUtils.isEmpty(vids)) {
                    mediaList.addAll(vids);
                }
            }

            return mediaList;
        }
    }

}
