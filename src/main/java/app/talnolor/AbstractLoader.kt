package app.talnolor

/** Base of the app's loaders. */
abstract class AbstractLoader {
    /** How HCI traffic is recorded. */
    enum class RecordingMode { ON, ON_TOGGLE, ON_DEFAULT }
}
