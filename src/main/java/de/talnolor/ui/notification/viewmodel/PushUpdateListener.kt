package de.talnolor.ui.notification.viewmodel

import android.content.Context

/** Listens for updates of the push subscriptions in the app [context]. */
class PushUpdateListener(val context: Context)
