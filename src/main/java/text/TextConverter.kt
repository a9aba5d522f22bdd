package text

import android.icu.text.Transliterator

/** Converts chat text from simplified to traditional Chinese characters with the platform's ICU transliterator. */
class TextConverter private constructor(private val transliterator: Transliterator) {

    fun convert(text: String): String = transliterator.transliterate(text)

    companion object {
        /** Simplified to traditional. */
        @JvmStatic
        val instance: TextConverter by lazy { TextConverter(Transliterator.getInstance("Simplified-Traditional")) }
    }
}
