package de.talnolor.data

/** Holder of the app's shared enum types. */
object TalnolorDataTypes {
    enum class HttpMethod { GET, POST }

    /** Failure codes of a network request; negative so that they never clash with HTTP status codes. */
    enum class NetworkStatuscodes(private val code: Int) {
        ERROR_UNKNOWN(-1),
        ERROR_DEVICE_OFFLINE(-2),
        ERROR_KILLME(-3),
        ERROR_CONN_OPEN(-4),
        ERROR_STREAM_OPEN(-5),
        ERROR_STREAM_LENGTH(-6),
        ERROR_STREAM_LENGTH_WRONG(-7),
        ERROR_STREAM_LENGTH_READ(-8),
        ERROR_STREAM_READ(-9),
        ERROR_OUT_OF_MEMORY(-10),
        ERROR_CERTIFICATE(-11),
        ERROR_RESPONSE(-12),
        ERROR_FOLLOW_REDIRECT(-13),
        ERROR_PROPERTIES(-14),
        ERROR_POSTING_DATA(-15);

        fun value(): Int = code
    }

    /** Where a search looks: at the server (with the device's data as a fallback), or only on the device. */
    enum class SearchMode { ONLINE, OFFLINE_ONLY }

    /** The ticketing library that shows a ticket. */
    enum class TicketingLibraryType { EOS }

    /** What a map hint tells of: work in the background, loading, or something else. */
    enum class MapHintType { BACKGROUND_TASK, LOADING_INDICATOR, INFO }

    /** How a connection's realtime data stands: none, on time, late, or with a cancelled stop. */
    enum class ProblemState { NOINFO, INTIME, DELAY, CANCEL }

    /** Whether push alerts can be subscribed for a connection: for none of its sections, some, or all. */
    enum class SubscriptionState { NO, PARTIAL, FULL }

    /** Whether the backend offers alternatives to a connection. */
    enum class Alternatives { NONE, HAS_ALTERNATIVE }

    /** How safe the changes of a connection are. */
    enum class ChangeRating { OK, RISKY, IMPOSSIBLE }

    /** What is wrong with a connection that the backend could not build fully. */
    enum class ConnectionErrorType { PARTIAL, NO_REALTIME, INVALID }

    /** How a connection travels without public transport: on foot, by bike or by car. */
    enum class ConnectionGisType { WALK, BIKE, CAR }

    /** Whether seats of a connection can or must be reserved. */
    enum class ReservationState { POSSIBLE, REQUIRED, FULLY_BOOKED }

    /** How connections are sorted: by the request's kind of time (AUTO), by departure or by arrival. */
    enum class ConnectionSortType { TIME_AUTO, TIME_DEPARTURE, TIME_ARRIVAL }
}

