package app.talnolor

/** Stand-in for CameraX's DeferrableSurface (CameraX is not served): completed when the surface terminates. */
class DeferrableSurfaceHandle {
    val lock = Any()
    var terminationCompleter: CallbackFutures.Completer? = null
}
