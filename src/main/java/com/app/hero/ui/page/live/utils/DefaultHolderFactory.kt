/*
 * Supplies a new LiveStateHolder with default settings on each call.
 */
package com.app.hero.ui.page.live.utils

internal object DefaultHolderFactory : () -> LiveStateHolder {
    override fun invoke(): LiveStateHolder {
        return LiveStateHolder()
    }
}
