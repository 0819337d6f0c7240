/*
 * Shows the user's camps in a pull-to-refresh list fed from /camp/myCamps. Each load is triggered
 * by building the view, by the fragment being shown again, or by a pull. A successful reply
 * replaces the shared camps list that the inner adapter reads. The finish step stops the refresh
 * animation and toggles the empty view. Tapping a row hands that camp's carouselSchema to Router.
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

import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.registration.ApiCallback;
import com.alvilia.ubabe.home.CampItem;
import com.limxing.xlistview.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The course tab: the user's camps from /camp/myCamps, reloaded each time the tab shows (the user
 * may have logged in or enrolled meanwhile); a tap routes by the camp's schema.
 */
public class CampListFragment extends Fragment implements XListView.IXListViewListener {

    private XListView listView;
    private View emptyView;
    /**
     * Shared between the request callbacks and CampAdapter; it is replaced wholesale on every
     * successful load and never appended to.
     */
    private final List<CampItem> camps = new ArrayList<>();
    private final CampAdapter adapter = new CampAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camp_list, container, false);
        listView = view.findViewById(R.id.camp_list_view);
        emptyView = view.findViewById(R.id.camp_list_empty_view);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Loading more is off, which is why onLoadMore is empty; the whole list arrives in one
        // request.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Router.route(getActivity(), camps.get(position).carouselSchema);
            }
        });
        // Loads once when the view is first built; later loads come from onHiddenChanged and from
        // pulls.
        onRefresh();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible reloads, so switching away to another tab costs no request.
        if (!hidden) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        new ApiRequest("/camp/myCamps").post(new HashMap<String, String>(), new ApiCallback<List<CampItem>>() {
            @Override
            public void onSuccess(List<CampItem> data) {
                // Clearing before adding makes the reply the whole contents; an empty reply leaves
                // an empty list and so shows the empty view.
                camps.clear();
                camps.addAll(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // Runs after success and failure alike, so the empty view matches whatever camps
                // now holds; after a failed reload the old rows stay and the empty view stays
                // hidden if there were any.
                listView.stopRefresh(true);
                emptyView.setVisibility(camps.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onLoadMore() {
    }

    private class CampAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return camps.size();
        }

        @Override
        public Object getItem(int position) {
            return camps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows carry no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; every field is set below on each call, so a reused row keeps no
            // image or text from its earlier camp.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.camp_list_item, parent, false);
            }
            CampItem camp = camps.get(position);
            ImageLoader.display((ImageView) convertView.findViewById(R.id.cover_image_view), camp.carouselImg);
            ((TextView) convertView.findViewById(R.id.title_text_view)).setText(camp.campName);
            ((TextView) convertView.findViewById(R.id.time_text_view)).setText(camp.startText);
            ((TextView) convertView.findViewById(R.id.mentor_text_view)).setText(camp.lecturerName);
            return convertView;
        }
    }
}
