/*
 * Shows the user's own check-in list by hosting a HomeFragment in my-tweets mode under a title bar
 * with a back button. openCampList posts a ClassRef for CampListFragment on EventBus and closes
 * this screen, so a registered HomeActivity can switch to that tab.
 */
package com.alvilia.ubabe.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.lessonlist.CampListFragment;

public class DaKaListActivity2 extends BaseActivity {

  public void openCampList() {
    // The event carries only the fragment class; HomeActivity matches it against its tab classes.
    de.greenrobot.event.EventBus.getDefault().post(new ClassRef(CampListFragment.class));
    this.finish();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.daka_list_activity_2);
    this.findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DaKaListActivity2.this.finish();
      }
    });
    ((TextView) this.findViewById(R.id.title_bar_text_view)).setText("我的打卡");
    // A restored screen already has its fragment back from the fragment manager.
    if (savedInstanceState == null) {
      FragmentTransaction tran = this.getSupportFragmentManager().beginTransaction();
      tran.add(R.id.daka_list_view, HomeFragment.newInstance(HomeFragment.TYPE_MY_TWEETS));
      tran.commit();
    }
  }
}
