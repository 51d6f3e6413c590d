/*
 * Passes the stored size to AsynchronousMediaCodecAdapter.Factory.b when variant is 0, or to
 * Factory.a for any other variant. Each get() makes a new call instead of caching the result.
 */
package unnamed;

import androidx.media3.exoplayer.mediacodec.AsynchronousMediaCodecAdapter;

public final class MediaCodecAdapterSupplier implements com.google.common.base.Supplier {

  public final int variant;
  public final int size;

  public MediaCodecAdapterSupplier(int size, int variant) {
    this.variant = variant;
    this.size = size;
  }

  @Override // com.google.common.base.Supplier
  public final Object get() {

    int variant = this.variant;
    int size = this.size;

    switch (variant) {
      case 0:
        return AsynchronousMediaCodecAdapter.Factory.b(size);
      default:
        return AsynchronousMediaCodecAdapter.Factory.a(size);
    }

  }
}
