/*
 * Walks character codes from first to last by step, keeping hasMore and next as shared state.
 * nextChar returns the current code and advances it. When it returns the code equal to last, it
 * clears hasMore, so any later call throws NoSuchElementException.
 */
package app.talnolor

import java.util.NoSuchElementException

class CharRangeIterator(first: Char, last: Char, val step: Int) : CharIterator() {
    val finalElement: Int = last.code
    /**
     * An empty range, such as first 'b' and last 'a' with a positive step, starts with hasMore
     * false.
     */
    var hasMore: Boolean = if (step > 0) first <= last else first >= last
    var next: Int = if (hasMore) first.code else finalElement

    override fun hasNext(): Boolean = hasMore

    override fun nextChar(): Char {
        val value = next
        if (value == finalElement) {
            if (!hasMore) {
                throw NoSuchElementException()
            }
            hasMore = false
        } else {
            next = step + value
        }
        return value.toChar()
    }
}
