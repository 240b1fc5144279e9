/*
 * ListFragment version of the same EventBus handling: registered from onStart to onStop, with the
 * empty String subscriber meeting EventBus's need for at least one @Subscribe method.
 */
package com.oz.mobile.ui;

import androidx.fragment.app.ListFragment;

import com.oz.mobile.OZApp;

import org.greenrobot.eventbus.Subscribe;

public class OZBaseListFragment extends ListFragment {

  @Override
  public void onStart() {
    super.onStart();
    if (!(OZApp.get().getEventBus().isRegistered(this))) {
      OZApp.get().getEventBus().register(this);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    OZApp.get().getEventBus().unregister(this);
  }

  @Subscribe
  public void onEventGeneric(String event) {

  }
}
