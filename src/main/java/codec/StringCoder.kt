package codec

import java.util.Base64

/**
 * The text form of the game page bridge: the app sends its JSON Base64-encoded (UTF-8), so it can
 * sit in a quoted JavaScript string; the page sends either Base64 or plain JSON.
 */
object StringCoder {
    fun encode(text: String): String = Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_8))

    /** Plain JSON (starting with `{` or `[`) as it is, else the Base64 text decoded; throws if it is neither. */
    fun decode(text: String): String {
        val t = text.trim()
        if (t.startsWith("{") || t.startsWith("[")) return t
        return String(Base64.getDecoder().decode(t), Charsets.UTF_8)
    }
}
