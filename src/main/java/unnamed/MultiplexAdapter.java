/*
 * A window insets listener, and a Media3 Consumer of DRM event dispatchers, whose kind the insets
 * method and accept switch on. The static throw helpers
 * build a message by string concatenation and always throw, never returning normally.
 */
package unnamed;

import android.view.View;

import com.google.gson.JsonIOException;

import kotlinx.serialization.UnknownFieldException;

public final class MultiplexAdapter
        implements androidx.core.view.OnApplyWindowInsetsListener,
                androidx.media3.common.util.Consumer {
  
  public static void throwUnknownField(int index) {
    throw new UnknownFieldException(index);
  }

  /**
   * The message is prefix, then separator as a char, then value, then suffix as a number; e.g.
   * prefix "n", separator 58, value 5 and suffix 7 give "n:57".
   */
  public static void throwIllegalArgument(Object value, int separator, String prefix, int suffix) {
    throw new IllegalArgumentException(new StringBuilder(prefix).append((char) separator).append(value).append(suffix).toString());
  }

  public static void throwJsonIo(Object value, String prefix) {
    // value.toString() is called explicitly, so value must not be null.
    throw new JsonIOException(new StringBuilder(prefix).append((Object) value.toString()).toString());
  }

  public static void throwUnsupported(String s) {
    throw new UnsupportedOperationException(s);
  }

  /**
   * Joins s, first and second with no separators; e.g. "bad", 1, 2 gives "bad12".
   */
  public static void throwRuntime(String s, Object first, Object second) {
    String message = new StringBuilder(s).append(first).append(second).toString();
    throw new RuntimeException(message);
  }

  public static void throwIllegalState(Object value, String prefix) {
    throw new IllegalStateException(new StringBuilder(prefix).append(value).toString().toString());
  }

  public static void throwIllegalArgumentPair(String s, Object first, Object second) {
    String message = new StringBuilder(s).append(first).append(second).toString();
    throw new IllegalArgumentException(message.toString());
  }

  /**
   * Selects the behaviour of accept and onApplyWindowInsets. Any value that a switch does not match
   * falls to its default branch.
   */
  private final int kind;
  
  public MultiplexAdapter(int kind){
    this.kind = kind;
  }
  
  @Override
  public final void accept(Object target){
    // Kind 25 reports keys removed, 26 reports keys loaded, and every other kind reports keys
    // restored, on the EventDispatcher passed in.
    switch(kind){
      case 25:
          ((androidx.media3.exoplayer.drm.DrmSessionEventListener.EventDispatcher)target).drmKeysRemoved();
          break;
      case 26:
          ((androidx.media3.exoplayer.drm.DrmSessionEventListener.EventDispatcher)target).drmKeysLoaded();
          break;
      default:
          ((androidx.media3.exoplayer.drm.DrmSessionEventListener.EventDispatcher)target).drmKeysRestored();
    }
  }
  
  @Override
  public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View receiver,androidx.core.view.WindowInsetsCompat other){
    // Both branches act alike. The view takes as padding the left, right and bottom insets for the
    // system bars plus the display cutout. Top padding is forced to zero, and the
    // insets are returned unconsumed.
    switch(kind){
      case 3: {
          androidx.core.graphics.Insets insets = other.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars() | androidx.core.view.WindowInsetsCompat.Type.displayCutout());
          // getClass() here only forces a NullPointerException if getInsets returned null.
          insets.getClass();
          receiver.setPadding(insets.left, 0, insets.right, insets.bottom);
          return other;
      }
      default: {
          androidx.core.graphics.Insets insets = other.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars() | androidx.core.view.WindowInsetsCompat.Type.displayCutout());
          insets.getClass();
          receiver.setPadding(insets.left, 0, insets.right, insets.bottom);
          return other;
      }
    }
  }
}
