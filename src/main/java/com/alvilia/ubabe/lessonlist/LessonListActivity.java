/*
 * Lists the lessons of one camp, whose id comes from the camp_id intent extra and is sent with
 * every /lesson/list request. onCreate wires the title bar and the pull-to-refresh list, then
 * starts the first load. Each successful reply replaces the lessons list that LessonAdapter
 * renders. The finish step stops the refresh and shows the empty text when nothing is held.
 * Tapping a row routes its lessonSchema through Router.
 */
package com.alvilia.ubabe.lessonlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.registration.ApiCallback;
import com.alvilia.ubabe.core.helper.registration.CampLesson;
import com.limxing.xlistview.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A camp's lessons (extra camp_id) from /lesson/list; a tap routes by the lesson's schema to its
 * detail.
 */
public class LessonListActivity extends BaseActivity implements XListView.IXListViewListener {

    private String campId;
    private XListView listView;
    private TextView emptyView;
    private final List<CampLesson> lessons = new ArrayList<>();
    private final LessonAdapter adapter = new LessonAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; every pull refresh reuses it, so the screen stays on one camp for its
        // whole life.
        campId = getIntent().getStringExtra("camp_id");
        setContentView(R.layout.lesson_list_activity);
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("课程列表");
        emptyView = findViewById(R.id.empty_view);
        // This text shows in place of the list whenever a load leaves no lessons.
        emptyView.setText("还没有课程");
        listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Only pull-to-refresh is on; onLoadMore stays empty because the whole list comes in one
        // reply.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Router.route(LessonListActivity.this, lessons.get(position).lessonSchema);
            }
        });
        // The first load; later ones come only from pulls.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        Map<String, String> params = new HashMap<>();
        params.put("camp_id", campId);
        new ApiRequest("/lesson/list").post(params, new ApiCallback<List<CampLesson>>() {
            @Override
            public void onSuccess(List<CampLesson> data) {
                // Replace, not append: a reload that returns fewer lessons drops the rows that are
                // gone.
                lessons.clear();
                lessons.addAll(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // Called after a failure as well, so the refresh always stops and the empty view
                // matches the lessons kept from the last success.
                listView.stopRefresh(true);
                emptyView.setVisibility(lessons.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onLoadMore() {
    }

    private class LessonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lessons.size();
        }

        @Override
        public Object getItem(int position) {
            return lessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows get their image, name and subtitle rewritten on every call, so nothing
            // from a previous lesson remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(LessonListActivity.this).inflate(R.layout.lesson_list_item, parent, false);
            }
            CampLesson lesson = lessons.get(position);
            ImageLoader.display((ImageView) convertView.findViewById(R.id.lesson_image_view), lesson.lessonImg);
            ((TextView) convertView.findViewById(R.id.lesson_name_text_view)).setText(lesson.lessonName);
            ((TextView) convertView.findViewById(R.id.lesson_subtitle_text_view)).setText(lesson.lessonSubtitle);
            return convertView;
        }
    }
}
