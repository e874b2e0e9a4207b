package app.talnolor

/** Opens web pages outside the app. */
interface ExternalBrowserManager

/** The manager to use when no Custom Tabs manager is built in: the device's default browser. */
class ExternalBrowserFallback : ExternalBrowserManager
