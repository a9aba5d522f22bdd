package client

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/** Facts about this client that requests carry. */
object ClientInfo {
    object Device {
        @Volatile
        private var context: Context? = null
        private val fallbackId: String by lazy { UUID.randomUUID().toString().replace("-", "") }

        /** Lets [deviceId] read the platform's device id; without it a per-install random id is used. */
        fun init(context: Context) {
            this.context = context.applicationContext ?: context
        }

        /** The platform's Android id when known, else a random id that stays the same for this process. */
        @SuppressLint("HardwareIds")
        fun deviceId(): String {
            val id = context?.let {
                runCatching { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }.getOrNull()
            }
            return if (id.isNullOrEmpty()) fallbackId else id
        }
    }
}
