package de.talnolor.location

import app.talnolor.BaseScreenFragment

/**
 * The screen of one location: its info and departure/arrival boards, in the tabs that its
 * arguments name (see app.talnolor.createLocationScreen).
 */
class LocationScreen : BaseScreenFragment()
