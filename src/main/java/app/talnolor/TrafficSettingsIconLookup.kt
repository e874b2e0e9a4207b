/*
 * Finds the traffic settings ImageView inside the control on each call, returning null when the
 * control has no such view.
 */
package app.talnolor

import android.widget.ImageView
import de.talnolor.ui.view.TrafficSettingsControl

class TrafficSettingsIconLookup(val control: TrafficSettingsControl) : () -> Any? {
    override fun invoke(): Any? {
        return control.findViewById<ImageView>(de.talnolor.android.map.R.id.image_mobilitymap_traffic_settings)
    }
}
