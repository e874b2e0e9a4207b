package de.talnolor.utils

/** Shows an item. */
interface Bindable<T> {
    fun bind(item: T)
}
