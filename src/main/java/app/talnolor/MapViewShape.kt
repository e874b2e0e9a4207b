package app.talnolor

/** A shape drawn on the app's own map engine (de.talnolor.haconmap.view.MapView). */
interface MapViewShape
