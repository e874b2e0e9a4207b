package app.talnolor

/** The price of a connection, as shown next to it. */
class ConnectionPrice(val formattedPrice: CharSequence)
