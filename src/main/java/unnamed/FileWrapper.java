/*
 * SimpleResource for File that passes the given object straight to the parent constructor.
 */
package unnamed;

import com.bumptech.glide.load.resource.SimpleResource;
import java.io.File;

public class FileWrapper extends SimpleResource<File> {

    public FileWrapper(Object file) {
        super((File) file);
    }
}
