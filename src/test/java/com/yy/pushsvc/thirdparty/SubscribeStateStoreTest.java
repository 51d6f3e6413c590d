/*
 * Checks the push subscribe state that SubscribeStateStore keeps for each vendor, reached through
 * its static methods with an Android context. ensureSignature compares a vendor's channel list
 * with the stored one. When the list differs, even only in order, it drops that vendor's stopped
 * flag, handled channels and reject count, and other vendors keep theirs. Handled channels build
 * up as a set, and the reject counter counts up from one until it is reset.
 */
package com.yy.pushsvc.thirdparty;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The vendor subscribe state survives until the app version or the channel list changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscribeStateStoreTest {
    /**
     * The Robolectric application's context, passed to every store call, so reads within a test
     * see that test's earlier writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aChangedChannelListClearsTheVendorsStateAndKeepsTheOthers() {
        SubscribeStateStore.ensureSignature(context, "xiaomi", Arrays.asList("a", "b"));
        SubscribeStateStore.ensureSignature(context, "vivo", Collections.singletonList("a"));
        SubscribeStateStore.setStopped(context, "xiaomi");
        SubscribeStateStore.setStopped(context, "vivo");
        SubscribeStateStore.addHandledChannels(context, "xiaomi", Arrays.asList("a"));
        assertEquals(1, SubscribeStateStore.increaseRejectCount(context, "xiaomi"));
        // increaseRejectCount returns the count after adding, so the same vendor gives 1, then 2.
        assertEquals(2, SubscribeStateStore.increaseRejectCount(context, "xiaomi"));

        SubscribeStateStore.ensureSignature(context, "xiaomi", Arrays.asList("a", "b"));
        assertTrue("same signature keeps the state", SubscribeStateStore.isStopped(context, "xiaomi"));

        // The same channels in another order still make a different signature, so xiaomi's state
        // is dropped and its reject count starts again at 1.
        SubscribeStateStore.ensureSignature(context, "xiaomi", Arrays.asList("b", "a"));
        assertFalse(SubscribeStateStore.isStopped(context, "xiaomi"));
        assertTrue(SubscribeStateStore.getHandledChannels(context, "xiaomi").isEmpty());
        assertEquals(1, SubscribeStateStore.increaseRejectCount(context, "xiaomi"));
        assertTrue("other vendors keep theirs", SubscribeStateStore.isStopped(context, "vivo"));
    }

    @Test
    public void handledChannelsAccumulateAndRejectsReset() {
        SubscribeStateStore.addHandledChannels(context, "vivo", Arrays.asList("a", "b"));
        SubscribeStateStore.addHandledChannels(context, "vivo", Arrays.asList("b", "c"));
        // Clearing the returned set leaves the stored one alone: a,b plus b,c is still three
        // channels, with b counted once.
        SubscribeStateStore.getHandledChannels(context, "vivo").clear();
        assertEquals(3, SubscribeStateStore.getHandledChannels(context, "vivo").size());

        SubscribeStateStore.increaseRejectCount(context, "vivo");
        // After the reset, the next increase returns 1 again.
        SubscribeStateStore.resetRejectCount(context, "vivo");
        assertEquals(1, SubscribeStateStore.increaseRejectCount(context, "vivo"));
    }
}
