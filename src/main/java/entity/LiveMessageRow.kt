package entity

/** One row of the chat paging query: the stored message and its detail. */
data class LiveMessageRow(
    val message: LiveMessageEntity,
    val detail: LiveMessageDetail,
)
