/*
 * A stateless runnable task with a single run method.
 */
package unnamed;

class StubRunnable implements Runnable {
  @Override
  public final void run() {
    throw null;
  }
}
