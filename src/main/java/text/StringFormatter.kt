package text

import java.util.IllegalFormatException
import java.util.Locale

/** Fills %1$s-style templates without failing on a template that doesn't match the arguments. */
object StringFormatter {

    /**
     * [template] with its placeholders filled from [args]. A template that the arguments don't fit
     * (a translation gone wrong) gives the template followed by the arguments rather than throwing.
     */
    @JvmStatic
    fun fill(template: String, vararg args: Any?): String =
        try {
            String.format(Locale.ROOT, template, *args)
        } catch (e: IllegalFormatException) {
            (listOf(template) + args.map { it.toString() }).joinToString(" ")
        }
}
