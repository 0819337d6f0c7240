/*
 * Loads the check-in records once, in onCreate, with a single /tweet/checkRecord request that has
 * no parameters and no paging. The records list is shared by the adapter and the tap handler. A
 * successful answer replaces it whole, and onFinish then shows the empty view whenever the list is
 * empty, after success or failure. Each row shows a lesson, its camp and a status text whose
 * wording and color depend on whether the lesson is checked in.
 */
package com.alvilia.ubabe.mine.checkrecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.registration.ApiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The check-in record (打卡记录) from /tweet/checkRecord: each lesson of the user's camps, checked
 * in (with the time) or not yet; a tap opens the lesson.
 */
public class CheckRecordListActivity extends BaseActivity {

    /**
     * Read by the adapter and the tap handler; it changes only in the success callback, before
     * notifyDataSetChanged.
     */
    private final List<CheckRecord> records = new ArrayList<>();
    private final RecordAdapter adapter = new RecordAdapter();
    private TextView emptyView;

    /**
     * One record of the answer, mapped by its JSON names. The string fields start as empty
     * strings, so a record without one of them still binds an empty text.
     */
    public static class CheckRecord {
        @JSONField(name = "camp_name")
        public String campName = "";

        @JSONField(name = "lesson_name")
        public String lessonName = "";

        @JSONField(name = "lesson_schema")
        public String lessonSchema = "";

        /**
         * Only the value 1 counts as checked in; every other value, 0 included, is shown as not
         * checked.
         */
        @JSONField(name = "is_checked")
        public int isChecked;

        /**
         * Shown only for a checked-in record, after the status word and a space.
         */
        @JSONField(name = "check_time")
        public String checkTime = "";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_list_activity);
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("打卡记录");
        emptyView = findViewById(R.id.empty_view);
        emptyView.setText("还没有打卡记录");
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record's own lesson link is routed exactly as the server sent it.
                Router.route(CheckRecordListActivity.this, records.get(position).lessonSchema);
            }
        });
        // An empty parameter map, so the request carries no fields; the answer's data is parsed
        // straight into a list of records.
        new ApiRequest("/tweet/checkRecord").post(new HashMap<String, String>(), new ApiCallback<List<CheckRecord>>() {
            @Override
            public void onSuccess(List<CheckRecord> data) {
                // Clearing before adding leaves the list holding exactly the returned records.
                records.clear();
                records.addAll(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // This check sits in onFinish rather than onSuccess, so a failed request, which
                // leaves records empty, also shows the empty text.
                emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated with the activity as context; recycled rows skip this and are
                // rebound below.
                convertView = LayoutInflater.from(CheckRecordListActivity.this).inflate(R.layout.check_record_item, parent, false);
            }
            CheckRecord record = records.get(position);
            ((TextView) convertView.findViewById(R.id.lesson_name_text_view)).setText(record.lessonName);
            ((TextView) convertView.findViewById(R.id.camp_name_text_view)).setText(record.campName);
            TextView status = convertView.findViewById(R.id.check_status_text_view);
            // For isChecked 1, the text is the checked word, a space, then checkTime. For any
            // other value, only the not-checked word is shown and the time is ignored.
            status.setText(record.isChecked == 1 ? "已打卡 " + record.checkTime : "未打卡");
            // ARGB colors with full alpha: green for a checked-in lesson, grey for any other.
            status.setTextColor(record.isChecked == 1 ? 0xFF2EB872 : 0xFF999999);
            return convertView;
        }
    }
}
