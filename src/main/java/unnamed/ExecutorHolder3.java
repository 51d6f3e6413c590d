/*
 * Two shared executors: one hands each task to the main thread handler's post, the other runs it
 * at once on the calling thread.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorHolder3 {
    public static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            MainThreadHandler.get().post(command);
        }
    };

    public static final Executor directExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
}
