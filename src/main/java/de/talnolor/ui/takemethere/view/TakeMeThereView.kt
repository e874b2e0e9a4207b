package de.talnolor.ui.takemethere.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import de.talnolor.data.takemethere.TakeMeThereItem

/** A row of the take-me-there places; a tap on one goes to [itemClickListener]. */
class TakeMeThereView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun interface ItemClickListener {
        fun onTakeMeThereItemClick(view: View, item: TakeMeThereItem)
    }

    var itemClickListener: ItemClickListener? = null

    /** Shows the places it is given. */
    val liveObserver = Observer<List<TakeMeThereItem>> { items ->
        removeAllViews()
        items.forEach { item ->
            addView(Button(context).apply {
                text = item.name
                setOnClickListener { itemClickListener?.onTakeMeThereItemClick(it, item) }
            })
        }
    }
}
