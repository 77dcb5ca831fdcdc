/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the list activity, which
 * registers it in onStart and removes it in onStop; it only reads the action and changes no state.
 */
package com.dalvobex.pengajiananwarzahid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast11943_SetRingtoneReceiver extends BroadcastReceiver {
  /**
   * Reference to the registering activity; onReceive does not use it.
   */
  final Podcast11943 activity;

  public Podcast11943_SetRingtoneReceiver(Podcast11943 act) {
    this.activity = act;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // No feedback is shown for these broadcasts.
    if (!"com.dalvobex.pengajiananwarzahid.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.dalvobex.pengajiananwarzahid.SetRingtoneService.ERROR".equals(action);
    }
  }
}
