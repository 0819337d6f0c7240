/*
 * Hosts the app's three bottom tabs (home feed, camp list, mine) as fragments in one container and
 * switches between them when a tab button becomes checked. Each tab's fragment is created on first
 * show and tagged with its class name. After that it is hidden or shown, never replaced, and
 * onCreate finds restored ones again by those tags. Other screens switch tabs by posting a
 * ClassRef on EventBus, and a LoginEvent refetches the frontend config. The startup dialog waits
 * for the privacy notice, and back must be pressed twice within three seconds to exit.
 */
package com.alvilia.ubabe.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.event.LoginEvent;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.alvilia.ubabe.home.fragment.MineFragment;
import com.alvilia.ubabe.lessonlist.CampListFragment;
import com.alvilia.ubabe.startup.StartupDialogHelper;

public class HomeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

  private CompoundButton homeTab, courseTab, mineTab;
  /**
   * Time of the last back press that did not exit; it starts at 0, so the first press only shows
   * the toast.
   */
  private long lastBackPressTime;

  /**
   * Tab order: index i is the fragment for tab i in selectTab, onCheckedChanged and showFragment.
   */
  private Class[] fragmentClasses = {
      HomeFragment.class,
      CampListFragment.class,
      MineFragment.class
  };
  /**
   * Each slot stays null until its tab is first shown (or is restored with the activity). After
   * that the same fragment is reused.
   */
  private Fragment[] fragments = new Fragment[fragmentClasses.length];
  /**
   * True only until the first onResume finishes.
   */
  private boolean firstResume = true;

  private void showStartupDialog() {
    // Skips the dialog when the activity is already going away.
    if (!isFinishing() && !isDestroyed()) {
      StartupDialogHelper.show(this);
    }
  }

  private void showFragment(int position) {

    // Hides every created tab in the same transaction that shows or adds the chosen one, so only
    // the chosen one stays visible.
    FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
    for (int i = 0; (i < this.fragmentClasses.length); ++i) {
      if (this.fragments[i] != null) {
        trans.hide(this.fragments[i]);
      }
    }

    if (this.fragments[position] == null) {
      try {
        // Built through the class's no-argument constructor; if that throws, the slot stays null
        // and the transaction commits with every tab hidden.
        this.fragments[position] = (Fragment) this.fragmentClasses[position].newInstance();
        // The class name used as the tag is what onCreate looks up after a restore.
        trans.add(R.id.main_view, this.fragments[position], this.fragmentClasses[position].getName());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      trans.show(this.fragments[position]);
    }
    trans.commit();
    // The mine tab for a logged-in user gets its own background and clears the light status bar
    // flag, so the status bar icons turn light. Every other case sets a white background and the
    // flag, for dark icons.
    if (this.fragments[position] instanceof MineFragment) {
      if (UserSession.getInstance().isLoggedIn()) {
        this.findViewById(R.id.root_view).setBackgroundResource(R.drawable.mine_background);
        // The light status bar flag exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Window window = getWindow();
          View decorView = window.getDecorView();
          int flags = decorView.getSystemUiVisibility();
          flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
          window.getDecorView().setSystemUiVisibility(flags);
        }
      } else {
        this.findViewById(R.id.root_view).setBackgroundColor(getResources().getColor(R.color.rgb_ffffff));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Window window = getWindow();
          View decorView = window.getDecorView();
          int flags = decorView.getSystemUiVisibility();
          flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
          window.getDecorView().setSystemUiVisibility(flags);
        }
      }
    } else {
      this.findViewById(R.id.root_view).setBackgroundColor(getResources().getColor(R.color.rgb_ffffff));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
      }
    }
  }

  public void selectTab(int position) {
    switch (position) {
      case 0:
        ((CompoundButton) this.findViewById(R.id.tab_radio_home)).setChecked(true);
        break;
      case 1:
        ((CompoundButton) this.findViewById(R.id.tab_radio_course)).setChecked(true);
        break;
      case 2:
        ((CompoundButton) this.findViewById(R.id.tab_radio_mine)).setChecked(true);
        break;
      default:
        break;
    }
  }

  @Override
  public void onBackPressed() {
    long current = System.currentTimeMillis();
    // Example: presses at 10,000 and 12,500 ms are 2,500 apart, so the second one closes; a press
    // 3,000 ms or more after the last one shows the toast again and starts a new window.
    if ((current - lastBackPressTime) < 3000) {
      finish();
    } else {
      lastBackPressTime = current;
      Router.toast(this, "再按一次退出程序");
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The button being unchecked fires too; only the newly checked one switches tabs.
    if (!isChecked) {
      return;
    }
    switch (buttonView.getId()) {
      case R.id.tab_radio_home:
        showFragment(0);
        break;
      case R.id.tab_radio_course:
        showFragment(1);
        break;
      case R.id.tab_radio_mine:
        showFragment(2);
        // User info is fetched again each time the mine tab is chosen.
        AppSessionTracker.fetchUserInfo();
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home_activity);
    // A restored activity gets back the tabs its fragment manager recreated, found by their tags.
    for (int i = 0; (i < this.fragmentClasses.length); ++i) {
      this.fragments[i] = getSupportFragmentManager().findFragmentByTag(this.fragmentClasses[i].getName());
    }
    this.homeTab = this.findViewById(R.id.tab_radio_home);
    this.homeTab.setOnCheckedChangeListener(this);
    this.courseTab = this.findViewById(R.id.tab_radio_course);
    this.courseTab.setOnCheckedChangeListener(this);
    this.mineTab = this.findViewById(R.id.tab_radio_mine);
    this.mineTab.setOnCheckedChangeListener(this);
    // Checked after all listeners are set, so onCheckedChanged shows the first tab, or re-shows a
    // restored home fragment instead of adding a new one.
    this.homeTab.setChecked(true);
    AppSessionTracker.fetchUserInfo();
    AppSessionTracker.fetchFrontendConfig();
    // Registered here and unregistered in onDestroy, so ClassRef and LoginEvent reach the activity
    // for its whole life.
    de.greenrobot.event.EventBus.getDefault().register(this);
    // While the notice is not accepted it opens over home, and onResume holds back the startup
    // dialog.
    if (!PrivacyNoticeActivity.isPrivacyAccepted()) {
      startActivity(new Intent(this, PrivacyNoticeActivity.class));
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    de.greenrobot.event.EventBus.getDefault().unregister(this);
  }

  /**
   * Selects the tab whose fragment class equals the event's class; selectTab's setChecked then
   * drives onCheckedChanged. A class not in the list changes nothing.
   */
  public void onEventMainThread(ClassRef ref) {
    for (int i = 0; (i < this.fragmentClasses.length); ++i) {
      if (this.fragmentClasses[i].equals(ref.targetClass)) {
        selectTab(i);
      }
    }
  }

  /**
   * A login changes what the frontend config answers (a new user is sent to create the profile).
   * A closing home has no screen left to route from.
   */
  public void onEventMainThread(LoginEvent event) {
    if (!isFinishing()) {
      AppSessionTracker.fetchFrontendConfig();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Only the first resume can show the startup dialog, and only if privacy was already accepted
    // by then; if the notice was still pending, later resumes do not show it from here.
    if (this.firstResume && PrivacyNoticeActivity.isPrivacyAccepted()) {
      showStartupDialog();
    }
    this.firstResume = false;
  }
}
