// Stand-in for the app's HTTP API server's storage: in-memory tables (users, rooms, songs, gifts, ...)
// seeded from the seed*.json files in stubs/stubserver.
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/**
 * The server's data: named tables of JSON rows keyed by their "id" (as a string). Seed files are JSON
 * objects whose members are tables: an array of rows (each with an "id") or an object id -> row.
 * Every seed*.json file in the seed directory is loaded (seed.json first, then the others by name), so
 * each part of the app keeps its own seed_<name>.json. All access is synchronized; rows handed out are copies.
 */
class StubData(seed: JsonObject) {
    private val tables = LinkedHashMap<String, LinkedHashMap<String, JsonObject>>()

    init {
        merge(seed)
    }

    @Synchronized
    fun merge(seed: JsonObject) {
        for ((name, value) in seed.entrySet()) {
            val table = tables.getOrPut(name) { LinkedHashMap() }
            when {
                value.isJsonArray -> value.asJsonArray.forEachIndexed { i, row ->
                    if (row.isJsonObject) {
                        val obj = row.asJsonObject
                        val id = obj.get("id")?.takeIf { !it.isJsonNull }?.asString ?: i.toString()
                        table[id] = obj.deepCopy()
                    }
                }
                value.isJsonObject -> value.asJsonObject.entrySet().forEach { (id, row) ->
                    if (row.isJsonObject) table[id] = row.asJsonObject.deepCopy().apply { if (!has("id")) addProperty("id", id) }
                }
            }
        }
    }

    /** The row [id] of [table], or null. */
    @Synchronized
    fun get(table: String, id: Any): JsonObject? = tables[table]?.get(id.toString())?.deepCopy()

    /** All rows of [table], in insertion order. */
    @Synchronized
    fun all(table: String): List<JsonObject> = tables[table]?.values?.map { it.deepCopy() } ?: emptyList()

    /** Rows of [table] matching [predicate]. */
    @Synchronized
    fun find(table: String, predicate: (JsonObject) -> Boolean): List<JsonObject> =
        tables[table]?.values?.filter(predicate)?.map { it.deepCopy() } ?: emptyList()

    /** Inserts or replaces row [id] of [table]. */
    @Synchronized
    fun put(table: String, id: Any, row: JsonObject) {
        tables.getOrPut(table) { LinkedHashMap() }[id.toString()] = row.deepCopy().apply {
            if (!has("id")) addProperty("id", id.toString())
        }
    }

    /** Changes row [id] of [table] in place; returns the new row, or null when there is none. */
    @Synchronized
    fun update(table: String, id: Any, change: (JsonObject) -> Unit): JsonObject? {
        val row = tables[table]?.get(id.toString()) ?: return null
        change(row)
        return row.deepCopy()
    }

    /** A new id for [table]: one more than the largest numeric id in it. */
    @Synchronized
    fun nextId(table: String): Long =
        (tables[table]?.keys?.mapNotNull { it.toLongOrNull() }?.maxOrNull() ?: 0L) + 1

    companion object {
        fun load(dir: File?): StubData {
            val data = StubData(JsonObject())
            val files = dir?.listFiles { f -> f.isFile && f.name.startsWith("seed") && f.name.endsWith(".json") }
                ?.sortedWith(compareBy({ it.name != "seed.json" }, { it.name }))
                ?: emptyList()
            for (f in files) {
                val el: JsonElement = JsonParser.parseString(f.readText())
                if (el.isJsonObject) data.merge(el.asJsonObject)
            }
            return data
        }
    }
}
