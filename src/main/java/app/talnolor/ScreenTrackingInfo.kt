package app.talnolor

/** What tracking reports about a screen: its [type]. */
class ScreenTrackingInfo(val type: ScreenType)
