package app.talnolor

/** Options of a request. */
class RequestOptions {
    var calcTaxi = false
    var calcTicketOffers = false
    var calcPt = true
    var calcBike = false
    var calcCar = false
    var filterType: String? = null

    /** How a request option applies. */
    enum class Mode { DEFAULT }
}
