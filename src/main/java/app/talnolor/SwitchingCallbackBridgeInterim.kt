package app.talnolor

/**
 * INTERIM, delete when SwitchingCallbackBridge.kt leaves tools/pending.txt: its kind-10 case (close the
 * camera frame once the scan task is complete), copied so that BarcodeAnalyzer builds while
 * SwitchingCallbackBridge.kt waits for job J3.
 */
class SwitchingCallbackBridge(val target: Any, val kind: Int) : TaskCompleteListener {
    override fun closeImage(cVar: TaskResult) {
        val adapter = target as CameraFrame
        adapter.close()
    }
}
