/*
 * Keeps an empty view and this list's visibility in step with the adapter's item count. It checks
 * again when the adapter, the empty view or the hide flag changes, and on the observer's change,
 * insert and remove callbacks.
 */
package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that shows an empty view while its adapter has no items, and may hide itself then. */
class RecyclerViewWithEmptyView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var emptyView: View? = null
    private var hideWhenEmpty = true

    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = updateEmptyState()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyState()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyState()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Unregistering from the old adapter first stops it from updating this view after it has
        // been replaced.
        getAdapter()?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        updateEmptyState()
    }

    fun setEmptyView(view: View?) {
        emptyView = view
        updateEmptyState()
    }

    fun setHideRecyclerViewWhenEmpty(hide: Boolean) {
        hideWhenEmpty = hide
        updateEmptyState()
    }

    private fun updateEmptyState() {
        val empty = (adapter?.itemCount ?: 0) == 0
        emptyView?.visibility = if (empty) VISIBLE else GONE
        // With hiding turned off, the list stays visible next to the empty view.
        visibility = if (empty && hideWhenEmpty) GONE else VISIBLE
    }
}
