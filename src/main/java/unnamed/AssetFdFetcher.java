/*
 * Specializes AssetFetcher for asset file descriptors: openAsset opens the path with
 * AssetManager.openFd, closeData closes the descriptor, and getDataClass reports the type. openFd
 * only works for assets stored uncompressed and throws for compressed ones.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;

public class AssetFdFetcher extends AssetFetcher<AssetFileDescriptor> {
  public AssetFdFetcher(AssetManager assetManager, String path) {
    super(assetManager, path);
  }

  @Override
  public final Class<AssetFileDescriptor> getDataClass() {
    return AssetFileDescriptor.class;
  }

  @Override
  public final void closeData(AssetFileDescriptor assetFileDescriptor) throws IOException {
    assetFileDescriptor.close();
  }

  @Override
  public final AssetFileDescriptor openAsset(AssetManager assetManager, String path) throws IOException {
    return assetManager.openFd(path);
  }
}
