/*
 * Lists the user's messages in an XListView, one page per /message/my request. load() is the only
 * path to the server. A refresh sends an empty last_id and replaces the list, while a load more
 * sends the id of the last shown message and appends. The returned page decides whether load more
 * stays on, and onFinish stops both indicators whatever the outcome. The messages list is shared
 * by the adapter and the pager, and it changes only in the success callback, right before
 * notifyDataSetChanged.
 */
package com.alvilia.ubabe.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.registration.ConfigInfo;
import com.alvilia.ubabe.core.message.SysMsgManager;
import com.alvilia.ubabe.mine.bean.MessageListBean;
import com.limxing.xlistview.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import platform.http.callback.HttpCallback;
import platform.http.result.BaseResult;

/**
 * The user's messages from /message/my with pull to refresh and load more. Opening it marks the
 * system-message red dot as read.
 */
public class MessageActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Backs the adapter in server order; its last item's id is the cursor for the next page.
     */
    private final List<MessageListBean.MessageItem> messages = new ArrayList<>();
    private XListView listView;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a missing row is inflated, and every text is set on each call, so a recycled
            // row never keeps the previous item's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            }
            MessageListBean.MessageItem item = messages.get(position);
            ((TextView) convertView.findViewById(R.id.message_title)).setText(item.title);
            ((TextView) convertView.findViewById(R.id.message_content)).setText(item.content);
            ((TextView) convertView.findViewById(R.id.message_time)).setText(item.timeText);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("我的消息");

        listView = findViewById(R.id.message_list);
        listView.setPullRefreshEnable(true);
        // Load more starts off and is turned on only after a page with rows arrives, so a pull-up
        // cannot run before the first load.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        // The first load goes through the refresh path, so onRefresh calls load with an empty
        // cursor.
        listView.startRefresh();

        ConfigInfo.RedDot redDot = SysMsgManager.getInstance().message;
        // The dot is marked only when something is unread, so a dot that was already read is left
        // as it is.
        if (redDot.hasUnread()) {
            redDot.markClicked();
        }
    }

    @Override
    public void onRefresh() {
        load("");
    }

    @Override
    public void onLoadMore() {
        // Continues from the last shown message. With nothing loaded, it falls back to the empty
        // cursor, which behaves like a refresh and clears the list first.
        load(messages.isEmpty() ? "" : messages.get(messages.size() - 1).id);
    }

    private void load(final String lastId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("last_id", lastId);
        new ApiRequest("/message/my").post(params, new HttpCallback<MessageListBean>() {
            @Override
            public void onSuccess(@NonNull MessageListBean data) {
                // An empty cursor means a refresh: the old rows are dropped before the page is
                // added, so refreshing never duplicates rows.
                if (lastId.isEmpty()) {
                    messages.clear();
                }
                messages.addAll(data.rows);
                adapter.notifyDataSetChanged();
                // An empty page ends the paging: after a page of 20 rows load more stays on, and
                // after a page of 0 rows it is switched off.
                listView.setPullLoadEnable(!data.rows.isEmpty());
            }

            @Override
            protected void onFailure(BaseResult result) {
                super.onFailure(result);
                // A failed request switches load more off; a later successful page with rows turns
                // it on again.
                listView.setPullLoadEnable(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and after failure, so the indicator of whichever gesture
                // started the request is always stopped.
                listView.stopRefresh(true);
                listView.stopLoadMore();
            }
        });
    }
}
