/*
 * Accepts only regular files, so filtered listings skip directories and other entries.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.isFile();
    }
}
