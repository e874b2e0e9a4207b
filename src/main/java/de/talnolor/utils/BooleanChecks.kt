package de.talnolor.utils

/** True only for true; null counts as false. */
fun isItTrue(value: Boolean?): Boolean = value == true
