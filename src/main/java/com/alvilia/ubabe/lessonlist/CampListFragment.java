// Declaration only: filled by issue 4 (course tab).
package com.alvilia.ubabe.lessonlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.R;

public class CampListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camp_list, container, false);
    }
}
