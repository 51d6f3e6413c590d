/*
 * Abstract file-access contract for directory listing and for streamed and random-access opening;
 * close does nothing unless a subclass overrides it. The companion picks the shared provider once,
 * when the class is loaded.
 */
package unnamed

import java.io.Closeable

abstract class FileSystemProvider : Closeable {
    abstract fun listChildren(dir: OkioPath): List<OkioPath>

    abstract fun listFiles(dir: OkioPath): List<OkioPath>

    abstract fun openStream(file: OkioPath): FileMetadata

    abstract fun openRandomAccess(file: OkioPath): RandomAccessSource

    override fun close() = Unit

    companion object {
        @JvmField
        val provider: JvmFileSystem

        init {
            // 运行时存在 java.nio.file.Files 时使用 NIO 实现
            var fileSystem: JvmFileSystem
            try {
                // NioFileSystem is chosen when java.nio.file.Files can be loaded; otherwise the
                // plain JvmFileSystem is used.
                Class.forName("java.nio.file.Files")
                fileSystem = NioFileSystem()
            } catch (e: ClassNotFoundException) {
                fileSystem = JvmFileSystem()
            }
            provider = fileSystem
            // Resolves the temp directory path and the class loader file system.
            OkioPath.fromString(System.getProperty("java.io.tmpdir"))
            ClassLoaderFileSystem(ClassLoaderFileSystem::class.java.classLoader!!)
        }
    }
}
