package app.talnolor

/** Holds the planner's navigation panel while it shows. */
class NavigationHolder(var navigationManager: Panel?) {
    /** A panel that is open ([active]) until it is closed. */
    open class Panel {
        var active = true
            private set

        fun close() {
            active = false
        }
    }
}
