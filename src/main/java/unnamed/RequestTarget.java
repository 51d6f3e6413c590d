/*
 * A base LoadTarget that stores the Request passed to setRequest and returns it from getRequest.
 * Its load and lifecycle callbacks are empty so that subclasses override only what they need.
 * onDestroy is final and does nothing.
 */
package unnamed;

import android.graphics.drawable.Drawable;

@Deprecated
public abstract class RequestTarget<Z> implements LoadTarget<Z> {
    public Request request;

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    public void onLoadStarted(Drawable placeholderDrawable) {
    }

    @Override
    public void onResourceCleared(Drawable placeholderDrawable) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }
}
