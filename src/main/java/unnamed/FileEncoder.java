/*
 * Contract for writing a data object to a file with the given options and returning a boolean
 * result.
 */
package unnamed;

import java.io.File;

public interface FileEncoder<T> {
   boolean writeFile(Object data, File file, Options2 options);
}
