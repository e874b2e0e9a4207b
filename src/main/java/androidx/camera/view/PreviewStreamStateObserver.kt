package androidx.camera.view

import androidx.lifecycle.MutableLiveData

/** Stand-in for a CameraX internal (CameraX is not served): the preview's stream state. */
class PreviewStreamStateObserver {
    val previewStreamState = MutableLiveData(PreviewView.StreamState.IDLE)

    fun updatePreviewStreamState(state: PreviewView.StreamState) {
        if (previewStreamState.value != state) previewStreamState.postValue(state)
    }
}
