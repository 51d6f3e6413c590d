/*
 * Returns an identifier by invoking a reflected method on the provider instance held in
 * IdentifierReflection. It gives null whenever the context, provider or method is missing or the
 * call fails.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 通过反射加载的提供者对象获取标识
 */
public class AdvertisingIdProvider implements ChannelNameProvider {

    @Override
    public final String getChannelName(Context context) {
        if(context == null){
            return null;
        }
        // Both the provider class and its instance must already be loaded, or no lookup is
        // attempted.
        if(!(IdentifierReflection.providerClass != null && IdentifierReflection.instance != null)) {
            return null;
        }
        Method getIdMethod = IdentifierReflection.getIdMethod;
        Object instance = IdentifierReflection.instance;
        if (instance != null && getIdMethod != null) {
            try {
                // The context is the only argument. A non-String result throws ClassCastException
                // inside the try, so it is logged and null is returned.
                Object id = getIdMethod.invoke(instance, context);
                if (id != null) {
                    return (String) id;
                }
            } catch (Exception e) {
                Log.e("IdentifierManager", "invoke exception!", e);
            }
        }
        return null;
    }
}
