/*
 * Glide ImageHeaderParser that always returns UNKNOWN for the image type and reads only the EXIF
 * orientation, using AndroidX ExifInterface.
 */
package unnamed;

import androidx.annotation.RequiresApi;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

@RequiresApi
public final class ExifImageHeaderParser implements ImageHeaderParser {
    @Override // com.bumptech.glide.load.ImageHeaderParser
    public ImageHeaderParser.ImageType getType(InputStream is) {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    @Override // com.bumptech.glide.load.ImageHeaderParser
    public ImageHeaderParser.ImageType getType(ByteBuffer byteBuffer) {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    @Override // com.bumptech.glide.load.ImageHeaderParser
    public int getOrientation(InputStream is, ByteArrayPool2 byteArrayPool) throws IOException {
        // A missing Orientation tag defaults to 1. A stored 0 becomes -1, the value Glide uses for
        // an unknown orientation.
        int attributeInt = new ExifInterface(is).getAttributeInt("Orientation", 1);
        return attributeInt == 0 ? -1 : attributeInt;
    }

    @Override // com.bumptech.glide.load.ImageHeaderParser
    public int getOrientation(ByteBuffer byteBuffer, ByteArrayPool2 byteArrayPool) throws IOException {
        // Wraps the buffer as a stream so both overloads share one parsing path.
        return getOrientation(ByteBufferStreams.toStream(byteBuffer), byteArrayPool);
    }
}
