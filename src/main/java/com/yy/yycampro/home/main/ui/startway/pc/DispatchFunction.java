/*
 * Picks one of two callbacks by kind. With kind 0 it stops the owner's virtual camera and chains
 * onto its release future; the disconnect path builds it this way, and the returned future joins
 * the disconnect chain. No other kind is built.
 */
package com.yy.yycampro.home.main.ui.startway.pc;

import com.yy.yycampro.home.main.ui.startway.ultron.IUltronManager;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.MultiListener;
import unnamed.TextureActionDispatcher;
import unnamed.UnitFunction;

public final class DispatchFunction implements Function1 {
    public final int kind;
    public final Object primary;
    public final Object secondary;

    public DispatchFunction(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke(Object arg) {
        CompletableFuture future = null;
        switch (this.kind) {
            case 0: {
                PcLiveManager.Participation owner = (PcLiveManager.Participation) this.primary;
                PcLiveManager manager = (PcLiveManager) this.secondary;
                // The camera is stopped only while the owner's stop future is still pending, so a
                // stop that has already finished isn't repeated.
                if (!owner.completion.getFuture().isDone()) {
                    IUltronManager ultronManager = manager.getUltronManager();
                    if (ultronManager == null) {
                        MultiListener.throwIllegalState("Required value was null.");
                        return future;
                    }
                    ultronManager.stopVirtualCamera(owner.params.getCid());
                }

                CompletableFuture releaseFuture = owner.completion.getFuture();
                TextureActionDispatcher dispatcher = new TextureActionDispatcher(16);
                // The returned future follows releaseFuture, so the disconnect chain finishes only
                // after the owner's release completes.
                future = releaseFuture.thenApply(new UnitFunction(dispatcher, 12));
                return future;
            }
            default: {
                return Unit.INSTANCE;
            }
        }
    }
}
