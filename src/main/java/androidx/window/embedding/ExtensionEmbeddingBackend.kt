package androidx.window.embedding

import androidx.core.util.Consumer

/** Stand-in for androidx.window's extension embedding backend (androidx.window is not served; the real one is internal). */
class ExtensionEmbeddingBackend {
    /** Hands the activity splits to [callback]. */
    class SplitListenerWrapper(val callback: Consumer<List<*>>) {
        companion object {
            @JvmStatic
            fun accept(wrapper: SplitListenerWrapper, splitInfoList: List<*>) {
                wrapper.callback.accept(splitInfoList)
            }
        }
    }
}
