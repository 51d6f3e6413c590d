/*
 * Playback-completion handler shared by the audio edit and remote fragments, selected by which
 * constructor ran; the two constructors take their arguments in different orders. Both paths log
 * the finished material, then tell the fragment's player view model that this item's playback has
 * finished, then release the fragment's player. The two paths differ only in where the log tag
 * comes from.
 */
package unnamed;

import android.media.MediaPlayer;

import androidx.fragment.app.Fragment;

import com.yy.yycampro.home.main.resourcelibrary.audio.AudioResEditFragment;
import com.yy.yycampro.home.main.resourcelibrary.audio.AudioResRemoteFragment;
import com.yy.yycampro.home.main.resourcelibrary.audio.MaterialDataItem;

import tv.athena.klog.api.KLog;

public final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final MaterialDataItem item;
    public final Fragment fragment;

    public AudioCompletionListener(MaterialDataItem materialDataItem, AudioResEditFragment audioResEditFragment) {
        this.kind = 0;
        this.item = materialDataItem;
        this.fragment = audioResEditFragment;
    }

    public AudioCompletionListener(AudioResRemoteFragment audioResRemoteFragment, MaterialDataItem materialDataItem) {
        this.kind = 1;
        this.fragment = audioResRemoteFragment;
        this.item = materialDataItem;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        int i = this.kind;
        MaterialDataItem item = this.item;
        Fragment fragment = this.fragment;
        switch (i) {
            case 0: {
                AudioResEditFragment editFragment = (AudioResEditFragment) fragment;
                KLog.i("AudioResEditFragment", "Audio completed: " + item.getMaterialName());
                // The MediaPlayer passed in is not used. The fragment releases its own player only
                // after the view model has been told that this item's id has finished.
                editFragment.getPlayerViewModel().markPlaybackFinished(item.getId());
                editFragment.releasePlayer();
                return;
            }
            default: {
                AudioResRemoteFragment remoteFragment = (AudioResRemoteFragment) fragment;
                // Unlike the edit path, this path takes its log tag from the fragment instance.
                String tag = remoteFragment.getTAG();
                KLog.i(tag, "Audio completed: " + item.getMaterialName());
                remoteFragment.getPlayerViewModel().markPlaybackFinished(item.getId());
                remoteFragment.releasePlayer();
                return;
            }
        }
    }
}
