package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope

/** Emits an error on the session's error flow (launched by SdkExceptionHandler). */
internal class EmitErrorLambda(
    private val sdk: OkeLiveSdk,
    private val error: Throwable,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sdk.emitError(error)
    }
}
