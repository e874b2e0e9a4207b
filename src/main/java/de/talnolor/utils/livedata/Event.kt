package de.talnolor.utils.livedata

/** A value passed once through a LiveData; [peek] reads it without taking it. */
class Event<out T>(private val content: T) {
    fun peek(): T = content
}
