package de.talnolor.ui.view

import android.content.res.Resources
import de.talnolor.utils.StationTableOptionDescriptionProvider

/** The text of the options set on a request. */
object OptionDescriptionView {
    /** The options' texts joined by commas; null without a provider. */
    fun getOptionDescription(provider: StationTableOptionDescriptionProvider?, resources: Resources): CharSequence? =
        provider?.descriptions?.joinToString(", ")

    fun getOptionCount(provider: StationTableOptionDescriptionProvider?): Int = provider?.descriptions?.size ?: 0
}
