package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import androidx.annotation.StringRes

abstract class LiveViewBase(private val resources: Resources) {

    companion object {

    }

    /** Выяснить роли */
    protected fun resolveUsers(usrIds: List<String>): List<String> {
        // The id "-1" maps straight to ManagerRole without a seat lookup. The result keeps the
        // order and size of usrIds.
        return usrIds.map {
            val role = if (it == "-1") {
                LiveRole.ManagerRole
            } else {
                LiveSdkFacade.getUserSeat(it)
            }

            role.getKeyColor()
        }
    }

    /** Заглушка */
    protected fun List<String>.placeholderColors(): List<String> {
        // Gives the same fixed color for each element, so the size matches what resolveUsers would
        // return.
        return map { "158|158|158" }
    }

    protected fun sendMessage(msg: LiveMessage) {
        // Sends with getFlagFirst(), while sendLiveMsg defaults to getFlagAll().
        LiveSdkFacade.sendLiveMsg(msg, LiveSdkFacade.getFlagFirst())
    }

    protected fun getString(@StringRes resId: Int): String {
        return resources.getString(resId)
    }

    protected fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
        return resources.getString(resId, *formatArgs)
    }

    protected fun sendLiveMsg(msg: LiveMessage, flag: Int = LiveSdkFacade.getFlagAll(), vararg tgtIds: Long) {
        LiveSdkFacade.sendLiveMsg(msg, flag, *tgtIds)
    }

}
