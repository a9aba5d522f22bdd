/*
 * Turns car and title live messages into a car animation request for the SDK. The message type and
 * its flags pick the car id. For title messages whose JSON content asks for a level animation, the
 * sender is fetched to build display info. Other message types return without showing anything.
 */
package com.app.hero.ui.page.live.utils

import car.CarAnimation
import car.CarDisplayInfo
import com.app.hero.model.GsonProvider
import com.app.hero.model.MessageType
import logging.Logger

internal suspend fun CarAnimationSender(message: LiveMessage, sdk: OkeLiveSdk) {
    // For CAR, a non-zero showMsg or a newCarMsg of 1 leaves the id null, so showMsg 0 with
    // newCarMsg 0 yields getCarId(). A null id still reaches showCarAnimation.
    val carId = when (message.getType()) {
        MessageType.CAR -> {
            if (message.getShowMsg() != 0) {
                null
            } else {
                message.getNewCarMsg().let { if (it != 1) message.getCarId() else null }
            }
        }

        MessageType.CAR_TITLE_IOS, MessageType.CAR_TITLE -> {
            // 该平台与版本发来的称号消息不展示
            if (message.getAppPlatform() == "3" && message.getAppVersion() == "5.6.44") {
                return
            }
            if (message.getShowMsg() != 0) null else message.getCarId()
        }

        else -> return
    }
    var carInfo: CarDisplayInfo? = null
    if (message.getType() == MessageType.CAR_TITLE_IOS || message.getType() == MessageType.CAR_TITLE) {
        val content = message.getContent()
        // Null or unparsable content, which is logged, leaves titleAnim null, so no user is
        // fetched and carInfo stays null.
        val titleAnim = if (content != null) {
            runCatching {
                GsonProvider.GSON.fromJson(content, ShowTitleAnim::class.java)
            }.onFailure {
                Logger.d(it, "fromJsonSafely")
            }.getOrNull()
        } else null

        if (titleAnim?.getPlayTitleLevelAnim() == 1) {
            val scope = OkeLiveSdk.getCoroutineScope(sdk)
            val uid = message.getSendUserId()?.toLongOrNull()
            val user = OkeLiveSdk.fetchUser(sdk, scope, uid)
            if (user != null) {
                carInfo = OkeLiveSdk.buildCarInfo(sdk, user)
            }
        }
    }

    OkeLiveSdk.showCarAnimation(sdk, CarAnimation(carId, carInfo = carInfo))
}
