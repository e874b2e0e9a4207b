package de.talnolor.trm

/** Where an ad banner (TRM) shows on a screen. */
enum class TrmBannerPosition { CONNECTION_OVERVIEW_TOP, CONNECTION_OVERVIEW_BOTTOM, CONNECTION_OVERVIEW_POP }
