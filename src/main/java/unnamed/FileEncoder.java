/*
 * Contract for writing a data object to a file with the given options and returning a boolean
 * result.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import java.io.File;

public interface FileEncoder<T> {
   boolean writeFile(Object data, File file, Options options);
}
