package highlight

/**
 * Highlight keys a message may carry in place of an "r|g|b" colour for a highlighted name; they
 * are stored as their RGB value ([rgb]).
 */
sealed class Highlight(val value: String, val rgb: String)

/** The red highlight key. */
object RedHighlight : Highlight("red", "237|72|84")

/** The blue highlight key. */
object BlueHighlight : Highlight("blue", "74|149|252")
