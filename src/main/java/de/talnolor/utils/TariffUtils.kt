package de.talnolor.utils

import android.content.Context
import app.talnolor.ConnectionPrice

/** Texts of fares. */
object TariffUtils {
    /** "[fromText] 2.40 EUR" style short text of [price] ([fromText] is a format with the amount), null without a price. */
    @JvmStatic
    fun getShortPriceText(context: Context, price: ConnectionPrice?, fromText: String): String? {
        price ?: return null
        return String.format(fromText, price.formattedPrice)
    }
}
