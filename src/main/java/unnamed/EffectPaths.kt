/*
 * Builds file-system paths for effect resources from a root directory, a cache directory name, a
 * folder name and a file name. Every file name has the form folder_file_extension, with .yf1 or
 * .zip appended for those variants. encryMode 1 switches from the plain Effect root to the
 * EncryEffect root. When EffectConfig.rootDirOverride is non-empty, both roots resolve to that
 * same override. Skin paths sit under a skin directory that is computed once, when the object is
 * first used.
 */
package unnamed

import java.io.File
import com.yy.yycampro.R

internal object EffectPaths {
    /**
     * Fixed when the object is first used, so later changes to rootDirOverride do not move skin
     * paths. The string already ends with a separator.
     */
    val skinRootDir: String = buildString {
        append(getEffectRootDir())
        append(File.separator)
        append("skin")
        append(File.separator)
    }

    /**
     * 校验某个具体效果资源是否可用。
     *
     * 基于完整资源路径调用 [EffectUtils.isEffectResourceValid]。
     *
     * @param cacheDir 资源所在缓存目录
     * @param folderName 目录名
     * @param fileName 文件名
     * @param extension 后缀名
     * @param encryMode 加密方式
     */
    fun isResourceValid(
        cacheDir: CacheDir,
        folderName: String,
        fileName: String,
        extension: String,
        encryMode: Int
    ): Boolean {
        // Checks the plain resource path, not the yf1 or zip variant.
        val resourcePath = getResourcePath(
            cacheDir = cacheDir,
            folderName = folderName,
            fileName = fileName,
            extension = extension,
            encryMode = encryMode
        )
        return EffectUtils.isEffectResourceValid(resourcePath)
    }

    /** 获取旧版本地皮肤资源路径 */
    fun getLocalSkinPath(): String {
        val fileName = AppGlobals.getAppContext().getString(R.string.beauty_skin_res_d_old)
        // Uses encryMode 0, so the old skin file always resolves under the plain Effect root.
        return getResourcePath(CacheDir.ShapeCache, "-10086", fileName, "old_local_md5", 0)
    }

    /** 获取 EncryEffect 根目录 */
    fun getEncryptedEffectRoot(): String {
        // If the override is null or empty, the result falls back to storageDir/EncryEffect.
        return EffectConfig.rootDirOverride?.takeIf { it.isNotEmpty() }
            ?: "${AppGlobals.getAppContext().filesDir.path}${File.separator}EncryEffect"
    }

    /** 按加密方式获取效果根目录下的子目录路径 */
    fun getEffectDirPath(encryMode: Int, subPath: String): String {
        // Any encryMode other than 1, including 0 and negative values, selects the plain root.
        return if (encryMode == 1) {
            "${getEncryptedEffectRoot()}${File.separator}$subPath"
        } else {
            "${getEffectRootDir()}${File.separator}$subPath"
        }
    }

    /**
     * 获取效果资源确定的单文件路径
     * @param subPath 子目录名，同时作为文件名前缀
     * @param fileName 文件名
     * @param extension 后缀名
     * @param encryMode 为 1 时使用 EncryEffect 根目录
     * @return 完整路径
     */
    fun getEffectFilePath(encryMode: Int, subPath: String, fileName: String, extension: String): String {
        // No cache-directory level is added here. Example: encryMode 0, subPath "a", fileName "b",
        // extension "c" gives <Effect root>/a/a_b_c.
        return getEffectDirPath(encryMode, subPath) + File.separator +
            buildFileName(subPath, fileName, extension)
    }

    /**
     * 获取效果资源存放的文件夹路径
     * @param cacheDir 资源对应的缓存目录
     * @param folderName 文件夹名
     * @param encryMode 为 1 时使用 EncryEffect 根目录
     * @return 完整路径
     */
    fun getEffectFolder(cacheDir: CacheDir, folderName: String, encryMode: Int): String {
        val dirName = cacheDir.dirName
        // Example: cache dir name "X", folder "f", encryMode 1 gives <EncryEffect root>/X/f.
        return if (encryMode == 1) {
            "${getEncryptedEffectRoot()}${File.separator}$dirName${File.separator}$folderName"
        } else {
            "${getEffectRootDir()}${File.separator}$dirName${File.separator}$folderName"
        }
    }

    /** 效果资源路径：{effectFolder}/{fileName} */
    fun getResourcePath(cacheDir: CacheDir, folderName: String, fileName: String, extension: String, encryMode: Int): String {
        // Example: cache dir name "X", folder "f", file "n", extension "e", encryMode 0 gives
        // <Effect root>/X/f/f_n_e.
        return "${getEffectFolder(cacheDir, folderName, encryMode)}${File.separator}${buildFileName(folderName, fileName, extension)}"
    }

    /** 构建文件名：{folderName}_{fileName}_{extension} */
    fun buildFileName(folderName: String, fileName: String, extension: String): String {
        // No dot is inserted, and empty parts still keep their underscores. For example, ("f", "",
        // "e") gives f__e.
        return "${folderName}_${fileName}_${extension}"
    }

    /** 拼接 .yf1 后缀生成文件名 */
    fun buildYf1Name(folderName: String, fileName: String, extension: String): String {
        return "${buildFileName(folderName, fileName, extension)}.yf1"
    }

    /** yf1 路径：{effectFolder}/{yf1Name} */
    fun getYf1Path(cacheDir: CacheDir, folderName: String, fileName: String, extension: String, encryMode: Int): String {
        return "${getEffectFolder(cacheDir, folderName, encryMode)}${File.separator}${buildYf1Name(folderName, fileName, extension)}"
    }

    fun buildZipName(folderName: String, fileName: String, extension: String): String {
        return "${buildFileName(folderName, fileName, extension)}.zip"
    }

    fun getZipPath(cacheDir: CacheDir, folderName: String, fileName: String, extension: String, encryMode: Int): String {
        return "${getEffectFolder(cacheDir, folderName, encryMode)}${File.separator}${buildZipName(folderName, fileName, extension)}"
    }

    fun getSkinDirPath(subPath: String): String? {
        // Returns null when EffectConfig.baseDir is null. Every other builder here always returns
        // a path.
        return EffectConfig.baseDir?.let { "$it${File.separator}$subPath" }
    }

    /**
     * The base directory other effect-style resource folders are placed under (for example the
     * unicast play materials): the effect root.
     */
    fun baseDir(): String = getEffectRootDir()

    /** 效果资源根目录 */
    fun getEffectRootDir(): String =
        EffectConfig.rootDirOverride?.takeIf { it.isNotEmpty() }
            ?: "${AppGlobals.getAppContext().filesDir.path}${File.separator}Effect"

    /** 皮肤子目录路径 */
    fun getSkinSubDir(subDir: String): String {
        // Example: subDir "s" gives <skin root>/ followed by another separator and then "s".
        return "${skinRootDir}${File.separator}${subDir}"
    }

    fun getSkinYf1Path(folderName: String, fileName: String, extension: String): String {
        // The name comes from buildFileName, so no .yf1 suffix is appended.
        return "${getSkinSubDir(folderName)}${File.separator}${buildFileName(folderName, fileName, extension)}"
    }

    fun getSkinZipPath(folderName: String, fileName: String, extension: String): String {
        // Same directory as getSkinYf1Path, with the file name ending in .zip.
        return "${getSkinSubDir(folderName)}${File.separator}${buildZipName(folderName, fileName, extension)}"
    }
}
