package download

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import util.FilePaths
import java.io.File
import java.security.MessageDigest

/** Downloads a resource (a game page's zip) to a file. */
object ResourceDownloader {
    sealed interface Result {
        data class Success(val filePath: String) : Result
        data class Failure(val error: Throwable) : Result
    }

    /** Default folder for downloads. */
    val downloadDir: File
        get() = File(FilePaths.cacheDir, "download")

    /**
     * Fetches [url] into [dir] (file named from the URL's hash). An http(s) URL is fetched with the
     * app's HTTP client, a file path or file: URL is copied. A failed download leaves no file.
     */
    suspend fun download(url: String?, dir: File = downloadDir): Result = withContext(Dispatchers.IO) {
        if (url.isNullOrBlank()) return@withContext Result.Failure(IllegalArgumentException("no resource url"))
        val target = File(dir, hash(url) + "." + (url.substringBefore('?').substringAfterLast('.', "bin").take(8)))
        val temp = File(dir, target.name + ".part")
        try {
            dir.mkdirs()
            if (url.startsWith("http://") || url.startsWith("https://")) {
                val request = Request.Builder().url(url).get().build()
                RemoteRepository.getInstance().httpClient().newCall(request).execute().use { response ->
                    if (!response.isSuccessful) error("HTTP ${response.code} for $url")
                    val body = response.body ?: error("no body for $url")
                    temp.outputStream().use { out -> body.byteStream().use { it.copyTo(out) } }
                }
            } else {
                File(url.removePrefix("file://")).inputStream().use { input ->
                    temp.outputStream().use { input.copyTo(it) }
                }
            }
            if (target.exists()) target.delete()
            if (!temp.renameTo(target)) error("cannot move $temp to $target")
            Result.Success(target.path)
        } catch (e: Exception) {
            temp.delete()
            Result.Failure(e)
        }
    }

    private fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
