package app.talnolor

import android.content.Context
import android.content.Intent

/** Hands connections on to other apps. */
object TripResultParser {
    /** Opens the device's chooser to send [data] by mail (subject and plain text). */
    @JvmStatic
    fun exportTrip(context: Context, data: MailConnectionData) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("message/rfc822")
            .putExtra(Intent.EXTRA_SUBJECT, data.subject)
            .putExtra(Intent.EXTRA_TEXT, data.text)
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** The mail text of [connection]: its ends as subject, a line per section with times and stations. */
class MailConnectionData(connection: Connection) {
    val subject: String = connection.departure.location.name + " - " + connection.arrival.location.name

    val text: String = buildString {
        append(java.text.DateFormat.getDateInstance().format(java.util.Date(connection.date.fields.millis))).append('\n')
        for (i in 0 until connection.sectionCount) {
            val section = connection.getSection(i)
            val name = (section as? JourneySection)?.journey?.name ?: "Walk"
            append(time(section.departure.departureTime)).append(' ').append(section.departure.location.name)
                .append(" - ").append(name).append(" - ")
                .append(time(section.arrival.arrivalTime)).append(' ').append(section.arrival.location.name).append('\n')
        }
    }

    private fun time(minutes: Int) = if (minutes < 0) "" else String.format("%02d:%02d", minutes / 60 % 24, minutes % 60)
}
