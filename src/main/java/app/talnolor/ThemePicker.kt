package app.talnolor

/** Told that the app's theme changed. */
typealias ThemeChangeHandler = ThemePicker.Callback

/** The choice of the app's theme; the choice is stored in the setting "theme". */
class ThemePicker : BaseScreenFragment() {
    fun interface Callback {
        fun onThemeChanged()
    }

    /** The settings the picker stores in. */
    class Settings(val preferences: MutableMap<String, String>)

    val settings by lazy { Settings(ScreenItemParent.getSettingsStore("settings").values) }

    /** The list of themes: [modes] are the night modes (AppCompatDelegate) offered. */
    inner class Item(val modes: IntArray) {
        val outer: ThemePicker get() = this@ThemePicker
    }
}
