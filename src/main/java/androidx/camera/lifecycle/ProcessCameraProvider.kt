package androidx.camera.lifecycle

import androidx.lifecycle.LifecycleOwner
import app.talnolor.AnalysisUseCase
import app.talnolor.CameraSelection
import app.talnolor.DeviceCamera
import app.talnolor.UseCase

/**
 * Stand-in for CameraX's ProcessCameraProvider (CameraX is not served): [bindToLifecycle] binds use
 * cases to the stand-in DeviceCamera, whose frames go to the image analysis; [unbindAll] unbinds them.
 */
class ProcessCameraProvider {
    private val bound = ArrayList<UseCase>()

    @Suppress("UNUSED_PARAMETER")
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelection, vararg useCases: UseCase) {
        for (useCase in useCases) {
            bound.add(useCase)
            if (useCase is AnalysisUseCase) DeviceCamera.bind(owner, useCase.analyzerSlot)
        }
    }

    fun unbindAll() {
        if (bound.any { it is AnalysisUseCase }) DeviceCamera.unbind()
        bound.clear()
    }
}
