/*
 * The native-buffer allocator of the calling thread.
 */
package unnamed;

public final class AllocatorHolder {
    public static final ThreadLocal<NativeBufferAllocator> allocator = ThreadLocal.withInitial(NativeBufferAllocator::new);
}
