package unnamed;

import java.io.File;

/**
 * <pre>
 * desc：文件相关
 * </pre>
 */
public class FileUtils implements FileOperations {

    public static FileUtils instance;

    public static void deleteIfExists(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /** Whether a file or folder exists at the path; an empty path exists nowhere. */
    public static boolean fileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
