package com.app.hero.ui.page.live.utils

import api.QueryMap

/**
 * Puts its seven values under keys "a" to "g", always in that order, to the given QueryMap.
 */
internal class QueryParamsFiller(
    private val valueA: Int,
    private val valueB: Int,
    private val valueC: Long,
    private val valueD: Int,
    private val valueE: String,
    private val valueF: Int,
    private val valueG: Long,
) : (QueryMap) -> Unit {
    override fun invoke(qs: QueryMap) {
        qs.put("a", valueA)
        qs.put("b", valueB)
        qs.put("c", valueC)
        qs.put("d", valueD)
        qs.put("e", valueE)
        qs.put("f", valueF)
        qs.put("g", valueG)
    }
}
