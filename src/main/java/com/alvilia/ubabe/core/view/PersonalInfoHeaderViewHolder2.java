/*
 * Inflates a second personal-info header layout, keeps its views in a holder stored as the view's
 * tag, and routes taps on the invite and personal-info buttons to their URIs. bind fills the
 * avatar, bold nickname and labelled birthday from the current UserSession. A caller reaches the
 * holder through getTag to call bind.
 */
package com.alvilia.ubabe.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.login.BabeInfo;
import com.alvilia.ubabe.core.helper.login.UserInfo;
import com.alvilia.ubabe.core.helper.login.UserSession;

public class PersonalInfoHeaderViewHolder2 implements View.OnClickListener {

    private final Context context;
    public TextView inviteButton;
    public ImageView avatarImageView;
    public TextView nickNameTextView;
    public TextView birthdayTextView;
    public View personalInfoButton;

    private PersonalInfoHeaderViewHolder2(Context context, View parent) {
        this.context = context;
        inviteButton = (TextView)parent.findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(this);
        avatarImageView = (ImageView)parent.findViewById(R.id.avatar_image_view);
        nickNameTextView = (TextView)parent.findViewById(R.id.nick_name_text_view);
        // Fake bold makes the paint draw the nickname thicker without needing a bold typeface.
        nickNameTextView.getPaint().setFakeBoldText(true);
        birthdayTextView = (TextView)parent.findViewById(R.id.birthday_text_view);
        personalInfoButton = parent.findViewById(R.id.personal_info_button);
        personalInfoButton.setOnClickListener(this);
    }

    public static View create(final Context context, ViewGroup parent) {
        // Parent supplies layout params only; the returned view is not yet added to it.
        View view = LayoutInflater.from(context).inflate(R.layout.common_personal_info_header_2, parent, false);
        PersonalInfoHeaderViewHolder2 holder = new PersonalInfoHeaderViewHolder2(context, view);
        // The tag is the only reference to the holder kept here, so bind must be reached through
        // getTag.
        view.setTag(holder);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons share this listener; the view id picks the route, and any other id is
        // ignored.
        switch (id) {
            case R.id.invite_button:
                Router.route(context, "ubabe://inviteFamily");
                break;
            case R.id.personal_info_button:
                Router.route(context, "ubabe://personalCenter");
                break;
        }
    }

    public void bind() {
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        // Needs non-null session user and babe info, since their fields are read directly.
        BabeInfo babeInfo = UserSession.getInstance().getBabeInfo();
        ImageLoader.display(avatarImageView, userInfo.userImg);
        nickNameTextView.setText(babeInfo.name);
        // Prefixed with a fixed label; a null birthday is concatenated as the text "null".
        birthdayTextView.setText("孩子生日：" + babeInfo.birthday);
    }
}
