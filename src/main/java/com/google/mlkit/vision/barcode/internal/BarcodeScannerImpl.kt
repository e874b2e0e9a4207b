package com.google.mlkit.vision.barcode.internal

import app.talnolor.BarcodeDetectorTask
import app.talnolor.CodeScanner
import app.talnolor.ScanImage
import app.talnolor.ScanLogging
import app.talnolor.ScanTaskImpl
import app.talnolor.ScannerOptions
import app.talnolor.TaskResult
import java.util.concurrent.Executor

/**
 * Stand-in for ML Kit's BarcodeScannerImpl (not served): runs [detectorTask] on [executor] and
 * completes the returned task with the codes read, or with the exception that stopped the reading.
 */
class BarcodeScannerImpl(
    val options: ScannerOptions,
    private val detectorTask: BarcodeDetectorTask,
    private val executor: Executor,
    val logger: ScanLogging,
) : CodeScanner {
    override fun process(image: ScanImage): TaskResult {
        val task = ScanTaskImpl()
        executor.execute {
            try {
                task.setResult(detectorTask.detect(image))
            } catch (e: Exception) {
                task.setException(e)
            }
        }
        return task
    }
}
