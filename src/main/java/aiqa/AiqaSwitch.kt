package aiqa

/** The AI Q&A game feature switch (on unless turned off, e.g. by the server's config). */
object AiqaSwitch {
    @Volatile
    private var enabled = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun setEnabled(on: Boolean) {
        enabled = on
    }
}
