package highlight

/** Highlight keys a message may carry in place of an "r|g|b" colour for a highlighted name. */
sealed class Highlight(val value: String)

/** The red highlight key. */
object RedHighlight : Highlight("red")

/** The blue highlight key. */
object BlueHighlight : Highlight("blue")
