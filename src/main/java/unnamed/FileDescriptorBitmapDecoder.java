/*
 * Glide resource decoder that turns a ParcelFileDescriptor into a Bitmap by passing it to the
 * downsampler it wraps. handles excludes some sources, so decode is only reached for descriptors
 * that pass those checks.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.RequiresApi;

import java.io.IOException;

/**
 * A bitmap decoder that can read {@link android.graphics.Bitmap Bitmaps} from {@link ParcelFileDescriptor
 * ParcelFileDescriptors}.
 */
@RequiresApi
public final class FileDescriptorBitmapDecoder implements ResourceDecoder<ParcelFileDescriptor, Bitmap> {
  public final com.bumptech.glide.load.resource.bitmap.a downsampler;

  public FileDescriptorBitmapDecoder(com.bumptech.glide.load.resource.bitmap.a downsampler) {
    this.downsampler = downsampler;
  }

  @Override
  public final boolean handles(Object o, Options2 options) {
    ParcelFileDescriptor source = (ParcelFileDescriptor) o;
    // For the two manufacturers checked, descriptors larger than 536870912 bytes are refused; all
    // others pass this step.
    if (("HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER)
            || "HONOR".equalsIgnoreCase(android.os.Build.MANUFACTURER))
        && source.getStatSize() > 536870912L) {
      return false;
    }
    // Also refuses every source when the build fingerprint equals the checked string.
    return !"robolectric".equals(android.os.Build.FINGERPRINT);
  }

  @Override
  public final Resource decode(
      Object o, int width, int height, Options2 options)
      throws IOException {
    ParcelFileDescriptor source = (ParcelFileDescriptor) o;
    // Wraps the descriptor with two of the downsampler's fields and passes it, with the requested
    // size, the options and a static field, to the downsampler's a method, whose result is
    // returned.
    return downsampler.a(
        new com.bumptech.glide.load.resource.bitmap.b.e(source, downsampler.d, downsampler.c),
          width,
          height,
          options,
        com.bumptech.glide.load.resource.bitmap.a.j);
  }
}
