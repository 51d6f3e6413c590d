/*
 * Mirror of android.media.midi.IMidiManager and its nested Stub. Stub has its own TYPE
 * initializer, so its asInterface field is filled only when Stub is first initialized, not when
 * the outer class loads.
 */
package com.yy.mobile.proxy.mirror.android.app;

import android.os.IBinder;
import android.os.IInterface;

import com.yy.mobile.proxy.reflect.MethodParams;
import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticMethod;

public class IMidiManager {
    public  static Class<?> TYPE = RefClass.load(IMidiManager.class, "android.media.midi.IMidiManager");
    public  static class Stub{
        public static Class<?> TYPE = RefClass.load(Stub.class, "android.media.midi.IMidiManager$Stub");
        @MethodParams({IBinder.class})
        public static RefStaticMethod<IInterface> asInterface;
    }
}
