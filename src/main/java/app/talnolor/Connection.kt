package app.talnolor

/** A connection: its sections in travel order. */
class Connection(private val sections: List<Section>) {
    val sectionCount: Int get() = sections.size

    fun getSection(index: Int): Section = sections[index]
}

/** A section of a connection. */
open class Section

/** A walk between two places. */
class WalkSection : Section()
