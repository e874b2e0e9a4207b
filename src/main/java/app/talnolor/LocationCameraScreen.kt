package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.spf.R
import de.talnolor.utils.Result

/**
 * The location search's scanner: the camera's frames go to a [BarcodeAnalyzer]; the location that
 * [XModeBarcodeProcessor] finds for a scanned code goes back to the location search, which then
 * takes it as the picked location. A code without a location is reported and scanning goes on.
 */
class LocationCameraScreen : BaseScreenFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.haf_screen_location_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitle(R.string.haf_location_camera_title)
        val analyzer = BarcodeAnalyzer()
        val processor = XModeBarcodeProcessor(analyzer, viewLifecycleOwner, requireContext())
        processor.result.observe(viewLifecycleOwner) { result ->
            if (result is Result.Success) {
                handleBackAction()
                FragmentResultManager.instance.setResult(RESULT_KEY, Bundle().apply { putString(LOCATION_RESULT, result.data) })
            } else {
                Toast.makeText(requireContext(), R.string.haf_location_camera_not_found, Toast.LENGTH_SHORT).show()
                analyzer.reset()
            }
        }
        DeviceCamera.bind(viewLifecycleOwner, analyzer)
    }

    companion object {
        /** The result key the location search listens to. */
        const val RESULT_KEY = "LocationSearchScreen.locationCameraInput"
        const val LOCATION_RESULT = "LocationCameraScreen.LocationResult"
    }
}
