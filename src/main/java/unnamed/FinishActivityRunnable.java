/*
 * Runnable that keeps one Activity reference and calls finish on it when run, so the finish can be
 * queued as a task.
 */
package unnamed;

import android.app.Activity;

/**
 * Finishes the captured activity when run.
 */
public final class FinishActivityRunnable implements Runnable {
  public final Activity $activity;

  public FinishActivityRunnable(Activity activity) {
    this.$activity = activity;
  }

  @Override
  public final void run() {
    this.$activity.finish();
  }
}
