package app.talnolor

import de.talnolor.data.Location
import de.talnolor.trm.TrmLocationType

/** What tracking reports about a screen: its [type], and the place of a request it shows. */
class ScreenTrackingInfo(val type: ScreenType, val locationType: TrmLocationType? = null, val location: Location? = null)
