/*
 * Singleton factory function that builds a new PrivateChatManager on every call.
 */
package com.app.hero.ui.page.live.utils

internal object ObjectFactory : () -> PrivateChatManager {
    override fun invoke(): PrivateChatManager {
        return PrivateChatManager()
    }
}
