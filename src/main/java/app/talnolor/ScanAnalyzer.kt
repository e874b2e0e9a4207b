package app.talnolor

import androidx.lifecycle.LiveData
import de.talnolor.utils.Result

/**
 * A camera-frame analyzer that publishes the codes it reads in [results]. After a result it reads no
 * more frames until [reset].
 */
interface ScanAnalyzer {
    val results: LiveData<Result<List<String>>>

    fun reset()
}
