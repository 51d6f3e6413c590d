/*
 * A singleton that holds a value made lazily by ValueFactory(1). Its initializer only reads the
 * temp-directory and OS-name properties and keeps neither.
 */
package unnamed

import java.io.File

object TempDirectory {
  @JvmField
  val tempDirLazy: Lazy<Any?> = lazy(ValueFactory(1))

  init {
    // The values below are not kept; only the lookups and calls themselves run.
    val tempDirPath: String = System.getProperty("java.io.tmpdir")
    PathConfig.flags
    File(tempDirPath)

    val systemName = System.getProperty("os.name")
    val isWindows = systemName?.startsWith("Windows")
  }

  class TempDirectoryListener : CleanupListener

  class TempDirectoryCleaner : AbstractMarkerBase()
}
