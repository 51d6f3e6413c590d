/*
 * DataHolder for File that passes the given object straight to the parent constructor.
 */
package unnamed;

import java.io.File;

public class FileWrapper extends DataHolder<File> {

    public FileWrapper(Object file) {
        super(file);
    }
}
