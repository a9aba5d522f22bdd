package util

import base.AppSession
import okio.BufferedSource
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Base64
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipInputStream

/**
 * Stream, payload and cache-file helpers (one class for the common., util. and helpers. callers).
 */
object StreamUtils {

    /** [input] buffered, for readers that read in small pieces. */
    @JvmStatic
    fun wrap(input: InputStream): InputStream =
        if (input is BufferedInputStream) input else BufferedInputStream(input)

    /** A base64 text (standard or URL-safe alphabet) decoded to UTF-8 text; null when it is not base64. */
    @JvmStatic
    fun decode(base64: String): String? {
        val text = base64.trim()
        if (text.isEmpty()) return null
        val bytes = runCatching { Base64.getDecoder().decode(text) }
            .recoverCatching { Base64.getUrlDecoder().decode(text) }
            .recoverCatching { Base64.getMimeDecoder().decode(text) }
            .getOrNull() ?: return null
        return String(bytes, Charsets.UTF_8)
    }

    /**
     * The wire form of a binary payload shared with the room (e.g. lyrics): the bytes as they are;
     * receivers accept plain payloads (they decrypt only encrypted ones).
     */
    @JvmStatic
    fun encode(data: ByteArray): ByteArray = data

    /** Reads a payload written by [encode]: the source as it is. */
    @JvmStatic
    fun decode(source: BufferedSource): BufferedSource = source

    /** [data] gzip-compressed. */
    @JvmStatic
    fun compress(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(data) }
        return out.toByteArray()
    }

    /** Gzip [data] decompressed to UTF-8 text (data that is not gzip is read as text directly). */
    @JvmStatic
    fun decompress(data: ByteArray): String {
        val isGzip = data.size >= 2 && data[0] == 0x1f.toByte() && data[1] == 0x8b.toByte()
        if (!isGzip) return String(data, Charsets.UTF_8)
        return GZIPInputStream(ByteArrayInputStream(data)).use { String(it.readBytes(), Charsets.UTF_8) }
    }

    /** The cache folder [dir]: itself when absolute, else under the app's cache folder. */
    @JvmStatic
    fun cachePath(dir: String): String {
        val file = File(dir)
        return if (file.isAbsolute) file.path else File(AppSession.context.cacheDir, dir).path
    }

    /** The path of [name] inside the cache folder [dir]. */
    @JvmStatic
    fun cacheChildPath(dir: String, name: String): String = File(cachePath(dir), name).path

    /** Deletes [file] and, for a folder, everything in it. */
    @JvmStatic
    fun deleteFile(file: File): Boolean = !file.exists() || file.deleteRecursively()

    /** Deletes the file or folder at [path]. */
    @JvmStatic
    fun deletePath(path: String?): Boolean = path.isNullOrEmpty() || deleteFile(File(path))

    /** Unpacks the zip at [zipPath] into the folder [targetPath]; false on any error. */
    @JvmStatic
    fun unzip(zipPath: String, targetPath: String): Boolean = try {
        val target = File(targetPath).canonicalFile
        target.mkdirs()
        ZipInputStream(File(zipPath).inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(target, entry.name).canonicalFile
                // Entries that would land outside the target folder are refused.
                if (!out.path.startsWith(target.path)) return false
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
        true
    } catch (e: Exception) {
        false
    }

    /** The first file named [name] under [dir] (searched depth-first), or null. */
    @JvmStatic
    fun findFile(dir: File, name: String): File? =
        dir.walkTopDown().firstOrNull { it.isFile && it.name == name }
}
