/*
 * A request to the streaming library: a Marshallable whose buffer comes from a NativeBuffer.
 */
package unnamed;

import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.Marshallable;

public class RequestBase extends Marshallable {
    public NativeBuffer nativeBuffer;
}
