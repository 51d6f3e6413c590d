/*
 * Callback contract for session state changes and informational events, each tagged with a type.
 */
package unnamed;

import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse;

public interface SessionListener {
    void onStateChanged(int type, int state, PSCIMessageResponse responseData);

    void onInfo(int type, int message, String component, int event1, int event2, String misc);
}
