/*
 * Puts each given text into the platform's single-line list item layout and replaces any adapter
 * set before.
 */
package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.ListView

/** The app's list view; [setItems] shows plain texts. */
class CustomListView(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs) {
    fun setItems(items: List<CharSequence>) {
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
    }
}
