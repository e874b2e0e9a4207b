package app.talnolor

import java.util.concurrent.Future

/** Stand-in for a CameraX internal (CameraX is not served): a surface whose preparation runs as [task]. */
class PreparingSurface(val task: Future<*>)
