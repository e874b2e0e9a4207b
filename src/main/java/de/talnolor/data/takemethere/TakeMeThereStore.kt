package de.talnolor.data.takemethere

import de.talnolor.data.Location

/** A take-me-there place: its [name], the key of its avatar icon and its [location]. */
class TakeMeThereItem(var name: String, val iconKey: String, val location: Location? = null)

/** The take-me-there places, the home first; [reload] reads them again from their source. */
class TakeMeThereStore private constructor() {
    private var items: List<TakeMeThereItem> = emptyList()
    var source: () -> List<TakeMeThereItem> = { emptyList() }

    val itemCount: Int get() = items.size

    fun getItem(index: Int): TakeMeThereItem = items[index]

    /** Stores [item] at [index], or as the last one where [index] is past the end. */
    fun setItem(index: Int, item: TakeMeThereItem) {
        items = if (index < items.size) items.toMutableList().also { it[index] = item } else items + item
        liveData.postValue(items)
    }

    /** Removes [item] from the places. */
    fun deleteItem(item: TakeMeThereItem) {
        items = items - item
    }

    val liveData = androidx.lifecycle.MutableLiveData<List<TakeMeThereItem>>(emptyList())

    /** The places as they are now. */
    val all: List<TakeMeThereItem> get() = items

    /** The places, as they change. */
    fun getAllLive(): androidx.lifecycle.LiveData<List<TakeMeThereItem>> = liveData

    fun reload() {
        items = source()
        liveData.postValue(items)
    }

    companion object {
        private val instance = TakeMeThereStore()

        @JvmStatic
        fun getInstance(): TakeMeThereStore = instance
    }
}
