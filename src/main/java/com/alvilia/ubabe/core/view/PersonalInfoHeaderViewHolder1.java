/*
 * Holds the views of an already inflated personal-info header found inside a parent view. Taps on
 * its personal-info button go to the personal center route. On bind it fills the views from the
 * current UserSession. Callers get it through create, then call bind to show session data; calling
 * bind again refreshes the views.
 */
package com.alvilia.ubabe.core.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.login.BabeInfo;
import com.alvilia.ubabe.core.helper.login.UserInfo;
import com.alvilia.ubabe.core.helper.login.UserSession;

public class PersonalInfoHeaderViewHolder1 implements View.OnClickListener {

    private final Context context;
    public ImageView avatarImageView;
    public TextView userNameTextView;
    public TextView birthdayTextView;
    public View personalInfoButton;
    public TextView ageTextView;
    public TextView heightTextView;
    public TextView weightTextView;

    /**
     * Looks each child up by id under the given parent and registers this holder as the button's
     * click listener.
     */
    private PersonalInfoHeaderViewHolder1(Context context, View parent) {
        this.context = context;
        avatarImageView = (ImageView)parent.findViewById(R.id.avatar_image_view);
        userNameTextView = (TextView)parent.findViewById(R.id.user_name_text_view);
        birthdayTextView = (TextView)parent.findViewById(R.id.birthday_text_view);
        personalInfoButton = parent.findViewById(R.id.personal_info_button);
        personalInfoButton.setOnClickListener(this);
        ageTextView = (TextView)parent.findViewById(R.id.age_text_view);
        heightTextView = (TextView)parent.findViewById(R.id.height_text_view);
        weightTextView = (TextView)parent.findViewById(R.id.weight_text_view);
    }

    public static PersonalInfoHeaderViewHolder1 create(final Context context, View parent) {
        // Narrows parent to the personal_info_header_1 child, so every lookup in the constructor
        // searches only that subtree.
        parent = parent.findViewById(R.id.personal_info_header_1);
        return new PersonalInfoHeaderViewHolder1(context, parent);
    }

    @Override
    public void onClick(View v) {
        // Only the personal-info button has this listener; the id check still limits routing to
        // that button.
        if (v.getId() == R.id.personal_info_button) {
            Router.route(context, "ubabe://personalCenter");
        }
    }

    public void bind() {
        // Both session objects must be non-null when bind runs, since their fields are read
        // directly.
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        BabeInfo babeInfo = UserSession.getInstance().getBabeInfo();
        ImageLoader.displayUrl(context, userInfo.userImg, R.drawable.mp_media_placeholder, R.drawable.mp_media_error, avatarImageView);
        // Name and relation are joined with no separator; for example, "Ann" and "Mom" become
        // "AnnMom".
        userNameTextView.setText(babeInfo.name + babeInfo.relation);
        birthdayTextView.setText(babeInfo.birthday);
        ageTextView.setText(babeInfo.age);
        heightTextView.setText(babeInfo.getGradeText());
        weightTextView.setText(babeInfo.getGenderText());
    }
}
