/*
 * Calls release() on the manager that the given mediator returns.
 */
package com.app.hero.ui.page.live.utils

/**
 * 释放
 */
internal class ReleaseCoroutine(private val mediator: LiveManagerMediator) {
    suspend operator fun invoke() {
        mediator.getManager().release()
    }
}
