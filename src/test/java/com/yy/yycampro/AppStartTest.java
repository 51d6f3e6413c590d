/*
 * Runs the launcher activity and follows it to whatever screen it opens next. start builds an
 * activity from an intent's component class and idles the main looper. waitForNextActivity polls
 * the started-activity queue. print walks the visible view tree, and save renders a view into a
 * PNG, which needs the native graphics mode to get real pixels. The first test agrees to the
 * consent dialog when the launcher shows one instead of opening a screen; the second declines it
 * and expects the launcher to finish without opening anything.
 */
package com.yy.yycampro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric: boots the Application that the manifest names, launches the
 * launcher activity, agrees to the privacy dialog that it shows on a first start, follows it to the
 * screen that the app opens next, prints that screen's visible view tree (class, id, text) and saves a
 * screenshot to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsAndOpensTheNextScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Activity launcher = start(launch);
        Intent next = waitForNextActivity(app);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If a next screen opened, the consent step did not hold the launcher back; the dialog is
        // agreed to only when nothing opened and a dialog is up.
        if (next == null && dialog != null) {
            // The launcher asks for the privacy consent first: print the dialog and agree.
            System.out.println("== dialog on " + launcher.getClass().getName());
            print(dialog.getWindow().getDecorView(), "");
            save(dialog.getWindow().getDecorView(), new File("target/app-start-dialog.png"));
            dialog.getWindow().getDecorView().findViewById(R.id.btn_positive).performClick();
            next = waitForNextActivity(app);
        }
        assertNotNull("the launcher activity opened no next screen", next);
        View screen = start(next).getWindow().getDecorView();
        System.out.println("== next screen: " + next.getComponent().getClassName());
        print(screen, "");
        save(screen, new File("target/app-start.png"));
    }

    @Test
    public void decliningThePrivacyDialogClosesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no privacy dialog on a first start", dialog);
        dialog.getWindow().getDecorView().findViewById(R.id.btn_negative).performClick();
        // Declining must open nothing for the whole wait, about 30 s of looper time.
        assertNull("declining opened a screen", waitForNextActivity(app));
        assertTrue("the splash stays open after declining", launcher.isFinishing());
    }

    /**
     * Runs up to 300 rounds, each advancing the main looper by 100 ms of clock time (30 s in all).
     * When nothing has started, it sleeps 10 ms of real time so background threads can post work.
     */
    private static Intent waitForNextActivity(Application app) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(10);
            }
        }
        return next;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; Class.forName loads that activity class.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 500 ms of looper time lets the posts made during create, start and resume run before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views are left out together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + name(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + id + text);
        // Children print two spaces deeper than their parent.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * getResourceEntryName throws for ids that don't come from resources, such as generated ones.
     * The id is then printed in hex, so 255 prints as ff.
     */
    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }

    private static void save(View view, File file) throws Exception {
        // A view that has not been laid out has width or height 0; the picture then falls back to
        // 1080 by 1920.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // FileOutputStream does not create the folder, so target/ must already exist; the quality
        // of 100 has no effect on lossless PNG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
