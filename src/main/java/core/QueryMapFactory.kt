package core

import api.QueryMap

/** Builds the [QueryMap] of a request: `QueryMapFactory.create { put("roomId", id) }`. */
object QueryMapFactory {
    fun create(block: QueryMap.() -> Unit = {}): QueryMap = QueryMap().apply(block)
}
