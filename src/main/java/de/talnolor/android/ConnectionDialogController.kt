package de.talnolor.android

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import de.talnolor.app.screennavigation.ScreenNavigation

/** Shows connections in [dialog] over [hostActivity]; a picked one opens on the activity's [navigation]. */
class ConnectionDialogController(val hostActivity: FragmentActivity?, val navigation: ScreenNavigation, val dialog: Dialog)
