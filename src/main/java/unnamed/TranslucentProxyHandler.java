/*
 * Invocation handler for a dynamic proxy. Every call, whatever its method, forwards the first
 * argument as a boolean to the current listener and returns null.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class TranslucentProxyHandler implements InvocationHandler {

    public TranslucencyListener listener;

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        // Read once, so the null check and both calls use the same listener.
        TranslucencyListener current = listener;
        if(current!=null){
            try {
                current.onTranslucent(((Boolean)args[0]).booleanValue());
            } catch(Exception ex){
                ex.printStackTrace();
                current.onTranslucent(false);
            }

        }
        return null;
    }

}
