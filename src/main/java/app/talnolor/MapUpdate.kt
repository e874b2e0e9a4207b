package app.talnolor

import android.os.RemoteException
import de.talnolor.haconmap.component.HaconMapComponent
import de.talnolor.haconmap.view.MapView

/** A change of the map of [component]. */
class MapUpdate(val component: HaconMapComponent, val change: (MapView) -> Unit)

/** An object on a map that the map service holds (a marker, a circle); [delegate] removes it there. */
class MapObjectHandle(val delegate: RemoteMapObject)

/** A map service's object; its calls may fail with a RemoteException. */
fun interface RemoteMapObject {
    @Throws(RemoteException::class)
    fun remove()
}
