/*
 * Supplier whose get result is picked by kind. Kinds 0 to 2 pass the source, as a
 * SimpleBasePlayer.State, to one of three static SimpleBasePlayer methods, and any other kind
 * passes it, as a RenderersFactory, to ExoPlayer.Builder.e.
 */
package unnamed;

import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;

import com.google.common.base.Supplier;

public final class SimpleBasePlayerSupplier implements Supplier {
  public final int kind;
  public final Object source;

  /**
   * The source must match the type its kind casts to, or get throws ClassCastException.
   */
  public SimpleBasePlayerSupplier(Object obj, int i) {
    this.kind = i;
    this.source = obj;
  }

  @Override
  public final Object get() {
    switch (this.kind) {
      case 0:
        return SimpleBasePlayer.z((SimpleBasePlayer.State) this.source);
      case 1:
        return SimpleBasePlayer.s((SimpleBasePlayer.State) this.source);
      case 2:
        return SimpleBasePlayer.k((SimpleBasePlayer.State) this.source);
      default:
        return ExoPlayer.Builder.e((RenderersFactory) this.source);
    }
  }
}
