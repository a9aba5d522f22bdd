package network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Request bodies for the app's HTTP calls. */
object RequestBodies {
    val JSON = "application/json; charset=utf-8".toMediaType()

    /** [bytes] as a JSON request body (the web page hands the app JSON text). */
    fun fromBytes(bytes: ByteArray): RequestBody = bytes.toRequestBody(JSON)
}
