/*
 * Holds service parameters and formats them for logging in toString. They are an app version, the
 * device model read from Build.MODEL when the object is created, and a set of URI handler service
 * types.
 */
package unnamed;

import android.os.Build;

import java.util.HashSet;

public class ServiceParamsBuilder {
    public String mAppVersion = "";
    public final String deviceModel = Build.MODEL;
    public final HashSet uriHandlerSvcTypes = new HashSet();

    @Override
    public final String toString() {
        return "ServiceParamsBuilder{mDeviceId='" + '\'' + ", mAppVersion='" + mAppVersion + '\'' + ", mHidid='"
                + '\'' + ", mAppId='" + '\'' + ", mHostVersion='" + '\'' + ", mHostName='"
                + '\'' + ", mHostId='" + '\'' + ", mDevModel='" + deviceModel + '\'' + ", uriHandlerSvcType="
                + uriHandlerSvcTypes + '}';
    }
}
