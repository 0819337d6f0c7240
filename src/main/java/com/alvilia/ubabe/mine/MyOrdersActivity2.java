/*
 * Shows the user's orders for one status in a ListView inside a SmartRefreshLayout, paged through
 * /order/list. loadData is the single request path. A refresh sends an empty last_id and replaces
 * the rows, while a load more sends the last shown order's id and appends. The orders list feeds
 * the adapter, the row taps and the cursor, and it changes only in the success callback, before
 * notifyDataSetChanged. The list reloads from the first page when the screen is created and again
 * each time it is restarted.
 */
package com.alvilia.ubabe.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.registration.ApiCallback;
import com.alvilia.ubabe.mine.bean.OrderListBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The user's orders (ubabe://order?status=, extra "my_order_id" = the status to list, empty for
 * all) from /order/list with refresh and load more; rows are bound by OrderItemViewHolder and a
 * row opens its order. The list is loaded again when the screen comes back from an order.
 */
public class MyOrdersActivity2 extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private final List<OrderListBean.OrderListItem> orders = new ArrayList<>();
    /**
     * The status filter read from the intent; when the extra is missing it stays null and is sent
     * as an empty status.
     */
    private String status;
    private SmartRefreshLayout refreshLayout;
    private View noDataView;
    private OrderAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        status = getIntent().getStringExtra("my_order_id");
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        noDataView = findViewById(R.id.no_data_tv);
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = findViewById(R.id.order_list_view);
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes orders directly, and that order's id is put into the
                // detail route.
                Router.route(MyOrdersActivity2.this, "ubabe://orderDetail?id=" + orders.get(position).id);
            }
        });
        // The first load is called directly rather than through the layout's refresh gesture, so
        // no refresh indicator is started for it.
        loadData(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the activity comes back after being stopped, such as returning from
        // an order's detail, so changes made there appear; it reloads from the first page and
        // replaces the rows.
        loadData(true);
    }

    private void loadData(final boolean isRefresh) {
        Map<String, String> params = new HashMap<>();
        params.put("status", status == null ? "" : status);
        // A refresh, or a load more with nothing loaded yet, sends the empty cursor. Otherwise,
        // with loaded ids 7, 5 and 3, last_id is 3. A load more on an empty list appends to that
        // empty list, because isRefresh stays false.
        params.put("last_id", isRefresh || orders.isEmpty() ? "" : orders.get(orders.size() - 1).id);
        new ApiRequest("/order/list").post(params, new ApiCallback<OrderListBean>() {
            @Override
            public void onSuccess(@NonNull OrderListBean page) {
                // Only a refresh clears the rows; a load more keeps them and appends the page.
                if (isRefresh) {
                    orders.clear();
                }
                orders.addAll(page.rows);
                adapter.notifyDataSetChanged();
                // The empty view follows the whole list, not the page, so a load more that returns
                // no rows keeps it hidden when earlier rows exist.
                noDataView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                // The callback does not know which gesture started it, so both finishes are
                // called; this runs after success and failure alike.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        loadData(true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        loadData(false);
    }

    /**
     * Reads the activity's orders list directly, so it must be notified after every change to that
     * list.
     */
    private class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_layout, parent, false);
                // The holder is created once per inflated row and kept in its tag; recycled rows
                // reuse it and only bind runs again.
                convertView.setTag(new OrderItemViewHolder(convertView));
            }
            ((OrderItemViewHolder) convertView.getTag()).bind(orders.get(position));
            return convertView;
        }
    }
}
