/*
 * Accepts only non-null regular files whose name ends with ".ofeffect".
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

import kotlin.text.StringsKt;

public final class EffectFileFilter implements FileFilter {
    @Override
    public final boolean accept(File pathname) {
        return pathname != null && pathname.isFile() && pathname.getName().endsWith(".ofeffect");
    }
}
