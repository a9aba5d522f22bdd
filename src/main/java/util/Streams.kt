package util

import android.view.View
import android.view.ViewGroup
import okio.BufferedSource
import java.io.InputStream

/** All bytes of the stream, or null when reading fails. */
fun InputStream.readBytesOrNull(): ByteArray? = runCatching { readBytes() }.getOrNull()

/** The rest of the source as UTF-8 text. */
fun BufferedSource.readString(): String = readUtf8()

/** Takes [view] out of its parent, if it has one. */
fun removeFromParent(view: View?) {
    (view?.parent as? ViewGroup)?.removeView(view)
}
