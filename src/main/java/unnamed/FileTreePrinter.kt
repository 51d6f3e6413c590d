/*
 * Logs a directory tree recursively, drawing └── for the last entry and ├── for the others. The
 * indentation grows by four per level.
 */
package unnamed

import java.io.File

/**
 * 文件树打印工具。
 */
internal object FileTreePrinter {

    /**
     * Loops over 0..num inclusive, so it returns num + 1 spaces; for example, indent(4) gives
     * five.
     */
    fun indent(num: Int): String {
        var result = ""
        for (i in 0..num) {
            result += " "
        }
        return result
    }

    fun printTree(offset: Int, path: String) {
        // Adds four columns before listing, so even the top level starts at offset + 4.
        val offset = offset + 4
        val source: File = File(path)
        val length: Int
        val files: Array<out File>? = source.listFiles()
        if (files !== null) {
            length = files.size
        } else {
            length = 0
        }

        var count = 0
        File(path).listFiles()?.iterator()?.forEach {
            // length is 0 when the directory cannot be listed, so no entry is marked as last.
            if (count == length - 1) {
                Logs.i("OfpVideoEffectEngine", "|${indent(offset)}└──${it.name}")
            } else {
                Logs.i("OfpVideoEffectEngine", "|${indent(offset)}├──${it.name}")
            }

            count++

            if (it.isDirectory) {
                printTree(offset, it.absolutePath)
            }
        }
    }
}
