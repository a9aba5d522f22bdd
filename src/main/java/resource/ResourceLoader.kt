package resource

import api.ApiConfig
import com.app.hero.model.RemoteResource
import com.app.hero.model.ResourceType
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import storage.FileStore
import java.io.File
import java.io.IOException

/**
 * Downloads remote resources into the file caches (storage.FileStore): pictures and animation files
 * into VIDEO, sounds into AUDIO. A file is named after its url; it is downloaded again only when it
 * is missing, empty, or its version changed.
 */
open class ResourceLoader(
    private val client: OkHttpClient = RemoteRepository.defaultClient(),
) {

    /** The store a resource of [type] is cached in. */
    private fun storeOf(type: ResourceType): FileStore = when (type) {
        ResourceType.Audio -> FileStore.AUDIO
        ResourceType.Video, ResourceType.Image -> FileStore.VIDEO
    }

    /** The local path of [item] (downloaded first when needed); null when it has no url or the download failed. */
    open suspend fun downloadResource(item: RemoteResource, type: ResourceType): String? {
        val url = item.url?.takeIf { it.isNotBlank() } ?: return null
        val file = File(storeOf(type).toPath(url))
        val versionFile = File(file.path + ".ver")
        return withContext(Dispatchers.IO) {
            val cachedVersion = versionFile.takeIf { it.exists() }?.readText()?.trim()?.toIntOrNull() ?: 0
            if (file.isFile && file.length() > 0 && cachedVersion == item.version) {
                return@withContext file.path
            }
            try {
                download(ApiConfig.resolve(url), file)
                versionFile.writeText(item.version.toString())
                file.path
            } catch (e: IOException) {
                Logger.d(e, "downloadResource $url")
                null
            }
        }
    }

    private fun download(url: String, target: File) {
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val body = response.body ?: throw IOException("no body for $url")
            target.parentFile?.mkdirs()
            val temp = File(target.path + ".part")
            temp.outputStream().use { out -> body.byteStream().use { it.copyTo(out) } }
            if (!temp.renameTo(target)) {
                temp.copyTo(target, overwrite = true)
                temp.delete()
            }
        }
    }
}
