package app.talnolor

/** The values the user picked in the tariff filters. */
class TariffFilterState
