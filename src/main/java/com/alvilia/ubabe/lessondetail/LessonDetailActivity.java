// Declaration only: filled by issue 4 (lesson detail).
package com.alvilia.ubabe.lessondetail;

import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.registration.AuthorityModels;
import com.alvilia.ubabe.tweet.ui.DakaItemHolder;

/**
 * A lesson's text images, videos and check-ins (extras camp_id, lesson_id).
 */
public class LessonDetailActivity extends BaseActivity implements DakaItemHolder.TweetActionListener {

    @Override
    public void onAuthorityChanging(String id, AuthorityModels.AuthorityOption data) {
    }

    @Override
    public void onAuthorityChanged(String id, AuthorityModels.AuthorityOption authority, boolean isSuccess) {
    }

    @Override
    public void onTweetDeleting(String id) {
    }

    @Override
    public void onTweetDeleted(String id, boolean isSuccess) {
    }
}
