/*
 * One list serves both modes, and the type read from the arguments decides three things: which
 * endpoint onRefresh calls, which backing list FeedAdapter reads, and which empty-state text
 * shows. Each load fills resources or tweets and notifies the adapter. loaded() then ends the pull
 * animation and shows or hides the empty view by the adapter's count. Check-in rows report
 * authority changes and deletions back through TweetActionListener; the fragment shows loading on
 * the host BaseActivity and reloads the first page on success. A refresh also runs on creation and
 * each time the fragment is shown again.
 */
package com.alvilia.ubabe.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.registration.AuthorityModels;
import com.alvilia.ubabe.core.view.PersonalInfoHeaderViewHolder2;
import com.alvilia.ubabe.tweet.TweetDetail;
import com.alvilia.ubabe.tweet.TweetList;
import com.alvilia.ubabe.tweet.ui.CampGroupAltHolder;
import com.alvilia.ubabe.tweet.ui.CampGroupHolder;
import com.alvilia.ubabe.tweet.ui.DakaItemHolder;
import com.alvilia.ubabe.tweet.ui.PagItemHolder;
import com.limxing.xlistview.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alvilia.ubabe.core.helper.registration.ApiCallback;

/**
 * Type 0 (HomeActivity's tab): the home feed from /home/index, one card per resource group, the
 * card chosen by the group's type ("1" camp group, "2" two-slot carousel card, any other the camp
 * card with prices). Type 1 (DaKaListActivity2): the family header, then the user's own check-ins
 * from /tweet/myTweetList, paged by last_id; when there are none, the empty view leads to the course tab.
 */
public class HomeFragment extends Fragment implements XListView.IXListViewListener, DakaItemHolder.TweetActionListener {

    /**
     * Mode values stored under TYPE_KEY in the arguments; anything other than TYPE_MY_TWEETS is
     * treated as the home feed.
     */
    public static final int TYPE_HOME = 0;
    public static final int TYPE_MY_TWEETS = 1;
    private static final String TYPE_KEY = "type";

    private int type;
    private XListView listView;
    private View emptyView;
    private final List<HomeData.ResourceItem> resources = new ArrayList<>();
    private final List<TweetDetail.TweetInfo> tweets = new ArrayList<>();
    private final FeedAdapter adapter = new FeedAdapter();

    /**
     * The mode goes into the arguments Bundle, which Android keeps when it recreates the fragment,
     * so onCreateView reads the same type again.
     */
    public static HomeFragment newInstance(int type) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments fall back to home mode. type is set here, before the first onRefresh
        // below, because every load and adapter call branches on it.
        type = getArguments() == null ? TYPE_HOME : getArguments().getInt(TYPE_KEY, TYPE_HOME);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        listView = view.findViewById(R.id.home_list_view);
        emptyView = view.findViewById(R.id.home_empty_view);
        TextView emptyText = view.findViewById(R.id.home_empty_text_view);
        View emptyButton = view.findViewById(R.id.home_empty_button);
        if (type == TYPE_MY_TWEETS) {
            // The header sits above the check-ins and is not counted by FeedAdapter, so the empty
            // view can show while the family header is still visible.
            View header = PersonalInfoHeaderViewHolder2.create(getActivity(), listView);
            ((PersonalInfoHeaderViewHolder2) header.getTag()).bind();
            listView.addHeaderView(header);
            emptyText.setText("还没有打卡，去课程里打卡吧");
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button only acts when the host is DaKaListActivity2; in any other host a
                    // tap does nothing.
                    if (getActivity() instanceof DaKaListActivity2) {
                        ((DaKaListActivity2) getActivity()).openCampList();
                    }
                }
            });
        } else {
            emptyText.setText("暂无内容");
            emptyButton.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Load-more starts off and is switched on only after a non-empty tweet page, so home mode
        // never pages.
        listView.setPullLoadEnable(false);
        // First load happens as soon as the view exists; onRefresh picks the endpoint by type.
        onRefresh();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // the tab shows again: the user may have logged in or enrolled meanwhile
        if (!hidden) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        if (type == TYPE_MY_TWEETS) {
            loadTweets(true);
        } else {
            loadHome();
        }
    }

    @Override
    public void onLoadMore() {
        // Only reachable in tweet mode, since only loadTweets ever enables pull-load.
        loadTweets(false);
    }

    private void loadHome() {
        new ApiRequest("/home/index").post(new HashMap<String, String>(), new ApiCallback<HomeData>() {
            @Override
            public void onSuccess(HomeData data) {
                // Clear then addAll replaces the whole feed; an empty resource_list leaves the
                // adapter at zero rows, so loaded() shows the empty view.
                resources.clear();
                resources.addAll(data.resources);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // The home feed has no paging, so its end is always reported as a refresh.
                loaded(true);
            }
        });
    }

    private void loadTweets(final boolean refresh) {
        Map<String, String> params = new HashMap<>();
        // A refresh or an empty list sends last_id "" for the first page. Otherwise the id of the
        // last loaded tweet is sent: if it is "905", the next page after it is asked for and
        // appended.
        params.put("last_id", refresh || tweets.isEmpty() ? "" : tweets.get(tweets.size() - 1).tweetId);
        new ApiRequest("/tweet/myTweetList").post(params, new ApiCallback<TweetList>() {
            @Override
            public void onSuccess(TweetList data) {
                // Only a refresh drops the old rows; load-more keeps them and appends.
                if (refresh) {
                    tweets.clear();
                }
                tweets.addAll(data.tweets);
                // An empty page turns load-more off and any non-empty page keeps it on, so paging
                // stops only after one page comes back with no tweets.
                listView.setPullLoadEnable(!data.tweets.isEmpty());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // Passes the same refresh flag through so the matching animation, pull or
                // load-more, is stopped.
                loaded(refresh);
            }
        });
    }

    private void loaded(boolean refresh) {
        if (listView == null) {
            return;
        }
        if (refresh) {
            listView.stopRefresh(true);
        } else {
            listView.stopLoadMore();
        }
        // The empty view follows the adapter's count for the current mode, not the response. So a
        // page that adds nothing to a non-empty list still hides the view.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAuthorityChanging(String id, AuthorityModels.AuthorityOption data) {
        ((BaseActivity) getActivity()).showLoading();
    }

    @Override
    public void onAuthorityChanged(String id, AuthorityModels.AuthorityOption authority, boolean isSuccess) {
        ((BaseActivity) getActivity()).hideLoading();
        // After a successful authority change the first page is fetched again so the row shows the
        // new setting; on failure the list stays as it is.
        if (isSuccess) {
            loadTweets(true);
        }
    }

    @Override
    public void onTweetDeleting(String id) {
        ((BaseActivity) getActivity()).showLoading();
    }

    @Override
    public void onTweetDeleted(String id, boolean isSuccess) {
        ((BaseActivity) getActivity()).hideLoading();
        // A successful delete reloads from the first page, which drops the removed check-in;
        // last_id paging is restarted as well.
        if (isSuccess) {
            loadTweets(true);
        }
    }

    /**
     * Reads whichever list type selects; view types 0 to 2 are the three home cards and 3 is the
     * check-in row.
     */
    private class FeedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return type == TYPE_MY_TWEETS ? tweets.size() : resources.size();
        }

        @Override
        public Object getItem(int position) {
            return type == TYPE_MY_TWEETS ? tweets.get(position) : resources.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns (0 to 3), so the ListView only hands
            // a recycled convertView to a row of the same type and the tag casts below hold.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            if (type == TYPE_MY_TWEETS) {
                return 3;
            }
            String resourceType = resources.get(position).resourceType;
            // Example: "1" gives 0 (CampGroupHolder), "2" gives 1 (PagItemHolder), and "3" or null
            // gives 2 (CampGroupAltHolder). equals is called on the literal, so a null type does
            // not throw.
            return "1".equals(resourceType) ? 0 : "2".equals(resourceType) ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 0:
                    // A holder is built only for a fresh view and kept as its tag; recycled views
                    // reuse it and are only rebound.
                    if (convertView == null) {
                        CampGroupHolder campGroupHolder = CampGroupHolder.create(getActivity(), parent);
                        convertView = campGroupHolder.itemView;
                        convertView.setTag(campGroupHolder);
                    }
                    ((CampGroupHolder) convertView.getTag()).bind(resources.get(position));
                    return convertView;
                case 1:
                    if (convertView == null) {
                        PagItemHolder pagItemHolder = PagItemHolder.create(getActivity(), parent);
                        convertView = pagItemHolder.itemView;
                        convertView.setTag(pagItemHolder);
                    }
                    ((PagItemHolder) convertView.getTag()).bindData(resources.get(position));
                    return convertView;
                case 2:
                    if (convertView == null) {
                        CampGroupAltHolder altHolder = CampGroupAltHolder.create(getActivity(), parent);
                        convertView = altHolder.itemView;
                        convertView.setTag(altHolder);
                    }
                    ((CampGroupAltHolder) convertView.getTag()).bind(resources.get(position));
                    return convertView;
                default:
                    if (convertView == null) {
                        // Check-in rows are inflated from daka_item here and wrapped by
                        // DakaItemHolder, which becomes the tag like the holders above.
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.daka_item, parent, false);
                        convertView.setTag(DakaItemHolder.create((BaseActivity) getActivity(), convertView, null));
                    }
                    TweetDetail.TweetInfo tweet = tweets.get(position);
                    ((DakaItemHolder) convertView.getTag()).bindData(tweet.tweetId, tweet, false, HomeFragment.this);
                    return convertView;
            }
        }
    }
}
