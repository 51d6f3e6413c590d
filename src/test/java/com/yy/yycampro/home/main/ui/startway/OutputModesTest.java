package com.yy.yycampro.home.main.ui.startway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.startup.InitializationProvider;

import com.yy.yycampro.R;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.baselib.framework.webview.WebViewFragment;
import com.yy.yycampro.baselib.utils.appinfo.UrlConstants;
import com.yy.yycampro.home.databinding.StartFragmentModeNdiBinding;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.ui.startway.hdmi.StartModeHDMIFragment;
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection;
import com.yy.yycampro.home.main.ui.startway.ndi.StartModeNdiFragment;
import com.yy.yycampro.login.main.PhoneSignIn;
import com.yy.yyndi.yyNdiSend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.AxisCenter;
import unnamed.CommonPrefs;

/**
 * The NDI and HDMI tabs of the start-way chooser. NDI output is a sender that the NDI runtime
 * publishes under the app's source name; the runtime stand-in serves it on this machine only, so a
 * receiver here is a socket connected to the address that the stand-in gives for that name.
 */
@RunWith(RobolectricTestRunner.class)
public class OutputModesTest {

    private HomeActivity activity;
    private StartModeChooseFragment chooser;

    @Before
    public void openChooser() {
        // Robolectric installs no content providers: start the one through which the app's process
        // lifecycle (foreground/background) is set up, as the system does when the app starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.yy.yycampro.androidx-startup");
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.info_layout).performClick();
        idle();
        chooser = (StartModeChooseFragment) activity.getSupportFragmentManager().findFragmentByTag("StartModeChooseFragment");
        assertNotNull("开播 opened no start-way chooser", chooser);
    }

    @Test
    public void ndiSwitchPublishesTheSourceAndShowsItsReceivers() throws Exception {
        chooser.getBinding().areaBinding.secondModeView.performClick();
        idle();
        StartModeNdiFragment page = find(chooser.getChildFragmentManager(), StartModeNdiFragment.class);
        assertNotNull("the NDI tab shows no NDI page", page);
        StartFragmentModeNdiBinding binding = page.getBinding();
        NdiOutputConnection ndi = NdiOutputConnection.Companion.getInstance();
        // The NDI runtime came up with the camera preview (the render pipeline's NDIInit step).
        assertTrue(ndi.getInitSucceeded());
        assertFalse(binding.firstImage.isSelected());
        assertEquals(View.VISIBLE, binding.frameLayout.getVisibility());

        // The switch asks for a signed-in user and the microphone.
        PhoneSignIn.reportedBySdk();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        binding.firstImage.performClick();
        idle();
        // The switch is stored, and the runtime publishes a sender under the app's source name.
        assertTrue(binding.firstImage.isSelected());
        assertTrue(CommonPrefs.getInstance().getBoolean("sp_ndi_enable", false));
        InetSocketAddress source = yyNdiSend.find(ndi.getSourceName());
        assertNotNull("no NDI source published as " + ndi.getSourceName(), source);
        assertEquals(NDILiveState.Connecting, StartModeRepo.Companion.getInstance().getNdiLiveState().getValue());
        assertEquals(View.GONE, binding.frameLayout.getVisibility());
        assertEquals(activity.getString(R.string.ndi_not_start), binding.firstText.getText().toString());

        // A receiver on this machine connects: the output runs and the page says so.
        try (Socket receiver = new Socket(source.getAddress(), source.getPort())) {
            // The page's text follows the state on the main thread.
            await(() -> StartModeRepo.Companion.getInstance().getNdiLiveState().getValue() == NDILiveState.Connected
                    && activity.getString(R.string.ndi_running).contentEquals(binding.firstText.getText()));
            assertEquals(activity.getString(R.string.ndi_running), binding.firstText.getText().toString());
            assertEquals(View.GONE, binding.rippleView.getVisibility());
        }
        // The receiver went away.
        await(() -> StartModeRepo.Companion.getInstance().getNdiLiveState().getValue() == NDILiveState.ConnectError
                && activity.getString(R.string.ndi_not_start).contentEquals(binding.firstText.getText()));
        assertEquals(activity.getString(R.string.ndi_not_start), binding.firstText.getText().toString());

        // Switching off withdraws the source.
        binding.firstImage.performClick();
        idle();
        assertNull(yyNdiSend.find(ndi.getSourceName()));
        assertFalse(CommonPrefs.getInstance().getBoolean("sp_ndi_enable", true));
        assertEquals(NDILiveState.Init, StartModeRepo.Companion.getInstance().getNdiLiveState().getValue());
        assertEquals(View.VISIBLE, binding.frameLayout.getVisibility());
    }

    @Test
    public void hdmiTabShowsTheHdmiGuide() {
        chooser.getBinding().areaBinding.firstModeView.performClick();
        idle();
        StartModeHDMIFragment page = find(chooser.getChildFragmentManager(), StartModeHDMIFragment.class);
        assertNotNull("the HDMI tab shows no HDMI page", page);
        assertEquals(2, chooser.getBinding().pager.getCurrentItem());
        WebViewFragment guide = find(page.getChildFragmentManager(), WebViewFragment.class);
        assertNotNull("the HDMI page shows no guide", guide);
        WebView web = guide.getWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UrlConstants.getInstance().getHdmiUrl()));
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
