package de.talnolor.utils.material

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Helpers for bottom sheets. */
object BottomSheetUtils {
    /** Sets [view] as the sheet's content and opens the sheet to the content's full height. */
    @JvmStatic
    fun setContentViewAndAdjustHeight(dialog: BottomSheetDialog, view: View) {
        dialog.setContentView(view)
        dialog.behavior.skipCollapsed = true
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
