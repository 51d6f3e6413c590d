/*
 * Returns the received content unchanged (ViewCompat's no-op behavior), which the behavior
 * contract treats as the content left unconsumed.
 */
package unnamed;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;

public final class ContentReceiveBehavior
implements OnReceiveContentViewBehavior {


    @Override
    public final ContentInfoCompat onReceiveContent(ContentInfoCompat payload) {
        return payload;
    }

}
