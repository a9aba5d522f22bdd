/*
 * Acts as the sdk's coroutine exception handler: it logs every uncaught exception and passes any
 * non-cancellation one to EmitErrorLambda in a new coroutine launched in the sdk's scope.
 */
package com.app.hero.ui.page.live.utils

import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import logging.Logger

class SdkExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val sdk: OkeLiveSdk
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.instance.error(exception)
        if (exception !is CancellationException) {
            OkeLiveSdk.getCoroutineScope(sdk).launch { EmitErrorLambda(sdk, exception).invoke(this) }
        }
    }
}
