package com.yy.yycampro.home.impl.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yy.yycampro.baselib.api.vip.IVipService;
import com.yy.yycampro.home.main.ui.bottom.VideoResolution;
import com.yy.yycampro.home.main.vip.VipStateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import unnamed.AxisCenter;
import unnamed.PreferenceStore;

/** The membership state the app's paid features check (VipStateChecker, e.g. the voice changer). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipServiceImplTest {

    @Test
    public void aFailedStatusQueryKeepsTheVipCheckClosedWithoutDowngradingTheUsersFormat() throws Exception {
        PreferenceStore.getPreferences().putInt("SP_VIDEO_RESOLUTION", VideoResolution.RESOLUTION_1080P.getValue());
        VipServiceImpl vip = (VipServiceImpl) AxisCenter.getService(IVipService.class);

        // the membership server cannot be reached (no network): the query ends in its error branch
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> vip.queryVipInfo(42L, cont));

        assertFalse(vip.isVip());
        AtomicBoolean toldNotVip = new AtomicBoolean();
        assertFalse(VipStateChecker.INSTANCE.checkVip(true, () -> {
            toldNotVip.set(true);
            return Unit.INSTANCE;
        }));
        assertTrue("the caller's not-VIP branch runs", toldNotVip.get());
        // without any answer the service does not know the user is unpaid, so nothing is downgraded
        assertEquals(VideoResolution.RESOLUTION_1080P.getValue(),
                PreferenceStore.getPreferences().getInt("SP_VIDEO_RESOLUTION", -1));
    }
}
