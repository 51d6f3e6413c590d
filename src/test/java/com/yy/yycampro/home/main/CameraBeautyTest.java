/*
 * Drives the app under Robolectric from its launcher to the home screen, then checks the camera
 * preview, the beauty panel's switch with its confirmation, the camera-permission cover, and
 * tap-to-focus. Each test reaches the home screen through startHome, which stores the controller
 * in homeController so tearDown can destroy the screen afterwards. Helpers advance the main looper
 * with idle, and results are read from the services AxisCenter returns and from ShadowLog
 * messages. answerTurnOffBeauty needs a panel that openBeautyPanel has already opened.
 */
package com.yy.yycampro.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelmezo.livesdk.video.ThunderPreviewView;
import com.yy.yycampro.R;
import com.yy.yycampro.home.impl.thunder.IThunderApi;
import com.yy.yycampro.home.main.beauty.IBeautyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import unnamed.AxisCenter;

/**
 * The camera preview with beauty: from the launcher (privacy consent) to the home screen, whose camera
 * area starts the Thunder preview on the engine stand-in; the home screen's beauty button opens the
 * beauty panel, and the panel's beauty switch reaches the beauty service and its video effect engine.
 */
@RunWith(RobolectricTestRunner.class)
// The same sandbox as the other app tests: YYCamProApp loads a native library, which the JVM lets
// only one sandbox class loader hold.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraBeautyTest {

    /**
     * Log tag whose messages engineLogged compares for an exact match; the tests look for the
     * copy-only message under it.
     */
    private static final String EFFECT_ENGINE_TAG = "lBeauty OfpVideoEffectEngine";

    private Application app;
    /**
     * Set only by startHome, so it stays null when a test fails before the home screen is built,
     * and tearDown then has nothing to destroy.
     */
    private ActivityController<HomeActivity> homeController;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Leaving the screen releases its preview, so the next test starts with the engine stopped.
        if (homeController != null) {
            homeController.pause().stop().destroy();
            // Running the looper after destroy lets release work that was posted to the main
            // thread finish before the next test starts.
            idle(200);
        }
    }

    @Test
    public void previewStartsAndThePanelTurnsBeautyOff() {
        // Granting before startHome lets the home screen start the preview at once; the
        // denied-camera test leaves this grant out so that a permission request is issued.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = startHome();
        IThunderApi thunder = AxisCenter.getService(IThunderApi.class);

        assertTrue("the engine preview is not running", thunder.isCameraOpen());
        ViewGroup container = home.findViewById(com.yy.yycampro.home.R.id.camera_container);
        assertTrue(container.getChildAt(0) instanceof ThunderPreviewView);
        assertFalse(isShown(home.findViewById(com.yy.yycampro.home.R.id.permission_cover)));

        Fragment panel = openBeautyPanel(home);
        // The panel's first entry opens the beauty page (its tabs hold the items the server sends).
        androidx.recyclerview.widget.RecyclerView entries = panel.getView().findViewById(R.id.c26);
        entries.getChildAt(0).performClick();
        idle(1000);
        Fragment page = home.getSupportFragmentManager().findFragmentByTag("BeautyEffectViewPageDialogFragment");
        assertNotNull("the beauty page did not open", page);
        assertNotNull(page.getView().findViewById(R.id.ent_beauty_tab_layout));
        // Closing the beauty page returns to the panel, whose beauty switch is tapped next.
        page.getView().findViewById(R.id.dismiss).performClick();
        idle(500);

        IBeautyManager beauty = AxisCenter.getService(IBeautyManager.class);
        // Precondition: beauty starts on, so the true result checked later can only come from the
        // confirmed switch.
        assertFalse(beauty.getBeautyService().isBeautyClose());

        answerTurnOffBeauty(panel, R.id.beauty_default_dialog_confirm_tv_confirm);

        assertTrue("the beauty service still reports beauty on", beauty.getBeautyService().isBeautyClose());
        // The switch is selected while beauty is on: it is deselected after a confirm here and
        // stays selected after a cancel in the next test.
        assertFalse(panel.getView().findViewById(R.id.tv_only_copy_texture).isSelected());
        assertTrue("the video effect engine was not switched to copy-only",
                engineLogged("onlyCopyTexture true"));
    }

    @Test
    public void cancellingTheConfirmationKeepsBeautyOn() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = startHome();
        Fragment panel = openBeautyPanel(home);

        answerTurnOffBeauty(panel, R.id.beauty_default_dialog_confirm_tv_cancel);

        assertFalse(AxisCenter.getService(IBeautyManager.class).getBeautyService().isBeautyClose());
        assertTrue(panel.getView().findViewById(R.id.tv_only_copy_texture).isSelected());
        // A cancel must leave no copy-only message in the engine log.
        assertFalse(engineLogged("onlyCopyTexture true"));
    }

    @Test
    public void deniedCameraShowsTheCoverAndAGrantFromItStartsThePreview() {
        HomeActivity home = startHome();
        IThunderApi thunder = AxisCenter.getService(IThunderApi.class);
        // The user refuses the system prompt (a later prompt could still be shown).
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Reads the code of the request the home screen made when it started, so the simulated
        // denial answers that same request.
        int requestCode = shadowOf(home).getLastRequestedPermission().requestCode;
        home.onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        idle(500);

        View cover = home.findViewById(com.yy.yycampro.home.R.id.permission_cover);
        assertTrue("no camera-permission cover after a refusal", isShown(cover));
        assertFalse("the preview started without the camera permission", thunder.isCameraOpen());

        // The permission is granted before the cover is tapped, so the cover's click finds it held
        // and starts the preview.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        cover.performClick();
        idle(500);

        assertFalse(isShown(cover));
        assertTrue("granting from the cover did not start the preview", thunder.isCameraOpen());
    }

    /**
     * Tap-to-focus: the beauty service's focus screen lies in the home screen's focus cursor
     * container, and a tap on the preview reaches its gesture listener.
     */
    @Test
    public void theFocusScreenIsAttachedToTheFocusCursorContainer() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = startHome();

        Fragment focus = home.getSupportFragmentManager().findFragmentByTag("EntShowLiveCameraFocusFragment");
        assertNotNull("no focus screen on the preview", focus);
        assertNotNull(focus.getView());
        assertEquals(com.yy.yycampro.home.R.id.home_camera_focus_cursor, ((View) focus.getView().getParent()).getId());

        View window = home.getWindow().getDecorView();
        // Measuring and laying out the decor view at 1080x1920 gives the views real bounds;
        // without this, the touch at (540, 900), near the centre, would land on zero-sized views.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        long down = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart form one tap; idle(1000) lets the gesture
        // detector's double-tap wait pass, after which it reports the tap as confirmed.
        home.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 540f, 900f, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 540f, 900f, 0));
        idle(1000);
        assertTrue("the tap did not reach the focus screen", ShadowLog.getLogsForTag("lBeauty EntShowLiveCameraFocusFragment")
                .stream().anyMatch(item -> item.msg.startsWith("[onSingleTapConfirmed]")));
    }

    /** Launcher -> privacy consent (on a first start) -> the home screen the splash opens. */
    private HomeActivity startHome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash is built explicitly from the launcher intent, and setup runs it through
        // create, start and resume.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = waitForNextActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On a first start the splash shows the privacy dialog and starts nothing, so only then is
        // its positive button clicked; if consent was already given, next is set and the dialog
        // branch is skipped.
        if (next == null && dialog != null) {
            dialog.getWindow().getDecorView().findViewById(R.id.btn_positive).performClick();
            next = waitForNextActivity();
        }
        assertNotNull("the splash opened no home screen", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The home screen is built from the splash's own intent, so it receives any extras the
        // splash passed; idle(1000) gives the preview time to start.
        homeController = Robolectric.buildActivity(HomeActivity.class, next).setup();
        idle(1000);
        return homeController.get();
    }

    private Intent waitForNextActivity() {
        Intent next = null;
        // Tries up to 300 rounds, each moving looper time on by 100 ms and sleeping 10 ms of real
        // time. That is about 30 s of looper time and at least 3 s of wall time, after which it
        // returns null.
        for (int i = 0; i < 300 && next == null; i++) {
            idle(100);
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                // The splash decides on background threads (privacy state, app init).
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return next;
    }

    /** The bottom panel's main button opens the beauty panel. */
    private Fragment openBeautyPanel(HomeActivity home) {
        // The bottom panel's main button; the panel opens as a dialog fragment found by its tag.
        home.findViewById(com.yy.yycampro.home.R.id.avatar_cl2_home_shot).performClick();
        idle(1000);
        Fragment panel = home.getSupportFragmentManager().findFragmentByTag("Beauty_EffectBottomDialogFragment");
        assertNotNull("the beauty panel did not open", panel);
        // isResumed shows the dialog fragment is fully running, not only added to the manager.
        assertTrue(panel.isResumed());
        return panel;
    }

    /** Taps the panel's beauty switch and answers its confirmation with the given button. */
    private void answerTurnOffBeauty(Fragment panel, int answerId) {
        panel.getView().findViewById(R.id.tv_only_copy_texture).performClick();
        idle(500);
        Fragment confirm = null;
        // Scans every child fragment of the panel, and the last one whose view holds answerId
        // wins, so the confirmation is found by its button rather than by a tag.
        for (Fragment f : panel.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(answerId) != null) {
                confirm = f;
            }
        }
        assertNotNull("turning beauty off asked for no confirmation", confirm);
        confirm.getView().findViewById(answerId).performClick();
        idle(500);
    }

    private static boolean engineLogged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EFFECT_ENGINE_TAG)) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isShown(View view) {
        // A null view counts as hidden, so a missing cover still passes the not-shown assertions.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock on by ms and runs the tasks due in that time;
        // background threads are not driven by it, which is why the wait loop also sleeps in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
