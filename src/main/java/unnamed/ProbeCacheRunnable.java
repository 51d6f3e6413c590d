/*
 * Checks a given cache key, then up to four keys taken from the stored snapshot. It stops at the
 * first key that is empty or fails its check.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public final class ProbeCacheRunnable implements Runnable {
  public final String fileKey;
  public final Context context;

  public ProbeCacheRunnable(String fileKey, Context context) {
    this.fileKey = fileKey;
    this.context = context;
  }

  @Override
  public final void run() {
    // An empty fileKey skips its own check, while a non-empty key that fails the check ends the
    // run before the loop.
    if (!TextUtils.isEmpty(fileKey) && !CacheStore.Checker.check(context, fileKey)) {
      return;
    }
    // handle up to four further stored keys
    for (int i = 0; i < 4; i++) {
      String otherKey;
      // Reading the snapshot under the Holder class lock keeps it from being read during another
      // locked access.
      synchronized (CacheStore.Holder.class) {
        otherKey = null;
        if (context != null) {
          CacheStore.Holder.Snapshot snapshot = CacheStore.Holder.get(context);
          if (!snapshot.values.isEmpty()) {
            try {
              // Takes the value of the first entry. Any failure is reported and leaves otherKey
              // null, which ends the loop.
              otherKey = (String) ((Map.Entry) snapshot.values.entrySet().iterator().next()).getValue();
            } catch (Throwable e) {
              ErrorReporter.report(e);
            }
          }
        }
      }
      // A null context also leaves otherKey null, so the run stops after the first check.
      if (TextUtils.isEmpty(otherKey) || !CacheStore.Checker.check(context, otherKey)) {
        return;
      }
    }
  }
}
