package com.app.hero.ui.page.live.utils

import a4.QueryMap

/**
 * Appends its seven values under keys "a" to "g", always in that order, to the given QueryMap.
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
        qs.append("a", valueA)
        qs.append("b", valueB)
        qs.append("c", valueC)
        qs.append("d", valueD)
        qs.append("e", valueE)
        qs.append("f", valueF)
        qs.append("g", valueG)
    }
}
