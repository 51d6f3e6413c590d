/*
 * Closeable pairing of two registrations: close removes the holder callback from the SurfaceHolder
 * and the layout-change listener from the container's preview view, undoing both in one call.
 */
package com.yy.yycampro.camera.impl.capture;

import android.view.SurfaceHolder;

import unnamed.LayoutChangeDispatcher;

public final class SurfaceListenerBinding implements AutoCloseable {

    public final SurfaceHolder holder;
    public final SurfaceHolderCallback holderCallback;
    public final PreviewSurfaceAdapter container;
    public final LayoutChangeDispatcher layoutChangeListener;

    public SurfaceListenerBinding(SurfaceHolder holder, SurfaceHolderCallback holderCallback, PreviewSurfaceAdapter container, LayoutChangeDispatcher layoutChangeListener) {
        this.holder = holder;
        this.holderCallback = holderCallback;
        this.container = container;
        this.layoutChangeListener = layoutChangeListener;
    }

    @Override
    public final void close() {
        holder.removeCallback(holderCallback);
        // container.previewView is read at close time, so the listener is removed from whichever
        // view that field holds then.
        container.previewView.removeOnLayoutChangeListener(layoutChangeListener);
    }
}
