/*
 * Returns a new default LiveUserFlags on every call.
 */
package com.app.hero.ui.page.live.utils

internal object DefaultFlagsFactory : () -> LiveUserFlags {
    override fun invoke(): LiveUserFlags = LiveUserFlags()
}
