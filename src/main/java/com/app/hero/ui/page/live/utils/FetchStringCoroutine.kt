/*
 * Delegates fetchToken() to the mediator's SDK, returning null when no SDK exists.
 */
package com.app.hero.ui.page.live.utils

internal class FetchStringCoroutine() {
    suspend operator fun invoke(): String? {
        return LiveManagerMediator.getSdk()?.fetchToken()
    }
}
