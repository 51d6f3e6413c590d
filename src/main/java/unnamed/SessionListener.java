/*
 * Callback contract for session state changes and informational events, each tagged with a type.
 */
package unnamed;

public interface SessionListener {
    void onStateChanged(int type, int state, ResponseData responseData);

    void onInfo(int type, int message, String component, int event1, int event2, String misc);
}
