/*
 * Keeps a cache file under watch so that it can be restored from a backup copy. watch makes the
 * backup if it is missing and starts one CacheFileObserver per absolute cache path, recording it
 * in the shared watchers map. unwatch stops that observer, drops it from the map and deletes its
 * backup. Both methods catch every failure, so callers never see an exception.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class CacheWatcherRegistry {
    /**
     * Keyed by absolute cache path. It is a plain HashMap, so callers on several threads must
     * coordinate, as CacheUpdateTask does with its class lock.
     */
    public static final HashMap<String, CacheFileObserver> watchers = new HashMap<>();

    public static void watch(Context context, int licType, File cacheFile, File backupFile) {
        HashMap<String, CacheFileObserver> _w = watchers;
        try {
            if (FileStatus.isValid(cacheFile)) {
                // A valid backup is never overwritten here; one is only created when missing or
                // invalid.
                if (!FileStatus.isValid(backupFile)) {
                    FileCopier.copy(cacheFile, backupFile);
                }

                // A second call for an already watched path changes nothing, not even the stored
                // licType or context.
                if (!_w.containsKey(cacheFile.getAbsolutePath())) {
                    String cachePath = cacheFile.getAbsolutePath();
                    String backupPath = backupFile.getAbsolutePath();
                    CacheFileObserver watcher = new CacheFileObserver(cachePath, CacheFileObserver.ALL_EVENTS);
                    try {
                        watcher.srcPath = cachePath;
                        watcher.bkPath = backupPath;
                        watcher.licType = licType;
                        watcher.context = context;
                    } catch (Throwable e) {
                        int marker = ErrorMarker.value;
                    }
                    watcher.startWatching();
                    _w.put(cacheFile.getAbsolutePath(), watcher);
                }
            }
        } catch (Throwable e) {
            int marker = ErrorMarker.value;
        }
    }

    public static void unwatch(File srcFile) {
        try {
            HashMap<String, CacheFileObserver> _w = watchers;
            CacheFileObserver watcher = _w.get(srcFile.getAbsolutePath());
            if (watcher != null) {
                watcher.stopWatching();
                _w.remove(srcFile.getAbsolutePath());

                try {
                    File file = new File(watcher.bkPath);
                    if (file.exists())
                        file.delete();
                } catch (Throwable e) {
                    int marker = ErrorMarker.value;
                }
            }
        } catch (Throwable e) {
            int marker = ErrorMarker.value;
        }
    }
}
