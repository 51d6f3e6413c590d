/*
 * Holds reflective handles for android.webkit.WebViewFactory. TYPE is loaded once when the class
 * initialises, and the other two fields start null in this class.
 */
package unnamed;

public class WebViewFactoryRef {
    public static StaticMethodRef<Object> getUpdateService;
    public static StaticFieldAccessor<Boolean> sWebViewSupported;
    public static Class<?> TYPE = ReflectiveLoader.load(WebViewFactoryRef.class, "android.webkit.WebViewFactory");
}
