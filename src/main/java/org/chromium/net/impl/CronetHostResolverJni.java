/*
 * Bridges CronetHostResolver.Natives calls to the generated static native methods in GEN_JNI, with
 * a hook for substituting a mock in tests. get picks the implementation: a registered test
 * instance when testing is enabled, otherwise a fresh bridge after checking that the native
 * library is loaded. The bridge holds no state, so each instance simply forwards its arguments and
 * returns what the native side returns.
 */
package org.chromium.net.impl;

import org.chromium.base.JniStaticTestMocker;
import org.chromium.base.NativeLibraryLoadedStatus;
import org.chromium.base.annotations.CheckDiscard;
import org.chromium.base.natives.GEN_JNI;

import unnamed.InsetsApplier;
import unnamed.MultiplexAdapter;

@CheckDiscard("crbug.com/993421")
final class CronetHostResolverJni implements CronetHostResolver.Natives {
    private static CronetHostResolver.Natives testInstance;

    /**
     * Mocks may be installed only when GEN_JNI.TESTING_ENABLED is set; otherwise the attempt goes
     * to InsetsApplier.throwRuntime and testInstance is left unchanged.
     */
    public static final JniStaticTestMocker<CronetHostResolver.Natives> TEST_HOOKS = new JniStaticTestMocker<CronetHostResolver.Natives>() {
        @Override
        public void setInstanceForTesting(CronetHostResolver.Natives instance) {
            if (!GEN_JNI.TESTING_ENABLED) {
                InsetsApplier.throwRuntime("Tried to set a JNI mock when mocks aren't enabled!");
                return;
            }
            testInstance = instance;
        }
    };

    public CronetHostResolverJni() {
    }

    /**
     * Order of checks matters: a test instance wins, then REQUIRE_MOCK rejects the call if none is
     * set, and only then is the real library checked. A new object is returned each call since it
     * carries no fields.
     */
    public static CronetHostResolver.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            if (testInstance != null) {
                return testInstance;
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                MultiplexAdapter.throwUnsupported("No mock found for the native implementation for org.chromium.net.impl.CronetHostResolver.Natives. The current configuration requires all native implementations to have a mock instance.");
                return null;
            }
        }
        NativeLibraryLoadedStatus.checkLoaded(false);
        return new CronetHostResolverJni();
    }

    @Override
    public long createCronetHostResolver(CronetHostResolver libcallback, boolean isGslbValid) {
        return GEN_JNI.org_chromium_net_impl_CronetHostResolver_createCronetHostResolver(libcallback, isGslbValid);
    }

    @Override
    public void onLookupError(long addrInfo, long chrHostResolverPtr, int netError) {
        GEN_JNI.org_chromium_net_impl_CronetHostResolver_onLookupError(addrInfo, chrHostResolverPtr, netError);
    }

    @Override
    public void onLookupSuccess(long addrInfo, long chrHostResolverPtr, String originHost, String IPList) {
        GEN_JNI.org_chromium_net_impl_CronetHostResolver_onLookupSuccess(addrInfo, chrHostResolverPtr, originHost, IPList);
    }
}
