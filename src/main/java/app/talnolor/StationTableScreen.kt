package app.talnolor

/** The station board screen; shows the board of its location. */
class StationTableScreen : LocationInputScreen()
