/*
 * One progress step for the screen: run writes the captured value to the circular gauge and the
 * number label, and makes the status view visible (0 is View.VISIBLE). The counting loop posts it
 * to the main looper, and it reaches the fragment through the chain of enclosing instances.
 */
package com.vellevel.securitytoday.batterysaver.fragment;

class BatterySaverFragment$ProgressTask$1$1 implements Runnable {
  final BatterySaverFragment$ProgressTask$1 this$2;
  final int val$progress;

  BatterySaverFragment$ProgressTask$1$1(BatterySaverFragment$ProgressTask$1 outer, int progress) {
    this.this$2 = outer;
    this.val$progress = progress;
  }

  public void run() {
    this.this$2.this$1.this$0.circleProgress.setValue(this.val$progress);
    this.this$2.this$1.this$0.progressText.setText(String.valueOf(this.val$progress));
    this.this$2.this$1.this$0.progressStatus.setVisibility(0);
  }
}
