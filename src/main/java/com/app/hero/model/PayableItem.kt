package com.app.hero.model

/** Something the user pays for, priced in coins. */
interface PayableItem {
    val price: Int
}
