package de.talnolor.utils

/** The description of set request options: one text per option, joined in [optionsDescription]. */
class OptionDescriptionProvider(val descriptions: List<String>) {
    /** The options' texts separated by commas; null when no option is described. */
    val optionsDescription: CharSequence?
        get() = descriptions.takeIf { it.isNotEmpty() }?.joinToString(", ")
}
