package paging

/** One loaded page of a list: its items, its page index, the total count and whether more pages follow. */
data class PageData<T>(
    val items: List<T> = emptyList(),
    val page: Int = 0,
    val total: Int = items.size,
    val hasMore: Boolean = false,
) {
    val isEmpty: Boolean get() = items.isEmpty()
}
