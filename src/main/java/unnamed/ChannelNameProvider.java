/*
 * Supplies a channel name string for a given Android Context.
 */
package unnamed;

import android.content.Context;

public interface ChannelNameProvider {

    String getChannelName(Context context);


}
