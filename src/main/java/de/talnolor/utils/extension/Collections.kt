package de.talnolor.utils.extension

/** Runs every action of the collection in its order and removes each after it has run. */
fun MutableCollection<Runnable>.runAndRemoveAll() {
    val iterator = iterator()
    while (iterator.hasNext()) {
        val action = iterator.next()
        iterator.remove()
        action.run()
    }
}
