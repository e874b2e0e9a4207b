package app.talnolor

/** The LiveData observer under its shrunk name. */
typealias wa2<T> = androidx.lifecycle.Observer<T>
