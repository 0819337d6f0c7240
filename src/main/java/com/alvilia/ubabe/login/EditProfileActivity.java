/*
 * Fills in and saves the baby's profile form. Gender and grade are held as 0-based indexes into
 * BabeInfo.GENDERS and GRADES, and relation as an index into AuthorityManager's relations; -1
 * means nothing is chosen. Incoming 1-based extras become indexes through code and setGender or
 * setGrade, and submit turns them back into codes by adding one. The public chooser methods take a
 * View, the shape a layout click handler needs, and each opens a single-choice dialog through
 * choose.
 */
package com.alvilia.ubabe.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.login.BabeInfo;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import platform.http.callback.SimpleCallback;

/**
 * Creates the baby's profile after a login (ubabe://createProfile). The extras BABE_NAME, GENDER,
 * GRADE (1-based codes as /userinfo/modifydata takes them) and BIRTHDAY fill the form; with
 * IS_INVITED 1 the baby is the inviting family's, so only the relation is chosen. Saved by
 * /userinfo/modifydata, then the profile is confirmed (ubabe://confirmProfile).
 */
public class EditProfileActivity extends BaseActivity {

    private EditText nameEdit;
    private TextView genderView;
    private TextView gradeView;
    private TextView birthdayView;
    private TextView relationView;
    /**
     * -1 marks no choice; submit refuses to send while gender or relation is still -1.
     */
    private int genderIndex = -1;
    private int gradeIndex = -1;
    private int relationIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persional_profile);
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("填写孩子资料");
        findViewById(R.id.Avatar).setVisibility(View.GONE);
        nameEdit = findViewById(R.id.et_baby_name);
        genderView = findViewById(R.id.tv_baby_sex);
        gradeView = findViewById(R.id.tv_baby_grade);
        birthdayView = findViewById(R.id.tv_baby_birthday);
        relationView = findViewById(R.id.tv_baby_parent);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        nameEdit.setText(getIntent().getStringExtra("BABE_NAME"));
        // Example: a GENDER extra of "2" gives code 2 and index 1; a missing, non-numeric or
        // out-of-range extra gives code 0 and index -1, leaving the field blank.
        setGender(code(getIntent().getStringExtra("GENDER"), BabeInfo.GENDERS.length) - 1);
        setGrade(code(getIntent().getStringExtra("GRADE"), BabeInfo.GRADES.length) - 1);
        birthdayView.setText(getIntent().getStringExtra("BIRTHDAY"));
        // For an invited member the passed-in baby details are locked; only relationView stays
        // enabled, so the relation is the one field left to pick.
        if (getIntent().getIntExtra("IS_INVITED", 0) == 1) {
            for (View view : new View[]{nameEdit, genderView, gradeView, birthdayView}) {
                view.setEnabled(false);
            }
        }
    }

    /** A 1-based code within 1..max, else 0. */
    private static int code(String text, int max) {
        try {
            int value = Integer.parseInt(text);
            // The bounds keep code minus one inside the array: with max 3, "3" maps to index 2,
            // while "4" and "0" both map to -1.
            return value >= 1 && value <= max ? value : 0;
        } catch (NumberFormatException e) {
            // Integer.parseInt throws NumberFormatException on null as well as on non-numeric
            // text, so a missing extra also lands here.
            return 0;
        }
    }

    private void setGender(int index) {
        genderIndex = index;
        // A negative index clears the shown text as well as the stored choice.
        genderView.setText(index < 0 ? "" : BabeInfo.GENDERS[index]);
    }

    private void setGrade(int index) {
        gradeIndex = index;
        gradeView.setText(index < 0 ? "" : BabeInfo.GRADES[index]);
    }

    public void gotoGenderChoices(View view) {
        choose("请选择性别", BabeInfo.GENDERS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setGender(which);
            }
        });
    }

    public void gotoGradeChoices(View view) {
        choose("请选择年级", BabeInfo.GRADES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setGrade(which);
            }
        });
    }

    public void gotoRelationshipChoices(View view) {
        final List<String> relations = AuthorityManager.getInstance().relations;
        // submit reads the same list again by relationIndex, so the dialog's position maps
        // straight to the relation text that is sent.
        choose("您是孩子的？", relations.toArray(new String[relations.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                relationIndex = which;
                relationView.setText(relations.get(which));
            }
        });
    }

    public void gotoChooseBirthday(View view) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.single_choices_dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // DatePicker months are 0-based, hence the +1; month 0, day 7 of year Y is written
                // as "Y-1-7", with no zero padding.
                birthdayView.setText(year + "-" + (month + 1) + "-" + day);
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("请选择孩子出生日期");
        // Capping at the current moment keeps a future birthday from being picked.
        dialog.getDatePicker().setMaxDate(now.getTimeInMillis());
        dialog.show();
    }

    private void choose(String title, String[] items, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this, R.style.single_choices_dialog).setTitle(title).setItems(items, listener).show();
    }

    /** Name, gender, birthday and relation are required, as on the profile screen. */
    private void submit() {
        if (TextUtils.isEmpty(nameEdit.getText().toString()) || genderIndex == -1
                || TextUtils.isEmpty(birthdayView.getText().toString()) || relationIndex == -1) {
            Router.toast(this, "请填写全部资料");
            return;
        }
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("babe_name", nameEdit.getText().toString());
        // This is evaluated left to right: index 1 plus 1 gives 2, and only then does the empty
        // string turn it into "2", the 1-based code the server takes.
        params.put("babe_gender", genderIndex + 1 + "");
        params.put("babe_grade", gradeIndex + 1 + "");
        params.put("babe_birthday", birthdayView.getText().toString());
        // The relation is sent as its text, not as its index.
        params.put("relation", AuthorityManager.getInstance().relations.get(relationIndex));
        new ApiRequest("/userinfo/modifydata").get(params, new SimpleCallback() {
            @Override
            public void onSuccess() {
                // Finishing after routing means going back from the confirm screen does not return
                // to this form.
                Router.route(EditProfileActivity.this, "ubabe://confirmProfile");
                finish();
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the loading indicator never stays up.
                super.onFinish();
                hideLoading();
            }
        });
    }
}
