/*
 * Unregisters the fragment from the shared MainThreadBus, so the fragment stops receiving events
 * from it. Any exception thrown by the unregister call is logged by its message and swallowed.
 */
package com.vellevel.securitytoday.batterysaver.fragment;

import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.util.SecurityLog;

class BatterySaverFragment$ProgressTask$3 implements Runnable {
  final BatterySaverFragment.ProgressTask this$1;

  BatterySaverFragment$ProgressTask$3(BatterySaverFragment.ProgressTask task) {
    this.this$1 = task;
  }

  public void run() {
    try {
      MainThreadBus.getInstance().unregister(this.this$1.this$0);
      return;
    } catch (Exception e) {
      SecurityLog.error(e.getMessage());
    }
  }
}
