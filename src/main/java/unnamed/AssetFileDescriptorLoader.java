/*
 * Supplies the AssetFileDescriptor-specific steps to AssetLoader: the data type it reports,
 * opening a descriptor from a content Uri in read-only mode, and closing it. A null descriptor
 * from the resolver becomes a FileNotFoundException whose message is built from the Uri, so
 * callers get either a usable descriptor or an exception.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class AssetFileDescriptorLoader extends AssetLoader<AssetFileDescriptor> {
    public AssetFileDescriptorLoader(ContentResolver contentResolver, Uri uri) {
        super(contentResolver, uri);
    }

    @Override // unnamed.AssetLoader
    public final Class getDataType() {
        return AssetFileDescriptor.class;
    }

    @Override // unnamed.AssetLoader
    public final void closeResource(Object obj) throws IOException {
        ((AssetFileDescriptor) obj).close();
    }

    @Override // unnamed.AssetLoader
    public final Object openFile(ContentResolver contentResolver, Uri uri) throws FileNotFoundException {
        AssetFileDescriptor descriptor = contentResolver.openAssetFileDescriptor(uri, "r");
        if (descriptor != null) {
            return descriptor;
        }
        throw new FileNotFoundException(TextUtils2.concatUri(uri, "FileDescriptor is null for: "));
    }
}
