package de.talnolor.utils.extension

/** How a date is written for the screen. */
enum class DateFormatType { NORMAL, SHORT, DESCRIPTION }
