package com.app.hero.model

import android.content.res.Resources
import com.app.hero.ui.R

/** Turns a [PayableItem]'s price into the text the fee dialog shows. */
object PriceFormatter {
    @JvmStatic
    fun format(payable: PayableItem, resources: Resources): String =
        resources.getString(R.string.price_coins, payable.price)
}
