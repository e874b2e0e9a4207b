/*
 * Updates a view from observed values, chosen by type. Type 0 shows or hides a connection price
 * text. Any other type sets the view's selected state.
 */
package app.talnolor

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import de.talnolor.spf.R
import de.talnolor.utils.ViewUtils

class ViewObserver(val view: View, val type: Int) : Observer<Any?> {

    override fun onChanged(valuea: Any?) {
        when (type) {
            0 -> {
                // A null price hides the text. A non-null price shows it and fills in its
                // formatted price.
                val connectionPrice = valuea as ConnectionPrice?
                ViewUtils.setVisible(view.findViewById<View>(R.id.text_connection_price), connectionPrice != null)
                connectionPrice?.let { price: ConnectionPrice ->
                    ViewUtils.setText(view.findViewById<TextView>(R.id.text_connection_price), price.formattedPrice)
                }
            }

            else -> valuea?.let {
                // A null value is skipped and leaves the selection unchanged. Only true selects;
                // false clears the selection.
                view.isSelected = it as Boolean? == true
            }
        }
    }

}
