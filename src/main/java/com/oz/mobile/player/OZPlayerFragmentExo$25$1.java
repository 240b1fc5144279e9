package com.oz.mobile.player;

import android.content.DialogInterface;

class OZPlayerFragmentExo$25$1
  implements DialogInterface.OnClickListener
{
  final OZPlayerFragmentExo$25 this$1;

  OZPlayerFragmentExo$25$1(OZPlayerFragmentExo$25 outer) {
    this$1 = outer;
  }
  
  /**
   * On confirm, shows access progress, starts the IAP timer and connects billing, then closes the
   * dialog.
   */
  @Override
  public void onClick(DialogInterface dialog, int id)
  {
    this$1.this$0.showAccessButtonProgress(true);
    this$1.this$0.iapTimer.start();
    this$1.this$0.billingManager.connect();
    dialog.dismiss();
  }
}
