package de.talnolor.android

import android.app.Dialog

/** Holds the dialog it shows. */
interface DialogHost {
    var dialog: Dialog?
}
