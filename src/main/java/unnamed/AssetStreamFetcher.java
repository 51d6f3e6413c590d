/*
 * Asset fetcher that opens the named asset from the AssetManager as an InputStream, closes that
 * stream when released, and reports InputStream as its data class.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/** Stream data fetcher for assets. */
public class AssetStreamFetcher extends AssetFetcher<InputStream> {

  /**
   * The manager and path are kept by AssetFetcher and later passed back to openAsset.
   */
  public AssetStreamFetcher(AssetManager assetManager, String assetPath) {
    super(assetManager, assetPath);
  }

  @Override
  public final InputStream openAsset(AssetManager assetManager, String assetPath) throws IOException {
    return assetManager.open(assetPath);
  }

  @Override
  public final void close(InputStream data) throws IOException {
    data.close();
  }

  @Override
  public final Class<InputStream> getDataClass() {
    return InputStream.class;
  }
}
