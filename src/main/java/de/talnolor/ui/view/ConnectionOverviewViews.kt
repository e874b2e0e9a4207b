/*
 * Two controls for picking the overview's sort option: a row of buttons and a spinner. Both read
 * the options from the view model's sort configuration and write the picked option back to its
 * selected property. Each setViewModel call removes all children before building new ones, so
 * calling it again with another view model replaces the old controls instead of adding more.
 */
package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.talnolor.ConnectionSelectionViewModel

/** A button per sort option of the overview; the picked one sorts its connections. */
class ConnectionSortButtonsLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun setViewModel(viewModel: ConnectionSelectionViewModel) {
        // Clears the buttons of an earlier call so options are not listed twice.
        removeAllViews()
        for (option in viewModel.sortConfiguration.options) addView(Button(context).apply {
            text = option.name
            setOnClickListener { viewModel.sortConfiguration.selected = option }
        })
    }
}

/** The sort options of the overview in a drop-down. */
class ConnectionSortDropdownLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun setViewModel(viewModel: ConnectionSelectionViewModel) {
        removeAllViews()
        val options = viewModel.sortConfiguration.options
        addView(Spinner(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, options.map { it.name })
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // This works because the adapter lists option names in the same order as
                    // options, so position 2 picks the third option.
                    viewModel.sortConfiguration.selected = options[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        })
    }
}
