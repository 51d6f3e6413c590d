/*
 * Loads data for an Integer resource id: buildLoadData picks Resources from the theme option or
 * the application context, keys the load by the id and returns a ResourceFetcher. Each nested
 * factory is also the ResourceOpener and passes itself into the loader it builds, so one object
 * decides both how data is opened and how it is released. The fetcher opens data when asked,
 * remembers it, and closes it through the same opener on cleanup.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads data for integer resource ids through one of the opener factories below:
 * raw resources as streams or file descriptors, and drawables.
 *
 * @param <DataT> The type of data obtained for a resource id.
 */
public final class ResourceIdLoader<DataT> implements ModelLoader<Integer, DataT> {
  public final Context appContext;
  public final ResourceOpener opener;

  public ResourceIdLoader(Context context, ResourceOpener opener) {
    // Only the application context is kept, so a caller's Activity context is not retained by the
    // loader.
    this.appContext = context.getApplicationContext();
    this.opener = opener;
  }

  @Override
  public LoadData buildLoadData(
      Object resourceId, int width, int height, Options2 options) {
    Integer integer = (Integer) resourceId;
    Resources.Theme theme = (Resources.Theme) options.getValue(ThemeOption.THEME);
    // A theme in the options supplies its own Resources so themed attributes resolve against it;
    // otherwise the application's Resources are used.
    Resources resources =
        theme != null ? theme.getResources() : appContext.getResources();

    // The key is the id alone; width, height and theme do not change it.
    return new ModelLoader.LoadData<>(new ObjectKey2(integer), new ResourceFetcher<>(theme, resources, opener, integer));
  }

  @Override
  public boolean handles(Object model) {
      // Every model is accepted; a non-Integer model fails here with ClassCastException.
      Integer resourceId = (Integer) model;
      return true;
  }

  public static ModelLoaderFactory assetFdFactory(Context context) {
    return new AssetFdFactory(context);
  }

  public static ModelLoaderFactory drawableFactory(Context context) {
    return new DrawableFactory(context);
  }

  public static ModelLoaderFactory streamFactory(Context context) {
    return new RawStreamFactory(context);
  }

  /** Opens a resource [android.resource] as an [java.io.InputStream]. */
  public static final class RawStreamFactory implements ModelLoaderFactory<Integer, InputStream>, ResourceOpener<InputStream> {
    public final Context context;

    public RawStreamFactory(Context c) {
      this.context = c;
    }

    @Override
    public Class getDataClass() {
        return InputStream.class;
    }

    @Override
    public ModelLoader build(LoaderFactoryRegistry multiFactory) {
      return new ResourceIdLoader<>(context, this);
    }

    @Override
    public Object openResource(Resources resources, int resId, Resources.Theme theme) {
      // An unknown id throws Resources.NotFoundException, which ResourceFetcher.loadData reports
      // as a failed load.
      return resources.openRawResource(resId);
    }

    @Override
    public void closeResource(Object data) throws IOException {
        InputStream input = (InputStream) data;
        input.close();
    }
  }

  /** Opens a resource [android.resource] as an [android.content.res.AssetFileDescriptor]. */
  public static final class AssetFdFactory implements ModelLoaderFactory<Integer, AssetFileDescriptor>, ResourceOpener<AssetFileDescriptor> {
    public final Context context;

    @Override
    public Class getDataClass() { return AssetFileDescriptor.class; }

    public AssetFdFactory(Context context) {
      this.context = context;
    }

    @Override
    public ModelLoader build(LoaderFactoryRegistry multiFactory) {
      return new ResourceIdLoader<>(context, this);
    }

    @Override
    public Object openResource(Resources resources, int resId, Resources.Theme theme) {
      // Gives a file descriptor for the raw resource, which the fetcher later closes through
      // closeResource.
      return resources.openRawResourceFd(resId);
    }

    @Override
    public void closeResource(Object data) throws IOException {
        AssetFileDescriptor input = (AssetFileDescriptor) data;
        input.close();
    }
  }

  /** Opens a resource [android.resource] as a [android.graphics.drawable.Drawable]. */
  public static final class DrawableFactory implements ModelLoaderFactory<Integer, Drawable>, ResourceOpener<Drawable> {
    public final Context context;

      @Override
      public Class getDataClass() {
          return Drawable.class;
      }

      public DrawableFactory(Context context) {
      this.context = context;
    }

    @Override
    public ModelLoader build(LoaderFactoryRegistry multiFactory) {
      return new ResourceIdLoader<>(context, this);
    }

    @Override
    public Object openResource(Resources resources, int resId, Resources.Theme theme) {
        return DrawableLoader.loadDrawable(context, context, resId, theme);
    }

    @Override
    public void closeResource(Object data) {
        // A Drawable holds nothing that needs closing, so this does nothing.
        Drawable input = (Drawable) data;
    }
  }

  /**
   * Opens and closes the data for a resource id and {Resources}.
   */
  public interface ResourceOpener<DataT>{
      /**
       * Reported by ResourceFetcher as its own data class.
       */
      Class getDataClass();

      void closeResource( Object data) throws IOException;

      /**
       * theme is passed through for drawable loading; the raw openers ignore it.
       */
      Object openResource(Resources resources, int resId, Resources.Theme theme);
  }

  /**
   * Fetches data for a resource id and {Resources} through a {@link ResourceOpener}.
   *
   * @param <DataT> The type of resource that will be opened.
   */
  public static final class ResourceFetcher<DataT> implements DataFetcher<DataT> {
    /**
     * Set only after openResource succeeds; cleanup closes it when non-null.
     */
    public Object data;
    public final Resources.Theme theme;
    public final Resources resources;
    public final ResourceOpener opener;
    public final int resourceId;

      @Override
      public Class getDataClass() {
          return opener.getDataClass();
      }

      public ResourceFetcher(Resources.Theme theme, Resources resources, ResourceOpener opener, int resourceId) {
      this.theme = theme;
      this.resources = resources;
      this.opener = opener;
      this.resourceId = resourceId;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.FetchCallback callback) {
      try {
        // Opening runs synchronously on the calling thread; only Resources.NotFoundException
        // becomes onLoadFailed, any other exception propagates to the caller.
        Object result = opener.openResource(resources, resourceId, theme);
        data = result;
        callback.onDataReady(result);
      } catch (Resources.NotFoundException e) {
        callback.onLoadFailed(e);
      }
    }

    @Override
    public void cleanup() {
      Object current = this.data;
      if (current != null) {
        try {
          // An IOException while closing is swallowed so cleanup never throws it.
          opener.closeResource(current);
        } catch (IOException e) {
        }
      }
    }

    /**
     * Loading completes inside loadData, so there is nothing left to interrupt.
     */
    @Override
    public void cancel() {
    }

    @Override
    public DataSource getDataSource() {
      // Resource data comes from the installed package, so it is reported as local.
      return DataSource.LOCAL;
    }
  }
}
