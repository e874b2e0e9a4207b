package app.talnolor

import java.util.concurrent.Future

/** Stand-in for a CameraX internal (CameraX is not served): a surface whose preparation runs as [task]. */
class Surface2(val task: Future<*>)
