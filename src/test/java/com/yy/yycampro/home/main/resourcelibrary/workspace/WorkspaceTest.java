/*
 * These Robolectric tests drive the home screen through its real start (launcher intent, splash,
 * consent dialog if one shows, then HomeActivity) and check the resource library and the workspace
 * from end to end. Items reach the library through its tabs, sheets and dialogs or by direct
 * service calls; the tests then check that they show up as workspace widgets and, for pictures, as
 * overlay images in the texture facade. Some tests run a loopback HttpServer and point the app at
 * it through system properties. Others call web widget bridges or the overlay processor directly.
 * Shared state such as prefs, system properties, the VIP flow and cached services lives for the
 * whole JVM, so each test undoes what it changed in finally blocks, and closeHome tears down the
 * last home screen after every test.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.webkit.WebResourceRequest;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.yy.mobile.js.NewYYJSInterface;
import com.yy.yycampro.R;
import com.yy.yycampro.TestViews;
import com.yy.yycampro.baselib.api.home.resourcelibrary.IRemoteWidgetService;
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService;
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.PlayInfo;
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem;
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType;
import com.yy.yycampro.baselib.api.vip.IVipService;
import com.yy.yycampro.baselib.framework.webview.rpc.AndroidRPCBridge;
import com.yy.yycampro.baselib.framework.webview.WebViewFullScreenDialogFragment;
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade;
import com.yy.yycampro.home.impl.thunder.texture.processor.OverlayImageProcessor;
import com.yy.yycampro.home.impl.vip.VipServiceImpl;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.SplashActivity;
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryFragment;
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibrarySharedFragment;
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryWidgetFragment;
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryTextFragment;
import com.yy.yycampro.home.main.resourcelibrary.official.MaterialLanguageContent;
import com.yy.yycampro.home.main.resourcelibrary.official.MaterialRegionDialog;
import com.yy.yycampro.home.main.resourcelibrary.official.MaterialVideoPlayDialog;
import com.yy.yycampro.home.main.resourcelibrary.official.OfficialMaterialFragment;
import com.yy.yycampro.home.main.resourcelibrary.official.OfficialMaterialItem;
import com.yy.yycampro.home.main.resourcelibrary.text.TextEditFragment;
import com.yy.yycampro.home.databinding.DialogMaterialVideoPlayBinding;
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.ImageWidgetView;
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WebWidgetView;
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WidgetView;
import com.yy.yycampro.home.main.screenrecord.FloatWindowManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;

import unnamed.AxisCenter;
import unnamed.CommonPrefs;
import unnamed.ImageInfo;
import unnamed.ImageResourceFragment;
import unnamed.MaterialContentUtils;
import unnamed.MaterialRegion;
import unnamed.OfficialMaterialUiItem;
import unnamed.ResourceAddWidgetFragment;
import unnamed.SearchPanel;
import unnamed.VideoResourceFragment;

/**
 * The resource workspace from the home screen: the bottom panel opens the resource library, a text
 * material is typed in the text editor and saved to the library, and a tap on it in the library
 * puts it on the home screen's workspace as a widget, whose picture goes up as an overlay image of
 * the engine's texture facade.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkspaceTest {

    /**
     * The full path for a text material: open the library, pick its third tab, type text in the
     * editor and save it, tap the saved row, and then check the library's in-use map, the
     * workspace widget and the overlay image that the widget produces.
     */
    @Test
    public void aTextMaterialPickedInTheLibraryGoesOnTheWorkspaceAndTheOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted before any activity starts. Every test here that
        // launches the home screen does this first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = startHome(app);
        // The library service is looked up after the home screen starts. The test reads its text
        // list and in-use map directly instead of going through the UI.
        IResourceLibraryService library = AxisCenter.getService(IResourceLibraryService.class);

        // The bottom panel's library button opens the resource library; its text tab is picked.
        home.findViewById(com.yy.yycampro.home.R.id.avatar_iv1_home_shot).performClick();
        // idle moves the paused main looper's clock forward by 500 ms of virtual time. This lets
        // the click's fragment transaction and any posted work run before the fragment is looked
        // up by tag.
        idle(500);
        ResourceLibraryFragment libraryFragment = (ResourceLibraryFragment)
                home.getSupportFragmentManager().findFragmentByTag("ResourceLibraryFragment");
        assertNotNull("the resource library did not open", libraryFragment);
        TabLayout tabs = find(libraryFragment.getView(), TabLayout.class);
        // The text tab is chosen by position here (index 2), while libraryPage matches tabs by
        // title. If the tabs are reordered, this line picks another page and the instanceof search
        // below fails.
        tabs.getTabAt(2).select();
        idle(500);
        ResourceLibraryTextFragment textPage = null;
        // The library's child fragment manager can hold several page fragments. The loop keeps the
        // last ResourceLibraryTextFragment it meets and ignores the others.
        for (Fragment f : libraryFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof ResourceLibraryTextFragment) textPage = (ResourceLibraryTextFragment) f;
        }
        assertNotNull("no text page in the library", textPage);

        // Add text: the editor opens, the user types, leaves typing and confirms.
        textPage.getBinding().labelText.performClick();
        idle(500);
        TextEditFragment editor = (TextEditFragment)
                home.getSupportFragmentManager().findFragmentByTag("TextEditFragment");
        assertNotNull("the text editor did not open", editor);
        editor.getBinding().inputText.setText("Hello workspace");
        // The tap on the preview layout ends typing. The test then requires subtitleText to be
        // enabled before tapping it, so the save is only attempted once the typed text has been
        // accepted.
        editor.getBinding().previewLayout.performClick();
        idle(300);
        assertTrue(editor.getBinding().subtitleText.isEnabled());
        editor.getBinding().subtitleText.performClick();
        // Saving finishes asynchronously, so the list is polled for up to 10 s of wall-clock time.
        // The size check that follows expects exactly one text item, so a text item left over from
        // earlier would fail it.
        waitFor(() -> !library.getTextItems().isEmpty(), 10000);
        assertEquals(1, library.getTextItems().size());
        ResourceItem.TextItem text = library.getTextItems().get(0);
        assertEquals("Hello workspace", text.getContent());
        idle(500);

        // A tap on the new item in the library's text grid (row 0 is the add header).
        RecyclerView grid = textPage.getBinding().recyclerView;
        // A RecyclerView creates and binds view holders only during layout, and
        // findViewHolderForAdapterPosition returns null for rows that were not laid out. A forced
        // 1080x1920 measure and layout binds the first rows so they can be fetched.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Position 1 is the new text item, because position 0 of this grid is the add header.
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(1);
        assertNotNull("the text item has no row in the library", row);
        row.itemView.performClick();
        idle(1000);

        // The library's model holds it in use, and the workspace shows it as an image widget.
        List<Long> inUse = library.getCurrentUseItemsMap().get(ResourceType.TextType);
        assertNotNull("the text item is not in use", inUse);
        assertTrue(inUse.contains(text.getId()));
        WorkspaceView workspace = home.getWorkspaceView();
        WidgetView widget = workspace.findWidgetByResourceItem(text);
        assertNotNull("the text item is not on the workspace", widget);
        assertTrue(widget instanceof ImageWidgetView);
        // The widget just placed must also be the workspace's current selection, not only present
        // among its widgets.
        assertEquals(widget, workspace.getCurrentSelectedView());

        // Its picture reaches the engine side as the widget's overlay image.
        String overlayId = String.valueOf(widget.getWidgetId());
        // The picture reaches the facade asynchronously, and overlay returns null while the facade
        // does not exist yet, so both cases keep the poll going.
        waitFor(() -> overlay(overlayId) != null, 10000);
        ImageInfo image = overlay(overlayId);
        assertNotNull("the widget's picture did not reach the overlay", image);
        // A positive width shows that an actual rendered bitmap was handed over, not just an
        // ImageInfo entry.
        assertTrue(image.getBitmap().getWidth() > 0);
    }

    /**
     * An image put in use on the workspace is saved by the library; after the app restarts (a new
     * process: a new library service, the launcher again), the home screen's workspace shows it
     * again, replayed by the library once its lists are loaded.
     */
    @Test
    public void theItemsInUseComeBackOnTheWorkspaceAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The library service is dropped before the first launch, so the first home screen does
        // not reuse a service cached by an earlier test in this JVM.
        newProcess();
        ActivityController<HomeActivity> first = startHomeController(app);
        IResourceLibraryService library = AxisCenter.getService(IResourceLibraryService.class);

        File png = new File(app.getFilesDir(), "logo.png");
        // A 40x20 ARGB bitmap is compressed to a real PNG file in the app's files directory, so
        // the image item points at a decodable file.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The id 4242 is the text that the saved-prefs checks below search for. The remaining
        // numeric arguments are zero and are not relied on here.
        ResourceItem.ImageItem image = new ResourceItem.ImageItem(png.getPath(), false, 4242L,
                0, 0, 0, 0, 0, 0, 0, 0, 0, new PlayInfo());
        library.addImageItems(Collections.singletonList(image), 0);
        // A true result from selectItem means the library accepted the image as in use. That
        // selection is what is expected to be written to prefs.
        assertTrue(library.selectItem(ResourceType.ImageType, image.getId(), -1));
        // Both the in-use list and the image list must be persisted before the first process ends.
        // saved only checks whether the stored string contains "4242", so each key's JSON must
        // mention the id.
        waitFor(() -> saved("SP_USE_ITEM_KEY", "4242") && saved("SP_IMAGE_KEY", "4242"), 10000);
        assertTrue("the selection was not saved", saved("SP_USE_ITEM_KEY", "4242"));
        // The first home screen is fully destroyed, so only the restarted one is alive when the
        // workspace is checked. closeHome later skips it because it is already destroyed.
        first.pause().stop().destroy();

        // Dropping the service again means the restarted home screen cannot see the image through
        // the old in-memory lists. It must come back from what was saved.
        newProcess();
        try {
            restartedWorkspaceShows(app, image, png);
        } finally {
            // The app's prefs outlive this test in the JVM: the next test starts without them.
            CommonPrefs.getInstance().remove("SP_USE_ITEM_KEY");
            CommonPrefs.getInstance().remove("SP_IMAGE_KEY");
            // The cached service is dropped once more, so the next test does not inherit a library
            // that still holds image 4242 in use.
            newProcess();
        }
    }

    /**
     * Starts a second home screen and waits until the library's replay puts the saved image back
     * on its workspace as an image widget that points at the same file path.
     */
    private static void restartedWorkspaceShows(Application app, ResourceItem.ImageItem image, File png) {
        HomeActivity home = startHomeController(app).get();
        // The instance returned by unnamed.ActivityTracker.INSTANCE.getDeviceSupport() must be
        // this new activity and not the destroyed first one.
        assertTrue("the restarted home screen is not the one the app hands out",
                unnamed.ActivityTracker.INSTANCE.getDeviceSupport() == home);
        WorkspaceView workspace = home.getWorkspaceView();
        // The widget only appears after the library has loaded its lists and replayed the
        // selection, so its presence is polled for up to 10 s.
        waitFor(() -> workspace.findWidgetByResourceItem(image) != null, 10000);
        WidgetView widget = workspace.findWidgetByResourceItem(image);
        assertNotNull("the saved image is not back on the workspace", widget);
        assertTrue(widget instanceof ImageWidgetView);
        // The widget's item must carry the original file path, which shows that the item rebuilt
        // after the restart points at the same PNG.
        assertEquals(png.getPath(), ((ResourceItem.ImageItem) widget.getResourceItem()).getPath());
    }

    /**
     * A picture in use on the workspace: its widget's delete button takes it off the workspace and
     * the overlay, and the library no longer holds it in use.
     */
    @Test
    public void aWidgetsDeleteButtonTakesItOffTheWorkspace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // This test puts an image in use through the service, finds its delete button among the
        // widget's children, taps it, and expects the widget, the overlay image and the in-use
        // entry to be gone.
        HomeActivity home = startHome(app);
        IResourceLibraryService library = AxisCenter.getService(IResourceLibraryService.class);
        File png = new File(app.getFilesDir(), "badge.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ResourceItem.ImageItem image = new ResourceItem.ImageItem(png.getPath(), false, 4343L,
                0, 0, 0, 0, 0, 0, 0, 0, 0, new PlayInfo());
        // The finally block removes every image item from the library, because later tests expect
        // the image list to start empty (they read get(0) after an add).
        try {
            library.addImageItems(Collections.singletonList(image), 0);
            assertTrue(library.selectItem(ResourceType.ImageType, image.getId(), -1));
            WorkspaceView workspace = home.getWorkspaceView();
            waitFor(() -> workspace.findWidgetByResourceItem(image) != null, 10000);
            WidgetView widget = workspace.findWidgetByResourceItem(image);
            assertNotNull("the picture is not on the workspace", widget);
            // The overlay id is read before deletion, so the same key can be checked for absence
            // after the widget is gone.
            String overlayId = String.valueOf(widget.getWidgetId());
            waitFor(() -> overlay(overlayId) != null, 10000);
            assertNotNull("the picture did not reach the overlay", overlay(overlayId));

            View delete = null;
            // Only direct children of the widget are scanned. The delete button is the ImageView
            // whose drawable Robolectric records as created from ic_close_circle; if several
            // match, the last one wins.
            for (int i = 0; i < widget.getChildCount(); i++) {
                View child = widget.getChildAt(i);
                if (child instanceof ImageView && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId()
                        == com.yy.yycampro.home.R.drawable.ic_close_circle) delete = child;
            }
            assertNotNull("the widget has no delete button", delete);
            delete.performClick();
            idle(500);
            assertNull("the widget is still on the workspace", workspace.findWidgetByResourceItem(image));
            // One tap must clear three places: the workspace, the texture facade's overlay images
            // and the library's in-use map.
            assertNull("its picture is still on the overlay", overlay(overlayId));
            List<Long> inUse = library.getCurrentUseItemsMap().get(ResourceType.ImageType);
            // A null in-use list counts as removed, since the map can drop the whole ImageType
            // entry once nothing of that type is in use.
            assertTrue("the picture is still in use", inUse == null || !inUse.contains(image.getId()));
        } finally {
            library.removeResourceItems(ResourceType.ImageType, new ArrayList<>(library.getImageItems()));
        }
    }

    /**
     * While the floating window shows (the app went to the background during a recording), a chat
     * widget put on the workspace is mirrored into the window's web page container.
     */
    @Test
    public void aChatWidgetIsMirroredIntoTheFloatingWindow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = startHome(app);
        // ShadowSettings reports the overlay permission as granted. The float window is created
        // after this line, so creation does not stop at a permission check.
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowManager floating = FloatWindowManager.getInstance(app);
        floating.createFloatWindow();
        try {
            assertNotNull("no floating window", floating.getFloatRootView());
            String url = "https://chat.example.invalid/room";
            // The chat widget has type "CHAT" and id 77. Robolectric's WebView fetches nothing, so
            // the .invalid address only needs to match what the shadow records as loaded.
            ResourceItem.WidgetItem chat = new ResourceItem.WidgetItem(url, "Chat", "", "CHAT", "", 1, 77L,
                    null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, new PlayInfo(), null);
            // The item goes straight onto the workspace, bypassing the library. The mirroring into
            // the float window is triggered by the workspace add alone.
            assertTrue(home.getWorkspaceView().addResourceItem(chat));
            idle(300);

            ViewGroup page = floating.getFloatRootView().findViewById(com.yy.yycampro.home.R.id.float_web);
            assertEquals(View.VISIBLE, page.getVisibility());
            WebView web = find(page, WebView.class);
            assertNotNull("the floating window shows no web page", web);
            // The WebView shadow records the URL passed to loadUrl, so this checks that the
            // mirrored page was asked to load the chat widget's URL.
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertTrue(floating.getChatWidgetShown());
        } finally {
            // The float window is released even when an assertion fails, so later tests do not
            // start with it showing.
            floating.releaseFloatWindow();
        }
    }

    /**
     * On the library's video tab, a video's preview button opens the preview dialog, which plays
     * the video's file: the player reads its length (2 s) and runs it to the end.
     */
    @Test
    public void aVideoPreviewInTheLibraryPlaysTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = startHome(app);
        IResourceLibraryService library = AxisCenter.getService(IResourceLibraryService.class);
        File mp4 = new File(app.getFilesDir(), "clip.mp4");
        // A raw app resource is copied to clip.mp4 for the player to read. The item declares a
        // length of 2000 ms, which appears below as "00:00:02" in the row and "00:02" in the
        // player.
        try (java.io.InputStream in = app.getResources().openRawResource(com.yy.yycampro.home.R.raw.login_placeholder)) {
            java.nio.file.Files.copy(in, mp4.toPath());
        }
        ResourceItem.VideoItem video = new ResourceItem.VideoItem(mp4.getPath(), 5151L, 2000L, null,
                0, 0, 0, 0, 0, 0, 0, 0, 0, new PlayInfo());
        library.addVideoItems(Collections.singletonList(video), 0);

        home.findViewById(com.yy.yycampro.home.R.id.avatar_iv1_home_shot).performClick();
        idle(500);
        ResourceLibraryFragment libraryFragment = (ResourceLibraryFragment)
                home.getSupportFragmentManager().findFragmentByTag("ResourceLibraryFragment");
        TabLayout tabs = find(libraryFragment.getView(), TabLayout.class);
        // Here the tab is picked by its title string, not by index. Every tab whose text equals
        // the title is selected.
        String title = home.getString(com.yy.yycampro.home.R.string.resource_lib_video_tab_title);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        idle(500);
        VideoResourceFragment videoPage = null;
        for (Fragment f : libraryFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof VideoResourceFragment) videoPage = (VideoResourceFragment) f;
        }
        assertNotNull("no video page in the library", videoPage);
        RecyclerView grid = videoPage.getBinding().recyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(1);
        assertNotNull("the video has no row in the library", row);
        // Row 0 is the header with its add and official areas; the video row shows its length and
        // none of the header's views or words.
        View header = grid.findViewHolderForAdapterPosition(0).itemView;
        String add = home.getString(com.yy.yycampro.home.R.string.home_cut_video_sub_label);
        // The header's track_layout must be tappable and carry the add label's word. The thumbnail
        // check below confirms that row 0 is a header and not an item row.
        TestViews.assertTappableWithWord(header.findViewById(com.yy.yycampro.home.R.id.track_layout), add);
        assertNull(header.findViewById(com.yy.yycampro.home.R.id.resource_item_thumbnail));
        assertNotNull(TestViews.findText(row.itemView, "00:00:02"));
        assertNull("the video row shows the header's word", TestViews.findText(row.itemView, add));
        assertNull(row.itemView.findViewById(com.yy.yycampro.home.R.id.template_layout));
        // The click on resource_item_delete_view is what must open the preview dialog, as the
        // lookup that follows requires.
        row.itemView.findViewById(com.yy.yycampro.home.R.id.resource_item_delete_view).performClick();
        idle(300);

        // The preview dialog is shown on the video page's child fragment manager under the tag
        // "MaterialVideoPlayDialog", not on the activity's manager.
        MaterialVideoPlayDialog preview = (MaterialVideoPlayDialog)
                videoPage.getChildFragmentManager().findFragmentByTag("MaterialVideoPlayDialog");
        assertNotNull("no preview opened", preview);
        // The dialog's view is bound again to its generated binding so the end time, seek bar and
        // controls can be read as typed fields.
        DialogMaterialVideoPlayBinding view = DialogMaterialVideoPlayBinding.bind(preview.requireView());
        // Playback runs asynchronously, so the test polls until the end time reads "00:02" (the
        // 2000 ms length) and the seek bar reaches 1000, which the assertion message treats as
        // played to the end.
        waitFor(() -> "00:02".contentEquals(view.tvEndTime.getText()) && view.seekBar.getProgress() == 1000, 10000);
        assertEquals("00:02", view.tvEndTime.getText().toString());
        assertEquals("the preview did not play to the end", 1000, view.seekBar.getProgress());
        // After playback reaches the end, the control bar must be visible.
        assertEquals(View.VISIBLE, view.llControl.getVisibility());
    }

    /**
     * The library's widget tab: the add sheet's title closes only the sheet; its web row opens the
     * web widget editor, whose confirm adds a web widget with the typed name and the page's site,
     * and a tap on that widget in the tab puts it on the workspace as a web page.
     */
    @Test
    public void aWebWidgetAddedFromTheWidgetTabShowsOnTheWorkspace() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = startHome(app);
        IResourceLibraryService library = AxisCenter.getService(IResourceLibraryService.class);
        // This test opens the add sheet, closes it by its title, reopens it and takes its web row,
        // fills in the web widget editor, and then places the resulting widget on the workspace
        // from the widget tab.
        ResourceLibraryWidgetFragment widgetPage = libraryPage(home,
                com.yy.yycampro.home.R.string.resource_lib_component_tab_title, ResourceLibraryWidgetFragment.class);
        // The add sheet and the web editor are shown on the widget page's parent fragment manager,
        // so both are looked up there by tag.
        FragmentManager sheets = widgetPage.getParentFragmentManager();
        // Widgets on the workspace are for members: the test makes the user one (billing answers
        // unpaid).
        MutableStateFlow<Integer> vipState = vipState();
        // Setting the state to 1 makes the user a member for this test. The finally block sets it
        // back to -1.
        vipState.setValue(1);

        widgetPage.getBinding().labelText.performClick();
        idle(300);
        ResourceAddWidgetFragment sheet = (ResourceAddWidgetFragment) sheets.findFragmentByTag("AddWidgetFragment");
        assertNotNull("the add sheet did not open", sheet);
        sheet.getBinding().textView.performClick();
        idle(300);
        assertNull("the title did not close the sheet", sheets.findFragmentByTag("AddWidgetFragment"));
        // The title tap must close only the sheet. The isFinishing check fails if the tap also
        // finished the activity.
        assertFalse("the title closed the home screen", home.isFinishing());

        widgetPage.getBinding().labelText.performClick();
        idle(300);
        sheet = (ResourceAddWidgetFragment) sheets.findFragmentByTag("AddWidgetFragment");
        // Row 0 of the sheet's list is the web row. Tapping it replaces the sheet with the web
        // editor, which is why the sheet's tag is expected to be gone.
        row(sheet.getBinding().recyclerView, 0).itemView.performClick();
        idle(300);
        SearchPanel editor = (SearchPanel) sheets.findFragmentByTag("EditWebWidgetFragment");
        assertNotNull("the web row opened no editor", editor);
        assertNull(sheets.findFragmentByTag("AddWidgetFragment"));
        editor.getBinding().editText.setText(" Scores ");
        editor.getBinding().editText2.setText("http://127.0.0.1:9/board/live.html");
        editor.getBinding().appCompatTextView2.performClick();
        idle(300);
        assertNull("the editor stayed open", sheets.findFragmentByTag("EditWebWidgetFragment"));
        // Exactly one widget item is expected, so any widget left in the library by an earlier
        // test fails here.
        assertEquals(1, library.getWidgetItems().size());
        ResourceItem.WidgetItem web = library.getWidgetItems().get(0);
        try {
            assertEquals("Scores", web.getName());
            assertEquals("http://127.0.0.1:9", web.getUrl());
            assertEquals("CLIENT_WEB_URL", web.getType());

            // Row 1 is the new widget, because row 0 of the widget tab is its add header.
            row(widgetPage.getBinding().recyclerView, 1).itemView.performClick();
            idle(1000);
            WidgetView widget = home.getWorkspaceView().findWidgetByResourceItem(web);
            assertTrue("the web widget is not on the workspace", widget instanceof WebWidgetView);
            // The web widget's WebView must have been asked to load the site address that was
            // stored, not the typed page path.
            assertEquals("http://127.0.0.1:9", shadowOf(find(widget, WebView.class)).getLastLoadedUrl());
        } finally {
            // Membership is reset and the widget removed even on failure, so later tests see a
            // non-member with no widgets.
            vipState.setValue(-1);
            library.removeResourceItems(ResourceType.WidgetType, Collections.singletonList(web));
        }
    }

    /**
     * The widget tab's add sheet names its rows: the web row by the web widget's word, then the
     * widgets that the widgets server offers (the setting widgets.api.url points it at a loopback
     * server) by their names; a tapped chat widget opens its setting page.
     */
    @Test
    public void theAddSheetNamesTheWebRowAndTheServersWidgets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Port 0 lets the system choose a free loopback port, which is then read back to build the
        // base URL that the handlers also embed.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A context matches every path starting with /widgets/add. It answers with one CHAT
        // widget, id 31 named "Comments", whose settingUrl points back at this server.
        server.createContext("/widgets/add", exchange -> {
            byte[] body = ("{\"code\":0,\"message\":\"\",\"data\":[{\"id\":31,\"name\":\"Comments\",\"type\":\"CHAT\","
                    + "\"settingUrl\":\"" + base + "/setting/31\"}]}").getBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact body length is sent before the body is written, and close ends the
            // exchange, so the client gets one complete JSON response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The property is set before the home screen starts and is cleared in finally, because
        // system properties are shared by the whole JVM.
        System.setProperty("widgets.api.url", base);
        try {
            HomeActivity home = startHome(app);
            ResourceLibraryWidgetFragment widgetPage = libraryPage(home,
                    com.yy.yycampro.home.R.string.resource_lib_component_tab_title, ResourceLibraryWidgetFragment.class);
            IRemoteWidgetService widgets = AxisCenter.getService(IRemoteWidgetService.class);
            // The sheet's rows come from the remote widget service's list, so the test waits until
            // that list holds the server's one widget before opening the sheet.
            waitFor(() -> widgets.getAvailableWidgetList().size() == 1, 10000);

            widgetPage.getBinding().labelText.performClick();
            idle(300);
            FragmentManager sheets = widgetPage.getParentFragmentManager();
            RecyclerView list = ((ResourceAddWidgetFragment) sheets.findFragmentByTag("AddWidgetFragment")).getBinding().recyclerView;
            // Row 0 must show the web row's word and row 1 the name the server gave, which checks
            // that the server's widgets follow the web row.
            assertNotNull("the web row has no word", TestViews.findText(row(list, 0).itemView, "网页"));
            assertNotNull("the server's widget has no name", TestViews.findText(row(list, 1).itemView, "Comments"));
            row(list, 1).itemView.performClick();
            idle(300);
            WebViewFullScreenDialogFragment setting = (WebViewFullScreenDialogFragment)
                    home.getSupportFragmentManager().findFragmentByTag("ChatWidgetSetting");
            assertNotNull("the chat widget's setting page did not open", setting);
            // The setting page opened for a chat widget receives the server's settingUrl under the
            // argument key "web_url".
            assertEquals(base + "/setting/31", setting.requireArguments().getString("web_url"));
        } finally {
            System.clearProperty("widgets.api.url");
            server.stop(0);
        }
    }

    /**
     * A user who signs in gets the widgets that the widgets server (a loopback one) lists as added
     * for them: the chat widget that was in use comes back on the workspace with the server's name;
     * signing out strips it, while a local web widget in use stays.
     */
    @Test
    public void theServersAddedWidgetsComeWithSignInAndGoWithSignOut() throws Exception {
        // The server's /widgets/list names widget 31 "Comments", while the copy stored before
        // sign-in is named "Chat". The name change is how the test sees that sign-in fetched the
        // server's list.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/widgets/list", exchange -> {
            byte[] body = ("{\"code\":0,\"message\":\"\",\"data\":[{\"id\":31,\"name\":\"Comments\",\"type\":\"CHAT\","
                    + "\"pageUrl\":\"" + base + "/chat/31\"}]}").getBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("widgets.api.url", base);
        // The service is dropped before launch, so this home screen's library starts fresh and
        // replays only what the test adds and selects below.
        newProcess();
        HomeActivity home = startHome(app);
        IResourceLibraryService library = AxisCenter.getService(IResourceLibraryService.class);
        ResourceItem.WidgetItem local = new ResourceItem.WidgetItem("http://127.0.0.1:9/page", "Page", "", "CLIENT_WEB_URL",
                "", 1, 88L, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, new PlayInfo(), null);
        try {
            // Kept from an earlier signed-in session: widget 31 as the server named it then, and
            // the selection of it and of a local web widget.
            library.addRemoteWidgets(Collections.singletonList(new ResourceItem.WidgetItem(base + "/chat/31", "Chat", "",
                    "CHAT", "", 1, 31L, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, new PlayInfo(), null)));
            library.addWidgetItem(local, 0);
            // Both widgets are put in use: remote widget 31 and local widget 88. Only the local
            // one is expected to survive sign-out.
            library.selectItem(ResourceType.WidgetType, 31L, -1);
            library.selectItem(ResourceType.WidgetType, 88L, -1);
            // The app's start replays the kept selection: the local widget shows before the sign-in.
            WorkspaceView workspace = home.getWorkspaceView();
            // saved only checks whether the stored text contains the id: "88" in the in-use key
            // and "31" in the remote-widget key. The local widget must also be on the workspace
            // before sign-in starts.
            waitFor(() -> saved("SP_USE_ITEM_KEY", "88") && saved("SP_REMOTE_WIDGET_KEY", "31")
                    && workspace.findWidgetByResourceItem(local) != null, 10000);

            // A sign-in is reported as if it came from the SDK. The library is then expected to
            // fetch the server's added widgets and refresh widget 31.
            com.yy.yycampro.login.main.PhoneSignIn.reportedBySdk();
            // This waits until the first remote widget carries the server's name "Comments" and is
            // on the workspace. The item is fetched again on each poll because the refresh may
            // replace it.
            waitFor(() -> "Comments".equals(library.getRemoteWidgetItems().get(0).getName())
                    && workspace.findWidgetByResourceItem(library.getRemoteWidgetItems().get(0)) != null, 10000);
            ResourceItem.WidgetItem chat = library.getRemoteWidgetItems().get(0);
            assertEquals("the server's list was not asked", "Comments", chat.getName());
            assertTrue("the server's widget is not on the workspace", workspace.findWidgetByResourceItem(chat) instanceof WebWidgetView);
            assertNotNull("the local widget is not on the workspace", workspace.findWidgetByResourceItem(local));

            com.yy.yycampro.login.main.PhoneSignIn.signOut();
            // Sign-out handling is given 2.5 s of virtual time and no poll, because the assertions
            // that follow check for absence, which a poll cannot wait for.
            idle(2500);
            assertNull("signing out left the server's widget", workspace.findWidgetByResourceItem(chat));
            assertNotNull("signing out took the local widget", workspace.findWidgetByResourceItem(local));
        } finally {
            // The user is signed out only if still signed in, so the next test starts signed out
            // whether or not the sign-out step above ran.
            if (AxisCenter.getService(com.yy.yycampro.baselib.api.login.ILoginService.class).isLogin()) {
                com.yy.yycampro.login.main.PhoneSignIn.signOut();
            }
            System.clearProperty("widgets.api.url");
            server.stop(0);
            library.removeRemoteWidgetsByIds(Collections.singletonList(31L));
            library.removeResourceItems(ResourceType.WidgetType, Collections.singletonList(local));
            // The service is dropped last, so the next test does not see a library that held these
            // widgets.
            newProcess();
        }
    }

    /**
     * The picture tab's "添加空间图片" lists the official pictures of the material server (the
     * setting material.api.url points it at a loopback server): a picked one is downloaded into
     * the library and a tap on it there places it on the workspace.
     */
    @Test
    public void anOfficialPictureFromTheMaterialServerIsPlacedOnTheWorkspace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The PNG bytes are kept in memory. The server hands them out as /files/logo.png, and they
        // are compared byte for byte with the downloaded file.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The handler runs on the server's thread while the test reads the list on the main
        // thread, so additions go through a synchronized list.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A single root context catches every path. The two material paths get JSON,
        // /files/logo.png gets the PNG, and any other path gets 404 with no body.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            byte[] body = path.equals("/material/library/category/list")
                    ? "{\"code\":0,\"message\":\"\",\"data\":[{\"id\":7,\"type\":2,\"categoryName\":\"Logos\",\"sort\":1}]}".getBytes()
                    : path.equals("/material/library/page")
                    ? ("{\"code\":0,\"message\":\"\",\"data\":{\"pageNum\":1,\"pageSize\":100,\"total\":1,\"list\":"
                            + "[{\"id\":55,\"type\":2,\"categoryId\":7,\"materialName\":\"logo\",\"fileUrl\":\""
                            + base + "/files/logo.png\"}]}}").getBytes()
                    : path.equals("/files/logo.png") ? png.toByteArray() : null;
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".png") ? "image/png" : "application/json");
            // For HttpExchange, a length of -1 means the response has no body. That is why the 404
            // case writes nothing after the headers.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("material.api.url", base);
        // The library is declared outside the try, so the finally block can clean its image list,
        // and skips that when startHome failed before the lookup.
        IResourceLibraryService library = null;
        try {
            HomeActivity home = startHome(app);
            library = AxisCenter.getService(IResourceLibraryService.class);
            ResourceLibrarySharedFragment imagePage = libraryPage(home,
                    com.yy.yycampro.home.R.string.resource_lib_image_tab_title, ImageResourceFragment.class);
            OfficialMaterialFragment official = officialPictures(imagePage);
            assertEquals("the server's picture is not listed", 1, official.getAdapter().getItemCount());
            assertTrue(asked.contains("/material/library/category/list") && asked.contains("/material/library/page"));
            // Row 0 picks the server's only picture. The header text tap that follows must then
            // start its download into the library's image list.
            row(official.getBinding().materialList, 0).itemView.performClick();
            official.getBinding().headerText.performClick();
            // The lambda needs an effectively final variable, so library, which is reassigned
            // above, is copied into lib.
            IResourceLibraryService lib = library;
            waitFor(() -> !lib.getImageItems().isEmpty(), 10000);
            ResourceItem.ImageItem image = library.getImageItems().get(0);
            // The file that the new image item points at must hold exactly the bytes the server
            // sent, which shows that the download was saved unchanged.
            assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(image.getPath()).toPath()));
            idle(500);

            // A member may put a material next to the ones in use (set by the test).
            vipState().setValue(1);
            // Row 1 is the downloaded picture, because row 0 of the image page is its add header.
            row(imagePage.getBinding().recyclerView, 1).itemView.performClick();
            idle(1000);
            assertTrue("the picture is not on the workspace",
                    home.getWorkspaceView().findWidgetByResourceItem(image) instanceof ImageWidgetView);
        } finally {
            vipState().setValue(-1);
            server.stop(0);
            System.clearProperty("material.api.url");
            if (library != null) library.removeResourceItems(ResourceType.ImageType, new ArrayList<>(library.getImageItems()));
        }
    }

    /**
     * The image page's add header asks the system picker; the picked picture is copied into the
     * library and, tapped, placed on the workspace.
     */
    @Test
    public void anOwnPicturePickedFromTheAddHeaderIsPlacedOnTheWorkspace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Robolectric's content resolver serves the PNG bytes for this document URI. The picker
        // result below hands back the same URI for the app to copy from.
        android.net.Uri uri = android.net.Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
        HomeActivity home = startHome(app);
        IResourceLibraryService library = AxisCenter.getService(IResourceLibraryService.class);
        try {
            ResourceLibrarySharedFragment imagePage = libraryPage(home,
                    com.yy.yycampro.home.R.string.resource_lib_image_tab_title, ImageResourceFragment.class);
            // The picker is opened from the header row's track_layout, not from the row itself.
            row(imagePage.getBinding().recyclerView, 0).itemView.findViewById(com.yy.yycampro.home.R.id.track_layout).performClick();
            idle(100);
            // Robolectric records the activity started for a result instead of running it. The
            // test reads that intent and answers it with receiveResult.
            org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
            assertNotNull("no picture picker asked", request);
            assertEquals("image/*", request.intent.getType());
            // RESULT_OK with the registered URI as data stands for the user picking that picture.
            // The library then copies its bytes into a file of its own.
            shadowOf(home).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().setData(uri));
            waitFor(() -> !library.getImageItems().isEmpty(), 10000);
            ResourceItem.ImageItem image = library.getImageItems().get(0);
            assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(image.getPath()).toPath()));
            idle(500);

            vipState().setValue(1); // a member may put it next to items already in use (set by the test)
            row(imagePage.getBinding().recyclerView, 1).itemView.performClick();
            idle(1000);
            assertTrue("the picture is not on the workspace",
                    home.getWorkspaceView().findWidgetByResourceItem(image) instanceof ImageWidgetView);
        } finally {
            vipState().setValue(-1);
            library.removeResourceItems(ResourceType.ImageType, new ArrayList<>(library.getImageItems()));
        }
    }

    /**
     * Official pictures in two languages: the list shows those of the first region and the region
     * label; a second region picked from the label's dialog reloads the list for it.
     */
    @Test
    public void aSecondRegionPickedFromTheLabelReloadsTheOfficialList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Each of the two materials has one language content, one "en" and one "ja". Which one
            // the list shows depends on the region selected.
            byte[] body = path.equals("/material/library/category/list")
                    ? "{\"code\":0,\"message\":\"\",\"data\":[{\"id\":7,\"type\":2,\"categoryName\":\"Logos\",\"sort\":1}]}".getBytes()
                    : path.equals("/material/library/page")
                    ? ("{\"code\":0,\"message\":\"\",\"data\":{\"pageNum\":1,\"pageSize\":100,\"total\":2,\"list\":["
                            + "{\"id\":55,\"type\":2,\"categoryId\":7,\"materialName\":\"hello\",\"languageContents\":[{\"langCode\":\"en\",\"fileUrl\":\"" + base + "/en.png\"}]},"
                            + "{\"id\":56,\"type\":2,\"categoryId\":7,\"materialName\":\"konnichiwa\",\"languageContents\":[{\"langCode\":\"ja\",\"fileUrl\":\"" + base + "/ja.png\"}]}]}}").getBytes()
                    : null;
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("material.api.url", base);
        try {
            HomeActivity home = startHome(app);
            ResourceLibrarySharedFragment imagePage = libraryPage(home,
                    com.yy.yycampro.home.R.string.resource_lib_image_tab_title, ImageResourceFragment.class);
            OfficialMaterialFragment official = officialPictures(imagePage);
            // Before any choice, only the "en" material "hello" is listed and the label reads
            // "English".
            assertEquals("hello", official.getAdapter().getItems().get(0).getItem().getMaterialName());
            TextView label = official.getBinding().emptyText;
            assertEquals(View.VISIBLE, label.getVisibility());
            assertEquals("English", label.getText().toString());

            label.performClick();
            idle(500);
            MaterialRegionDialog regions = (MaterialRegionDialog)
                    official.getChildFragmentManager().findFragmentByTag("MaterialRegionDialog");
            assertNotNull("the label opened no region dialog", regions);
            // Row 1 of the region dialog is the second region. The test waits for the label to
            // switch to that region's name and then expects the list to hold only "konnichiwa".
            row(regions.getBinding().regionList, 1).itemView.performClick();
            waitFor(() -> "日本語".contentEquals(label.getText()), 10000);
            assertEquals(1, official.getAdapter().getItemCount());
            assertEquals("konnichiwa", official.getAdapter().getItems().get(0).getItem().getMaterialName());
        } finally {
            server.stop(0);
            System.clearProperty("material.api.url");
        }
    }

    /**
     * The system's region changes while the official pictures are open: the list pulled to
     * refresh asks the material server for the new country.
     */
    @Test
    public void aListRefreshedAfterARegionChangeAsksForTheNewCountry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        List<String> pages = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only page requests record their query string, so pages.get(0) is the first list load
            // and pages.get(1) the refresh.
            if (path.equals("/material/library/page")) pages.add(exchange.getRequestURI().getQuery());
            byte[] body = path.equals("/material/library/category/list")
                    ? "{\"code\":0,\"message\":\"\",\"data\":[{\"id\":7,\"type\":2,\"categoryName\":\"Logos\",\"sort\":1}]}".getBytes()
                    : path.equals("/material/library/page")
                    ? ("{\"code\":0,\"message\":\"\",\"data\":{\"pageNum\":1,\"pageSize\":100,\"total\":1,\"list\":"
                            + "[{\"id\":55,\"type\":2,\"categoryId\":7,\"materialName\":\"logo\",\"fileUrl\":\"http://127.0.0.1:9/logo.png\"}]}}").getBytes()
                    : null;
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("material.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            OfficialMaterialFragment official = officialPictures(libraryPage(startHome(app),
                    com.yy.yycampro.home.R.string.resource_lib_image_tab_title, ImageResourceFragment.class));
            // The default Robolectric locale is en-US, so the first page request is expected to
            // carry country=US.
            assertTrue(pages.toString(), pages.get(0).contains("country=US"));

            // The qualifier switches the configuration to French in France. Only requests made
            // after this are expected to ask for FR.
            RuntimeEnvironment.setQualifiers("+fr-rFR");
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers
                    .getField(official.getBinding().refreshLayout, "mListener")).onRefresh();
            waitFor(() -> pages.size() > 1, 10000);
            assertTrue(pages.toString(), pages.get(1).contains("country=FR"));
        } finally {
            server.stop(0);
            System.clearProperty("material.api.url");
        }
    }

    /**
     * An official picture whose language content the server lists as "EN", under the English
     * region "en": its row downloads the English file, not the material's own one.
     */
    @Test
    public void aRegionInOtherCaseTakesItsLanguageFile() {
        // The item has its own file URL and one language content tagged "EN". Filtering under
        // region code "en" must still match it despite the case difference.
        OfficialMaterialItem item = new OfficialMaterialItem(55L, 2, 7L, "hello", 1, "http://127.0.0.1:9/own.png", "", "",
                Collections.singletonList(new MaterialLanguageContent("EN", "hello", "http://127.0.0.1:9/en.png", "", "", 0)));
        List<OfficialMaterialUiItem> rows = MaterialContentUtils.INSTANCE.filterByRegion(
                Collections.singletonList(item), new MaterialRegion("en", "English"));
        assertEquals(1, rows.size());
        // The resolved URL must be the language content's file and not the item's own URL.
        assertEquals("http://127.0.0.1:9/en.png", MaterialContentUtils.INSTANCE.resolveUrl(rows.get(0)));
    }

    /**
     * A web widget's page calls the app's bridge for a module and method the app does not have:
     * the page's callback gets the "method not found" answer as a quoted JSON string, as every
     * other answer comes.
     */
    @Test
    public void theWebBridgeAnswersAnUnknownMethodWithAQuotedResult() {
        WebView page = webWidgetPage(88L);
        // The bridge is registered on the page under the name "AndroidJSInterfaceV2". The shadow
        // hands back the registered object so the test can call it like the page would.
        NewYYJSInterface bridge = (NewYYJSInterface) shadowOf(page).getJavascriptInterface("AndroidJSInterfaceV2");
        assertNotNull("the page has no bridge", bridge);

        // invoke takes module, method, a JSON params string and a callback id. Both names are
        // unknown to the app, so the "method not found" path is used.
        bridge.invoke("noSuchModule", "noSuchMethod", "{}", "cb7");
        idle(100);
        // The answer is run in the page as a javascript: URL. The JSON result is wrapped in
        // JSON.parse of a single-quoted string and passed to GLApiCore.invokeWebMethod with the
        // callback id.
        assertEquals("javascript:try{window.GLApiCore.invokeWebMethod('cb7',JSON.parse('{\"code\":-1,\"msg\":\"method not found\"}'))}"
                + "catch(e){if(console)console.log(e)}", shadowOf(page).getLastLoadedUrl());
    }

    /** A web widget's page asks the bridge for the HTTP headers: its callback gets the header map. */
    @Test
    public void theWebBridgeAnswersGetHttpHeaderWithTheHeaderMap() throws Exception {
        WebView page = webWidgetPage(89L);
        NewYYJSInterface bridge = (NewYYJSInterface) shadowOf(page).getJavascriptInterface("AndroidJSInterfaceV2");
        assertNotNull("the page has no bridge", bridge);

        bridge.invoke("data", "getHttpHeader", "{}", "cb8");
        idle(100);
        String url = shadowOf(page).getLastLoadedUrl();
        String prefix = "javascript:try{window.GLApiCore.invokeWebMethod('cb8',JSON.parse('";
        assertTrue(url, url.startsWith(prefix));
        // The header map is the text between the fixed prefix and the first "'))}". For example
        // "...JSON.parse('{\"hostname\":\"mobile_cam\"}'))}..." yields {"hostname":"mobile_cam"}.
        JSONObject headers = new JSONObject(url.substring(prefix.length(), url.indexOf("'))}")));
        assertEquals("mobile_cam", headers.getString("hostname"));
    }

    /**
     * A web widget's page serves an rpc and calls it; the serving side answers with its error
     * code -2: the caller's callback gets that code, not success.
     */
    @Test
    public void anRpcCallAnsweredWithAnErrorReachesTheCallerAsThatError() {
        WebView page = webWidgetPage(90L);
        NewYYJSInterface bridge = (NewYYJSInterface) shadowOf(page).getJavascriptInterface("AndroidJSInterfaceV2");
        // The page first registers itself as the server for the rpc uri "svc/fail". The call below
        // is routed to that registration.
        bridge.invoke("rpc", "registerRPCServer", "{\"uri\":\"svc/fail\"}", "srv");
        idle(100);
        page.loadUrl("http://127.0.0.1:9/page"); // a real page keeps its address while answers run as script
        bridge.invoke("rpc", "rpcCall", "{\"uri\":\"svc/fail\"}", "caller");
        idle(100);
        String oncall = shadowOf(page).getLastLoadedUrl();
        // The request id is taken from the call forwarded to the serving side: it is the text
        // between the last ", '" and the last "')}catch". For a script ending "...,
        // 'r5')}catch(e){...}" that is "r5".
        String requestId = oncall.substring(oncall.lastIndexOf(", '") + 3, oncall.lastIndexOf("')}catch"));

        ((AndroidRPCBridge) shadowOf(page).getJavascriptInterface("AndroidRPCBridge")).sendRpcCallResult(requestId, -2, "boom");
        idle(100);
        String answer = shadowOf(page).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:try{window.GLApiCore.invokeWebMethod('caller',"));
        // The result reaches the caller as a JSON string inside a quoted string, so its quotes
        // appear escaped. The check is for code -2, the server's error, and not success.
        assertTrue(answer, answer.contains("\\\"code\\\":-2,\\\"msg\\\":\\\"boom\\\""));
    }

    /**
     * A widget's picture that reaches the camera side's overlay processor once the frame size is
     * known is laid out from its rect on the workspace, not drawn over the whole frame.
     */
    @Test
    public void aPictureOnTheCameraSideIsPlacedAtItsWidgetsRect() {
        // The processor gets a callback that does nothing and returns Unit, because only its image
        // layout is checked here.
        OverlayImageProcessor processor = new OverlayImageProcessor(() -> Unit.INSTANCE);
        // The output size is set before the image arrives, so the rect can be turned into texture
        // coordinates right away.
        processor.onOutputSizeChanged(1000, 1000);
        // The rect 250..750 in a 1000x1000 frame gives x = 250/1000 = 0.25 and width =
        // (750-250)/1000 = 0.5, not the full-frame 0 and 1.
        processor.upsertImage(new ImageInfo("7", null, 0, 0f, 0f, 1f, 1f, 1f, 0f, 0, true,
                new RectF(250f, 250f, 750f, 750f), 1000, 1000));
        ImageInfo placed = processor.getImages().get("7");
        assertEquals(0.25f, placed.getTextureX(), 0.001f);
        assertEquals(0.5f, placed.getTextureWidth(), 0.001f);
    }

    /**
     * A web widget's page opens a jsbridge link for a method the app does not have: the bridge
     * takes it on its own thread and the page's callback gets the "method not found" answer as
     * the data of a result object.
     */
    @Test
    public void aJsBridgeLinkFromTheWebWidgetReachesThePageCallback() throws Exception {
        WebView page = webWidgetPage(88L);
        // The params value %7B%7D decodes to "{}". The callback cb8 is a plain identifier, so the
        // answer may be run as script that calls it.
        Uri link = Uri.parse("https://jsbridge/v1/noSuchModule/noSuchMethod?callback=cb8&params=%7B%7D");
        WebResourceRequest request = linkRequest(link);

        // Returning true means the WebViewClient took over the jsbridge link instead of letting
        // the page navigate to it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request));
        // The bridge answers on its own thread, so the last loaded URL is polled for up to 5 s
        // until the callback's script appears.
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:try{cb8("), 5000);
        String js = shadowOf(page).getLastLoadedUrl();
        assertTrue("the page heard nothing: " + js, js.startsWith("javascript:try{cb8(JSON.parse(`"));
        // The result object's JSON sits between the first and last backticks of the JSON.parse
        // template string. Its data object carries the "method not found" message.
        JSONObject result = new JSONObject(js.substring(js.indexOf('`') + 1, js.lastIndexOf('`')));
        assertEquals("method not found", result.getJSONObject("data").getString("msg"));
    }

    /**
     * A jsbridge link whose callback is no function name (a hyphenated word): the bridge takes
     * the link, and no answer is run in the page as script made of that name.
     */
    @Test
    public void aJsBridgeLinkWhoseCallbackIsNoFunctionNameRunsNoScript() {
        WebView page = webWidgetPage(88L);
        Uri link = Uri.parse("https://jsbridge/v1/noSuchModule/noSuchMethod?callback=my-callback&params=%7B%7D");
        WebResourceRequest request = linkRequest(link);

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request));
        // This wait is expected to run its full 2 s. A script starting with the hyphenated name
        // must never be loaded, and the assertion below checks that after the wait.
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:try{my-callback("), 2000);
        String js = String.valueOf(shadowOf(page).getLastLoadedUrl());
        assertFalse("the callback name ran as script: " + js, js.startsWith("javascript:try{my-callback("));
    }

    /** A main-frame GET request for this link, as the page's tap on it makes. */
    private static WebResourceRequest linkRequest(Uri link) {
        // Only the main-frame flag, the gesture, the method and the URL describe the tap. No
        // headers are sent.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return link; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Starts home with the camera allowed and puts a web widget with this id on the workspace: its page. */
    private static WebView webWidgetPage(long id) {
        // This helper launches its own home screen, so each bridge test starts from a fresh
        // activity, and closeHome tears it down afterwards.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = startHome(app);
        ResourceItem.WidgetItem web = new ResourceItem.WidgetItem("http://127.0.0.1:9/page", "Page", "", "CLIENT_WEB_URL",
                "", 1, id, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, new PlayInfo(), null);
        // The widget is added straight to the workspace without the library. The helper then
        // returns the first WebView found inside the widget's view tree.
        assertTrue(home.getWorkspaceView().addResourceItem(web));
        idle(300);
        return find(home.getWorkspaceView().findWidgetByResourceItem(web), WebView.class);
    }

    /** The membership state the app's VIP checks read (VipServiceImpl.isVip is true for 1). */
    @SuppressWarnings("unchecked")
    private static MutableStateFlow<Integer> vipState() {
        try {
            // The membership state is a private field of VipServiceImpl, so it is reached by
            // reflection on the instance registered for IVipService. Reflection failures surface
            // as assertion errors.
            Field state = VipServiceImpl.class.getDeclaredField("mVipState");
            state.setAccessible(true);
            return (MutableStateFlow<Integer>) state.get(AxisCenter.getService(IVipService.class));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The image page's empty text opens the official pictures; waits until they list the server's one picture. */
    private static OfficialMaterialFragment officialPictures(ResourceLibrarySharedFragment imagePage) {
        // The empty text on the image page opens the official pictures on the page's parent
        // fragment manager, under the tag "OfficialMaterialFragment".
        imagePage.getBinding().emptyText.performClick();
        idle(500);
        OfficialMaterialFragment official = (OfficialMaterialFragment)
                imagePage.getParentFragmentManager().findFragmentByTag("OfficialMaterialFragment");
        assertNotNull("the official pictures did not open", official);
        // The adapter may not be set yet, so both null and a count other than one keep the poll
        // going. Callers rely on the server offering exactly one picture for the shown region.
        waitFor(() -> official.getAdapter() != null && official.getAdapter().getItemCount() == 1, 10000);
        return official;
    }

    /** The bottom panel's library button, then the library tab titled title. */
    private static <T extends Fragment> T libraryPage(HomeActivity home, int title, Class<T> type) {
        home.findViewById(com.yy.yycampro.home.R.id.avatar_iv1_home_shot).performClick();
        idle(500);
        ResourceLibraryFragment libraryFragment = (ResourceLibraryFragment)
                home.getSupportFragmentManager().findFragmentByTag("ResourceLibraryFragment");
        assertNotNull("the resource library did not open", libraryFragment);
        TabLayout tabs = find(libraryFragment.getView(), TabLayout.class);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Every tab whose text equals the resolved title is selected. If none matches, the
            // current tab stays, and the search below then fails with the type's name.
            if (home.getString(title).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        idle(500);
        for (Fragment f : libraryFragment.getChildFragmentManager().getFragments()) {
            // A page is returned only once its view exists, so callers can reach its binding's
            // views straight away.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the library");
    }

    /**
     * Forces an exact 1080x1920 measure and layout so the RecyclerView binds its visible rows,
     * then returns the holder at position or fails with that position.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, row);
        return row;
    }

    /** A new process starts without the library service the last one held. */
    private static void newProcess() {
        // Removing the cached IResourceLibraryService entry is how these tests stand for a process
        // restart. The next lookup is expected to give a library that loads its state from prefs.
        tv.athena.core.axis.AxisCenter.Companion.getServices().remove(IResourceLibraryService.class);
    }

    private static boolean saved(String key, String text) {
        // A missing key reads as an empty string. The check is a plain substring match on the
        // stored text, so an id counts as saved wherever it appears in it.
        String json = CommonPrefs.getInstance().getString(key, "");
        return json != null && json.contains(text);
    }

    private static ImageInfo overlay(String id) {
        // The facade may not exist before the camera side starts. Returning null then lets waitFor
        // keep polling instead of failing.
        TextureFrameFacade facade = TextureFrameFacade.Companion.instanceOrNull();
        if (facade == null) return null;
        for (ImageInfo info : facade.getOverlayController().getImages()) {
            // The overlay images are scanned in order, and the first one with an equal id is
            // returned.
            if (info.getId().equals(id)) return info;
        }
        return null;
    }

    /** Launcher -> privacy consent (on a first start) -> the home screen the splash opens. */
    private static HomeActivity startHome(Application app) {
        return startHomeController(app).get();
    }

    /** The last home screen started; closed after each test (the library's "resumed" flag is static). */
    private static ActivityController<HomeActivity> lastHome;

    /**
     * After every test, the last home screen is paused, stopped and destroyed unless a test
     * already did that, and the looper is idled so the teardown work runs.
     */
    @After
    public void closeHome() {
        if (lastHome != null && !lastHome.get().isDestroyed()) lastHome.pause().stop().destroy();
        lastHome = null;
        idle(100);
    }

    private static ActivityController<HomeActivity> startHomeController(Application app) {
        // The package manager's launch intent starts the same activity the launcher would, which
        // here is the splash.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume on the splash. Any activity it starts is only
        // recorded by the application shadow, not run.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = waitForNextActivity(app);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If nothing was started and a dialog is showing, it is taken to be the first-start
        // consent: its positive button is tapped and the wait is repeated.
        if (next == null && dialog != null) {
            dialog.getWindow().getDecorView().findViewById(R.id.btn_positive).performClick();
            next = waitForNextActivity(app);
        }
        assertNotNull("the splash opened no home screen", next);
        // HomeActivity is built from the exact intent the splash started, so any extras the splash
        // put in are kept.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        lastHome = home;
        idle(1000);
        return home;
    }

    private static Intent waitForNextActivity(Application app) {
        Intent next = null;
        // The wait is at most 100 rounds of 100 ms of virtual time. It stops at the first started
        // intent and returns null if none appears.
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth first and includes the root view itself. It returns the first match
        // in pre-order, or null if the tree has none.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // Each round idles the main looper by 50 ms of virtual time and sleeps 10 ms of real time,
        // so server and worker threads can progress. At the timeout it returns quietly and leaves
        // the failure to the caller's assertion.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task due within that
        // span, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
