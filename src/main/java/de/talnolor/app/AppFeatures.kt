package de.talnolor.app

/** Features that the configuration switches on or off. */
class AppFeatures private constructor() {
    /** Config FAVORITES_HIDDEN: the app offers no saved favorites (the location search shows no history). */
    fun isFavoritesHidden(): Boolean = MainConfig.instance.getBoolean("FAVORITES_HIDDEN", false)

    companion object {
        private val instance = AppFeatures()

        @JvmStatic
        fun getInstance(): AppFeatures = instance
    }
}
