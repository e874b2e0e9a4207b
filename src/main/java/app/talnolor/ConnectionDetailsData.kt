package app.talnolor

/** The loaded details of a connection. */
class ConnectionDetailsData(val connection: Connection)
