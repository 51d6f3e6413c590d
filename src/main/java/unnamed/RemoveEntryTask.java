/*
 * Marks a timed entry as disposed and removes it from its worker's queue.
 */
package unnamed;

class RemoveEntryTask implements Runnable {

  public final ImmediateScheduler.Worker parent;
  public final ImmediateScheduler.TimedRunnable entry;

  public RemoveEntryTask(ImmediateScheduler.Worker parent, ImmediateScheduler.TimedRunnable entry) {
      this.parent = parent;
      this.entry = entry;
  }

  @Override public final void run() {
      // The flag is set before removal, so any code still holding the entry sees it as disposed.
      entry.disposed = true;
      parent.queue.remove(entry);
  }
}
