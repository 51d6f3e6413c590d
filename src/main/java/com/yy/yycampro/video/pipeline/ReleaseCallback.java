/*
 * On a Unit completion signal, finishes the given pending switch on the session, passing true as
 * finishSwitch's flag. The argument itself carries no data.
 */
package com.yy.yycampro.video.pipeline;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ReleaseCallback implements Function1 {
    public final DefaultVideoSession session;
    public final DefaultVideoSession.PendingSwitch pending;

    public ReleaseCallback(DefaultVideoSession session, DefaultVideoSession.PendingSwitch pending) {
        this.session = session;
        this.pending = pending;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Unit) obj).getClass();
        this.session.finishSwitch(this.pending, true);
        return Unit.INSTANCE;
    }
}
