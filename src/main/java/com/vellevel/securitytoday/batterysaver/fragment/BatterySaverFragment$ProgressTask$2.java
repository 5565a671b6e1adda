/*
 * Writes one captured progress value to the fragment's circular gauge and number label and leaves
 * the status view as it is. It touches views, so it has to run on the main thread.
 */
package com.vellevel.securitytoday.batterysaver.fragment;

class BatterySaverFragment$ProgressTask$2 implements Runnable {
  final BatterySaverFragment.ProgressTask this$1;
  final int val$progress;

  BatterySaverFragment$ProgressTask$2(BatterySaverFragment.ProgressTask task, int progress) {
    this.this$1 = task;
    this.val$progress = progress;
  }

  public void run() {
    this.this$1.this$0.circleProgress.setValue(this.val$progress);
    this.this$1.this$0.progressText.setText(String.valueOf(this.val$progress));
  }
}
