package de.talnolor.data

import app.talnolor.Connection
import app.talnolor.RepeatingPushAbo
import java.time.DayOfWeek

/** A push alert for one connection, repeated on its days. */
class ConnectionPushAbo(id: String, connection: Connection?, repeatDays: Set<DayOfWeek> = DayOfWeek.values().toSet()) :
    RepeatingPushAbo(id, connection, repeatDays) {
    /** Set up for a navigation only; it ends with the navigation. */
    var isNavigationAbo = false
}

/** A push alert for the connections of a time interval, repeated on its days. */
class IntervalPushAbo(id: String, repeatDays: Set<DayOfWeek> = DayOfWeek.values().toSet()) : RepeatingPushAbo(id, null, repeatDays)

/** A message that a push alert got at [time] (ms since the epoch). */
class PushEvent(val time: Long, val text: String)

/** A push alert for one journey. */
class JourneyPushAbo(id: String, val journey: Journey?) : app.talnolor.PushSubscription(id, null)

/** A push alert for the messages of a region. */
class RegionPushAbo(id: String, val region: String) : app.talnolor.PushSubscription(id, null)
