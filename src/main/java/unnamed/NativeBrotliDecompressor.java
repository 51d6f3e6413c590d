/*
 * Decompressor whose only working operation is decompressFile, which runs through a JNI bridge.
 * The streaming methods decompressData, finish and toByteArray always throw IllegalStateException.
 */
package unnamed;

import org.chromium.base.NativeLibraryLoadedStatus;
import org.chromium.base.natives.GEN_JNI;
import org.chromium.net.Brotli;

public class NativeBrotliDecompressor extends Brotli.DeCompressor {
    @Override
    public final void decompressData(byte[] bytes, int off, int len) {
        throw new IllegalStateException("The encoder has been finished.");
    }

    @Override
    public final boolean decompressFile(String inputFileName, String outputFileName) {
        Natives natives;
        // in test builds a registered mock replaces the native implementation
        if (GEN_JNI.TESTING_ENABLED) {
            natives = BrotliDeCompressorJni.testInstance;
            if (natives != null) {
                return natives.decompressFile(inputFileName, outputFileName);
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                JniMockErrors.reportMissing("No mock found for the native implementation for org.chromium.brotli.BrotliDeCompressor.Natives. The current configuration requires all native implementations to have a mock instance.");
                natives = null;
                return natives.decompressFile(inputFileName, outputFileName);
            }
        }
        // Reached outside testing, or in testing when no mock is registered and none is required;
        // the native library must already be loaded before a new JNI bridge handles the call.
        NativeLibraryLoadedStatus.checkLoaded(false);
        natives = new BrotliDeCompressorJni();
        return natives.decompressFile(inputFileName, outputFileName);
    }

    @Override
    public final void finish() {
        throw new IllegalStateException("The encoder has been finished.");
    }

    @Override
    public final byte[] toByteArray() {
        throw new IllegalStateException("The encoder has been finished.");
    }

    public interface Natives {
        boolean decompressFile(String inputFileName, String outputFileName);
    }
}
