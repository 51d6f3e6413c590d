/*
 * Reports, as a Boolean, whether a connection captured earlier is still the live one.
 */
package com.yy.yycampro.home.main.ui.startway.pc;

import com.yy.yycampro.home.main.ui.startway.PCLiveState;
import com.yy.yycampro.home.main.ui.startway.ScreenOutputLease;

import kotlin.jvm.functions.Function0;

import unnamed.PcLinkParam;

public final class ConnectionCheck implements Function0<Boolean> {
    public final PcLiveManager manager;
    public final PcLinkParam token;
    public final PcLiveManager.Participation owner;

    public ConnectionCheck(PcLiveManager manager, PcLinkParam token, PcLiveManager.Participation owner) {
        this.manager = manager;
        this.token = token;
        this.owner = owner;
    }

    @Override
    public final Boolean invoke() {
        PcLiveManager manager = this.manager;
        PcLinkParam token = this.token;
        PcLiveManager.Participation owner = this.owner;
        boolean connected;
        // True needs all of these: the token is still the manager's pcLincParam, the owner is
        // still current, no exit was requested on the owner's lease, and the live state is
        // Connected. A null owner or lease skips only the exit check, and a token replaced by a
        // later connection gives false even while Connected.
        if (manager.pcLincParam == token && manager.getCurrentParticipation() == owner) {
            connected = true;
            ScreenOutputLease lease;
            if (owner != null && (lease = owner.getParticipation()) != null && lease.exitRequested) {
                connected = false;
            } else if (manager.liveState.getValue() != PCLiveState.Connected) {
                connected = false;
            }
        } else {
            connected = false;
        }
        return connected;
    }
}
