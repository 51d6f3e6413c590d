package com.yy.yycampro.home.main.ui.startway.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.yy.yycampro.R;
import com.yy.yycampro.baselib.api.login.ILoginService;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.ui.startway.PCLiveState;
import com.yy.yycampro.home.main.ui.startway.StartModeChooseFragment;
import com.yy.yycampro.home.main.ui.startway.StartModeRepo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.calronex.usb.UltronUsbManager;

import unnamed.AxisCenter;
import unnamed.UltronManager;

/**
 * PC live from the home screen: 开播 opens the start-way chooser on its PC tab, whose pager holds
 * the Wi-Fi page (QR scan or search for the PC software on the network) and the USB page. Choosing
 * a page starts that transport through the Ultron engine; the engine stand-in finds no PC and no
 * accessory, so the app stays waiting for one.
 */
@RunWith(RobolectricTestRunner.class)
public class PcLiveTest {

    private HomeActivity activity;
    private PcLiveHomeFragment home;
    private PcLiveManager pc;

    @Before
    public void openPcTab() {
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.info_layout).performClick();
        idle();
        StartModeChooseFragment chooser = (StartModeChooseFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("StartModeChooseFragment");
        assertNotNull("开播 opened no start-way chooser", chooser);
        chooser.getBinding().areaBinding.thirdModeView.performClick();
        idle();
        home = find(chooser.getChildFragmentManager(), PcLiveHomeFragment.class);
        assertNotNull("the PC tab shows no PC page", home);
        pc = StartModeRepo.Companion.getInstance().getPcLiveController();
    }

    @Test
    public void usbPageStartsTheUsbLinkAndWaitsForThePc() throws Exception {
        tabs().getTabAt(1).view.performClick();
        idle();
        assertNotNull("the USB page is not shown", find(home.getChildFragmentManager(), PcLiveUSBFragment.class));

        // The app asked the engine for a USB virtual camera under this phone's USB link id.
        String cid = PcLiveManager.Companion.buildUsbCid();
        await(() -> UltronManager.InstanceHolder.instance.deviceId != null);
        UltronUsbManager usb = UltronManager.InstanceHolder.instance.usbManager;
        assertEquals(cid, UltronManager.InstanceHolder.instance.deviceId);
        assertEquals(cid, usb.cid);
        assertTrue("the USB transport was not started", usb.started.get());
        assertSame(pc.getLinkStateListener$app(), UltronManager.sessionListener);

        // No PC is plugged in: the USB transport finds no accessory, the link does not come up and
        // the page keeps its tabs.
        idle();
        assertFalse(usb.connected.get());
        assertTrue(pc.liveState.getValue() != PCLiveState.Connected);
        assertEquals(View.VISIBLE, tabs().getVisibility());
        assertEquals(View.GONE, home.requireView().findViewById(R.id.left_container).getVisibility());
    }

    /**
     * The USB transport checks for the PC's accessory about every five seconds; a check that finds
     * none reports status -3 and checks again. The app keeps its USB link waiting for the PC instead
     * of dropping it (a dropped link ignores the PC's later ready status).
     */
    @Test
    public void usbCheckWithoutAPcKeepsTheLinkWaiting() throws Exception {
        tabs().getTabAt(1).view.performClick();
        idle();
        await(() -> UltronManager.InstanceHolder.instance.deviceId != null);
        UltronUsbManager usb = UltronManager.InstanceHolder.instance.usbManager;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> ShadowLog.getLogsForTag("PcLiveManager").stream()
                .anyMatch(log -> log.msg.contains("get usb accessory failed")));
        // The status reached the app's listener on the transport's thread; let it finish there.
        CountDownLatch handled = new CountDownLatch(1);
        usb.handler.post(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        idle();

        assertNotNull("the USB link was dropped", pc.pcLincParam);
        assertEquals(PcLiveManager.Companion.buildUsbCid(), pc.pcLincParam.getCid());
        assertSame(usb, UltronManager.InstanceHolder.instance.usbManager);
        assertTrue("the USB transport stopped checking", usb.started.get());
    }

    @Test
    public void wifiSearchAsksTheEngineForPcsOnTheNetwork() throws Exception {
        PcLiveWifiFragment wifi = find(home.getChildFragmentManager(), PcLiveWifiFragment.class);
        assertNotNull("the Wi-Fi page is not shown", wifi);
        // The page opens on QR scanning; its status line switches to searching for the PC software.
        assertFalse(pc.isFindMode().getValue());
        assertEquals(activity.getString(R.string.s_pc_live_wifi_not_connected_in_local_area_networks),
                wifi.getBinding().wifiStatusText.getText().toString());
        wifi.getBinding().wifiStatusText.performClick();
        idle();

        assertTrue(pc.isFindMode().getValue());
        // The search runs in the engine, which answers through the app's consumer.
        await(() -> UltronManager.deviceListener != null);
        assertEquals(FindPcState.Finding, pc.getFindPcState().getValue());
        assertEquals(View.INVISIBLE, wifi.getBinding().wifiGroup.getVisibility());
        View list = wifi.getInflatedView();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(activity.getString(R.string.s_open_find_pc_live_software),
                ((TextView) list.findViewById(R.id.titleText)).getText().toString());
        assertEquals(activity.getString(R.string.s_pc_live_wifi_scan_qr_code), wifi.getBinding().wifiStatusText.getText().toString());

        // Back to QR scanning: the search is stopped in the engine.
        wifi.getBinding().wifiStatusText.performClick();
        idle();
        assertFalse(pc.isFindMode().getValue());
        await(() -> UltronManager.deviceListener == null);
        assertEquals(View.VISIBLE, wifi.getBinding().wifiGroup.getVisibility());
    }

    /** A signed-in user who switches pages is not sent to login, which would toast 已登录. */
    @Test
    public void signedInUserSwitchingPagesIsNotSentToLogin() throws Exception {
        ILoginService login = AxisCenter.getService(ILoginService.class);
        login.loginSuccess(10001L, "tester");
        try {
            await(login::isLogin);
            idle();
            ShadowToast.reset();
            int other = 1 - tabs().getSelectedTabPosition();
            tabs().getTabAt(other).view.performClick();
            idle();
            assertEquals(other, tabs().getSelectedTabPosition());
            assertFalse(ShadowToast.showedToast(activity.getString(R.string.lgn_has_logined)));
        } finally {
            login.logout();
            await(() -> !login.isLogin());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    private TabLayout tabs() {
        return home.requireView().findViewById(R.id.tab_layout);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
