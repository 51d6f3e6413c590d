/*
 * Robolectric tests that play the user's steps on a real home screen: start it, open the resource
 * library's audio page, answer the document picker with a content URI whose bytes are registered
 * on the shadow content resolver, then tap rows and buttons. Results are read from three places:
 * the activity-owned AudioResViewModule, the library service got from AxisCenter, and the home
 * screen's workspace view, with ShadowMediaPlayer standing in for playback. The controller field
 * is set by startHome and torn down by closeHome, which also empties the library's audio items
 * because the service outlives each test. The steps must run in order: startHome, openAudioPage,
 * pick, a waitFor for the background copy, and the media info provider set before any play tap.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService;
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem;
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType;
import com.yy.yycampro.baselib.api.privacy.IPrivacyService;
import com.yy.yycampro.home.R;
import com.yy.yycampro.home.databinding.FragmentAudioResEditBinding;
import com.yy.yycampro.home.main.HomeActivity;
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryFragment;
import com.yy.yycampro.home.main.resourcelibrary.workspace.WorkspaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.AxisCenter;

/**
 * Audio resources from the home screen: the bottom panel's library button opens the resource
 * library; on its audio page the user imports a file through the system's document picker, the
 * copy becomes a library audio item, and its play button plays that copy through the player.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioResourceTest {

    /**
     * The Robolectric application; its shadow records started activities and holds the content
     * streams registered for picked URIs.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startHome so that closeHome can pause, stop and destroy the activity; it stays null
     * if a test fails before the home screen starts.
     */
    private ActivityController<HomeActivity> controller;

    @Test
    public void importedAudioJoinsTheLibraryAndPlaysTheChosenFile() throws Exception {
        HomeActivity home = startHome();
        AudioResEditFragment page = openAudioPage(home);
        FragmentAudioResEditBinding binding = binding(page);
        // ViewModelProvider with the activity as owner returns the instance stored for home,
        // creating one if none exists, so the assertions read the items the page publishes there.
        AudioResViewModule model = new ViewModelProvider(home).get(AudioResViewModule.class);

        // The picker hands back the user's file.
        byte[] chosen = "RIFF-chosen-song".getBytes();
        // The URI is only a key: once registerInputStream has run, opening it through the shadow
        // resolver yields the chosen bytes.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/song.wav");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(chosen));
        pick(home, binding, uri);
        // The copy runs off the main thread, so the item appears only after some looper time and
        // real time have passed.
        waitFor("the import", () -> !model.getLocalItemsState().getValue().isEmpty());

        // The copy in the audio cache holds the chosen bytes, and the library keeps it as an audio item.
        MaterialDataItem item = model.getLocalItemsState().getValue().get(0);
        File copy = new File(item.getFileLocalPath());
        // Comparing bytes shows that the item's path points at a real copy of the picked stream.
        assertArrayEquals(chosen, Files.readAllBytes(copy.toPath()));
        assertEquals(AudioState.DOWNLOADED, item.getAudioState());
        IResourceLibraryService library = AxisCenter.getService(IResourceLibraryService.class);
        // The library's list is waited for separately from the model's state, because the two are
        // checked independently.
        waitFor("the library's audio item", () -> !library.getAudioItems().isEmpty());
        List<ResourceItem.AudioItem> audios = library.getAudioItems();
        assertEquals(copy.getAbsolutePath(), audios.get(0).getPath());
        assertEquals(item.getId(), audios.get(0).getId());

        // The play button plays exactly that copy: the host player knows only this file, 3 s long.
        DataSource copySource = DataSource.toDataSource(copy.getAbsolutePath());
        // MediaInfo(3000, 0) gives a 3000 ms duration with no preparation delay, and only for the
        // copy's DataSource; any other path gets no media info.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                source.equals(copySource) ? new ShadowMediaPlayer.MediaInfo(3000, 0) : null);
        // row() forces layout, so the holder for position 0 exists before its play button is
        // tapped.
        RecyclerView.ViewHolder row = row(binding.recyclerView, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_material_audio).getVisibility());
        row.itemView.findViewById(R.id.img_material_audio).performClick();
        // The shadow player advances with the looper clock: after 1000 ms of a 3000 ms file the
        // progress should be near 1000, and the 800 bound leaves room for the interval at which
        // progress updates arrive.
        idle(1000);
        MaterialDataItem playing = model.getLocalItemsState().getValue().get(0);
        assertEquals(AudioState.PLAYING, playing.getAudioState());
        assertTrue("the progress should follow the player", playing.getPlayProgressMs() >= 800);

        // At the end of the file the item is back to ready.
        idle(2500);
        assertEquals(AudioState.DOWNLOADED, model.getLocalItemsState().getValue().get(0).getAudioState());
    }

    /** A second tap on the play button of the playing audio stops it, and its row is ready again. */
    @Test
    public void aSecondTapStopsThePlayingAudio() {
        HomeActivity home = startHome();
        FragmentAudioResEditBinding binding = binding(openAudioPage(home));
        AudioResViewModule model = new ViewModelProvider(home).get(AudioResViewModule.class);
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/song.wav");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("RIFF-song".getBytes()));
        pick(home, binding, uri);
        waitFor("the import", () -> !model.getLocalItemsState().getValue().isEmpty());
        // This provider answers for any source, because this test checks only start and stop, not
        // which file plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        row(binding.recyclerView, 0).itemView.findViewById(R.id.img_material_audio).performClick();
        idle(1000);
        assertEquals(AudioState.PLAYING, model.getLocalItemsState().getValue().get(0).getAudioState());
        // The holder is fetched again after the re-layout, since the row may have been rebound
        // when its state changed to playing.
        row(binding.recyclerView, 0).itemView.findViewById(R.id.img_material_audio).performClick();
        idle(300);
        assertEquals("the stopped audio still shows playing",
                AudioState.DOWNLOADED, model.getLocalItemsState().getValue().get(0).getAudioState());
    }

    /**
     * A tap on an imported audio row puts it on the home screen's workspace: the library holds it
     * in use and the workspace plays it through the engine's file player; a second tap takes it off.
     */
    @Test
    public void aTappedAudioRowGoesOnTheWorkspaceAndOffAgain() {
        HomeActivity home = startHome();
        AudioResEditFragment page = openAudioPage(home);
        FragmentAudioResEditBinding binding = binding(page);
        AudioResViewModule model = new ViewModelProvider(home).get(AudioResViewModule.class);
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/tune.mp3");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("ID3-tune".getBytes()));
        pick(home, binding, uri);
        IResourceLibraryService library = AxisCenter.getService(IResourceLibraryService.class);
        waitFor("the library's audio item", () -> !library.getAudioItems().isEmpty());
        MaterialDataItem item = model.getLocalItemsState().getValue().get(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        WorkspaceView workspace = home.getWorkspaceView();

        // The tap goes to the row's root, not its play button; a tap on the root toggles the
        // item's use on the workspace.
        View rowRoot = row(binding.recyclerView, 0).itemView.findViewById(R.id.audio_res_item_root);
        rowRoot.performClick();
        idle(300);
        assertTrue(library.getCurrentUseItemsMap().get(ResourceType.AudioType).contains(item.getId()));
        // suspendAudioVolumes reports the workspace's audio players as a map keyed by item id;
        // restoring it at once leaves the volumes as they were, so the check does not change
        // playback.
        Map<Long, Integer> playing = workspace.suspendAudioVolumes();
        workspace.restoreAudioVolumes(playing);
        assertEquals("the workspace plays no player for the audio", Collections.singleton(item.getId()), playing.keySet());

        rowRoot.performClick();
        idle(300);
        // getOrDefault is used because the audio type's entry may be missing from the map once
        // nothing of that type is in use.
        assertFalse(library.getCurrentUseItemsMap().getOrDefault(ResourceType.AudioType, Collections.emptyList())
                .contains(item.getId()));
        // An empty map after the second tap means the workspace has no player left for the item.
        assertTrue("the audio is still on the workspace", workspace.suspendAudioVolumes().isEmpty());
    }

    /**
     * An audio put on the workspace by a tap on its row, then deleted from the library with the
     * delete bar: the library drops it and the workspace's player for it stops.
     */
    @Test
    public void aDeletedAudioStopsOnTheWorkspace() {
        HomeActivity home = startHome();
        FragmentAudioResEditBinding binding = binding(openAudioPage(home));
        AudioResViewModule model = new ViewModelProvider(home).get(AudioResViewModule.class);
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/loop.mp3");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("ID3-loop".getBytes()));
        pick(home, binding, uri);
        IResourceLibraryService library = AxisCenter.getService(IResourceLibraryService.class);
        waitFor("the library's audio item", () -> !library.getAudioItems().isEmpty());
        long id = model.getLocalItemsState().getValue().get(0).getId();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        WorkspaceView workspace = home.getWorkspaceView();
        row(binding.recyclerView, 0).itemView.findViewById(R.id.audio_res_item_root).performClick();
        idle(300);
        Map<Long, Integer> playing = workspace.suspendAudioVolumes();
        workspace.restoreAudioVolumes(playing);
        assertEquals(Collections.singleton(id), playing.keySet());

        // bottomLayout is the delete bar; tapping it removes the imported audio from the library.
        binding.bottomLayout.performClick();
        idle(300);
        assertTrue(library.getAudioItems().isEmpty());
        assertTrue("the deleted audio plays on", workspace.suspendAudioVolumes().isEmpty());
    }

    @Test
    public void unreadablePickAddsNothing() {
        HomeActivity home = startHome();
        AudioResEditFragment page = openAudioPage(home);
        AudioResViewModule model = new ViewModelProvider(home).get(AudioResViewModule.class);

        // A document the provider cannot open: the import fails and says so.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/gone.mp3");
        pick(home, binding(page), uri);
        waitFor("the failure toast", () -> home.getString(R.string.home_local_audio_load_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(model.getLocalItemsState().getValue().isEmpty());
        assertTrue(AxisCenter.getService(IResourceLibraryService.class).getAudioItems().isEmpty());
        // The empty page stays visible, and pick requires this view to be visible, so another
        // import could still be tried.
        assertEquals(View.VISIBLE, binding(page).contentLayout.getVisibility());
    }

    // ---- the user's steps ----

    private HomeActivity startHome() {
        // Privacy agreement and camera permission are in place before setup, so the home screen
        // starts with them already granted.
        AxisCenter.getService(IPrivacyService.class).setPrivacyAgree(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // setup() runs create, start, postCreate, resume and makes the window visible.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(1000);
        return controller.get();
    }

    /**
     * The library service and the library's "showing" flag are static: the home screen closes and
     * the imported audio leaves the library.
     */
    @After
    public void closeHome() {
        // controller is null when a test failed before startHome returned.
        if (controller != null) {
            controller.pause().stop().destroy();
            idle(100);
        }
        IResourceLibraryService library = AxisCenter.getService(IResourceLibraryService.class);
        // The list is copied before it is handed over, so the argument stays fixed even if
        // getAudioItems returns the live list.
        library.removeResourceItems(ResourceType.AudioType, new ArrayList<>(library.getAudioItems()));
    }

    /** The bottom panel's library button, then the library's audio tab. */
    private static AudioResEditFragment openAudioPage(HomeActivity home) {
        // This button opens ResourceLibraryFragment, which is then looked up by its tag.
        home.findViewById(R.id.avatar_iv1_home_shot).performClick();
        idle(500);
        ResourceLibraryFragment library = (ResourceLibraryFragment)
                home.getSupportFragmentManager().findFragmentByTag("ResourceLibraryFragment");
        assertNotNull("the resource library did not open", library);
        // find does a depth-first search and returns the first TabLayout under the library's view.
        TabLayout tabs = find(library.getView(), TabLayout.class);
        String title = home.getString(R.string.resource_lib_audio_tab_title);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tab texts are CharSequences, hence contentEquals; if no title matches, no tab is
            // selected and the search below fails with its own message.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        idle(500);
        // A fragment can be attached without a view, for instance a page kept but not created, so
        // only one with a view counts.
        for (Fragment f : library.getChildFragmentManager().getFragments()) {
            if (f instanceof AudioResEditFragment && f.getView() != null) {
                return (AudioResEditFragment) f;
            }
        }
        throw new AssertionError("no audio page in the library");
    }

    /** Taps "import" on the empty page and answers the document picker with uri. */
    private static void pick(HomeActivity home, FragmentAudioResEditBinding binding, Uri uri) {
        // The import entry is the empty text of the content layout, so this precondition holds
        // only before the first import shows its rows.
        assertEquals(View.VISIBLE, binding.contentLayout.getVisibility());
        binding.emptyText.performClick();
        idle(100);
        // The shadow activity records startActivityForResult calls; receiveResult then delivers
        // RESULT_OK with the URI as the intent's data, as the system picker would.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("no document picker asked", request);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle(100);
    }

    private static FragmentAudioResEditBinding binding(AudioResEditFragment page) {
        // bind wraps the page's existing view; requireView throws if the page has no view.
        return FragmentAudioResEditBinding.bind(page.requireView());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // An explicit 1080×1920 measure and layout pass makes the RecyclerView bind holders for
        // the rows that fit; findViewHolderForAdapterPosition returns null for a position with no
        // laid-out holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, row);
        return row;
    }

    // ---- helpers ----

    private static void idle(long ms) {
        // idleFor advances the main looper's clock by ms and runs every task that falls due within
        // it, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The copy runs on the IO dispatcher. */
    private static void waitFor(String what, BooleanSupplier condition) {
        // At most 300 rounds of 10 ms looper time plus 5 ms real sleep, which is about 3 s of
        // looper time and 1.5 s of wall time; the sleep lets the background thread work, and the
        // idle delivers what it posts back to the main thread.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a timeout fails with the name of
        // what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * A preorder search that tests the view itself before its children and returns null when
     * nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
