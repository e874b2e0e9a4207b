package app.talnolor

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import androidx.fragment.app.FragmentResultListener

/** Chooses a profile's avatar: a photo, a picture of the gallery or a captured one goes to [imageCallback]. */
class AvatarPicker(val context: Context, val navigation: NavigationState, val imageCallback: (Bitmap) -> Unit)

/** Takes the picture that a capture screen sets as its result (key "picture") to the avatar picker. */
class AvatarResultListener(private val picker: AvatarPicker, private val type: Int) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        @Suppress("DEPRECATION")
        (result.get("picture") as? Bitmap)?.let(picker.imageCallback)
    }
}

/**
 * The screen that captures a picture: its button takes a photo, which becomes the result under the
 * argument REQUEST_KEY; then the screen closes. [picture] is shown until then.
 */
class CapturePictureFragment(private var picture: Bitmap?) : BaseScreenFragment() {
    override fun onCreateContentView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): android.view.View {
        val image = android.widget.ImageView(inflater.context).apply { setImageBitmap(picture) }
        val button = android.widget.Button(inflater.context).apply { setText(de.talnolor.spf.R.string.haf_take_photo) }
        button.setOnClickListener {
            de.talnolor.utils.PhotoShooter(inflater.context, this, this, { photo ->
                picture = photo
                image.setImageBitmap(photo)
                de.talnolor.app.dataflow.FragmentResultManager.instance.setResult(requireArguments().getString("REQUEST_KEY").orEmpty(), androidx.core.os.bundleOf("picture" to photo))
                (activity as? MainActivity)?.screenNavigation?.goBack()
            }, null).checkPermissionsAndTakePhoto()
        }
        return android.widget.LinearLayout(inflater.context).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            addView(button)
            addView(image)
        }
    }
}

/** A request for the device position that first takes the last known one. */
class LastLocationRequest(
    val locationService: de.talnolor.positioning.LocationService,
    val locationRequest: de.talnolor.positioning.request.LocationServiceRequest,
) {
    @Volatile
    var cancelled = false
    var job: kotlinx.coroutines.Job? = null
}

/** Hands the last known position to the request's listener unless the request was cancelled meanwhile. */
class LocationUpdateJob(
    private val task: LastLocationRequest,
    private val positioning: de.talnolor.positioning.GeoPositioning,
    private val cancelled: kotlin.jvm.internal.Ref.BooleanRef,
) {
    fun run() {
        if (!task.cancelled && !cancelled.element) task.locationRequest.listener.onLocationFound(positioning)
    }
}
