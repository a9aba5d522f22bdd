/*
 * Fills a QueryMap like RoomIdQueryFiller, and also writes the value of
 * ClientInfo.Device.deviceId() under key c.
 */
package com.app.hero.ui.page.live.utils

import api.QueryMap
import client.ClientInfo

internal class RoomQueryFiller(
    private val roomId: Long,
    private val count: Int,
) : (QueryMap) -> Unit {
    override fun invoke(queryMap: QueryMap) {
        queryMap.put("a", roomId)
        queryMap.put("b", count)
        queryMap.put("c", ClientInfo.Device.deviceId())
    }
}
