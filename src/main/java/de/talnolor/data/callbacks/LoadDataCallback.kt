package de.talnolor.data.callbacks

/** Gets the data that was loaded, by key. */
fun interface LoadDataCallback {
    fun onDataLoaded(data: Map<String, *>)
}
