/*
 * Fills a QueryMap by writing roomId under key a and count under key b.
 */
package com.app.hero.ui.page.live.utils

import api.QueryMap

internal class RoomIdQueryFiller(
    private val roomId: Long,
    private val count: Int,
) : (QueryMap) -> Unit {
    override fun invoke(queryMap: QueryMap) {
        queryMap.put("a", roomId)
        queryMap.put("b", count)
    }
}
