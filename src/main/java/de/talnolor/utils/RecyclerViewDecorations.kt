package de.talnolor.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Item decorations of lists. */
object RecyclerViewDecorations {
    /** Space between the cells of a grid of [columnCount] columns: [spacing] between columns, [rowSpacing] between rows; [rtl] mirrors. */
    class GridSpacesItemDecoration(private val columnCount: Int, private val spacing: Int, private val rowSpacing: Int, private val rtl: Boolean) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % columnCount
            val start = if (column == 0) 0 else spacing
            if (rtl) outRect.set(0, 0, start, 0) else outRect.set(start, 0, 0, 0)
            if (position >= columnCount) outRect.top = rowSpacing
        }
    }
}
