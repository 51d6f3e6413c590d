/*
 * Turns file URIs whose first path segment is android_asset into load entries that read from the
 * Android asset manager. The loader checks the scheme and the segment, cuts the fixed prefix off
 * the URI string to get a path relative to the assets, and asks its provider for a fetcher on that
 * path. Each nested factory is both the loader factory and the fetcher provider, so the loader it
 * builds calls back into it. One nested factory gives stream fetchers and the other gives
 * file-descriptor fetchers.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.InputStream;

/** Loads resources for {@code file:///android_asset/} URIs. */
public class AndroidAssetLoader<Data> implements ResourceLoader<Uri, Data> {
  private static final String SCHEME_FILE = "file";
  private static final String ASSET_PATH_SEGMENT = "android_asset";
  private static final int ASSET_PREFIX_LENGTH =
      (SCHEME_FILE + ":///" + ASSET_PATH_SEGMENT + "/").length();

  public final AssetManager assetManager;
  public final AssetFetcherProvider<Data> factory;

  /** Creates fetchers for paths in the asset manager. */
  public interface AssetFetcherProvider<Data> {
    ResourceFetcher<Data> openFetcher(AssetManager assetManager, String path);
  }

  public AndroidAssetLoader(AssetManager assetManager, AssetFetcherProvider<Data> factory) {
    this.assetManager = assetManager;
    this.factory = factory;
  }

  @Override
  public final boolean handles(Uri uri) {
    // The isEmpty check guards get(0), so a URI with no path segments is rejected instead of
    // throwing.
    return SCHEME_FILE.equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty()
        && ASSET_PATH_SEGMENT.equals(uri.getPathSegments().get(0));
  }

  @Override
  public final ResourceLoader.LoadEntry<Data> buildLoadData(Uri uri, int width, int height, LoadOptions options) {
    return new ResourceLoader.LoadEntry<>(
        new ModelKey(uri), factory.openFetcher(assetManager, uri.toString().substring(
            ASSET_PREFIX_LENGTH)));
  }

  public static class InputStreamLoaderFactory implements
          ResourceLoaderFactory<Uri, InputStream>, AssetFetcherProvider<InputStream> {
    public final AssetManager assetManager;

    public InputStreamLoaderFactory(AssetManager assetManager) {
      this.assetManager = assetManager;
    }

    @Override
    public final ResourceLoader<Uri, InputStream> build(LoaderFactoryRegistry multiFactory) {
      // The factory passes itself as the provider, so the loader gets its fetchers from
      // openFetcher below; the registry argument is not used.
      return new AndroidAssetLoader<>(assetManager, this);
    }

    @Override
    public final ResourceFetcher<InputStream> openFetcher(AssetManager assetManager,
            String filePath) {
      return new AssetStreamFetcher(assetManager, filePath);
    }
  }

  /**
   * Factory for loading {@link AssetFileDescriptor}s from Uris.
   */
  public static class AssetFileDescriptorLoaderFactory implements
          ResourceLoaderFactory<Uri, AssetFileDescriptor>,
          AssetFetcherProvider<AssetFileDescriptor> {
    public final AssetManager assetManager;

    public AssetFileDescriptorLoaderFactory(AssetManager assetManager) {
      this.assetManager = assetManager;
    }

    @Override
    public final ResourceFetcher<AssetFileDescriptor> openFetcher(
            AssetManager assetManager, String filePath) {
      // Same pattern as the stream factory, but the fetcher yields an AssetFileDescriptor for the
      // path.
      return new AssetFdFetcher(assetManager, filePath);
    }

    @Override
    public final ResourceLoader<Uri, AssetFileDescriptor> build(
            LoaderFactoryRegistry factories) {
      return new AndroidAssetLoader<>(assetManager, this);
    }
  }
}
