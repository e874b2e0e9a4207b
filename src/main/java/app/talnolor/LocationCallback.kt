/*
 * Routes a picked location by kind. Kind 0 applies it, even when null, to the input screen. Any
 * other kind updates the request parameters, and only for a non-null location.
 */
package app.talnolor

import de.talnolor.data.Location

class LocationCallback(val target: BaseScreenFragment, val kind: Int) : StationSetter {
    override fun setLocation(station: Location?, code: Int) {
        when (kind) {
            0 -> (target as LocationInputScreen).applyLocation(station)
            else -> {
                val fragment = target as LocationFragment
                if (station != null) {
                    fragment.getViewModel().getConReqParams().update(LocationParamUpdate(station, fragment))
                }
            }
        }
    }
}
