/*
 * Reflection handles for the platform activity task manager interface. Each TYPE resolves the
 * named class through ReflectiveLoader.load when its holder class is initialized.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

import com.yy.mobile.proxy.reflect.MethodParams;

public class ActivityTaskManagerRef {

    public static Class<?> TYPE = ReflectiveLoader.load(ActivityTaskManagerRef.class, "android.app.IActivityTaskManager");


    public static class ActivityTaskManagerStubRef {

        public static Class<?> TYPE = ReflectiveLoader.load(ActivityTaskManagerStubRef.class, "android.app.IActivityTaskManager$Stub");


        /**
         * The annotation gives IBinder as the parameter type for asInterface.
         */
        @MethodParams({IBinder.class})
        public static MethodAccessor<IInterface> asInterface;

    }
}
