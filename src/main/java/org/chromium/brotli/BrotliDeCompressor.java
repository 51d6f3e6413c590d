/*
 * Brotli decompressor whose in-memory methods, decompressData, toByteArray and finish, all throw
 * IllegalStateException, so only whole-file decompression works. decompressFile chooses a native
 * binding. In testing mode it uses a registered test instance, or throws when mocks are required.
 * Otherwise it checks that the native library is loaded and calls a new binding. The boolean it
 * returns comes straight from decompressFile2.
 */
package org.chromium.brotli;

import org.chromium.base.NativeLibraryLoadedStatus;
import org.chromium.base.natives.GEN_JNI;
import org.chromium.net.Brotli;

public class BrotliDeCompressor extends Brotli.DeCompressor {

    @Override
    public final void decompressData(byte[] data, int offset, int length)  {
        throw new IllegalStateException("The encoder has been finished.");
    }

    @Override
    public final byte[] toByteArray()  {
        throw new IllegalStateException("The encoder has been finished.");
    }

    @Override
    public final void finish()  {
        throw new IllegalStateException("The encoder has been finished.");
    }

    @Override
    public final boolean decompressFile(String inputFilePath, String outputFilePath)  {
        Natives natives;
        if (GEN_JNI.TESTING_ENABLED) {
            natives = BrotliDeCompressorJni.testInstance;
            if (natives != null) {
                return natives.decompressFile2(inputFilePath, outputFilePath);
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                throw new UnsupportedOperationException("No mock found for the native implementation for org.chromium.brotli.BrotliDeCompressor.Natives. The current configuration requires all native implementations to have a mock instance.");
            }
        }
        // Reached outside testing, or in testing when no test instance is set and mocks are
        // optional.
        NativeLibraryLoadedStatus.checkLoaded(false);
        natives = new BrotliDeCompressorJni();
        return natives.decompressFile2(inputFilePath, outputFilePath);
    }

    public interface Natives {
        boolean decompressFile2(String inputFilePath, String outputFilePath);
    }
}
