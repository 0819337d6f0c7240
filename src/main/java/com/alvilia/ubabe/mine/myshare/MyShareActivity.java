/*
 * Shows the user's shares in a pull-to-refresh list that can load more, with every page fetched
 * from "/share/my". onCreate makes this activity the list's listener and starts a refresh. A
 * refresh runs requestMyShares, which replaces shareInfo with the first page and records lastId
 * from that page's last item. Each load-more sends lastId as "last_id" and appends the returned
 * items to the same shareInfo. refreshAdapter hands shareInfo to the adapter. A ShareRefreshEvent
 * on the event bus reloads the first page; the activity is registered from onCreate until
 * onDestroy.
 */
package com.alvilia.ubabe.mine.myshare;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import de.greenrobot.event.EventBus;

import com.limxing.xlistview.view.XListView;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.home.ClassRef;
import com.alvilia.ubabe.home.HomeFragment;
import com.alvilia.ubabe.mine.bean.MyShareBean;
import com.alvilia.ubabe.mine.event.ShareRefreshEvent;

import java.util.HashMap;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.result.BaseResult;

/**
 * 我的分享
 */
public class MyShareActivity extends BaseActivity implements XListView.IXListViewListener {

    /** 列表的最后一个id，用来加载更多 */
    private int lastId = -1;

    /**
     * Assigned only by the first-page request; load-more appends into its shareList in place, so
     * it must already hold a first page before a load-more succeeds.
     */
    private MyShareBean shareInfo;
    private XListView listView;
    private MyShareAdapter adapter;

    /**
     * Posts with no "last_id", so the response is treated as the first page and replaces
     * everything shown. If that page is empty, lastId and the load-more setting keep their
     * previous values.
     */
    private void requestMyShares() {
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest("/share/my").post(params, new HttpCallback<MyShareBean>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the indicator that onRefresh showed; requests triggered by
                // ShareRefreshEvent never showed one.
                hideLoading();
            }

            @Override
            public void onSuccess(@NonNull MyShareBean data) {
                shareInfo = data;
                refreshAdapter();
                listView.stopRefresh(true);
                if (shareInfo.shareList != null && shareInfo.shareList.size() > 0) {
                    // With item ids 30, 25 and 18, lastId becomes 18 and the next load-more sends
                    // "18".
                    lastId = shareInfo.shareList.get(shareInfo.shareList.size() - 1).id;
                    // Load-more is disabled in onCreate, and this is the only place it is turned
                    // on, so it stays off until a non-empty first page arrives.
                    listView.setPullLoadEnable(true);
                }
            }

            @Override
            protected void onFailure(BaseResult result) {
                super.onFailure(result);
                listView.stopRefresh(false);
            }
        });
    }

    private void loadMoreShares() {
        Map params = new HashMap<>();
        // lastId is sent as text; if no first page has set it, this would be "-1".
        params.put("last_id", "" + lastId);
        new ApiRequest("/share/my").post(params, new HttpCallback<MyShareBean>() {
            @Override
            public void onFinish() {
                super.onFinish();
                listView.stopLoadMore();
            }

            @Override
            public void onSuccess(@NonNull MyShareBean data) {
                if (data != null && data.shareList != null) {
                    if (data.shareList.size() > 0) {
                        // Appends to the existing list rather than replacing shareInfo, so rows
                        // already shown keep their positions and only new rows are added at the
                        // end.
                        shareInfo.shareList.addAll(data.shareList);
                        refreshAdapter();
                        listView.stopLoadMore();
                        if (shareInfo.shareList != null && shareInfo.shareList.size() > 0) {
                            lastId = shareInfo.shareList.get(shareInfo.shareList.size() - 1).id;
                        }
                    } else {
                        // An empty page is taken as the end of the list, so pulling up no longer
                        // asks for more.
                        listView.setPullLoadEnable(false);
                    }
                }
            }

            @Override
            protected void onFailure(BaseResult result) {
                super.onFailure(result);
                // After the base failure handling, the result is marked cancelled and load-more is
                // switched off; only a later non-empty refresh turns it back on.
                result.setCancelled(true);
                listView.setPullLoadEnable(false);
            }
        });
    }

    private void refreshAdapter() {
        // The guard skips the update before the first response and after a null response; the
        // adapter itself calls notifyDataSetChanged.
        if (adapter != null && shareInfo != null) {
            adapter.setShareInfo(shareInfo);
        }
    }

    public void returnHome() {
        // Posts a class reference for HomeFragment on the event bus, then closes this screen.
        EventBus.getDefault().post(new ClassRef(HomeFragment.class));
        finish();
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // The matching hideLoading is in requestMyShares' onFinish.
        showLoading();
        requestMyShares();
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        loadMoreShares();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share);

        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.my_share_lv);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        // shareInfo is still null here, so the adapter reports zero rows until the first response
        // arrives.
        adapter = new MyShareAdapter(this, shareInfo);
        listView.setAdapter(adapter);
        listView.startRefresh();

        // EventBus delivers to onEventMainThread on the main thread; the registration lasts until
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Hides any indicator left showing by a request that has not finished yet.
        hideLoading();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called after a share is added elsewhere; it reloads the first page, which also recomputes
     * lastId.
     */
    public void onEventMainThread(ShareRefreshEvent event) {
        requestMyShares();
    }
}
