package de.talnolor.data.takemethere

import de.talnolor.data.Location

/** The take-me-there places; [reload] reads them again from their source. */
class TakeMeThereStore private constructor() {
    var places: List<Location> = emptyList()
        private set
    var source: () -> List<Location> = { emptyList() }

    fun reload() {
        places = source()
    }

    companion object {
        private val instance = TakeMeThereStore()

        @JvmStatic
        fun getInstance(): TakeMeThereStore = instance
    }
}
