package de.talnolor.net.hci

/** Records HCI traffic for later replay. */
object HciRecorder {
    /** Where the responses go: appended to [fileName] unless [overwrite]; [comment] heads each record. */
    class RecordingConfig(val fileName: String, val overwrite: Boolean, val comment: String)
}
