/*
 * Base fetcher that opens an asset path through the AssetManager and hands the opened object to a
 * callback. Subclasses supply openAsset and close3. loadData stores the opened object in data so
 * that cleanup can close it later. Cancel does nothing, and the data source is always reported as
 * local.
 */
package unnamed;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.io.IOException;

public abstract class AssetFetcher<T> implements ResourceFetcher<T> {
   public Object data;
   public final AssetManager assetManager;
   public final String assetPath;

   public AssetFetcher(AssetManager assetManager, String assetPath) {
      this.assetManager = assetManager;
      this.assetPath = assetPath;
   }

   public abstract void close3(Object data) throws IOException;

   @Override
   public final void cancel() {
   }

   @Override
   public final void cleanup() {
      Object current = this.data;
      if (current != null) {
         try {
            // Close failures are swallowed, so cleanup never throws; if loadData never ran or
            // failed, data is null and nothing is closed.
            this.close3(current);
         } catch (IOException e) {
         }

      }
   }

   @Override
   public final DataSource getDataSource() {
      return DataSource.LOCAL;
   }

   @Override
   public final void loadData(Priority priority, ResourceFetcher.FetchCallback fetchCallback) {
      try {
         Object result = this.openAsset(this.assetManager, this.assetPath);
         // Stored before the callback, so a cleanup call made during or after it finds the object
         // to close.
         this.data = result;
         fetchCallback.onDataReady(result);
      } catch (IOException e) {
         // Level 3 is Log.DEBUG; the failure goes to the callback whether or not it is logged.
         if (Log.isLoggable("AssetPathFetcher", 3)) {
            Log.d("AssetPathFetcher", "Failed to load data from asset manager", e);
         }

         fetchCallback.onLoadFailed(e);
      }

   }

   public abstract Object openAsset(AssetManager assetManager, String assetPath) throws IOException;
}
