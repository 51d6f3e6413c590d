/*
 * File opener for FileDataLoader that opens a File as a ParcelFileDescriptor with a fixed mode
 * flag, closes it in close2 and reports ParcelFileDescriptor as its data class.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

class ParcelFileDescriptorFetcher implements FileDataLoader.FileOpener<ParcelFileDescriptor> {

    public ParcelFileDescriptorFetcher() {
    }

    @Override
    public final Class getDataClass() {
        return ParcelFileDescriptor.class;
    }

    @Override
    public final void close2(Object obj) throws IOException {
        ((ParcelFileDescriptor) obj).close();
    }

    @Override
    public final Object open(File file) throws FileNotFoundException {
        // ParcelFileDescriptor.open throws FileNotFoundException when the file cannot be opened,
        // and that exception reaches the caller.
        return ParcelFileDescriptor.open(file, 268435456);
    }
}
