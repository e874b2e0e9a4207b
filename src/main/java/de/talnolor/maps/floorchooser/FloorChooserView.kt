package de.talnolor.maps.floorchooser

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The floors of an indoor map, and the one shown. */
class FloorModel {
    val floors = MutableLiveData<List<String>?>()
    val selectedFloor = MutableLiveData<String?>()
}

/** The list of floors in [container], one button per floor; [notifyDataSetChanged] shows [floors] again. */
class FloorChooserAdapter(private val container: LinearLayout) {
    /** Told the floor the user picked. */
    fun interface FloorChooserCallback {
        fun onFloorSelected(floor: String)
    }

    var floors: List<String>? = null
    var callback: FloorChooserCallback? = null

    fun notifyDataSetChanged() {
        container.removeAllViews()
        floors.orEmpty().forEach { floor ->
            container.addView(Button(container.context).apply {
                text = floor
                setOnClickListener { callback?.onFloorSelected(floor) }
            })
        }
    }
}

/** The map's floor button; a tap opens the floors in a bottom sheet. */
class FloorChooserView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var floorModel: FloorModel? = null
    var lifecycleOwner: LifecycleOwner? = null
    lateinit var bottomSheetDialog: BottomSheetDialog

    /** The list of floors; it takes the height that the map leaves it. */
    val floorLayout = FloorLayout(context).also { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)) }

    /** The list of floors. */
    class FloorLayout(context: Context) : LinearLayout(context) {
        /** The height in pixels that the list may take. */
        var availableHeight = 0

        /** Gives the list [availableHeight]. */
        fun updateLayout() {
            layoutParams?.let {
                it.height = availableHeight
                layoutParams = it
            }
        }
    }
}

/** The bottom sheet's list of floors: one button per floor. */
class FloorChooserBottomSheetContent(context: Context) : LinearLayout(context) {
    var viewModel: FloorModel? = null
        private set
    val floorAdapter = FloorChooserAdapter(this)

    init {
        orientation = VERTICAL
    }

    fun setup(model: FloorModel?, owner: LifecycleOwner?, callback: FloorChooserAdapter.FloorChooserCallback) {
        viewModel = model
        floorAdapter.callback = callback
        if (model == null || owner == null) return
        model.floors.observe(owner) { floors ->
            floorAdapter.floors = floors
            floorAdapter.notifyDataSetChanged()
        }
    }
}
