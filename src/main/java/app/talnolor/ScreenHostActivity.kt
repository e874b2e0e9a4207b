package app.talnolor

import androidx.activity.ComponentActivity

/** The activity that hosts the screens, as the scoped view-model helpers see it. */
typealias ScreenHostActivity = ComponentActivity
