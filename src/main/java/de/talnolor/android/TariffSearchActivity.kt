package de.talnolor.android

/** The activity that shows the tariff search: the app's main activity. */
typealias TariffSearchActivity = app.talnolor.MainActivity
