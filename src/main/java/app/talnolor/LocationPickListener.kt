package app.talnolor

/** Listens to a location pick; no member of it is called yet. */
interface LocationPickListener
