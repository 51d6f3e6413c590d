/*
 * A single adapter that implements many unrelated library callback interfaces, with the
 * constructor's kind choosing the behaviour inside the methods that switch on it. Each instance is
 * meant to be used through the interface whose switch knows its kind. log, invoke and
 * buildCacheKey ignore kind and always forward to the same static helper. The static throw helpers
 * build a message by string concatenation and always throw, never returning normally.
 */
package unnamed;

import android.view.View;

import androidx.media3.common.FlagSet;
import androidx.media3.common.text.Cue;
import androidx.media3.datasource.cache.CacheKeyFactory;

import com.google.gson.JsonIOException;
import com.yy.yycampro.egl.core.GlLogLevel;

import java.lang.reflect.Constructor;

import kotlinx.serialization.UnknownFieldException;

public final class MultiplexAdapter
        implements CacheKeyFactory,
                com.yy.yycampro.egl.core.GlLogger,
                androidx.core.view.OnApplyWindowInsetsListener,
                com.google.gson.internal.ObjectConstructor,
                com.google.common.base.Function,
                androidx.media3.common.DebugViewProvider,
                androidx.media3.common.util.ListenerSet.IterationFinishedEvent,
                androidx.media3.common.util.Consumer,
                androidx.media3.extractor.DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier {
  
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
   * Selects the behaviour of accept, apply, getConstructor, construct and onApplyWindowInsets. Any
   * value that a switch does not match falls to its default branch.
   */
  private final int kind;
  
  public MultiplexAdapter(int kind){
    this.kind = kind;
  }
  
  @Override
  public final void log(
            GlLogLevel level,
            String tag,
            Throwable e,
            kotlin.jvm.functions.Function0 handle){
    com.yy.yycampro.camera.impl.CameraCaptureServiceImpl.logEnsureVideoSession(level,tag,e,handle);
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
  public final Object apply(Object input){
    // Kind 18 rebuilds a Cue from a Bundle and kind 19 turns a Cue into a bundle. Any other kind
    // casts the input to CuesWithTiming and passes it to a static CuesWithTimingSubtitle method.
    switch(kind){
      case 18:
          return Cue.fromBundle((android.os.Bundle)input);
      case 19:
          return ((androidx.media3.common.text.Cue)input).toSerializableBundle();
      default:
          return androidx.media3.extractor.text.CuesWithTimingSubtitle.a(((androidx.media3.extractor.text.CuesWithTiming)input));
    }
  }
  
  @Override
  public final void invoke(Object block,FlagSet flagset){
    // Ignores kind. The block is cast to AnalyticsListener before forwarding, so any other type
    // throws ClassCastException.
    androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector.m0(((androidx.media3.exoplayer.analytics.AnalyticsListener)block),flagset);
  }
  
  @Override
  public final String buildCacheKey(androidx.media3.datasource.DataSpec dataspec){
    return androidx.media3.datasource.cache.CacheKeyFactory.b(dataspec);
  }
  
  @Override
  public final Constructor getConstructor(){
    // Kind 28 returns one static DefaultExtractorsFactory method's result and every other kind
    // returns the other's.
    switch(kind){
      case 28:
        return androidx.media3.extractor.DefaultExtractorsFactory.b();
      default:
        return androidx.media3.extractor.DefaultExtractorsFactory.c();
    }
  }
  
  @Override
  public final Object construct(){
    // Kinds 8 through 15 each return the result of a different static ConstructorConstructor
    // method; any other kind uses another one.
    switch(kind){
      case 8:
        return com.google.gson.internal.ConstructorConstructor.p();
      case 9:
        return com.google.gson.internal.ConstructorConstructor.c();
      case 10:
        return com.google.gson.internal.ConstructorConstructor.j();
      case 11:
        return com.google.gson.internal.ConstructorConstructor.a();
      case 12:
        return com.google.gson.internal.ConstructorConstructor.h();
      case 13:
        return com.google.gson.internal.ConstructorConstructor.b();
      case 14:
        return com.google.gson.internal.ConstructorConstructor.l();
      case 15:
        return com.google.gson.internal.ConstructorConstructor.r();
      default:
        return com.google.gson.internal.ConstructorConstructor.t();
    }
  }
  
  @Override
  public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View receiver,androidx.core.view.WindowInsetsCompat other){
    // Both branches act alike. The view takes as padding the left, right and bottom insets for the
    // types from InsetsTypes.mask plus the display cutout. Top padding is forced to zero, and the
    // insets are returned unconsumed.
    switch(kind){
      case 3: {
          androidx.core.graphics.Insets insets = other.getInsets(InsetsTypes.mask(receiver, other) | androidx.core.view.WindowInsetsCompat.Type.displayCutout());
          // getClass() here only forces a NullPointerException if getInsets returned null.
          insets.getClass();
          receiver.setPadding(insets.left, 0, insets.right, insets.bottom);
          return other;
      }
      default: {
          androidx.core.graphics.Insets insets = other.getInsets(InsetsTypes.mask(receiver, other) | androidx.core.view.WindowInsetsCompat.Type.displayCutout());
          insets.getClass();
          receiver.setPadding(insets.left, 0, insets.right, insets.bottom);
          return other;
      }
    }
  }
}
