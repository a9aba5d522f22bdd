/*
 * Base for live-room views that looks up strings in the given Resources and calls LiveSdkFacade to
 * send chat messages and read user roles. Role lookup turns user ids into highlight colour
 * strings, and the companion mapNameColors lets outside code reach that protected mapping.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import androidx.annotation.StringRes
import com.app.hero.library.Flag
import com.app.hero.model.ChatMessage

abstract class LiveViewBase(private val resources: Resources) {

    companion object {
        fun mapNameColors(base: LiveViewBase, usrIds: List<String>) = base.resolveUsers(usrIds)
    }

    /** Выяснить роли: the highlight colour of each user id, by the user's role in the room. */
    protected fun resolveUsers(usrIds: List<String>): List<String> {
        return usrIds.map {
            // Id "-1" always maps to ManagerRole without a facade lookup; every other id asks
            // LiveSdkFacade for its role.
            val role = if (it == "-1") {
                LiveRole.ManagerRole
            } else {
                LiveSdkFacade.getUserRole(it)
            }

            role.keyColor
        }
    }

    /** Заглушка */
    protected fun mapPlaceholderColors(usrIds: List<String>): List<String> {
        // Same grey for every id, so the output keeps the input's size and order.
        return usrIds.map { "158|158|158" }
    }

    protected fun sendMessage(msg: ChatMessage) {
        // Sends with FLAG_FIRST, while sendLiveMsg defaults to FLAG_ALL.
        LiveSdkFacade.sendLiveMsg(msg, LiveSdkFacade.FLAG_FIRST)
    }

    protected fun getString(@StringRes resId: Int): String {
        return resources.getString(resId)
    }

    protected fun format(@StringRes resId: Int, vararg formatArgs: Any): String {
        return resources.getString(resId, *formatArgs)
    }

    protected fun sendLiveMsg(msg: ChatMessage, flag: Flag = LiveSdkFacade.FLAG_ALL, vararg tgtIds: Long) {
        LiveSdkFacade.sendLiveMsg(msg, flag, *tgtIds)
    }

}
