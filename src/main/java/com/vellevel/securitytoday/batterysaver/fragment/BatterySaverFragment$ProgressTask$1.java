/*
 * Counts from 0 to 99 on a background thread and stops early once the task's stopped flag is set.
 * Each step posts a view update to the main looper and records the value in the task's progress
 * field.
 */
package com.vellevel.securitytoday.batterysaver.fragment;

import android.os.Handler;
import android.os.Looper;

class BatterySaverFragment$ProgressTask$1 implements Runnable {
  final BatterySaverFragment.ProgressTask this$1;

  BatterySaverFragment$ProgressTask$1(BatterySaverFragment.ProgressTask task) {
    this.this$1 = task;
  }

  public void run() {
    for (int i = 0; i < 100 && !this.this$1.stopped; i = i + 1) {
      new Handler(Looper.getMainLooper()).post(new BatterySaverFragment$ProgressTask$1$1(this, i));
      this.this$1.progress = i;
      try {
        // 100 steps of 50 ms make a full run of about five seconds; an interrupt is only printed
        // and counting goes on.
        Thread.sleep(50L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
