/*
 * Restores a watched cache file from its backup when the file is gone or invalid. It then rebuilds
 * the watch and sets the license status for the watcher's licType to -1.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

public class CacheUpdateTask implements Runnable {
    public final CacheFileObserver watcher;

    public CacheUpdateTask(CacheFileObserver watcher) {
        this.watcher = watcher;
    }

    @Override
    public final void run() {
        try {
            // Locks on the CacheFileObserver class, so two tasks cannot restore and re-register at
            // the same time.
            synchronized (CacheFileObserver.class) {

                String srcPath = watcher.srcPath;

                if (TextUtils.isEmpty(srcPath) || !FileStatus.isValid(new File(srcPath))) {
                    //sdcard 缓存丢失，恢复缓存
                    String backupPath = watcher.bkPath;
                    String catchPath = watcher.srcPath;
                    if (TextUtils.isEmpty(backupPath) == false && TextUtils.isEmpty(catchPath) == false) {
                        // This copy must run before unwatch, which deletes the backup file; watch
                        // then makes a fresh backup from the restored cache.
                        FileCopier.copy(new File(backupPath), new File(catchPath));
                    }

                    //再次开启监听
                    CacheWatcherRegistry.unwatch(new File(watcher.srcPath));
                    CacheWatcherRegistry.watch(watcher.context, watcher.licType, new File(watcher.srcPath), new File(watcher.bkPath));
                    LicenseCache.of(watcher.context).setStatus(watcher.licType, -1);
                }
            }
        } catch (Throwable e) {
            int marker = ErrorMarker.value;
        }
    }
}
