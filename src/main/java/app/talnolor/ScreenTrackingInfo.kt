package app.talnolor

import de.talnolor.data.Location
import de.talnolor.trm.TrmLocationType

/** What tracking reports about a screen: its [type], the place of a request it shows, and its banner state. */
class ScreenTrackingInfo(
    val type: ScreenType,
    val locationType: TrmLocationType? = null,
    val location: Location? = null,
    val trmState: Any = TrmServiceHolder.disabledState,
)
