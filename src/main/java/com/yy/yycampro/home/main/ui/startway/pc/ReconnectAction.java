/*
 * Requests a stream again, but only when the connection this action was created for is still
 * current, Connected and not exiting. Otherwise it does nothing, and it always returns Unit.
 */
package com.yy.yycampro.home.main.ui.startway.pc;

import com.yy.yycampro.home.main.ui.startway.PCLiveState;
import com.yy.yycampro.home.main.ui.startway.ScreenOutputLease;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.PcLinkParam;

public final class ReconnectAction implements Function1 {
    public final PcLiveManager manager;
    public final PcLinkParam token;
    public final PcLiveManager.Participation owner;
    public final String label;
    public final int tag;

    public ReconnectAction(PcLiveManager manager, PcLinkParam token, PcLiveManager.Participation owner, String label, int tag) {
        this.manager = manager;
        this.token = token;
        this.owner = owner;
        this.label = label;
        this.tag = tag;
    }

    @Override
    public final Object invoke(Object arg) {
        PcLiveManager manager = this.manager;
        PcLinkParam token = this.token;
        PcLiveManager.Participation owner = this.owner;
        String label = this.label;
        int tag = this.tag;
        ScreenOutputLease lease;
        // The same guard as ConnectionCheck, written inline, so callbacks that arrive after a
        // newer connection or an exit request are dropped.
        if (manager.pcLincParam == token && manager.getCurrentParticipation() == owner
                && ((owner == null || (lease = owner.getParticipation()) == null || !lease.exitRequested)
                        && manager.liveState.getValue() == PCLiveState.Connected)) {
            // Without an owner the request goes straight to the Ultron controller; with one, it
            // runs through runWithCleanup as a StreamRetry built from the same label and tag.
            if (owner == null) {
                manager.ultronController.sendAutoParamToPc(tag, label);
            } else {
                manager.runWithCleanup(owner, () -> {
                    manager.ultronController.sendAutoParamToPc(tag, label);
                    return Unit.INSTANCE;
                });
            }
        }
        return Unit.INSTANCE;
    }
}
