package app.talnolor

/** The tickets list; selected entries can be deleted. */
class TicketFragment : BaseScreenFragment() {
    class Entry(val data: String, val selected: Boolean)

    class ListModel {
        val entries = ItemSource()
    }

    /** The entries of the list. */
    class ItemSource : Iterable<Entry> {
        private val items = ArrayList<Entry>()

        fun add(entry: Entry) {
            items.add(entry)
        }

        fun delete(data: String) {
            items.removeAll { it.data == data }
        }

        override fun iterator(): Iterator<Entry> = items.iterator()
    }

    val listModel = ListModel()
}

/** The entries of [source] that match [predicate]. */
class FilteredItems(val source: TicketFragment.ItemSource, private val predicate: (TicketFragment.Entry) -> Boolean) {
    fun matches(): List<TicketFragment.Entry> = source.filter(predicate)
}

/** Predicates of list entries. */
object ItemPredicates {
    val isSelected: (TicketFragment.Entry) -> Boolean = { it.selected }
}
