package de.talnolor.qrscanner

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.talnolor.ScanAnalyzer
import de.talnolor.utils.Result
import kotlinx.coroutines.launch

/**
 * Turns what a scanner reads into one [result]: while [lifecycleOwner] is started, each list of
 * codes the scanner publishes goes to [process], whose answer is published; a failed scan is
 * published as it is.
 */
abstract class BarcodeProcessor(scanner: ScanAnalyzer, lifecycleOwner: LifecycleOwner) {
    private val _result = MutableLiveData<Result<String>>()
    val result: LiveData<Result<String>> = _result

    init {
        scanner.results.observe(lifecycleOwner) { scanned ->
            when (scanned) {
                is Result.Success -> lifecycleOwner.lifecycleScope.launch { _result.value = process(scanned.data) }
                is Result.Failure -> _result.value = scanned
                null -> Unit
            }
        }
    }

    /** The answer for the codes read from one frame. */
    abstract suspend fun process(json: List<String?>?): Result<String>
}
