/*
 * Fills in a missing sender avatar by fetching the sender's user through the SDK, then always
 * emits the message to the SDK's message flow.
 */
package com.app.hero.ui.page.live.utils

internal suspend fun AvatarLoader(message: LiveMessage, sdk: OkeLiveSdk) {
    if (message.getSendUserIcon().isNullOrEmpty()) {
        val scope = OkeLiveSdk.getCoroutineScope(sdk)
        val uid = message.getSendUserId()?.toLongOrNull()
        val user = OkeLiveSdk.fetchUser(sdk, scope, uid)
        message.setSendUserIcon(user?.userAvatar)
    }
    OkeLiveSdk.getMessageFlow(sdk).emit(message)
}
