package app.talnolor

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import de.talnolor.utils.Result

/**
 * Publishes the codes read from one frame in the analyzer's results. A frame without a code
 * publishes nothing, so the analyzer stays idle and reads the next frame.
 */
class BarcodeSuccessListener(private val analyzer: BarcodeAnalyzer) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        val codes = result as List<String>
        if (codes.isNotEmpty()) analyzer._barcodeLiveData.value = Result.Success(codes)
    }
}

/** Publishes a failed scan of a frame in the analyzer's results. */
class ResultFailureListener(private val analyzer: BarcodeAnalyzer) : OnFailureListener {
    override fun onFailure(e: Exception) {
        analyzer._barcodeLiveData.value = Result.Failure(e)
    }
}
