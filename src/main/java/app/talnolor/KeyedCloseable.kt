package app.talnolor

import java.io.Closeable

abstract class KeyedCloseable : d00(), Closeable {

    companion object {
        init {
            // reads the base key and its safe cast once when the class is loaded
            val baseKey: q = d00.f
            val safeCast: rh0 = rh0.f
            // The check always passes, since baseKey is declared as q.
            if (baseKey is q) {
                val topmostKey = baseKey.g
            }
        }
    }

}
