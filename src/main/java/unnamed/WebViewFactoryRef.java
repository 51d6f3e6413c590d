/*
 * Holds reflective handles for android.webkit.WebViewFactory. TYPE is loaded once when the class
 * initialises, and the other two fields start null in this class.
 */
package unnamed;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticMethod;

public class WebViewFactoryRef {
    public static RefStaticMethod<Object> getUpdateService;
    public static StaticFieldAccessor<Boolean> sWebViewSupported;
    public static Class<?> TYPE = RefClass.load(WebViewFactoryRef.class, "android.webkit.WebViewFactory");
}
