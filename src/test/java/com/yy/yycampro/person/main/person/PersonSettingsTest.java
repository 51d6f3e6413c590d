package com.yy.yycampro.person.main.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.person.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import unnamed.AxisCenter;
import unnamed.CommonPrefs;

/**
 * The app's person/settings screens: the home screen's personal icon opens the person page, its
 * permission row opens the permission screen, and the language screen stores the chosen language.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonSettingsTest {

    /**
     * Home -> person page -> permissions: a row sends the user to the system app settings and keeps a
     * snapshot of the grants; coming back with the camera permission revoked returns to the home screen.
     */
    @Test
    public void permissionScreenSendsToSystemSettingsAndReturnsHomeWhenCameraRevoked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        installSystemSettings(app);
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        home.findViewById(com.yy.yycampro.home.R.id.iv_avatar_vip1).performClick();
        idle();
        Intent person = next(app, PersonActivity.class);

        Activity personPage = Robolectric.buildActivity(PersonActivity.class, person).setup().get();
        idle();
        personPage.findViewById(R.id.ninthRow).performClick();
        idle();
        Intent permissions = next(app, PermissionManageActivity.class);

        ActivityController<PermissionManageActivity> controller =
                Robolectric.buildActivity(PermissionManageActivity.class, permissions).setup();
        PermissionManageActivity screen = controller.get();
        screen.findViewById(R.id.first_row).performClick();
        idle();

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull("system settings not opened", settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
        assertTrue(CommonPrefs.getPrefs().getBoolean("permission_manage_settings_opened", false));
        assertTrue(CommonPrefs.getPrefs().getBoolean("permission_manage_camera_granted", false));

        controller.pause().stop();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        controller.restart().resume();
        idle();

        Intent back = shadowOf(app).getNextStartedActivity();
        assertNotNull("home screen not reopened", back);
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(false, CommonPrefs.getPrefs().getBoolean("permission_manage_settings_opened", true));
    }

    /** Language screen: picking a language stores it and restarts the app from its launcher. */
    @Test
    public void languageChoiceIsStoredAndTheAppRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        LanguageChangeActivity screen = Robolectric.buildActivity(LanguageChangeActivity.class).setup().get();
        idle();

        screen.findViewById(R.id.thirdOption).performClick();
        idle();

        assertEquals("ja", CommonPrefs.getPrefs().getString("sp_language", null));
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertNotNull("app not restarted", relaunch);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                relaunch.getComponent());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    /** The device's settings app, which shows an app's details page. */
    private static void installSystemSettings(Application app) throws Exception {
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        pm.addIntentFilterForActivity(details, filter);
    }

    private static Intent next(Application app, Class<?> type) {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(type.getName())));
        assertNotNull(type.getSimpleName() + " not opened", next);
        return next;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
