package unnamed;

import java.io.File;

/**
 * <pre>
 * desc：文件相关
 * </pre>
 */
public class FileUtils2 implements FileOperations {

    public static FileUtils2 instance;

    public static void deleteIfExists(File file) {
        if (file.exists()) {
            file.delete();
        }
    }
}
