/*
 * Creates threads named exactly prefix, with no counter, so all threads from one factory share a
 * name; each is daemon or not as configured.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String prefix;
    public final boolean daemon;

    public NamedThreadFactory(String prefix, boolean daemon) {
        this.prefix = prefix;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = new Thread(r, this.prefix);
        thread.setDaemon(this.daemon);
        return thread;
    }
}
