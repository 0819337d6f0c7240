// Declaration only: filled by issue 4 (home feed).
package com.alvilia.ubabe.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alvilia.ubabe.R;

public class HomeFragment extends Fragment {

  public static HomeFragment newInstance(int type) {
    return new HomeFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_home, container, false);
  }
}
