/*
 * Updates a connection map screen from each ConnectionDetailsState it observes. With no
 * connection, it only shows the start name from the current request parameters. With a connection,
 * it picks either the selected section or the whole connection and fills the start, target,
 * duration and distance views. It also stores that choice on the screen, redraws its route when a
 * map view model exists, and sets an initial departure time if none is selected yet.
 */
package app.talnolor

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

import de.talnolor.spf.R
import de.talnolor.utils.StringUtils
import de.talnolor.utils.setText

class ConnectionInfoObserver(
    @JvmField val screen: ConnectionMapScreen,
    @JvmField val startText: TextView?,
    @JvmField val targetText: TextView?,
    @JvmField val contentView: View
) : Observer<ConnectionDetailsState> {
    override fun onChanged(value: ConnectionDetailsState) {
        val connection = value.connection
        // With no connection, only the start text changes; the target text and the other views
        // keep whatever they showed before.
        if (connection == null) {
            val params: BaseRequestParams = screen.requestViewModel().getConReqParams().current() as ConnectionRequestParams
            startText?.text = params.start?.getName()
        } else {
            // A missing selection or a negative section index both yield null, so the whole
            // connection is used instead of a section.
            val sectionIndex = value.selection?.sectionIndex?.takeIf { it.toInt() >= 0 }
            val part: ConnectionPart = sectionIndex?.let { connection.getSection(it.toInt()) } ?: connection
            startText?.text = part.getDeparture().getLocation()?.getName()
            targetText?.text = part.getArrival().getLocation()?.getName()
            setText(contentView.findViewById<TextView>(R.id.text_connection_duration), StringUtils.formatDurationPdb(screen.requireContext(), part.getDuration()))
            setText(contentView.findViewById<TextView>(R.id.text_connection_distance), StringUtils.getFormattedDistance(screen.requireContext(), part.getDistance()))
            // The screen keeps both the part and its parent connection, so other code can reach
            // either one.
            screen.selectedPart = part
            screen.selectedConnection = connection
            val model = screen.mapViewModel
            if (model != null) {
                // The connection is removed from the map before the route task is launched, so the
                // task begins without this connection's earlier map content.
                model.removeFromMap(connection)
                screen.lifecycleScope.launch(block = ConnectionRouteTask(screen, connection, part, model, null))
            }
            // Reference time: DateTime(null, 1) moved forward by five minutes; a departure that is
            // before it is replaced by it.
            val earliestDate = DateTime(null, 1)
            earliestDate.addMinutes(5)
            val departureDate = connection.getDate().withTime(part.getDeparture().getDepartureTime())
            // The time is only seeded while nothing is selected, so a time the user already chose
            // is never overwritten.
            if (screen.departureTimeHolder?.getSelectedTime() == null) {
                screen.departureTimeHolder?.setSelectedTime(if (!DateTime.isBefore(departureDate, earliestDate, false, 2)) departureDate else earliestDate)
            }
        }
    }
}
