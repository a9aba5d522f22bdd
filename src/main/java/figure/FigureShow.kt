package figure

/** A singer's fashion-show figure: picture, background, its animation id and how it is shown (2 = as cover). */
data class FigureShow(
    val imageUrl: String? = null,
    val bgUrl: String? = null,
    val bgPlayId: Int? = null,
    val bgShowType: Int? = null,
)
