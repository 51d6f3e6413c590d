/*
 * Stand-in for the generated JNI entry points of the network stack's native library. Mocks are
 * off, and the native library is never loaded here (NativeLibraryLoadedStatus refuses first).
 */
package org.chromium.base.natives;

public class GEN_JNI {
    public static final boolean TESTING_ENABLED = false;
    public static final boolean REQUIRE_MOCK = false;

    public static native long org_chromium_net_impl_CronetHostResolver_createCronetHostResolver(Object callback, boolean isGslbValid);

    public static native void org_chromium_net_impl_CronetHostResolver_onLookupError(long addrInfo, long resolverPtr, int netError);

    public static native void org_chromium_net_impl_CronetHostResolver_onLookupSuccess(long addrInfo, long resolverPtr, String originHost, String ipList);
}
