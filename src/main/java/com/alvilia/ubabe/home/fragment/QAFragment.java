/*
 * Shows the Q&A image list under the shared title bar. It hides the bar's back button and bottom
 * separator, sets the title text, and attaches a QaAdapter to the list view.
 */
package com.alvilia.ubabe.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.R;

public class QAFragment extends Fragment {

    private QaAdapter adapter;

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qand_a, container, false);
        rootView.findViewById(R.id.title_bar_back_button).setVisibility(View.INVISIBLE);
        ((TextView)rootView.findViewById(R.id.title_bar_text_view)).setText("育儿问答");
        rootView.findViewById(R.id.title_bar_bottom_separator).setVisibility(View.INVISIBLE);

        // The adapter reads its image list when it is constructed. This fragment never refreshes
        // it afterwards.
        adapter = new QaAdapter(getContext());
        listView = rootView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        return rootView;
    }
}
