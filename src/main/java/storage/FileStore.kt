package storage

import base.AppSession
import java.io.File
import java.security.MessageDigest

/**
 * The app's file caches, one folder per kind under the app's cache folder. A cached file is named
 * after the url it was downloaded from ([fileName]), so the same url always maps to the same file.
 */
enum class FileStore(private val folder: String) {
    /** Gift animation files and gift pictures. */
    VIDEO("gift_video"),
    /** Gift and effect sounds. */
    AUDIO("gift_audio"),
    /** Other pictures. */
    IMAGE("image");

    /** This store's folder (created on first use). */
    val dir: File
        get() = File(root ?: AppSession.context.cacheDir, folder).also { if (!it.exists()) it.mkdirs() }

    /** The cache file name for [url]: a hash of the url plus its extension, e.g. "3f…9a.svga". */
    fun fileName(url: String?): String {
        val text = url.orEmpty()
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        val hash = digest.joinToString("") { "%02x".format(it) }
        val last = text.substringBefore('?').substringAfterLast('/')
        val ext = last.substringAfterLast('.', "").takeIf { it.isNotEmpty() && it.length <= 5 && it.all(Char::isLetterOrDigit) }
        return if (ext != null) "$hash.$ext" else hash
    }

    /** The cached file's full path for [url]. */
    fun toPath(url: String?): String = File(dir, fileName(url)).path

    companion object {
        /** Folder that holds the stores; null = the app's cache folder. */
        @Volatile
        @JvmStatic
        var root: File? = null
    }
}
