package common

import java.io.File

/** File helpers. */
object FileUtils {
    /** Deletes [file] (a folder with its content); true when nothing is left at that path. */
    @JvmStatic
    fun delete(file: File?): Boolean {
        if (file == null || !file.exists()) return true
        return file.deleteRecursively()
    }
}
