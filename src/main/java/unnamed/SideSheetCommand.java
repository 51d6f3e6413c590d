/*
 * Carries one int and one target object, and kind picks how the pair is used. As a media3 listener
 * event, it calls one of two SimpleBasePlayer helpers with the target, the value and the listener.
 * As an accessibility command, it casts the target to SideSheetBehavior and calls c with the
 * value.
 */
package unnamed;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetCommand implements AccessibilityViewCommand, ListenerSet.Event {
    /**
     * Only 1 picks the state-based helper in invoke; every other value treats the target as a
     * MediaItem.
     */
    public final int kind;
    public final Object target;
    public final int value;

    @Override
    public void invoke(Object obj) {
        switch (this.kind) {
            case 1:
                SimpleBasePlayer.H((SimpleBasePlayer.State) this.target, this.value, (Player.Listener) obj);
                return;
            default:
                SimpleBasePlayer.t((MediaItem) this.target, this.value, (Player.Listener) obj);
                return;
        }
    }

    /**
     * Parameter order is value, kind, target, which differs from the field order, so call sites
     * must follow this signature.
     */
    public SideSheetCommand(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        ((SideSheetBehavior) this.target).c(this.value);
        return true;
    }
}
