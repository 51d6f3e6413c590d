package com.yy.yycampro.home.main.launchguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.yy.yycampro.R;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.databinding.GuideFragmentNewUserBinding;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.ui.guide.GuideNewUserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.AxisCenter;
import unnamed.CommonPrefs;

/**
 * The first-run launch guide over the camera preview: on the first start with the camera allowed
 * it shows its first step, "next" moves to the second step, "close" ends it; the next start of the
 * home screen does not show it again. The new-user pages that the home screen opens on a first
 * start follow the same rule.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGuideTest {

    @Before
    public void allowCamera() {
        // Each test is a fresh install: the app's process-wide preference store would otherwise
        // still hold the previous test's preferences.
        CommonPrefs.Companion.setINSTANCE(null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
    }

    @Test
    public void guideShowsOnTheFirstStartOnly() {
        HomeActivity first = startHome();
        View guide = first.findViewById(R.id.launch_guide_layout);
        assertEquals("the launch guide is not shown on the first start", View.VISIBLE, guide.getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.launch_guide_step1).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.launch_guide_step2).getVisibility());

        first.findViewById(R.id.btn_guide_next).performClick();
        idle();
        assertEquals(View.GONE, first.findViewById(R.id.launch_guide_step1).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.launch_guide_step2).getVisibility());

        first.findViewById(R.id.btn_guide_close).performClick();
        idle();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(Boolean.TRUE, first.getGuideFinished().getValue());

        first.finish();
        idle();
        HomeActivity second = startHome();
        assertEquals("the launch guide is shown again", View.GONE, second.findViewById(R.id.launch_guide_layout).getVisibility());
        assertEquals(Boolean.TRUE, second.getLaunchGuideDone().getValue());
    }

    /** The new-user pages that cover the home screen on the first start: four pages, then done for good. */
    @Test
    public void newUserPagesCompleteOnceAndStayDone() {
        HomeActivity first = startHome();
        GuideNewUserFragment pages = (GuideNewUserFragment) first.getSupportFragmentManager().findFragmentByTag("GuideNewUserFragment");
        assertNotNull("no new-user pages on the first start", pages);
        GuideFragmentNewUserBinding binding = pages.getBinding();
        for (int page = 0; page < 3; page++) {
            assertEquals(page, binding.pager.getCurrentItem());
            assertEquals(first.getString(R.string.guide_next), binding.button.getText().toString());
            binding.button.performClick();
            idle();
        }
        assertEquals(3, binding.pager.getCurrentItem());
        assertEquals(first.getString(R.string.guide_immediate_experience), binding.button.getText().toString());
        binding.button.performClick();
        idle();
        assertNull("the pages stay after the last one", first.getSupportFragmentManager().findFragmentByTag("GuideNewUserFragment"));

        first.finish();
        idle();
        HomeActivity second = startHome();
        assertNull("the new-user pages show again", second.getSupportFragmentManager().findFragmentByTag("GuideNewUserFragment"));
    }

    private static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
