package androidx.window.layout

import androidx.core.util.Consumer

/** Stand-in for androidx.window's WindowLayoutInfo (androidx.window is not served): the display features of a window. */
class WindowLayoutInfo(val displayFeatures: List<Any>)

/** Stand-in for androidx.window's sidecar backend (androidx.window is not served). */
class SidecarWindowBackend {
    /** Hands window layout changes to [callback]. */
    class WindowLayoutChangeCallbackWrapper(val callback: Consumer<WindowLayoutInfo>) {
        companion object {
            @JvmStatic
            fun accept(wrapper: WindowLayoutChangeCallbackWrapper, info: WindowLayoutInfo) {
                wrapper.callback.accept(info)
            }
        }
    }
}
