/*
 * Lets the user edit the child's profile (name, gender, grade, birthday, parent relation and
 * avatar), prefilled from UserSession in onCreate. Each choice dialog writes the picked index into
 * genderIndex, gradeIndex or relationIndex and updates the matching text view, and submit turns
 * those indexes and view texts into request parameters. Choosing an avatar first makes sure
 * storage permission is held, then runs a single-image picker, and onActivityResult uploads the
 * picked file at once and keeps the returned URL for submit. A successful save closes the screen
 * and fetches user info again.
 */
package com.alvilia.ubabe.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;
import com.alvilia.ubabe.core.helper.login.BabeInfo;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.util.PermissionUtils;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.mediapicker.feature.main.container.MediaPickerActivity;
import com.alvilia.ubabe.core.picker.builder.MediaPicker;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.core.picker.constants.PickerExtras;
import com.alvilia.ubabe.mine.bean.UserImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.callback.SimpleCallback;
import platform.http.result.BaseResult;

public class PersonalProfileActivity extends BaseActivity
{
    /**
     * Submit sends the index in this array plus one as the gender code, so the order of this array
     * sets which code each option gets.
     */
    private static final String GENDER_OPTIONS[] = BabeInfo.GENDERS;
    /**
     * Used only for the storage-permission request; the picker's own result comes back under
     * PickerExtras.REQUEST_CODE.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1001;

    /**
     * -1 means no gender is chosen and blocks submit, but onCreate always sets it to 0 or 1.
     */
    private int genderIndex = -1;

    private ImageView avatarView;
    private EditText babyNameEdit;
    private TextView babySexView;
    private TextView babyBirthdayView;
    private TextView babyGradeView;
    private TextView parentView;
    /**
     * Stays empty until an avatar upload succeeds; while it is empty, submit leaves user_img out
     * of the request.
     */
    private String uploadedImageUrl = "";

    private static final String GRADE_OPTIONS[] = BabeInfo.GRADES;
    /**
     * Stays -1 when the session's grade text matches no option, and submit does not check it, so
     * the grade sent is then "0".
     */
    private int gradeIndex = -1;

    /**
     * Index into AuthorityManager relations; -1 blocks submit, so a stored relation that matches
     * no option has to be picked again.
     */
    private int relationIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persional_profile);

        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        ((TextView) findViewById(R.id.title_bar_text_view)).setText("修改资料");

        avatarView = this.findViewById(R.id.Avatar);
        babyNameEdit = this.findViewById(R.id.et_baby_name);
        babySexView = this.findViewById(R.id.tv_baby_sex);
        babyGradeView = this.findViewById(R.id.tv_baby_grade);
        babyBirthdayView = this.findViewById(R.id.tv_baby_birthday);
        parentView = this.findViewById(R.id.tv_baby_parent);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });

        ImageLoader.displayUrl(this, UserSession.getInstance().getUserInfo().userImg, R.drawable.mp_media_placeholder, R.drawable.mp_media_error, avatarView);
        babyNameEdit.setText(UserSession.getInstance().getBabeInfo().name);
        babySexView.setText(UserSession.getInstance().getBabeInfo().getGenderText());
        // Anything other than the first gender option counts as the second one
        genderIndex = !babySexView.getText().toString().equals(GENDER_OPTIONS[0]) ? 1 : 0;

        String gradeText = UserSession.getInstance().getBabeInfo().getGradeText();
        // There is no break, so if the grade text appears twice in GRADE_OPTIONS the last matching
        // index wins.
        for (int i = 0; i < GRADE_OPTIONS.length; i++) {
            if (GRADE_OPTIONS[i].equals(gradeText)) {
                gradeIndex = i;
            }
        }
        babyGradeView.setText(gradeText);
        babyBirthdayView.setText(UserSession.getInstance().getBabeInfo().birthday);
        parentView.setText(UserSession.getInstance().getBabeInfo().relation);
        // Stops at the first relation equal to the shown text; if none matches, relationIndex
        // stays -1.
        for(int i =0;i< AuthorityManager.getInstance().relations.size();i++)
        {
            if (!parentView.getText().toString().equals(AuthorityManager.getInstance().relations.get(i))) continue;
            relationIndex = i;
            break;
        }
    }

    public void gotoChooseBirthday(View view)
    {
        final Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.single_choices_dialog, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // DatePicker months start at zero, so one is added here: picking 5 March 2020
                // gives monthOfYear 2 and the text "2020-3-5".
                setBirthdayText(year, monthOfYear + 1, dayOfMonth);
            }
        }, year, month, day);
        datePickerDialog.setTitle("请选择孩子出生日期");
        // Capping the picker at the current time keeps future birthdays from being chosen.
        datePickerDialog.getDatePicker().setMaxDate(now.getTimeInMillis());
        datePickerDialog.show();
    }

    public void gotoGenderChoices(View view)
    {
        new AlertDialog.Builder(this, R.style.single_choices_dialog)
                .setTitle("请选择性别")
                .setSingleChoiceItems(GENDER_OPTIONS, genderIndex == -1 ? 0 : genderIndex, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setGender(which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void gotoGradeChoices(View view)
    {
        new AlertDialog.Builder(this, R.style.single_choices_dialog)
                .setTitle("请选择年级")
                .setSingleChoiceItems(GRADE_OPTIONS, gradeIndex == -1 ? 0 : gradeIndex, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setGrade(which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void gotoPhoto(View view)
    {
        // Without storage permission this asks for it and returns; onRequestPermissionsResult
        // starts the same single-image picker once permission is granted.
        if (!PermissionUtils.checkPermissions(this, MediaPickerActivity.STORAGE_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, MediaPickerActivity.STORAGE_PERMISSIONS, REQUEST_CODE_PICK_IMAGE);
            return;
        }

        MediaPicker.with(PersonalProfileActivity.this)
                .setConfig(new MediaPickerConfig.Builder().withMediaType(MediaType.TYPE_IMAGE).withMaxCount(1).build())
                .start();
    }

    public void gotoRelationshipChoices(View view)
    {
        new AlertDialog.Builder(this, R.style.single_choices_dialog)
                .setTitle("您是孩子的？")
                .setSingleChoiceItems(AuthorityManager.getInstance().relations.toArray(new String[AuthorityManager.getInstance().relations.size()]), relationIndex == -1 ? 0 : relationIndex, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setRelation(which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Returns early when the result carries no intent data.
        if (data == null) {
            return;
        }

        if (requestCode == PickerExtras.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the first picked item is used, and the picker is limited to one image anyway;
            // the file path comes from its getFolder value.
            ArrayList<MediaInfo> mediaInfoList = data.getParcelableArrayListExtra("EXTRA_picked_media_list");
            if (mediaInfoList == null || mediaInfoList.size() <= 0) {
                return;
            }
            File file = new File(mediaInfoList.get(0).getFolder());
            uploadAvatar(file);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only the first grant result is checked; if it is denied, nothing happens until the user
        // taps the avatar again.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MediaPicker.with(PersonalProfileActivity.this)
                    .setConfig(new MediaPickerConfig.Builder().withMediaType(MediaType.TYPE_IMAGE).withMaxCount(1).build())
                    .start();
        }
    }

    private void setGender(int index)
    {
        babySexView.setText(GENDER_OPTIONS[index]);
        genderIndex = index;
    }

    private void setGrade(int index)
    {
        babyGradeView.setText(GRADE_OPTIONS[index]);
        gradeIndex = index;
    }

    /**
     * The numbers are not zero-padded, so 5 March 2020 is shown and sent as "2020-3-5" and not as
     * "2020-03-05".
     */
    private void setBirthdayText(int year, int month, int day)
    {
        babyBirthdayView.setText(year + "-" + month + "-" + day);
    }

    private void setRelation(int index)
    {
        parentView.setText(AuthorityManager.getInstance().relations.get(index));
        relationIndex = index;
    }

    /**
     * Name, gender, birthday and relation are required; grade and avatar are optional.
     */
    public void submit(View view) {
        if(TextUtils.isEmpty(babyNameEdit.getText().toString()) ||
                genderIndex == -1 ||
                TextUtils.isEmpty(babyBirthdayView.getText().toString())||
                relationIndex == -1)
        {
            Router.toast(this, "请填写全部资料");
            return;
        }
        showLoading();
        final Map<String, String> param = new HashMap<>();
        param.put("babe_name", babyNameEdit.getText().toString());
        // Gender and grade codes start at one: index 0 is sent as "1" and index 1 as "2".
        param.put("babe_gender", genderIndex+1+"");

        param.put("babe_grade", gradeIndex+1+"");
        param.put("babe_birthday", babyBirthdayView.getText().toString());
        // The relation is sent as its text, not as its index.
        param.put("relation", AuthorityManager.getInstance().relations.get(relationIndex));
        if(!TextUtils.isEmpty(uploadedImageUrl)) {
            param.put("user_img", uploadedImageUrl);
        }
        // The profile update goes out as a GET request with these values as parameters.
        new ApiRequest("/userinfo/modifydata")
                .get(param, new SimpleCallback() {
                    @Override
                    public void onFinish() {
                        // onFinish hides the loading indicator whether the request succeeds or
                        // fails.
                        super.onFinish();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess() {
                        // The screen closes first; the user-info refetch does not use this
                        // activity.
                        PersonalProfileActivity.this.finish();
                        AppSessionTracker.fetchUserInfo();
                    }
                });
    }

    /**
     * Sends no form fields, only the file under the key user_img; the avatar view and
     * uploadedImageUrl change only after a successful upload.
     */
    private void uploadAvatar(File file) {
        HashMap<String, String> params = new HashMap<>();
        Map<String, File> files = new HashMap<String, File>();
        files.put("user_img",file);
        new ApiRequest("/upload/userImg")
                .upload(params, files, new HttpCallback<UserImageBean>() {
                    @Override
                    public void onFailure(BaseResult result) {
                        super.onFailure(result);
                    }

                    @Override
                    public void onSuccess(UserImageBean data) {
                        // If the upload finishes after the screen has started closing, the
                        // returned URL is dropped and not stored.
                        if(isFinishing()) return;

                        ImageLoader.displayUrl(PersonalProfileActivity.this, data.userImgUrl, R.drawable.mp_media_placeholder, R.drawable.mp_media_error, avatarView);
                        uploadedImageUrl =  data.userImgUrl;
                    }
                });
    }
}
