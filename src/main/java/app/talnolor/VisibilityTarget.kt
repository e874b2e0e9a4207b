package app.talnolor

/** Something that can be shown or hidden, such as a menu action. */
interface VisibilityTarget {
    fun setVisible(visible: Boolean)
}
