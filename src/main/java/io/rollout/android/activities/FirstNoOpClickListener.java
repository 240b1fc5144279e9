/*
 * Declares a dialog click listener that ignores every click, so a dialog button that uses it only
 * closes the dialog.
 */
package io.rollout.android.activities;

import android.content.DialogInterface;

// Dialog button listener that does nothing
final class FirstNoOpClickListener implements DialogInterface.OnClickListener {

  /**
   * The activity argument is accepted but not stored.
   */
  FirstNoOpClickListener(TestDeviceDialogActivity activity) {
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
