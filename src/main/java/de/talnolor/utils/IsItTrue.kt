package de.talnolor.utils

/** True only for a value that is true (not false, not null). */
fun isItTrue(value: Boolean?): Boolean = value == true
