package util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import appinfo.AppConfig
import java.nio.charset.Charset

class AppUtils {
    companion object {
        /**
         * Decodes raw text (one char per byte, as LyricDownloader.Storage reads it) with
         * [charsetName]. Null for null text or an unknown charset.
         */
        fun decode(text: String?, charsetName: String): String? {
            if (text == null) return null
            return runCatching {
                String(text.toByteArray(Charsets.ISO_8859_1), Charset.forName(charsetName))
            }.getOrNull()
        }

        /** A short toast on the main thread; nothing for a null or blank message. */
        fun showToast(message: String?) {
            if (message.isNullOrBlank()) return
            val context = AppConfig.context ?: return
            val show = { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
            if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
        }
    }
}
