/*
 * Function object that looks up the eco TextView inside the travel info view on every call,
 * returning null if findViewById finds none.
 */
package app.talnolor

import android.widget.TextView
import de.talnolor.ui.view.ConnectionTravelInfoView

class EcoTextViewProvider(
    val connectionTravelInfoView: ConnectionTravelInfoView,
) : () -> Any? {
    override fun invoke(): Any? =
        connectionTravelInfoView.findViewById<TextView>(de.talnolor.common.R.id.text_connection_eco)
}
