/*
 * Links a native "ultron" library to Java listeners. The static block loads the library.
 * getInstance keeps one shared manager and registers a CallbackHandler with the native side on the
 * first call only. Messages that reach CallbackHandler go to dispatchMessage, which uses msg.what
 * to pick a DataRecords type and a static listener. The listener, sessionListener and
 * deviceListener fields are static, so every instance shares them.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calronex.helper.UltronNative;
import com.calronex.usb.UltronUsbManager;

import java.lang.ref.WeakReference;

public class UltronManager {
  /**
   * This is set only after UltronNative.init returns. Once it is true, getInstance skips
   * registration and native init, so any event source passed on a later call is ignored.
   */
  public static volatile boolean initialized = false;

  static {
    // Catching Throwable, and so UnsatisfiedLinkError, means a missing library is printed and
    // logged and the class still finishes loading.
    try {
      UsbLog.logDetail("ultron", "loadLibrary");
      /**
       * 加载so库
       */
      System.loadLibrary("ultron");
    } catch (Throwable e) {
      e.printStackTrace();
      UsbLog.logError("ultron", "load failed, UnsatisfiedLinkError "
                                                  + e.getMessage());
    }
  }

  public UltronManager(Context context) {
    this.context = context;
  }

  // 上下文
  public Context context;

  public UltronUsbManager usbManager = null;

  public String deviceId = null;

  public static UltronEventSource listener;

  public static CallbackHandler handler;

  public static CameraListener sessionListener;

  public static ListConsumer deviceListener;

  /**
   * Codes 1 to 8 go to listener (1 RTMP status, 2 RTMP warning, 3 probe result, 4 RTMP loss, 5 SRT
   * status, 6 SRT warning, 7 SRT loss, 8 RTMP server client status); 100 and 101 go to
   * sessionListener and 102 to deviceListener; any
   * other code is dropped. Each code's msg.obj must be the matching DataRecords type, or the cast
   * throws.
   */
  public static void dispatchMessage(Message msg) {

    int what = msg.what;

    switch (what) {
    case 1: {
      DataRecords.TextRecord data = (DataRecords.TextRecord) msg.obj;
      int kind = data.flagA;
      int level = data.flagB;
      // For codes 1 and 2, a prepare or begin call always comes before the event call with the
      // same kind and level.
      listener.onRtmpPublishStatusDeprecated(kind, level);
      listener.onRtmpPublishStatus2(data.flagA, level, data.text);
      return;
    }
    case 2: {
      DataRecords.DualTextRecord data = (DataRecords.DualTextRecord) msg.obj;
      int kind = data.flagA;
      String tag = data.tag;
      int level = data.flagB;
      listener.onRtmpPublishWarningDeprecated(kind, level, tag);
      listener.onRtmpPublishWarning2(data.flagA, level, tag, data.text);
      return;
    }
    case 3: {
      DataRecords.IntPair size = (DataRecords.IntPair) msg.obj;
      listener.onProbeResult(size.first, size.second);
      return;
    }
    case 4: {
      DataRecords.TypedRecord data = (DataRecords.TypedRecord) msg.obj;
      listener.onPublisherLossStatus(data.flagA, data.flagB, data.text);
      return;
    }
    case 5: {
      DataRecords.StringRecord data = (DataRecords.StringRecord) msg.obj;
      listener.onSrtPublishStatus(data.flagA, data.flagB, data.text);
      return;
    }
    case 6: {
      DataRecords.DescribedRecord data = (DataRecords.DescribedRecord) msg.obj;
      listener.onSrtPublishWarning(data.flagA, data.flagB, data.name, data.description);
      return;
    }
    case 7: {
      DataRecords.InfoRecord data = (DataRecords.InfoRecord) msg.obj;
      listener.onSrtPublisherLossStatus(data.flagA, data.flagB, data.text);
      return;
    }
    case 8: {
      DataRecords.TaggedRecord data = (DataRecords.TaggedRecord) msg.obj;
      int kind = data.kind;
      int level = data.count;
      String tag = data.name;
      listener.onRtmpClientStatus(kind, level, data.index, tag, data.text);
      return;
    }
    default:
      switch (what) {
      case 101: {
        DataRecords.BinaryRecord data = (DataRecords.BinaryRecord) msg.obj;
        sessionListener.onVirtualCameraMessage(data.name, data.type, data.size, data.data, data.flags);
        break;
      }
      case 100: {
        DataRecords.NamedRecord data = (DataRecords.NamedRecord) msg.obj;
        String name = data.name;
        sessionListener.onVirtualCameraStatus(data.index, name, data.text);
        break;
      }
      case 102: {
        DataRecords.RecordList data = (DataRecords.RecordList) msg.obj;
        deviceListener.handleList(data.entries);
        break;
      }
      default:
        break;
      }
      break;
    }
  }

  public static class InstanceHolder {
    /**
     * The instance is created eagerly with a null context, which getInstance then overwrites. The
     * null branch there runs only if this public field has been cleared.
     */
    public static UltronManager instance = new UltronManager(null);
  }

  /**
   * Synchronized, so two first calls made at once still create one handler and run native init
   * once. Every call replaces the shared instance's context with its argument, even after init.
   */
  public static synchronized UltronManager getInstance(Context context, String config,
      UltronEventSource eventSource) {
    if (InstanceHolder.instance == null) {
      InstanceHolder.instance = new UltronManager(context);
    } else {
      InstanceHolder.instance.context = context;
    }

    if (handler == null) {
      handler = new CallbackHandler(InstanceHolder.instance);
    }

    if (!UltronManager.initialized) {
      UltronManager.listener = eventSource;
      /**
       * context里有很多有用的东西如：调用系统级的资源，启动其他进程的组件等
       */
      InstanceHolder.instance.context = context;
      NativeCallbackAdapter callbackAdapter = new NativeCallbackAdapter();
      CallbackHandler callbackHandler = UltronManager.handler;
      synchronized (callbackAdapter.callbacks) {
        callbackAdapter.callbacks.add(callbackHandler);
      }

      // Native init receives the adapter that holds the handler registered above.
      UltronNative.init(context, config, callbackAdapter);
      // If init throws, the flag stays false, and the next getInstance call registers a new
      // adapter and tries again.
      UltronManager.initialized = true;
    }

    return InstanceHolder.instance;
  }

  /**
   * The manager is held weakly, so the handler does not keep it alive. Once it is collected, or
   * while listener is null, messages are logged as ignored.
   */
  public static class CallbackHandler extends Handler {
    public final WeakReference ownerRef;

    public CallbackHandler(UltronManager owner) {
      this.ownerRef = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
      UltronManager owner = (UltronManager) this.ownerRef.get();
      if (owner != null && UltronManager.listener != null) {
        try {
          // An exception from dispatch, such as a wrong record type or a null sessionListener, is
          // logged here and not passed on to the looper.
          UltronManager.dispatchMessage(msg);
        } catch (Exception e) {
          UsbLog.logError("[ucallback-Java]", "handleCallback error, " + e.getMessage());
        }

      } else {
        UsbLog.logError("[ucallback-Java]", "handleCallback ignore");
      }
    }
  }

}
