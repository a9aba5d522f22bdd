package util

import appinfo.AppConfig
import java.io.File

/** The app's own folders: under the app's files and cache dirs, or the temp dir without a context. */
object FilePaths {
    @JvmStatic
    val filesDir: File
        get() = AppConfig.context?.filesDir ?: File(System.getProperty("java.io.tmpdir"), "app-files")

    @JvmStatic
    val cacheDir: File
        get() = AppConfig.context?.cacheDir ?: File(System.getProperty("java.io.tmpdir"), "app-cache")

    /** Folder of the songs' lyric files. */
    @JvmStatic
    val lyricDir: File
        get() = File(filesDir, "lyric").apply { mkdirs() }

    /** Path of [name] in the app's dump folder (debug lyric dumps), creating the folder. */
    @JvmStatic
    fun resolve(name: String): String = File(File(filesDir, "dump").apply { mkdirs() }, name).path
}
