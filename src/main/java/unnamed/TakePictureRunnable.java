/*
 * Runnable that makes one of two calls on a TakePictureManager, chosen by an int fixed at
 * construction.
 */
package unnamed;

import androidx.camera.core.imagecapture.TakePictureManager;

public final class TakePictureRunnable implements Runnable
{
    public final int type;
    public final TakePictureManager mTakePictureManager;

    public TakePictureRunnable(TakePictureManager takePictureManager, int type)
    {
        this.type = type;
        this.mTakePictureManager = takePictureManager;
    }

    @Override
    public final void run()
    {
        int type = this.type;
        TakePictureManager takePictureManager = this.mTakePictureManager;
        // Only 0 selects issueNextRequest; every other value, including negatives, goes to the
        // static TakePictureManager.a with the manager as argument.
        switch (type)
        {
            case 0:
                takePictureManager.issueNextRequest();
                return;
            default:
                TakePictureManager.a(takePictureManager);
                return;
        }
    }
}
