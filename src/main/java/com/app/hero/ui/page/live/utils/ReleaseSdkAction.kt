/*
 * Drops one reference to the shared sdk instance and shuts the instance down when it is no longer
 * held; force skips the count check and always shuts down.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope
import logging.Logger

internal class ReleaseSdkAction(private val force: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        synchronized("OkeLiveSdk") {
            if (OkeLiveSdk.instance != null) {
                // ref 不为0, 检查MIC或ref>1
                if (!force) {
                    // Example: a count of 2 becomes 1; with the mic off, shutdown goes ahead, and
                    // with the mic on, it returns.
                    OkeLiveSdk.sdkCount--
                    if (OkeLiveSdk.sdkCount > 0
                        && (OkeLiveSdk.isMicOn || OkeLiveSdk.sdkCount > 1)
                    ) {
                        return
                    }
                }
                Logger.instance.info("force=${force}, ref = ${OkeLiveSdk.sdkCount}")
                OkeLiveSdk.instance?.let { OkeLiveSdk.shutdown(it) }
                OkeLiveSdk.instance = null
            }
        }
    }
}
