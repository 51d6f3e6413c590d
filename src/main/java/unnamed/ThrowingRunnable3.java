/*
 * A Runnable with no work of its own: run ends by throwing, so any executor that runs it sees a
 * failed task.
 */
package unnamed;

class ThrowingRunnable3 implements Runnable {
  // Always fails with a NullPointerException.
  @Override
  public final void run() {
    throw null;
  }
}
