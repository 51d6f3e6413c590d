/*
 * Passes received content to ViewCompat.a and returns its result, which the behavior contract
 * treats as the content left unconsumed.
 */
package unnamed;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

public final class ContentReceiveBehavior
implements OnReceiveContentViewBehavior {


    @Override
    public final ContentInfoCompat onReceiveContent(ContentInfoCompat payload) {
        return ViewCompat.a(payload);
    }

}
