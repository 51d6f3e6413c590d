/*
 * Cleanup action for a possibly null ImageReader: id 0 clears its image-available listener, and
 * any other id closes the reader. Both cases return Unit.
 */
package unnamed;

import android.media.ImageReader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CloseImageReaderTask implements Function0 {
    public final int lambdaId;
    public final ImageReader reader;

    public CloseImageReaderTask(ImageReader imageReader, int i) {
        this.lambdaId = i;
        this.reader = imageReader;
    }

    @Override
    public final Object invoke() {
        int i = this.lambdaId;
        ImageReader imageReader = this.reader;
        switch (i) {
            case 0:
                // A null reader makes either case a no-op that still returns Unit.
                if (imageReader != null) {
                    imageReader.setOnImageAvailableListener(null, null);
                }
                return Unit.INSTANCE;
            default:
                if (imageReader != null) {
                    imageReader.close();
                }
                return Unit.INSTANCE;
        }
    }
}
