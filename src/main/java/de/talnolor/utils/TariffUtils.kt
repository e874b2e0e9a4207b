package de.talnolor.utils

import android.content.Context
import app.talnolor.ConnectionPrice
import java.util.Currency

/** Texts of fares. */
object TariffUtils {
    /** "[fromText] 2.40 EUR" style short text of [price] ([fromText] is a format with the amount), null without a price. */
    @JvmStatic
    fun getShortPriceText(context: Context, price: ConnectionPrice?, fromText: String): String? {
        price ?: return null
        val symbol = price.currency?.let { runCatching { Currency.getInstance(it).symbol }.getOrNull() ?: it }.orEmpty()
        return String.format(fromText, "%d.%02d %s".format(price.cents / 100, price.cents % 100, symbol).trim())
    }
}
