package app.talnolor

/** Something that can be shown or hidden, such as a menu action. */
interface VisibilityTarget {
    fun setVisible(visible: Boolean)

    fun setEnabled(enabled: Boolean)

    fun setIconResId(iconResId: Int)

    fun setTitleResId(titleResId: Int)

    /** [ifRoom]: in the app bar when there is room, else only in the overflow menu. */
    fun setShowAsActionIfRoom(ifRoom: Boolean): VisibilityTarget
}
