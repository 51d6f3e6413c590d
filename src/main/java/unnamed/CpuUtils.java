/*
 * CPU facts used to size thread pools.
 */
package unnamed;

public final class CpuUtils {
    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
