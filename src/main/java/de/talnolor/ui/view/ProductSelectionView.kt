/*
 * Builds one check box per bit set in the configured default product mask and tags each box with
 * its bit index. It turns the checked boxes back into a mask when asked. Each tap calls the view
 * listener first and then the selection listener with the new mask. Setting the mask through
 * setSelectedProducts calls neither.
 */
package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import app.talnolor.AppConfig
import app.talnolor.SelectionChangedListener

/** A toggle per product class of the app's default products (tagged with its bit); tells the selected bits. */
class ProductSelectionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /** Told which product toggle was tapped. */
    fun interface ViewSelectedListener {
        fun onViewSelected(view: View)
    }

    private var viewSelectedListener: ViewSelectedListener? = null
    private var selectionListener: SelectionChangedListener? = null
    private val toggles = ArrayList<CheckBox>()

    init {
        orientation = VERTICAL
        // Without a configuration the mask is 0 and no toggles are created.
        val bits = AppConfig.instance?.defaultConnectionProductBits ?: 0
        // Bit 31 is Int's sign bit, so toggles cover bits 0 through 30 only.
        for (bit in 0 until 31) {
            if (bits and (1 shl bit) == 0) continue
            val toggle = CheckBox(context)
            toggle.tag = bit
            // Labels count from 1, so bit 0 reads "1".
            toggle.text = (bit + 1).toString()
            toggle.setOnClickListener { v ->
                viewSelectedListener?.onViewSelected(v)
                selectionListener?.onSelectionChanged(selectedProducts)
            }
            toggles.add(toggle)
            addView(toggle)
        }
    }

    val selectedProducts: Int
        get() = toggles.filter { it.isChecked }.sumOf { 1 shl (it.tag as Int) }

    fun setSelectedProducts(products: Int) {
        // Bits outside the configured mask are dropped, because no box carries them.
        toggles.forEach { it.isChecked = products and (1 shl (it.tag as Int)) != 0 }
    }

    fun setViewSelectedListener(listener: ViewSelectedListener?) {
        viewSelectedListener = listener
    }

    fun setSelectionChangedListener(listener: SelectionChangedListener?) {
        selectionListener = listener
    }
}
