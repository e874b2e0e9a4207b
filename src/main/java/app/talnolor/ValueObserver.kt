package app.talnolor

/** The LiveData observer under the name several dispatchers use. */
typealias ValueObserver<T> = androidx.lifecycle.Observer<T>
