/*
 * Registers an owner's back handling with a view's platform back dispatcher, picking a delegate by
 * SDK level. API 34 and up use Api34BackCallbacks, API 33 uses Api33BackCallbacks, and older
 * levels get no delegate, so every call does nothing. updateRegistration and unregister forward to
 * that delegate with the stored owner and view.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import java.util.Objects;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public final class BackCallbackRegistrar {
    public final Api33BackCallbacks callback;
    public final View view;
    public final BackGestureListener owner;

    public BackCallbackRegistrar(BackGestureListener owner, View view) {
        this.owner = owner;
        this.callback = Build.VERSION.SDK_INT >= 34 ? new Api34BackCallbacks() : (Build.VERSION.SDK_INT >= 33 ? new Api33BackCallbacks() : null);
        this.view = view;
    }

    public final void unregister() {
        BackCallbackDelegate callback = this.callback;
        if (callback != null) {
            callback.unregister(this.view);
        }
    }

    public final void updateRegistration(boolean isTopLevel) {
        BackCallbackDelegate callback = this.callback;
        if (callback != null) {
            callback.register(this.owner, this.view, isTopLevel);
        }
    }

    public interface BackCallbackDelegate {
        void register(@NonNull BackGestureListener callback, @NonNull View view, boolean isTopLevel);

        void unregister(@NonNull View view);
    }

    @RequiresApi(33)
    public static class Api33BackCallbacks implements BackCallbackDelegate {
        public OnBackInvokedCallback callback;

        @Override
        @DoNotInline
        public void register(@NonNull BackGestureListener owner, @NonNull View view, boolean isTopLevel) {
            // Registers at most once: while a callback is held, later calls do nothing, even if
            // isTopLevel has changed.
            if (this.callback == null) {
                OnBackInvokedDispatcher onBackInvokedDispatcher = view.findOnBackInvokedDispatcher();
                // When no dispatcher is found, callback stays null, so a later call can try again.
                if (onBackInvokedDispatcher != null) {
                    // Top-level registrations use overlay priority, so they are asked before
                    // default-priority callbacks.
                    int priority = isTopLevel ? OnBackInvokedDispatcher.PRIORITY_OVERLAY : OnBackInvokedDispatcher.PRIORITY_DEFAULT;
                    this.callback = this.createCallback(owner);
                    onBackInvokedDispatcher.registerOnBackInvokedCallback(priority, this.callback);
                }
            }
        }

        @Override
        @DoNotInline
        public void unregister(@NonNull View view) {
            OnBackInvokedDispatcher dispatcher = view.findOnBackInvokedDispatcher();
            // With no dispatcher the held callback is kept, so register keeps treating it as
            // registered.
            if (dispatcher == null) {
                return;
            }
            dispatcher.unregisterOnBackInvokedCallback(this.callback);
            // Clearing the field lets the next register build and add a fresh callback.
            this.callback = null;
        }

        public OnBackInvokedCallback createCallback(BackGestureListener owner) {
            Objects.requireNonNull(owner);
            return new BackInvokedCallbackImpl(owner, 0);
        }
    }

    @RequiresApi(34)
    public static class Api34BackCallbacks extends Api33BackCallbacks {
        @Override
        public final OnBackInvokedCallback createCallback(BackGestureListener owner) {
            // Only the callback object differs on API 34; registration and priority logic are
            // inherited.
            return new BackAnimationCallbackImpl(this, owner);
        }
    }
}
