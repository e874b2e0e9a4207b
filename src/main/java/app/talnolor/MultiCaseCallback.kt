package app.talnolor

import de.talnolor.maps.floorchooser.FloorChooserAdapter
import de.talnolor.maps.floorchooser.FloorChooserView

/** Floor picks, by [kind]: 8 shows the picked floor on the floor chooser's map and closes its sheet. */
class MultiCaseCallback(private val target: Any, private val kind: Int) : FloorChooserAdapter.FloorChooserCallback {
    override fun onFloorSelected(floor: String) {
        val view = target as FloorChooserView
        view.floorModel?.selectedFloor?.value = floor
        view.bottomSheetDialog.dismiss()
    }
}
