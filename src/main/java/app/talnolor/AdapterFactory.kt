package app.talnolor

/** Makes the list item of an entry. */
fun interface AdapterFactory {
    fun createAdapter(entry: Any?): ListItem
}

/** An item of a list. */
interface ListItem
