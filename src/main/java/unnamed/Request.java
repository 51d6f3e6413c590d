/*
 * Contract for a request's lifecycle: begin, pause, clear, state queries and an equivalence test
 * against another request.
 */
package unnamed;

public interface Request {
    void begin();

    void pause();

    void clear();

    boolean isRunning();

    boolean isComplete();

    boolean isCancelled();

    boolean isFailed();

    boolean isEquivalentTo(Request other);

}
