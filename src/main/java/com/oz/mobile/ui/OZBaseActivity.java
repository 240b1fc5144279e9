/*
 * Base activity that keeps each screen subscribed to the app-wide EventBus from onCreate until
 * onDestroy, registering again in onStart and onResume if it is not registered at those points. On
 * each resume it also checks Google Play services and calls OZUtils.enableUiInteraction on the
 * window only when they are available.
 */
package com.oz.mobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.oz.mobile.OZApp;
import com.oz.mobile.util.OZUtils;

import org.greenrobot.eventbus.Subscribe;

public abstract class OZBaseActivity extends AppCompatActivity {

  private static final String TAG = OZBaseActivity.class.getSimpleName();
  private static final int GOOGLE_PLAY_ERROR_REQUEST_CODE = 2404;

  /**
   * Returns true only for ConnectionResult.SUCCESS. Any other status returns false, and when the
   * user can resolve it a non-cancelable error dialog is shown first, tagged with
   * GOOGLE_PLAY_ERROR_REQUEST_CODE.
   */
  public boolean isGooglePlayServicesAvailable(Activity activity) {
    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
    int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
    if(status != ConnectionResult.SUCCESS) {
      if(googleApiAvailability.isUserResolvableError(status)) {
        final Dialog errorDialog =
            googleApiAvailability.getErrorDialog(activity, status, GOOGLE_PLAY_ERROR_REQUEST_CODE);
        errorDialog.setCancelable(false);
        errorDialog.show();
      }
      return false;
    }
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    OZApp.get().getEventBus().register(this);
  }

  @Override
  protected void onDestroy() {
    OZApp.get().getEventBus().unregister(this);
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!(OZApp.get().getEventBus().isRegistered(this))) {
      OZApp.get().getEventBus().register(this);
    }
    if(isGooglePlayServicesAvailable(this)) {
      OZUtils.enableUiInteraction(this.getWindow());
    }
  }

  @Subscribe
  public void onEvent(String event) {

  }

  @Override
  protected void onStart() {
    super.onStart();
    if (!(OZApp.get().getEventBus().isRegistered(this))) {
      OZApp.get().getEventBus().register(this);
    }
  }

}
