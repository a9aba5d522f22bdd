package api

/**
 * Ordered key/value parameters of a request (a [RequestParams] that is also a map, so it can be sent
 * as a query string or serialized as a JSON object).
 */
class QueryMap(private val map: LinkedHashMap<String, Any> = LinkedHashMap()) :
    RequestParams, Map<String, Any> by map {

    /** Sets [key] to [value]; a null value removes the key. */
    fun put(key: String, value: Any?): QueryMap {
        if (value == null) map.remove(key) else map[key] = value
        return this
    }

    override fun toString(): String = map.toString()
    override fun equals(other: Any?): Boolean = other is QueryMap && other.map == map
    override fun hashCode(): Int = map.hashCode()
}
