/*
 * Creates a new JsCommand shared flow with no replay, so events emitted while nobody is subscribed
 * are dropped.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.MutableSharedFlow

internal object EventFlowFactory : () -> MutableSharedFlow<JsCommand> {
    override fun invoke(): MutableSharedFlow<JsCommand> {
        return MutableSharedFlow()
    }
}
